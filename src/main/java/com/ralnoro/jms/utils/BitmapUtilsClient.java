package com.ralnoro.jms.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * xUtils BitmapUtils for a screen. Each caller gets its own, because callers set their own
 * default loading/failure images on it.
 */
public class BitmapUtilsClient {

    public static BitmapUtils getBitmapUtils(Context context) {
        // A new instance on every call; nothing is shared between callers.
        return new BitmapUtils(context);
    }
}
