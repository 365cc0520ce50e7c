package com.ralnoro.jms;

import android.os.Environment;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/** App-wide state: the cache/download folder, the last list item opened and the third-party login platform. */
public class WomediaConstants {
    /** Set again by WelcomeActivity (app-private storage when no external storage is mounted). */
    public static String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "wulumuqi";
    /** Position of the list item opened last; -1 = none. */
    public static int readNewsItem = -1;
    /**
     * Null until assigned; holds the SHARE_MEDIA platform a third-party login used.
     */
    public static SHARE_MEDIA THREAD_LOGIN_TYPE;
}
