/*
 * Rescales a bitmap by a factor and blurs it with two sliding-window passes: first along rows into
 * separate red, green and blue arrays, then down columns back into the packed pixel array. Each
 * window weights a pixel by radius+1 minus its distance from the centre, so the weights form a
 * triangle. The running sums are updated at each step instead of being recomputed. Edge pixels
 * repeat beyond the borders, and each pixel's alpha is kept.
 */
package app.ui;

import android.graphics.Bitmap;

public class BitmapBlur {

    /**
     * Returns null when original is null or radius is below 1, and a new mutable bitmap otherwise.
     * A scale that rounds a side to zero makes createScaledBitmap throw IllegalArgumentException.
     */
    public Bitmap scaleAndBlur(Bitmap original, float scale, int radius) {
        Bitmap out = null;
        if (original != null) {
            Bitmap scaled = Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * scale), Math.round(original.getHeight() * scale), false);
            // A mutable copy is needed because setPixels at the end writes into it.
            out = scaled.copy(scaled.getConfig(), true);
            if (radius < 1) {
                return null;
            }

            int w = out.getWidth();
            int h = out.getHeight();

            int[] pix = new int[w * h];
            out.getPixels(pix, 0, w, 0, 0, w, h);

            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            int div = radius + radius + 1;

            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];

            int rsum, gsum, bsum;

            int[] vmin = new int[Math.max(w, h)];

            // div2 equals (radius+1) squared, the sum of all triangle weights: for radius 2 the
            // weights 1,2,3,2,1 add up to 9. Each channel is at most 255, so a weighted sum stays
            // below 256*div2 and dv maps every reachable sum directly to its average.
            int div2 = (div + 1) >> 1;
            div2 *= div2;
            int[] dv = new int[256 * div2];
            for (int i = 0; i < dv.length; i++) {
                dv[i] = i / div2;
            }

            // Ring buffer holding the window's div pixels; stackIn marks the centre slot and
            // (stackIn - radius) mod div is the oldest.
            int[][] stack = new int[div][3];

            int[] sir;
            int stackIn;

            // The in sums hold the pixels right of the centre, whose weights rise by one per step;
            // the out sums hold the centre and the pixels left of it, whose weights fall.
            int rinsum, ginsum, binsum;
            int routsum, goutsum, boutsum;
            final int r1 = radius + 1;

            // horizontal pass
            int yi = 0;
            int yw = 0;
            for (int y = 0; y < h; y++) {
                rinsum = ginsum = binsum = 0;
                routsum = goutsum = boutsum = 0;
                rsum = gsum = bsum = 0;
                for (int i = -radius; i <= radius; i++) {
                    // Indexes below zero clamp to the row's first pixel, so the left half of the
                    // first window repeats it.
                    int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    sir = stack[i + radius];
                    sir[0] = ((p & 0xff0000) >> 16);
                    sir[1] = ((p & 0x00ff00) >> 8);
                    sir[2] = (p & 0x0000ff);
                    rsum += sir[0] * (r1 - Math.abs(i));
                    gsum += sir[1] * (r1 - Math.abs(i));
                    bsum += sir[2] * (r1 - Math.abs(i));
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }
                stackIn = radius;

                for (int x = 0; x < w; x++) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    // Each step drops one weight from the left side, evicts the oldest pixel and
                    // loads the one entering on the right. It then raises the right side by one
                    // weight and moves the new centre from the in sums to the out sums.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    sir = stack[(stackIn - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    if (y == 0) {
                        // Right-neighbour offsets, clamped to the last column, are computed on the
                        // first row and reused for every later row.
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }
                    int p = pix[yw + vmin[x]];

                    sir[0] = ((p & 0xff0000) >> 16);
                    sir[1] = ((p & 0x00ff00) >> 8);
                    sir[2] = (p & 0x0000ff);

                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackIn = (stackIn + 1) % div;
                    sir = stack[(stackIn) % div];

                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];

                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];

                    yi++;
                }
                yw += w;
            }
            // vertical pass
            for (int x = 0; x < w; x++) {
                rinsum = ginsum = binsum = 0;
                routsum = goutsum = boutsum = 0;
                rsum = gsum = bsum = 0;
                int yp = -radius * w;
                for (int i = -radius; i <= radius; i++) {
                    // Rows above the top clamp to row 0, and yp stops advancing once i reaches the
                    // last row index, so a short image repeats its bottom row.
                    yi = Math.max(0, yp) + x;

                    sir = stack[i + radius];

                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];

                    rsum += r[yi] * (r1 - Math.abs(i));
                    gsum += g[yi] * (r1 - Math.abs(i));
                    bsum += b[yi] * (r1 - Math.abs(i));

                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }

                    if (i < hm) {
                        yp += w;
                    }
                }
                yi = x;
                stackIn = radius;
                for (int y = 0; y < h; y++) {
                    // Writes the averaged colour and keeps the pixel's alpha byte from the source.
                    pix[yi] = (pix[yi] & 0xFF000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;

                    sir = stack[((stackIn - radius + div) % div)];

                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];

                    if (x == 0) {
                        // Stores the entering row's start offset, clamped to the last row; it is
                        // filled on the first column and reused for the others.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }
                    int p = x + vmin[y];

                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];

                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];

                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;

                    stackIn = (stackIn + 1) % div;
                    sir = stack[stackIn];

                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];

                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];

                    yi += w;
                }
            }
            out.setPixels(pix, 0, w, 0, 0, w, h);
        }
        return out;
    }
}
