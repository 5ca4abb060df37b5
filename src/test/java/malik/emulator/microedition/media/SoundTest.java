/*
 * Checks that tones, MIDI and WAV players and their volume reach the sound devices on the class
 * path, which print what they receive. Each test redirects System.out into a byte buffer and
 * restores it afterwards, and the assertions search that printed text. A PlayerListener collects
 * event names in order, and awaitEvent blocks until a given one arrives.
 */
package malik.emulator.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import malik.emulator.microedition.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in devices in stubs/ print what reaches them; the tests read that output. */
public class SoundTest
{
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final List<String> events = new ArrayList<String>();
	private PrintStream console;

	@Before
	public void capture()
	{
		console = System.out;
		// Auto-flush pushes each println into the buffer at once. printed() locks the buffer
		// because player threads write to it while the test reads.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void release()
	{
		System.setOut(console);
		console.print(printed);
	}

	private String printed()
	{
		synchronized (printed) {
			return printed.toString();
		}
	}

	private final PlayerListener recorder = new PlayerListener()
	{
		public void playerUpdate(Player player, String event, Object eventData)
		{
			synchronized (events) {
				events.add(event);
				events.notifyAll();
			}
		}
	};

	/**
	 * Waits in 50 ms slices for up to 5 seconds, rechecking after each wake-up. wait releases the
	 * lock so the listener can add events meanwhile, and the final assertion fails with the events
	 * seen so far.
	 */
	private void awaitEvent(String event) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000L;

		synchronized (events) {
			while (!events.contains(event) && System.currentTimeMillis() < end) {
				events.wait(50L);
			}
			assertTrue(event + " in " + events, events.contains(event));
		}
	}

	/**
	 * Note 60 starts at tick 0, and a note-on of velocity 0 at tick 50 ends it, which the MIDI
	 * device prints as note off.
	 */
	private static byte[] midi(int velocity) throws Exception
	{
		// 100 ticks a beat at 120 beats a minute: 50 ticks are 250 ms
		Sequence sequence = new Sequence(Sequence.PPQ, 100);
		Track track = sequence.createTrack();
		ByteArrayOutputStream file = new ByteArrayOutputStream();

		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, velocity), 0L));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 0), 50L));
		MidiSystem.write(sequence, 0, file);
		return file.toByteArray();
	}

	/**
	 * The data is 16-bit signed little-endian mono at 8000 Hz, low byte first, holding a sine of
	 * amplitude 16000; 800 frames last 100 ms.
	 */
	private static byte[] wav(int frames) throws Exception
	{
		byte[] pcm = new byte[frames * 2];
		ByteArrayOutputStream file = new ByteArrayOutputStream();

		for (int i = 0; i < frames; i++) {
			int sample = (int) (Math.sin(i / 4d) * 16000d);

			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}

		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm),
			new AudioFormat(8000f, 16, 1, true, false), frames), AudioFileFormat.Type.WAVE, file);
		return file.toByteArray();
	}

	@Test
	public void toneNoteOnThenNoteOffAfterDuration() throws Exception
	{
		TestDevice.get();
		Manager.playTone(60, 300, 50);
		assertTrue(printed().contains("note on 60 velocity 63"));
		// The tone lasts 300 ms: at 150 ms no note off is printed yet, and by 550 ms it is.
		Thread.sleep(150L);
		assertFalse(printed().contains("note off 60"));
		Thread.sleep(400L);
		assertTrue(printed().contains("note off 60 velocity 0"));
	}

	@Test
	public void midiPlaysToItsEnd() throws Exception
	{
		Player player = new MidiPlayer(new ByteArrayInputStream(midi(100)));

		player.addPlayerListener(recorder);
		player.start();
		assertEquals(Player.STARTED, player.getState());
		awaitEvent(PlayerListener.END_OF_MEDIA);
		assertTrue(printed().matches("(?s).*note on 60 velocity 100.*note off 60.*"));
		assertEquals(Player.PREFETCHED, player.getState());
		assertEquals(player.getDuration(), player.getMediaTime());
		player.close();
		awaitEvent(PlayerListener.CLOSED);
		assertEquals("[started, endOfMedia, closed]", events.toString());
	}

	@Test
	public void wavLoopsAsAskedAndReportsItsEvents() throws Exception
	{
		Player player = new WavePlayer(new ByteArrayInputStream(wav(800)));
		long begin = System.currentTimeMillis();

		player.addPlayerListener(recorder);
		player.prefetch();
		// Three loops of 800 frames give 2400 frames written in all. The media time then stands at
		// the end of one loop: 800 frames at 8000 Hz are 100000 microseconds.
		player.setLoopCount(3);
		player.start();
		awaitEvent(PlayerListener.END_OF_MEDIA);
		// three loops of 100 ms, played at the line's rate
		assertTrue(System.currentTimeMillis() - begin >= 280L);

		int frames = 0;
		Matcher written = Pattern.compile("(\\d+) frames written").matcher(printed());

		while (written.find()) {
			frames += Integer.parseInt(written.group(1));
		}
		assertEquals(2400, frames);
		assertEquals(100000L, player.getMediaTime());

		player.start();   // from the beginning again
		Thread.sleep(30L);
		player.stop();
		// Stopped 30 ms in, the media time lies strictly between the start and the 100 ms end.
		long stoppedAt = player.getMediaTime();
		assertTrue(stoppedAt > 0L && stoppedAt < 100000L);
		player.close();
		awaitEvent(PlayerListener.CLOSED);
		assertEquals("[started, endOfMedia, started, stopped, closed]", events.toString());
	}

	@Test
	public void lowerVolumeReachesTheDevice() throws Exception
	{
		Player midi = new MidiPlayer(new ByteArrayInputStream(midi(100)));
		Player wave = new WavePlayer(new ByteArrayInputStream(wav(400)));

		midi.addPlayerListener(recorder);
		midi.prefetch();
		((VolumeControl) midi.getControl("VolumeControl")).setLevel(40);
		midi.start();
		wave.addPlayerListener(recorder);
		wave.prefetch();
		((VolumeControl) wave.getControl("VolumeControl")).setLevel(25);
		wave.start();
		Thread.sleep(500L);
		// Level 40 on a velocity-100 note is expected to arrive as velocity 40. Level 25 is
		// expected to bring the sine's amplitude of 16000 down to a peak of 3999, about a quarter.
		assertTrue(printed().contains("note on 60 velocity 40"));
		assertTrue(printed().contains("frames written at 8000 Hz, peak 3999"));
		midi.close();
		wave.close();
	}
}
