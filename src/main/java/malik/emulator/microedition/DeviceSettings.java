package malik.emulator.microedition;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The settings of the emulated device: the attributes of the MIDlet suite (its descriptor, the
 * JAD, and its manifest) and the host keys bound to the device's key roles.
 * <p>
 * Key roles (the argument of {@link #getKeyUsedAs}) and their host keys by default:
 * <ul>
 * <li>0-9: the digit keys 0-9 ('0'-'9');</li>
 * <li>10: the '*' key (106, '*' of the numeric keypad); 11: the '#' key (111, '/' of the
 * numeric keypad);</li>
 * <li>35: show the element's full text (F3);</li>
 * <li>36: down, 38: up, 40: left, 41: right (the arrow keys);</li>
 * <li>37: fire, select (Enter, 13);</li>
 * <li>42: left soft key (F1); 43: right soft key (F2);</li>
 * <li>44: console key (F12); 46: exit key (Escape);</li>
 * <li>45: send key (Home); 47: end key (End).</li>
 * </ul>
 * A role with no key gives 0, which no host key has.
 */
public class DeviceSettings
{
	private final String descriptorName;
	private final HashMap descriptor = new HashMap();
	private final HashMap properties = new HashMap();
	/**
	 * Roles 0..47; a role never set keeps 0.
	 */
	private final int[] keys = new int[48];

	/**
	 * Creates the settings of a MIDlet suite described only by its manifest.
	 */
	public DeviceSettings()
	{
		this(null);
	}

	/**
	 * @param descriptorName The path or URL of the suite's JAD; null for none.
	 */
	public DeviceSettings(String descriptorName)
	{
		int[] keys = this.keys;

		this.descriptorName = descriptorName;

		for (int i = 10; i-- > 0; ) {
			// Roles 0-9 get the character codes of '0'-'9'.
			keys[i] = '0' + i;
		}

		// These follow the table in the class description.
		keys[10] = 106;
		keys[11] = 111;
		keys[35] = 114;
		keys[36] = 40;
		keys[37] = 13;
		keys[38] = 38;
		keys[40] = 37;
		keys[41] = 39;
		keys[42] = 112;
		keys[43] = 113;
		keys[44] = 123;
		keys[45] = 36;
		keys[46] = 27;
		keys[47] = 35;
	}

	/**
	 * Loads the attributes of the JAD named to the constructor, if any: lines "Name: value".
	 */
	public void loadMIDletDescriptor()
	{
		String name;

		if ((name = descriptorName) == null) {
			return;
		}

		try {
			// Only ":/" after index 1 counts as a URL, so "C:/suite.jad" is opened as a file.
			InputStream stream = name.indexOf(":/") > 1 ? new URL(name).openStream() :
				new FileInputStream(name);

			try {
				// The JAD is read as UTF-8.
				LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream, "UTF-8"));

				for (String line; (line = reader.readLine()) != null; ) {
					int colon;

					// Split at the first colon, so values may hold colons; a repeated name keeps
					// its last value.
					if ((colon = line.indexOf(':')) > 0) {
						descriptor.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
					}
				}
			}
			finally {
				// Closed even when reading fails.
				stream.close();
			}
		}
		catch (IOException exception) {
			// A failed read is only printed; attributes read before the error are kept.
			System.err.println("DeviceSettings.loadMIDletDescriptor: не удалось прочитать " + name +
				": " + exception.getMessage());
		}
	}

	/**
	 * Loads the main attributes of the manifest on the class path that describes a MIDlet suite
	 * (the first one with MIDlet-1 or MIDlet-Name).
	 */
	public void loadMIDletProperties()
	{
		try {
			ClassLoader loader = DeviceSettings.class.getClassLoader();

			for (Enumeration e = loader.getResources("META-INF/MANIFEST.MF"); e.hasMoreElements(); ) {
				InputStream stream = ((URL) e.nextElement()).openStream();
				Attributes attributes;

				try {
					attributes = new Manifest(stream).getMainAttributes();
				}
				finally {
					stream.close();
				}

				// Only the first manifest with MIDlet-1 or MIDlet-Name is used; the rest are
				// skipped.
				if (attributes.getValue("MIDlet-1") != null || attributes.getValue("MIDlet-Name") != null) {
					Object[] names = attributes.keySet().toArray();

					for (int i = 0; i < names.length; i++) {
						properties.put(names[i].toString(), attributes.get(names[i]).toString());
					}

					return;
				}
			}
		}
		catch (IOException exception) {
			System.err.println("DeviceSettings.loadMIDletProperties: " + exception.getMessage());
		}
	}

	/**
	 * Returns the attribute of the MIDlet suite: from the JAD first, then from the manifest;
	 * null if neither holds it.
	 */
	public String getMIDletProperty(String key)
	{
		String value;

		// A JAD attribute overrides the manifest's one of the same name.
		return (value = (String) descriptor.get(key)) != null ? value : (String) properties.get(key);
	}

	/**
	 * Returns the host key bound to the key role (see the class description); 0 if none.
	 */
	public int getKeyUsedAs(int role)
	{
		int[] keys;

		// A role outside 0..47 gives 0, like a role with no key.
		return role >= 0 && role < (keys = this.keys).length ? keys[role] : 0;
	}
}
