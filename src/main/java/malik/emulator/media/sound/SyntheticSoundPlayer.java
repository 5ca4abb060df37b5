package malik.emulator.media.sound;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

/**
 * Sends short MIDI messages to the host's default MIDI receiver (its synthesizer or MIDI
 * output). A message is packed in one int as <code>status &lt;&lt; 16 | data1 &lt;&lt; 8 |
 * data2</code>.
 */
public final class SyntheticSoundPlayer
{
	/**
	 * Opens the default MIDI receiver of the host.
	 *
	 * @return The new player.
	 * @exception SoundPlayerException The host has no MIDI receiver available.
	 *
	 */
	public static SyntheticSoundPlayer open() throws SoundPlayerException
	{
		try {
			// MidiUnavailableException here means the host has no default receiver to open.
			return new SyntheticSoundPlayer(MidiSystem.getReceiver());
		}
		catch (MidiUnavailableException exception) {
			throw new SoundPlayerException("SyntheticSoundPlayer.open: " +
				"нет доступного MIDI-устройства (" + exception.getMessage() + ").");
		}
	}

	private final Receiver receiver;

	private SyntheticSoundPlayer(Receiver receiver)
	{
		this.receiver = receiver;
	}

	/**
	 * Sends one short MIDI message, played at once.
	 *
	 * @param shortMidiMessage The message: status in bits 16..23, the first data byte in bits
	 * 8..15 and the second in bits 0..7.
	 * @exception SoundPlayerException The message is not a valid short MIDI message or the
	 * device refused it.
	 *
	 */
	public void sendMessage(int shortMidiMessage) throws SoundPlayerException
	{
		ShortMessage message;

		try {
			// Each byte is masked, so bits above 23 are ignored. Example: 0x903C64 gives status
			// 0x90, data1 0x3C and data2 0x64. ShortMessage rejects invalid values with
			// InvalidMidiDataException.
			message = new ShortMessage((shortMidiMessage >> 16) & 0xff,
				(shortMidiMessage >> 8) & 0xff, shortMidiMessage & 0xff);
		}
		catch (InvalidMidiDataException exception) {
			throw new SoundPlayerException("SyntheticSoundPlayer.sendMessage: " +
				"недопустимое MIDI-сообщение (" + exception.getMessage() + ").");
		}

		try {
			// The timestamp -1 asks the receiver to act at once.
			receiver.send(message, -1L);
		}
		catch (IllegalStateException exception) {
			throw new SoundPlayerException("SyntheticSoundPlayer.sendMessage: " +
				"MIDI-устройство закрыто.");
		}
	}
}
