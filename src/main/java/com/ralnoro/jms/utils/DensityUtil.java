/*
 * Converts dp to whole pixels by density, rounding to nearest: 1.5 dp at density 1.5 gives (int)
 * 2.75 = 2.
 */
package com.ralnoro.jms.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
