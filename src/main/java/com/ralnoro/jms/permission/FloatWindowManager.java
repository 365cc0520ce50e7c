package com.ralnoro.jms.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** Permission check for the player's floating window (drawing over other apps). */
public class FloatWindowManager {
	private static FloatWindowManager instance;

	/**
	 * Created on first use; synchronized so only one is ever made.
	 */
	public static synchronized FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}

	/**
	 * True when the app may show a floating window. Otherwise it opens the system setting where the
	 * user can allow it, and returns false.
	 */
	public boolean applyOrShowFloatWindow(Context context) {
		// Before API 23 the overlay permission is granted at install, so there is nothing to ask.
		if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context)) {
			return true;
		}
		// The package URI opens the setting for this app directly.
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
		// Needed because the context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return false;
	}
}
