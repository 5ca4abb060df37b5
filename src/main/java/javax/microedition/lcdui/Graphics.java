/*
 * Implements the MIDP Graphics API and the Nokia DirectGraphics interface on top of one
 * RasterBuffer and the RasterCanvas that wraps it. Every call reads the shared TextPaint, which
 * holds the colour, font, translation and clip. Most calls then hand the canvas either a ready
 * primitive (pixel, rectangle, text, pixel block) or a Drawable from the nested shape classes. The
 * canvas later calls that Drawable's draw method with a PrimitiveRender, and the method breaks the
 * shape into horizontal and vertical runs. DirectGraphics calls that take an explicit colour build
 * a temporary Paint, so the shared colour stays as it was. Pixel import and export convert between
 * the packed 8-, 16- and 32-bit formats and the buffer's 32-bit ARGB, after bounds checks done in
 * this class.
 */
package javax.microedition.lcdui;

import com.nokia.mid.ui.DirectGraphics;

import malik.emulator.media.graphics.Clip;
import malik.emulator.media.graphics.Drawable;
import malik.emulator.media.graphics.Paint;
import malik.emulator.media.graphics.PrimitiveRender;
import malik.emulator.media.graphics.RasterBuffer;
import malik.emulator.media.graphics.RasterCanvas;
import malik.emulator.media.graphics.SystemFont;
import malik.emulator.media.graphics.TextPaint;
import malik.emulator.util.Array;

public class Graphics implements com.nokia.mid.ui.DirectGraphics {

	public static final int SOLID  = 0;
	public static final int DOTTED = 1;

	/**
	 * The anchor constants are separate bits. Callers add two of them, and the switches below
	 * match exact sums. For example, TOP+LEFT is 20 and BASELINE+HCENTER is 65. Any other
	 * combination throws, except 0, which the image and text methods treat like TOP+LEFT.
	 */
	public static final int HCENTER    = 1;
	public static final int VCENTER    = 2;
	public static final int LEFT       = 4;
	public static final int RIGHT      = 8;
	public static final int TOP        = 16;
	public static final int BOTTOM     = 32;
    public static final int BASELINE   = 64;

	/**
	 * The endpoints are absolute, because drawLine passes this shape to drawCustom with origin
	 * 0,0. Both endpoints are plotted, since the static drawLine is called with inclusive set to
	 * true.
	 */
	private static class Line implements Drawable {

		public final int x1, y1;
		public final int x2, y2;

		public Line(int x1, int y1, int x2, int y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		public void draw(PrimitiveRender render) {
			drawLine(render, x1, y1, x2, y2, true);
		}
	}

	/**
	 * Extends Line only to reuse the fields of the first two vertices. The inherited line-drawing
	 * draw is overridden, so each subclass decides whether the three vertices are outlined or
	 * filled.
	 */
	private abstract static class Triangle extends Line {

		public final int x3, y3;

		public Triangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			super(x1, y1, x2, y2);
			this.x3 = x3;
			this.y3 = y3;
		}

		@Override
		public abstract void draw(PrimitiveRender render);
	}

	/**
	 * Keeps the caller's coordinate arrays themselves, together with their offsets, so the
	 * coordinates are read when draw runs rather than when the shape is built. drawArc and fillArc
	 * pass a single array twice, with the y values starting at a later offset.
	 */
	private abstract static class Polygon implements Drawable {

		public final int length;
		public final int xOffset;
		public final int yOffset;
		public final int[] xCoords;
		public final int[] yCoords;

		public Polygon(int[] xCoords, int xOffset, int[] yCoords, int yOffset, int length) {
			this.length = length;
			this.xOffset = xOffset;
			this.yOffset = yOffset;
			this.xCoords = xCoords;
			this.yCoords = yCoords;
		}

		@Override
		public abstract void draw(PrimitiveRender render);
	}

	/**
	 * Width and height are in local coordinates starting at 0,0. The left and top position arrives
	 * separately as the origin given to drawCustom.
	 */
	private abstract static class Rectangle implements Drawable {

		public final int width;
		public final int height;

		public Rectangle(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public abstract void draw(PrimitiveRender render);
	}

	private abstract static class RoundRect extends Rectangle {

		public final int arcWidth;
		public final int arcHeight;

		/**
		 * The halving applies only to the local copies, after super() has stored the full size.
		 * The arcs are diameters; their radii are clamped to 0..half the size: for width 20,
		 * height 10 and arcs 30, 30 the fields become 10 and 5.
		 */
		public RoundRect(int width, int height, int arcWidth, int arcHeight) {
			super(width, height);
			width >>= 1;
			height >>= 1;
			arcWidth >>= 1;
			arcHeight >>= 1;
			this.arcWidth = arcWidth < 0 ? 0 : arcWidth > width ? width : arcWidth;
			this.arcHeight = arcHeight < 0 ? 0 : arcHeight > height ? height : arcHeight;
		}

		@Override
		public abstract void draw(PrimitiveRender render);
	}

	/**
	 * Fills a triangle one scan line at a time. Two edges are walked in step: edge i runs from the
	 * top vertex to the middle vertex and then on to the bottom one, while edge j runs straight
	 * from the top vertex to the bottom one.
	 */
	private static class FilledTriangle extends Triangle {

		public FilledTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			super(x1, y1, x2, y2, x3, y3);
		}

		@Override
		public void draw(PrimitiveRender render) {
			int x1 = this.x1;
			int x2 = this.x2;
			int x3 = this.x3;
			int y1 = this.y1;
			int y2 = this.y2;
			int y3 = this.y3;
			int idx, idy, jdx, jdy;

			// Three compare-and-swap steps sort the vertices by y, so that y1 <= y2 <= y3. Each x
			// moves with its y. For example, y values 9, 2, 5 become 2, 5, 9. The incy values
			// computed below can then only be 0 or 1.
			if (y1 > y3) {
				int tmp = y1;
				y1 = y3;
				y3 = tmp;
				tmp = x1;
				x1 = x3;
				x3 = tmp;
			}

			if (y1 > y2) {
				int tmp = y1;
				y1 = y2;
				y2 = tmp;
				tmp = x1;
				x1 = x2;
				x2 = tmp;
			}

			if (y2 > y3) {
				int tmp = y2;
				y2 = y3;
				y3 = tmp;
				tmp = x2;
				x2 = x3;
				x3 = tmp;
			}

			// Sets up the Bresenham-style stepping for edge i from vertex 1 to vertex 2. idx and
			// idy become absolute deltas, and id1 is the larger of the two. The error sums gain
			// those deltas on each step and move x or y by one whenever they pass id1.
			int ix = x1;
			int ixerr = 0;
			int iyerr = 0;
			int iincx = (idx = x2 - x1) == 0 ? 0 : idx < 0 ? -1 : 1;
			int iincy = (idy = y2 - y1) == 0 ? 0 : idy < 0 ? -1 : 1;
			int id1 = (idx = idx < 0 ? -idx : idx) >= (idy = idy < 0 ? -idy : idy) ? idx : idy;

			int jx = x1;
			int jxerr = 0;
			int jyerr = 0;
			int jincx = (jdx = x3 - x1) == 0 ? 0 : jdx < 0 ? -1 : 1;
			int jincy = (jdy = y3 - y1) == 0 ? 0 : jdy < 0 ? -1 : 1;
			int jd1 = (jdx = jdx < 0 ? -jdx : jdx) >= (jdy = jdy < 0 ? -jdy : jdy) ? jdx : jdy;

			// The loop covers every row from y1 through y3 inclusive. When the row reaches y2,
			// edge i restarts at the middle vertex. If y1 equals y2, which means a flat top, the
			// switch happens on the very first row, and edge i never steps along its horizontal
			// part.
			for (int y = y1; ; ) {
				if (y == y2) {
					ix = x2;
					ixerr = 0;
					iyerr = 0;
					iincx = (idx = x3 - x2) == 0 ? 0 : idx < 0 ? -1 : 1;
					iincy = (idy = y3 - y2) == 0 ? 0 : idy < 0 ? -1 : 1;
					id1 = (idx = idx < 0 ? -idx : idx) >= (idy = idy < 0 ? -idy : idy) ? idx : idy;
				}

				// The span covers both edge x positions inclusively, whichever one lies further
				// left. That is why the length is the difference plus one.
				if (ix <= jx)
					render.drawHorizontalLine(ix, y, jx - ix + 1);
				else
					render.drawHorizontalLine(jx, y, ix - jx + 1);

				if (++y > y3) {
					break;
				}

				// Steps edge i until its y error wraps, which is exactly one row down. The x error
				// may wrap several times along the way, so shallow edges move by several pixels
				// per row. A horizontal edge has iincy equal to 0 and stays where it is.
				while (iincy > 0) {
					ixerr += idx;
					iyerr += idy;
					if (ixerr > id1) { ixerr -= id1; ix += iincx; }
					if (iyerr > id1) { iyerr -= id1; break; }
				}

				// The same one-row advance as above, applied to the long edge j. If that edge is
				// horizontal, which happens only when all three y values are equal, it breaks at
				// once.
				do {
					if (jincy > 0) {
						jxerr += jdx;
						jyerr += jdy;
						if (jxerr > jd1) { jxerr -= jd1; jx += jincx; }
						if (jyerr > jd1) { jyerr -= jd1; break; }
					} else {
						break;
					}
				} while (true);
			}
		}
	}

	/**
	 * Fills a polygon with the even-odd scan-line rule. For each row, the crossings with every
	 * edge are computed, sorted, and filled pairwise.
	 */
	private static class FilledPolygon extends Polygon {

		public FilledPolygon(int[] xCoords, int xOffset, int[] yCoords, int yOffset, int length) {
			super(xCoords, xOffset, yCoords, yOffset, length);
		}

