/*
 * Shows one web page, taken from the "link" intent extra, in a WebView. Links the page follows
 * open inside the same view. Full-screen video is shown by swapping the WebView for the page's
 * custom view. Images the user picks are handed back to the page's file inputs. The chrome client
 * stores the page's upload callback in an activity field and starts a chooser for a result.
 * onActivityResult then answers that callback once, picking it by request code, and clears it.
 * Pause, resume and destroy are passed on to the WebView, and back steps through the WebView's
 * history before closing.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.model.User;

/**
 * ViewUtils.inject in onCreate sets this layout, so the layout must hold the web view, the video
 * container, the top bar and the action-bar images looked up by id.
 */
@ContentView(R.layout.yywebview_layout)
public class YyWebviewActivity extends Activity {
	WebView mWebView;
	private FrameLayout mFrameLayout;
	private MyWebChromeClient mMyWebChromeClient;

	/**
	 * Filled only by the openFileChooser overloads. Answered and set back to null in
	 * onActivityResult under FILECHOOSER_RESULTCODE.
	 */
	private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
	/**
	 * Filled by onShowFileChooser and always answered with an array. The array is empty when
	 * nothing was picked.
	 */
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;// 表单的数据信息
	/**
	 * Each chooser path uses its own request code, so onActivityResult knows which of the two
	 * callbacks to answer.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1016;// 表单的结果回调
	private final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1017;

	protected ProgressDialog progressDialog;

	protected ImageView left, right;
	private ImageView right2;
	private ImageView clickView;
	private DbUtils db;
	private User user;

	private ShareAction mShareAction;
	private UMShareListener mUMShareListener;

	// 进入登录页面的RequestCode
	private static final int SEND_LOGIN_REQUEST = 1007;
	// 进入收藏页面的RequestCode
	private static final int COLLECT_LOGIN_REQUEST = 1005;

	private String des;
	private UMImage shareImage;

	private boolean iscomment;

	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;

	private String link;
	

	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			// 微信
			SHARE_MEDIA.WEIXIN,
			// 朋友圈
			SHARE_MEDIA.WEIXIN_CIRCLE,
			// qq
			SHARE_MEDIA.QQ,
			// qq空间
			SHARE_MEDIA.QZONE, };
	private String sharelink;
	private String title;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// initActionBar runs before the WebView lookup. initWebView must finish before loadUrl so
		// both clients are in place for the first load.
		link=getIntent().getStringExtra("link");
		initActionBar();
		mWebView = findViewById(R.id.web_filechooser);
		mFrameLayout = findViewById(R.id.flVideoContainer);
		initWebView();
		mWebView.loadUrl(link);
	}

	/**
	 * Turns on JavaScript and DOM and database storage, blocks file access, and fits wide pages to
	 * the screen. It then installs the chrome client, kept in a field, and a client that keeps
	 * navigation inside this view.
	 */
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setAllowFileAccess(false); // 不允许访问本地文件
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
		// The later call wins, so pages load with LOAD_DEFAULT caching, not with the cache turned
		// off.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// setMixedContentMode exists only from API 21. In MIXED_CONTENT_COMPATIBILITY_MODE a secure
		// page may still show plain-HTTP images and media, but no plain-HTTP scripts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		mMyWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mMyWebChromeClient);// 设置chromeClient
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every URL the page navigates to loads in this same view, and returning true
				// stops the system from handling it. Those pages join the history that
				// onBackPressed walks.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Hides both right-hand icons, reads the current user from the app singleton, and makes the
	 * left image close the activity.
	 */
	private void initActionBar() {
		left = findViewById(R.id.left_image);
		right = findViewById(R.id.right_image);
		right2 = findViewById(R.id.right2_image);
		right.setVisibility(View.GONE);
		right2.setVisibility(View.GONE);
		user = Womedia.getInstance(YyWebviewActivity.this).getApp()
				.getUser_2();
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YyWebviewActivity.this.finish();
			}
		});
	}

	
	@OnClick({ })
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the share library first, whatever its request code. The user is
		// read again on every return.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		user = Womedia.getInstance(YyWebviewActivity.this).getApp()
				.getUser_2();
		switch (requestCode) {
		case FILECHOOSER_RESULTCODE:
			if (null == mUploadMessage)
				return;
			// Example: if the user cancels the chooser, resultCode is not RESULT_OK, so the page's
			// callback gets null.
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			// Clearing the field lets the next chooser request store a new callback. The null
			// check above returns early when no request is waiting.
			mUploadMessage = null;
			break;
		case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
			if (null == mUploadMessageForAndroid5)
				return;
			Uri result1 = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			if (result1 != null) {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result1 });
			} else {
				// When nothing was picked, the array callback still gets an answer, as an empty
				// array.
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
			}
			mUploadMessageForAndroid5 = null;
			break;
		default:
			break;
		}
	}
  
    /**
     * Android calls this only when the activity handles orientation changes itself. The landscape
     * switch in onShowCustomView leads here.
     */
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);  
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:  
                // 横屏  
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
                // Each flag is cleared before its opposite is added, so the window never has both
                // full-screen flags at once.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
         
                break;  
            case Configuration.ORIENTATION_PORTRAIT:  
                // 竖屏  
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // 强制屏幕不全屏  
                break;  
            default:  
                break;  
        }  
    }  

	/**
	 * mCustomView is non-null exactly while a video's custom view fills the container and the
	 * WebView is hidden.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		private View mCustomView;
		private CustomViewCallback mCustomViewCallback;

		

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (mCustomView != null) {
				// A second custom view is refused: its callback is told straight away that it is
				// hidden.
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
			mFrameLayout.addView(mCustomView);
			mCustomViewCallback = callback;
			mWebView.setVisibility(View.GONE);
			// Forcing landscape leads to onConfigurationChanged, which makes the window full
			// screen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			top_rl.setVisibility(View.GONE);

		}

		@Override
		public void onHideCustomView() {
			// The WebView is shown again even when no custom view was showing.
			mWebView.setVisibility(View.VISIBLE);
			if (mCustomView == null) {
				return;
			} else {
				mCustomView.setVisibility(View.GONE);
				// Remove the custom view from its container.
				mFrameLayout.removeView(mCustomView);
				// The custom view's own callback is told it is hidden before the field is cleared.
				// The activity then goes back to portrait with the top bar showing.
				mCustomViewCallback.onCustomViewHidden();
				mCustomView = null;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				top_rl.setVisibility(View.VISIBLE);
			}
			super.onHideCustomView();
		}
		
		/**
		 * Each of the three overloads stores its callback in mUploadMessage, replacing any
		 * unanswered one, and asks for a result under FILECHOOSER_RESULTCODE. The acceptType and
		 * capture arguments are ignored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			YyWebviewActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// Only this two-argument form accepts any file type. The other two limit the choice to
			// images.
			i.setType("*/*");
			YyWebviewActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Browser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			YyWebviewActivity.this.startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);

		}

		// For Android 5.0+
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> uploadMsg,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// fileChooserParams is ignored, and the chooser always offers images.
			mUploadMessageForAndroid5 = uploadMsg;
			Intent contentSelectionIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

			YyWebviewActivity.this.startActivityForResult(chooserIntent,
					FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
			// Returning true tells the WebView that uploadMsg will be answered, which
			// onActivityResult does.
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy.
		mWebView.destroy();
	}
}
