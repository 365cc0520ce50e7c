// Stand-in for xUtils 2's BitmapDisplayConfig: the loading/failed images and decode limits that BitmapUtils uses for one display.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig implements Cloneable {
    public int loadingImage; // drawable resource id, 0 = none
    public int loadFailedImage;
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    public BitmapSize maxSize; // null = no limit
    public boolean showOriginal;

    public BitmapDisplayConfig copy() {
        try {
            return (BitmapDisplayConfig) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
