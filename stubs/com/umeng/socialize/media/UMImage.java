// Stand-in for UMeng share's UMImage: an image to share, from a drawable id or a URL; only the id is kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
    }
}
