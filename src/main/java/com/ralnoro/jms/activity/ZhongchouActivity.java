/*
 * Shows one fixed page in an X5WebView. A progress dialog fragment and a progress bar are shown
 * until loading reaches 100 percent. setWebView sets up the settings and both clients and shows
 * the dialog before onCreate loads the page. Images are held back until the first page finishes.
 * The back icon and the back key both set RESULT_OK and close the activity.
 */
package com.ralnoro.jms.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.jms.R;
import com.ralnoro.jms.fragment.ProgressDialogFragment;
import com.ralnoro.jms.view.X5WebView;

@ContentView(R.layout.fragment_zhong_chou_layout)
public class ZhongchouActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.webview_null_iv_jmt)
    private ImageView webview_null_iv;
    @ViewInject(R.id.progressbar_jmt)
    private ProgressBar progressbar;
    @ViewInject(R.id.fuwu_webview_jmt)
    private X5WebView fuwu_webview;
    private ProgressDialogFragment myDialog;
    private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
    /**
     * Kept in a field so onPageFinished can turn image loading back on.
     */
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // setWebView must run before loadUrl so the clients and the dialog are ready for this
        // load.
        setWebView();
        fuwu_webview.loadUrl("http://m.portal.example/api/a/link.ashx?db=daqing");
        settingActionBar();
    }
    
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	setResult(RESULT_OK);
            	ZhongchouActivity.this.finish();
            }
        });
        right.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webSettings = fuwu_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Images stay off while the page loads. onPageFinished turns them on, and they stay on for
		// later pages too.
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		fuwu_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webSettings.setLoadsImagesAutomatically(true);
			}
		});

		// 清除缓存
		fuwu_webview.clearCache(true);
		fuwu_webview.clearHistory();
		fuwu_webview.clearFormData();

		// 加载进度对话框
		fuwu_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only at 100 percent is the WebView shown and the progress bar, placeholder and
				// dialog hidden.
				if (100 == newProgress) {
					fuwu_webview.setVisibility(android.view.View.VISIBLE);
					progressbar.setVisibility(android.view.View.GONE);
					webview_null_iv.setVisibility(View.GONE);
					if (null != myDialog) {
						myDialog.dismiss();
					}
				}
			}
		});
		dialogShow();
	}
	
	/**
     * 显示对话框
     */
    private void dialogShow() {
        if (myDialog == null) {
            myDialog = ProgressDialogFragment.newInstance(getString(R.string.loading_str));
        }
        FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
        ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
        ft.commitAllowingStateLoss();
    }	
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true skips the default back handling, so the key closes the activity instead
		// of stepping back through the WebView's history.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
