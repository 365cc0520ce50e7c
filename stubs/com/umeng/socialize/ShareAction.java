// Stand-in for UMeng share's ShareAction: nothing leaves the machine; share() reports success on the main looper, open() shows no board and picks the first listed platform.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    /** The last ShareAction shared, for a test to read. */
    public static ShareAction lastShared;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public SHARE_MEDIA platform;
    public Object media;
    private SHARE_MEDIA[] displayList = {};
    private ShareBoardlistener board;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener board) {
        this.board = board;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        lastShared = this;
        SHARE_MEDIA p = platform;
        UMShareListener l = callback;
        if (l == null) return;
        MAIN.post(() -> {
            l.onStart(p);
            l.onResult(p);
        });
    }

    public void open() {
        if (displayList.length == 0) return;
        SHARE_MEDIA p = displayList[0];
        MAIN.post(() -> board.onclick(null, p));
    }
}
