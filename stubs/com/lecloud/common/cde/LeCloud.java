// Stand-in for the LeCloud SDK's LeCloud entry point: there is no playback engine to start or release.
package com.lecloud.common.cde;

import android.content.Context;

public final class LeCloud {
    private LeCloud() {
    }

    public static void init(Context context) {
    }

    public static void destory() {
    }
}
