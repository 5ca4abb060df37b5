package malik.emulator.microedition;

/**
 * The one device of a test run (a DeviceManager may be created once per JVM): headless, for the
 * test suite of src/test/resources (suite.jad, META-INF/MANIFEST.MF). Every test that needs a
 * device takes this one.
 */
public final class TestDevice
{
	private TestDevice()
	{
	}

	/**
	 * Synchronized so that two callers cannot both create the device.
	 */
	public static synchronized DesktopDeviceManager get()
	{
		DeviceManager device;

		// Reuses the device made by any earlier test, since only one may be created.
		if ((device = DeviceManager.getInstance()) == null) {
			device = DesktopDeviceManager.create(TestDevice.class.getResource("/suite.jad").toString());
		}

		return (DesktopDeviceManager) device;
	}
}
