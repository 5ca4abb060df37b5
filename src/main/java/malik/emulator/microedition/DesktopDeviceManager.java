package malik.emulator.microedition;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.MIDletDisplay;
import javax.microedition.lcdui.SurfaceTextViewer;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import malik.emulator.fileformats.InputAdapter;
import malik.emulator.fileformats.graphics.ImageDecoder;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.microedition.lcdui.StringList;
import malik.emulator.microedition.media.MidiPlayer;
import malik.emulator.microedition.media.WavePlayer;

/**
 * The device on a desktop: the start of the program. The MIDlet suite's JAR is on the class
 * path; the command line may name its JAD:
 * <pre>java -cp target/classes:suite.jar malik.emulator.microedition.DesktopDeviceManager [suite.jad]</pre>
 * It shows the suite's MIDlets on the main display, starts the chosen one on a display the size
 * of the screen, keeps the last lines printed to System.out and System.err for the console
 * screen, decodes images with javax.imageio and plays MIDI and WAV.
 */
public class DesktopDeviceManager extends DeviceManager implements CommandListener
{
	/** How many printed lines the console screen shows. **/
	private static final int CONSOLE_LINES = 100;

	/**
	 * Compared case-insensitively by isSupported; both lists are handed out as clones.
	 */
	private static final String[] CONTENT_TYPES = {
		"audio/midi", "audio/x-midi", "audio/mid", "audio/x-wav", "audio/wav"
	};

	private static final String[] PROTOCOLS = { "file" };

	/**
	 * Set by create() for createSettings() to read; the last create() call wins.
	 */
	private static String descriptorName;

	/**
	 * Starts the program: opens the window on the start screen.
	 *
	 * @param args The path or URL of the suite's JAD, optional.
	 */
	public static void main(String[] args)
	{
		DesktopDeviceManager device = create(args.length > 0 ? args[0] : null);
		String name = device.getSettings().getMIDletProperty("MIDlet-Name");

		device.openWindow(name != null ? name : "MIDP");
	}

	/**
	 * Creates the device (without a window) for the suite whose JAD is named, or for the suite
	 * on the class path if descriptorName is null.
	 */
	public static DesktopDeviceManager create(String descriptorName)
	{
		DesktopDeviceManager.descriptorName = descriptorName;

		return new DesktopDeviceManager();
	}

	private final ArrayDeque console = new ArrayDeque();
	private final Command start = new Command("Start", Command.OK, 1);
	private final Command exit = new Command("Exit", Command.EXIT, 2);
	private final Command back = new Command("Back", Command.BACK, 1);
	private final Command yes = new Command("Yes", Command.OK, 1);
	private final Command no = new Command("No", Command.BACK, 2);
	private final ArrayList midlets = new ArrayList();
	private StringList startScreen;
	private MIDletDisplay midletDisplay;

	protected DesktopDeviceManager()
	{
		// The originals stay as targets, so output still reaches the terminal while the console
		// screen keeps a copy.
		System.setOut(new PrintStream(new ConsoleOutput(System.out), true));
		System.setErr(new PrintStream(new ConsoleOutput(System.err), true));
	}

	protected DeviceSettings createSettings()
	{
		return new DeviceSettings(descriptorName);
	}

	/**
	 * Returns the display that runs the MIDlets; null before the first start.
	 */
	public final MIDletDisplay getMIDletDisplay()
	{
		return midletDisplay;
	}

	/**
	 * A StringList of the suite's MIDlets (MIDlet-1, MIDlet-2, ...) with Start and Exit.
	 */
	protected void showStartScreen(Display display)
	{
		StringList list;

		// Built only once, so midlets is filled once and its indexes match the list's items.
		if ((list = startScreen) == null) {
			DeviceSettings settings = getSettings();
			String attribute;
			String name;

			list = new StringList((name = settings.getMIDletProperty("MIDlet-Name")) != null ? name :
				"MIDlets", null);

			// Numbering stops at the first missing MIDlet-n.
			for (int i = 1; (attribute = settings.getMIDletProperty("MIDlet-" + i)) != null; i++) {
				// A value "Name, icon, class.Name" gives the item "Name" and the class
				// "class.Name"; with fewer than three parts the class is "".
				String[] parts = attribute.split(",", 3);

				list.append(parts[0].trim());
				midlets.add(parts.length > 2 ? parts[2].trim() : "");
			}

			list.addCommand(start);
			list.addCommand(exit);
			list.setCommandListener(this);
			startScreen = list;
		}

		display.setCurrent(list);
	}