		@Override
		public void draw(PrimitiveRender render) {
			int length = this.length;
			int xOffset = this.xOffset;
			int yOffset = this.yOffset;
			int[] xCoords = this.xCoords;
			int[] yCoords = this.yCoords;
			// the start of coords holds the sorted intersections of the current scanline
			int xStart = length & ~1;
			// Room for the crossings before xStart is length rounded down to even. A row meets at
			// most length edges, and under the half-open test below the crossing count on a row is
			// even, so it fits. The x copy follows, and then the y copy.
			int yStart = xStart + length;
			int[] coords = new int[yStart + length];

			Array.copy(xCoords, xOffset, coords, xStart, length);
			Array.copy(yCoords, yOffset, coords, yStart, length);

			int ymin, ymax, yi;

			// Finds the lowest and highest y over all vertices. The scan below stops before ymax,
			// so the bottom-most row is left unfilled. A polygon whose vertices all share one y
			// draws nothing.
			ymin = ymax = coords[yStart];

			for (int i = length; i-- > 1; ) {
				if (ymin > (yi = coords[yStart + i])) {
					ymin = yi;
				}
				if (ymax < (yi))
					ymax = yi;
			}

			for (int y = ymin; y < ymax; y++) {
				int ixsize = 0;

				int x1 = coords[xStart];
				int y1 = coords[yStart];

				// Walks the edges backwards, starting with the closing edge from the last vertex
				// to vertex 0 and ending with the edge from vertex 0 to vertex 1. So each of the
				// length edges is visited once, with x2,y2 holding the previously read vertex.
				for (int i = length; i-- > 0; ) {
					int x2 = x1;
					int y2 = y1;

					x1 = coords[xStart + i];
					y1 = coords[yStart + i];

					// The half-open test counts a row only if min <= y < max. Horizontal edges are
					// never counted, which also keeps the division below from having a zero y2 -
					// y1. A shared vertex is counted once, by the edge that starts there and not
					// by the one that ends there.
					if (y >= (y1 <= y2 ? y1 : y2) && y < (y1 >= y2 ? y1 : y2)) {
						// Linear interpolation along the edge, truncated toward zero. For the edge
						// from (0,0) to (10,4), row 1 gives 0 + 10*1/4 = 2.
						int x = x1 + (x2 - x1) * (y - y1) / (y2 - y1);
						// An insertion sort keeps coords[0..ixsize) in ascending order. The first
						// crossing is simply appended. A second, smaller crossing swaps with it.
						// Later crossings are appended if they are at least the last one;
						// otherwise the tail is shifted one place right from the first entry that
						// is not smaller.
						switch (ixsize) {
							case 0:
								break;
							case 1:
								int x0;
								if (x < (x0 = coords[0])) {
									coords[ixsize++] = x0;
									coords[0] = x;
									continue;
								}
								break;
							default:
								if (x >= coords[ixsize - 1]) {
									coords[ixsize++] = x;
									continue;
								}

								for (int j = 0; j < ixsize; j++) {
									if (x <= coords[j]) {
										Array.copy(coords, j, coords, j + 1, ixsize++ - j);
										coords[j] = x;
										break;
									}
								}

								continue;
						}

						coords[ixsize++] = x;
					}
				}

				// Fills pairs of crossings starting from the end. Each run starts at the left
				// crossing and stops one pixel short of the right one. Pairs whose two crossings
				// are equal are skipped.
				int j = ixsize;
				int x2;

				while ((j -= 2) >= 0) {
					if ((x1 = coords[j]) < (x2 = coords[j + 1])) {
						render.drawHorizontalLine(x1, y, x2 - x1);
					}
				}
			}
		}
	}

	/**
	 * Fills a rectangle with elliptical corners. The middle band is one rectangle, and each corner
	 * row is a centred horizontal run that is repeated on the mirrored row at the bottom.
	 */
	private static class FilledRoundRect extends RoundRect {

		public FilledRoundRect(int width, int height, int arcWidth, int arcHeight) {
			super(width, height, arcWidth, arcHeight);
		}

		@Override
		public strictfp void draw(PrimitiveRender render) {
			int w = width;
			int h = height;
			int aw = arcWidth;
			int ah = arcHeight;

			// With either radius at zero the corners vanish, and the branch below fills the plain
			// width by height rectangle.
			if (aw > 0 && ah > 0) {
				// h now holds the index of the last row. The band covers rows ah through h - ah.
				// For height 10 and radius 2, that is rows 2 to 7, which leaves two corner rows at
				// the top and two at the bottom.
				h--;
				render.fillRectangle(0, ah, w, h - (ah << 1) + 1);

				double ratio = (double) aw / ah;
				long square = (long) ah * ah;

				for (int i = 0, j, y = ah, tmp1; i < ah; i++) {
					// The inset of row i comes from the ellipse x = aw - (aw/ah)*sqrt(ah^2 - y^2),
					// where y counts down from ah. It is rounded, and one is added after the first
					// row. For radii 2,2 the insets are 2 and then round(0.268) + 1 = 1, so in a
					// 10-wide rectangle the runs are 6 and then 8 pixels long. h counts down at
					// the same time, so the bottom rows mirror the top ones.
					j = (int) Math.round(aw - ratio * Math.sqrt(square - (long) y * y)) + (i != 0 ? 1 : 0);
                    tmp1 = w - (j << 1);

					render.drawHorizontalLine(j, i, tmp1);
					render.drawHorizontalLine(j, h, tmp1);
					h--;
					y--;
				}
			} else
				render.fillRectangle(0, 0, w, h);
		}
	}

	/**
	 * Outlines a closed polygon. The same backward walk as FilledPolygon visits each edge once,
	 * the closing edge included, and draws it with both endpoints plotted.
	 */
	private static class ClosedPolygon extends Polygon {

		public ClosedPolygon(int[] xCoords, int xOffset, int[] yCoords, int yOffset, int length) {
			super(xCoords, xOffset, yCoords, yOffset, length);
		}

		@Override
		public void draw(PrimitiveRender render) {
			int length = this.length;
			int xOffset = this.xOffset;
			int yOffset = this.yOffset;
			int[] xCoords = this.xCoords;
			int[] yCoords = this.yCoords;

			int x1 = xCoords[xOffset];
			int y1 = yCoords[yOffset];

			// With length 1 the loop draws a zero-length line from vertex 0 to itself, which plots
			// that single point.
			for (int i = length, x2, y2; i-- > 0; ) {
				x2 = x1;
				y2 = y1;
				x1 = xCoords[xOffset + i];
				y1 = yCoords[yOffset + i];
				drawLine(render, x1, y1, x2, y2, true);
			}
		}
	}

	/**
	 * Draws a chain of length - 1 connected segments without a closing edge. Each segment leaves
	 * out its end point, and the next segment starts on that point, so joints are not plotted
	 * twice. This also means the final vertex itself is not plotted.
	 */
	private static class OpenedPolygon extends Polygon {

		public OpenedPolygon(int[] xCoords, int xOffset, int[] yCoords, int yOffset, int length) {
			super(xCoords, xOffset, yCoords, yOffset, length);
		}

		@Override
		public void draw(PrimitiveRender render) {
			int length = this.length;
			int xOffset = this.xOffset;
			int yOffset = this.yOffset;
			int[] xCoords = this.xCoords;
			int[] yCoords = this.yCoords;

			for (int i = 1, x1, y1, x2 = xCoords[xOffset], y2 = yCoords[yOffset]; i < length; i++) {
				x1 = x2;
				y1 = y2;
				x2 = xCoords[xOffset + i];
				y2 = yCoords[yOffset + i];
				drawLine(render, x1, y1, x2, y2, false);
			}

		}
	}

	/**
	 * Draws the three sides as inclusive lines. Each vertex is therefore plotted by two of them.
	 */
	private static class OutlinedTriangle extends Triangle {

		public OutlinedTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			super(x1, y1, x2, y2, x3, y3);
		}

