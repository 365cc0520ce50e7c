/*
 * Shows one article in an X5 web view and reports back whether the account's subscription changed.
 * onCreate parses the "subscribe" JSON extra into mSubscribe, reads the "last" flag, sets up the
 * action bar and the web view, then loads the article URL. When "last" is false, the right button
 * opens SubscribeListActivity for a result. A "dataChange" of true in that reply sets change,
 * which myfinish returns to its own caller as "dataChange" on both the back button and the back
 * key. The lifecycle callbacks forward pause and resume to the web view and destroy it at the end.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.jms.R;
import com.ralnoro.jms.model.Subscribe;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.view.X5WebView;

@ContentView(R.layout.activity_subscribe_details_layout)
public class SubscribeDetailsActivity extends ActionBarBaseActivity {
	@ViewInject(R.id.activity_subscribe_details_layout_WebView)
	private X5WebView activity_subscribe_details_layout_WebView;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;
	@ViewInject(R.id.framelayout)
	private FrameLayout framelayout;
	private WebSettings webSettings;
	private Subscribe mSubscribe;
	/**
	 * Matched in onActivityResult to recognise the reply coming back from the list screen.
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	/**
	 * 标识内容是否改变
	 */
	private boolean change;
	/**
	 * 为true时不显示进入文章列表的按钮
	 */
	private boolean last;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setWebView and loadUrl, which use the injected views.
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// mSubscribe is null-checked below, and the title and URL fall back to an empty string
		// when it is null.
		mSubscribe = JsonParser.parseJsonStrToBean(
				intent.getStringExtra("subscribe"), Subscribe.class);
		last = intent.getBooleanExtra("last", false);
		settingActionBar();
		setWebView();
		activity_subscribe_details_layout_WebView
				.loadUrl(null == mSubscribe ? "" : mSubscribe.getUrl());
	}

	/**
	 * 动态设置ActionBar的样式（标题）
	 */
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myfinish();
			}
		});
		if (last) {
			right.setVisibility(View.GONE);
		} else {
			right.setVisibility(View.VISIBLE);
			right.setImageResource(R.drawable.comment_icon);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SubscribeDetailsActivity.this,
							SubscribeListActivity.class);
					// Forwards the original JSON string unchanged rather than serialising
					// mSubscribe again.
					intent.putExtra("subscribe", getIntent().getStringExtra(
							"subscribe"));
					startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.no_change);
				}
			});
		}
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle
				.setText(null == mSubscribe ? "" : mSubscribe.getSourcename());
	}

	/**
	 * 设置webview属性
	 */
	private void setWebView() {
		webSettings = activity_subscribe_details_layout_WebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Images are held back until onPageFinished turns automatic image loading on, so the text
		// of the page appears first.
		webSettings.setLoadsImagesAutomatically(false);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// 设置内置缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);

		activity_subscribe_details_layout_WebView
				.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView webView, String url) {
						super.onPageFinished(webView, url);
						webSettings.setLoadsImagesAutomatically(true);
					}
				});

		// Cache, history and form data are cleared each time this screen is created.
		activity_subscribe_details_layout_WebView.clearCache(true);
		activity_subscribe_details_layout_WebView.clearHistory();
		activity_subscribe_details_layout_WebView.clearFormData();

		activity_subscribe_details_layout_WebView
				.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// Only the final value 100 has an effect: the web view is shown and the
						// placeholder image and progress bar are hidden; lower values are ignored.
						if (100 == newProgress) {
							activity_subscribe_details_layout_WebView
									.setVisibility(View.VISIBLE);
							webview_null_iv.setVisibility(View.GONE);
							progressbar.setVisibility(View.GONE);
						}
					}
				});
	}

	// 响应onActivityForResult方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SUBSCRIBE_LIST_REQUEST:
			// Once true, change stays true, so a later reply carrying false does not undo an
			// earlier change.
			if (data.getBooleanExtra("dataChange", false)) {
				change = true;
			}
			break;
		}
	};

	/**
	 * 点击“返回”键时关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myfinish();
			// Returning true consumes the key, so the default back handling never runs and
			// myfinish sets the result instead.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void myfinish() {
		// The launching intent is reused as the result, so the caller gets its own extras back
		// plus "dataChange".
		setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
		this.finish();
		// Called after finish so that the closing screen slides out to the right while the one
		// beneath stays still.
		SubscribeDetailsActivity.this.overridePendingTransition(
				R.anim.no_change, R.anim.out_to_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activity_subscribe_details_layout_WebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity_subscribe_details_layout_WebView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is removed from its parent before destroy is called.
		framelayout.removeView(activity_subscribe_details_layout_WebView);
		activity_subscribe_details_layout_WebView.removeAllViews();
		activity_subscribe_details_layout_WebView.destroy();
	}
}
