package malik.emulator.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

/**
 * Player of a standard MIDI file ("audio/midi"). It plays on a sequencer of its own, not tied to
 * the default synthesizer, whose messages go to the host's default MIDI receiver; the volume level
 * scales the velocity of each note as it passes.
 */
public final class MidiPlayer extends MediaPlayer
{
	/** Meta event type of the end of a track. **/
	private static final int END_OF_TRACK = 0x2f;

	private final Sequence sequence;
	private Sequencer sequencer;
	private Receiver output;

	/** The position while no sequencer is held. **/
	private long cursor;

	/**
	 * Creates an unrealized player of the MIDI file read from <i>stream</i>.
	 *
	 * @param stream The MIDI file; it is read to its end.
	 * @exception IOException The stream could not be read.
	 * @exception MediaException The data is not a MIDI file.
	 *
	 */
	public MidiPlayer(InputStream stream) throws IOException, MediaException
	{
		// The whole file is read into memory first, and getSequence is then given a
		// ByteArrayInputStream, which supports the mark and reset that MIDI file-type detection
		// relies on.
		byte[] data = readAll(stream, "MidiPlayer");

		try {
			sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
		}
		catch (InvalidMidiDataException exception) {
			throw new MediaException("MidiPlayer: данные не являются MIDI-файлом (" +
				exception.getMessage() + ").");
		}
	}

	void acquire() throws MediaException
	{
		Sequencer sequencer = null;
		Receiver output = null;

		try {
			// With false, the sequencer is not connected to the default synthesizer; its only
			// output is the transmitter wired up below.
			sequencer = MidiSystem.getSequencer(false);
			sequencer.open();
			sequencer.setSequence(sequence);
			// Play resumes at the position kept while no sequencer was held.
			sequencer.setMicrosecondPosition(cursor);
			output = MidiSystem.getReceiver();
			// Every message passes through VolumeFilter before it reaches the host receiver.
			sequencer.getTransmitter().setReceiver(new VolumeFilter(output));
			// The listener holds this very sequencer, so an end reported by a sequencer already
			// released is ignored.
			sequencer.addMetaEventListener(new EndListener(sequencer));
		}
		catch (Exception exception) {
			// On any failure, whatever was opened so far is closed before throwing, so a failed
			// acquire holds no device.
			if (output != null) {
				output.close();
			}

			if (sequencer != null) {
				sequencer.close();
			}

			throw new MediaException("Player.prefetch: MIDI-устройство недоступно (" +
				exception.getMessage() + ").");
		}

		// The fields are set only once every step has succeeded.
		this.sequencer = sequencer;
		this.output = output;
	}

	void release()
	{
		// The position is read before close and serves position() and seek() until the next
		// acquire.
		cursor = sequencer.getMicrosecondPosition();
		sequencer.close();
		output.close();
		sequencer = null;
		output = null;
	}

	void play(int loops)
	{
		// Each play loops over the whole sequence, from tick 0 to its end (-1).
		sequencer.setLoopStartPoint(0L);
		sequencer.setLoopEndPoint(-1L);
		// the sequencer counts the repeats after the first play
		sequencer.setLoopCount(loops < 0 ? Sequencer.LOOP_CONTINUOUSLY : loops - 1);
		sequencer.start();
	}

	void pause()
	{
		sequencer.stop();
	}

	long position()
	{
		return sequencer != null ? sequencer.getMicrosecondPosition() : cursor;
	}

	long seek(long time)
	{
		if (sequencer == null) {
			return cursor = time;
		}

		sequencer.setMicrosecondPosition(time);
		// The sequencer's own position is returned, which can differ from the time asked for.
		return sequencer.getMicrosecondPosition();
	}

	long length()
	{
		return sequence.getMicrosecondLength();
	}

	/**
	 * The sequencer sends the end of track once, after its last loop, and has stopped by then.
	 */
	private final class EndListener implements MetaEventListener
	{
		private final Sequencer owner;

		EndListener(Sequencer owner)
		{
			this.owner = owner;
		}

		public void meta(MetaMessage message)
		{
			// The end of a track counts as the end of media only once the sequencer has stopped,
			// that is after its last loop.
			if (message.getType() == END_OF_TRACK && !owner.isRunning()) {
				synchronized (MidiPlayer.this) {
					// Checked under the player's lock: only the sequencer still held may report
					// the end.
					if (sequencer == owner) {
						endOfMedia();
					}
				}
			}
		}
	}

	/**
	 * Passes every message on to the device, each note-on with its velocity scaled by the volume
	 * level (0 makes it a note-off).
	 */
	private final class VolumeFilter implements Receiver
	{
		private final Receiver device;

		VolumeFilter(Receiver device)
		{
			this.device = device;
		}

		public void send(MidiMessage message, long timeStamp)
		{
			int level;

			// At level 100 and above, messages pass unchanged.
			if (message instanceof ShortMessage && (level = gain()) < 100) {
				ShortMessage note = (ShortMessage) message;

				// A note-on with velocity 0 already acts as a note-off and is left as it is.
				if (note.getCommand() == ShortMessage.NOTE_ON && note.getData2() > 0) {
					try {
						// Example: velocity 100 at level 40 becomes 40; level 0 gives velocity 0,
						// a note-off.
						message = new ShortMessage(ShortMessage.NOTE_ON, note.getChannel(),
							note.getData1(), note.getData2() * level / 100);
					}
					catch (InvalidMidiDataException exception) {
						// If the scaled message cannot be built, the original one is sent.
						exception.printStackTrace();
					}
				}
			}

			device.send(message, timeStamp);
		}

		public void close()
		{
		}
	}
}
