/*
 * Shows a web page in an X5WebView under a themed action bar, with a back button and a share
 * button that use data the page supplies. Each finished page load pushes its URL onto a
 * back-navigation stack and a new Share entry onto a share stack. It then injects scripts that
 * read the page's meta tags and call back through the java_obj bridge to fill that entry. The
 * share board's click handler reads the top Share entry, which belongs to the most recently
 * finished load. Page file inputs launch the system image picker, and onActivityResult hands the
 * chosen URIs to whichever WebView callback is waiting.
 */
package com.ralnoro.jms.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.model.Share;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.utils.UpdateThemeUtil;
import com.ralnoro.jms.view.X5WebView;

import java.util.Stack;

public class WebviewFragment extends Fragment {
    
    @ViewInject(R.id.X5WebView)
    private X5WebView webView;
    @ViewInject(R.id.actionbar_title)
    private TextView actionbar_title;
    @ViewInject(R.id.left_image)
    private ImageView left_image;
    @ViewInject(R.id.right_image)
    private ImageView right_image;
    @ViewInject(R.id.rl_top)
    private RelativeLayout rl_top;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private WebSettings webSettings;
    private ShareAction mShareAction;
    /**
     * Holds one Share per finished page load, with no deduplication. Each load pushes here but
     * pushes to backQueue at most once, and both stacks are cleared and popped together, so this
     * size is never below backQueue's.
     */
    private Stack<Share> queue = new Stack<Share>();
    /**
     * Holds URLs of finished loads with consecutive repeats dropped: loading A, reloading A, then
     * B leaves [A, B] here but three entries in queue.
     */
    private Stack<String> backQueue = new Stack<String>();

    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    private ValueCallback<Uri> uploadMessage;
    /**
     * Takes priority over uploadMessage when a picker result arrives.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Built in onViewCreated and attached to each share sent from the board; only success and
     * failure show a toast.
     */
    private UMShareListener mUMShareListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflating through a context that carries the current theme gives the layout's views the
        // theme's attributes.
        inflater = inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()));
        View view = inflater.inflate(R.layout.fragment_webview_layout, container, false);
        // Fills the @ViewInject fields from the inflated view; every later lifecycle method
        // depends on them.
        ViewUtils.inject(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Settings and clients are installed before the first loadUrl, so the first page already
        // gets JavaScript and the onPageFinished hook.
        setWebView();
        // The arguments bundle must be set, or getString is called on null. A missing "url" falls
        // back to the home page address, and a missing "title" to an empty title.
        Bundle mBundle = getArguments();
        String url = mBundle.getString("url", "http://media.portal.example/m/home/default.aspx");
        String title = mBundle.getString("title", "");
        actionbar_title.setText(title);
        // Registered before loading so the scripts injected in onPageFinished can reach java_obj
        // on the first page.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        webView.loadUrl(url);
        right_image.setImageResource(R.drawable.news_share_icon_white);
        // Does nothing until a page has finished and share() has built mShareAction.
        right_image.setOnClickListener(v -> {
            if (mShareAction != null) {
                mShareAction.open();
            }
        });

        // Hidden at start; onPageFinished shows it on any page other than the home address.
        left_image.setVisibility(View.GONE);
        left_image.setOnClickListener(v -> {

            // When exactly three URLs are tracked and one is the fixed live-page address, both
            // stacks are dropped and the starting URL is reloaded instead of stepping back in
            // history.
            if (backQueue.size() == 3 && backQueue.contains("http://live.portal.example/h5.asp")) {
                backQueue.clear();
                queue.clear();
                webView.loadUrl(url);
            } else {
                if (webView.canGoBack()) {
                    // Popping both stacks keeps their tops aligned with the page being left.
                    // Example: backQueue [A, B] pops to [A]; when A finishes loading it equals the
                    // top, so it is not pushed again.
                    if (backQueue.size() > 0) {
                        backQueue.pop();
                        queue.pop();
                    }
                    webView.goBack();
                }
            }
        });
        mUMShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {

            }

            @Override
            public void onResult(SHARE_MEDIA shareMedia) {
                Womedia.getInstance(getActivity()).toast(R.string.share_suc_str);
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                Womedia.getInstance(getActivity()).toast(R.string.share_fail_str);
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {

            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateThemeUtil.UpdateStatusTheme(getActivity());
        // Maps the stored theme color string to an action bar color resource; any unlisted value
        // gets the blue theme, as "#5870ae" does.
        switch (SPCommonUtil.getThemeColor(getActivity())) {
            case "#000000":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_black_color));
                break;
            case "#999999":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_gray_color));
                break;
            case "#ffffff":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_white_color));
                break;
            case "#f53f31":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_red_color));
                break;
            case "#249df5":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_light_blue_color));
                break;
            case "#5870ae":
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
                break;
            default:
                rl_top.setBackgroundColor(getResources().getColor(R.color.theme_blue_color));
        }
    }

    private void setWebView() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadsImagesAutomatically(true);
        // Records every finished load in both stacks and pulls share data from the page.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Skips a URL equal to the current top, so reloads and repeated finish events for
                // one page add no back step.
                if (backQueue.empty() || !url.equals(backQueue.peek()))
                    backQueue.push(url);
                // A new Share starts with the page URL as its link; the meta-tag callbacks below
                // may overwrite its fields.
                Share share = new Share();
                share.setSharelink(url);
                queue.push(share);
                // Only the exact home address hides the back button; any other string, even the
                // home page with a query string, shows it.
                if (url.equals("http://media.portal.example/m/home/default.aspx")) {
                    left_image.setVisibility(View.GONE);
                } else {
                    left_image.setVisibility(View.VISIBLE);
                }
                // Read the page's share meta tags into the newest Share entry, then build the share board
                webView.loadUrl("javascript:window.java_obj.showDescription('title',document.querySelector('meta[name=\"title\"]').getAttribute('content'));");
                // If a meta tag is absent, querySelector yields null and getAttribute throws
                // inside the page, so that field of the Share keeps whatever it had.
                webView.loadUrl("javascript:window.java_obj.showDescription('description',document.querySelector('meta[name=\"description\"]').getAttribute('content'));");
                webView.loadUrl("javascript:window.java_obj.showDescription('pic',document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
                webView.loadUrl("javascript:window.java_obj.showDescription('shareurl',document.querySelector('meta[name=\"shareurl\"]').getAttribute('content'));");
                // Only builds the board. The top Share is read when a platform is tapped, so
                // metadata that arrives after this call is still used.
                webView.loadUrl("javascript:window.java_obj.share();");
                webview_null_iv.setVisibility(View.GONE);
            }
        });

        // Drops cached content, history and form data before the first load.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setWebChromeClient(myWebChromeClient);
    }

    WebChromeClient myWebChromeClient = new WebChromeClient() {

        // The three openFileChooser forms differ only in extra arguments they ignore; each stores
        // a single-Uri callback and opens the same picker.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            // Returning true tells the WebView the callback will be answered later, from
            // onActivityResult.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private void openImageChooserActivity() {

        // Requests any openable image through a chooser, so the user picks which app supplies it.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.uploadMessage && null == uploadMessageAboveL) return;
            // Cancellation or a missing intent gives null, which is still delivered so the page
            // sees that no file was chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The array callback wins when both are set; each callback is cleared after its single
            // answer.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * Builds the array for onShowFileChooser's callback: null on cancel or with no intent,
     * otherwise every clip item's URI. A data string on the intent replaces that with a
     * one-element array, so three clip items plus a data string yield only the data-string URI.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void share() {
            // Replaces the board on every page load; the share button opens whichever board was
            // built last.
            mShareAction = new ShareAction(getActivity()).setDisplayList(displaylist)
                    .setShareboardclickCallback((snsPlatform,share_media) -> {
                        // Nothing is shared while the stack is empty. An empty title or
                        // description becomes the app name, and an empty image becomes the
                        // launcher icon.
                        if (queue.size() > 0) {
                            Share share = queue.peek();
                            UMWeb web = new UMWeb(share.getSharelink());
                            web.setTitle(TextUtils.isEmpty(share.getShareTitle()) ? WebviewFragment.this.getResources().getString(R.string.app_name) : share.getShareTitle());
                            String thumb = share.getShareImage();
                            if (TextUtils.isEmpty(thumb)) {
                                web.setThumb(new UMImage(getActivity(), R.drawable.ic_launcher));
                            } else {
                                web.setThumb(new UMImage(getActivity(), thumb));
                            }
                            web.setDescription(TextUtils.isEmpty(share.getShareDes()) ? WebviewFragment.this.getResources().getString(R.string.app_name) : share.getShareDes());
                            // Each tap sends through a new ShareAction to the tapped platform and
                            // reports to mUMShareListener.
                            new ShareAction(getActivity()).withMedia(web).setPlatform(share_media).setCallback(mUMShareListener).share();
                        }
                    });
        }

        @JavascriptInterface
        public void showDescription(String str, String value) {
            switch (str) {
                case "title":
                    if (queue.size() > 0) {
                        queue.peek().setShareTitle(value);
                    }
                    break;
                case "pic":
                    if (queue.size() > 0) {
                        queue.peek().setShareImage(value);
                    }
                    break;
                case "description":
                    if (queue.size() > 0) {
                        queue.peek().setShareDes(value);
                    }
                    break;
                case "shareurl":
                    if (queue.size() > 0) {
                        queue.peek().setSharelink(value);
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
