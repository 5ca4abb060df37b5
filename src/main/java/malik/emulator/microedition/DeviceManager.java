package malik.emulator.microedition;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.MIDletDisplay;
import javax.microedition.lcdui.SystemDisplay;
import javax.microedition.lcdui.VisibleElement;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.TimeBase;
import javax.microedition.media.protocol.DataSource;

import malik.emulator.application.AppProxy;
import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.fileformats.graphics.ImageDecoder;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.media.sound.SoundPlayerException;
import malik.emulator.media.sound.SyntheticSoundPlayer;
import malik.emulator.microedition.media.SystemTimeBase;
import malik.emulator.util.Scheduler;

/**
 * Represents the emulated device. It holds the following:<ul>
 *
 * <li>the main <b>display</b>, which accepts keyboard and pointer
 * events;</li>
 * <li><b>media</b> players and the tone player;</li>
 * <li><b>connections</b>;</li>
 * <li><b>device settings</b>;</li>
 * <li>the vibrator, the backlight and the system time base.</li>
 *
 * </ul>
 */
public abstract class DeviceManager extends AppProxy
{
	/** Access mode: read. **/
	public static final int READ = 1;

	/** Access mode: write. **/
	public static final int WRITE = 2;

	/** Access mode: read and write. **/
	public static final int READ_WRITE = 3;

	/** Notation type locator for tone sequence players. **/
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	/** Notation type locator for MIDI players. **/
	public static final String MIDI_DEVICE_LOCATOR = "device://midi";

	/**
	 * Set once by the constructor; null until the first subclass instance is built.
	 */
	private static DeviceManager INSTANCE;

	/**
	 * Returns the current running instance of the {@link DeviceManager} class.
	 *
	 * @return The DeviceManager running instance.
	 *
	 */
	public static DeviceManager getInstance()
	{
		return INSTANCE;
	}

	private boolean paused;
	private Display current;
	private final Display main;
	private final DeviceSettings settings;
	private final DeviceControl vibrator;
	private final DeviceControl backlight;
	private final TimeBase systemTimeBase;
	private SyntheticSoundPlayer tonePlayer;

	/**
	 * Creates a new instance of the {@link DeviceManager} class.
	 *
	 * @exception InstantiationError An instance already exists:
	 * more than one instance of this class is not permitted.
	 *
	 */
	protected DeviceManager()
	{
		// Only one instance may ever exist, because getInstance returns this single field.
		if (INSTANCE != null) {
			throw new InstantiationError("DeviceManager: нельзя создать ещё один " +
				"экземпляр DeviceManager. Используйте выражение DeviceManager.getInstance().");
		}

		// Published before the factory methods run, so code they call can already reach
		// getInstance.
		INSTANCE = this;

		DeviceControl controlImpl = new EmptyDeviceControl();
		DeviceSettings settings = createSettings();

		if (settings == null) {
			settings = new DeviceSettings();
		}

		this.settings = settings;
		// The descriptor is loaded before the properties, in this order.
		settings.loadMIDletDescriptor();
		settings.loadMIDletProperties();

		SystemDisplay mainDisplayImpl = createMainDisplay();

		// With no custom main display, one the size of the whole screen canvas is created.
		if (mainDisplayImpl == null) {
			RasterCanvas graphics = RasterCanvas.screen;

			mainDisplayImpl = new SystemDisplay(false, graphics.getWidth(),
				graphics.getHeight());
		}

		main = mainDisplayImpl;
		// The main display starts out as the current one, so setCurrent always has a display to
		// hide.
		current = mainDisplayImpl;

		DeviceControl otherControlImpl = createVibrator();

		if (otherControlImpl == null) {
			// The vibrator and the backlight may share one EmptyDeviceControl when neither is
			// supplied.
			otherControlImpl = controlImpl;
		}

		vibrator = otherControlImpl;

		otherControlImpl = createBacklight();

		if (otherControlImpl == null) {
			otherControlImpl = controlImpl;
		}

		backlight = otherControlImpl;

		TimeBase timeBaseImpl = createSystemTimeBase();

		if (timeBaseImpl == null) {
			timeBaseImpl = new SystemTimeBase();
		}

		systemTimeBase = timeBaseImpl;
	}

	/**
	 * Returns the content types supported by this emulator for the given
	 * protocol.
	 *
	 * @param protocol String indicating the transport protocol whose supported
	 * capabilities are being requested.
	 * @return Array of MIME types as String objects supported in protocol
	 * specified.
	 *
	 */
	public abstract String[] getSupportedContentTypes(String protocol);

	/**
	 * Returns the transport protocols supported by this emulator for the given
	 * content type.
	 *
	 * @param contentType String that is the MIME type of the protocols which
	 * this emulator is supposed to check.
	 * @return Array of transport protocols as String objects supported for the
	 * content type.
	 *
	 */
	public abstract String[] getSupportedProtocols(String contentType);

	/**
	 * Creates the {@link Player} object corresponding to <i>locator</i>.
	 *
	 * @param locator String that describes the media source.
	 * @return The new {@link Player} object.
	 * @exception IOException An I/O error occurred while creating the player.
	 * @exception MediaException A media error occurred while creating the player.
	 *
	 */
	public abstract Player createPlayer(String locator) throws IOException, MediaException;

