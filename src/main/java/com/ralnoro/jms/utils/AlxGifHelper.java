/*
 * Downloads a GIF on a background thread into the app cache while showing percent progress on the
 * wheel and text, then shows it in the GifImageView at the given width, keeping its aspect ratio.
 * The cache name comes from the URL's hash, so a later call for the same URL skips the download.
 * Bytes go to a .tmp file that is renamed only after a complete read, and show always runs on the
 * UI thread.
 */
package com.ralnoro.jms.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows a GIF from a URL: downloads it to the cache folder (once) with its progress on a wheel
 * and a percent text, then plays it in the GifImageView at the given width.
 */
public class AlxGifHelper {

    public static void displayImage(final String url, final GifImageView gifView, final ProgressWheel wheel,
                                    final TextView tvProgress, final int width) {
        // The name is the hex of the URL hash; a hash of 255, for example, gives gif_ff.gif.
        final File file = new File(gifView.getContext().getCacheDir(), "gif_" + Integer.toHexString(url.hashCode()) + ".gif");
        if (file.exists()) {
            show(file, gifView, wheel, tvProgress, width);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // -1 when the server sends no length; then no progress is posted and the wheel
                    // stays as it is until show hides it.
                    int total = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int done = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // Fraction from 0 to 1; 4096 of 16384 bytes posts 0.25 to the
                                // wheel and "25%" to the text.
                                final float p = (float) done / total;
                                // Views may only be touched on the UI thread, so each buffer read
                                // posts its update there.
                                wheel.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        wheel.setProgress(p);
                                        tvProgress.setText((int) (p * 100) + "%");
                                    }
                                });
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }
                    tmp.renameTo(file);
                } catch (Exception e) {
                    // Any failure removes the partial .tmp file; the final file is never created,
                    // so show only hides the progress views.
                    tmp.delete();
                }
                // Posted whether or not the download worked; show checks for the file itself.
                gifView.post(new Runnable() {
                    @Override
                    public void run() {
                        show(file, gifView, wheel, tvProgress, width);
                    }
                });
            }
        }).start();
    }

    private static void show(File file, GifImageView gifView, ProgressWheel wheel, TextView tvProgress, int width) {
        wheel.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        if (!file.exists()) {
            return;
        }
        try {
            GifDrawable drawable = new GifDrawable(file);
            ViewGroup.LayoutParams lp = gifView.getLayoutParams();
            if (lp != null && drawable.getIntrinsicWidth() > 0) {
                lp.width = width;
                // Height keeps the aspect ratio: width 600 with a 400x300 GIF gives 600*300/400 =
                // 450.
                lp.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                gifView.setLayoutParams(lp);
            }
            gifView.setImageDrawable(drawable);
        } catch (Throwable e) {
            // not a readable GIF (or no GIF decoder on this platform): the splash stays as it is
            file.delete();
        }
    }
}
