// Stand-in for libyuv's native converter (com.libyuv.util.YuvUtil), written in Java.
package com.libyuv.util;

public class YuvUtil {

    /**
     * RGB565 pixels (2 bytes each, little-endian, rows srcStride bytes apart) to I420: the Y plane, then U,
     * then V, each chroma sample the average of a 2x2 block. BT.601 limited range, as libyuv uses.
     */
    public static void rgb565ToI420(byte[] src, byte[] dstI420, int srcStride, int width, int height) {
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        int uBase = width * height, vBase = uBase + cw * ch;
        int[] r = new int[4], g = new int[4], b = new int[4];
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int n = 0;
                for (int dy = 0; dy < 2; dy++) {
                    int y = cy * 2 + dy;
                    if (y >= height) continue;
                    for (int dx = 0; dx < 2; dx++) {
                        int x = cx * 2 + dx;
                        if (x >= width) continue;
                        int i = y * srcStride + x * 2;
                        int p = (src[i] & 0xff) | ((src[i + 1] & 0xff) << 8);
                        int rr = (p >> 11) & 0x1f, gg = (p >> 5) & 0x3f, bb = p & 0x1f;
                        r[n] = (rr << 3) | (rr >> 2);
                        g[n] = (gg << 2) | (gg >> 4);
                        b[n] = (bb << 3) | (bb >> 2);
                        dstI420[y * width + x] = (byte) (((66 * r[n] + 129 * g[n] + 25 * b[n] + 128) >> 8) + 16);
                        n++;
                    }
                }
                int sr = 0, sg = 0, sb = 0;
                for (int k = 0; k < n; k++) {
                    sr += r[k];
                    sg += g[k];
                    sb += b[k];
                }
                sr /= n;
                sg /= n;
                sb /= n;
                dstI420[uBase + cy * cw + cx] = (byte) (((-38 * sr - 74 * sg + 112 * sb + 128) >> 8) + 128);
                dstI420[vBase + cy * cw + cx] = (byte) (((112 * sr - 94 * sg - 18 * sb + 128) >> 8) + 128);
            }
        }
    }
}
