package malik.emulator.media.graphics;

/**
 * Colour, translation and clip for one draw call.
 */
public class Paint extends Clip {

	private int color;

	/**
	 * Stroke style: true for solid lines, false for dotted ones.
	 */
	final boolean solid;

	/**
	 * clipLeft and clipTop are relative to the translation. colorARGB is 0xAARRGGBB.
	 */
	public Paint(int translateX, int translateY, int clipLeft, int clipTop, int clipWidth, int clipHeight, int colorARGB, boolean solid) {
		super(translateX, translateY, clipLeft, clipTop, clipWidth, clipHeight);
		this.color = colorARGB;
		this.solid = solid;
	}

	public synchronized void setColor(int colorARGB) {
		color = colorARGB;
	}

	public synchronized int getColor() {
		return color;
	}

	public int getAlphaComponent() {
		// >>> keeps alpha in 0..255; >> would give a negative value for alpha above 0x7F.
		return getColor() >>> 24;
	}

	public int getRedComponent() {
		return getColor() >> 16 & 0xFF;
	}

	public int getGreenComponent() {
		return getColor() >> 8 & 0xFF;
	}

	public int getBlueComponent() {
		return getColor() & 0xFF;
	}
}
