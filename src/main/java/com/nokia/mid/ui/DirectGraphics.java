/*
 * Declares the Nokia drawing extensions that a Graphics can offer: ARGB colours, triangles and
 * polygons, images drawn flipped or rotated, and pixel arrays read or written in the formats named
 * by the TYPE_ constants. The manipulation argument chooses the flip and rotation, and the format
 * argument chooses how the array's elements are laid out.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia UI drawing extensions: ARGB colours, triangles, polygons, flipped and rotated images
 * and pixel arrays in device formats. DirectUtils.getDirectGraphics gives the Graphics itself.
 */
public interface DirectGraphics {
    /**
     * The flip flags are bits at 0x2000 and above, and the rotations are plain degree values below
     * that, so the two can be combined in one manipulation value: FLIP_VERTICAL | ROTATE_90 gives
     * 0x405A.
     */
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    /**
     * Most values spell out the bits per pixel or the channel layout, so 565 means 5 red, 6 green
     * and 5 blue bits.
     */
    public static final int TYPE_BYTE_1_GRAY = 1;
    public static final int TYPE_BYTE_1_GRAY_VERTICAL = -1;
    public static final int TYPE_BYTE_2_GRAY = 2;
    public static final int TYPE_BYTE_4_GRAY = 4;
    public static final int TYPE_BYTE_8_GRAY = 8;
    public static final int TYPE_BYTE_332_RGB = 332;
    public static final int TYPE_USHORT_4444_ARGB = 4444;
    public static final int TYPE_USHORT_444_RGB = 444;
    public static final int TYPE_USHORT_555_RGB = 555;
    public static final int TYPE_USHORT_1555_ARGB = 1555;
    public static final int TYPE_USHORT_565_RGB = 565;
    public static final int TYPE_INT_888_RGB = 888;
    public static final int TYPE_INT_8888_ARGB = 8888;

    /**
     * argbColor holds alpha in its top byte, as 0xAARRGGBB.
     */
    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    /**
     * Reads nPoints coordinates, starting at xOffset in xPoints and at yOffset in yPoints.
     */
    public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    /**
     * Row r of the area starts at offset + r * scanlength in the array.
     */
    public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

    public void drawImage(Image img, int x, int y, int anchor, int manipulation);

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    public void setARGBColor(int argbColor);

    public void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y, int width, int height, int format);

    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

    public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

    public int getAlphaComponent();

    /**
     * Returns one of the TYPE_ format constants.
     */
    public int getNativePixelFormat();
}
