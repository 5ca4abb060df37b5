package malik.emulator.media.graphics;

import java.util.Arrays;

/**
 * Software rasteriser over a RasterBuffer. Every draw adds the paint's translation, clips to the
 * paint's clip and to the buffer, and blends ARGB source-over; copyPixels writes without
 * blending. The static screen is the device screen, 240 by 320 opaque pixels.
 */
public class RasterCanvas {

	/**
	 * Shared by all callers: 240 * 320 = 76800 pixels, stored with a stride of 240.
	 */
	public static final RasterCanvas screen = new RasterCanvas(RasterBuffer.create(new int[240 * 320], 0, 240, 240, 320, true));

	// Colours of the GUI elements, which are drawn as flat shapes.
	private static final int BORDER      = 0xFF808080;
	private static final int DARK_BORDER = 0xFF404040;
	private static final int FACE        = 0xFFE4E4E4;
	private static final int PRESSED     = 0xFFC0C0C0;
	private static final int HIGHLIGHT   = 0xFFB8D0F0;
	private static final int SELECTION   = 0xFF2050A0;
	private static final int FIELD       = 0xFFFFFFFF;
	private static final int READ_ONLY   = 0xFFF0F0F0;
	private static final int TITLE       = 0xFFD0DCF0;
	private static final int TICKER      = 0xFFFFF0C0;
	private static final int MARK        = 0xFF000000;

	/**
	 * The colour of a part of the system look, as opaque ARGB. Unknown indices give black.
	 */
	public static int getSystemColor(int index) {
		switch (index) {
			case 4:  return 0xFFF4F4F4; // background of a surface screen's window
			case 7:  return 0xFF000000; // text in a surface screen
			case 13: return SELECTION;  // background of a selected cell
			case 14: return 0xFFFFFFFF; // text of a selected cell
			case 33: return 0xFF000000; // text of an editable text editor (element 8, subtype 1)
			case 35: return 0xFF606060; // text of a read-only text editor (element 8, subtype 3)
			case 36: return 0xFF000000; // text of a popup box (element 4, subtype 0)
			case 37: return 0xFFFFFFFF; // text of a pressed popup box (element 4, subtype 1)
			case 39: return 0xFF000000; // text of a focused popup box (element 4, subtype 3)
			case 40: return 0xFF000000; // text of a list, also over its highlight (element 1)
			default: return 0xFF000000;
		}
	}

	/**
	 * The natural size of a GUI element, packed as height << 16 | width; 0 when the element has
	 * none and takes the size it is given. Radio buttons (12) and check boxes (15) are 16 by 16.
	 */
	public static int getGUIElementSize(int type, int subtype, int state) {
		switch (type) {
			case 12:
			case 15:
				// 16 << 16 | 16 = 0x00100010: height in the upper half, width in the lower.
				return 16 << 16 | 16;
			default:
				return 0;
		}
	}

	/**
	 * Source-over of a non-premultiplied ARGB src onto dst. An opaque destination stays opaque.
	 */
	static int blend(int dst, int src, boolean opaque) {
		int sa = src >>> 24;

		// A fully opaque or fully transparent source skips the arithmetic and returns src or dst
		// exactly.
		if (sa == 0xFF)
			return src;
		if (sa == 0)
			return dst;

		// The top byte of an opaque destination is ignored and taken as 255.
		int da = opaque ? 0xFF : dst >>> 24;

		if (da == 0xFF) {
			int na = 0xFF - sa;
			// Each channel is interpolated and rounded to nearest by adding 127 before dividing by
			// 255; red 255 at alpha 128 over red 0 gives (32640 + 127) / 255 = 128.
			return 0xFF000000
				| ((src >> 16 & 0xFF) * sa + (dst >> 16 & 0xFF) * na + 127) / 255 << 16
				| ((src >> 8 & 0xFF) * sa + (dst >> 8 & 0xFF) * na + 127) / 255 << 8
				| ((src & 0xFF) * sa + (dst & 0xFF) * na + 127) / 255;
		}

		// Alphas are scaled by 255 here: dw is the destination's weight, oa the result alpha.
		int sw = sa * 255;
		// oa is the result alpha scaled by 255. It is positive because sa is above 0 here, so the
		// divisions below never divide by zero. E.g. sa 128 over da 128: sw 32640, dw 16256, oa
		// 48896, result alpha 192.
		int dw = da * (0xFF - sa);
		int oa = sw + dw;
		// half rounds the weighted mean of each channel to nearest.
		int half = oa >> 1;
		return (oa + 127) / 255 << 24
			| ((src >> 16 & 0xFF) * sw + (dst >> 16 & 0xFF) * dw + half) / oa << 16
			| ((src >> 8 & 0xFF) * sw + (dst >> 8 & 0xFF) * dw + half) / oa << 8
			| ((src & 0xFF) * sw + (dst & 0xFF) * dw + half) / oa;
	}

