package malik.emulator.media.graphics;

/**
 * A shape that RasterCanvas.drawCustom draws through a PrimitiveRender, in its own coordinates.
 */
public interface Drawable {

	/**
	 * Called only when the clipped area is not empty; coordinates are relative to the shape's
	 * origin.
	 */
	public void draw(PrimitiveRender render);
}
