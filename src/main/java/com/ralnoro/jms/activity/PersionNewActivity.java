/*
 * Shows the personal center screen: an action bar with a back button, the user's avatar and
 * display name loaded from the user info endpoint, and rows whose clicks open other screens, clear
 * the save directory, log out or ask for account removal. Results from the theme and font-size
 * screens become this activity's own result for its caller. A theme change survives recreate()
 * through the saved state bundle. The version check loads a store page into the web view, reads
 * its HTML back through a JavaScript bridge, and shows an update popup or a toast on the UI
 * thread.
 */
package com.ralnoro.jms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.fragment.ProgressDialogFragment;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.utils.ScreenUtils;
import com.ralnoro.jms.view.RoundImageView;
import com.ralnoro.jms.view.X5WebView;

import java.io.File;

import org.json.JSONObject;

/**
 * @Description:用户信息
 */
@ContentView(R.layout.activity_persion_new_layout)
public class PersionNewActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.persion_head_iv)
    private RoundImageView persion_head_iv;
    @ViewInject(R.id.user_name)
    private TextView user_name;

    /**
     * Built once by popWindow and reused on later checks; both of its buttons dismiss it.
     */
    private PopupWindow mpopWindow; // 弹出放

    // 版本检测进度dialog
    private ProgressDialogFragment myDialog;
    /**
     * Tag under which dialogShow adds myDialog, the progress fragment shown during the version
     * check; that fragment is created once and reused, and is dismissed either by popupHandler or
     * by the up-to-date branch of showSource.
     */
    private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";

    @ViewInject(R.id.fragment_web)
    private X5WebView mWebView;

    private BitmapUtils bitmapUtils;
    private Context mContext = PersionNewActivity.this;

    /**
     * Read once in onCreate from the application and may be null, so every request or intent that
     * uses it falls back to "" or "-1".
     */
    private User user;

    /**
     * Marker text searched for in the store page HTML; it is loaded in onCreate, so showSource
     * relies on onCreate having run.
     */
    String versionStr;

    /**
     * Used by getAppInfo to look up this package's installed version name.
     */
    private WomediaApplication app;
    /**
     * 是否更新主题
     */
    private boolean isUpdateTheme = false;

    /**
     * The caller may get RESULT_OK with an update_theme extra (set in onCreate) or an
     * update_font_size extra (set in setUpdateFontSizeResult).
     */
    public static void startActivityForResult(Activity context, int requestCode){
        Intent intent = new Intent(context, PersionNewActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds onClick; it must run before loadPersion, whose
        // callback writes to persion_head_iv and user_name.
        ViewUtils.inject(this);//注入view和事件
        settingActionBar();
        versionStr = getResources().getString(R.string.version_str);

        app = Womedia.getInstance(this).getApp();
        user = Womedia.getInstance(this).getApp().getUser_2();

        // The default head image is shown while the avatar loads and also when it fails, for
        // example for an empty or unreachable user_head URL.
        bitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.persion_head_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.persion_head_default);

        loadPersion();

        // After the recreate() triggered by request 110, onSaveInstanceState stored the flag;
        // restoring it here sets RESULT_OK with update_theme, so the caller still learns of the
        // theme change even though this is a new instance.
        if (null != savedInstanceState){
            isUpdateTheme = savedInstanceState.getBoolean("isUpdateTheme", false);
            if (isUpdateTheme){
                Intent intent = new Intent();
                intent.putExtra("update_theme", isUpdateTheme);
                setResult(Activity.RESULT_OK, intent);
            }
        }

    }

    /**
     * Sends a GET with action=info, user_id and db. Only error == 0 fills the avatar and the name;
     * any other code leaves the views unchanged and shows no message. A malformed body or a
     * missing key throws and ends in the json_error toast, and a network failure shows http_error.
     */
    private void loadPersion() {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("action", "info");
        // user can be null here, so the null case is handled, as in the collection and comment
        // branches of onClick.
        params.put("user_id", user == null ? "" : user.getUser_id());
        params.put("db", "jamus");
        String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/c/user.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int errorCode = obj.getInt("error");
                    if (errorCode == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        String user_head = data.getString("user_head");
                        bitmapUtils.display(persion_head_iv, user_head);
                        String display_name = data.getString("display_name");
                        user_name.setText(display_name);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(PersionNewActivity.this).toast(R.string.json_error);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(PersionNewActivity.this).toast(R.string.http_error);
            }
        });
    }

    /**
     * Reuses the cached fragment. commitAllowingStateLoss lets the add go through even after the
     * state has been saved, at the cost that the add may be lost if the activity is later
     * restored.
     */
    private void dialogShow() {
        if (myDialog == null) {
            myDialog = ProgressDialogFragment.newInstance(getString(R.string.checking_str));
        }
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.add(myDialog, ALERT_LOGING_DIALOG_TAG);
        f.commitAllowingStateLoss();
    }

    /**
     * The left button finishes with the slide-out animation; the right button gets an image but
     * stays hidden.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);//右进
            }
        });
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);

        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(R.string.personal_center);

    }

    /**
     * Each id in the annotation is bound to this method by ViewUtils.inject, and the switch
     * dispatches on the clicked view's id.
     */
    @OnClick({R.id.version_ch_rl, R.id.clear_cash_ry, R.id.my_collection_ry, R.id.about_me_ry, R.id.secret_ry,R.id.logout_tv,R.id.agreement_ry,R.id.my_comment_ry,R.id.rl_invite_friends,R.id.share_ry,R.id.voice_rl,R.id.personal_theme_ry,R.id.font_size_ry,R.id.feedback_ry, R.id.rl_withdraw_account})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_ry:
                Intent intent5 = new Intent(this, FeedbackActivity.class);
                startActivity(intent5);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            // The progress dialog goes up first; the result arrives later and asynchronously, in
            // showSource.
            case R.id.version_ch_rl: //版本检测更新
                dialogShow();
                versionCheck();
                break;
            case R.id.about_me_ry: //关于我们
                AboutMeActivity.startActivity(mContext, "关于我们");
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            case R.id.secret_ry: //隐私政策
                AboutMeActivity.startActivity(mContext, "隐私政策");
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            case R.id.agreement_ry: //用户协议
                AboutMeActivity.startActivity(mContext, "用户协议");
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            // The same activity serves both lists: type 1 shows collections here, and type 0 below
            // shows comments.
            case R.id.my_collection_ry: //我的收藏
                Intent intent = new Intent(this, MyCommentOrCollectionActivity.class);
                intent.putExtra("userId", user == null ? "" : user.getUser_id());
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            case R.id.my_comment_ry: //我的评论
                Intent intent2 = new Intent(this, MyCommentOrCollectionActivity.class);
                intent2.putExtra("userId", user == null ? "" : user.getUser_id());
                intent2.putExtra("type", 0);
                startActivity(intent2);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            // Clears the stored user and the application's user before finishing, so screens
            // opened afterwards see no logged-in user.
            case R.id.logout_tv: //退出登录
                SPCommonUtil.saveUserInfo(mContext, null);
                Womedia.getInstance(this).getApp().setUser(null);
                deleteThreeLogin();
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);//右进
                break;
            case R.id.clear_cash_ry: //清除缓存
                showDialog();
                break;
            case R.id.rl_invite_friends:
                Intent intent3 = new Intent(this, InviteFriendsActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            case R.id.rl_withdraw_account:
                withdrawAccountDialog();
                break;
            case R.id.share_ry: // 分享APP
                Intent intent4 = new Intent(this, ShareAppActivity.class);
                startActivity(intent4);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            case R.id.voice_rl: //语音播放设置
                Intent intent6 = new Intent(this, MyVoiceActivity.class);
                startActivity(intent6);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            case R.id.personal_theme_ry: //个性主题
                // Request codes 110 and 111 are the ones onActivityResult checks for; changing
                // either here requires changing it there as well.
                PersonalThemeActivity.startActivityForResult(this, 110);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            case R.id.font_size_ry: //字体大小
                FontSizeActivity.startActivityForResult(this, 111);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);//左进
                break;
            default:
                break;
        }
    }

    /**
     * The flag is written only when true; onCreate reads it with a default of false, so a missing
     * key means no theme change.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isUpdateTheme)
        outState.putBoolean("isUpdateTheme", isUpdateTheme);
    }

    /**
     * Only RESULT_OK is acted on. For 110, the flag is set before recreate() so that
     * onSaveInstanceState carries it into the new instance. For 111, the result is set directly,
     * with no recreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 110:
                    isUpdateTheme = true;
                    recreate();
                    break;
                case 111:
                    setUpdateFontSizeResult();
                    break;
            }
        }
    }

    private void setUpdateFontSizeResult(){
        Intent intent = new Intent();
        intent.putExtra("update_font_size", true);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Asks for confirmation before deleting SAVE_DIR; the negative button only closes the dialog,
     * and deleteFolder's boolean is ignored.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.confirm_clear_cash);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFolder(WomediaConstants.SAVE_DIR);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键回到第一个Tab
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default back handling does not also
            // run; any result set earlier is still delivered when finish() runs.
            Intent intent = new Intent(this, FragmentTabs.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);//右进
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Three characters cut from the page in showSource on the bridge thread, and read later by
     * popWindow on the UI thread through popupHandler.
     */
    private String version;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage can touch views. What 0 is the only message, and
     * showSource sends it with a 1000 ms delay.
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                popWindow();
            }
        }
    };

    /**
     * The settings are reapplied on every check. The bridge name "local_obj" must match the name
     * used in the script that onPageFinished injects.
     */
    private void versionCheck() {
        mWebView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mWebView.getSettings().setSupportZoom(true); // 支持缩放
        mWebView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
        mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebView.getSettings().setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提。
        mWebView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        mWebView.loadUrl("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms");
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps redirects inside this view, so onPageFinished fires for the page the
                // redirects end on.
                view.loadUrl(url); // 使用当前WebView处理跳转
                return true; // true表示此事件在此处被处理，不需要再广播
            }

            @Override
            public void onPageFinished(WebView view, String url) { // 页面加载完毕
                super.onPageFinished(view, url);
                // html加载完成之后，安卓调用JS中的方法
                view.loadUrl("javascript:window.local_obj.showSource("
                        + "document.body.innerHTML);");
            }

            @Override
            public void onReceivedError(WebView arg0, int arg1, String arg2, String arg3) {
                super.onReceivedError(arg0, arg1, arg2, arg3);
            }
        });
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Example: if versionStr begins at index 100, position is 103 and version becomes the
            // characters at 103 to 105. Any string that differs from getAppInfo's result,
            // including the case where getAppInfo returns null, schedules the popup; an equal
            // string dismisses the progress dialog and toasts that this is the latest version.
            int position = html.indexOf(versionStr) + 3;
            version = html.substring(position, position + 3);
            if (null != version && !version.equals(getAppInfo())) {
                popupHandler.sendEmptyMessageDelayed(0, 1000);
            } else { // 点击默认的版本检查
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != myDialog) {
                            myDialog.dismiss();
                        }
                        Toast.makeText(PersionNewActivity.this, getResources().getString(R.string.last_version), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Returns the versionName of this app's package; any exception from the package lookup yields
     * null.
     */
    private String getAppInfo() {
        try {
            String pkName = app.getPackageName();
            String versionName = app.getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
            int versionCode = app.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            return versionName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds the popup only on the first call, so its text keeps the version found by that first
     * check. OK opens the store page through an ACTION_VIEW intent. The popup is sized to the full
     * screen, and the root of add_pop_layout must have a background, because it is read and
     * changed below.
     */
    private void popWindow() {
        if (null == mpopWindow) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = inflater.inflate(R.layout.add_pop_layout,
                    null);
            View cancel_tv = popView.findViewById(R.id.cancel_tv);
            cancel_tv.setOnClickListener(new View.OnClickListener() { // 点击取消按钮
                @Override
                public void onClick(View view) {
                    mpopWindow.dismiss();
                }
            });
            TextView tel_tv = popView.findViewById(R.id.tel_tv);
            tel_tv.setText(getResources().getString(R.string.find_version) + version.toString() + getResources().getString(R.string.update_version));
            View ok_tv = popView.findViewById(R.id.ok_tv);
            ok_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mpopWindow.dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            int width = ScreenUtils.getWight(this);
            int height = ScreenUtils.getHeight(this);
            popView.measure(width, height);
            // 给popUpwindow设置背景色。也可以给popUpwindow的背景设置背景图片，就是在这使用BitmapDrawable设置一张图片，前提是popUpwindow的view只有一个。
            Drawable background = popView.getBackground();
            // 180 out of 255 makes the layout's own background partly see-through.
            background.setAlpha(180);
            mpopWindow = new PopupWindow(popView, width, height);
            // 0x000000 has a zero alpha byte, so the popup's window background is fully
            // transparent.
            mpopWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        }
        mpopWindow.setTouchable(true);
        // false设置 popUpWindow里嵌套listView等toucuble控件后得使用，为了保证popuWindow里边的item按钮可以点击
        mpopWindow.setFocusable(true);
        // 设置后则touchable失效，点击其他区域不会消失否则将失效点击其他区域会被dismiss
        mpopWindow.setOutsideTouchable(true);
        // Placed on this screen's own window: the anchor must be attached to give a window token.
        mpopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 删除文件夹以及其子目录
     */
    private boolean deleteFolder(String filePath){
        // A missing path returns false, a regular file goes to deleteSaveFile, and a directory
        // goes to deleteDirectory.
        File file = new File(filePath);
        if (!file.exists()){
            return false;
        }else {
            if (file.isFile()) {
                return deleteSaveFile(filePath);//删除单个文件
            } else {
                return deleteDirectory(filePath);//删除此文件夹以及子目录
            }
        }
    }

    /**
     * 删除文件
     * @param filePath
     * @return
     */
    private boolean deleteSaveFile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        // flag becomes true once an existing regular file has been passed to delete().
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * 删除指定目录下文件及目录
     * @param deleteThisPath
     * @return
     */
    private boolean deleteDirectory(String deleteThisPath) {
        boolean flag = false;
        File file = new File(deleteThisPath);
        // "/a/b/" becomes the string "/a/b" while file keeps the original path; "/a/b" becomes
        // "/a/b/" and file is rebuilt from it. File treats both as the same directory.
        if (deleteThisPath.endsWith(File.separator)) {
            deleteThisPath = deleteThisPath.substring(0, deleteThisPath.length() - 1);
        }else {
            deleteThisPath = deleteThisPath + File.separator;
            file = new File(deleteThisPath);
        }

        // Returns false when the path is missing or is not a directory.
        if (!file.exists() || !file.isDirectory()) {
            return flag;
        }

        flag = true;
        if (file != null) {
            File[] files = file.listFiles();
            if (files != null) {
                // Depth-first: files are deleted directly and subdirectories recursively. The
                // first failure breaks the loop and returns false without deleting the parent,
                // leaving the remaining entries in place.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        flag = deleteSaveFile(files[i].getAbsolutePath());
                        if (!flag) break;
                    } else {
                        flag = deleteDirectory(files[i].getAbsolutePath());
                        if (!flag) break;
                    }
                }
            }
            if (!flag) return flag;

            // The directory itself is removed last, once it is empty, because delete() fails on a
            // non-empty directory.
            flag = file.delete();
        }
        return flag;
    }

    private final void deleteThreeLogin() {
    }

    /**
     * 申请注销确认弹框
     */
    private void withdrawAccountDialog() {
        // Only the positive button calls withdrawAccount; cancel just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.withdraw_account)
                .setMessage(R.string.withdraw_account_warn_content)
                .setPositiveButton(R.string.withdraw_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        withdrawAccount();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //取消框，什么都不做
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 调用接口，申请注销账户
     */
    private void withdrawAccount() {
        // Sends "-1" as user_id when no user is loaded. On error == 0 it clears the same state as
        // logout and finishes; a non-zero code shows nothing.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("action", "zhuxiao");
        params.put("user_id", user == null ? "-1" : user.getUser_id());
        params.put("db", "jamus");
        String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/c/login.ashx", params);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int errorCode = obj.getInt("error");
                    if (errorCode == 0) {
                        SPCommonUtil.saveUserInfo(mContext, null);
                        Womedia.getInstance(mContext).getApp().setUser(null);
                        deleteThreeLogin();
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);//右进
                    }
                } catch (Exception e) {
                    Womedia.getInstance(mContext).toast(R.string.json_error);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Womedia.getInstance(mContext).toast(R.string.http_error);
            }
        });
    }
}
