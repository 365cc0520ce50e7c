/*
 * Plays a network video with a MediaPlayer drawn on a SurfaceView sized to 16:9, and offers the
 * same action bar and share board as the other video screen. onCreate reads the extras only for
 * sharing, sizes the surface, registers the surface callback and creates the player. Playback
 * starts from surfaceCreated through play(), which resets, configures and prepares asynchronously.
 * The position field carries the playback point across surface loss: surfaceDestroyed saves it and
 * stops, and surfaceCreated plays again and seeks to it. Tapping the surface toggles pause and
 * start, and onDestroy releases the player.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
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

public class VideoNewActivity extends Activity {
    @ViewInject(R.id.actionbar)
    private RelativeLayout actionbar;
    private ShareAction mShareAction;
    @ViewInject(R.id.layout_player)
    private RelativeLayout layout_player;//视频播放器视图
    private String link;
    private String title;
    private String des;
    private DisplayMetrics metric;
    private UMImage shareImage;
    /**
     * Created in onCreate and shared by the surface callback, the completion and click listeners
     * and play(); it is released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private UMShareListener mUMShareListener;
    private String sharelink;
    @ViewInject(R.id.surfaceview)
    private SurfaceView surfaceView;
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_layout);
        ViewUtils.inject(this);
        settingActionBar();
        Intent intent = getIntent();
        link = intent.getStringExtra("link");
        // Same query trimming as in onCreate; here link is used only as the fallback share URL.
        if (link != null && link.indexOf("?") > 0)
            link = link.substring(link.indexOf("?") + 1);
        title = intent.getStringExtra("title");
        sharelink = intent.getStringExtra("sharelink");
        String sharePic = intent.getStringExtra("sharePic");
        if (TextUtils.isEmpty(sharePic)) {
            shareImage = new UMImage(this, R.drawable.ic_launcher);//分享图标
        } else {
            shareImage = new UMImage(this, sharePic);//分享图片
        }
        des = intent.getStringExtra("des");
        if (TextUtils.isEmpty(title))
            title = getResources().getString(R.string.app_name);
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Womedia.getInstance(VideoNewActivity.this).toast(R.string.share_suc_str);

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                Womedia.getInstance(VideoNewActivity.this).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
        };
        mShareAction = new ShareAction(this).setDisplayList(displaylist).withText(des).withMedia(shareImage)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform s, SHARE_MEDIA share_media) {
                        // Prefers sharelink, otherwise the trimmed link.
                        UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink)?link:sharelink);
                        web.setTitle(title);//标题
                        web.setThumb(shareImage);  //缩略图
                        web.setDescription(des);//描述
                        new ShareAction(VideoNewActivity.this)
                                .withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mUMShareListener)
                                .share();
                    }
                });
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Stored as a float so that width*9/16 below is not integer division. For example, 1080 px
        // gives 607.5, which the cast cuts to a height of 607.
        float width = metric.widthPixels; // 屏幕宽度（像素）
        Log.e("width", width + "");
        // 宽度铺满，高度按16:9计算
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,(int)(width*9/16));
        // Copying the plain params keeps MATCH_PARENT width and the computed height, with no
        // layout rules.
        RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(params);

        surfaceView.setLayoutParams(layout);
        // setType is deprecated, and current platform versions ignore it.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurceCallBack());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // After a normal completion isPlaying is false, so play() runs again and the video
                // loops from the start.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(0);
                } else {
                    play();
                }
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap pauses while playing and otherwise calls start. Calling start before
                // prepare has finished would be an illegal state for MediaPlayer.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        });
    }
    /**
     * Milliseconds. The starting value of 1 lets the first surfaceCreated pass its check and seek
     * to 1 ms. After that it holds the point saved in surfaceDestroyed.
     */
    private int position = 1;
    private final class SurceCallBack implements
            SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (position > 0) {
                play();
                // The seek waits for the asynchronous prepare: seekTo is not allowed while preparing.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mediaPlayer.seekTo(position);
                        mediaPlayer.start();
                    }
                });
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1,
                                   int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The position is saved only while playing. If the video was paused, position keeps
            // its earlier value and the player is not stopped.
            if (mediaPlayer.isPlaying()) {
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }
    }

    /**
     * reset() makes setDataSource legal from any state. setDisplay needs a live surface, which is
     * why play() runs from surfaceCreated or on completion. An exception from setting the source
     * or the display is only printed, and the player is not prepared.
     */
    private void play() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.setDataSource("http://video-cdn.example/v/demo.mp4");
            mediaPlayer.prepareAsync();
            // This still takes effect after prepareAsync, because the prepared callback is
            // delivered later.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void settingActionBar() {
        ImageView leftImage = findViewById(R.id.left_image);
        TextView textView = findViewById(R.id.actionbar_title);
        ImageView rightImage = findViewById(R.id.right_image);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setImageResource(R.drawable.back_icon);
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        rightImage.setImageResource(R.drawable.news_share_icon_white);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareAction.open();
            }
        });
        textView.setVisibility(View.GONE);
    }

    @Override
    public Resources getResources() {
        // Same reset to a default configuration as in the other video screen.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native player; nothing may use mediaPlayer after this.
        mediaPlayer.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share API so it can finish share flows that return here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }
}
