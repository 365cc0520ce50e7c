/*
 * Robolectric tests for account flows against BackendServer. Each test drives a real activity by
 * typing into its fields and clicking its views, then waits for it to finish, for a toast or for a
 * backend change. It then checks the result intent, the logged-in user in Womedia, the user saved
 * by SPCommonUtil, and BackendServer's tables and request log. The helpers below build activities,
 * type, tap and look up backend rows.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.ralnoro.jms.activity.AboutMeActivity;
import com.ralnoro.jms.activity.FeedbackActivity;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.PersionNewActivity;
import com.ralnoro.jms.activity.RegisteredActivity;
import com.ralnoro.jms.fragment.MySettingFragment;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.view.X5WebView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import backend.BackendServer;

/** Jobs J35-J40, J43-J46: login, registration, the personal centre and MySettingFragment's items. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Sets both platform sign-in users back to null, so a later test starts signed out of both.
     */
    @After
    public void signOutPlatforms() {
        UMShareAPI.setSignInUser(SHARE_MEDIA.QQ, null);
        UMShareAPI.setSignInUser(SHARE_MEDIA.WEIXIN, null);
    }

    /**
     * setup() runs create, start and resume, so the views and click bindings exist when this
     * returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * With the off_on_cb box unchecked, login and register stop at the agreement toast, as the
     * tests below show.
     */
    private LoginActivity login(boolean agreed) {
        LoginActivity a = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((CheckBox) a.findViewById(R.id.off_on_cb)).setChecked(agreed);
        return a;
    }

    private PersionNewActivity centre() {
        return start(PersionNewActivity.class, new Intent(app, PersionNewActivity.class));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Checks only the latest toast, so it must be called right after the action that shows that
     * toast.
     */
    private void assertToast(int resId) {
        assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    /**
     * For toasts that come after a backend answer: polls until the latest toast equals text.
     */
    private static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Null when Womedia's app holds no user, that is, when no one is signed in.
     */
    private String loggedInId() {
        User u = Womedia.getInstance(app).getApp().getUser_2();
        return u == null ? null : u.getUser_id();
    }

    /**
     * Clicks the positive button of the last AlertDialog shown; a dialog must have been shown
     * first.
     */
    private static void confirmDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0); // the dialog hands the click on through its handler
    }

    /**
     * Scans the users table in order for the first row whose key, read as a string, equals value;
     * rows without the key are skipped, and null means no match.
     */
    private static JsonElement user(String key, String value) {
        for (JsonElement u : BackendServer.table("users")) {
            if (u.getAsJsonObject().has(key) && value.equals(u.getAsJsonObject().get(key).getAsString())) return u;
        }
        return null;
    }

    /**
     * Creates an empty download/a.jpg under SAVE_DIR; each "or" pair passes whether or not the
     * directory or the file already exists.
     */
    private File cacheFile() throws Exception {
        File f = new File(WomediaConstants.SAVE_DIR, "download/a.jpg");
        assertTrue(f.getParentFile().mkdirs() || f.getParentFile().isDirectory());
        assertTrue(f.createNewFile() || f.isFile());
        return f;
    }

    @Test
    public void j35_logInWithPasswordReturnsTheUser() {
        // LoginActivity binds its clicks with these literal ids
        assertEquals(2131296816, R.id.login);
        assertEquals(2131296817, R.id.login_qq);
        assertEquals(2131296818, R.id.login_weixin);
        assertEquals(2131297006, R.id.registered);
        LoginActivity a = login(true);
        type(a, R.id.user_email_et, "li@example.com");
        type(a, R.id.user_pass_et, "abc123");
        tap(a, R.id.login);
        waitUntil(a::isFinishing);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // The result intent, the Womedia user and the user saved by SPCommonUtil must all name the
        // same account.
        assertEquals("2", s.getResultIntent().getStringExtra("user_id"));
        assertEquals("2", loggedInId());
        assertEquals("李明", SPCommonUtil.getUserInfo(app).getDisplay_name());
    }

    @Test
    public void loginChecksAgreementEmptyFieldsWrongPasswordAndNetwork() throws Exception {
        // Each tap checks one rule in turn: the agreement, an empty username, an empty password, a
        // wrong password rejected by the server, and finally no network. None of these logs in or
        // finishes the screen.
        LoginActivity a = login(false);
        tap(a, R.id.login);
        assertEquals("请勾选并阅读用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.off_on_cb)).setChecked(true);
        tap(a, R.id.login);
        assertToast(R.string.username_null_alert);
        type(a, R.id.user_email_et, "test@example.com");
        tap(a, R.id.login);
        assertToast(R.string.password_null_alert);
        type(a, R.id.user_pass_et, "654321");
        tap(a, R.id.login);
        // waitToast is used here rather than assertToast, because this message arrives with the
        // server's answer after the request.
        waitToast("密码错误");
        networkDown();
        tap(a, R.id.login);
        waitToast(app.getString(R.string.http_error));
        assertFalse(a.isFinishing());
        assertNull(loggedInId());
    }

    @Test
    public void j36_logInWithQqAndWechat() {
        // With this QQ sign-in data set, the login must end as user 3, and THREAD_LOGIN_TYPE must
        // record QQ.
        UMShareAPI.setSignInUser(SHARE_MEDIA.QQ, Map.of("access_token", "qq-token", "uid", "qq-openid-1", "name", "QQ用户", "iconurl", ""));
        LoginActivity a = login(true);
        tap(a, R.id.login_qq);
        waitUntil(a::isFinishing);
        assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("user_id"));
        assertEquals(SHARE_MEDIA.QQ, WomediaConstants.THREAD_LOGIN_TYPE);

        // Finds the backend row by the WeChat openid and checks that this row's user_id is the one
        // logged in.
        UMShareAPI.setSignInUser(SHARE_MEDIA.WEIXIN, Map.of("unionid", "wx-union-9", "uid", "wx-openid-9", "name", "微信用户",
                "iconurl", "http://img.stand-in.example/p/4.png"));
        a = login(true);
        tap(a, R.id.login_weixin);
        waitUntil(a::isFinishing);
        JsonElement created = user("openid", "wx-openid-9");
        assertEquals(created.getAsJsonObject().get("user_id").getAsString(), loggedInId());
        assertEquals("微信用户", SPCommonUtil.getUserInfo(app).getDisplay_name());
    }

    @Test
    public void refusedOrOfflineSignInClosesTheProgress() {
        LoginActivity a = login(true);
        // No WeChat sign-in user is set at this point, so the tap must end at the licensing_fail
        // toast without logging anyone in.
        tap(a, R.id.login_weixin);
        waitToast(app.getString(R.string.licensing_fail));
        assertFalse(a.isFinishing());
        assertNull(loggedInId());
        // Signed in with QQ, but the login request can't reach the server.
        UMShareAPI.setSignInUser(SHARE_MEDIA.QQ, Map.of("access_token", "qq-token", "uid", "qq-openid-1", "name", "QQ用户", "iconurl", ""));
        networkDown();
        tap(a, R.id.login_qq);
        waitToast(app.getString(R.string.http_error));
        // After the network error, the progress dialog fragment looked up by its tag must be gone.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
        assertNull(loggedInId());
    }

    @Test
    public void j37_registerThenLogIn() {
        LoginActivity a = login(true);
        tap(a, R.id.registered);
        // Registration is started for a result. The same intent builds RegisteredActivity, and
        // receiveResult feeds its result back, so the login screen fills in the new email.
        ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegisteredActivity.class.getName(), it.intent.getComponent().getClassName());
        RegisteredActivity r = start(RegisteredActivity.class, it.intent);
        type(r, R.id.nickname_et, "王芳");
        type(r, R.id.emaill_et, "wang@example.com");
        type(r, R.id.password_et, "wf2024");
        tap(r, R.id.right_image);
        waitUntil(r::isFinishing);
        assertEquals("王芳", user("user_email", "wang@example.com").getAsJsonObject().get("display_name").getAsString());
        shadowOf(a).receiveResult(it.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertEquals("wang@example.com", ((EditText) a.findViewById(R.id.user_email_et)).getText().toString());
        tap(a, R.id.login);
        waitUntil(a::isFinishing);
        assertEquals("王芳", SPCommonUtil.getUserInfo(app).getDisplay_name());
        // Checks every logged request: the password appears in none of them, and each login.ashx
        // request is a POST.
        for (String request : BackendServer.requests()) { // the password went in POST bodies, in no URL
            assertFalse(request, request.contains("wf2024"));
            if (request.contains("login.ashx")) assertTrue(request, request.startsWith("POST "));
        }
    }

    @Test
    public void registerChecksEachFieldAndTakenEmail() {
        // Tapping register with the agreement unchecked gives the same agreement toast as login.
        tap(login(false), R.id.registered);
        assertEquals("请勾选并阅读用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        RegisteredActivity r = start(RegisteredActivity.class, new Intent(app, RegisteredActivity.class));
        // Row count before the attempts; registering with a taken email must leave it unchanged.
        int users = BackendServer.table("users").size();
        tap(r, R.id.right_image);
        assertToast(R.string.nickname_null_alert);
        type(r, R.id.nickname_et, "张三");
        tap(r, R.id.right_image);
        assertToast(R.string.email_null_alert);
        type(r, R.id.emaill_et, "test@example.com");
        tap(r, R.id.right_image);
        assertToast(R.string.password_null_alert);
        // All fields are now filled, but the email is the one used for the existing account in the
        // login test, so the server answers with an error toast.
        type(r, R.id.password_et, "zs");
        tap(r, R.id.right_image);
        waitToast("该邮箱已被注册");
        assertFalse(r.isFinishing());
        assertEquals(users, BackendServer.table("users").size());
    }

    @Test
    public void j38_personalCentreShowsNameAndPicture() {
        logIn();
        PersionNewActivity p = centre();
        TextView name = p.findViewById(R.id.user_name);
        ImageView head = p.findViewById(R.id.persion_head_iv);
        // Waits until both the name text and a bitmap in the head view are present, then checks
        // that the bitmap is 64 px wide.
        waitUntil(() -> "测试用户".equals(name.getText().toString()) && head.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void j39_logOut() {
        logIn();
        PersionNewActivity p = centre();
        tap(p, R.id.logout_tv);
        // Logout needs no confirmation: the centre finishes at once, and both the Womedia user and
        // the saved user info are cleared.
        assertTrue(p.isFinishing());
        assertNull(loggedInId());
        assertNull(SPCommonUtil.getUserInfo(app));
    }

    @Test
    public void j40_deleteAccount() {
        logIn();
        PersionNewActivity p = centre();
        // Deleting the account asks for confirmation first; after confirming, the backend's row
        // for user 1 must be gone.
        tap(p, R.id.rl_withdraw_account);
        confirmDialog();
        waitUntil(p::isFinishing);
        assertNull(user("user_id", "1"));
        assertNull(loggedInId());
    }

    @Test
    public void collectionsAndCommentsWithoutAUserOpenForNoOne() {
        // Without logIn, both rows start their screens with an empty userId extra.
        PersionNewActivity p = centre();
        tap(p, R.id.my_collection_ry);
        assertEquals("", shadowOf(p).getNextStartedActivity().getStringExtra("userId"));
        tap(p, R.id.my_comment_ry);
        assertEquals("", shadowOf(p).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void j43_clearCache() throws Exception {
        File f = cacheFile();
        PersionNewActivity p = centre();
        // Clearing the cache is confirmed in a dialog and removes SAVE_DIR itself, not only the
        // file.
        tap(p, R.id.clear_cash_ry);
        confirmDialog();
        assertFalse(f.exists());
        assertFalse(new File(WomediaConstants.SAVE_DIR).exists());
    }

    /**
     * Opens the version check, whose store page loads in the fragment's X5WebView. Calling
     * onPageFinished by hand makes the activity load the javascript: URL that hands the page HTML
     * to the local_obj bridge, and that bridge object is returned.
     */
    private Object storePage(PersionNewActivity p) {
        tap(p, R.id.version_ch_rl);
        X5WebView web = p.findViewById(R.id.fragment_web);
        // getView() gives the platform WebView inside, whose shadow records loaded URLs and added
        // JavaScript interfaces.
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        web.getWebViewClient().onPageFinished(web, "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms");
        assertEquals("javascript:window.local_obj.showSource(document.body.innerHTML);", shadowOf(inner).getLastLoadedUrl());
        return shadowOf(inner).getJavascriptInterface("local_obj");
    }

    /**
     * Calls the bridge's showSource with HTML that holds the version_str text followed by the
     * given version, as the page would do after loading.
     */
    private void showSource(Object bridge, String version) throws Exception {
        Method m = bridge.getClass().getMethod("showSource", String.class);
        m.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        // Runs the call on a separate thread, as a page's bridge call would run, then joins it; an
        // exception thrown inside the invoked method is kept and fails the test.
        Thread bridgeThread = new Thread(() -> { // the page calls the bridge on a thread of its own
            try {
                m.invoke(bridge, "<div class=\"det-ins\"><p>掌上佳木斯</p><p>" + app.getString(R.string.version_str) + version + "</p></div>");
            } catch (Exception e) {
                // InvocationTargetException wraps the bridge's own exception; its cause is what
                // gets stored.
                failure[0] = e.getCause();
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        assertNull(failure[0]);
    }

    @Test
    public void j44_newerVersionOffersTheStore() throws Exception {
        PersionNewActivity p = centre();
        // After 1000 ms of idling, the popup must show the found version between the two resource
        // strings, and its OK button must open the store page with an ACTION_VIEW intent.
        showSource(storePage(p), "2.1");
        idleFor(1000);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        TextView text = pop.getContentView().findViewById(R.id.tel_tv);
        assertEquals(app.getString(R.string.find_version) + "2.1" + app.getString(R.string.update_version), text.getText().toString());
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) pop.getContentView().getRootView().getLayoutParams();
        assertEquals(p.getWindow().getDecorView().getWindowToken(), placed.token); // shown on the centre's own window
        pop.getContentView().findViewById(R.id.ok_tv).performClick();
        Intent store = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms", store.getDataString());
    }

    @Test
    public void sameVersionSaysLatest() throws Exception {
        PersionNewActivity p = centre();
        // Version 1.0 must produce the latest-version toast, with no popup and the progress dialog
        // closed.
        showSource(storePage(p), "1.0");
        idleFor(1000);
        assertToast(R.string.last_version);
        assertNull(p.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG")); // the progress is closed
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void j45_aboutPrivacyAndAgreementPages() {
        PersionNewActivity p = centre();
        // The three arrays line up by index: the row to tap, its expected title and its expected
        // content.
        int[] rows = {R.id.about_me_ry, R.id.secret_ry, R.id.agreement_ry};
        String[] titles = {"关于我们", "隐私政策", "用户协议"};
        int[] contents = {R.string.about_we_content, R.string.privacy_policy_content, R.string.user_agreement_content};
        for (int i = 0; i < 3; i++) {
            tap(p, rows[i]);
            AboutMeActivity a = start(AboutMeActivity.class, shadowOf(p).getNextStartedActivity());
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
            assertEquals(app.getString(contents[i]), ((TextView) a.findViewById(R.id.about_content_tv)).getText().toString());
        }
        LoginActivity l = login(false);
        TextView links = l.findViewById(R.id.customMultiHyperLink_tv);
        // The second clickable span in the login screen's agreement text must open the privacy
        // page.
        ClickableSpan[] spans = ((Spannable) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[1].onClick(links);
        assertEquals("隐私政策", shadowOf(l).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void j46_sendFeedback() {
        PersionNewActivity p = centre();
        tap(p, R.id.feedback_ry);
        FeedbackActivity f = start(FeedbackActivity.class, shadowOf(p).getNextStartedActivity());
        type(f, R.id.contact_information_ed, "13800000000");
        type(f, R.id.content_ed, "希望增加夜间模式");
        tap(f, R.id.submit_tv);
        waitUntil(f::isFinishing);
        assertToast(R.string.feedback_thanks);
        // The first row of the feedback table must hold the content under con and the phone number
        // under tel.
        assertEquals("希望增加夜间模式", BackendServer.table("feedback").get(0).getAsJsonObject().get("con").getAsString());
        assertEquals("13800000000", BackendServer.table("feedback").get(0).getAsJsonObject().get("tel").getAsString());
    }

    @Test
    public void feedbackNeedsContactAndContent() {
        // A missing contact is checked before the content, and content made only of spaces counts
        // as empty; after idling, nothing may have reached the feedback table.
        FeedbackActivity f = start(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        type(f, R.id.content_ed, "内容");
        tap(f, R.id.submit_tv);
        assertToast(R.string.contact_type_alert);
        type(f, R.id.contact_information_ed, "13800000000");
        type(f, R.id.content_ed, "  ");
        tap(f, R.id.submit_tv);
        assertToast(R.string.content_null_alert);
        idleFor(100);
        assertEquals(0, BackendServer.table("feedback").size());
    }

    @Test
    public void mySettingFragmentItems() throws Exception {
        logIn();
        // Hosts MySettingFragment in a bare FragmentActivity and commits it at once, so its views
        // can be found through the host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MySettingFragment()).commitNow();
        tap(host, R.id.feedback_tv);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        tap(host, R.id.about_we_tv);
        AboutMeActivity about = start(AboutMeActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(app.getString(R.string.about_we_content), ((TextView) about.findViewById(R.id.about_content_tv)).getText().toString());
        File f = cacheFile();
        tap(host, R.id.clear_cache_tv);
        confirmDialog();
        assertFalse(f.exists());
        // Logging out from the fragment clears the user and finishes the host activity.
        tap(host, R.id.logout_tv);
        assertNull(loggedInId());
        assertTrue(host.isFinishing());
    }
}
