package com.ralnoro.jms.myplayer;

import android.util.Log;

/** Log lines of the news-audio player, under one tag. */
public class LogUtil {
	/**
	 * One tag for all player logs, so one logcat filter shows them.
	 */
	private static final String TAG = "ExoPlayer";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
