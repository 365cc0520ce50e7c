/*
 * Shows a web page in a bridge web view, titled by the "name" extra and loaded from the "reurl"
 * extra. Pages can call the "appMemberLogin" handler. If a user is signed in, it answers with that
 * user's id. Otherwise it opens the login screen for a result, and a successful login is pushed
 * back to the page through sendInfoToJs. Images stay off until the page finishes loading, and the
 * progress bar and placeholder stay visible until progress reaches 100.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.jsbridge.BridgeHandler;
import com.ralnoro.jms.jsbridge.BridgeWebView;
import com.ralnoro.jms.jsbridge.BridgeWebViewClient;
import com.ralnoro.jms.jsbridge.CallBackFunction;
import com.ralnoro.jms.jsbridge.DefaultHandler;
import com.ralnoro.jms.model.User;

public class FuwuWebviewActivity extends ActionBarBaseActivity{

	@ViewInject(R.id.fuwu_webview)
	private BridgeWebView fuwu_webview;
	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	
	private String name;
	private String reurl;
	/**
	 * Request code for the login screen; onActivityResult acts only on results carrying this same
	 * code.
	 */
	private static final int LOGIN_REQUEST = 1016;
	/**
	 * Kept as a field so the web view client can turn image loading back on after the first page
	 * finishes.
	 */
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuwu_layout);
		ViewUtils.inject(FuwuWebviewActivity.this);

		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		reurl = intent.getStringExtra("reurl");
		if (reurl.indexOf("http") < 0)
			reurl = "https://" + reurl;
		// The title bar must be set after name is read. Settings and clients are applied before
		// loadUrl so they take effect on the first load.
		settingActionBar();
		setWebView();
		fuwu_webview.loadUrl(reurl);
		fuwu_webview.registerHandler("appMemberLogin", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				User user = Womedia.getInstance(FuwuWebviewActivity.this).getApp().getUser_2();
				// When no usable user id exists, the JS callback is not answered here. The id
				// reaches the page later through onActivityResult and sendInfoToJs.
				if(user == null || TextUtils.isEmpty(user.getUser_id())){
					Intent loginIntent = new Intent(FuwuWebviewActivity.this, LoginActivity.class);
					startActivityForResult(loginIntent, LOGIN_REQUEST);
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

				}else{
					function.onCallBack(user.getUser_id());

				}


			}
		});

	}

	private void settingActionBar (){
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FuwuWebviewActivity.this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.GONE);
		actionBarTitle.setVisibility(View.VISIBLE);	
		actionBarTitle.setText(name);
	}

	private void setWebView() {
		webSettings = fuwu_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Images are held back during loading and switched on in onPageFinished, so text lays out
		// first.
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		fuwu_webview.setDefaultHandler(new DefaultHandler());
		fuwu_webview.setWebViewClient(new BridgeWebViewClient(fuwu_webview) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webSettings.setLoadsImagesAutomatically(true);
			}
		});		
		// 清除缓存
		fuwu_webview.clearCache(true);

		// 清除历史记录
		fuwu_webview.clearHistory();

		// 清除表单数据
		fuwu_webview.clearFormData();
		//进度条
		fuwu_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a full 100 swaps the views; any lower progress leaves the spinner and the
				// empty placeholder showing.
				if(100 == newProgress){
					fuwu_webview.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
					webview_null_iv.setVisibility(View.GONE);
				}
			};
		});
	}
	/**
	 * 与 JS 进行交互
	 */
	public void sendInfoToJs(String id){
		// The page's handler receives the user id; the page's reply is only printed.
		fuwu_webview.callHandler("testJavascriptHandler", id, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				System.out.println(data);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for a successful return from the login screen started above, and reads the id
		// from its "user_id" extra.
		if(requestCode == LOGIN_REQUEST && RESULT_OK== resultCode){
			sendInfoToJs(data.getStringExtra("user_id"));
		}
			
	}

}
