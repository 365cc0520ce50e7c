package com.ralnoro.jms.view;

import android.content.Context;

/** Screen size of the device. */
public class GetDeviceInfo {

	public static int getScreenWidth(Context context) {
		// Pixels, same value as ScreenUtils.getWight.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
