/*
 * Plays an on-demand video through the player library inside layout_player when the "link" extra
 * carries uu and vu parameters, and offers a share board for the same page. onCreate reads the
 * intent extras, cuts link down to its query part and fills in defaults for title and description.
 * It then either builds the player, wires state logging and the download center and starts
 * playback, or shows an error toast. onPause pauses playback and sets isBackground, so onResume
 * only resumes or re-requests after a real pause; onDestroy tears the player down and shuts the
 * library. The right action-bar icon opens the share board built in onCreate.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.base.util.Logger;
import com.lecloud.common.cde.LeCloud;
import com.lecloud.download.control.DownloadCenter;
import com.lecloud.skin.OnClickCallback;
import com.lecloud.skin.PlayerStateCallback;
import com.lecloud.skin.vod.VODPlayCenter;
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

public class VideoActivty extends Activity {
	@ViewInject(R.id.actionbar)
	private RelativeLayout actionbar;
	private ShareAction mShareAction;
	@ViewInject(R.id.layout_player)
	private RelativeLayout layout_player;//视频播放器视图
	/**
	 * Stays null when link lacks uu or vu, which is why every lifecycle method checks it before
	 * use.
	 */
	private VODPlayCenter mPlayerView;
	private String link;
	private String title;
	private String des;
	private UMImage shareImage;
	private UMShareListener mUMShareListener;
	private String sharelink;
	/**
	 * Set only in onPause and cleared in onDestroy; it gates the restart logic in onResume.
	 */
	private boolean isBackground=false;
	/**
	 * Kept as fields so onResume can request the same video again after the player has been
	 * recycled.
	 */
	String uu = "";
	String vu = "";
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_layout);
		// Must follow setContentView, because the injected views and those found in
		// settingActionBar come from that layout.
		ViewUtils.inject(this);
		settingActionBar();
		Intent intent = getIntent();
		link = intent.getStringExtra("link");
		// Keeps only the text after the first '?', so "p?uu=a&vu=b" becomes "uu=a&vu=b"; a '?' at
		// index 0 is left in place.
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
		if (TextUtils.isEmpty(des))
			des = getResources().getString(R.string.share_content);
		// The test only looks for the substrings, so the player branch runs even when the parsed
		// map later lacks an exact "uu" or "vu" key.
		if(!TextUtils.isEmpty(link) && link.indexOf("uu=")>=0 && link.indexOf("vu=")>=0){
			// 1.初始化LeCloud
			LeCloud.init(getApplicationContext());

			// 2.解析链接中的参数
			ArrayMap<String, String> params = new ArrayMap<String, String>();
			String[] params_t = link.split("&");
			for (String p_t :params_t){
				if(p_t.indexOf("=")>0){
					// A limit of -1 keeps empty values, so "vu=" yields "". Pieces whose '=' is
					// missing or at index 0 are skipped, and for "a=b=c" only "b" is stored. A
					// repeated key keeps its last value.
					String p[] = p_t.split("=", -1);
					params.put(p[0], p[1]);
				}
			}
			// 设置用户参数
			uu = params.get("uu");
			vu = params.get("vu");
			// 3.创建VODPlayCenter控制器对象
			mPlayerView = new VODPlayCenter(this, true);
			RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			pl.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The player view fills layout_player and is centered in it.
			layout_player.addView(mPlayerView.getPlayerView(), pl);


			// 4.设置相关回调监听
			mPlayerView.setOnClickCallback(new OnClickCallback() {
				@Override
				public void onClick(int id) {
				}
			});

			//播放状态变化回调，记录暂停、播放、继续、停止、出错
			mPlayerView.setPlayerStateCallback(new PlayerStateCallback() {

				boolean lastSeek = true;

				@Override
				public void onStateChange(int currentState, Object... extra) {
					// Pause and stop log the current position as well; other state codes are
					// ignored.
					if (currentState == 3) {
						Logger.e("onStateChange","PLAYER_VIDEO_PAUSE position:"+mPlayerView.getCurrentPosition());
					} else if (currentState == 2) {
						Logger.e("onStateChange","PLAYER_VIDEO_PLAY");
					} else if (currentState == 7) {
						Logger.e("onStateChange","PLAYER_VIDEO_RESUME");
					} else if (currentState == 6) {
						Logger.e("onStateChange","PLAYER_STOP position:"+mPlayerView.getCurrentPosition());
					}else if (currentState == -1) {
						Logger.e("onStateChange","PLAYER_ERROR");
					}
				}
			});

			//绑定下载中心到control
			mPlayerView.bindDownload(DownloadCenter.getInstances(this));
			DownloadCenter.getInstances(this).allowShowMsg(false);
			// Starts playback with the parsed ids, and the title also serves as the player's
			// caption.
			mPlayerView.playVideo(uu, vu, "YOUR_LECLOUD_USER_KEY", "", title, true);
		}else{
			Womedia.getInstance(this).toast("视频网络地址不正确！");
		}
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA share_media) {

				Womedia.getInstance(VideoActivty.this).toast(R.string.share_suc_str);

			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {

				Womedia.getInstance(VideoActivty.this).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
			}

			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}
		};
		// The board shows the description and image; picking a platform builds a fresh web share
		// in the click callback below.
		mShareAction = new ShareAction(this).setDisplayList(displaylist).withText(des).withMedia(shareImage)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform s, SHARE_MEDIA share_media) {
						// Prefers sharelink. Otherwise it uses link, which by now holds only the
						// query part.
						UMWeb web = new UMWeb(TextUtils.isEmpty(sharelink)?link:sharelink);
						web.setTitle(title);//标题
						web.setThumb(shareImage);  //缩略图
						web.setDescription(des);//描述
						new ShareAction(VideoActivty.this)
								.withMedia(web)
								.setPlatform(share_media)
								.setCallback(mUMShareListener)
								.share();
					}
				});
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
	protected void onResume() {
		super.onResume();
		// isBackground turns true only in onPause, so the first onResume after onCreate does not
		// start playback a second time.
		if (mPlayerView != null && isBackground) {
			// Code 3 is the state the callback above logs as a pause. In that state playback
			// continues from where it stopped. In any other state the whole video is requested
			// again.
			if (mPlayerView.getCurrentPlayState() == 3) {
				mPlayerView.resumeVideo();
			} else {
				Logger.e("VODActivity", "已回收，重新请求播放");
				mPlayerView.playVideo(uu, vu, "", "", title);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayerView != null) {
			mPlayerView.pauseVideo();
			isBackground = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The order is destroy, detach the view, then drop the reference, so later lifecycle calls
		// skip the player.
		if (mPlayerView != null) {
			mPlayerView.destroyVideo();
			layout_player.removeAllViews();
			mPlayerView = null;
			Logger.e("VODActivity", "onDestroy");
			super.onDestroy();
			isBackground = false;
			LogUtils.clearLog();
		}
		// Runs even when LeCloud.init was never called, because the link was invalid.
		LeCloud.destory();
	}


	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Builds a default Configuration on every call, for example a font scale of 1, so text
		// sizes ignore the system setting.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the share API so it can finish share flows that return through an
		// activity result.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}
}
