/*
 * Plays one on-demand video whose uu and vu ids are read from the query part of the "link" extra,
 * and offers a share board for it. onCreate fills title, description and share image with defaults
 * when extras are empty, then, only if both ids are present, creates the player, adds its view to
 * layout_player, starts playback and builds the share action; otherwise it toasts and returns
 * without a player. The lifecycle methods share mPlayerView and isBackground: onPause pauses and
 * sets the flag, onResume resumes or restarts playback only after such a pause, and onDestroy
 * releases the player and the SDK. Share results reach the share SDK through onActivityResult.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;

@ContentView(R.layout.activity_video_layout)
public class NewVideoActivty extends ActionBarBaseActivity {

    // 播放器
    private VODPlayCenter mPlayerView;
    @ViewInject(R.id.layout_player)
    private RelativeLayout layout_player;

    private String title;
    private String id,link;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private ShareAction mShareAction;
    /**
     * sharelink is what the web card points at; when it is empty the card falls back to link,
     * which by then holds only its query string.
     */
    private String sharelink,des;
    private UMImage shareImage;

    // 分享结果回调
    private UMShareListener mUMShareListener;
    /**
     * Set by onPause and cleared in onDestroy; onResume touches playback only while it is true.
     */
    private boolean isBackground = false;

    /**
     * Video ids taken from link in onCreate and reused by onResume to request playback again; they
     * stay empty when link lacks them.
     */
    String uu = "";
    String vu = "";
    /**
     * Platforms offered on the share board, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* 初始化SDK */
        super.onCreate(savedInstanceState);
        // The player SDK is started before any player object is made; onDestroy releases it last.
        LeCloud.init(getApplicationContext());
        ViewUtils.inject(this);
        settingActionBar();


        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        link = intent.getStringExtra("link");
        // Only the text after the first "?" is kept, so "x/play?uu=a&vu=b" becomes "uu=a&vu=b". A
        // "?" at index 0 is not stripped, since the test is > 0.
        if (link.indexOf("?") > 0) {
            link = link.substring(link.indexOf("?")+1);
        }

        title = intent.getStringExtra("title");
        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);
        } else {
            shareImage = new UMImage(this, sharePic);
        }
        des = intent.getStringExtra("des");
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
        if (TextUtils.isEmpty(des)) {
            des = getResources().getString(R.string.share_content);
        }

        // Both "uu=" and "vu=" must appear in the query, or no player or share action is made;
        // mPlayerView and mShareAction then stay null, and the null checks in the lifecycle
        // methods and the share button skip them.
        if (TextUtils.isEmpty(link) || link.indexOf("uu=") < 0 || link.indexOf("vu=") < 0) {
            Womedia.getInstance(this).toast("视频网络地址不正确！");
            return;
        } else {
            ArrayMap<String, String> lm = new ArrayMap<>();
            // Pairs split on "&" and then "=". Only the first two parts are kept, so "a=b=c" maps
            // a to b. The limit -1 keeps an empty value, so a pair like "uu=" maps uu to "".
            String temp[] = link.split("&");
            for (String s : temp) {
                // Parts with no "=", or starting with "=", are skipped; a repeated key keeps its
                // last value.
                if (s.indexOf("=") > 0) {
                    String[] ss = s.split("=", -1);
                    lm.put(ss[0], ss[1]);
                }
            }
            // The checks above match substrings, so a query holding only "xuu=1" passes them but
            // yields null here, since the key is "xuu".
            uu = lm.get("uu");
            vu = lm.get("vu");


            // 点播播放类实例 参数1：上下文 参数2：是否开启多款型切换功能
            mPlayerView = new VODPlayCenter(NewVideoActivty.this, true);
            layout_player.addView(mPlayerView.getPlayerView());
            // 播放器界面点击事件回调
            mPlayerView.setOnClickCallback(new OnClickCallback() {
                @Override
                public void onClick(int currentState) {
                    // The callback only logs; states other than 0 and 1 are ignored.
                    if (currentState == 0) {
                        Log.i("VODActivity", "切换全屏");
                    } else if (currentState == 1) {
                        Log.i("VODActivity", "切换半屏");
                    }
                }
            });
            // 接收播放各种状态信息的回调
            mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

                boolean lastSeek = true;

                @Override
                public void onStateChange(int state, Object... obj) {
                    if (state == 3) {
                        // 当前播放器状态为暂停播放状态
                        Logger.e("onStateChange", "PLAYER_VIDEO_PAUSE position:" + mPlayerView.getCurrentPosition());
                    } else if (state == 2) {
                        // 当前播放器状态为开始播放状态
                        Logger.e("onStateChange", "PLAYER_VIDEO_PLAY");
                    } else if (state == 7) {
                        // 当前播放器状态为恢复播放状态
                        Logger.e("onStateChange", "PLAYER_VIDEO_RESUME");
                    } else if (state == 6) {
                        // 当前播放器状态为停止播放状态
                        Logger.e("onStateChange", "PLAYER_STOP position:" + mPlayerView.getCurrentPosition());
                    } else if (state == -1) {
                        // 当前播放器状态为错误播放状态
                        Logger.e("onStateChange", "PLAYER_ERROR");
                    }
                }
            });
            // The player is bound to the shared download center, whose own messages are switched
            // off.
            mPlayerView.bindDownload(DownloadCenter.getInstances(this));
            DownloadCenter.getInstances(this).allowShowMsg(false);

            /* 播放 参数1：uu 参数2：vu 参数3：点播结点code 参数4：单点登录 参数5：视频标题 */
            mPlayerView.playVideo(uu, vu, "257392", "", title, true);

            // Only success and error reach the user, as toasts; start and cancel do nothing.
            mUMShareListener = new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Womedia.getInstance(NewVideoActivty.this).toast(R.string.share_suc_str);
                }

                @Override
                public void onStart(SHARE_MEDIA media) {
                }


                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Womedia.getInstance(NewVideoActivty.this).toast(R.string.share_fail_str);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                }
            };

            // Picking a platform on this board builds a second ShareAction that sends a web card
            // (address, title, thumbnail, description) to that platform, with mUMShareListener as
            // callback.
            mShareAction = new ShareAction(this).setDisplayList(displaylist).withText(des).withMedia(shareImage)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink) ? link
                                    : sharelink);
                            web.setTitle(title);//标题
                            web.setThumb(shareImage);  //缩略图
                            web.setDescription(des);//描述
                            new ShareAction(NewVideoActivty.this).withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(mUMShareListener)
                                    .share();
                        }
                    });
        }
    }


    private void settingActionBar() {
        // Left image closes the screen with a slide-out, right image opens the share board, and
        // the title is hidden.
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewVideoActivty.this.finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setImageResource(R.drawable.news_share_icon_white);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 视频地址无效时分享面板未创建
                if (mShareAction != null) {
                    mShareAction.open();
                }
            }
        });
        actionBarTitle.setVisibility(View.GONE);
    }



    @Override
    protected void onResume() { // 设置视频继续播放
        super.onResume();
        if (mPlayerView != null) {
            // isBackground is only set after an onPause, so the first onResume does not start
            // playback twice.
            if (isBackground) {
                if (mPlayerView.getCurrentPlayState() == 3) {// 判断当前视频的播放状态是否为暂停状态
                    mPlayerView.resumeVideo();
                } else {
                    // Any state other than paused, such as stopped (6) or error (-1), leads to a
                    // fresh playVideo with the saved ids and an empty node code.
                    Logger.e("VODActivity", "已回收，重新请求播放");
                    mPlayerView.playVideo(uu, vu, "", "",title);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.pauseVideo();// 暂停页面播放视频
            isBackground = true;
        }
    }

    @Override
    protected void onDestroy() { /* 销毁播放器，移除添加的层 */
        // Teardown order: destroy the player, drop its view, clear the reference, then after
        // super.onDestroy clear the log cache and release the SDK, after the player that uses it
        // is gone.
        if (mPlayerView != null) {
            mPlayerView.destroyVideo();
        }
        layout_player.removeAllViews();
        mPlayerView = null;
        Logger.e("VODActivity", "onDestroy");
        super.onDestroy();
        isBackground = false;
        /* 清空日志记录缓存 */
        LogUtils.clearLog();
        /* 释放SDK占用的资源 */
        LeCloud.destory();

    }

    /**
     * @功能描述 : 第三方分享返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the share SDK, which uses it to finish platform
        // shares and report to mUMShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            }
        } else {
        }
    }
}