	/**
	 * Creates the {@link Player} object corresponding to given data source.
	 *
	 * @param source {@link DataSource} from which the audio or video content
	 * is read to create the player.
	 * @return The new {@link Player} object.
	 * @exception IOException An I/O error occurred while creating the player.
	 * @exception MediaException A media error occurred while creating the player.
	 *
	 */
	public abstract Player createPlayer(DataSource source) throws IOException, MediaException;

	/**
	 * Creates the {@link Player} object corresponding to given data source.
	 *
	 * @param stream {@link InputStream} from which the audio or video content
	 * is read to create the player.
	 * @param type String representing "type" of media as content type.
	 * @return The new {@link Player} object.
	 * @exception IOException An I/O error occurred while creating the player.
	 * @exception MediaException A media error occurred while creating the player.
	 *  
	 */
	public abstract Player createPlayer(InputStream stream, String type) throws IOException, MediaException;

	/**
	 * Opens the connection corresponding to <i>name</i>.
	 *
	 * @param name String that identifies the target of the connection.
	 * @param mode One of the constants {@link #READ}, {@link #WRITE} or
	 * {@link #READ_WRITE}. These constants are the access mode.
	 * @param timeouts A flag to indicate that the caller wants timeout
	 * exceptions.
	 * @return The new {@link Connection} object.
	 * @exception IOException An error using destination connection occurs.
	 *
	 */
	public abstract Connection openConnection(String name, int mode, boolean timeouts) throws IOException;

	/**
	 * Opens an {@link ImageDecoder} that decodes the supplied stream.
	 *
	 * @param stream {@link InputStream} from which the encoded image data is
	 * read to create image decoder.
	 * @return The new {@link ImageDecoder} object.
	 * @exception IOException An I/O error occurred while creating the decoder.
	 *
	 */
	public abstract ImageDecoder openImageDecoder(InputStream stream) throws IOException;

	/**
	 * Plays a single tone in the device, of a specified pitch and duration.
	 *
	 * @param note  Pitch of the note to be played. It ranges from 0 to 127,
	 * where 0 is the lowest note and 127 is the highest one.
	 * @param duration Duration of the tone in milliseconds.
	 * @param volume Volume from 0 to 100; values outside are clamped.
	 * @exception IllegalArgumentException <i>note</i> is outside the range
	 * 0-127 or <i>duration</i> is less or equal to zero.
	 * @exception MediaException The tone player could not be opened or
	 * the note could not be played.
	 *
	 */
	public void playTone(int note, int duration, int volume) throws MediaException
	{
		if (note < 0 || note > 127) {
			throw new IllegalArgumentException(
				"Manager.playTone: аргумент note выходит из диапазона.");
		}

		if (duration <= 0) {
			throw new IllegalArgumentException(
				"manager.playTone: аргумент duration может быть только положительным.");
		}

		if (volume < 0) {
			volume = 0;
		}

		if (volume > 100) {
			volume = 100;
		}

		// Scales 0..100 to the MIDI velocity range 0..127; for example 50 gives 6350 / 100 = 63.
		volume = (volume * 127) / 100;

		// Status 0x90 sits in bits 16..23 and the note in bits 8..15; the low byte, velocity,
		// stays zero, so this works as the note-off message.
		final int noteOffMessage = (0x9000 << 8) | note << 8;
		// The same message with velocity in the low byte starts the note; for example note 60 at
		// velocity 63 gives 0x903C3F.
		final int noteOnMessage = noteOffMessage | volume;
		final SyntheticSoundPlayer tonePlayer;

		try
		{
			SyntheticSoundPlayer player;

			// The tone player is opened lazily on the first tone and then reused by later calls.
			if ((player = this.tonePlayer) == null) {
				player = this.tonePlayer = SyntheticSoundPlayer.open();
			}

			// Copied to a final local so the scheduled task can reach it.
			tonePlayer = player;
			player.sendMessage(noteOnMessage);
		}
		catch (SoundPlayerException exception) {
			// Player errors are passed on as MediaException, carrying the player's message.
			throw new MediaException(exception.getMessage());
		}

		// Sends the zero-velocity message once the duration has elapsed.
		Scheduler.schedule(new Scheduler.Task()
		{
			public void run()
			{
				try {
					tonePlayer.sendMessage(noteOffMessage);
				}
				catch (SoundPlayerException exception) {
					exception.printStackTrace();
				}
			}
		}, duration, 2);
	}

	/**
	 * Makes the display of a started application current.
	 *
	 * @param currentDisplay The application {@link Display}; ignored if
	 * <code>null</code>.
	 *
	 */
	public void applicationStarted(Display currentDisplay)
	{
		if (currentDisplay != null) {
			setCurrent(currentDisplay);
		}
	}

	/**
	 * Makes the main display current again after an application stops.
	 *
	 * @param currentDisplay The {@link Display} of the stopped application.
	 *
	 */
	public void applicationStopped(Display currentDisplay)
	{
		// The argument is not used; the main display always becomes current.
		setCurrent(main);
	}

