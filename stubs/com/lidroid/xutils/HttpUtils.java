// Stand-in for xUtils 2's HttpUtils: GET/POST and downloads over HttpURLConnection on a background pool, callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Object[]> cache = new HashMap<>(); // url -> {time stored, response text}
    private int soTimeout = 15000;
    private long cacheExpiry;

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    /** GET responses of this instance are kept in memory and reused for this many milliseconds. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        post(callBack::onStart);
        POOL.execute(() -> {
            try {
                String text = method == HttpMethod.GET ? cached(url) : null;
                if (text == null) {
                    HttpURLConnection con = (HttpURLConnection) open(url);
                    con.setRequestMethod(method.name());
                    if (method == HttpMethod.POST) {
                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", params.getContentType());
                        try (OutputStream out = con.getOutputStream()) {
                            params.writeTo(out);
                        }
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    transfer(con, bytes);
                    text = new String(bytes.toByteArray(), charset(con.getContentType()));
                    if (method == HttpMethod.GET && cacheExpiry > 0) {
                        synchronized (cache) {
                            cache.put(url, new Object[]{System.currentTimeMillis(), text});
                        }
                    }
                }
                ResponseInfo<T> info = new ResponseInfo<>((T) text);
                post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                fail(callBack, e);
            }
        });
    }

    /** Downloads url into the file target; autoResume and autoRename are accepted but each download starts afresh under the given name. */
    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        post(callBack::onStart);
        POOL.execute(() -> {
            File file = new File(target);
            try {
                URLConnection con = open(url);
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    transfer(con, out);
                }
                ResponseInfo<File> info = new ResponseInfo<>(file);
                post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                file.delete();
                fail(callBack, e);
            }
        });
    }

    private String cached(String url) {
        synchronized (cache) {
            Object[] e = cache.get(url);
            if (e == null) return null;
            if (System.currentTimeMillis() - (Long) e[0] < cacheExpiry) return (String) e[1];
            cache.remove(url);
            return null;
        }
    }

    private URLConnection open(String url) throws Exception {
        StringBuilder encoded = new StringBuilder(); // non-ASCII bytes and spaces are %-encoded, as xUtils sends them
        for (byte c : url.getBytes("UTF-8")) {
            if (c < 0 || c == ' ') encoded.append(String.format("%%%02X", c & 0xff));
            else encoded.append((char) c);
        }
        URLConnection con = new URL(encoded.toString()).openConnection(); // honours the JVM proxy settings
        con.setConnectTimeout(15000);
        con.setReadTimeout(soTimeout);
        return con;
    }

    private static void transfer(URLConnection con, OutputStream out) throws Exception {
        if (con instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) con).getResponseCode();
            if (code >= 300) throw new HttpException("HTTP " + code + " " + ((HttpURLConnection) con).getResponseMessage());
        }
        try (InputStream in = con.getInputStream()) {
            in.transferTo(out);
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static void fail(RequestCallBack<?> callBack, Exception e) {
        HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        post(() -> callBack.onFailure(he, he.getMessage()));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
