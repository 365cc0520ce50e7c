// Stand-in for UMeng share's ShareAction: nothing leaves the machine; share() reports success on the main looper, open() shows no board and picks boardChoice if listed, else the first listed platform.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Arrays;

public class ShareAction {
    /** The platform the next open() picks when it is in the display list (a test may set it). */
    public static SHARE_MEDIA boardChoice;
    /** The last ShareAction shared, for a test to read. */
    public static ShareAction lastShared;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public SHARE_MEDIA platform;
    public String text;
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
        this.text = text;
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
            if (p == null) l.onError(null, new IllegalStateException("no platform"));
            else l.onResult(p);
        });
    }

    public void open() {
        if (displayList.length == 0) return;
        SHARE_MEDIA p = Arrays.asList(displayList).contains(boardChoice) ? boardChoice : displayList[0];
        MAIN.post(() -> {
            if (board != null) board.onclick(null, p);
            else setPlatform(p).share();
        });
    }
}
