package malik.emulator.media.sound;

/**
 * Signals that the host's sound device could not be opened or refused a message.
 */
public class SoundPlayerException extends Exception
{
	public SoundPlayerException(String reason)
	{
		// reason becomes the message returned by getMessage().
		super(reason);
	}
}