	/**
	 * A SurfaceTextViewer with the last lines printed by the runtime and the MIDlet, scrolled to
	 * the newest.
	 */
	protected void showConsoleScreen(Display display)
	{
		StringBuilder text = new StringBuilder();

		synchronized (console) {
			Object[] lines = console.toArray();

			for (int i = 0; i < lines.length; i++) {
				text.append(lines[i]).append('\n');
			}
		}

		showMessage(display, text.length() > 0 ? text.toString() : "(empty)", back, null).getScrollBar()
			.setPosition(Integer.MAX_VALUE);
	}

	/**
	 * Asks whether to exit the MIDlet: Yes stops it, No goes back to it.
	 */
	protected void showExitAppScreen(Display display)
	{
		showMessage(display, "Exit the MIDlet?", yes, no);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		MIDletDisplay midletDisplay = this.midletDisplay;
		boolean running = midletDisplay != null && midletDisplay.getApplication() != null;

		if (command == start) {
			// -1 when nothing is selected, which the range check ignores.
			int index = startScreen.getSelectedIndex();

			if (index >= 0 && index < midlets.size()) {
				// One MIDletDisplay, the size of the screen, is made on the first Start and
				// reused.
				if (midletDisplay == null) {
					RasterCanvas screen = RasterCanvas.screen;

					midletDisplay = this.midletDisplay = new MIDletDisplay(false, screen.getWidth(),
						screen.getHeight());
				}

				// Only one MIDlet runs at a time; Start while one runs does nothing.
				if (!running) {
					midletDisplay.applicationStart((String) midlets.get(index));
				}
			}
		} else if (command == exit) {
			exit();
		} else {
			// Back, Yes and No: the overlay closes and the start screen is under it again.
			getMainDisplay().setCurrent(startScreen);

			if (command == yes && running) {
				midletDisplay.applicationStop(true);
			} else if (running) {
				setCurrentDisplay(midletDisplay);
			}
		}
	}

	public String[] getSupportedContentTypes(String protocol)
	{
		// A null protocol asks for every type.
		return protocol == null || isSupported(PROTOCOLS, protocol) ? CONTENT_TYPES.clone() : new String[0];
	}

	public String[] getSupportedProtocols(String contentType)
	{
		return contentType == null || isSupported(CONTENT_TYPES, contentType) ? PROTOCOLS.clone() :
			new String[0];
	}

	public Player createPlayer(String locator) throws IOException, MediaException
	{
		if (locator == null) {
			throw new IllegalArgumentException(
				"DeviceManager.createPlayer: аргумент locator равен нулевой ссылке.");
		}

		int colon = locator.indexOf(':');
		// With no colon the whole locator is taken as the protocol.
		String protocol = colon < 0 ? locator : locator.substring(0, colon);

		if (!isSupported(PROTOCOLS, protocol)) {
			throw new MediaException("DeviceManager.createPlayer: протокол " + protocol +
				" не поддерживается.");
		}

		String path = locator.substring(colon + 1);

		return createPlayer(new FileInputStream(path.startsWith("//") ? path.substring(2) : path), null);
	}

	public Player createPlayer(DataSource source) throws IOException, MediaException
	{
		if (source == null) {
			throw new IllegalArgumentException(
				"DeviceManager.createPlayer: аргумент source равен нулевой ссылке.");
		}

		// The source is connected and started before its streams are asked for; only the first
		// stream is played.
		source.connect();
		source.start();

		SourceStream[] streams = source.getStreams();

		if (streams == null || streams.length == 0) {
			throw new MediaException("DeviceManager.createPlayer: источник данных не даёт потока.");
		}

		final SourceStream stream = streams[0];

		return createPlayer(new InputStream()
		{
			public int read() throws IOException
			{
				byte[] one = new byte[1];

				return read(one, 0, 1) > 0 ? one[0] & 0xff : -1;
			}

			public int read(byte[] buffer, int offset, int length) throws IOException
			{
				return stream.read(buffer, offset, length);
			}
		}, source.getContentType());
	}

	/**
	 * A player for audio/midi or audio/x-wav; with no type, the type is read from the data.
	 */
	public Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		if (stream == null) {
			throw new IllegalArgumentException(
				"DeviceManager.createPlayer: аргумент stream равен нулевой ссылке.");
		}

