package malik.emulator.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Player of a WAV file ("audio/x-wav") on a javax.sound.sampled line of the host. The samples are
 * turned into 16-bit PCM once; a writer thread hands them to the line block by block, each block
 * scaled by the volume level.
 */
public final class WavePlayer extends MediaPlayer
{
	private final AudioFormat format;
	private final byte[] samples;
	private final int frameSize;
	private final long rate;
	private final Object writeLock = new Object();
	private SourceDataLine line;

	/** Counts the plays; a writer whose play is over writes no more. **/
	private volatile int pass;
	private boolean playing;
	private boolean looping;

	/** The frame at which play resumes. **/
	private long cursor;
	private long startFrame;
	private long lineStart;

	/**
	 * Creates an unrealized player of the WAV file read from <i>stream</i>.
	 *
	 * @param stream The WAV file; it is read to its end.
	 * @exception IOException The stream could not be read.
	 * @exception MediaException The data is not a WAV file, or its encoding is not supported.
	 *
	 */
	public WavePlayer(InputStream stream) throws IOException, MediaException
	{
		byte[] data = readAll(stream, "WavePlayer");

		try {
			AudioInputStream source = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
			AudioFormat from = source.getFormat();
			// Same rate and channels, but always 16-bit signed little-endian, the layout write()
			// scales.
			AudioFormat to = new AudioFormat(from.getSampleRate(), 16, from.getChannels(), true, false);

			// Data already in that format is not converted.
			if (!from.matches(to)) {
				source = AudioSystem.getAudioInputStream(to, source);
			}

			format = to;
			data = source.readAllBytes();
		}
		catch (Exception exception) {
			throw new MediaException("WavePlayer: данные не являются поддерживаемым WAV-файлом (" +
				exception.getMessage() + ").");
		}

		frameSize = format.getFrameSize();
		rate = (long) format.getSampleRate();

		if (rate <= 0L) {
			throw new MediaException("WavePlayer: недопустимая частота дискретизации.");
		}

		// A trailing partial frame is dropped, so samples holds whole frames only; with 4-byte
		// frames, 10 bytes keep 8.
		samples = new byte[data.length - data.length % frameSize];
		System.arraycopy(data, 0, samples, 0, samples.length);
	}

	void acquire() throws MediaException
	{
		try {
			SourceDataLine line = AudioSystem.getSourceDataLine(format);

			line.open(format);
			this.line = line;
		}
		catch (Exception exception) {
			throw new MediaException("Player.prefetch: звуковое устройство недоступно (" +
				exception.getMessage() + ").");
		}
	}

	void release()
	{
		line.close();
		line = null;
	}

	void play(final int loops)
	{
		final SourceDataLine line = this.line;
		// The new pass number makes any writer of an earlier play stop before its next write.
		final int pass = ++this.pass;
		final long from = cursor;

		// Leftovers are dropped before the line position that position() counts from is read.
		line.flush();
		startFrame = from;
		lineStart = line.getLongFramePosition();
		// Only a single play stops at the end; while looping, position() wraps the frame.
		looping = loops != 1;
		playing = true;
		line.start();

		Thread writer = new Thread("WavePlayer")
		{
			public void run()
			{
				write(line, pass, from, loops);
			}
		};

		// A daemon writer does not keep the JVM alive.
		writer.setDaemon(true);
		writer.start();
	}

	void pause()
	{
		// The position is taken before playing is cleared, because position() reads the line only
		// while playing.
		cursor = frames(position());
		playing = false;
		pass++;
		line.stop();
		line.flush();

		// waits for a writer inside write(), then drops what it wrote
		synchronized (writeLock) {
			// The second flush drops whatever a writer wrote between the first flush and taking
			// writeLock.
			line.flush();
		}
	}

	long position()
	{
		long frame = cursor;

		if (playing) {
			long all = samples.length / frameSize;

			// Frames played since this play began, counted from the line position taken at its
			// start.
			frame = startFrame + line.getLongFramePosition() - lineStart;

			if (frame >= all) {
				// Example: 8000 frames; frame 8500 gives 500 while looping and 8000 otherwise.
				frame = looping && all > 0L ? frame % all : all;
			}
		}

		return frame * 1000000L / rate;
	}

	long seek(long time)
	{
		cursor = frames(time);

		return cursor * 1000000L / rate;
	}

	long length()
	{
		return (samples.length / frameSize) * 1000000L / rate;
	}

	private long frames(long time)
	{
		// Example: 500000 µs at 8000 Hz is frame 4000; the result never exceeds the frame count.
		return Math.min(time * rate / 1000000L, samples.length / frameSize);
	}

	/**
	 * Runs on the writer thread: writes the samples from frame <i>from</i>, <i>loops</i> times
	 * in all (-1 without end), waits until the line has played them and reports the end.
	 */
	private void write(SourceDataLine line, int pass, long from, int loops)
	{
		// Blocks of about 1/20 s; at 8000 Hz mono 16-bit that is 400 frames, 800 bytes.
		byte[] block = new byte[(int) Math.max(1L, rate / 20L) * frameSize];
		int position = (int) from * frameSize;
		int end = samples.length;

		for (;;) {
			if (position >= end) {
				// Empty samples end at once, even when looping.
				if (loops == 1 || end == 0) {
					break;
				}

				// Loops of -1 is never decreased, so it repeats without end.
				if (loops > 1) {
					loops--;
				}

				position = 0;
			}

			int length = Math.min(block.length, end - position);
			int level = gain();

			// 16-bit little-endian samples, scaled by level / 100
			for (int i = 0; i < length; i += 2) {
				// Low byte masked, high byte kept signed, giving the signed 16-bit sample before
				// scaling.
				int sample = ((samples[position + i] & 0xff) | (samples[position + i + 1] << 8)) * level / 100;

				block[i] = (byte) sample;
				block[i + 1] = (byte) (sample >> 8);
			}

			// The pass check and the write share writeLock, so pause() can flush after a stale
			// writer's last block.
			synchronized (writeLock) {
				if (pass != this.pass) {
					return;
				}

				line.write(block, 0, length);
			}

			position += length;
		}

		// Waits until the line has played everything before reporting the end.
		line.drain();

		synchronized (this) {
			// A pause or a new play since this writer began suppresses its end event.
			if (pass == this.pass) {
				endOfMedia();
			}
		}
	}
}
