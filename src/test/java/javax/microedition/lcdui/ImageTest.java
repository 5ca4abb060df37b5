/*
 * Builds images from a resource, a byte range, a stream, a transformed region, ARGB arrays and a
 * mutable buffer, and compares each through getRGB with known pixels. It also checks that a
 * missing resource, undecodable bytes and a region outside the image are refused. TestDevice.get()
 * is called first wherever decoding is used, since decoding goes through the device.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.game.Sprite;

import malik.emulator.microedition.TestDevice;

import org.junit.Test;

/**
 * Image in all its forms, decoded through the device's image decoder.
 */
public class ImageTest
{
	/** img/rgba.png: red, green / blue, transparent. */
	private static final int[] PNG = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0 };

	private static int[] rgb(Image image)
	{
		// Reads the whole image row by row with scanlength equal to the width, so index x + y *
		// width holds pixel (x, y).
		int[] pixels = new int[image.getWidth() * image.getHeight()];

		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}

	@Test
	public void imagesAreDecodedCopiedAndBuiltFromPixels() throws IOException
	{
		TestDevice.get();
		Image resource = Image.createImage("img/rgba.png");

		assertFalse(resource.isMutable());
		assertArrayEquals(PNG, rgb(resource));

		byte[] png;
		try (InputStream in = ImageTest.class.getResourceAsStream("/img/rgba.png")) {
			png = in.readAllBytes();
		}
		// The PNG starts at offset 3 with two spare bytes after it, so createImage must honour
		// both offset and length.
		byte[] padded = new byte[png.length + 5];
		System.arraycopy(png, 0, padded, 3, png.length);
		assertArrayEquals(PNG, rgb(Image.createImage(padded, 3, png.length)));
		assertArrayEquals(PNG, rgb(Image.createImage(new ByteArrayInputStream(png))));

		// A region mirrored, and turned a quarter clockwise.
		assertArrayEquals(new int[] { 0xff00ff00, 0xffff0000 },
			rgb(Image.createImage(resource, 0, 0, 2, 1, Sprite.TRANS_MIRROR)));
		// Rotating the 2x1 region gives a 1x2 image: red above green.
		Image turned = Image.createImage(resource, 0, 0, 2, 1, Sprite.TRANS_ROT90);
		assertEquals(1, turned.getWidth());
		assertArrayEquals(new int[] { 0xffff0000, 0xff00ff00 }, rgb(turned));

		// Without alpha processing every pixel is opaque; getRGB into a part of a wider array.
		Image opaque = Image.createRGBImage(new int[] { 0x12345678, 0x00abcdef }, 2, 1, false);
		// With offset 1 and scanlength 4, row 0 lands in dst[1] and dst[2]. Alpha is forced to
		// 0xff, and the other slots keep their zeros.
		int[] dst = new int[5];
		opaque.getRGB(dst, 1, 4, 0, 0, 2, 1);
		assertArrayEquals(new int[] { 0, 0xff345678, 0xffabcdef, 0, 0 }, dst);
		// With processAlpha true, the stored alpha byte comes back unchanged.
		assertEquals(0x12345678, rgb(Image.createRGBImage(new int[] { 0x12345678 }, 1, 1, true))[0]);
	}

	@Test
	public void mutableImagesAreDrawnOnAndCopied()
	{
		Image image = Image.createImage(3, 2);
		Graphics g = image.getGraphics();

		assertTrue(image.isMutable());
		g.setColor(0x0000ff);
		// The width-5 fill starting at x = 1 is clipped to the 3-pixel-wide image. A new mutable
		// image starts white, which reads back as -1.
		g.fillRect(1, 0, 5, 1);
		assertArrayEquals(new int[] { -1, 0xff0000ff, 0xff0000ff, -1, -1, -1 }, rgb(image));

		// The copy is an immutable snapshot: the later fill on row 1 leaves its pixel 3, row 1
		// column 0, white.
		Image copy = Image.createImage(image);
		g.fillRect(0, 1, 3, 1);
		assertFalse(copy.isMutable());
		assertEquals(-1, rgb(copy)[3]);
		try {
			copy.getGraphics();
			fail("an immutable image has no graphics");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void badSourcesAreRefused()
	{
		TestDevice.get();
		try {
			Image.createImage("img/none.png");
			fail("missing resource");
		} catch (IOException expected) {
		}
		try {
			Image.createImage(new byte[] { 1, 2, 3 }, 0, 3);
			fail("undecodable data");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// The region starts at x = 1 with width 3, so it reaches past the 3-pixel width.
			Image.createImage(3, 2).getRGB(new int[6], 0, 3, 1, 0, 3, 2);
			fail("region outside the image");
		} catch (IllegalArgumentException expected) {
		}
	}
}
