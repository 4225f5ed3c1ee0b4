/*
 * Offers six colour effects that share one loop. Each public method passes a per-pixel function to
 * effect, which reads the source into an array, rewrites every pixel and writes the result into a
 * new ARGB_8888 bitmap, leaving the source untouched. Besides the colour, the functions receive
 * the pixel's position and the image size, so position-based effects can call distance to measure
 * how far a pixel lies from the centre. Results pass through clamp so every channel stays within 0
 * to 255.
 */
package com.daldario.takePhoto.Tools;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour effects, each computed pixel by pixel into a new bitmap.
 */
public class ImgFiliterTool {

    /**
     * The returned colour's alpha is ignored, and only its low 24 bits are kept.
     */
    private interface PixelEffect {
        int apply(int r, int g, int b, int x, int y, int width, int height);
    }

    private static Bitmap effect(Bitmap src, PixelEffect effect) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // getPixels fills the array row by row with stride width, so pixel (x, y) sits at
                // y * width + x.
                int i = y * width + x;
                int c = pixels[i];
                // The source alpha is kept, and the effect supplies only red, green and blue.
                pixels[i] = (Color.alpha(c) << 24)
                        | (effect.apply(Color.red(c), Color.green(c), Color.blue(c), x, y, width, height) & 0xffffff);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(double v) {
        // Out-of-range values are pinned and in-range ones are truncated, so 264.0 gives 255 and
        // 188.5 gives 188.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int rgb(double r, double g, double b) {
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    /** Share of the distance from the centre, 0 at the centre and 1 at the corners. */
    private static double distance(int x, int y, int width, int height) {
        double dx = x - width / 2.0;
        double dy = y - height / 2.0;
        // This is half the diagonal, the distance from the centre to a corner. A zero-size image
        // returns 0 instead of dividing by zero.
        double max = Math.sqrt(width * width / 4.0 + height * height / 4.0);
        return max == 0 ? 0 : Math.sqrt(dx * dx + dy * dy) / max;
    }

    /** LOMO: stronger contrast and dark corners. */
    public static Bitmap lomoFilter(Bitmap bitmap) {
        return effect(bitmap, new PixelEffect() {
            @Override
            public int apply(int r, int g, int b, int x, int y, int width, int height) {
                double d = distance(x, y, width, height);
                // Corners darken most, because shade is 1 at the centre and 0.3 at a corner. A red
                // of 200 therefore gives 221 at the centre and 66 at a corner.
                double shade = 1 - 0.7 * d * d;
                return rgb(((r - 128) * 1.3 + 128) * shade, ((g - 128) * 1.3 + 128) * shade,
                        ((b - 128) * 1.2 + 128) * shade);
            }
        });
    }

    /** 黑白: each pixel's luminance in r, g and b alike. */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        return effect(bitmap, new PixelEffect() {
            @Override
            public int apply(int r, int g, int b, int x, int y, int width, int height) {
                int gray = clamp(0.299 * r + 0.587 * g + 0.114 * b);
                return Color.rgb(gray, gray, gray);
            }
        });
    }

    /** 冰冻: each channel from its difference to the other two. */
    public static Bitmap changeToIce(Bitmap bitmap) {
        return effect(bitmap, new PixelEffect() {
            @Override
            public int apply(int r, int g, int b, int x, int y, int width, int height) {
                // For r=100, g=50, b=30 this gives 30, 120 and 180.
                return rgb(Math.abs(r - g - b) * 1.5, Math.abs(g - b - r) * 1.5, Math.abs(b - r - g) * 1.5);
            }
        });
    }

    /** 夕阳红: a soft warm light, red raised and blue lowered. */
    public static Bitmap changeToSoftness(Bitmap bitmap) {
        return effect(bitmap, new PixelEffect() {
            @Override
            public int apply(int r, int g, int b, int x, int y, int width, int height) {
                return rgb(r * 0.8 + 60, g * 0.8 + 25, b * 0.7 + 10);
            }
        });
    }

    /** 光照: a light shining on the centre, brightest there. */
    public static Bitmap changeToLight(Bitmap bitmap) {
        return effect(bitmap, new PixelEffect() {
            @Override
            public int apply(int r, int g, int b, int x, int y, int width, int height) {
                // The added light is 120 at the centre and falls off linearly. It reaches zero
                // once the distance is two thirds of the half diagonal.
                double light = 120 * Math.max(0, 1 - distance(x, y, width, height) * 1.5);
                return rgb(r + light, g + light, b + light);
            }
        });
    }

    /** 怀旧: sepia tones. */
    public static Bitmap changeToOld(Bitmap bitmap) {
        return effect(bitmap, new PixelEffect() {
            @Override
            public int apply(int r, int g, int b, int x, int y, int width, int height) {
                return rgb(0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b,
                        0.272 * r + 0.534 * g + 0.131 * b);
            }
        });
    }
}
