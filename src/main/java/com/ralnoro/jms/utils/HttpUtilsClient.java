package com.ralnoro.jms.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * The one xUtils HttpUtils that the screens send their requests with.
 */
public class HttpUtilsClient {

    private static HttpUtils httpUtils;

    /**
     * Created on first call and shared by all callers; the context is not kept.
     */
    public static synchronized HttpUtils getHttpClient(Context context) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}
