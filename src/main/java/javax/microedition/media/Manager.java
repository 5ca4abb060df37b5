package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;

import malik.emulator.microedition.DeviceManager;

/**
 * Entry point to the media players of the device. Every method passes the
 * call on to the running {@link DeviceManager}.
 */
public final class Manager
{
	/** Locator of the tone sequence player. **/
	public static final String TONE_DEVICE_LOCATOR = DeviceManager.TONE_DEVICE_LOCATOR;

	/** Locator of the MIDI player. **/
	public static final String MIDI_DEVICE_LOCATOR = DeviceManager.MIDI_DEVICE_LOCATOR;

	/**
	 * No instances; every method is static.
	 */
	private Manager()
	{
	}

	public static String[] getSupportedContentTypes(String protocol)
	{
		// The instance is fetched on each call, so every call goes to the running DeviceManager.
		return DeviceManager.getInstance().getSupportedContentTypes(protocol);
	}

	public static String[] getSupportedProtocols(String contentType)
	{
		return DeviceManager.getInstance().getSupportedProtocols(contentType);
	}

	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		return DeviceManager.getInstance().createPlayer(locator);
	}

	public static Player createPlayer(DataSource source) throws IOException, MediaException
	{
		return DeviceManager.getInstance().createPlayer(source);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		// The content type is passed on with the stream unchanged.
		return DeviceManager.getInstance().createPlayer(stream, type);
	}

	public static void playTone(int note, int duration, int volume) throws MediaException
	{
		// A MediaException from DeviceManager reaches the caller unchanged.
		DeviceManager.getInstance().playTone(note, duration, volume);
	}

	public static TimeBase getSystemTimeBase()
	{
		return DeviceManager.getInstance().getSystemTimeBase();
	}
}
