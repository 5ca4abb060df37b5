package javax.microedition.lcdui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Sprite and TiledLayer drawn on a mutable image. */
public class GameLayerTest
{
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff;

	/** An image of w x h pixels of colour c, with the given pixels set to other colours. */
	private static Image image(int w, int h, int c, int... xyc)
	{
		int[] rgb = new int[w * h];

		java.util.Arrays.fill(rgb, c);
		for (int i = 0; i < xyc.length; i += 3) {
			// xyc holds triples x, y, colour; the pixel index is x + y * w.
			rgb[xyc[i] + xyc[i + 1] * w] = xyc[i + 2];
		}
		// Alpha processing on, so a colour of 0 is fully transparent.
		return Image.createRGBImage(rgb, w, h, true);
	}

	private static int pixel(Image image, int x, int y)
	{
		int[] one = new int[1];

		image.getRGB(one, 0, 1, x, y, 1, 1);
		return one[0];
	}

	@Test
	public void spriteFramesSequenceReferencePixelTransformAndPaint()
	{
		// two 4x2 frames: frame 0 blue with a red top-left pixel, frame 1 green
		Image frames = image(8, 2, BLUE, 0, 0, RED, 4, 0, GREEN, 5, 0, GREEN, 6, 0, GREEN, 7, 0, GREEN,
			4, 1, GREEN, 5, 1, GREEN, 6, 1, GREEN, 7, 1, GREEN);
		Sprite sprite = new Sprite(frames, 4, 2);

		assertEquals(2, sprite.getRawFrameCount());
		// The index starts at 0; next gives 1, prev 0, prev wraps to 2, next wraps to 0.
		sprite.setFrameSequence(new int[] { 1, 0, 1 });
		sprite.nextFrame();
		sprite.prevFrame();
		sprite.prevFrame();
		assertEquals(2, sprite.getFrame());
		sprite.nextFrame();
		assertEquals(0, sprite.getFrame());
		try {
			// Only raw frames 0 and 1 exist.
			sprite.setFrameSequence(new int[] { 0, 2 });
			fail("frame 2 does not exist");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		// null restores the default sequence 0, 1 and resets to frame 0.
		sprite.setFrameSequence(null);
		assertEquals(2, sprite.getFrameSequenceLength());

		// the reference pixel stays where it was put while the sprite turns
		sprite.defineReferencePixel(1, 0);
		// Reference pixel (1, 0) placed at (10, 10) puts x at 9 and y at 10.
		sprite.setRefPixelPosition(10, 10);
		assertEquals(9, sprite.getX());
		// Turned clockwise, the 4x2 frame is 2x4 and the reference pixel moves to (1, 1), so x and
		// y become 10 - 1 = 9.
		sprite.setTransform(Sprite.TRANS_ROT90);
		assertEquals(10, sprite.getRefPixelX());
		assertEquals(10, sprite.getRefPixelY());
		assertEquals(2, sprite.getWidth());
		assertEquals(4, sprite.getHeight());
		assertEquals(9, sprite.getX());
		assertEquals(9, sprite.getY());

		Image screen = Image.createImage(20, 20);
		Graphics g = screen.getGraphics();

		sprite.paint(g);
		// turned clockwise: the red pixel is now top-right of the 2x4 sprite
		assertEquals(RED, pixel(screen, 10, 9));
		assertEquals(BLUE, pixel(screen, 9, 9));
		assertEquals(BLUE, pixel(screen, 9, 12));
		// The turned sprite covers y 9..12, so row 13 stays white.
		assertEquals(WHITE, pixel(screen, 9, 13));
		assertEquals(WHITE, pixel(screen, 11, 9));

		// Frame 1 is green; the move puts x at 14.
		sprite.nextFrame();
		sprite.move(5, 0);
		sprite.paint(g);
		assertEquals(GREEN, pixel(screen, 15, 9));
		sprite.setVisible(false);
		sprite.move(-10, 0);
		sprite.paint(g);
		// An invisible sprite paints nothing; x is now 4.
		assertEquals(WHITE, pixel(screen, 5, 9));

		// a new frame size keeps the turned sprite's reference pixel where it is
		int refX = sprite.getRefPixelX(), refY = sprite.getRefPixelY();

		// Frames of 2x4, with the transform still applied.
		sprite.setImage(image(4, 4, BLUE), 2, 4);
		assertEquals(refX, sprite.getRefPixelX());
		assertEquals(refY, sprite.getRefPixelY());
	}

	/** Starts a thread that tests a against b for half a second. */
	private static Thread collideAway(Sprite a, Sprite b)
	{
		Thread thread = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
				a.collidesWith(b, false);
			}
		});

		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	@Test
	public void spriteCollidesWithSpriteTiledLayerAndImageByRectangleAndPixel() throws InterruptedException
	{
		int clear = 0;
		// 4x4, only the left column opaque
		Image bar = image(4, 4, clear, 0, 0, RED, 0, 1, RED, 0, 2, RED, 0, 3, RED);
		Sprite a = new Sprite(bar);
		Sprite b = new Sprite(bar);

		// Bounds overlap at column 3, but a's opaque column is 0 and b's is 3.
		b.setPosition(3, 0);
		assertTrue(a.collidesWith(b, false));
		assertFalse(a.collidesWith(b, true));
		a.setTransform(Sprite.TRANS_MIRROR);
		a.setPosition(0, 0);
		// mirrored, a's opaque column is at x = 3, on b's
		assertTrue(a.collidesWith(b, true));
		// b's rectangle now starts at 4, beyond a's 0..3.
		b.defineCollisionRectangle(1, 0, 3, 4);
		assertFalse(a.collidesWith(b, false));
		// An invisible sprite never collides, whatever its rectangle.
		b.setVisible(false);
		b.defineCollisionRectangle(0, 0, 4, 4);
		assertFalse(a.collidesWith(b, false));

		// tile 1 opaque, tile 2 transparent; cells: 2, 1, empty
		Image tiles = image(4, 2, clear, 0, 0, GREEN, 1, 0, GREEN, 0, 1, GREEN, 1, 1, GREEN);
		TiledLayer layer = new TiledLayer(3, 1, tiles, 2, 2);
		Sprite block = new Sprite(image(2, 2, BLUE));

		// Cell 0 is transparent tile 2, cell 1 opaque tile 1, cell 2 empty.
		layer.setCell(0, 0, 2);
		layer.setCell(1, 0, 1);
		layer.setPosition(10, 0);
		block.setPosition(10, 0);
		assertTrue(block.collidesWith(layer, false));
		assertFalse(block.collidesWith(layer, true));
		block.move(2, 0);
		assertTrue(block.collidesWith(layer, true));
		// At x 14 the block is over the empty cell alone, so even the rectangle test fails.
		block.move(2, 0);
		assertFalse(block.collidesWith(layer, false));

		// The image spans 13..16; its opaque column 13 is not under the block at 14..15, while at
		// offset 15 it is.
		assertTrue(block.collidesWith(bar, 13, 0, false));
		assertFalse(block.collidesWith(bar, 13, 0, true));
		assertTrue(block.collidesWith(bar, 15, 0, true));

		// two threads testing one pair in opposite order at once both finish
		Sprite c = new Sprite(bar), d = new Sprite(bar);
		// Each order tests one pair at once; both must end within the timeout.
		Thread one = collideAway(c, d), two = collideAway(d, c);

		one.join(5000);
		two.join(5000);
		assertFalse(one.isAlive() || two.isAlive());
	}

	@Test
	public void tiledLayerCellsAnimatedTilesAndPaintWithinClip()
	{
		// tile 1 red, tile 2 green, 2x2 each
		Image tiles = image(4, 2, RED, 2, 0, GREEN, 3, 0, GREEN, 2, 1, GREEN, 3, 1, GREEN);
		TiledLayer layer = new TiledLayer(3, 2, tiles, 2, 2);

		layer.setCell(0, 0, 1);
		// Columns 1..2, rows 0..1 get tile 2.
		layer.fillCells(1, 0, 2, 2, 2);
		int animated = layer.createAnimatedTile(1);

		// The first animated tile gets index -1.
		assertEquals(-1, animated);
		layer.setCell(0, 1, animated);
		layer.setAnimatedTile(animated, 2);
		// getCell returns the stored index, here 2 from fillCells.
		assertEquals(2, layer.getCell(2, 1));
		// 3 columns of 2 pixels.
		assertEquals(6, layer.getWidth());
		try {
			// Column 2 plus 2 columns runs past the 3 columns; the grid stays unchanged.
			layer.fillCells(2, 0, 2, 1, 1);
			fail("the rectangle leaves the grid");
		} catch (IndexOutOfBoundsException expected) {
		}
		assertEquals(2, layer.getCell(2, 0));

		Image screen = Image.createImage(10, 10);
		Graphics g = screen.getGraphics();

		// Cell columns fall at x 1..2, 3..4 and 5..6; the clip keeps 0..4.
		layer.setPosition(1, 1);
		g.setClip(0, 0, 5, 10);
		layer.paint(g);
		assertEquals(RED, pixel(screen, 1, 1));
		assertEquals(GREEN, pixel(screen, 3, 2));
		assertEquals(GREEN, pixel(screen, 4, 4));
		// the animated cell shows the tile it points at now
		assertEquals(GREEN, pixel(screen, 1, 3));
		// the third column lies outside the clip
		assertEquals(WHITE, pixel(screen, 5, 1));
		// (0, 0) is outside the layer; row 5 lies below its two rows at 1..4.
		assertEquals(WHITE, pixel(screen, 0, 0));
		assertEquals(WHITE, pixel(screen, 1, 5));
	}
}