	/**
	 * The render of one draw call: an absolute origin, the clip cut to the buffer (right and
	 * bottom exclusive) and a colour.
	 */
	private final class Render implements PrimitiveRender {

		int ox, oy;
		/**
		 * Absolute buffer coordinates already cut to 0..width and 0..height by render(); cr and cb
		 * are exclusive and may lie below cl and ct.
		 */
		int cl, ct, cr, cb;
		int color;

		boolean isEmpty() {
			return cl >= cr || ct >= cb;
		}

		/**
		 * Fills the absolute rectangle l..r-1 by t..b-1, clipped. The edges are long, so shapes
		 * far outside the buffer do not wrap around.
		 */
		void fill(long l, long t, long r, long b) {
			if (l < cl) l = cl;
			if (t < ct) t = ct;
			if (r > cr) r = cr;
			if (b > cb) b = cb;

			int c = color;
			int a = c >>> 24;

			// A fully transparent colour draws nothing.
			if (l >= r || t >= b || a == 0)
				return;

			int[] px = pixels;
			boolean opq = opaque;
			// After clipping the edges lie inside the buffer, so the casts to int are exact.
			int w = (int) (r - l);

			for (int y = (int) t; y < b; y++) {
				// With a negative scanlength rows step backwards through the array.
				int i = offset + y * scanlength + (int) l;
				int e = i + w;

				// An opaque colour is written directly; any other alpha is blended pixel by pixel.
				if (a == 0xFF)
					Arrays.fill(px, i, e, c);
				else
					for (; i < e; i++)
						px[i] = blend(px[i], c, opq);
			}
		}

		public void drawHorizontalLine(int x, int y, int length) {
			if (length > 0) {
				// Summed in long so far-off positions cannot wrap around into the visible area.
				long l = (long) ox + x, t = (long) oy + y;
				fill(l, t, l + length, t + 1);
			}
		}

		public void drawVerticalLine(int x, int y, int length) {
			if (length > 0) {
				long l = (long) ox + x, t = (long) oy + y;
				fill(l, t, l + 1, t + length);
			}
		}

		public void fillRectangle(int left, int top, int width, int height) {
			if (width > 0 && height > 0) {
				long l = (long) ox + left, t = (long) oy + top;
				fill(l, t, l + width, t + height);
			}
		}

		/**
		 * Also sets the colour for the calls that follow on this render.
		 */
		void fill(int left, int top, int width, int height, int color) {
			this.color = color;
			fillRectangle(left, top, width, height);
		}

		/**
		 * A one-pixel border along the inside of the rectangle.
		 */
		void frame(int left, int top, int width, int height, int color) {
			this.color = color;
			drawHorizontalLine(left, top, width);
			// A rectangle one row high gets a single line, so a translucent colour is not blended
			// twice on the same row.
			if (height > 1)
				drawHorizontalLine(left, top + height - 1, width);
			// The sides skip the top and bottom rows already drawn; with a height of 2 or less
			// their length is 0 or less and nothing is drawn.
			drawVerticalLine(left, top + 1, height - 2);
			if (width > 1)
				drawVerticalLine(left + width - 1, top + 1, height - 2);
		}

