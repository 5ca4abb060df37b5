package malik.emulator.fileformats.graphics;

/**
 * A decoded image: its size and its pixels. A decoder is also an
 * {@link malik.emulator.fileformats.InputAdapter}, which loads it.
 */
public interface ImageDecoder
{
	/**
	 * Width and height size the pixel array: a 3 by 2 image has 6 pixels, row 0 first.
	 */
	public int getWidth();

	public int getHeight();

	/**
	 * Returns a new array of getWidth() * getHeight() pixels in 0xAARRGGBB form, row by row;
	 * the caller may keep and change it.
	 */
	public int[] getPixels();

	/**
	 * Returns true if the top byte of the pixels is alpha; otherwise it means nothing.
	 */
	public boolean alphaSupported();
}
