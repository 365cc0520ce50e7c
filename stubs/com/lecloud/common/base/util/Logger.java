// Stand-in for the LeCloud SDK's Logger: writes to android.util.Log.
package com.lecloud.common.base.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
