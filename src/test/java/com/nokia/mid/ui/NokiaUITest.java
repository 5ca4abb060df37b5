/*
 * Checks DirectUtils image creation and DirectGraphics drawing by reading single pixels back
 * through rgb. A single test covers ARGB fill images, decoding a PNG at an offset, range errors,
 * filled triangles and polygons with alpha blending, polygon outlines, flipped and rotated image
 * drawing, and pixel round trips in three formats.
 */
package com.nokia.mid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import malik.emulator.microedition.TestDevice;

import org.junit.Test;

/** DirectUtils and DirectGraphics on images (the device decodes the PNG). */
public class NokiaUITest
{
	static {
		TestDevice.get();
	}

	private static int rgb(Image image, int x, int y)
	{
		int[] one = new int[1];

		// A scan length of 1 and a 1×1 region read the one pixel at (x, y) into one[0].
		image.getRGB(one, 0, 1, x, y, 1, 1);
		return one[0];
	}

	@Test
	public void directUtilsCreatesImagesAndDirectGraphicsDrawsAndReadsPixels() throws Exception
	{
		// The half alpha 0x80 reads back unchanged from a pixel of the filled 3×2 image.
		assertEquals(0x80ff0000, rgb(DirectUtils.createImage(3, 2, 0x80ff0000), 2, 1));

		BufferedImage png = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// Three extra bytes come before the PNG, so offset 3 with length data.length - 3 selects
		// exactly the PNG.
		bytes.write(new byte[] { 1, 2, 3 });
		png.setRGB(1, 1, 0xff123456);
		ImageIO.write(png, "png", bytes);
		byte[] data = bytes.toByteArray();
		Image decoded = DirectUtils.createImage(data, 3, data.length - 3);

		assertEquals(0xff123456, rgb(decoded, 1, 1));
		// A pixel never set in the ARGB BufferedImage is 0, so its decoded alpha is 0.
		assertEquals(0, rgb(decoded, 0, 0) >>> 24);
		try {
			// Offset 3 with the full length ends three bytes past the array.
			DirectUtils.createImage(data, 3, data.length);
			fail("the range leaves the array");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		try {
			// A range starting at byte 0 begins with the three extra bytes, not a PNG header.
			DirectUtils.createImage(data, 0, data.length);
			fail("three bytes before the PNG");
		} catch (IllegalArgumentException expected) {
		}

		Image image = Image.createImage(30, 30);
		DirectGraphics g = DirectUtils.getDirectGraphics(image.getGraphics());

		g.fillTriangle(0, 0, 9, 0, 0, 9, 0xff00ff00);
		assertEquals(0xff00ff00, rgb(image, 1, 1));
		// (8, 8) lies outside the triangle with legs of 9 and shows the white of a new image.
		assertEquals(0xffffffff, rgb(image, 8, 8));
		// With offset 1, the arrays give x 10, 19, 19, 10 and y 0, 0, 9, 9: a rectangle filled
		// with half-transparent blue.
		g.fillPolygon(new int[] { 0, 10, 19, 19, 10 }, 1, new int[] { 0, 0, 0, 9, 9 }, 1, 4, 0x800000ff);
		int blended = rgb(image, 15, 5);

		assertEquals(0xff, blended & 0xff);
		// Blue at alpha 0x80 over white keeps blue at 0xff and leaves red near half, between 0x70
		// and 0x90.
		assertTrue(Integer.toHexString(blended), (blended >> 16 & 0xff) > 0x70 && (blended >> 16 & 0xff) < 0x90);
		g.drawPolygon(new int[] { 0, 9, 9, 0 }, 0, new int[] { 10, 10, 19, 19 }, 0, 4, 0xffff0000);
		assertEquals(0xffff0000, rgb(image, 0, 15));
		// (0, 15) lies on the outline's left edge, while (5, 15) is inside the square, which
		// drawPolygon does not fill.
		assertEquals(0xffffffff, rgb(image, 5, 15));

		Image two = Image.createRGBImage(new int[] { 0xffff0000, 0xff0000ff }, 2, 1, false);

		g.drawImage(two, 20, 20, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		assertEquals(0xff0000ff, rgb(image, 20, 20));
		assertEquals(0xffff0000, rgb(image, 21, 20));
		// a quarter turn counter-clockwise puts the right-hand pixel on top
		g.drawImage(two, 25, 20, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_90);
		assertEquals(0xff0000ff, rgb(image, 25, 20));
		assertEquals(0xffff0000, rgb(image, 25, 21));

		int[] ints = new int[1];
		short[] shorts = new short[1];
		byte[] bytes1 = new byte[1];

		g.drawPixels(new int[] { 0xff112233 }, false, 0, 1, 25, 25, 1, 1, 0, DirectGraphics.TYPE_INT_8888_ARGB);
		g.getPixels(ints, 0, 1, 25, 25, 1, 1, DirectGraphics.TYPE_INT_8888_ARGB);
		assertEquals(0xff112233, ints[0]);
		// In 4444 ARGB, 0xf0f0 has alpha f, red 0, green f and blue 0, which widens to 0xff00ff00.
		g.drawPixels(new short[] { (short) 0xf0f0 }, true, 0, 1, 26, 25, 1, 1, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		assertEquals(0xff00ff00, rgb(image, 26, 25));
		g.getPixels(shorts, 0, 1, 26, 25, 1, 1, DirectGraphics.TYPE_USHORT_4444_ARGB);
		assertEquals((short) 0xf0f0, shorts[0]);
		// In 332 RGB, 0xe0 sets all three red bits and no green or blue bits.
		g.drawPixels(new byte[] { (byte) 0xe0 }, null, 0, 1, 27, 25, 1, 1, 0, DirectGraphics.TYPE_BYTE_332_RGB);
		int red = rgb(image, 27, 25);

		// A full 3-bit red widens to at least 0xe0, while green and blue stay 0.
		assertTrue(Integer.toHexString(red), (red & 0xffff) == 0 && (red >> 16 & 0xff) >= 0xe0);
		g.getPixels(bytes1, null, 0, 1, 27, 25, 1, 1, DirectGraphics.TYPE_BYTE_332_RGB);
		assertEquals((byte) 0xe0, bytes1[0]);
	}
}