		@Override
		public void draw(PrimitiveRender render) {
			int x1 = this.x1;
			int y1 = this.y1;
			int x2 = this.x2;
			int y2 = this.y2;
			int x3 = this.x3;
			int y3 = this.y3;

			drawLine(render, x1, y1, x2, y2, true);
			drawLine(render, x2, y2, x3, y3, true);
			drawLine(render, x3, y3, x1, y1, true);
		}
	}

	/**
	 * Outlines a rectangle that covers width + 1 columns and height + 1 rows, counted from the
	 * origin.
	 */
	private static class OutlinedRectangle extends Rectangle {

		public OutlinedRectangle(int width, int height) {
			super(width, height);
		}

		@Override
		public void draw(PrimitiveRender render) {
			int w = width;
			int h = height;
			// The top row is always drawn, so width and height 0 give a single pixel. The bottom
			// row is added only when it is a different row. The side columns cover only the rows
			// in between, and the right column is skipped when it would be the same column as the
			// left one.
			render.drawHorizontalLine(0, 0, w + 1);

			if (h > 0)
				render.drawHorizontalLine(0, h, w + 1);

			if (h > 1) {
				render.drawVerticalLine(0, 1, h - 1);
				if (w > 0)
					render.drawVerticalLine(w, 1, h - 1);
			}
		}
	}

	/**
	 * Outlines a rectangle with elliptical corners. Four straight edges are drawn between the
	 * arcs. Then the rows inside each corner are drawn as short runs, mirrored into all four
	 * corners.
	 */
	private static class OutlinedRoundRect extends RoundRect {

		public OutlinedRoundRect(int width, int height, int arcWidth, int arcHeight){
			super(width, height, arcWidth, arcHeight);
		}

		@Override
		public strictfp void draw(PrimitiveRender render) {
			int w = width;
			int h = height;
			int aw = arcWidth;
			int ah = arcHeight;

			if (aw > 0 && ah > 0) {
				int tmp1, tmp2;
				// The top and bottom edges run from column aw to column w - aw inclusive. The left
				// and right edges run from row ah to row h - ah inclusive.
				render.drawHorizontalLine(aw, 0, tmp1 = w - (aw << 1) + 1);
				render.drawHorizontalLine(aw, h, tmp1);
				render.drawVerticalLine(0, ah, tmp2 = h - (ah << 1) + 1);
				render.drawVerticalLine(w, ah, tmp2);

				double ratio = (double) aw / ah;
				long square = (long) ah * ah;

				// y counts down from ah - 1 to 1 while i goes from row 1 to row ah - 1. Unlike the
				// filled version, j is truncated rather than rounded before one is added.
				for (int i = 1, j, x = aw, y = ah, k, l; i < ah; i++) {
                    y--;
					j = (int) (aw - ratio * Math.sqrt(square - (long) y * y)) + 1;
					// Each run reaches from this row's inset j up to the previous row's inset,
					// which is kept in x. That way steep parts of the arc join up without gaps. A
					// row whose inset did not change still gets one pixel.
					tmp1 = x == j ? 1 : x - j;
					k = h - i;
					// l mirrors the run about the right edge. A run covering j .. j+tmp1-1 on the
					// left maps to w-j-tmp1+1 .. w-j on the right. k mirrors row i about the
					// bottom edge.
					l = w - j - tmp1 + 1;

					render.drawHorizontalLine(j, i, tmp1);
					render.drawHorizontalLine(j, k, tmp1);
					render.drawHorizontalLine(l, i, tmp1);
					render.drawHorizontalLine(l, k, tmp1);
					x = j;
				}
			} else {
				// With no rounding this is the same outline that OutlinedRectangle draws.
				render.drawHorizontalLine(0, 0, w + 1);

				if (h > 0)
					render.drawHorizontalLine(0, h, w + 1);

				if (h > 1) {
					render.drawVerticalLine(0, 1, h - 1);
					if (w > 0)
						render.drawVerticalLine(w, 1, h - 1);
				}
			}
		}
	}

	/**
	 * Draws a line as a series of runs using Bresenham-style stepping. The error sums gain dx and
	 * dy on each of d+1 iterations and move x or y when they pass d. For mostly horizontal lines,
	 * one horizontal run is emitted each time y changes and once at the end; steep lines get
	 * vertical runs in the same way. For example, 0,0 to 3,0 inclusive ends with x at 4 and emits
	 * a single run of 4 pixels at 0..3. The same line with inclusive false emits 3 pixels at 0..2.
	 */
	static void drawLine(PrimitiveRender render, int x1, int y1, int x2, int y2, boolean inclusive) {
		int dx, dy;
		int xerr = 0;
		int yerr = 0;
		int x = x1;
		int prevx = x;
		int y = y1;
		int prevy = y;
		int incx = (dx = x2 - x1) == 0 ? 0 : dx < 0 ? -1 : 1;
		int incy = (dy = y2 - y1) == 0 ? 0 : dy < 0 ? -1 : 1;
		int d = (dx = dx < 0 ? -dx : dx) >= (dy = dy < 0 ? -dy : dy) ? dx : dy;

		// Raising all three counts by one pushes the stepping one pixel past the second endpoint.
		// The final run then includes that endpoint, because each run ends just before the current
		// position.
		if (inclusive) {
			dx++;
			dy++;
			d++;
		}

		for (int i = 0; i <= d; i++) {
			xerr = xerr + dx;
			yerr = yerr + dy;
			if (xerr > d) {
				xerr -= d;
				x += incx;
			}
			if (yerr > d) {
				yerr -= d;
				y += incy;
			}

			// When x has moved backwards, the run covers x+1 through prevx. Going from 3 down to 0
			// inclusive ends at x = -1 and draws 4 pixels at 0..3.
			if (dx >= dy) {
				if (y != prevy || i == d) {
					if (prevx <= x)
						render.drawHorizontalLine(prevx, prevy, x - prevx);
					else
						render.drawHorizontalLine(x + 1, prevy, prevx - x);
					prevx = x;
					prevy = y;
				}
			} else {
				if (x != prevx || i == d) {
					if (prevy <= y)
						render.drawVerticalLine(prevx, prevy, y - prevy);
					else
						render.drawVerticalLine(prevx, y + 1, prevy - y);
					prevx = x;
					prevy = y;
				}
			}
		}
	}

	/**
	 * XTABLE and YTABLE hold 360 unit-circle points in fixed point with 16384 standing for one.
	 * Index 0 is (16384, 0) and index 90 is (0, -16384), so angles turn counter-clockwise on
	 * screen, where y points down.
	 */
	private static final short[] XTABLE;
	private static final short[] YTABLE;

	static {
		short[] x = new short[360], y = new short[360];
		init(x, y);
		XTABLE = x;
		YTABLE = y;
	}

	/**
	 * The sin table has 91 entries that rise from 0 to 16384. The loop builds all four
	 * quarter-turns from it by mirroring the index and flipping the sign. For example, x[180] is
	 * -sin[90], and y[270] is sin[90].
	 */
	private static void init(short[] x, short[] y) {
		final short[] sin = new short[] { 0,   286,   572,   857,  1143, 1428, 1713,
				1997,  2280,  2563,  2845,  3126,  3406,  3686,
				3964,  4240,  4516,  4790,  5063,  5334,  5604,
				5872,  6137,  6402,  6664,  6924,  7182,  7438,
				7692,  7943,  8192,  8438,  8682,  8923,  9162,
				9397,  9630,  9860, 10087, 10311, 10531, 10749,
				10963, 11174, 11381, 11585, 11786, 11982, 12176,
				12365, 12551, 12733, 12911, 13085, 13255, 13421,
				13583, 13741, 13894, 14044, 14189, 14330, 14466,
				14598, 14726, 14849, 14968, 15082, 15191, 15296,
				15396, 15491, 15582, 15668, 15749, 15826, 15897,
				15964, 16026, 16083, 16135, 16182, 16225, 16262,
				16294, 16322, 16344, 16362, 16374, 16382, 16384 };
		for (int a = 90; a-- > 0; ) {
			x[a]       = (short) ( sin[90 - a]);
			x[90 + a]  = (short) (-sin[    a]);
			x[180 + a] = (short) (-sin[90 - a]);
			x[270 + a] = (short) ( sin[    a]);
			y[a]       = (short) (-sin[    a]);
			y[90 + a]  = (short) (-sin[90 - a]);
			y[180 + a] = (short) ( sin[     a]);
			y[270 + a] = (short) ( sin[ 90- a]);
		}
	}

	/**
	 * Maps a DirectGraphics flip/rotate combination to one of the eight canvas codes. Codes 1, 3,
	 * 5 and 7 are the ones that swap width and height for the callers. Flipping both ways is the
	 * same as turning 180 degrees, so each result has two spellings, and flipping both ways plus a
	 * 180 turn gives no change at all. Any other value returns -1, which callers turn into
	 * IllegalArgumentException.
	 */
	private static int directGraphicsToRasterCanvasTransform(int transform) {
		switch (transform) {
			case 0:
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL + com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL + com.nokia.mid.ui.DirectGraphics.ROTATE_180:
				return 0;
			case com.nokia.mid.ui.DirectGraphics.ROTATE_90:
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL + com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL + com.nokia.mid.ui.DirectGraphics.ROTATE_270:
				return 3;
			case com.nokia.mid.ui.DirectGraphics.ROTATE_180:
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL + com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL:
				return 2;
			case com.nokia.mid.ui.DirectGraphics.ROTATE_270:
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL + com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL + com.nokia.mid.ui.DirectGraphics.ROTATE_90:
				return 1;
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL:
			case com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL + com.nokia.mid.ui.DirectGraphics.ROTATE_180:
				return 4;
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL + com.nokia.mid.ui.DirectGraphics.ROTATE_90:
			case com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL + com.nokia.mid.ui.DirectGraphics.ROTATE_270:
				return 5;
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL + com.nokia.mid.ui.DirectGraphics.ROTATE_180:
			case com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL:
				return 6;
			case com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL + com.nokia.mid.ui.DirectGraphics.ROTATE_270:
			case com.nokia.mid.ui.DirectGraphics.FLIP_VERTICAL + com.nokia.mid.ui.DirectGraphics.ROTATE_90:
				return 7;
			default:
				return -1;
		}
	}

	/**
	 * The same mapping for the eight Sprite transform constants, used by drawRegion. An unknown
	 * value returns -1.
	 */
	private static int spriteToRasterCanvasTransform(int transform) {
		switch (transform) {
			case javax.microedition.lcdui.game.Sprite.TRANS_NONE:
				return 0;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180:
				return 6;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR:
				return 4;
			case javax.microedition.lcdui.game.Sprite.TRANS_ROT180:
				return 2;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270:
				return 7;
			case javax.microedition.lcdui.game.Sprite.TRANS_ROT90:
				return 1;
			case javax.microedition.lcdui.game.Sprite.TRANS_ROT270:
				return 3;
			case javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90:
				return 5;
			default:
				return -1;
		}
	}

	/**
	 * The buffer's size, fixed at construction. check, bound and reset use it as the drawable
	 * area.
	 */
	final int width;
	final int height;
	/**
	 * Holds only SOLID or DOTTED, as enforced by setStrokeStyle. In this class it is read only by
	 * getStrokeStyle.
	 */
	private int stroke;
	private Font font;
	/**
	 * The single mutable drawing state. It carries the colour, font, translation and clip, and it
	 * is passed to nearly every canvas call. translate, clipRect, setClip and reset change its
	 * translation and clip while holding its lock.
	 */
	private final TextPaint paint;
	private final RasterBuffer buffer;
	private final RasterCanvas canvas;

	/**
	 * Starts with opaque black, the default font, no translation and a clip that covers the whole
	 * buffer. The canvas is built over the same buffer that getPixels later reads directly.
	 */
	Graphics(RasterBuffer buffer) {
		this.width = buffer.getWidth();
		this.height = buffer.getHeight();
		this.font = Font.getDefaultFont();
		this.paint = new TextPaint(width, height, 0xFF000000, true, font.getSystemFont(), font.isUnderlined(), false);
		this.buffer = buffer;
		this.canvas = new RasterCanvas(buffer);
	}

	public void drawTriangle(int x1, int y1,
	                         int x2, int y2,
	                         int x3, int y3, int colorARGB) {
		Paint p = this.paint;

		// A Paint is built only when the requested ARGB differs from the current colour. It copies
		// the translation and clip and carries the new colour, so the shared paint is never
		// changed by these per-call colours.
		if (p.getColor() != colorARGB) {
			int tx, ty;
			p = new Paint(tx = p.getTranslateX(), ty = p.getTranslateY(), p.getLeft() - tx, p.getTop() - ty, p.getWidth(), p.getHeight(), colorARGB, true);
		}

		canvas.drawCustom(new OutlinedTriangle(x1, y1, x2, y2, x3, y3), 0, 0, p);
	}

	public void drawPolygon(int[] xCoords, int xOffset, int[] yCoords, int yOffset, int length, int colorARGB) {
		if (xCoords == null)
			throw new NullPointerException("DirectGraphics.drawPolygon: аргумент xCoords равен нулевой ссылке.");
		if (yCoords == null)
			throw new NullPointerException("DirectGraphics.drawPolygon: аргумент yCoords равен нулевой ссылке.");

		// Bounds are checked before the zero-length test, so a bad offset throws even when length
		// is 0. A length of 0 then draws nothing.
		Array.checkBound("DirectGraphics.drawPolygon", xCoords.length, xOffset, length);
		Array.checkBound("DirectGraphics.drawPolygon", yCoords.length, yOffset, length);

		if (length > 0) {
			Paint p = this.paint;

			if (p.getColor() != colorARGB) {
				int tx, ty;
				p = new Paint(tx = p.getTranslateX(), ty = p.getTranslateY(), p.getLeft() - tx, p.getTop() - ty, p.getWidth(), p.getHeight(), colorARGB, true);
			}

			canvas.drawCustom(new ClosedPolygon(xCoords, xOffset, yCoords, yOffset, length), 0, 0, p);
		}
	}

	/**
	 * Converts 8-bit grey or 3-3-2 RGB bytes into a temporary ARGB buffer and then draws that
	 * buffer. Formats with fewer bits per pixel throw. The mask, when given, supplies each pixel's
	 * alpha byte; without it every pixel is opaque.
	 */
	public void drawPixels(byte[] pixels, byte[] mask, int offset, int scanlength, int left, int top, int width, int height, int transform, int format) {
		switch (format) {
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_1_GRAY:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_1_GRAY_VERTICAL:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_2_GRAY:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_4_GRAY:
				throw new IllegalArgumentException("DirectGraphics.drawPixels: форматы, у которых меньше 8 бит на пиксел, не поддерживаются.");
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_8_GRAY:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_332_RGB: {
				int pixelsOffset, pixelsLength;

				// Finds the index span the rows touch. For a negative scanlength, rows go upward
				// in memory: offset 20, scanlength -10, width 5 and height 3 give a span that
				// starts at 0 and is 25 long.
				if (scanlength >= 0) {
					pixelsOffset = offset;
					pixelsLength = width + (height - 1) * scanlength;
				} else {
					pixelsOffset = offset + (height - 1) * scanlength;
					pixelsLength = width + offset - pixelsOffset;
				}

				if ((transform = directGraphicsToRasterCanvasTransform(transform)) < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент transform имеет недопустимое значение.");

				if (width < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент width не может быть отрицательным.");
				if (height < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент height не может быть отрицательным.");

				// Width or height 0 returns without touching pixels, so a null array is accepted
				// in that case.
				if (width != 0 && height != 0) {
					if (pixels == null)
						throw new NullPointerException("DirectGraphics.drawPixels: аргумент pixels равен нулевой ссылке.");

					Array.checkBound("DirectGraphics.drawPixels", pixels.length, pixelsOffset, pixelsLength);

					if (mask != null)
						Array.checkBound("DirectGraphics.drawPixels", mask.length, pixelsOffset, pixelsLength);

					int i, j, cx, cy, a, gray, dj;
					int r, g, b, p;
					int[] pixelsNative = new int[width * height];
					RasterBuffer source = RasterBuffer.create(pixelsNative, 0, width, width, height, false);

			        // dj is added after each row, on top of the width already stepped by j++, so j
			        // lands on the start of the next source row. This also works for a negative
			        // scanlength.
			        dj = scanlength - width;

					switch (format) {
						case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_8_GRAY:
							for (i = 0, j = offset, cy = height; cy-- > 0; j += dj) {
								for (cx = width; cx-- > 0; ) {
									gray = pixels[j] & 0xFF;
									a = mask != null ? mask[j] & 0xFF : 0xFF;
									pixelsNative[i++] = a << 24 | gray << 16 | gray << 8 | gray;
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_332_RGB:
							for (i = 0, j = offset, cy = height; cy-- > 0; j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = pixels[j];
									a = mask != null ? mask[j] & 0xFF : 0xFF;
									r = p & 0xE0;
									g = p & 0x1C;
									b = p &  0x3;
									// Widens each 3-, 3- and 2-bit field to 8 bits by repeating
									// its bits. A byte of 0xFF gives red 0xE0|0x1C|0x03 = 0xFF,
									// and the same holds for green and blue. p is sign-extended
									// from the byte, but the masks discard the extra bits.
									pixelsNative[i++] = a << 24 | r << 16 | r << 13 | (r & 0xC0) << 10 | g << 11 | g << 8 | (g & 0x18) << 5 | b << 6 | b << 4 | b << 2 | b;
									j++;
								}
							}
							break;
					}

					// For transforms that turn the image a quarter, the destination box swaps
					// width and height. The byte formats have no transparency flag and always go
					// through drawPixels.
					if ((transform & 1) != 0)
						canvas.drawPixels(source, transform, left, top, height, width, paint);
					else
						canvas.drawPixels(source, transform, left, top, width, height, paint);
				}

				return;
			}
		}

		throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент format имеет недопустимое значение.");
	}

	/**
	 * Converts 16-bit packed pixels into ARGB the same way as the byte version, using five
	 * formats. The transparency flag selects canvas.drawPixels when true and canvas.copyPixels
	 * when false.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int left, int top, int width, int height, int transform, int format) {
		switch (format) {
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_444_RGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_4444_ARGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_555_RGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_1555_ARGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_565_RGB: {
				int pixelsOffset, pixelsLength;

				if (scanlength >= 0) {
					pixelsOffset = offset;
					pixelsLength = width + (height - 1) * scanlength;
				} else {
					pixelsOffset = offset + (height - 1) * scanlength;
					pixelsLength = width + offset - pixelsOffset;
				}

				if ((transform = directGraphicsToRasterCanvasTransform(transform)) < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент transform имеет недопустимое значение.");

				if (width < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент width не может быть отрицательным.");
				if (height < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент height не может быть отрицательным.");

				if (width != 0 && height != 0) {
					if (pixels == null)
						throw new NullPointerException("DirectGraphics.drawPixels: аргумент pixels равен нулевой ссылке.");

					Array.checkBound("DirectGraphics.drawPixels", pixels.length, pixelsOffset, pixelsLength);

					int i, j, cx, cy, a, r, g, b, p, dj;
					int[] pixelsNative = new int[width * height];
					RasterBuffer source = RasterBuffer.create(pixelsNative, 0, width, width, height, false);

			        dj = scanlength - width;

					switch (format) {
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_444_RGB:
							for (i = 0, j = offset, cy = height; cy-- > 0; j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = pixels[j];
									r = p & 0xF00;
									g = p & 0x0F0;
									b = p & 0x00F;
									// Each 4-bit field is repeated into both nibbles of its byte,
									// so 0x0F00 becomes red 0xFF. Alpha is forced to opaque.
									pixelsNative[i++] = 0xFF000000 | r << 12 | r << 8 | g << 8 | g << 4 | b << 4 | b;
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_4444_ARGB:
							for (i = 0, j = offset, cy = height; cy-- > 0; j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = pixels[j];
									a = p & 0xF000;
									r = p & 0x0F00;
									g = p & 0x00F0;
									b = p & 0x000F;
									// The top nibble becomes alpha in the same way: 0xF000 becomes
									// 0xFF000000, and 0 becomes 0.
									pixelsNative[i++] = a << 16 | a << 12 | r << 12 | r << 8 | g << 8 | g << 4 | b << 4 | b;
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_555_RGB:
							for (i = 0, j = offset, cy = height; cy-- > 0; j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = pixels[j];
									r = p & 0x7C00;
									g = p & 0x03E0;
									b = p & 0x001F;
									// The 5-bit fields are shifted up by 3 and their top 3 bits
									// fill the gap, so 0x1F becomes 0xF8|0x07 = 0xFF for each
									// channel.
									pixelsNative[i++] = 0xFF000000 | r << 9 | (r & 0x7000) << 4 | g << 6 | (g & 0x380) << 1 | b << 3 | (b & 0x1C) >> 2;
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_1555_ARGB:
							for (i = 0, j = offset, cy = height; cy-- > 0; j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = pixels[j];
									a = p & 0x8000;
									r = p & 0x7C00;
									g = p & 0x03E0;
									b = p & 0x001F;
									// The alpha bit is shifted into bit 31 and then shifted right
									// arithmetically by 7. 0x8000 becomes 0xFF000000 and 0 stays
									// 0, so the alpha is all or nothing.
									pixelsNative[i++] = a << 16 >> 7 | r << 9 | (r & 0x7000) << 4 | g << 6 | (g & 0x380) << 1 | b << 3 | (b & 0x1C) >> 2;
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_565_RGB:
							for (i = 0, j = offset, cy = height; cy-- > 0; j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = pixels[j];
									r = p & 0xF800;
									g = p & 0x07E0;
									b = p & 0x001F;
									// 6-bit green is widened with its top 2 bits and the 5-bit
									// channels with their top 3. White 0xFFFF becomes 0xFFFFFFFF.
									pixelsNative[i++] = 0xFF000000 | r << 8 | (r & 0xE000) << 3 | g << 5 | (g & 0x600) >> 1 | b << 3 | (b & 0x1C) >> 2;
									j++;
								}
							}
							break;
					}

					if ((transform & 1) != 0)
						if (transparency)
							canvas.drawPixels(source, transform, left, top, height, width, paint);
						else
							canvas.copyPixels(source, transform, left, top, height, width, paint);
					else
						if (transparency)
							canvas.drawPixels(source, transform, left, top, width, height, paint);
						else
							canvas.copyPixels(source, transform, left, top, width, height, paint);
				}

				return;
			}
		}

		throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент format имеет недопустимое значение.");
	}

	public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int left, int top, int width, int height, int transform, int format) {
		switch (format) {
			case com.nokia.mid.ui.DirectGraphics.TYPE_INT_888_RGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_INT_8888_ARGB: {
				int pixelsOffset, pixelsLength;

				if (scanlength >= 0) {
					pixelsOffset = offset;
					pixelsLength = width + (height - 1) * scanlength;
				} else {
					pixelsOffset = offset + (height - 1) * scanlength;
					pixelsLength = width + offset - pixelsOffset;
				}

				if ((transform = directGraphicsToRasterCanvasTransform(transform)) < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент transform имеет недопустимое значение.");

				if (width < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент width не может быть отрицательным.");
				if (height < 0)
					throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент height не может быть отрицательным.");

				if (width != 0 && height != 0) {
					if (pixels == null)
						throw new NullPointerException("DirectGraphics.drawPixels: аргумент pixels равен нулевой ссылке.");

					Array.checkBound("DirectGraphics.drawPixels", pixels.length, pixelsOffset, pixelsLength);

					// The caller's array is passed to RasterBuffer.create along with its offset
					// and scanlength, and no conversion loop is run. The 888 format marks that
					// buffer opaque.
					RasterBuffer source = RasterBuffer.create(pixels, offset, scanlength, width, height, format == com.nokia.mid.ui.DirectGraphics.TYPE_INT_888_RGB);

					if ((transform & 1) != 0)
						if (transparency)
							canvas.drawPixels(source, transform, left, top, height, width, paint);
						else
							canvas.copyPixels(source, transform, left, top, height, width, paint);
					else
						if (transparency)
							canvas.drawPixels(source, transform, left, top, width, height, paint);
						else
							canvas.copyPixels(source, transform, left, top, width, height, paint);
				}

				return;
			}
		}

		throw new IllegalArgumentException("DirectGraphics.drawPixels: аргумент format имеет недопустимое значение.");
	}

	public void drawImage(Image image, int x, int y, int anchor, int transform) {
		if (image == null)
			throw new NullPointerException("DirectGraphics.drawImage: аргумент image равен нулевой ссылке.");

		if ((transform = directGraphicsToRasterCanvasTransform(transform)) < 0)
			throw new IllegalArgumentException("DirectGraphics.drawImage: аргумент transform имеет недопустимое значение.");

		int width, height;

		// The anchor is applied to the turned size. A 10x20 image turned a quarter is positioned
		// as 20 wide and 10 high.
		if ((transform & 1) != 0) {
			width = image.height;
			height = image.width;
		} else {
			width = image.width;
			height = image.height;
		}

		switch (anchor) {
			case Graphics.HCENTER+Graphics.VCENTER: x -= width >> 1; y -= height >> 1; break;
			case Graphics.VCENTER+Graphics.LEFT:    y -= height >> 1; break;
			case Graphics.TOP+Graphics.HCENTER:     x -= width >> 1; break;
			case Graphics.BOTTOM+Graphics.HCENTER:  x -= width >> 1; y -= height; break;
			case Graphics.TOP+Graphics.RIGHT:       x -= width; break;
			case Graphics.BOTTOM+Graphics.LEFT:     y -= height; break;
			case Graphics.VCENTER+Graphics.RIGHT:   x -= width; y -= height >> 1; break;
			case Graphics.BOTTOM+Graphics.RIGHT:    x -= width; y -= height; break;
			case 0: case Graphics.TOP+Graphics.LEFT: break;
			default: throw new IllegalArgumentException("DirectGraphics.drawImage: аргумент anchor имеет недопустимое значение.");
		}

		canvas.drawPixels(image.buffer, transform, x, y, width, height, paint);
	}

	public void fillTriangle(int x1, int y1,
	                         int x2, int y2,
	                         int x3, int y3,
	                         int colorARGB) {
		Paint p = this.paint;

		if (p.getColor() != colorARGB) {
			int tx, ty;
			p = new Paint(tx = p.getTranslateX(), ty = p.getTranslateY(), p.getLeft() - tx, p.getTop() - ty, p.getWidth(), p.getHeight(), colorARGB, true);
		}

		canvas.drawCustom(new FilledTriangle(x1, y1, x2, y2, x3, y3), 0, 0, p);
	}

	public void fillPolygon(int[] xCoords, int xOffset, int[] yCoords, int yOffset, int length, int colorARGB) {
		if (xCoords == null)
			throw new NullPointerException("DirectGraphics.fillPolygon: аргумент xCoords равен нулевой ссылке.");
		if (yCoords == null)
			throw new NullPointerException("DirectGraphics.fillPolygon: аргумент yCoords равен нулевой ссылке.");

		Array.checkBound("DirectGraphics.fillPolygon", xCoords.length, xOffset, length);
		Array.checkBound("DirectGraphics.fillPolygon", yCoords.length, yOffset, length);

		if (length > 0) {
			Paint p = this.paint;

			if (p.getColor() != colorARGB) {
				int tx, ty;
				p = new Paint(tx = p.getTranslateX(), ty = p.getTranslateY(), p.getLeft() - tx, p.getTop() - ty, p.getWidth(), p.getHeight(), colorARGB, true);
			}

			canvas.drawCustom(new FilledPolygon(xCoords, xOffset, yCoords, yOffset, length), 0, 0, p);
		}
	}

	/**
	 * Unlike setColor, the alpha byte is kept as given.
	 */
	public void setARGBColor(int colorARGB) {
		paint.setColor(colorARGB);
	}

	/**
	 * Reads a rectangle of the buffer into 8-bit grey or 3-3-2 bytes. The mask, when given,
	 * receives alpha. The bounds checks mirror drawPixels, and the region must also lie fully
	 * inside the buffer.
	 */
	public void getPixels(byte[] pixels, byte[] mask, int offset, int scanlength, int left, int top, int width, int height, int format) {
		switch (format) {
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_1_GRAY:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_1_GRAY_VERTICAL:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_2_GRAY:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_4_GRAY:
				throw new IllegalArgumentException("DirectGraphics.getPixels: форматы, у которых меньше 8 бит на пиксел, не поддерживаются.");
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_8_GRAY:
			case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_332_RGB: {
				int pixelsOffset, pixelsLength;

				if (scanlength >= 0) {
					pixelsOffset = offset;
					pixelsLength = width + (height - 1) * scanlength;
				} else {
					pixelsOffset = offset + (height - 1) * scanlength;
					pixelsLength = width + offset - pixelsOffset;
				}

				if (width < 0)
					throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент width не может быть отрицательным.");
				if (height < 0)
					throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент height не может быть отрицательным.");

				if (width != 0 && height != 0) {
					if (pixels == null)
						throw new NullPointerException("DirectGraphics.getPixels: аргумент pixels равен нулевой ссылке.");

					Array.checkBound("DirectGraphics.getPixels", pixels.length, pixelsOffset, pixelsLength);

					if (mask != null)
						Array.checkBound("DirectGraphics.getPixels", mask.length, pixelsOffset, pixelsLength);

					int i, j, cx, cy, p, dj, di;
					RasterBuffer src;
					boolean opaque;
					int[] srcPixels;
					int srcOffset, srcScanln;
					Clip paint = this.paint;

					// Coordinates are shifted by the current translation into buffer coordinates
					// before check. A region that sticks out of the buffer throws and is not
					// clipped.
					left += paint.getTranslateX();
					top += paint.getTranslateY();
					check("DirectGraphics.getPixels", left, top, width, height);
					src = buffer;
					srcPixels = src.getPixels();
					opaque = src.isOpaque();
					srcOffset = src.getOffset();
					srcScanln = src.getScanlength();

			        di = scanlength - width;
			        dj = srcScanln - width;

					switch (format) {
						case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_8_GRAY:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = srcPixels[j];
									// Weighted grey with weights that add up to 256, so white
									// gives (256*255)>>8 = 255 and pure red gives (76*255)>>8 =
									// 75.
									pixels[i] = (byte) (( 76 * (p >> 16 & 0xFF)
														+ 152 * (p >> 8 & 0xFF)
														+  28 * (p & 0xFF)) >> 8);
									if (mask != null)
										mask[i] = opaque ? (byte) 0xFF : (byte) (p >> 24);
									i++;
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_BYTE_332_RGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = srcPixels[j];
									// Keeps the top 3 bits of red and green and the top 2 of blue,
									// packed as RRRGGGBB. White gives 0xE0|0x1C|0x03 = 0xFF.
									pixels[i] = (byte) ((p >> 16 & 0xE0) | (p >> 11 & 0x1C) | (p >> 6 & 0x03));
									if (mask != null)
										mask[i] = opaque ? (byte) 0xFF : (byte) (p >> 24);
									i++;
									j++;
								}
							}
							break;
					}
				}

				return;
			}
		}

		throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент format имеет недопустимое значение.");
	}

	public void getPixels(short[] pixels, int offset, int scanlength, int left, int top, int width, int height, int format) {
		switch (format) {
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_444_RGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_4444_ARGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_555_RGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_1555_ARGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_565_RGB: {
				int pixelsOffset, pixelsLength;

				if (scanlength >= 0) {
					pixelsOffset = offset;
					pixelsLength = width + (height - 1) * scanlength;
				} else {
					pixelsOffset = offset + (height - 1) * scanlength;
					pixelsLength = width + offset - pixelsOffset;
				}

				if (width < 0)
					throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент width не может быть отрицательным.");
				if (height < 0)
					throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент height не может быть отрицательным.");

				if (width != 0 && height != 0) {
					if (pixels == null)
						throw new NullPointerException("DirectGraphics.getPixels: аргумент pixels равен нулевой ссылке.");

					Array.checkBound("DirectGraphics.getPixels", pixels.length, pixelsOffset, pixelsLength);

					int i, j, cx, cy, p, dj, di;
					RasterBuffer src;
					boolean opaque;
					int[] srcPixels;
					int srcOffset, srcScanln;
					Clip paint = this.paint;

					left += paint.getTranslateX();
					top += paint.getTranslateY();
					check("DirectGraphics.getPixels", left, top, width, height);
					src = buffer;
					srcPixels = src.getPixels();
					opaque = src.isOpaque();
					srcOffset = src.getOffset();
					srcScanln = src.getScanlength();

			        di = scanlength - width;
			        dj = srcScanln - width;

					switch (format) {
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_444_RGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = srcPixels[j];
									// Takes the top nibble of each channel. 0xFF8040 becomes
									// 0xF84.
									pixels[i++] = (short) ((p >> 12 & 0x0F00) | (p >> 8 & 0x00F0) | (p >> 4 & 0x000F));
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_4444_ARGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = srcPixels[j];
									// For an opaque buffer the alpha nibble is forced to F,
									// because its stored top byte is not read. The 1555 case below
									// does the same with its single alpha bit.
									pixels[i++] = (short) ((opaque ? 0xF000 : (p >> 16 & 0xF000)) | (p >> 12 & 0x0F00) | (p >> 8 & 0x00F0) | (p >> 4 & 0x000F));
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_555_RGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
							        p = srcPixels[j];
							        pixels[i++] = (short) ((p >> 9 & 0x7C00) | (p >> 6 & 0x03E0) | (p >> 3 & 0x001F));
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_1555_ARGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
									p = srcPixels[j];
							        pixels[i++] = (short) ((opaque ? 0x8000 : (p >> 16 & 0x8000)) | (p >> 9 & 0x7C00) | (p >> 6 & 0x03E0) | (p >> 3 & 0x001F));
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_USHORT_565_RGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
							        p = srcPixels[j];
							        pixels[i++] = (short) ((p >> 8 & 0xF800) | (p >> 5 & 0x07E0) | (p >> 3 & 0x001F));
									j++;
								}
							}
							break;
					}
				}

				return;
			}
		}

		throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент format имеет недопустимое значение.");
	}

	public void getPixels(int[] pixels, int offset, int scanlength, int left, int top, int width, int height, int format) {
		switch (format) {
			case com.nokia.mid.ui.DirectGraphics.TYPE_INT_888_RGB:
			case com.nokia.mid.ui.DirectGraphics.TYPE_INT_8888_ARGB: {
				int pixelsOffset, pixelsLength;

				if (scanlength >= 0) {
					pixelsOffset = offset;
					pixelsLength = width + (height - 1) * scanlength;
				} else {
					pixelsOffset = offset + (height - 1) * scanlength;
					pixelsLength = width + offset - pixelsOffset;
				}

				if (width < 0)
					throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент width не может быть отрицательным.");
				if (height < 0)
					throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент height не может быть отрицательным.");

				if (width != 0 && height != 0) {
					if (pixels == null)
						throw new NullPointerException("DirectGraphics.getPixels: аргумент pixels равен нулевой ссылке.");

					Array.checkBound("DirectGraphics.getPixels", pixels.length, pixelsOffset, pixelsLength);

					int i, j, cx, cy, p, dj, di;
					RasterBuffer src;
					boolean opaque;
					int[] srcPixels;
					int srcOffset, srcScanln;
					Clip paint = this.paint;

					left += paint.getTranslateX();
					top += paint.getTranslateY();
					check("DirectGraphics.getPixels", left, top, width, height);
					src = buffer;
					srcPixels = src.getPixels();
					opaque = src.isOpaque();
					srcOffset = src.getOffset();
					srcScanln = src.getScanlength();

			        di = scanlength - width;
			        dj = srcScanln - width;

					switch (format) {
						case com.nokia.mid.ui.DirectGraphics.TYPE_INT_888_RGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
							        p = srcPixels[j];
							        // Drops the alpha byte, so white reads back as 0xFFFFFF.
							        pixels[i++] = p & 0xFFFFFF;
									j++;
								}
							}
							break;
						case com.nokia.mid.ui.DirectGraphics.TYPE_INT_8888_ARGB:
							for (i = offset, j = srcOffset + left + top * srcScanln, cy = height; cy-- > 0; i += di, j += dj) {
								for (cx = width; cx-- > 0; ) {
							        p = srcPixels[j];
							        // For an opaque buffer the alpha byte is forced to 0xFF,
							        // whatever the stored top byte is.
							        pixels[i++] = opaque ? 0xFF000000 | p : p;
									j++;
								}
							}
							break;
					}
				}

				return;
			}
		}

		throw new IllegalArgumentException("DirectGraphics.getPixels: аргумент format имеет недопустимое значение.");
	}

	public int getAlphaComponent() {
		return paint.getAlphaComponent();
	}

	/**
	 * Reports the packing that getPixels(int[]) returns without loss for this buffer: 888 RGB when
	 * it is opaque, 8888 ARGB otherwise.
	 */
	public int getNativePixelFormat() {
		return buffer.isOpaque() ?
				com.nokia.mid.ui.DirectGraphics.TYPE_INT_888_RGB :
				com.nokia.mid.ui.DirectGraphics.TYPE_INT_8888_ARGB;
	}

	/**
	 * The source rectangle is translated and must lie inside the buffer, or the call throws. The
	 * destination point is adjusted for the anchor and drawn through the paint. The source is a
	 * RasterBuffer view over the region of this same buffer.
	 */
	public void copyArea(int left, int top, int width, int height, int x, int y, int anchor) {
		Clip paint = this.paint;

		left += paint.getTranslateX();
		top += paint.getTranslateY();
		check("Graphics.copyArea", left, top, width, height);

		switch (anchor) {
			case Graphics.HCENTER+Graphics.VCENTER: x -= width >> 1; y -= height >> 1; break;
			case Graphics.VCENTER+Graphics.LEFT:    y -= height >> 1; break;
			case Graphics.TOP+Graphics.HCENTER:     x -= width >> 1; break;
			case Graphics.BOTTOM+Graphics.HCENTER:  x -= width >> 1; y -= height; break;
			case Graphics.TOP+Graphics.RIGHT:       x -= width; break;
			case Graphics.BOTTOM+Graphics.LEFT:     y -= height; break;
			case Graphics.VCENTER+Graphics.RIGHT:   x -= width; y -= height >> 1; break;
			case Graphics.BOTTOM+Graphics.RIGHT:    x -= width; y -= height; break;
			case 0: case Graphics.TOP+Graphics.LEFT: break;
			default: throw new IllegalArgumentException("Graphics.copyArea: аргумент anchor имеет недопустимое значение.");
		}

		canvas.copyPixels(RasterBuffer.create(buffer, left, top, width, height), 0, x, y, width, height, paint);
	}

	public void drawElement(int type, int subtype, int state, int left, int top, int width, int height) {
		canvas.drawGUIElement(type, subtype, state, left, top, width, height, paint);
	}

	/**
	 * A line whose two ends coincide becomes a single drawPixel. Any other line is drawn
	 * inclusively through drawCustom.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 && y1 == y2)
			canvas.drawPixel(x1, y1, paint);
		else
			canvas.drawCustom(new Line(x1, y1, x2, y2), 0, 0, paint);
	}

	/**
	 * Outlines part of an ellipse inscribed in the box from left,top to left+width,top+height. The
	 * ellipse is sampled into an open polygon in box coordinates, with the box corner passed as
	 * the drawing origin.
	 */
	public void drawArc(int left, int top, int width, int height, int startAngle, int arcAngle) {
		if (width < 0 || height < 0)
			return;

		// Moves a negative start angle into range by whole turns. -30 gains 360 and becomes 330,
		// and -720 gains 1080 and becomes 360, which the modulo reduces to 0.
		if (startAngle < 0)
			startAngle += 360 * (startAngle / -360 + 1);

		startAngle %= 360;

		if (arcAngle > 360)
			arcAngle = 360;

		if (arcAngle < -360)
			arcAngle = -360;

		// A negative sweep is turned into a positive one that starts at its far end. A start of 30
		// with a sweep of -90 becomes a start of 300 with a sweep of 90.
		if (arcAngle < 0) {
			startAngle = (startAngle + arcAngle + 360) % 360;
			arcAngle = -arcAngle;
		}

		int angle = startAngle;
		// Larger boxes get finer steps. The step in degrees is 180 divided by the larger size plus
		// one, with at least 1: a 40-pixel box samples every 4 degrees.
		int stepAngle = width < height ? height + 1 : width + 1;

		// the size plus one overflows to Integer.MIN_VALUE for the largest size
		stepAngle = stepAngle < 180 && stepAngle != Integer.MIN_VALUE ? 180 / stepAngle : 1;

		// Sample count for the sweep. Start 0, sweep 90 and step 4 give 23 points, at 0 through 88
		// degrees.
		int length = arcAngle / stepAngle + 1;

		long xnSize = width;
		long ynSize = height;
		long xmSize = xnSize << 14;
		long ymSize = ynSize << 14;

		// Each axis gets length + 1 slots, so one more point can be appended at the exact end
		// angle. x values come first and y values start at yStart.
		int yStart = length + 1;
		int[] coords = new int[yStart << 1];

		for (int x = 0, y = yStart; x < length; x++, y++) {
			// Scales a table entry into the box: (size*16384 + size*T + 16384) >> 15 rounds
			// size*(1 + T/16384)/2. For width 100, angle 0 gives 100, angle 90 gives 50 and angle
			// 180 gives 0. angle can run past 359, hence the modulo.
			coords[x] = (int) ((xmSize + xnSize * XTABLE[angle % 360] + 16384L) >> 15);
			coords[y] = (int) ((ymSize + ynSize * YTABLE[angle % 360] + 16384L) >> 15);
			angle += stepAngle;
		}

		// If the last sample fell short of the end angle, one more point is added there. In the
		// 90-degree example the last sample is 88, so a point at 90 is added, for 24 points in
		// all.
		if (angle - stepAngle < (angle = startAngle + arcAngle)) {
			coords[length] = (int) ((xmSize + xnSize * XTABLE[angle % 360] + 16384L) >> 15);
			coords[length++ + yStart] = (int) ((ymSize + ynSize * YTABLE[angle % 360] + 16384L) >> 15);
		}

		canvas.drawCustom(new OpenedPolygon(coords, 0, coords, yStart, length), left, top, paint);
	}

	/**
	 * Width or height 0 still draws, as a line or a single pixel. Negative sizes draw nothing.
	 */
	public void drawRect(int left, int top, int width, int height) {
		if (width >= 0 && height >= 0)
			canvas.drawCustom(new OutlinedRectangle(width, height), left, top, paint);
	}

	public void drawRoundRect(int left, int top, int width, int height, int arcWidth, int arcHeight) {
		if (width >= 0 && height >= 0)
			canvas.drawCustom(new OutlinedRoundRect(width, height, arcWidth, arcHeight), left, top, paint);
	}

	/**
	 * alpha false makes the source buffer opaque. Non-positive sizes return before pixels is
	 * checked, so null is accepted in that case. No transform is applied.
	 */
	public void drawRGB(int[] pixels, int offset, int scanlength, int left, int top, int width, int height, boolean alpha) {
		int pixelsOffset, pixelsLength;

		if (scanlength >= 0) {
			pixelsOffset = offset;
			pixelsLength = width + (height - 1) * scanlength;
		} else {
			pixelsOffset = offset + (height - 1) * scanlength;
			pixelsLength = width + offset - pixelsOffset;
		}

		if (width > 0 && height > 0) {
			if (pixels == null)
				throw new NullPointerException("Graphics.drawRGB: аргумент pixels равен нулевой ссылке.");

			Array.checkBound("Graphics.drawRGB", pixels.length, pixelsOffset, pixelsLength);

			RasterBuffer source = RasterBuffer.create(pixels, offset, scanlength, width, height, !alpha);
			canvas.drawPixels(source, 0, left, top, width, height, paint);
		}
	}

	/**
	 * The whole image is drawn at its own size with no transform. The anchor uses that size.
	 */
	public void drawImage(Image image, int x, int y, int anchor) {
		if (image == null)
			throw new NullPointerException("Graphics.drawImage: аргумент image равен нулевой ссылке.");

		int width = image.width;
		int height = image.height;

		switch (anchor) {
			case Graphics.HCENTER+Graphics.VCENTER: x -= width >> 1; y -= height >> 1; break;
			case Graphics.VCENTER+Graphics.LEFT:    y -= height >> 1; break;
			case Graphics.TOP+Graphics.HCENTER:     x -= width >> 1; break;
			case Graphics.BOTTOM+Graphics.HCENTER:  x -= width >> 1; y -= height; break;
			case Graphics.TOP+Graphics.RIGHT:       x -= width; break;
			case Graphics.BOTTOM+Graphics.LEFT:     y -= height; break;
			case Graphics.VCENTER+Graphics.RIGHT:   x -= width; y -= height >> 1; break;
			case Graphics.BOTTOM+Graphics.RIGHT:    x -= width; y -= height; break;
			case 0: case Graphics.TOP+Graphics.LEFT: break;
			default: throw new IllegalArgumentException("Graphics.drawImage: аргумент anchor имеет недопустимое значение.");
		}

		canvas.drawPixels(image.buffer, 0, x, y, width, height, paint);
	}

	/**
	 * Like drawImage, but passes the requested width and height as the destination box instead of
	 * the image's size. Non-positive sizes draw nothing, and in that case the anchor is not
	 * validated.
	 */
	public void drawStretch(Image image, int x, int y, int width, int height, int anchor) {
		if (image == null)
			throw new NullPointerException("Graphics.drawStretch: аргумент image равен нулевой ссылке.");

		if (width > 0 && height > 0) {
			switch (anchor) {
				case Graphics.HCENTER+Graphics.VCENTER: x -= width >> 1; y -= height >> 1; break;
				case Graphics.VCENTER+Graphics.LEFT:    y -= height >> 1; break;
				case Graphics.TOP+Graphics.HCENTER:     x -= width >> 1; break;
				case Graphics.BOTTOM+Graphics.HCENTER:  x -= width >> 1; y -= height; break;
				case Graphics.TOP+Graphics.RIGHT:       x -= width; break;
				case Graphics.BOTTOM+Graphics.LEFT:     y -= height; break;
				case Graphics.VCENTER+Graphics.RIGHT:   x -= width; y -= height >> 1; break;
				case Graphics.BOTTOM+Graphics.RIGHT:    x -= width; y -= height; break;
				case 0: case Graphics.TOP+Graphics.LEFT: break;
				default: throw new IllegalArgumentException("Graphics.drawStretch: аргумент anchor имеет недопустимое значение.");
			}

			canvas.drawPixels(image.buffer, 0, x, y, width, height, paint);
		}
	}

	/**
	 * Draws part of an image through one of the eight Sprite transforms. The anchor applies to the
	 * transformed size.
	 */
	public void drawRegion(Image image, int left, int top, int width, int height, int transform, int x, int y, int anchor) {
		if (image == null)
			throw new NullPointerException("Graphics.drawRegion: аргумент image равен нулевой ссылке.");

		int lim, len;

		// The region must lie within the image. The lim < left and lim < top tests reject negative
		// sizes and int overflow: left 10 with width -5 gives lim 5, which fails.
		if ((lim = left + width) <= (len = image.width) && lim >= left &&
		    left <= len && left >= 0 &&
		    (lim = top + height) <= (len = image.height) && lim >= top &&
		    top <= len && top >= 0) {

			if ((transform = spriteToRasterCanvasTransform(transform)) < 0)
				throw new IllegalArgumentException("Graphics.drawRegion: аргумент transform имеет недопустимое значение.");

			int w, h;

			// A quarter-turn swaps the region's footprint, so a 30x10 region takes 10x30 on
			// screen.
			if ((transform & 1) != 0) {
				w = height;
				h = width;
			} else {
				w = width;
				h = height;
			}

			switch (anchor) {
				case Graphics.HCENTER+Graphics.VCENTER: x -= w >> 1; y -= h >> 1; break;
				case Graphics.VCENTER+Graphics.LEFT:    y -= h >> 1; break;
				case Graphics.TOP+Graphics.HCENTER:     x -= w >> 1; break;
				case Graphics.BOTTOM+Graphics.HCENTER:  x -= w >> 1; y -= h; break;
				case Graphics.TOP+Graphics.RIGHT:       x -= w; break;
				case Graphics.BOTTOM+Graphics.LEFT:     y -= h; break;
				case Graphics.VCENTER+Graphics.RIGHT:   x -= w; y -= h >> 1; break;
				case Graphics.BOTTOM+Graphics.RIGHT:    x -= w; y -= h; break;
				case 0: case Graphics.TOP+Graphics.LEFT: break;
				default: throw new IllegalArgumentException("Graphics.drawRegion: аргумент anchor имеет недопустимое значение.");
			}

			if (w > 0 && h > 0)
				canvas.drawPixels(image.buffer, left, top, width, height, transform, x, y, w, h, paint);
		} else
			throw new IllegalArgumentException("Graphics.drawRegion: заданный регион выходит за пределы изображения.");
	}

	/**
	 * The canvas receives a baseline y. TOP moves y down by the font's baseline position, BOTTOM
	 * moves it up by the baseline height, and BASELINE leaves it as it is. VCENTER is rejected for
	 * text, even though the image methods accept it.
	 */
	public void drawChar(char character, int x, int y, int anchor) {
		TextPaint p;
		SystemFont font;
		int width = (font = (p = paint).getFont()).characterWidth(character);

		switch (anchor) {
			case 0: case Graphics.TOP+Graphics.LEFT:  y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.HCENTER:       x -= width >> 1; y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.RIGHT:         x -= width; y += font.getBaselinePosition(); break;
			case Graphics.BOTTOM+Graphics.HCENTER:    x -= width >> 1; y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.LEFT:       y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.RIGHT:      x -= width; y -= font.getBaselineHeight(); break;
			case Graphics.BASELINE+Graphics.HCENTER:  x -= width >> 1; break;
			case Graphics.BASELINE+Graphics.LEFT:     break;
			case Graphics.BASELINE+Graphics.RIGHT:    x -= width; break;
            default: throw new IllegalArgumentException("Graphics.drawChar: аргумент anchor имеет недопустимое значение.");
		}

		canvas.drawCharacter(character, x, y, p);
	}

	/**
	 * Same anchoring as drawChar, using the width of the given character range as measured by the
	 * paint's font.
	 */
	public void drawChars(char[] src, int offset, int length, int x, int y, int anchor) {
		TextPaint p;
		SystemFont font;
		int width = (font = (p = paint).getFont()).charactersWidth(src, offset, length);

		switch (anchor) {
			case 0: case Graphics.TOP+Graphics.LEFT:  y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.HCENTER:       x -= width >> 1; y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.RIGHT:         x -= width; y += font.getBaselinePosition(); break;
			case Graphics.BOTTOM+Graphics.HCENTER:    x -= width >> 1; y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.LEFT:       y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.RIGHT:      x -= width; y -= font.getBaselineHeight(); break;
			case Graphics.BASELINE+Graphics.HCENTER:  x -= width >> 1; break;
			case Graphics.BASELINE+Graphics.LEFT:     break;
			case Graphics.BASELINE+Graphics.RIGHT:    x -= width; break;
            default: throw new IllegalArgumentException("Graphics.drawChars: аргумент anchor имеет недопустимое значение.");
		}

		canvas.drawCharacters(src, offset, length, x, y, p);
	}

	/**
	 * Same anchoring, using the string width. Centring shifts x by half the width, rounded down.
	 */
	public void drawString(String string, int x, int y, int anchor) {
		TextPaint p;
		SystemFont font;
		int width = (font = (p = paint).getFont()).stringWidth(string);

		switch (anchor) {
			case 0: case Graphics.TOP+Graphics.LEFT:  y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.HCENTER:       x -= width >> 1; y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.RIGHT:         x -= width; y += font.getBaselinePosition(); break;
			case Graphics.BOTTOM+Graphics.HCENTER:    x -= width >> 1; y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.LEFT:       y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.RIGHT:      x -= width; y -= font.getBaselineHeight(); break;
			case Graphics.BASELINE+Graphics.HCENTER:  x -= width >> 1; break;
			case Graphics.BASELINE+Graphics.LEFT:     break;
			case Graphics.BASELINE+Graphics.RIGHT:    x -= width; break;
            default: throw new IllegalArgumentException("Graphics.drawString: аргумент anchor имеет недопустимое значение.");
		}

		canvas.drawString(string, x, y, p);
	}

	/**
	 * Same anchoring, using the width of the substring range.
	 */
	public void drawSubstring(String string, int offset, int length, int x, int y, int anchor) {
		TextPaint p;
		SystemFont font;
		int width = (font = (p = paint).getFont()).substringWidth(string, offset, length);

		switch (anchor) {
			case 0: case Graphics.TOP+Graphics.LEFT:  y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.HCENTER:       x -= width >> 1; y += font.getBaselinePosition(); break;
			case Graphics.TOP+Graphics.RIGHT:         x -= width; y += font.getBaselinePosition(); break;
			case Graphics.BOTTOM+Graphics.HCENTER:    x -= width >> 1; y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.LEFT:       y -= font.getBaselineHeight(); break;
			case Graphics.BOTTOM+Graphics.RIGHT:      x -= width; y -= font.getBaselineHeight(); break;
			case Graphics.BASELINE+Graphics.HCENTER:  x -= width >> 1; break;
			case Graphics.BASELINE+Graphics.LEFT:     break;
			case Graphics.BASELINE+Graphics.RIGHT:    x -= width; break;
            default: throw new IllegalArgumentException("Graphics.drawSubstring: аргумент anchor имеет недопустимое значение.");
		}

		canvas.drawSubstring(string, offset, length, x, y, p);
	}

	/**
	 * Fills with the current paint colour. Vertices are absolute, like the DirectGraphics
	 * overload, and the vertex order does not matter because FilledTriangle sorts them.
	 */
	public void fillTriangle(int x1, int y1,
	                         int x2, int y2,
	                         int x3, int y3) {
		canvas.drawCustom(new FilledTriangle(x1, y1, x2, y2, x3, y3), 0, 0, paint);
	}

	/**
	 * Fills an elliptical sector of the box by sampling its rim into a polygon. Unlike drawArc, a
	 * zero width or height draws nothing here.
	 */
	public void fillArc(int left, int top, int width, int height, int startAngle, int arcAngle) {
		if (width <= 0 || height <= 0)
			return;

		if (startAngle < 0)
			startAngle += 360 * (startAngle / -360 + 1);

		startAngle %= 360;

		if (arcAngle > 360)
			arcAngle = 360;

		if (arcAngle < -360)
			arcAngle = -360;

		if (arcAngle < 0) {
			startAngle = (startAngle + arcAngle + 360) % 360;
			arcAngle = -arcAngle;
		}

		// The step here divides 180 by the larger size itself rather than size plus one. A
		// 40-pixel box therefore samples every 4 degrees, starting when the size reaches 180.
		int stepAngle = width < height ? height : width;

		stepAngle = stepAngle >= 180 ? 1 : 180 / stepAngle;

		// The count includes one spare slot for the centre point. length is then reduced by one to
		// the number of rim samples.
		int length = arcAngle / stepAngle + 2;

		long xnSize = width;
		long ynSize = height;
		long xmSize = xnSize << 14;
		long ymSize = ynSize << 14;

		int[] coords = new int[length << 1];
		int yStart = length;

		length--;

		// The angle wraps with a modulo at each step, so table indexes stay below 360. The last
		// rim point is the last sampled angle and can stop short of the end: start 0, sweep 90 and
		// step 4 give samples 0 through 88.
		for (int x = 0, y = yStart, a = startAngle; x < length; x++, y++) {
			coords[x] = (int) ((xmSize + xnSize * XTABLE[a] + 16384L) >> 15);
			coords[y] = (int) ((ymSize + ynSize * YTABLE[a] + 16384L) >> 15);
			a = (a + stepAngle) % 360;
		}

		// a partial arc is closed through the centre
		if (arcAngle < 360) {
			// The centre is (size*16384 + 16384) >> 15, which is (size+1)/2 rounded down: 20 for a
			// width of 40.
			coords[length] = (int) ((xmSize + 16384L) >> 15);
			coords[length++ + yStart] = (int) ((ymSize + 16384L) >> 15);
		}

		canvas.drawCustom(new FilledPolygon(coords, 0, coords, yStart, length), left, top, paint);
	}

	/**
	 * Fills exactly width by height pixels, one fewer in each direction than drawRect covers for
	 * the same arguments.
	 */
	public void fillRect(int left, int top, int width, int height) {
		if (width > 0 && height > 0)
			canvas.fillRectangle(left, top, width, height, paint);
	}

	/**
	 * The arc values are diameters, which RoundRect halves and clamps. Non-positive sizes draw
	 * nothing.
	 */
	public void fillRoundRect(int left, int top, int width, int height, int arcWidth, int arcHeight) {
		if (width > 0 && height > 0)
			canvas.drawCustom(new FilledRoundRect(width, height, arcWidth, arcHeight), left, top, paint);
	}

	/**
	 * The shift adds to the current translation. It holds the paint's lock, like the other methods
	 * that change translation or clip.
	 */
	public void translate(int deltaX, int deltaY) {
		Clip paint = this.paint;
		synchronized (paint) {
			paint.translate(deltaX, deltaY);
		}
	}

	public void clipRect(int left, int top, int width, int height) {
		Clip paint = this.paint;
		synchronized (paint) {
			paint.clipRect(left, top, width, height);
		}
	}

	/**
	 * After replacing the clip, bound cuts it down to the buffer, so a clip of 0,0,1000,1000 on a
	 * 240x320 buffer becomes 240x320 when there is no translation.
	 */
	public void setClip(int left, int top, int width, int height) {
		Clip paint = this.paint;
		synchronized (paint) {
			paint.setClip(left, top, width, height);
			bound(paint);
		}
	}

	/**
	 * Whatever was in the top byte, the colour becomes fully opaque.
	 */
	public void setColor(int colorRGB) {
		paint.setColor(colorRGB | 0xFF000000);
	}

	/**
	 * Each component must be in 0..255. The mask test also rejects negatives, because -1 has its
	 * high bits set.
	 */
	public void setColor(int red, int green, int blue) {
		if ((red & 0xFFFFFF00) != 0)
			throw new IllegalArgumentException("Graphics.setColor: аргумент red имеет недопустимое значение.");
		if ((green & 0xFFFFFF00) != 0)
			throw new IllegalArgumentException("Graphics.setColor: аргумент green имеет недопустимое значение.");
		if ((blue & 0xFFFFFF00) != 0)
			throw new IllegalArgumentException("Graphics.setColor: аргумент blue имеет недопустимое значение.");

		paint.setColor(red << 16 | green << 8 | blue | 0xFF000000);
	}

	public void setGrayScale(int gray) {
		if ((gray & 0xFFFFFF00) != 0)
			throw new IllegalArgumentException("Graphics.setGrayScale: аргумент gray имеет недопустимое значение.");

		paint.setColor(gray << 16 | gray << 8 | gray | 0xFF000000);
	}

	/**
	 * The value is stored for getStrokeStyle. The shape drawing in this class does not read it.
	 */
	public void setStrokeStyle(int stroke) {
		if (stroke != SOLID && stroke != DOTTED)
			throw new IllegalArgumentException("Graphics.setStrokeStyle: аргумент stroke имеет недопустимое значение.");

		this.stroke = stroke;
	}

	/**
	 * A null font falls back to the default. The paint receives the font's system font and its
	 * underline flag.
	 */
	public void setFont(Font font) {
		this.font = font = font == null ? Font.getDefaultFont() : font;
		paint.setFont(font.getSystemFont(), font.isUnderlined(), false);
	}

	public int getTranslateX() {
		return paint.getTranslateX();
	}

	public int getTranslateY() {
		return paint.getTranslateY();
	}

	public int getClipX() {
		return paint.getClipLeft();
	}

	public int getClipY() {
		return paint.getClipTop();
	}

	public int getClipWidth() {
		return paint.getClipWidth();
	}

	public int getClipHeight() {
		return paint.getClipHeight();
	}

	/**
	 * The alpha byte is dropped, so a colour set with setARGBColor(0x80FF0000) reads back as
	 * 0xFF0000.
	 */
	public int getColor() {
		return paint.getColor() & 0xFFFFFF;
	}

	/**
	 * Reports every 24-bit colour as displayable exactly as given.
	 */
	public int getDisplayColor(int colorRGB) {
		return colorRGB & 0xFFFFFF;
	}

	public int getRedComponent() {
		return paint.getRedComponent();
	}

	public int getGreenComponent() {
		return paint.getGreenComponent();
	}

	public int getBlueComponent() {
		return paint.getBlueComponent();
	}

	/**
	 * Uses the same weights as the grey export in getPixels, so medium grey 0x808080 reads back as
	 * 128.
	 */
	public int getGrayScale() {
		int c;
		return (76 * ((c = paint.getColor()) >> 16 & 0xFF)
			+  152 * (c >> 8 & 0xFF)
			+   28 * (c & 0xFF)) >> 8;
	}

	public int getStrokeStyle() {
		return stroke;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Restores the starting state: solid stroke, default font, opaque black, no translation and a
	 * clip covering the whole buffer. The translation is reset before the clip is set, so the clip
	 * is in buffer coordinates.
	 */
	void reset() {
		TextPaint p = paint;
		stroke = SOLID;
		font = Font.getDefaultFont();
		p.setFont(font.getSystemFont(), font.isUnderlined(), false);
		p.setColor(0xFF000000);
		synchronized (p) {
			p.translateReset();
			p.setClip(0, 0, width, height);
		}
	}

	/**
	 * Expresses the buffer's rectangle in translated coordinates and intersects the clip with it.
	 * With a translation of 10,5, the buffer's corner is at -10,-5.
	 */
	void bound(Clip clip) {
		clip.clipRect(-clip.getTranslateX(), -clip.getTranslateY(), width, height);
	}

	/**
	 * Throws unless left..left+width and top..top+height lie inside the buffer. Coordinates must
	 * already be translated. Negative sizes and overflowing sums fail the lim tests, while a
	 * zero-sized region at the far edge passes.
	 */
	void check(String method, int left, int top, int width, int height) throws IllegalArgumentException {
		int lim, len;

		if ((lim = left + width) > (len = this.width) || lim < left ||
		    left > len || left < 0 ||
		    (lim = top + height) > (len = this.height) || lim < top ||
		    top > len || top < 0)
			throw new IllegalArgumentException(method.concat(": заданный регион выходит за пределы канвы."));
	}
}
