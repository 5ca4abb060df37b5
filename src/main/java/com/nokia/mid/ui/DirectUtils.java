/*
 * Builds images for the Nokia UI layer and hands a Graphics back as a DirectGraphics. One image
 * method fills a width-by-height pixel array with a single ARGB color. The other decodes a slice
 * of a byte array through the device's image decoder and forces the pixels opaque when the decoder
 * reports no alpha support. Both pass their pixel arrays to Image.createRGBImage.
 */
package com.nokia.mid.ui;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import malik.emulator.fileformats.InputAdapter;
import malik.emulator.fileformats.graphics.ImageDecoder;
import malik.emulator.microedition.DeviceManager;
import malik.emulator.util.Array;

public class DirectUtils {
    private DirectUtils() {}

    public static DirectGraphics getDirectGraphics(Graphics render) {
        // Graphics этой реализации уже является DirectGraphics
        return render;
    }

    public static Image createImage(int width, int height, int colorARGB) {
        if (width <= 0) {
            throw new IllegalArgumentException("DirectUtils.createImage: аргумент width может быть только положительным.");
        }
        if (height <= 0) {
            throw new IllegalArgumentException("DirectUtils.createImage: аргумент height может быть только положительным.");
        }
        
        int[] rgb = new int[width * height];

        // Every pixel gets the same value, so a 2 by 3 image becomes six entries, each equal to
        // colorARGB.
        Array.fill(rgb, 0, rgb.length, colorARGB);

        return Image.createRGBImage(rgb, width, height, true, true);
    }

    public static Image createImage(byte[] src, int offset, int length) {
        if (src == null) {
            throw new NullPointerException("DirectUtils.createImage: аргумент src равен нулевой ссылке.");
        }
        Array.checkBound("DirectUtils.createImage", src.length, offset, length);

        ImageDecoder decoder;

        // Any exception from opening or loading the decoder, including a failed cast to
        // InputAdapter, is turned into an IllegalArgumentException.
        try {
            InputStream input = new ByteArrayInputStream(src, offset, length);

            decoder = DeviceManager.getInstance().openImageDecoder(input);
            ((InputAdapter) decoder).loadFromInputStream(input);
        } catch (Exception exception) {
            throw new IllegalArgumentException("DirectUtils.createImage: не удалось декодировать изображение.");
        }

        final int width = decoder.getWidth();
        final int height = decoder.getHeight();

        int[] rgb = decoder.getPixels();

        // Without alpha, the top byte of each pixel is set to 0xff, so 0x00123456 becomes
        // 0xFF123456 and is drawn fully opaque.
        if (!decoder.alphaSupported()) {
            for (int i = (width * height); i-- > 0;) {
                rgb[i] |= 0xff000000;
            }
        }

        return Image.createRGBImage(rgb, width, height, true, true);
    }
}
