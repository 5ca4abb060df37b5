/*
 * No-op DeviceControl; DeviceManager uses it when createVibrator or createBacklight returns null.
 */
package malik.emulator.microedition;

final class EmptyDeviceControl implements DeviceControl
{
	public EmptyDeviceControl() {}

	public void start(long timeout) {}

	public void start() {}

	public void stop() {}
}
