/*
 * Drives the shared headless test device. Key presses by device role go in through DeviceInput on
 * the event thread, and the result is read from the screen pixel at (120, 160), which equals
 * TestMIDlet.COLOR while the MIDlet's canvas is shown. The tests cover starting the chosen MIDlet
 * from the start screen, the console and exit keys, pausing on window hide, refusal of types and
 * protocols, and a DataSource that gives data only after start. Tests that start a MIDlet end it
 * with notifyDestroyed, which puts the main display back.
 */
package malik.emulator.microedition;

import static malik.emulator.microedition.DeviceInput.pixel;
import static malik.emulator.microedition.DeviceInput.press;
import static malik.emulator.microedition.DeviceInput.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.SurfaceTextViewer;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import com.nokia.mid.sound.SoundAndManagerTest;

import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.media.graphics.RasterCanvas;

import org.junit.Test;

/**
 * The start screen, the device keys and the media types, headless: events go in on the event thread
 * as the host window sends them; results come from RasterCanvas.screen and the MIDlet.
 */
public class DesktopDeviceManagerTest
{
	/**
	 * TestDevice hands every test instance the same device, since only one may exist per JVM.
	 */
	private final DesktopDeviceManager device = TestDevice.get();

	private static boolean canvasShown()
	{
		// A point inside the MIDlet canvas; the start screen and the console show a different
		// colour there.
		return pixel(120, 160) == TestMIDlet.COLOR;
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 200 times, 10 ms apart (about two seconds), then asserts once more so the
		// failure names what never happened.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}

		assertTrue(what, condition.getAsBoolean());
	}

	/**
	 * From the start screen: the second MIDlet chosen (down) and started (the left soft key, or
	 * the fire key).
	 */
	private void startFromStartScreen(int startKey) throws InterruptedException
	{
		run(device::appLaunch);
		assertSame(device.getMainDisplay(), device.getCurrentDisplay());
		assertFalse(canvasShown());
		// Role 36 is down and picks the second MIDlet; the MIDlet then starts on its own and
		// paints later, hence the wait.
		press(36);
		press(startKey);
		waitFor("the chosen MIDlet runs and paints", () -> TestMIDlet.last != null &&
			device.getMIDletDisplay().getApplication() == TestMIDlet.last && canvasShown());
		assertSame(device.getMIDletDisplay(), device.getCurrentDisplay());
	}

	@Test
	public void startScreenStartsTheChosenMIDletWithTheSuiteAttributes() throws InterruptedException
	{
		// Role 37 is the fire key.
		startFromStartScreen(37);
		// The JAD first, then the manifest.
		assertEquals("Test Suite", TestMIDlet.last.getAppProperty("MIDlet-Name"));
		assertEquals("Manifest Vendor", TestMIDlet.last.getAppProperty("MIDlet-Vendor"));
		assertNull(TestMIDlet.last.getAppProperty("MIDlet-Data-Size"));
		// Ending with notifyDestroyed returns the device to the start screen for later tests.
		run(() -> TestMIDlet.last.notifyDestroyed());
	}

	@Test
	public void consoleAndExitKeysReachTheDeviceAndStopTheMIDlet() throws InterruptedException
	{
		startFromStartScreen(42);
		// Forty lines give the console enough text to scroll, so the position checked below is
		// above zero.
		for (int i = 0; i < 40; i++) {
			System.out.println("printed by the test");
		}

		// Console key: the console over the main display, at its last line; Back returns to the MIDlet.
		press(44);
		assertSame(device.getMainDisplay(), device.getCurrentDisplay());
		assertNotEquals(TestMIDlet.COLOR, pixel(120, 160));
		SurfaceTextViewer console = (SurfaceTextViewer) device.getMainDisplay().getCurrent();
		assertTrue(console.getText().contains("printed by the test\n"));
		assertTrue(console.getScrollBar().getPosition() > 0);
		// The scroll bar sits at its end: position equals range minus page.
		assertEquals(console.getScrollBar().getRange() - console.getScrollBar().getPage(),
			console.getScrollBar().getPosition());
		// Role 42, the left soft key, acts as Back here.
		press(42);
		waitFor("back to the MIDlet", DesktopDeviceManagerTest::canvasShown);

		// Exit key: the prompt; No returns, Yes stops the MIDlet with destroyApp.
		press(46);
		assertSame(device.getMainDisplay(), device.getCurrentDisplay());
		// Role 43, the right soft key, answers No.
		press(43);
		waitFor("No: back to the MIDlet", DesktopDeviceManagerTest::canvasShown);
		assertFalse(TestMIDlet.destroyed);
		press(46);
		// Yes is the left soft key; press has already run the events and their queued paints, so
		// destroyApp's flag can be checked right away.
		press(42);
		assertTrue(TestMIDlet.destroyed);
		assertNull(device.getMIDletDisplay().getApplication());
		assertSame(device.getMainDisplay(), device.getCurrentDisplay());
		assertFalse(canvasShown());

		// notifyDestroyed: the start screen is back, without destroyApp; a second call does nothing.
		startFromStartScreen(42);
		run(() -> TestMIDlet.last.notifyDestroyed());
		assertFalse(TestMIDlet.destroyed);
		assertNull(device.getMIDletDisplay().getApplication());
		assertSame(device.getMainDisplay(), device.getCurrentDisplay());
		// Called directly and not on the event thread; the main display must stay current.
		TestMIDlet.last.notifyDestroyed();
		assertSame(device.getMainDisplay(), device.getCurrentDisplay());
	}

