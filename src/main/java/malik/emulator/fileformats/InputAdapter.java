package malik.emulator.fileformats;

import java.io.IOException;
import java.io.InputStream;

/**
 * An object that fills its state from a whole input stream, such as an image decoder.
 */
public interface InputAdapter
{
	/**
	 * Reads the stream to its end and decodes it into this object.
	 *
	 * @param stream The stream to read.
	 * @exception IOException The stream could not be read or its data are not understood.
	 *
	 */
	public void loadFromInputStream(InputStream stream) throws IOException;
}
