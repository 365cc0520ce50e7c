/*
 * Shows a sign-in screen where the user logs in with email and password, opens registration, or
 * authorizes through QQ or WeChat via UMShareAPI, and every one of these paths first requires the
 * agreement checkbox to be ticked. Email login puts the email into the query string and the
 * password into a POST body. Third-party login runs OAuth, then fetches the platform profile and
 * sends a GET carrying its token and profile fields. Both paths end in login(), which parses the
 * JSON reply, stores the User in the app object and shared preferences, and finishes with
 * RESULT_OK and a user_id extra. onActivityResult forwards results to UMShareAPI so its callbacks
 * can fire, and prefills the fields after registration.
 */
package com.ralnoro.jms.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.fragment.ProgressDialogFragment;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.SPCommonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The layout comes from the ContentView annotation; the ViewInject fields and the OnClick handler
 * are bound only once ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends ActionBarBaseActivity {
    /**
     * Request code for RegisteredActivity; a RESULT_OK reply carries the new credentials back to
     * prefill the form.
     */
    private static final int REGISTERED_REQUEST_CODE = 1004;
    /**
     * Request code whose RESULT_OK reply makes onActivityResult open MyVoiceActivity.
     */
    private static final int RELEASE_PEOPLE_VOICE = 1011;
    /**
     * The activity itself, used inside the anonymous spans and callbacks where this would refer to
     * the inner object.
     */
    private Context mContext = LoginActivity.this;
    /**
     * Agreement checkbox; each of the four login or register branches in onClick returns early
     * with a toast while it is unchecked.
     */
    @ViewInject(R.id.off_on_cb)
    private CheckBox offOnCb;
    @ViewInject(R.id.customMultiHyperLink_tv)
    private TextView customMultiHyperLinkTv;
    @ViewInject(R.id.login)
    private TextView login;
    @ViewInject(R.id.user_email_et)
    private EditText user_email_et;
    @ViewInject(R.id.user_pass_et)
    private EditText user_pass_et;
    /**
     * Created lazily in authorize, so it stays null until a third-party login is first tried;
     * onActivityResult checks for that.
     */
    private UMShareAPI mShareAPI;
    /**
     * Created once in dialogShow and reused for later attempts; dismissed on OAuth error or cancel
     * and when the login request finishes.
     */
    private ProgressDialogFragment myDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected view is touched, or customMultiHyperLinkTv and the other
        // ViewInject fields are still null.
        ViewUtils.inject(this);
        customMultiHyperLinkTv.setText(getClickableSpan());
        // Without LinkMovementMethod, taps never reach the ClickableSpans built in
        // getClickableSpan.
        customMultiHyperLinkTv.setMovementMethod(LinkMovementMethod.getInstance());
        settingActionBar();
    }

    private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";

    /**
     * Builds the agreement sentence with two red, clickable ranges over the two document titles.
     * The offsets count UTF-16 chars: the first quote sits at index 7, so 8 to 12 (end exclusive)
     * covers just the four title characters, and after the second title's opening quote at 14, the
     * range 15 to 19 covers the second four. Any change to the text needs the offsets recounted.
     */
    private SpannableString getClickableSpan() {

        String str = "已阅读并同意，\"用户协议\"、\"隐私政策\"。";
        SpannableString span = new SpannableString(str);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The title string is passed as the only argument telling AboutMeActivity which
                // document to show.
                AboutMeActivity.startActivity(mContext, "用户协议");
                LoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        }, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.RED), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AboutMeActivity.startActivity(mContext, "隐私政策");
                LoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.RED), 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Shows only a back arrow; the right button and the title are hidden.
     */
    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // When the caller passed the extra "myvoice" with that same value, RESULT_OK is
                // returned even though no login happened; the null check comes first so equals is
                // never called on null.
                if (getIntent().getStringExtra("myvoice") != null && getIntent().getStringExtra("myvoice").equals("myvoice")) {
                    setResult(RESULT_OK);
                }

                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);

            }
        });
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);
        actionBarTitle.setVisibility(View.GONE);
    }

    /**
     * One handler for all listed views; an id that matches no case does nothing.
     */
    @OnClick({2131296613, R.id.login, R.id.registered, R.id.login_qq, R.id.login_weixin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_qq:
                if (!offOnCb.isChecked()) {
                    Womedia.getInstance(this).toast("请勾选并阅读用户协议和隐私政策");
                    return;
                }
                // The chosen platform is written to a shared static before authorizing, so it is
                // set even if authorization later fails or is cancelled.
                WomediaConstants.THREAD_LOGIN_TYPE = SHARE_MEDIA.QQ;
                authorize(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weixin:
                if (!offOnCb.isChecked()) {
                    Womedia.getInstance(this).toast("请勾选并阅读用户协议和隐私政策");
                    return;
                }
                WomediaConstants.THREAD_LOGIN_TYPE = SHARE_MEDIA.WEIXIN;
                authorize(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.registered:

                if (!offOnCb.isChecked()) {
                    Womedia.getInstance(this).toast("请勾选并阅读用户协议和隐私政策");
                    return;
                }

                Intent it = new Intent(this, RegisteredActivity.class);
                startActivityForResult(it, REGISTERED_REQUEST_CODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                break;
            case R.id.login:


                if (!offOnCb.isChecked()) {
                    Womedia.getInstance(this).toast("请勾选并阅读用户协议和隐私政策");
                    return;
                }

                // Trimming makes input of only spaces, such as "   ", count as empty.
                if (TextUtils.isEmpty(user_email_et.getText().toString().trim())) {
                    Womedia.getInstance(this).toast(R.string.username_null_alert);
                    return;
                }
                if (TextUtils.isEmpty(user_pass_et.getText().toString().trim())) {
                    Womedia.getInstance(this).toast(R.string.password_null_alert);
                    return;
                }
                ArrayMap<String, Object> params = new ArrayMap<String, Object>();
                params.put("action", "login");
                // The password goes in a POST body, never in the URL's query string.
                RequestParams body = new RequestParams();
                body.addBodyParameter("user_pass", user_pass_et.getText().toString().trim());
                // The email goes into the query string built by getUrl, unlike the password.
                params.put("user_email", user_email_et.getText().toString().trim());
                params.put("db", "jamus");
                String strUrl = Womedia.getInstance(this).getApp().getUrl("http://m.newsapp.example/api/c/login.ashx", params);
                // A non-null body makes login() use POST.
                login(strUrl, body);
                break;
        }
    }

    private void authorize(SHARE_MEDIA shareMedia) {
        // The progress fragment is shown before OAuth starts; only an onComplete with action 0
        // moves on to getUserInfo.
        dialogShow();
        if (mShareAPI == null) {
            mShareAPI = UMShareAPI.get(this);
        }
        // Results reach this listener only if onActivityResult forwards them to mShareAPI.
        mShareAPI.doOauthVerify(this, shareMedia, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (action == 0) {
                    getUserInfo(platform, data);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Womedia.getInstance(LoginActivity.this).toast(R.string.licensing_fail);
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adds the fragment under a fixed tag; commitAllowingStateLoss lets the commit go through even
     * after the activity state has been saved.
     */
    private void dialogShow() {
        if (myDialog == null) {
            myDialog = ProgressDialogFragment
                    .newInstance(getString(R.string.logining_str));
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the third-party login request from the OAuth map and the profile map. The token
     * source differs by platform: QQ takes access_token from the OAuth result, WeChat takes
     * unionid from the profile, and Sina takes access_token from the profile. Any other platform
     * adds no action or token. openid, nickname and head image always come from the profile keys
     * uid, name and iconurl.
     */
    private void getUserInfo(SHARE_MEDIA platform, final Map<String, String> oauthMap) {

        mShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                ArrayMap<String, Object> params = new ArrayMap<String, Object>();
                switch (platform) {
                    case QQ:
                        params.put("action", "qqlogin");
                        params.put("accesstoken", oauthMap.get("access_token"));
                        break;
                    case WEIXIN:
                        params.put("action", "wxlogin");
                        params.put("accesstoken", map.get("unionid"));
                        break;
                    case SINA:
                        params.put("action", "wblogin");
                        params.put("accesstoken", map.get("access_token"));
                        break;

                }
                params.put("openid", map.get("uid"));
                params.put("nickname", map.get("name"));
                params.put("user_head", map.get("iconurl"));
                params.put("db", "jamus");
                String strUrl = Womedia.getInstance(LoginActivity.this).getApp().getUrl("http://m.newsapp.example/api/c/login.ashx", params);
                // A null body makes login() send a GET, with every field in the query string.
                login(strUrl, null);

            }

            @Override
            public void onError(SHARE_MEDIA platform, int i, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {

            }
        });
    }

    /**
     * Sends the login request and handles the reply. The HTTP method follows the body: null gives
     * GET, otherwise POST.
     */
    private void login(String strUrl, RequestParams body) {
        HttpUtilsClient.getHttpClient(LoginActivity.this)
                .send(body == null ? HttpRequest.HttpMethod.GET : HttpRequest.HttpMethod.POST, strUrl, body,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject result = new JSONObject(responseInfo.result);
                                    // The reply must hold an int "error" and a string "data"; a
                                    // missing key throws, which lands in the json_error toast. A
                                    // nonzero error shows data as the message, while zero means
                                    // data is the User JSON.
                                    int error = result.getInt("error");
                                    String data = result.getString("data");
                                    if (error != 0) {
                                        Womedia.getInstance(LoginActivity.this).toast(data);
                                    } else {
                                        User user = JsonParser.parseJsonStrToBean(data, User.class);
                                        Womedia.getInstance(LoginActivity.this).getApp().setUser(user);
                                        SPCommonUtil.saveUserInfo(mContext, user);
                                        // The starting intent is reused as the result, so the
                                        // caller gets its own extras back plus user_id.
                                        Intent it = getIntent();
                                        it.putExtra("user_id", user.getUser_id());
                                        LoginActivity.this.setResult(RESULT_OK, it);
                                        LoginActivity.this.finish();
                                        LoginActivity.this.overridePendingTransition(
                                                R.anim.no_change, R.anim.out_to_right);
                                    }
                                } catch (Exception e) {
                                    Womedia.getInstance(LoginActivity.this).toast(R.string.json_error);
                                } finally {
                                    // Runs on success, error code and parse failure alike, so both
                                    // progress indicators are always closed.
                                    progressDialog.dismiss();
                                    if (myDialog != null) {
                                        myDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                Womedia.getInstance(LoginActivity.this).toast(R.string.http_error);
                                progressDialog.dismiss();
                                if (myDialog != null) {
                                    myDialog.dismiss();
                                }
                            }

                            @Override
                            public void onStart() {
                                // The first request creates a cancelable dialog; later requests
                                // reuse it and only re-show it if it is hidden.
                                if (progressDialog == null) {
                                    progressDialog = ProgressDialog.show(LoginActivity.this, null,
                                            getString(R.string.logining), false, true);
                                } else if (!progressDialog.isShowing()) {
                                    progressDialog.setMessage(LoginActivity.this
                                            .getString(R.string.logining));
                                    progressDialog.show();
                                }
                            }
                        }
                );
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareAPI != null) {
            // Forwarding lets UMShareAPI deliver its authorization callbacks.
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case RELEASE_PEOPLE_VOICE:
                if (resultCode == RESULT_OK) {

                    startActivity(new Intent(this, MyVoiceActivity.class));
                }
                break;

            case REGISTERED_REQUEST_CODE:
                if (resultCode == RESULT_OK) {

                    // Registration returns its credentials under the keys "emaill" and "password".
                    // Nothing is sent automatically: focus just moves to the login button.
                    user_email_et.setText(data.getStringExtra("emaill"));
                    user_pass_et.setText(data.getStringExtra("password"));
                    login.setFocusable(true);
                    login.requestFocus();
                }

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Mirrors the back-arrow handler: the same myvoice result rule applies, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (getIntent().getStringExtra("myvoice") != null && getIntent().getStringExtra("myvoice").equals("myvoice")) {
                setResult(RESULT_OK);
            }

            finish();
            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