		/**
		 * The ellipse inscribed in the rectangle, row by row.
		 */
		void disc(int left, int top, int width, int height, int color) {
			this.color = color;
			double rx = width / 2.0, ry = height / 2.0;

			// A height or width of 0 or less draws nothing, so insets larger than the element are
			// harmless.
			for (int j = 0; j < height; j++) {
				// dy is the centre of row j on a -1..1 scale of the vertical radius; half is the
				// ellipse's half width there. E.g. 16 by 16, row 0: dy -0.9375, half 2.78, span
				// from 5, 6 pixels long.
				double dy = (j + 0.5 - ry) / ry;
				double half = rx * Math.sqrt(1.0 - dy * dy);
				int x1 = (int) Math.round(rx - half);
				drawHorizontalLine(left + x1, top + j, (int) Math.round(rx + half) - x1);
			}
		}

		/**
		 * Blends the colour through a coverage mask (0..255 per pixel) of width by height at the
		 * shape position left, top.
		 */
		void mask(int left, int top, int width, int height, byte[] mask) {
			long l0 = (long) ox + left, t0 = (long) oy + top;
			// Clipped like fill, but l0 and t0 are kept to index the mask.
			long l = l0 < cl ? cl : l0, t = t0 < ct ? ct : t0;
			long r = l0 + width > cr ? cr : l0 + width, b = t0 + height > cb ? cb : t0 + height;
			int c = color;
			int a = c >>> 24;

			if (l >= r || t >= b || a == 0)
				return;

			int[] px = pixels;
			boolean opq = opaque;

			for (int y = (int) t; y < b; y++) {
				// The mask is width bytes per row and must hold at least width * height bytes; l -
				// l0 skips the clipped-off left part.
				int m = (int) (y - t0) * width + (int) (l - l0);
				int i = offset + y * scanlength + (int) l;

				for (int e = i + (int) (r - l); i < e; i++, m++) {
					int k = mask[m] & 0xFF;

					if (k != 0)
						px[i] = blend(px[i], k == 0xFF ? c : (a * k + 127) / 255 << 24 | c & 0xFFFFFF, opq);
				}
			}
		}
	}

	private final boolean opaque;
	private final int offset;
	private final int scanlength;
	private final int width;
	private final int height;
	private final int[] pixels;
	/**
	 * The fields above are copied from the buffer once; RasterBuffer's fields are final, so they
	 * stay valid.
	 */
	private final RasterBuffer buffer;

