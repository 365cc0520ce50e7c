/*
 * Shows a news-paper web page inside an X5 web view in a fragment and opens the links it
 * intercepts in NewsWebviewActivity. onCreateView inflates a themed layout and binds the annotated
 * fields, onViewCreated sets up the action bar and calls setWebView, which installs both clients
 * and loads mNewsPagerUrl. The web view client keeps the start address in this view and sends
 * other addresses through startPage. The chrome client flips the screen orientation when page
 * content enters or leaves its full-screen view. firstLoad is shared between setWebView and the
 * page-finished callback.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.jms.R;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.jsbridge.BridgeWebView;
import com.ralnoro.jms.utils.UpdateThemeUtil;

public class NewsPagerFragment extends Fragment {
    @ViewInject(R.id.left_image)
    private ImageView left;
    @ViewInject(R.id.right_image)
    private ImageView right;
    @ViewInject(R.id.actionbar_title)
    private TextView actionBarTitle;
    @ViewInject(R.id.fuwu_webview)
    private BridgeWebView fuwu_webview;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private ImageView load_failure_image;
    private static final int LOGIN_REQUEST = 1005;

    /**
     * Set to true by setWebView and cleared after the first finished page load, so the goBack in
     * onPageFinished runs once per setWebView call.
     */
    boolean firstLoad = true;

    String mNewsPagerUrl = "http://m.newspaper.example/m/wlmq/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cloned inflater carries the context returned by UpdateThemeUtil, so the fragment
        // layout is inflated with that theme rather than the host's default.
        LayoutInflater cloneInContext =
                inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()));
        View view =
                cloneInContext.inflate(R.layout.fragment_news_pager_layout, container, false);
        load_failure_image =
                (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        // Must run before onViewCreated, which dereferences left, right, actionBarTitle and the
        // web view fields filled in here.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(getActivity().getString(R.string.news_pager_title));
        setWebView();
    }

    private void setWebView() {
        firstLoad = true;
        // The settings object is kept in a final local so the anonymous client below can change it
        // after each page finishes.
        final WebSettings webSettings = setWebSettings(fuwu_webview);
        fuwu_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webSettings.setLoadsImagesAutomatically(true);
                // After any finished load the web view replaces the spinner and the empty-page
                // placeholder.
                fuwu_webview.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                webview_null_iv.setVisibility(View.GONE);
                // Only on the first finished load, step back once in the history
                if (firstLoad) {
                    firstLoad = false;
                    fuwu_webview.goBack();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Article links are wrapped in a detail page, for example a url ending in
                // content_12.htm becomes the detail address with u set to that url unchanged, plus
                // db=jamus, and app=1 only on the in-app link, not the share link.
                if (url.contains("content_")) {
                    String appUrl =
                            "http://m.newspaper.example/m/topic/szb_detail.aspx?u=" + url + "&db=jamus&app=1";
                    String shareUrl = "http://m.newspaper.example/m/topic/szb_detail.aspx?u=" + url
                            + "&db=jamus";
                    startPage(appUrl, shareUrl);
                } else if (url.equals(mNewsPagerUrl)) {
                    fuwu_webview.loadUrl(url);
                } else {
                    startPage(url, url);
                }
                // Returning true tells the web view the navigation was handled here, so it does
                // not load the address itself.
                return true;
            }
        });
        fuwu_webview.setWebChromeClient(new MyWebChromeClient());
        fuwu_webview.loadUrl(mNewsPagerUrl);
    }

    private WebSettings setWebSettings(WebView webview) {
        WebSettings ws = webview.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(false);
        ws.setDomStorageEnabled(true);// 开启dom缓存
        ws.setBlockNetworkImage(false);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setAllowFileAccess(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setLoadsImagesAutomatically(true);
        return ws;
    }

    private void startPage(String link, String shareLink) {
        // The target activity receives the two links plus empty id, title, picture and description
        // strings and iscomment set to false.
        Intent mainIntent = new Intent(getActivity(), NewsWebviewActivity.class);
        mainIntent.putExtra("id", "");
        mainIntent.putExtra("iscomment", false);
        mainIntent.putExtra("link", link);
        mainIntent.putExtra("sharelink", shareLink);
        mainIntent.putExtra("title", "");
        mainIntent.putExtra("sharePic", "");
        mainIntent.putExtra("des", "");
        startActivity(mainIntent);
        // Called right after startActivity so the slide-in-from-right animation replaces the
        // default transition.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    private void fullScreen() {
        // Toggles orientation: portrait becomes landscape and anything else becomes portrait, so a
        // show followed by a hide returns to the starting orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }


    private class MyWebChromeClient extends WebChromeClient {
        IX5WebChromeClient.CustomViewCallback mCallback;

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            // The web view is hidden while the custom view is shown and made visible again in
            // onHideCustomView, with fullScreen called on both to flip orientation.
            fullScreen();
            fuwu_webview.setVisibility(View.GONE);
            mCallback = callback;
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            fullScreen();
            fuwu_webview.setVisibility(View.VISIBLE);
            super.onHideCustomView();
        }
    }

}