	@Test
	public void hidingAndShowingTheWindowPausesAndShowsTheDisplayAgain() throws InterruptedException
	{
		startFromStartScreen(42);
		run(device::windowHide);
		assertTrue(device.isPaused());

		RasterBuffer screen = RasterCanvas.screen.getBuffer();

		// Clearing the screen makes the later colour check prove a fresh repaint after show, not
		// old pixels.
		java.util.Arrays.fill(screen.getPixels(), 0);
		run(device::windowShow);
		assertFalse(device.isPaused());
		waitFor("the MIDlet's screen is shown again", DesktopDeviceManagerTest::canvasShown);
		run(() -> TestMIDlet.last.notifyDestroyed());
	}

	@Test
	public void typesAreMatchedInAnyCaseAndUnsupportedProtocolsAndTypesAreRefusedByName() throws Exception
	{
		byte[] wav = SoundAndManagerTest.wav(1);

		// The type is given in capitals and still accepted; close releases the player.
		device.createPlayer(new ByteArrayInputStream(wav), "AUDIO/X-WAV").close();

		try {
			// The rtsp protocol is refused, with its name in the message.
			device.createPlayer("rtsp://host/a.mid");
			fail();
		}
		catch (MediaException expected) {
			assertTrue(expected.getMessage().contains("rtsp"));
		}

		try {
			// The same WAV data is refused under a type with an unsupported major part, and the
			// message names the full type.
			device.createPlayer(new ByteArrayInputStream(wav), "video/x-wav");
			fail();
		}
		catch (MediaException expected) {
			assertTrue(expected.getMessage().contains("video/x-wav"));
		}

		try {
			device.openConnection("socket://host:80", DeviceManager.READ, false);
			fail();
		}
		catch (ConnectionNotFoundException expected) {
			assertTrue(expected.getMessage().contains("socket"));
		}

		// An unsupported protocol gives an empty array, not null.
		assertEquals(0, device.getSupportedContentTypes("rtsp").length);
	}

	@Test
	public void aDataSourceIsStartedBeforeItsStreamIsRead() throws Exception
	{
		// A minimal Standard MIDI File: an MThd header of length 6, one track, division 0x64, and
		// one MTrk chunk holding only the end-of-track event.
		final ByteArrayInputStream midi = new ByteArrayInputStream(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1,
			0, 0x64, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0 });
		final boolean[] started = new boolean[1];
		// Data only after start, as JSR 135 lets a source do.
		final SourceStream stream = (SourceStream) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SourceStream.class }, (proxy, method, args) ->
				started[0] ? midi.read((byte[]) args[0], (Integer) args[1], (Integer) args[2]) : -1);
		DataSource source = new DataSource("memory:")
		{
			public String getContentType() { return "audio/midi"; }
			public void connect() {}
			public void disconnect() {}
			public void start() { started[0] = true; }
			public void stop() {}
			public SourceStream[] getStreams() { return new SourceStream[] { stream }; }
			public Control[] getControls() { return new Control[0]; }
			public Control getControl(String type) { return null; }
		};

		// Creating the player succeeds only if start ran before the stream was read.
		device.createPlayer(source).close();
	}
}