	/**
	 * Sets the current {@link Display}, hiding the previous one and showing
	 * the new one.
	 *
	 * @param nextDisplay New current {@link Display}; ignored if
	 * <code>null</code>.
	 *
	 */
	public void setCurrentDisplay(Display nextDisplay)
	{
		if (nextDisplay != null) {
			setCurrent(nextDisplay);
		}
	}

	/**
	 * Returns true if the emulation is paused.
	 *
	 */
	public final boolean isPaused()
	{
		return paused;
	}

	/**
	 * Gets the current device {@link Display}.
	 *
	 */
	public final Display getCurrentDisplay()
	{
		return current;
	}

	/**
	 * Gets main device {@link Display}, that shows up separately from
	 * the application.
	 *
	 */
	public final Display getMainDisplay()
	{
		return main;
	}

	/**
	 * Returns the {@link DeviceSettings} object, that stores information
	 * about device look and emulator configuration.
	 *
	 */
	public final DeviceSettings getSettings()
	{
		return settings;
	}

	/**
	 * Returns the {@link DeviceControl} object, that controls device vibration
	 * capabilities.
	 *
	 */
	public final DeviceControl getVibrator()
	{
		return vibrator;
	}

	/**
	 * Returns the {@link DeviceControl} object, that controls device backlight.
	 *
	 */
	public final DeviceControl getBacklight()
	{
		return backlight;
	}

	/**
	 * Returns system {@link TimeBase} object.
	 *
	 */
	public final TimeBase getSystemTimeBase()
	{
		return systemTimeBase;
	}

	/**
	 * Intended to show start screen or message.
	 *
	 * @param display {@link Display} on which the screen is shown.
	 *
	 */
	protected abstract void showStartScreen(Display display);

	/**
	 * Intended to show an emulator console screen or message.
	 *
	 * @param display {@link Display} on which the screen is shown.
	 *
	 */
	protected abstract void showConsoleScreen(Display display);

	/**
	 * Intended to show a "prompt exit" screen or message.
	 *
	 * @param display {@link Display} on which the screen is shown.
	 *
	 */
	protected abstract void showExitAppScreen(Display display);

	/**
	 * Makes the main display current and shows the start screen on it.
	 *
	 */
	protected void appLaunch()
	{
		Display display = this.main;

		setCurrent(display);
		showStartScreen(display);
	}

	/**
	 * While an application display is current, the console and exit keys
	 * switch to the main display; all other events go to the current display.
	 *
	 * @param event A keyboard event.
	 *
	 */
	protected void keyboardEvent(KeyboardEvent event)
	{
		final Display current = this.current;

		// Console and exit keys are caught only while an application display is current; on other
		// displays every key is passed on.
		if (current instanceof MIDletDisplay) {
			int key = event.getKey();
			Display main = this.main;
			DeviceSettings settings = this.settings;

			switch (event.getAction())
			{
				// For actions 5 and 6 the console and exit keys are swallowed, so the application
				// never sees them.
				case 5:
				case 6:
				{
					if (key == settings.getKeyUsedAs(44) ||
						key == settings.getKeyUsedAs(46))
					{
						// The console and exit keys act on release only.
						return;
					}

					break;
				}
				case 7:
				{
					boolean console;
					// For action 7 the console key takes priority over the exit key when both map
					// to the same key.
					if ((console = (key == settings.getKeyUsedAs(44))) ||
						key == settings.getKeyUsedAs(46))
					{
						if (console) {
							// The screen is prepared on the main display before that display is
							// made current.
							showConsoleScreen(main);
						} else {
							showExitAppScreen(main);
						}

						setCurrent(main);
						return;
					}
					break;
				}
			}
		}

		current.handleKeyboardEvent(event);
	}

	/**
	 * Translates a pointer event to the coordinates of the current display
	 * and passes it to that display.
	 *
	 * @param event A pointer event.
	 *
	 */
	protected void pointerEvent(PointerEvent event)
	{
		final Display current = this.current;
		// The event is moved into the coordinates of the current display before that display
		// handles it.
		event.translateTo(current.getLeft(), current.getTop());
		current.handlePointerEvent(event);
	}

	protected void windowShow()
	{
		// Clears the pause flag before the current display is shown again.
		paused = false;
		current.show();
	}

	protected void windowHide()
	{
		paused = true;
		current.hide();
	}

	/**
	 * Factory hooks: subclasses may override them, and a null return makes the constructor use a
	 * default.
	 */
	protected SystemDisplay createMainDisplay()
	{
		return null;
	}

	protected DeviceSettings createSettings()
	{
		return null;
	}

	protected DeviceControl createVibrator()
	{
		return null;
	}

	protected DeviceControl createBacklight()
	{
		return null;
	}

	protected TimeBase createSystemTimeBase()
	{
		return null;
	}

	/**
	 * Switches the current display first, then hides the old display and shows the new one;
	 * passing the current display hides and then reshows it.
	 */
	private void setCurrent(Display nextDisplay)
	{
		VisibleElement oldDisplay = current;
		current = nextDisplay;

		oldDisplay.hide();
		nextDisplay.show();
	}
}
