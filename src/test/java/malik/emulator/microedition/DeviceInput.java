package malik.emulator.microedition;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.MIDletDisplay;

import malik.emulator.application.KeyboardEvent;
import malik.emulator.application.PointerEvent;
import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.media.graphics.RasterCanvas;

/**
 * Drives the test device as the host window does: events go to DeviceManager.keyboardEvent and
 * pointerEvent on the event thread; results are read from RasterCanvas.screen.
 */
public final class DeviceInput
{
	private DeviceInput()
	{
	}

	/**
	 * Runs the action on the event thread, then the paints it queued.
	 */
	public static void run(Runnable action) throws InterruptedException
	{
		DesktopDeviceManager device = TestDevice.get();

		// The first round runs the action, the second an empty one, so paints the action queued
		// have run too.
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);

			device.invokeLater(action);
			// Queued after the action on the same thread, so the latch opens only once the action
			// is done.
			device.invokeLater(done::countDown);
			assertTrue("event thread hangs", done.await(5, TimeUnit.SECONDS));
			action = () -> {};
		}
	}

	/**
	 * Starts the MIDlet class on a new display the size of the screen.
	 */
	public static MIDletDisplay start(final String className) throws InterruptedException
	{
		final MIDletDisplay display = new MIDletDisplay(false, 240, 320);

		run(() -> display.applicationStart(className));
		return display;
	}

	/**
	 * Presses and releases the key bound to the device key role.
	 */
	public static void press(int role) throws InterruptedException
	{
		final DesktopDeviceManager device = TestDevice.get();
		final int key = device.getSettings().getKeyUsedAs(role);

		// Action 6 is press, 7 release; no character.
		run(() -> device.keyboardEvent(new KeyboardEvent(6, key, (char) 0)));
		run(() -> device.keyboardEvent(new KeyboardEvent(7, key, (char) 0)));
	}

	/**
	 * Sends one key event with the raw key code (action 6 press, 7 release).
	 */
	public static void key(int action, int key) throws InterruptedException
	{
		final DesktopDeviceManager device = TestDevice.get();

		// The key code doubles as the character.
		run(() -> device.keyboardEvent(new KeyboardEvent(action, key, (char) key)));
	}

	/**
	 * Sends a pointer event; previousY is the y of the sample before it.
	 */
	public static void pointer(int action, int button, int x, int y, int previousY) throws InterruptedException
	{
		final DesktopDeviceManager device = TestDevice.get();
		// For action 11 no button bit is set, otherwise the bit 1 << button.
		final PointerEvent event = new PointerEvent(action, button, action == 11 ? 0 : 1 << button, x, y,
			new int[] { previousY });

		run(() -> device.pointerEvent(event));
	}

	/**
	 * The RGB of the screen pixel.
	 */
	public static int pixel(int x, int y)
	{
		RasterBuffer screen = RasterCanvas.screen.getBuffer();

		// Offset plus x plus y times the scan length; alpha is masked off so only RGB is compared.
		return screen.getPixels()[screen.getOffset() + x + y * screen.getScanlength()] & 0xffffff;
	}
}
