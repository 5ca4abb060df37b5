package malik.emulator.media.graphics;

/**
 * A descriptor over an int[] of ARGB pixels that copies nothing. Pixel (x, y) is at
 * pixels[offset + x + y * scanlength]; scanlength may be negative. In an opaque buffer the top
 * byte of a pixel means nothing and is read as 0xFF.
 */
public final class RasterBuffer {

	/**
	 * The pixels are used as given, not copied.
	 */
	public static RasterBuffer create(int[] pixels, int offset, int scanlength, int width, int height, boolean opaque) {
		if (pixels == null)
			throw new NullPointerException("RasterBuffer.create: аргумент pixels равен нулевой ссылке.");
		// Only the sizes are checked; offset and scanlength are taken as given, not tested against
		// the array length.
		if (width < 0 || height < 0)
			throw new IllegalArgumentException("RasterBuffer.create: размеры не могут быть отрицательными.");

		return new RasterBuffer(pixels, offset, scanlength, width, height, opaque);
	}

	/**
	 * A view of the rectangle at left, top of the parent, over the parent's array, with its
	 * scanlength and opaque flag.
	 */
	public static RasterBuffer create(RasterBuffer parent, int left, int top, int width, int height) {
		if (parent == null)
			throw new NullPointerException("RasterBuffer.create: аргумент parent равен нулевой ссылке.");
		if (width < 0 || height < 0)
			throw new IllegalArgumentException("RasterBuffer.create: размеры не могут быть отрицательными.");

		// The child shares the parent's scanlength, so a step of one row moves the same distance
		// in both.
		int scanlength = parent.scanlength;
		// The parent's offset carries over: a child at (3, 2) of a parent with offset 0 and
		// scanlength 240 starts at 3 + 2 * 240 = 483. The rectangle is not checked against the
		// parent's bounds.
		return new RasterBuffer(parent.pixels, parent.offset + left + top * scanlength, scanlength, width, height, parent.opaque);
	}

	private final boolean opaque;
	private final int offset;
	private final int scanlength;
	private final int width;
	private final int height;
	private final int[] pixels;

	private RasterBuffer(int[] pixels, int offset, int scanlength, int width, int height, boolean opaque) {
		this.opaque = opaque;
		this.offset = offset;
		this.scanlength = scanlength;
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public boolean isOpaque() {
		return opaque;
	}

	public int getOffset() {
		return offset;
	}

	public int getScanlength() {
		return scanlength;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The live array, not a copy.
	 */
	public int[] getPixels() {
		// Writes to this array show in every buffer and canvas over it.
		return pixels;
	}
}
