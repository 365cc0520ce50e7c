package com.ralnoro.jms.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnoro.jms.WomediaConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Media helpers: file downloads (the splash video, weather pictures) and a box blur.
 */
public class MediaUtil {

    /** Downloads the splash video to SAVE_DIR/fileName in the background and records it for the next start. */
    public static void downloadVideo(final Context context, final String url, String fileName) {
        final File file = new File(WomediaConstants.SAVE_DIR, fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                    // Recorded only after a complete download, so a failure never points the next
                    // start at a missing file.
                    SPCommonUtil.saveWelcomeVideoUrl(context, url);
                    SPCommonUtil.saveWelcomeVideoLocal(context, file.getPath());
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    /** Fetches url into file (through a temporary file, so a broken download leaves no file). */
    public static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        File tmp = new File(file.getPath() + ".tmp");
        try (InputStream in = conn.getInputStream()) {
            // Folders are made only once the connection has succeeded.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // A failed rename counts as an error, so the caller records nothing.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            conn.disconnect();
            // After a successful rename tmp is gone; this only removes leftovers of a failure.
            tmp.delete();
        }
    }

    /** Box blur: each pass averages hRadius pixels to each side horizontally, then vRadius vertically. */
    public static Bitmap boxBlurFilter(Bitmap bmp, int hRadius, int vRadius, int iterations) {
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        // Two buffers of w*h pixels that trade roles on each pass.
        int[] in = new int[w * h], out = new int[w * h];
        bmp.getPixels(in, 0, w, 0, 0, w, h);
        for (int i = 0; i < iterations; i++) {
            // Each pass writes its result transposed. The vertical pass blurs the transposed rows
            // and transposes back, so after each iteration in holds the upright result.
            blur(in, out, w, h, hRadius);
            blur(out, in, h, w, vRadius);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(in, 0, w, 0, 0, w, h);
        return result;
    }

    /** Blurs the rows of src (w x h) and writes them transposed into dst (h x w). */
    private static void blur(int[] src, int[] dst, int w, int h, int r) {
        // Window of 2r+1 pixels, e.g. 5 for r = 2.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    // Samples beyond the edge repeat the border pixel.
                    int p = src[row + Math.min(w - 1, Math.max(0, x + k))];
                    // Unsigned shift, so alpha of 128 or more is not sign-extended.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                // Integer division truncates, e.g. 255, 255 and 0 with r = 1 give 170; every
                // channel stays within 0..255.
                dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
            }
        }
    }
}