	public RasterCanvas(RasterBuffer target) {
		if (target == null)
			throw new NullPointerException("RasterCanvas: аргумент target равен нулевой ссылке.");

		this.opaque = target.isOpaque();
		this.offset = target.getOffset();
		this.scanlength = target.getScanlength();
		this.width = target.getWidth();
		this.height = target.getHeight();
		this.pixels = target.getPixels();
		this.buffer = target;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The buffer this canvas draws into.
	 */
	public RasterBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Reads translation, clip and colour under the clip's lock. The render's origin is left, top
	 * plus the translation.
	 */
	private Render render(int left, int top, Clip clip, boolean colored) {
		Render r = new Render();
		int l, t, w, h;

		// Everything is read under one lock so a concurrent translate or setClip cannot mix old
		// and new values.
		synchronized (clip) {
			r.ox = left + clip.getTranslateX();
			r.oy = top + clip.getTranslateY();
			l = clip.getLeft();
			t = clip.getTop();
			w = clip.getWidth();
			h = clip.getHeight();
			// Only a Paint carries a colour; colored must be false for a plain Clip, or the cast
			// throws.
			if (colored)
				r.color = ((Paint) clip).getColor();
		}

		// Cuts the clip to the buffer; the long sums keep a huge width from wrapping. E.g. left
		// -10, width 100 on a 240-wide buffer gives cl 0, cr 90.
		r.cl = l < 0 ? 0 : l;
		r.ct = t < 0 ? 0 : t;
		r.cr = (int) Math.min((long) l + w, width);
		r.cb = (int) Math.min((long) t + h, height);
		return r;
	}

	/**
	 * Draws the shape with its (0, 0) at left, top plus the translation.
	 */
	public void drawCustom(Drawable shape, int left, int top, Paint paint) {
		Render r = render(left, top, paint, true);

		// An empty clip skips the shape altogether; draw is not called.
		if (!r.isEmpty())
			shape.draw(r);
	}

	public void drawPixel(int x, int y, Paint paint) {
		// A pixel is a horizontal span of length 1.
		render(0, 0, paint, true).drawHorizontalLine(x, y, 1);
	}

	public void fillRectangle(int left, int top, int width, int height, Paint paint) {
		render(0, 0, paint, true).fillRectangle(left, top, width, height);
	}

	/**
	 * Draws the whole source, transformed by code 0..7 (code & 3 clockwise quarter turns, code & 4
	 * a horizontal mirror before them) and stretched to width by height, blending source-over.
	 */
	public void drawPixels(RasterBuffer src, int transform, int x, int y, int width, int height, Paint paint) {
		blit("RasterCanvas.drawPixels", src, 0, 0, src.getWidth(), src.getHeight(), transform, x, y, width, height, paint, true);
	}

	/**
	 * Draws the source rectangle srcLeft, srcTop, srcWidth by srcHeight, transformed and stretched
	 * to width by height (already swapped by the caller for odd codes).
	 */
	public void drawPixels(RasterBuffer src, int srcLeft, int srcTop, int srcWidth, int srcHeight, int transform, int x, int y, int width, int height, Paint paint) {
		blit("RasterCanvas.drawPixels", src, srcLeft, srcTop, srcWidth, srcHeight, transform, x, y, width, height, paint, true);
	}

	/**
	 * Like drawPixels, but the pixels replace the destination without blending. A source over the
	 * same array may overlap the destination; it is read in full before anything is written.
	 */
	public void copyPixels(RasterBuffer src, int transform, int x, int y, int width, int height, Clip clip) {
		blit("RasterCanvas.copyPixels", src, 0, 0, src.getWidth(), src.getHeight(), transform, x, y, width, height, clip, false);
	}

	private void blit(String method, RasterBuffer src, int sl, int st, int sw, int sh, int transform, int x, int y, int width, int height, Clip clip, boolean blending) {
		// Codes outside 0..7 are refused.
		if ((transform & ~7) != 0)
			throw new IllegalArgumentException(method.concat(": аргумент transform имеет недопустимое значение."));

		if (sw <= 0 || sh <= 0 || width <= 0 || height <= 0)
			return;

		Render r = render(x, y, clip, false);
		long dl = r.ox, dt = r.oy;
		// The destination rectangle meets the clip; dl + width is long, so it cannot overflow.
		int l = (int) Math.max(dl, r.cl), t = (int) Math.max(dt, r.ct);
		int rr = (int) Math.min(dl + width, r.cr), b = (int) Math.min(dt + height, r.cb);

		if (l >= rr || t >= b)
			return;

		int[] spx = src.getPixels();
		int sscan = src.getScanlength();
		int soff = src.getOffset() + sl + st * sscan;

		// A source in the destination's own array is first copied out, as memmove would.
		if (spx == pixels) {
			// The copy holds only the source rectangle, sw * sh pixels, packed with a stride of
			// sw.
			int[] tmp = new int[sw * sh];
			for (int j = 0; j < sh; j++)
				System.arraycopy(spx, soff + j * sscan, tmp, j * sw, sw);
			spx = tmp;
			sscan = sw;
			soff = 0;
		}

		// The transformed image is tw by th. Its point (u, v) comes from the source point
		// (mx0 + mxu * u + mxv * v, my0 + myu * u + myv * v).
		int tw, th;
		int mx0, mxu, mxv, my0, myu, myv;

		// Odd codes turn by a quarter, so the transformed size swaps width and height.
		if ((transform & 1) != 0) {
			tw = sh;
			th = sw;
		} else {
			tw = sw;
			th = sh;
		}

		switch (transform & 3) {
			case 0:  mx0 = 0;      mxu = 1;  mxv = 0;  my0 = 0;      myu = 0;  myv = 1;  break;
			// One clockwise quarter turn: transformed (0, 0) takes the source's bottom-left pixel
			// (0, sh - 1).
			case 1:  mx0 = 0;      mxu = 0;  mxv = 1;  my0 = sh - 1; myu = -1; myv = 0;  break;
			case 2:  mx0 = sw - 1; mxu = -1; mxv = 0;  my0 = sh - 1; myu = 0;  myv = -1; break;
			default: mx0 = sw - 1; mxu = 0;  mxv = -1; my0 = 0;      myu = 1;  myv = 0;  break;
		}

		if ((transform & 4) != 0) {
			// Reflecting the source x makes the mirror act before the turn.
			mx0 = sw - 1 - mx0;
			mxu = -mxu;
			mxv = -mxv;
		}

		// base is the array index of transformed (0, 0); du and dv are the index steps for one
		// step in u and in v.
		int base = soff + mx0 + my0 * sscan;
		int du = mxu + myu * sscan;
		int dv = mxv + myv * sscan;
		int cw = rr - l;
		// Column offsets are the same on every row, so they are computed once.
		int[] cols = new int[cw];

		// Each destination pixel takes the source pixel under its centre.
		for (int i = 0; i < cw; i++)
			cols[i] = (int) (((l + i - dl) * 2 + 1) * tw / (2L * width)) * du;

		boolean sopq = src.isOpaque();
		boolean dopq = opaque;
		int[] px = pixels;

		for (int yy = t; yy < b; yy++) {
			int row = base + (int) (((yy - dt) * 2 + 1) * th / (2L * height)) * dv;
			int di = offset + yy * scanlength + l;

			for (int i = 0; i < cw; i++, di++) {
				int p = spx[row + cols[i]];

				// An opaque source's top byte is ignored and forced to 255.
				if (sopq)
					p |= 0xFF000000;
				// Copying writes the pixel as is, alpha included.
				px[di] = blending ? blend(px[di], p, dopq) : p;
			}
		}
	}

	public void drawCharacter(char c, int x, int y, TextPaint paint) {
		drawText(new char[] { c }, 0, 1, x, y, paint);
	}

	public void drawCharacters(char[] s, int offset, int length, int x, int y, TextPaint paint) {
		if (s == null)
			throw new NullPointerException("RasterCanvas.drawCharacters: аргумент s равен нулевой ссылке.");
		// offset > s.length - length avoids overflowing offset + length.
		if (offset < 0 || length < 0 || offset > s.length - length)
			throw new ArrayIndexOutOfBoundsException("RasterCanvas.drawCharacters: индекс выходит из диапазона.");

		drawText(s, offset, length, x, y, paint);
	}

	public void drawString(String s, int x, int y, TextPaint paint) {
		drawSubstring(s, 0, s.length(), x, y, paint);
	}

	public void drawSubstring(String s, int offset, int length, int x, int y, TextPaint paint) {
		if (offset < 0 || length < 0 || offset > s.length() - length)
			throw new StringIndexOutOfBoundsException("RasterCanvas.drawSubstring: индекс выходит из диапазона.");

		char[] chars = new char[length];
		s.getChars(offset, offset + length, chars, 0);
		drawText(chars, 0, length, x, y, paint);
	}

	/**
	 * Draws the characters with the pen starting at x on the baseline y. Each glyph lies between
	 * the baseline less the font's ascent and the baseline plus its descent, and the pen moves by
	 * the character's width. An underline runs one row below the baseline.
	 */
	private void drawText(char[] s, int offset, int length, int x, int y, TextPaint paint) {
		SystemFont font;
		boolean underlined;

		// Font and underline are read under one lock so both come from the same state.
		synchronized (paint) {
			font = paint.getFont();
			underlined = paint.isUnderlined();
		}

		// The render's origin is the pen start on the baseline.
		Render r = render(x, y, paint, true);

		if (r.isEmpty())
			return;

		// The mask starts that many rows above the baseline.
		int top = -font.getBaselinePosition();
		int h = font.getHeight();
		int pen = 0;

		for (int i = offset, e = offset + length; i < e; i++) {
			char c = s[i];
			SystemFont.Glyph g = font.getGlyph(c);
			// The glyph mask is h rows of g.width bytes, placed g.left from the pen.
			r.mask(pen + g.left, top, g.width, h, g.mask);
			// The pen moves by the advance, not the mask width, so a glyph may overhang its
			// neighbour.
			pen += font.characterWidth(c);
		}

		if (underlined)
			r.drawHorizontalLine(0, font.getBaselineHeight() > 1 ? 1 : 0, pen);
	}

	/**
	 * Draws a GUI element as flat shapes inside left, top, width by height (translated and
	 * clipped like any draw): 1 list highlight; 4 popup box (subtype 0 normal, 1 pressed, 3
	 * focused); 6 bar (subtype 1 title, other subtypes the command panel); 8 text editor (subtype
	 * 3 read-only); 12 radio button and 15 check box (subtype 1 checked, state 1 pressed); 13
	 * ticker. Other types draw nothing.
	 */
	public void drawGUIElement(int type, int subtype, int state, int left, int top, int width, int height, Paint paint) {
		if (width <= 0 || height <= 0)
			return;

		// The paint's colour is not used; each part takes its own fixed colour.
		Render r = render(left, top, paint, false);

		if (r.isEmpty())
			return;

		switch (type) {
			case 1:
				r.fill(0, 0, width, height, HIGHLIGHT);
				break;
			case 4:
				// Subtype 1 (pressed) uses SELECTION, 3 (focused) HIGHLIGHT, others FACE; the
				// border is dark for every subtype but 0.
				r.fill(0, 0, width, height, subtype == 1 ? SELECTION : subtype == 3 ? HIGHLIGHT : FACE);
				// Drawn after the fill so the border stays on top.
				r.frame(0, 0, width, height, subtype == 0 ? BORDER : DARK_BORDER);
				break;
			case 6:
				if (subtype == 1) {
					r.fill(0, 0, width, height, TITLE);
					// A title bar has its border on the bottom row; the command panel has it on
					// the top row.
					r.fill(0, height - 1, width, 1, BORDER);
				} else {
					r.fill(0, 0, width, height, FACE);
					r.fill(0, 0, width, 1, BORDER);
				}
				break;
			case 8:
				r.fill(0, 0, width, height, subtype == 3 ? READ_ONLY : FIELD);
				r.frame(0, 0, width, height, BORDER);
				break;
			case 12:
				r.disc(0, 0, width, height, DARK_BORDER);
				// An inset of 1 leaves a one-pixel dark ring; at 16 by 16 the discs are 16, 14
				// and, for the mark, 8 pixels across.
				r.disc(1, 1, width - 2, height - 2, state != 0 ? PRESSED : FIELD);
				if (subtype != 0)
					r.disc(4, 4, width - 8, height - 8, MARK);
				break;
			case 13:
				r.fill(0, 0, width, height, TICKER);
				break;
			case 15:
				// The face is inset 1 so it does not overlap the frame; at 16 by 16 the mark is 8
				// by 8.
				r.fill(1, 1, width - 2, height - 2, state != 0 ? PRESSED : FIELD);
				r.frame(0, 0, width, height, DARK_BORDER);
				if (subtype != 0)
					r.fill(4, 4, width - 8, height - 8, MARK);
				break;
		}
	}
}
