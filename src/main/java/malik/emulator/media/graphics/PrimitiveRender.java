package malik.emulator.media.graphics;

/**
 * Spans and rectangles in shape coordinates. The render adds the shape's origin and the
 * translation, clips, and writes the paint colour with alpha blending. A length, width or height
 * of 0 or less draws nothing.
 */
public interface PrimitiveRender {

	/**
	 * Covers x .. x + length - 1 on row y.
	 */
	public void drawHorizontalLine(int x, int y, int length);

	/**
	 * Covers y .. y + length - 1 in column x.
	 */
	public void drawVerticalLine(int x, int y, int length);

	/**
	 * Covers left .. left + width - 1 by top .. top + height - 1; a 1 by 1 rectangle is a single
	 * pixel.
	 */
	public void fillRectangle(int left, int top, int width, int height);
}
