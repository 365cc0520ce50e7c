/*
 * Runs a live-viewing screen: a themed title bar with back and share buttons, a two-tab pager, a
 * banner image and an X5 web view that loads a URL passed in the launching Intent. onCreate reads
 * the Intent extras into fields, builds the pager and share board, and finally loads the web page.
 * When the page asks for full-screen video, MyWebChromeClient moves the video view into
 * flVideoContainer and flips the screen orientation. onConfigurationChanged then switches the
 * window's full-screen flags and the title bar's visibility. A successful login result is sent to
 * the comment page, and the pager then switches to it.
 */
package com.ralnoro.jms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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
import com.ralnoro.jms.adapter.ApplyPagerAdapter;
import com.ralnoro.jms.fragment.CommentFragment;
import com.ralnoro.jms.fragment.LiveFragment;
import com.ralnoro.jms.utils.UpdateThemeUtil;
import com.ralnoro.jms.view.GetDeviceInfo;
import com.ralnoro.jms.view.X5WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

@ContentView(R.layout.activity_live_layout)
public class LiveActivity extends FragmentActivity {
	@ViewInject(R.id.actionbar_title)
	private TextView actionbar_title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.right_image)
	private ImageView right_image;
	@ViewInject(R.id.titlebar_rl)
	private RelativeLayout titlebar_rl;
	private String title;
	@ViewInject(R.id.live_tv)
	private TextView live_tv;
	@ViewInject(R.id.ping_lun_tv)
	private TextView ping_lun_tv;
	@ViewInject(R.id.live_view)
	private View live_view;
	@ViewInject(R.id.pl_view)
	private View pl_view;
	@ViewInject(R.id.viewpager)
	private ViewPager mPager;
	@ViewInject(R.id.top_img)
	private ImageView top_img;
	@ViewInject(R.id.tab_ll)
	private LinearLayout tab_ll;

	private String category;
	// 分享相关
	private String sharelink;
	private String articleId;
	private String des;
	private UMImage shareImage;
	private ShareAction mShareAction;
	private UMShareListener mUMShareListener;

	/**
	 * Platforms offered on the share board, shown in this order.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE };

	private String mAliUrl;

	/**
	 * onActivityResult acts only on this request code with RESULT_OK; every other result goes only
	 * to the share SDK.
	 */
	private static final int LOGIN_REQUEST = 1003;

	private MyHandler mHandler = new MyHandler(this);

	/**
	 * The activity is held through a WeakReference so queued messages do not keep a finished
	 * activity alive; a message that arrives after the activity has been collected does nothing.
	 */
	static class MyHandler extends Handler {
		WeakReference<LiveActivity> mActivityReference;

		MyHandler(LiveActivity activity) {
			mActivityReference = new WeakReference<LiveActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity activity = mActivityReference.get();
			if (activity != null) {
				// A message with what 0 hides the title bar and any other value shows it.
				if (msg.what == 0) {
					mActivityReference.get().titlebar_rl.setVisibility(View.GONE);
				} else {
					mActivityReference.get().titlebar_rl.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private ImageView load_failure_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this activity's window is showing.
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before any injected view is used; every statement below reads injected fields.
		ViewUtils.inject(this);
		flVideoContainer = findViewById(R.id.flVideoContainer);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int screen_width = GetDeviceInfo.getScreenWidth(this);
		// Gives the banner a 20:9 box, for example 1080 px wide gives 1080 * 9 / 20 = 486 px high;
		// integer division drops any fraction.
		int screen_height = screen_width * 9 / 20;
		LayoutParams ll_param = new LayoutParams(screen_width, screen_height);
		top_img.setLayoutParams(ll_param);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout parameters have no effect until it is
		// attached somewhere.
		load_failure_image = (ImageView) mInflater.inflate(R.layout.load_failure_image_layout, null);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// Falls back to the app name when the extra is missing or empty; the same title is shown
		// in the bar and used as the share title.
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}
		category = intent.getStringExtra("category");
		sharelink = intent.getStringExtra("sharelink");
		articleId = intent.getStringExtra("articleId");
		// Both pages get this same Bundle, holding articleId under "id", which is null if that
		// extra was absent.
		Bundle pageArgs = new Bundle();
		pageArgs.putString("id", articleId);
		// Page 0 is LiveFragment and page 1 is CommentFragment; OnClick and change depend on these
		// indexes.
		mPager.setAdapter(new ApplyPagerAdapter(getSupportFragmentManager(), new ArrayList<Class<? extends Fragment>>(
				Arrays.asList(LiveFragment.class, CommentFragment.class)), pageArgs));
		mAliUrl = intent.getStringExtra("ali_url");
		String sharePic = intent.getStringExtra("sharePic");
		// A missing or empty sharePic falls back to the launcher icon as the share thumbnail.
		if (TextUtils.isEmpty(sharePic)) {
			shareImage = new UMImage(LiveActivity.this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(LiveActivity.this, sharePic);
		}
		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(des)) {
			des = getResources().getString(R.string.share_content);
		}
		settingActionBar();
		initShare();
		UpdateThemeUtil.UpdateLiveBackgroundColor(titlebar_rl, this);
		titlebar_rl.setVisibility(View.VISIBLE);

		// Called last because it loads mAliUrl, which is assigned above.
		initWebView();
	}

	private void settingActionBar() {
		left_image.setVisibility(View.VISIBLE);
		left_image.setImageResource(R.drawable.back_icon);
		left_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right_image.setVisibility(View.VISIBLE);
		right_image.setImageResource(R.drawable.news_share_icon_white);
		right_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mShareAction is built by initShare, which onCreate calls right after this
				// method, so it is set before any click can arrive.
				mShareAction.open();
			}
		});
		actionbar_title.setText(title);
	}

	@OnClick({ 
		R.id.live_tv,
		R.id.ping_lun_tv  })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.live_tv:
			mPager.setCurrentItem(0);
			break;
		case R.id.ping_lun_tv:
			mPager.setCurrentItem(1);
			break;
		}
	}

	private int pagecount = Integer.MAX_VALUE;

	public void initShare() {
		// Toasts on success or failure; cancel and start are ignored.
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(LiveActivity.this).toast(R.string.share_suc_str);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {

				Womedia.getInstance(LiveActivity.this).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}

			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

		};
		// The board only chooses the platform; each click builds a new ShareAction that sends a
		// web link with the current title, thumbnail and description.
		mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {

			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				UMWeb web = new UMWeb(sharelink);
				web.setTitle(title);// 标题
				web.setThumb(shareImage); // 缩略图
				web.setDescription(des);// 描述
				new ShareAction(LiveActivity.this).withMedia(web).setPlatform(share_media).setCallback(mUMShareListener).share();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the share SDK first so its platform callbacks can reach
		// mUMShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
			String userId = data.getStringExtra("user_id");
			change(userId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// The web view is destroyed before super.onDestroy so its resources are released while the
		// activity still exists.
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each branch clears the opposite flag before adding its own, so FLAG_FULLSCREEN and
		// FLAG_FORCE_NOT_FULLSCREEN are never both set; the title bar is hidden only in landscape.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			titlebar_rl.setVisibility(View.VISIBLE);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titlebar_rl.setVisibility(View.GONE);
			break;

		}

	}

	/**
	 * Gets page 1 from the adapter as a CommentFragment, sends a comment for the given user, then
	 * shows that page.
	 */
	public void change(String userId) {

		LiveFragment f1 = (LiveFragment) ((ApplyPagerAdapter) mPager.getAdapter()).instantiateItem(mPager, 0);
		CommentFragment f2 = (CommentFragment) ((ApplyPagerAdapter) mPager.getAdapter()).instantiateItem(mPager, 1);

		f2.sendComment(userId);
		mPager.setCurrentItem(1);
	}

	/**
	 * Returns true only for landscape; portrait or any other orientation value gives false.
	 */
	public boolean isScreenChange() {
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	@ViewInject(R.id.web_view)
	private X5WebView webview;

	/**
	 * Some settings are set twice with different values, and the later call wins: images end up
	 * loading automatically and the cache mode ends up LOAD_DEFAULT.
	 */
	private void initWebView() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadsImagesAutomatically(true);
		// Every link is loaded in this same web view, and returning true stops the link from being
		// handed to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
				webSettings.setLoadsImagesAutomatically(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new MyWebChromeClient());

		webview.loadUrl(mAliUrl);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	private void fullScreen() {
		if (LiveActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Holds the page's full-screen video view while the web view is hidden.
	 */
	private FrameLayout flVideoContainer;

	private class MyWebChromeClient extends WebChromeClient {
		IX5WebChromeClient.CustomViewCallback mCallback;

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
			fullScreen();
			webview.setVisibility(View.GONE);
			flVideoContainer.setVisibility(View.VISIBLE);
			flVideoContainer.addView(view);
			mCallback = callback;
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			fullScreen();
			webview.setVisibility(View.VISIBLE);
			flVideoContainer.setVisibility(View.GONE);
			flVideoContainer.removeAllViews();
			super.onHideCustomView();
		}

	}

}
