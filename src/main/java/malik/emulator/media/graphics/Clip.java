package malik.emulator.media.graphics;

/**
 * Translation and clip of a drawing surface. The clip is kept in absolute buffer coordinates,
 * while setClip and clipRect take coordinates relative to the current translation, as MIDP
 * Graphics does. Graphics changes translation and clip under this object's lock, and
 * RasterCanvas reads them under the same lock.
 */
public class Clip {

	/**
	 * The translation is relative; left and top are absolute, with the translation already added.
	 */
	private int translateX;
	private int translateY;
	private int left;
	private int top;
	private int width;
	private int height;

	/**
	 * clipLeft and clipTop are relative to the given translation.
	 */
	public Clip(int translateX, int translateY, int clipLeft, int clipTop, int clipWidth, int clipHeight) {
		this.translateX = translateX;
		this.translateY = translateY;
		// setClip adds the translation stored above, which is why those fields are set first.
		setClip(clipLeft, clipTop, clipWidth, clipHeight);
	}

	public synchronized void translate(int deltaX, int deltaY) {
		// Moves only the translation; the clip stays where it is, so getClipLeft changes by
		// -deltaX.
		translateX += deltaX;
		translateY += deltaY;
	}

	public synchronized void translateReset() {
		translateX = 0;
		translateY = 0;
	}

	/**
	 * Replaces the clip. A negative size gives an empty clip.
	 */
	public synchronized void setClip(int left, int top, int width, int height) {
		// E.g. with translation (10, 0), setClip(5, 0, w, h) stores left 15.
		this.left = left + translateX;
		this.top = top + translateY;
		this.width = width < 0 ? 0 : width;
		this.height = height < 0 ? 0 : height;
	}

	/**
	 * Intersects the clip with the rectangle. The edges are worked out in long, so that sizes up
	 * to Integer.MAX_VALUE do not overflow.
	 */
	public synchronized void clipRect(int left, int top, int width, int height) {
		long l1 = (long) left + translateX;
		long t1 = (long) top + translateY;
		long r1 = l1 + (width < 0 ? 0 : width);
		long b1 = t1 + (height < 0 ? 0 : height);
		long l2 = this.left;
		long t2 = this.top;
		long r2 = l2 + this.width;
		long b2 = t2 + this.height;

		// Keeps the larger left and top and the smaller right and bottom. With no overlap the size
		// becomes 0: a clip 0..100 cut by 150..160 stores left 150, width 0.
		if (l1 < l2) l1 = l2;
		if (t1 < t2) t1 = t2;
		if (r1 > r2) r1 = r2;
		if (b1 > b2) b1 = b2;

		this.left = (int) l1;
		this.top = (int) t1;
		// r1 - l1 lies within the old width here, so the cast back to int cannot overflow.
		this.width = r1 > l1 ? (int) (r1 - l1) : 0;
		this.height = b1 > t1 ? (int) (b1 - t1) : 0;
	}

	public synchronized int getTranslateX() {
		return translateX;
	}

	public synchronized int getTranslateY() {
		return translateY;
	}

	/**
	 * Absolute left edge of the clip.
	 */
	public synchronized int getLeft() {
		return left;
	}

	/**
	 * Absolute top edge of the clip.
	 */
	public synchronized int getTop() {
		return top;
	}

	public synchronized int getWidth() {
		return width;
	}

	public synchronized int getHeight() {
		return height;
	}

	/**
	 * Left edge of the clip relative to the translation (MIDP getClipX).
	 */
	public synchronized int getClipLeft() {
		// Worked out on each read, so it follows later translate calls.
		return left - translateX;
	}

	public synchronized int getClipTop() {
		return top - translateY;
	}

	public synchronized int getClipWidth() {
		return width;
	}

	public synchronized int getClipHeight() {
		return height;
	}
}
