package com.ralnoro.jms.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Tencent X5 WebView set up as a plain browser view: JavaScript and DOM storage on, pages fit the
 * width, and links load inside the view unless the caller sets its own WebViewClient.
 */
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setDomStorageEnabled(true);
		s.setAllowFileAccess(true);
		s.setUseWideViewPort(true);
		// With a wide viewport and overview mode, pages lay out at their own width and are zoomed
		// out to fit.
		s.setLoadWithOverviewMode(true);
		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);
		// Pinch zoom works, but the on-screen zoom buttons stay hidden.
		s.setDisplayZoomControls(false);
		// A plain client keeps link loads in this view. A caller that replaces it loses that.
		setWebViewClient(new WebViewClient());
	}
}
