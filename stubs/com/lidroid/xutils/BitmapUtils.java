// Stand-in for xUtils 2's BitmapUtils: loads pictures over HttpURLConnection on background threads, keeps a small memory cache, shows them on the main looper.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 16, 16 << 20)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Map<View, String> SHOWING = new WeakHashMap<>(); // view -> url it should show; main thread only
    private final Context context;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "xutils-bitmap");
        t.setDaemon(true);
        return t;
    });
    private boolean paused;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /** diskCachePath is accepted; pictures are cached in memory only. */
    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pool.allowCoreThreadTimeOut(true);
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        config.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        config.loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
        config.bitmapConfig = bitmapConfig;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
        config.maxSize = maxSize;
        return this;
    }

    public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
        config.showOriginal = showOriginal;
        return this;
    }

    /**
     * The argument is ignored here and nothing is ever written to disk, whereas xUtils 2 turns its
     * disk cache on or off with it.
     */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    public BitmapUtils configThreadPoolSize(int size) {
        if (size > 0) {
            if (size > pool.getMaximumPoolSize()) pool.setMaximumPoolSize(size);
            pool.setCorePoolSize(size);
            pool.setMaximumPoolSize(size);
        }
        return this;
    }

    /** Used by PauseOnScrollListener: while paused, no new picture starts loading. */
    public void setPaused(boolean pause) {
        synchronized (pool) {
            paused = pause;
            pool.notifyAll();
        }
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if (container == null) return;
        BitmapDisplayConfig c = config.copy();
        SHOWING.put(container, String.valueOf(uri));
        if (uri == null || uri.isEmpty()) {
            failed(container, uri, callBack, c);
            return;
        }
        String key = c.showOriginal || c.maxSize == null ? uri : uri + "#" + c.maxSize.getWidth() + "x" + c.maxSize.getHeight();
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            completed(container, uri, callBack, c, cached, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (c.loadingImage != 0) setDrawable(container, context.getDrawable(c.loadingImage));
        pool.execute(() -> {
            Bitmap bitmap = load(uri, c);
            if (bitmap != null) CACHE.put(key, bitmap);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!uri.equals(SHOWING.get(container))) return; // the view was given another picture meanwhile
                if (bitmap != null) completed(container, uri, callBack, c, bitmap, BitmapLoadFrom.URI);
                else failed(container, uri, callBack, c);
            });
        });
    }

    private Bitmap load(String uri, BitmapDisplayConfig c) {
        try {
            synchronized (pool) {
                while (paused) pool.wait();
            }
            URLConnection con = new URL(uri).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (con instanceof HttpURLConnection && ((HttpURLConnection) con).getResponseCode() >= 300) return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = c.bitmapConfig;
            if (!c.showOriginal && c.maxSize != null && c.maxSize.getWidth() > 0 && c.maxSize.getHeight() > 0) {
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, o);
                o.inJustDecodeBounds = false;
                o.inSampleSize = 1; // halve while both sides stay at least the max size
                while (o.outWidth / (o.inSampleSize * 2) >= c.maxSize.getWidth() && o.outHeight / (o.inSampleSize * 2) >= c.maxSize.getHeight()) {
                    o.inSampleSize *= 2;
                }
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        } catch (Exception e) {
            return null;
        }
    }

    private <T extends View> void completed(T view, String uri, BitmapLoadCallBack<T> callBack, BitmapDisplayConfig c, Bitmap bitmap, BitmapLoadFrom from) {
        if (callBack != null) callBack.onLoadCompleted(view, uri, bitmap, c, from);
        else if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
        else view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    private <T extends View> void failed(T view, String uri, BitmapLoadCallBack<T> callBack, BitmapDisplayConfig c) {
        Drawable d = c.loadFailedImage == 0 ? null : context.getDrawable(c.loadFailedImage);
        if (callBack != null) callBack.onLoadFailed(view, uri, d);
        else if (d != null) setDrawable(view, d);
    }

    private static void setDrawable(View view, Drawable d) {
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(d);
        else view.setBackground(d);
    }
}
