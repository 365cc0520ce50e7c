/*
 * Shows one article page in a web view and lets the user share, like, collect and comment on it.
 * onCreate reads the article id, link, title, description, picture, share link and audio url from
 * the launching intent, sets up the action bar and the web view, then loads the link. Each
 * finished page pushes a Share onto queue and, if it is new, its url onto backQueue, and injected
 * JavaScript reports the page's meta tags through InJavaScriptLocalObj to fill the top Share. The
 * share board and the audio button read that top Share, and back navigation pops both stacks.
 * Like, collect and comment are sent to server endpoints by GET and mirrored in the local db.
 */
package com.ralnoro.jms.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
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
import com.ralnoro.jms.model.Collection;
import com.ralnoro.jms.model.Like;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Share;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.view.X5WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@ContentView(R.layout.activity_news_webview_layout)
public class NewsWebviewActivity extends ActionBarBaseActivity{
    @ViewInject(R.id.activity_news_webview_layout_WebView)
    private X5WebView activity_news_webview_layout_WebView;
    @ViewInject(R.id.activity_news_webview_layout_bottom_layout)
    private LinearLayout activity_news_webview_layout_bottom_layout;
    @ViewInject(R.id.activity_news_webview_layout_share_ly)
    private LinearLayout activity_news_webview_layout_share_ly;
    @ViewInject(R.id.send_comment_tv)
    private TextView send_comment_tv;
    @ViewInject(R.id.comment_content_et)
    private EditText comment_content_et;
    @ViewInject(R.id.activity_news_webview_layout_collection_iv)
    private ImageView activity_news_webview_layout_collection_iv;
    @ViewInject(R.id.activity_news_webview_layout_share_iv)
    private ImageView activity_news_webview_layout_share_iv;
    @ViewInject(R.id.like_iv)
    private ImageView like_iv;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    /**
     * Logged-in user taken from the app object; null or an empty user id means not logged in. It
     * is read in initActionBar and read again after every activity result.
     */
    private User user;
    /**
     * Article id from the intent, used as the collection id, the like id and the comment's post
     * id.
     */
    private String id;
    private String link;
    private String pic;
    private String title;
    private String audio_url;
    private String des;
    private String sharelink;
    /**
     * From the intent, default false. True puts a comment icon on the right button and keeps the
     * bottom comment bar; false makes the right button open the share board and hides the bottom
     * bar.
     */
    private boolean iscomment;
    /**
     * Created by the first request's onStart and reused by later requests.
     */
    protected ProgressDialog progressDialog;
    /**
     * The view that started a collect request. It stays unclickable until the request ends or
     * login is cancelled, and collection() compares against it before changing the icon.
     */
    private ImageView clickView;
    private DbUtils db;
    private ShareAction mShareAction;
    private ActionBar mActionBar;
    /**
     * Request codes that tell onActivityResult which action to resume after LoginActivity returns.
     */
    private static final int COLLECT_LOGIN_REQUEST = 1005;
    private static final int SEND_LOGIN_REQUEST = 1007;
    private WebSettings webSettings;
    private UMShareListener mUMShareListener;
    /**
     * Pending web file-chooser callbacks: the single-Uri form comes from openFileChooser, the
     * array form from onShowFileChooser. Each is set to null after it gets its answer, so it is
     * answered once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private final static int FILECHOOSER_RESULTCODE = 1016;
    /**
     * One Share per finished page; the top entry holds the sharing data for the current page. Its
     * size is never below backQueue's, because every page finish pushes here but only a new url is
     * pushed onto backQueue, and back navigation pops one from each.
     */
    private Stack<Share> queue =new Stack<Share>();
    /**
     * Distinct urls of finished pages. When it is empty, back closes the screen instead of going
     * back in the web view.
     */
    private Stack<String> backQueue =new Stack<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent =getIntent();
        id=intent.getStringExtra("id");
        link=intent.getStringExtra("link");
        audio_url=intent.getStringExtra("audio_url");
        pic =intent.getStringExtra("pic");
        sharelink=intent.getStringExtra("sharelink");
        title =intent.getStringExtra("title");
        // A null or empty title falls back to the app name, and so does a missing description
        // below.
        if(TextUtils.isEmpty(title)){
            title=getResources().getString(R.string.app_name);
        }
        des =intent.getStringExtra("des");
        if(TextUtils.isEmpty(des)){
            des=getResources().getString(R.string.app_name);
        }
        iscomment=intent.getBooleanExtra("iscomment",false);
        mActionBar=getActionBar();
        // db must be set before initActionBar, which queries it for collection and like state.
        db = Womedia.getInstance(this).getApp().getDb();
        initActionBar(mActionBar);
        // setWebView runs before the bridge is added and before loadUrl, so the page client and
        // its onPageFinished are in place when the first page finishes. The bridge name "java_obj"
        // is the name the injected JavaScript calls.
        setWebView();
        activity_news_webview_layout_WebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        activity_news_webview_layout_WebView.loadUrl(link);
        comment_content_et.addTextChangedListener(mTextWatcher);
        // Toasts on a share result or error; cancel and start are ignored.
        mUMShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_suc_str);
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.share_fail_str);
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
        };
        // displaylist is a field initializer, so it is already set when onCreate runs even though
        // it is declared further down.
        mShareAction= new ShareAction(this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // If no page has finished yet the queue is empty, and tapping a platform
                        // does nothing.
                        if(queue.size()>0){
                            Share mshare= queue.peek();
                            UMWeb web = new UMWeb(mshare.getSharelink());
                            // A blank title or description falls back to the app name, and a blank
                            // image falls back to the launcher icon.
                            web.setTitle(TextUtils.isEmpty(mshare.getShareTitle())?getResources().getString(R.string.app_name):mshare.getShareTitle());
                            String sharepic=mshare.getShareImage();
                            if(TextUtils.isEmpty(sharepic)){
                                web.setThumb(new UMImage(NewsWebviewActivity.this,R.drawable.ic_launcher));
                            }else{
                                web.setThumb(new UMImage(NewsWebviewActivity.this, sharepic));
                            }
                            web.setDescription(TextUtils.isEmpty(mshare.getShareDes())?getResources().getString(R.string.app_name):mshare.getShareDes());
                            // A new ShareAction is built for each tap, carrying the media and the
                            // platform that was picked.
                            new ShareAction(NewsWebviewActivity.this  ).withMedia(web).setPlatform(share_media).setCallback(mUMShareListener).share();
                        }
                    }
                });

    }

    private void initActionBar(ActionBar bar) {
        // Collection state is looked up only for a logged-in user. A matching row for this article
        // and user shows the selected icon; a DbException is printed and the icon keeps its
        // default.
        user =Womedia.getInstance(this).getApp().getUser_2();
        if(user!=null&&!TextUtils.isEmpty(user.getUser_id())){
            //收藏
            try {
                List<Collection> collection_list=db.findAll(Selector.from(Collection.class).where(WhereBuilder.b("collectionid","=",id).and("userid","=",user.getUser_id())));
                if(collection_list!=null&&collection_list.size()>0){
                    activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // right, left and right_yy_image are action bar views taken from the base activity.
        if(iscomment){
            right.setImageResource(R.drawable.comment_icon);
        }else {
            right.setImageResource(R.drawable.news_share_icon_white);
            activity_news_webview_layout_bottom_layout.setVisibility(View.GONE);
        }
        // The audio button is shown only when audio_url is neither null nor empty.
        if(audio_url!=null&&!"".equals(audio_url)){
            right_yy_image.setVisibility(View.VISIBLE);
        }
        right_yy_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ExoPlayerActivity with type "1" and a News built from the current fields.
                // The share picture comes from the top Share, or is null when no page has
                // finished.
                Intent intent = new Intent();
                intent.setClass(NewsWebviewActivity.this, ExoPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "1");
                Bundle bundle = new Bundle();
                News news=new News();
                news.setTitle(title);
                news.setLink(link);
                news.setPic(pic);
                news.setShare_pic(queue.size()>0?queue.peek().getShareImage():null);
                news.setAudio_url(audio_url);
                bundle.putSerializable("news", news);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        try {
            // Like state is matched on the article id alone, with no user, so any saved Like row
            // for this id shows the selected icon.
            List<Like> like_list=db.findAll(Selector.from(Like.class).where(WhereBuilder.b("likeId","=", id)));
            if(like_list!=null&&like_list.size()>0){
                like_iv.setImageResource(R.drawable.like_select);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Without iscomment the right button opens the share board; with it, the button opens the
        // comment list for this article.
        right.setOnClickListener(v -> {
            if(!iscomment){
                mShareAction.open();
            }else{
                Intent intent =new Intent(NewsWebviewActivity.this,CommentListActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back key in onKeyDown: go back only when the web view has
                // history and backQueue is not empty, then pop one entry from each stack;
                // otherwise close the screen. Since queue is never smaller than backQueue,
                // queue.pop has an entry to remove here.
                if(activity_news_webview_layout_WebView.canGoBack()&&backQueue.size()>0){
                    activity_news_webview_layout_WebView.goBack();
                    queue.pop();
                    backQueue.pop();
                }else{
                    webviewFinish();
                }
            }
        });
    }
    private void setWebView() {
        webSettings=activity_news_webview_layout_WebView.getSettings();
        // JavaScript must be on for the bridge and for the "javascript:" loads in onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Where a setting is made twice, the later call takes effect: images end up loading
        // automatically and the cache mode ends as LOAD_DEFAULT.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBuiltInZoomControls(true);//如果设置为false.则该WebView不可缩放
        webSettings.setUseWideViewPort(true);//wap页面自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);//对于支持视口（viewport）的html标签的处理
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadsImagesAutomatically(true);
        activity_news_webview_layout_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成时，处理js
                if(!backQueue.contains(url)){
                    backQueue.push(url);
                }
                Share share=new Share();
                // On the first finished page, when the intent gave a share link, the Share takes
                // the intent's link, title, description and picture. Otherwise it starts with only
                // the page url and is filled in by the meta tag calls below.
                if(queue.size()==0&&!TextUtils.isEmpty(sharelink)){
                    share.setSharelink(sharelink);
                    share.setShareTitle(title);
                    share.setShareDes(des);
                    share.setShareImage(pic);
                }else{
                    share.setSharelink(url);
                }
                queue.push(share);
                // The bridge's showSource does nothing. Each later load reads one meta tag and
                // passes its key and content to showDescription. If a tag is missing,
                // querySelector returns null and getAttribute throws inside the page, so that call
                // never reaches the bridge and the Share keeps its earlier value.
                view.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                view.loadUrl("javascript:window.java_obj.showDescription('title',document.querySelector('meta[name=\"title\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.java_obj.showDescription('description',document.querySelector('meta[name=\"description\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.java_obj.showDescription('pic',document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
                view.loadUrl("javascript:window.java_obj.showDescription('shareurl',document.querySelector('meta[name=\"shareurl\"]').getAttribute('content'));");
                super.onPageFinished(view, url);
            }
        });
        // Cache, history and form data are cleared before onCreate loads the first page.
        activity_news_webview_layout_WebView.clearCache(true);
        activity_news_webview_layout_WebView.clearHistory();
        activity_news_webview_layout_WebView.clearFormData();
        activity_news_webview_layout_WebView.setWebChromeClient(myWebChromeClient);
    }

    /**
     * The four platforms offered on the share board.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    /**
     * Bound by annotation to the share icon, the collection icon, the like icon and the send text.
     */
    @OnClick({R.id.activity_news_webview_layout_share_iv, R.id.activity_news_webview_layout_collection_iv, R.id.like_iv,R.id.send_comment_tv})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_news_webview_layout_collection_iv:
                // The collection icon is disabled until the request finishes or login is
                // cancelled, so it cannot be tapped twice while a request is pending.
                clickView=activity_news_webview_layout_collection_iv;
                clickView.setClickable(false);
                // Not logged in: open login first, and onActivityResult resumes the collect step
                // with COLLECT_LOGIN_REQUEST.
                if(user==null|| TextUtils.isEmpty(user.getUser_id())){
                    login(COLLECT_LOGIN_REQUEST);
                }else{
                    collection(user.getUser_id());
                }
                break;
            case R.id.activity_news_webview_layout_share_iv:
                mShareAction.open();
                break;
            case R.id.like_iv:
                // Liking needs no login; only collecting and commenting check the user.
                like();
                break;
            case R.id.send_comment_tv:
                if(user==null||TextUtils.isEmpty(user.getUser_id())){
                    login(SEND_LOGIN_REQUEST);
                }else{
                    sendComment(user.getUser_id());
                }
                break;
        }
    }
    /**
     * Opens LoginActivity for a result. The request code tells onActivityResult which action to
     * carry on with.
     */
    public void login(int requestCode){
        Intent intent=new Intent(NewsWebviewActivity.this,LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share SDK so its share flows can finish, then the user is
        // read again because a login may have just set it.
        UMShareAPI.get(NewsWebviewActivity.this).onActivityResult(requestCode, resultCode, data);
        user=Womedia.getInstance(this).getApp().getUser_2();
        switch (requestCode) {
            case COLLECT_LOGIN_REQUEST:
                // On RESULT_OK the collect request is made with the new user id; on any other
                // result the icon is made clickable again.
                if(resultCode==RESULT_OK){
                    collection(user.getUser_id());
                }else{
                    clickView.setClickable(true);
                }
                break;
            case SEND_LOGIN_REQUEST:
                // The comment is sent whenever a user object exists, whatever the result code is.
                if(user!=null){
                    sendComment(user.getUser_id());
                }
                break;
            case FILE_CHOOSER_RESULT_CODE:
                // With no pending chooser callback the result is ignored. result is null when the
                // picker was cancelled or returned no data.
                if (null == uploadMessage && null == uploadMessageAboveL) return;
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // The array callback takes priority; the single-Uri callback is used only when no
                // array callback is pending.
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Delivers the chosen file(s) to the multi-file chooser callback.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Returns early for another request code or when no array callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // A multi-pick gives one Uri per clip item; for example, three picked images give
                // an array of three.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the intent also carries a data string, that single Uri replaces the clip
                // results.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // null is delivered on cancel or when there is no data. The callback is then cleared so
        // the page can open the chooser again.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Swaps the share area for the send button while the trimmed text is non-empty. For example, "
     * " trims to length 0, so the share area stays visible.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            if(comment_content_et.getText().toString().trim().length() > 0) {
                activity_news_webview_layout_share_ly.setVisibility(View.GONE);
                send_comment_tv.setVisibility(View.VISIBLE);
            }else{
                activity_news_webview_layout_share_ly.setVisibility(View.VISIBLE);
                send_comment_tv.setVisibility(View.GONE);
            }

        }
    };

    /**
     * 发布评论
     */
    private void sendComment(String userid) {
        // The comment text is trimmed before sending, and getUrl builds the GET url from these
        // parameters.
        ArrayMap<String,Object> params=new ArrayMap<String,Object>();
        params.put("action","add");
        params.put("comment_content",comment_content_et.getText().toString().trim());
        params.put("post_id",id);
        params.put("user_id",userid);
        params.put("db","jamus");
        String url=Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/c/comments.ashx", params);
        HttpUtilsClient.getHttpClient(NewsWebviewActivity.this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // A JSON "error" of 0 means success: the input is cleared, which also makes
                    // the text watcher show the share area again. Any other value toasts a
                    // failure, and a body that is not JSON or has no "error" field toasts
                    // json_error.
                    JSONObject jsonobject = new JSONObject(arg0.result);
                    int error=jsonobject.getInt("error");
                    if(error==0){
                        comment_content_et.setText("");
                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.comment_suc);
                    }else{
                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.comment_fail);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.json_error);
                }finally{
                    // The dialog was created or shown in onStart, so it is dismissed in finally
                    // whatever the outcome. A transport failure dismisses it with no toast.
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                // The dialog is created once and reused with a new message for later requests.
                if(progressDialog==null){
                    progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null,getString(R.string.sending));
                }else{
                    progressDialog.setMessage(getString(R.string.sending));
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * 点赞
     */
    private void like() {
        // Sent without a user id and with no progress dialog. The HttpUtils instance is created
        // for this call with a default cache expiry of 100.
        ArrayMap<String,Object> params=new ArrayMap<String,Object>();
        params.put("id",id);
        params.put("db","jamus");
        String url=Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/c/hits.ashx", params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonobject = new JSONObject(arg0.result);
                    int error=jsonobject.getInt("error");
                    // On "error" 0 a Like row is saved, so initActionBar shows the selected icon
                    // next time. Each successful tap saves one more row. A failure is only logged.
                    if(error==0){
                        db.save(new Like(id));
                        like_iv.setImageResource(R.drawable.like_select);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.json_error);
                }
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.e("newwebview",arg1.toString());
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 收藏接口
     */
    private void collection(String userid) {
        // The server toggles the collection. In the response, "data" 0 means the article was
        // removed, so the local row is deleted; any other value means it was added, so a row is
        // saved. Both branches need the user field to be set.
        ArrayMap<String,Object> params=new ArrayMap<String,Object>();
        params.put("action","add");
        params.put("user_id",userid);
        params.put("inf_id",id);
        params.put("db","jamus");
        String url=Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/c/user_collection.ashx", params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(100);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonobject = new JSONObject(arg0.result);
                    int data=jsonobject.getInt("data");
                    if(data==0){
                        db.delete(Collection.class, WhereBuilder.b("collectionid","=", id).and("userid","=",user.getUser_id()));
                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.cancel_collection_suc);
                        // The icon changes only when the collection icon started this request.
                        if(clickView==activity_news_webview_layout_collection_iv){
                            activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_icon);
                        }
                    }else{
                        db.save(new Collection(id,user.getUser_id()));
                        Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.collection_suc);
                        if(clickView==activity_news_webview_layout_collection_iv){
                            activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
                        }
                    }
                } catch (Exception e) {
                    Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.json_error);
                }finally {
                    // finally always dismisses the dialog and makes clickView clickable again,
                    // including on a JSON error.
                    progressDialog.dismiss();
                    clickView.setClickable(true);
                }
            }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Womedia.getInstance(NewsWebviewActivity.this).toast(R.string.http_error);
                clickView.setClickable(true);
                progressDialog.dismiss();
            }
            @Override
            public void onStart() {
                if(progressDialog==null){
                    progressDialog = ProgressDialog.show(NewsWebviewActivity.this, null,getString(R.string.collectioning));
                }else{
                    progressDialog.setMessage(getString(R.string.collectioning));
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            activity_news_webview_layout_WebView.getClass()
                    .getMethod("onPause")
                    .invoke(activity_news_webview_layout_WebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            activity_news_webview_layout_WebView.getClass()
                    .getMethod("onResume")
                    .invoke(activity_news_webview_layout_WebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The back key is always consumed, either by going back in the web view or by closing the
     * screen; other keys get default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if(keyCode== KeyEvent.KEYCODE_BACK){
            if(activity_news_webview_layout_WebView.canGoBack()&&backQueue.size()>0){
                activity_news_webview_layout_WebView.goBack();
                queue.pop();
                backQueue.pop();
            }else{
                webviewFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Reports RESULT_OK to the caller, then closes with a slide-out animation.
     */
    private void webviewFinish(){
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
    }
    WebChromeClient myWebChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int progress) {
            // When loading reaches 100, the web view is shown and the placeholder image is hidden.
            if (100 == progress) {
                activity_news_webview_layout_WebView.setVisibility(View.VISIBLE);
                webview_null_iv.setVisibility(View.GONE);
            }
        }
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            NewsWebviewActivity.this.  uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }
        // These openFileChooser overloads store the single-Uri callback and open the same image
        // chooser.
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            NewsWebviewActivity.this.uploadMessage = valueCallback;
            openImageChooserActivity();
        }
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,String type) {
            NewsWebviewActivity.this.uploadMessage = valueCallback;
            openImageChooserActivity();
        }
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            NewsWebviewActivity.this.uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            super.onReceivedTitle(view, pageTitle);
            // The page title overwrites title, and that value is later used by the audio button's
            // News.
            title=pageTitle;
        }
    };

    private void openImageChooserActivity() {
        // Asks for openable images only through the system chooser; the answer comes back under
        // FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
    private void sendRequestWithHttpConnection(){
        // Fetches link on a background thread with 8000 ms connect and read timeouts. The lines
        // are joined without line breaks and the text is passed to showSource. The reader and the
        // connection are closed in finally even when an error occurs.
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection connection=null;
                BufferedReader reader =null;
                try{
                    URL url =new URL(link);
                    connection=(HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in=connection.getInputStream();
                    reader =new BufferedReader(new InputStreamReader(in));
                    StringBuilder response =new StringBuilder();
                    String line;
                    while ((line=reader.readLine())!=null){
                        response.append(line);
                    }
                    showSource(response.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    if(reader!=null){
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(connection!=null){
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
    public void showSource(String html){
        try {
            // Entity expansion is turned off before parsing. The loop prints the text of the first
            // child of each "name" element. Any exception, such as a parse failure or an element
            // with no child, is printed and ends the method.
            DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder =factory.newDocumentBuilder();
            Document document=documentBuilder.parse(html);
            NodeList nodeList=document.getElementsByTagName("name");
            for(int i=0;i<nodeList.getLength();i++){
                Element element=(Element)nodeList.item(i);
                String content=element.getFirstChild().getTextContent();
                System.out.println("content:"+content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Object exposed to the page as "java_obj". showSource does nothing. showDescription writes
     * the value for "title", "description", "pic" or "shareurl" into the top Share, skipping the
     * write when the queue is empty. "title" also replaces the title field, and any other key is
     * ignored.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html){
        }
        @JavascriptInterface
        public void showDescription(String key,String msg){
            switch (key){
                case "title":
                    if(queue.size()>0){
                        queue.peek().setShareTitle(msg);
                    }
                    title=msg;
                    break;
                case "description":
                    if(queue.size()>0){
                        queue.peek().setShareDes(msg);
                    }
                    break;
                case "pic":
                    if(queue.size()>0){
                        queue.peek().setShareImage(msg);
                    }
                    break;
                case "shareurl":
                    if(queue.size()>0){
                        queue.peek().setSharelink(msg);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops loading, detaches child views and the page client, stops cookie sync and destroys
        // the web view, then sets the field to null so this cleanup runs only once. Any Throwable
        // is printed, and super.onDestroy always runs in finally.
        try {
            if (activity_news_webview_layout_WebView != null) {
                activity_news_webview_layout_WebView.stopLoading();
                activity_news_webview_layout_WebView.removeAllViewsInLayout();
                activity_news_webview_layout_WebView.removeAllViews();
                activity_news_webview_layout_WebView.setWebViewClient(null);
                CookieSyncManager.getInstance().stopSync();
                activity_news_webview_layout_WebView.destroy();
                activity_news_webview_layout_WebView = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }
}
