// Stand-in for the LeCloud SDK's DownloadCenter: one instance that downloads nothing.
package com.lecloud.download.control;

import android.content.Context;

public class DownloadCenter {
    private static DownloadCenter instance;

    public static synchronized DownloadCenter getInstances(Context context) {
        if (instance == null) instance = new DownloadCenter();
        return instance;
    }

    public void allowShowMsg(boolean show) {
    }
}
