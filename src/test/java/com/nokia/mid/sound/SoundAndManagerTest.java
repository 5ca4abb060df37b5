/*
 * Tests Manager and the Nokia Sound class by watching their side effects. System.out is redirected
 * into printed so that waitFor can poll for text printed by the device code, such as "frames
 * written" or "note on 69". Sound listener events are collected into states and awaited with
 * waitForState. The real console is restored after each test.
 */
package com.nokia.mid.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.TimeBase;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import malik.emulator.microedition.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Manager and the Nokia Sound reach the stand-in sound devices of stubs/,
 * which print what they are given.
 */
public class SoundAndManagerTest
{
	/**
	 * Written by device threads while the test thread polls it through toString.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Guarded by its own monitor, because the listener adds events from other threads.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	private PrintStream console;

	@Before
	public void capture()
	{
		TestDevice.get();
		console = System.out;
		// Autoflush makes each println reach printed at once, so waitFor can see it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void release()
	{
		System.setOut(console);
		// Replays the captured output on the real console so it stays visible.
		console.print(printed);
	}

	private void waitFor(String text) throws InterruptedException
	{
		// Polls up to 300 times at 10 ms each, about three seconds, then fails with the captured
		// text in the message.
		for (int i = 0; i < 300 && !printed.toString().contains(text); i++) {
			Thread.sleep(10L);
		}
		assertTrue(text + " in " + printed, printed.toString().contains(text));
	}

	private void waitForState(int count) throws InterruptedException
	{
		synchronized (states) {
			// Gives up after about three seconds without failing, so callers check states
			// themselves. wait releases the monitor so the listener can add events.
			for (int i = 0; i < 300 && states.size() < count; i++) {
				states.wait(10L);
			}
		}
	}

	/** A silent 16-bit mono WAV file of 8000 frames a second. */
	public static byte[] wav(int frames) throws Exception
	{
		ByteArrayOutputStream file = new ByteArrayOutputStream();

		// frames * 2 zero bytes make 16-bit mono silence, so wav(8000) lasts one second.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]),
			new AudioFormat(8000f, 16, 1, true, false), frames), AudioFileFormat.Type.WAVE, file);
		return file.toByteArray();
	}

	@Test
	public void managerCreatesPlayersAndItsTimeBaseCountsUp() throws Exception
	{
		// 400 frames at 8000 Hz last 50 ms.
		Player player = Manager.createPlayer(new ByteArrayInputStream(wav(400)), "audio/x-wav");

		player.start();
		waitFor("frames written at 8000 Hz");
		player.close();

		TimeBase time = Manager.getSystemTimeBase();
		long first = time.getTime();

		// Sleeping 5 ms is enough for a microsecond clock to advance.
		Thread.sleep(5L);
		assertTrue(time.getTime() > first);
		assertEquals("device://tone", Manager.TONE_DEVICE_LOCATOR);
	}

	@Test
	public void nokiaSoundPlaysToneAndWavAndTellsItsListenerOfEachState() throws Exception
	{
		SoundListener listener = new SoundListener()
		{
			public void soundStateChanged(Sound sound, int event)
			{
				synchronized (states) {
					states.add(event);
					states.notifyAll();
				}
			}
		};
		Sound tone = new Sound(440, 1000L);
		long start = System.currentTimeMillis();

		tone.setSoundListener(listener);
		tone.play(1);
		waitFor("note on 69");
		waitForState(2);
		assertEquals("[0, 1]", states.toString());
		assertEquals(Sound.SOUND_STOPPED, tone.getState());
		// the tone stops with its note, with no silence of its length after it
		assertTrue(System.currentTimeMillis() - start < 1700L);

		states.clear();
		Sound wave = new Sound(wav(8000), Sound.FORMAT_WAV);

		wave.setSoundListener(listener);
		wave.setGain(128);
		// The gain reads back as 126 after setting 128.
		assertEquals(126, wave.getGain());
		wave.play(1);
		assertEquals(Sound.SOUND_PLAYING, wave.getState());
		waitFor("frames written");
		wave.stop();
		// the player tells its events on another thread: the state settles when they are told
		waitForState(2);
		assertEquals(Sound.SOUND_STOPPED, wave.getState());
		wave.resume();
		waitForState(3);
		assertEquals(Sound.SOUND_PLAYING, wave.getState());
		// play after stop starts the one-second sound from its beginning, not where it stopped
		Thread.sleep(500L);
		wave.stop();
		waitForState(4);
		start = System.currentTimeMillis();
		wave.play(1);
		waitForState(6);
		// Two more events arrive only after at least 800 ms, so the sound played most of its full
		// second rather than the half left after the stop.
		assertTrue(System.currentTimeMillis() - start >= 800L);
		wave.release();
		assertEquals(Sound.SOUND_UNINITIALIZED, wave.getState());
		waitForState(7);
		// The final event, 3, comes from release.
		assertEquals("[0, 1, 0, 1, 0, 1, 3]", states.toString());
	}
}
