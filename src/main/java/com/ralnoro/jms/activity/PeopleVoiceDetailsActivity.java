/*
 * Shows one posted item in a web view: the item arrives as JSON in the "peopleVoice" extra, its
 * cart field becomes the action-bar title and its url is loaded. Images load only after the page
 * finishes, and the web view is shown in place of the placeholder and progress bar once progress
 * reaches 100.
 */
package com.ralnoro.jms.activity;

import android.os.Bundle;
import android.view.View;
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
import com.ralnoro.jms.model.PeopleVoice;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.view.X5WebView;

@ContentView(R.layout.activity_subscribe_details_layout)
public class PeopleVoiceDetailsActivity extends ActionBarBaseActivity {
	@ViewInject(R.id.activity_subscribe_details_layout_WebView)
	private X5WebView activity_subscribe_details_layout_WebView;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	@ViewInject(R.id.webview_null_iv)
	private ImageView webview_null_iv;

	private WebSettings webSettings;
	private PeopleVoice peopleVoice;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Parsed before settingActionBar and loadUrl, which both read it; a null result gives an
		// empty title and an empty address.
		peopleVoice= JsonParser.parseJsonStrToBean(getIntent().getStringExtra("peopleVoice"), PeopleVoice.class);
		settingActionBar();
		setWebView();
		activity_subscribe_details_layout_WebView.loadUrl(peopleVoice==null?"":peopleVoice.getUrl());

	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PeopleVoiceDetailsActivity.this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});

		right.setVisibility(View.GONE);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(peopleVoice==null?"":peopleVoice.getCart());

	}

	private void setWebView() {
		webSettings = activity_subscribe_details_layout_WebView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 页面加载完成后再加载图片
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		activity_subscribe_details_layout_WebView
				.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// Turns image loading back on once the page is done, undoing the setting
						// made above for this view.
						webSettings.setLoadsImagesAutomatically(true);
					}
				});

		// Cache, history and form data are cleared before the load, so the page is not served from
		// earlier visits.
		activity_subscribe_details_layout_WebView.clearCache(true);
		activity_subscribe_details_layout_WebView.clearHistory();
		activity_subscribe_details_layout_WebView.clearFormData();
		activity_subscribe_details_layout_WebView
				.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {

						// Only full progress swaps the placeholder and progress bar for the page;
						// a load that never reaches 100 leaves the placeholder in view.
						if (100 == newProgress) {
							activity_subscribe_details_layout_WebView.setVisibility(View.VISIBLE);
							webview_null_iv.setVisibility(View.GONE);
							progressbar.setVisibility(View.GONE);
						}
					}
				});
	}
}
