// Stand-in for the LeCloud SDK's LogUtils: the stand-in keeps no log cache, so there is nothing to clear.
package com.lecloud.common.base.util;

public final class LogUtils {
    private LogUtils() {
    }

    public static void clearLog() {
    }
}
