/*
 * Glide transformation that blurs by averaging ARGB channels over a window of 2*radius+1 pixels.
 * It runs one pass along rows into a temporary array, then one pass along columns back into the
 * pixel array, and writes the result into a mutable copy of the source.
 */
package com.sellelor.imageloader.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the image with a box blur of the given radius, run horizontally then vertically.
 */
public class FastBlurUtil extends BitmapTransformation {
    private final int radius;

    public FastBlurUtil(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Row pass: each of the h lines has w pixels that are 1 apart, and lines start w apart.
        blur(pixels, tmp, w, h, 1, w);
        // Column pass: each of the w lines has h pixels that are w apart, and lines start 1 apart;
        // it reads the row result.
        blur(tmp, pixels, h, w, w, 1);
        // The copy has the same size as the source; radius 0 returns the same pixels.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each line of len pixels (stride step) over 2*radius+1 neighbours. */
    private void blur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so edge pixels average fewer neighbours:
                // with radius 2 at i=0, k runs from 0 to 2 and n is 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in the range 0 to 255 even when the top bit
                    // is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division truncates each channel average.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        // The radius is part of the id, so blurs with different radii are cached separately.
        return "FastBlurUtil(radius=" + radius + ")";
    }
}
