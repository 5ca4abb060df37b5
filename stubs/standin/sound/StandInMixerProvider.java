/*
 * STAND-IN for the host's audio output (a sound card mixer), for a host that has none: there
 * AudioSystem.getSourceDataLine() finds no line. Registered through
 * META-INF/services/javax.sound.sampled.spi.MixerProvider, it is found when stubs/ and its classes
 * are on the class path (the tests, the README's start command). It offers one mixer whose
 * SourceDataLine takes PCM bytes at the format's frame rate, like a real line, and prints the
 * frames of each write with their peak sample, and the frames played when drained or closed.
 */
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixerProvider extends MixerProvider
{
	static final Mixer.Info INFO = new Mixer.Info("Stand-in mixer", "stubs",
		"prints the frames that its lines play", "1.0") {};

	static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 8,
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
		new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, 8,
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false)
	}, 32, AudioSystem.NOT_SPECIFIED);

	private static final StandInMixer MIXER = new StandInMixer();

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info)
	{
		if (info != null && info != INFO) {
			throw new IllegalArgumentException("StandInMixerProvider.getMixer: unknown mixer.");
		}

		return MIXER;
	}

	static boolean supports(Line.Info info)
	{
		if (!info.getLineClass().isAssignableFrom(SourceDataLine.class)) {
			return false;
		}

		if (info instanceof DataLine.Info) {
			AudioFormat[] formats = ((DataLine.Info) info).getFormats();

			for (int i = 0; i < formats.length; i++) {
				if (!supports(formats[i])) {
					return false;
				}
			}
		}

		return true;
	}

	static boolean supports(AudioFormat format)
	{
		AudioFormat[] formats = LINE.getFormats();

		for (int i = 0; i < formats.length; i++) {
			if (format.matches(formats[i])) {
				return true;
			}
		}

		return false;
	}

	static final class StandInMixer implements Mixer
	{
		public Mixer.Info getMixerInfo()
		{
			return INFO;
		}

		public Line.Info[] getSourceLineInfo()
		{
			return new Line.Info[] { LINE };
		}

		public Line.Info[] getTargetLineInfo()
		{
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info)
		{
			return supports(info) ? new Line.Info[] { LINE } : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info)
		{
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info)
		{
			return supports(info);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException
		{
			if (!supports(info)) {
				throw new IllegalArgumentException("StandInMixer.getLine: unsupported line " + info);
			}

			return new StandInLine();
		}

		public int getMaxLines(Line.Info info)
		{
			return supports(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		/**
		 * No line is ever listed here, even while lines from getLine are open; a Java Sound mixer
		 * lists its open source lines.
		 */
		public Line[] getSourceLines()
		{
			return new Line[0];
		}

		public Line[] getTargetLines()
		{
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync)
		{
			throw new IllegalArgumentException("StandInMixer.synchronize: not supported.");
		}

		public void unsynchronize(Line[] lines)
		{
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
		{
			return false;
		}

		public Line.Info getLineInfo()
		{
			return new Line.Info(Mixer.class);
		}

		/**
		 * open and close do nothing, and isOpen always answers true, whereas a Java Sound mixer
		 * reports itself closed until opened and again after close.
		 */
		public void open()
		{
		}

		public void close()
		{
		}

		public boolean isOpen()
		{
			return true;
		}

		public Control[] getControls()
		{
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control)
		{
			return false;
		}

		public Control getControl(Control.Type control)
		{
			throw new IllegalArgumentException("StandInMixer.getControl: no controls.");
		}

		/**
		 * Listeners are dropped, so no OPEN or CLOSE LineEvent is ever sent, unlike a Java Sound
		 * mixer.
		 */
		public void addLineListener(LineListener listener)
		{
		}

		public void removeLineListener(LineListener listener)
		{
		}
	}

	/**
	 * A line that "plays" its queued frames at the format's frame rate by the host clock.
	 */
	static final class StandInLine implements SourceDataLine
	{
		private AudioFormat format;
		private int bufferFrames;
		private boolean open;
		private boolean running;
		private long written;
		private double played;
		private long lastNanos;

		public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException
		{
			if (!supports(format) || format.getFrameRate() <= 0f) {
				throw new IllegalArgumentException("StandInLine.open: unsupported format " + format);
			}

			this.format = format;
			this.bufferFrames = Math.max(1, bufferSize / format.getFrameSize());
			open = true;
			written = 0L;
			played = 0d;
		}

		public void open(AudioFormat format) throws LineUnavailableException
		{
			// half a second of buffer
			open(format, Math.max(1, (int) (format.getFrameRate() / 2f)) * format.getFrameSize());
		}

		public void open() throws LineUnavailableException
		{
			open(new AudioFormat(44100f, 16, 2, true, false));
		}

		public synchronized void close()
		{
			if (open) {
				advance();
				open = false;
				running = false;
				notifyAll();
				System.out.println("[stand-in line] closed after " + (long) played + " frames played");
			}
		}

		public synchronized boolean isOpen()
		{
			return open;
		}

		/** Moves the play position on by the time passed, up to what was written. **/
		private void advance()
		{
			long now = System.nanoTime();

			if (running) {
				played = Math.min(written, played + (now - lastNanos) * (double) format.getFrameRate() / 1e9d);
			}

			lastNanos = now;
		}

		public synchronized int write(byte[] data, int offset, int length)
		{
			int frameSize = format.getFrameSize();

			if (length % frameSize != 0) {
				throw new IllegalArgumentException("StandInLine.write: not a whole number of frames.");
			}

			int done = 0;

			while (done < length && open) {
				advance();

				int room = (int) (bufferFrames - (written - (long) played)) * frameSize;

				if (room <= 0) {
					if (!running) {
						break;
					}

					try {
						wait(5L);
					}
					catch (InterruptedException exception) {
						break;
					}
					continue;
				}

				int take = Math.min(room, length - done);

				written += take / frameSize;
				done += take;
			}

			if (done > 0) {
				System.out.println("[stand-in line] " + done / frameSize + " frames written at " +
					(int) format.getFrameRate() + " Hz, peak " + peak(data, offset, done));
			}

			return done;
		}

		private int peak(byte[] data, int offset, int length)
		{
			int peak = 0;
			int size = format.getSampleSizeInBits();
			boolean big = format.isBigEndian();
			boolean signed = format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED;

			for (int i = offset; i < offset + length; i += size / 8) {
				int sample = size == 16 ? (big ? data[i] << 8 | data[i + 1] & 0xff : data[i + 1] << 8 | data[i] & 0xff) :
					(signed ? data[i] : (data[i] & 0xff) - 128);

				peak = Math.max(peak, Math.abs(sample));
			}

			return peak;
		}

		public synchronized void drain()
		{
			while (open && (long) played < written) {
				try {
					wait(5L);
				}
				catch (InterruptedException exception) {
					break;
				}
				advance();
			}

			if (open && written > 0L) {
				System.out.println("[stand-in line] drained: " + written + " frames played in all");
			}
		}

		public synchronized void flush()
		{
			advance();
			written = (long) played;
			played = written;
			notifyAll();
		}

		public synchronized void start()
		{
			advance();
			running = true;
			notifyAll();
		}

		public synchronized void stop()
		{
			advance();
			running = false;
			notifyAll();
		}

		public synchronized boolean isRunning()
		{
			return running;
		}

		public synchronized boolean isActive()
		{
			advance();
			return running && (long) played < written;
		}

		public synchronized AudioFormat getFormat()
		{
			return format;
		}

		public synchronized int getBufferSize()
		{
			return bufferFrames * format.getFrameSize();
		}

		public synchronized int available()
		{
			advance();
			return (int) (bufferFrames - (written - (long) played)) * format.getFrameSize();
		}

		public int getFramePosition()
		{
			return (int) getLongFramePosition();
		}

		public synchronized long getLongFramePosition()
		{
			advance();
			return (long) played;
		}

		public long getMicrosecondPosition()
		{
			return (long) (getLongFramePosition() * 1e6d / format.getFrameRate());
		}

		public float getLevel()
		{
			return AudioSystem.NOT_SPECIFIED;
		}

		public DataLine.Info getLineInfo()
		{
			return LINE;
		}

		public Control[] getControls()
		{
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control)
		{
			return false;
		}

		public Control getControl(Control.Type control)
		{
			throw new IllegalArgumentException("StandInLine.getControl: no controls.");
		}

		/**
		 * Listeners are dropped here too: open, close, start and stop send no LineEvent, unlike a
		 * Java Sound SourceDataLine.
		 */
		public void addLineListener(LineListener listener)
		{
		}

		public void removeLineListener(LineListener listener)
		{
		}
	}
}
