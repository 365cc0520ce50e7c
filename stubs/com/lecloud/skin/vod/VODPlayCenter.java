// Stand-in for the LeCloud on-demand player VODPlayCenter: decodes nothing; a black panel naming the video, states 2 play/3 pause/7 resume/6 stop/-1 error reported at once, position = time spent playing.
package com.lecloud.skin.vod;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;

public class VODPlayCenter {
    private final FrameLayout view;
    private final TextView label;
    private OnClickCallback clickCallback;
    private PlayerStateCallback stateCallback;
    private String title = "";
    private int state;
    private long played;
    private long since = -1;
    private boolean fullScreen;

    public VODPlayCenter(Context context, boolean multiScreen) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        view.addView(label, new FrameLayout.LayoutParams(-1, -1));
        view.setOnClickListener(v -> {
            fullScreen = !fullScreen;
            if (clickCallback != null) clickCallback.onClick(fullScreen ? 0 : 1);
        });
        show();
    }

    public View getPlayerView() {
        return view;
    }

    public void setOnClickCallback(OnClickCallback callback) {
        clickCallback = callback;
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        stateCallback = callback;
    }

    public void bindDownload(DownloadCenter downloadCenter) {
    }

    public void playVideo(String uu, String vu, String userKey, String token, String title) {
        playVideo(uu, vu, userKey, token, title, false);
    }

    public void playVideo(String uu, String vu, String userKey, String token, String title, boolean flag) {
        this.title = title == null ? "" : title;
        played = 0;
        since = -1;
        if (TextUtils.isEmpty(uu) || TextUtils.isEmpty(vu)) {
            report(-1);
            return;
        }
        since = SystemClock.uptimeMillis();
        report(2);
    }

    public void pauseVideo() {
        if (since < 0) return;
        played = getCurrentPosition();
        since = -1;
        report(3);
    }

    public void resumeVideo() {
        if (state != 3) return;
        since = SystemClock.uptimeMillis();
        report(7);
    }

    public void destroyVideo() {
        played = getCurrentPosition();
        since = -1;
        report(6);
    }

    public long getCurrentPosition() {
        return since < 0 ? played : played + SystemClock.uptimeMillis() - since;
    }

    public int getCurrentPlayState() {
        return state;
    }

    private void report(int newState) {
        state = newState;
        show();
        if (stateCallback != null) stateCallback.onStateChange(newState);
    }

    private void show() {
        String s = state == 2 || state == 7 ? "播放中" : state == 3 ? "已暂停" : state == 6 ? "已停止" : state == -1 ? "播放出错" : "";
        label.setText("视频播放器占位（乐视云播放器替身）\n" + title + "\n" + s);
    }
}
