package javax.microedition.lcdui;

/**
 * Shows the whole text of an element of a ChoiceGroup over its screen; its Back command closes
 * it.
 */
final class ChoiceElementViewer extends SurfaceTextViewer {

	private static final Command BACK = new Command("Назад", Command.BACK, 0);

	ChoiceElementViewer() {
		super("");
		addCommand(BACK);
		setCommandListener(new CommandListener() {
			public void commandAction(Command command, Displayable viewer) {
				Display parent;
				// A viewer that is on no display has no parent, and Back then does nothing.
				if ((parent = viewer.getParentDisplay()) != null) {
					parent.hideSurfaceScreen();
				}
			}
		});
	}
}
