/*
 * Picasso transformation that blurs a bitmap. It shrinks the bitmap by SAMPLING, then runs a
 * horizontal and a vertical box blur of radius RADIUS twice over the pixel array. It returns the
 * small ARGB_8888 result and recycles the scaled copy and the source.
 */
package com.selrano.paizhuli.util.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * 模糊图片：先缩小，再做两遍盒式模糊。
 */
public class BlurTransformation implements Transformation {
    private static final int RADIUS = 4;
    private static final int SAMPLING = 4;

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // At least 1 pixel on each side: 1000x30 becomes 250x7, and 3x3 becomes 1x1.
        int w = Math.max(1, source.getWidth() / SAMPLING);
        int h = Math.max(1, source.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            // The first call walks each of the h rows (step 1, rows w apart) from pixels into tmp.
            // The second walks each of the w columns (step w) back into pixels, so each pass ends
            // with the result in pixels.
            boxBlur(pixels, tmp, w, h, 1, w);   // 横向
            boxBlur(tmp, pixels, h, w, w, 1);   // 纵向
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        if (small != source) {
            small.recycle();
        }
        // Picasso requires transform to recycle the source when it returns a different bitmap.
        source.recycle();
        return result;
    }

    /** 沿一个方向做均值模糊：lines 条线，每条 len 个像素，step 为线内步长，lineStep 为线间步长。 */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends of the line and divided by its real count n:
                // with radius 4 the first pixel averages 5 values and inner pixels average 9.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha values above 127 positive.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String key() {
        // The key includes both parameters, so Picasso caches this result separately from other
        // transformations.
        return "blur(" + RADIUS + "," + SAMPLING + ")";
    }
}