		if (type == null) {
			// mark/reset need a stream that supports them; 4 bytes is all the check reads.
			stream = stream.markSupported() ? stream : new java.io.BufferedInputStream(stream);
			stream.mark(4);

			byte[] magic = new byte[4];
			// A stream shorter than 4 bytes gives a shorter head, which matches neither tag and
			// ends as an unsupported type.
			int length = stream.readNBytes(magic, 0, 4);

			stream.reset();

			// ISO-8859-1 maps each byte to one char, so the bytes compare directly with the ASCII
			// tags.
			String head = new String(magic, 0, length, "ISO-8859-1");

			type = head.equals("MThd") ? "audio/midi" : head.equals("RIFF") ? "audio/x-wav" : "";
		}

		int semicolon;

		// Parameters are dropped and case folded: "Audio/X-WAV; codec=1" becomes "audio/x-wav".
		type = ((semicolon = type.indexOf(';')) < 0 ? type : type.substring(0, semicolon)).trim().toLowerCase();

		if (!isSupported(CONTENT_TYPES, type)) {
			throw new MediaException("DeviceManager.createPlayer: тип " + type + " не поддерживается.");
		}

		// "audio/x-wav" and "audio/wav" end in "wav"; every MIDI type goes to MidiPlayer.
		return type.endsWith("wav") ? new WavePlayer(stream) : new MidiPlayer(stream);
	}

	/**
	 * No protocol is supported: every name with a protocol gets ConnectionNotFoundException.
	 */
	public Connection openConnection(String name, int mode, boolean timeouts) throws IOException
	{
		int colon;

		// A name with no colon, or one starting with a colon, is malformed; any other name ends in
		// ConnectionNotFoundException.
		if (name == null || (colon = name.indexOf(':')) <= 0) {
			throw new IllegalArgumentException("DeviceManager.openConnection: неверное имя " + name + ".");
		}

		throw new ConnectionNotFoundException("DeviceManager.openConnection: протокол " +
			name.substring(0, colon) + " не поддерживается.");
	}

	/**
	 * Returns a decoder of PNG and the other formats that javax.imageio reads.
	 */
	public ImageDecoder openImageDecoder(InputStream stream) throws IOException
	{
		return new StandardImageDecoder();
	}

	private SurfaceTextViewer showMessage(Display display, String text, Command first, Command second)
	{
		SurfaceTextViewer viewer = new SurfaceTextViewer(text);

		viewer.addCommand(first);

		if (second != null) {
			viewer.addCommand(second);
		}

		viewer.setCommandListener(this);
		display.setCurrent(viewer);
		return viewer;
	}

	private static boolean isSupported(String[] list, String value)
	{
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(value)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Passes printed bytes on and keeps the last CONSOLE_LINES lines.
	 */
	private final class ConsoleOutput extends OutputStream
	{
		private final PrintStream target;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		ConsoleOutput(PrintStream target)
		{
			this.target = target;
		}

		/**
		 * One lock per stream; console has its own lock because System.out and System.err share
		 * it.
		 */
		public synchronized void write(int b)
		{
			target.write(b);

			if (b == '\n') {
				synchronized (console) {
					// The oldest line goes first, so at most CONSOLE_LINES are kept.
					if (console.size() >= CONSOLE_LINES) {
						console.removeFirst();
					}

					// A line enters the console only at '\n'; bytes are decoded with the platform
					// charset, "\r" is removed from CRLF endings and tabs become spaces.
					console.addLast(new String(line.toByteArray()).replace("\r", "").replace('\t', ' '));
				}

				line.reset();
			} else {
				line.write(b);
			}
		}

		public void flush()
		{
			target.flush();
		}
	}

	/**
	 * An image decoder on javax.imageio.
	 */
	private static final class StandardImageDecoder implements ImageDecoder, InputAdapter
	{
		private BufferedImage image;

		public void loadFromInputStream(InputStream stream) throws IOException
		{
			// ImageIO.read returns null when no reader knows the format.
			if ((image = ImageIO.read(stream)) == null) {
				throw new IOException("ImageDecoder.loadFromInputStream: формат изображения не поддерживается.");
			}
		}

		public int getWidth()
		{
			return image.getWidth();
		}

		public int getHeight()
		{
			return image.getHeight();
		}

		public int[] getPixels()
		{
			int width = image.getWidth();

			// ARGB ints, row after row, width ints per row.
			return image.getRGB(0, 0, width, image.getHeight(), null, 0, width);
		}

		public boolean alphaSupported()
		{
			return image.getColorModel().hasAlpha();
		}
	}
}
