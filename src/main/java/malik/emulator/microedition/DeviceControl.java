/*
 * Start/stop interface DeviceManager uses for its vibrator and backlight.
 */
package malik.emulator.microedition;

public interface DeviceControl
{
	public abstract void start(long millis);
	public abstract void start();
	public abstract void stop();
}
