/*
 * Drives the personal-centre screens under Robolectric against the test backend. It covers
 * collected and commented articles, empty and failed lists, paging, sharing the app, and invite
 * codes: typed, scanned, shown as a QR picture and listed as records. Most screens are reached the
 * way a user reaches them. fromPersonalCentre taps a row, catches the intent it starts and builds
 * that activity from it, so the extras are the ones the app sets. The STORE link is shared by the
 * share, scan and QR checks, since invite links are that link with "&uid=" and an id.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.jms.activity.InviteFriendsActivity;
import com.ralnoro.jms.activity.MyCommentOrCollectionActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.PersionNewActivity;
import com.ralnoro.jms.activity.ShareAppActivity;
import com.ralnoro.jms.fragment.InviteRecordFragment;
import com.ralnoro.jms.fragment.MyCommentOrCollectionFragment;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.zxing.activity.CaptureActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

public class MineJobsTest extends AppTestCase {
    /**
     * The app's store page. The invite tests expect invite links to be this with "&uid=<user id>"
     * appended.
     */
    private static final String STORE = "https://a.app.qq.com/o/simple.jsp?pkgname=com.ralnoro.jms";

    /** J9 then J41: the article collected on its page shows in 我的收藏, reached from the personal centre; a tap opens it. */
    @Test
    public void collectedArticleShowsInMyCollections() {
        logIn();
        // Article 112, which is collected here and must then show first in the list.
        NewsWebviewActivity page = article("112");
        page.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
        waitUntil(() -> app.getString(R.string.collection_suc).equals(ShadowToast.getTextOfLatestToast()));

        MyCommentOrCollectionActivity mine = fromPersonalCentre(R.id.my_collection_ry);
        assertEquals("我的收藏", ((TextView) mine.findViewById(R.id.actionbar_title)).getText().toString());
        ListView list = list(mine);
        waitUntil(() -> texts(list).contains("江滨公园花海盛开"));
        assertTrue(texts(list).contains("佳木斯新建三座口袋公园"));
        // Position 1 is the first article, after the pull header at 0. It must open article 112.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(NewsWebviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("112", open.getStringExtra("id"));
    }

    /** J10 then J42: the comment sent on an article's page lists that article in 我的评论, in the screen and in the fragment. */
    @Test
    public void commentedArticleShowsInMyComments() {
        logIn();
        // The comment is sent from the article page as user 1.
        NewsWebviewActivity page = article("112");
        ((EditText) page.findViewById(R.id.comment_content_et)).setText("花真美");
        page.findViewById(R.id.send_comment_tv).performClick();
        waitUntil(() -> app.getString(R.string.comment_suc).equals(ShadowToast.getTextOfLatestToast()));

        ListView list = list(fromPersonalCentre(R.id.my_comment_ry));
        waitUntil(() -> texts(list).contains("江滨公园花海盛开"));
        assertTrue(texts(list).contains("佳木斯高考考点公布"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is built for user "1" and type 0, the same type number the activity uses
        // for comments.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCommentOrCollectionFragment("1", 0)).commitNow();
        ListView inFragment = ((PullToRefreshListView) host.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        waitUntil(() -> texts(inFragment).contains("江滨公园花海盛开"));
    }

    /** An empty list shows its notice; a short page is the last one, so scrolling to the end only says so. */
    @Test
    public void emptyListsAndTheLastPage() {
        // Type 1 lists collections and type 0 comments. User 2 has no collections and user 3 has
        // no comments, so each list shows its empty notice.
        MyCommentOrCollectionActivity mine = open(MyCommentOrCollectionActivity.class, new Intent().putExtra("userId", "2").putExtra("type", 1));
        waitUntil(() -> texts(mine.findViewById(R.id.alert_tv)).contains("暂无收藏"));
        MyCommentOrCollectionActivity comments = open(MyCommentOrCollectionActivity.class, new Intent().putExtra("userId", "3").putExtra("type", 0));
        waitUntil(() -> texts(comments.findViewById(R.id.alert_tv)).contains("暂无评论"));
        // On an empty list, reaching the end only shows the last-page toast.
        comments.onLastItemVisible();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
    }

    /** My collections page again after a refresh and after a failed page, in the screen and in the fragment; the fragment made again keeps its list. */
    @Test
    public void myCollectionsPageAgainAfterARefreshAFailedPageAndARecreation() {
        logIn();
        MyCommentOrCollectionActivity mine = open(MyCommentOrCollectionActivity.class, new Intent().putExtra("userId", "1").putExtra("type", 1));
        PullToRefreshListView ptr = mine.findViewById(R.id.pull_to_refresh_listview);
        // User 1 starts with two collections. collectMore adds 45 more, so the paging check has
        // further pages to load.
        waitUntil(() -> rows(ptr) == 2);
        collectMore();
        pagesAgainAfterRefreshAndFailure(mine, ptr, () -> rows(ptr));

        // The fragment half starts from the reset backend, so it sees two rows again before its
        // own 45 are added.
        BackendServer.reset();
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        MyCommentOrCollectionFragment f = new MyCommentOrCollectionFragment("1", 1);
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        PullToRefreshListView inFragment = f.getView().findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> rows(inFragment) == 2);
        collectMore();
        pagesAgainAfterRefreshAndFailure(f, inFragment, () -> rows(inFragment));
        // The list must be filled again in the made-again fragment; the test polls for one of its
        // rows.
        c.recreate(); // the system makes the screen and its fragment again
        waitUntil(() -> texts(c.get().findViewById(R.id.pull_to_refresh_listview)).contains("活动：亲子阅读周"));
    }

    /** 45 more articles, all collected by user 1. */
    private static void collectMore() {
        moreRows("news", "id", 45, n -> "110".equals(n.get("id").getAsString()));
        moreRows("collections", "inf_id", 45, c -> "1".equals(c.get("user_id").getAsString()));
    }

    /** A request that fails tells the user so and shows the failure picture. */
    @Test
    public void failedListRequest() {
        // The backend stays down for the whole body. The finally block starts it again even when
        // an assertion fails, so later tests get a working backend.
        networkDown();
        try {
            MyCommentOrCollectionActivity mine = open(MyCommentOrCollectionActivity.class, new Intent().putExtra("userId", "3").putExtra("type", 1));
            waitUntil(() -> app.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
            // The failure shows as the list's empty view.
            assertNotNull(list(mine).getEmptyView());
        } finally {
            BackendServer.start();
        }
    }

    /** J47: the share icon of 分享应用 shares the store page with its title, and says it succeeded. */
    @Test
    public void shareTheApp() {
        logIn();
        ShareAppActivity share = fromPersonalCentre(R.id.share_ry);
        share.findViewById(R.id.right_image).performClick();
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // ShareAction records its last share. The page shared must be the store link with its
        // title, sent to WEIXIN.
        UMWeb web = (UMWeb) ShareAction.lastShared.media;
        assertEquals(STORE, web.url);
        assertEquals("佳木斯人必备的神器[掌上佳木斯],快来下载吧", web.title);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
    }

    /** J48: a typed code is sent (the button waits for text); an unknown code is refused, a friend's is stored as my inviter. */
    @Test
    public void enterATypedInviteCode() {
        // User 3 is logged in directly. Submit stays disabled until the field holds text.
        logInAs("3", "QQ用户");
        InviteFriendsActivity invite = fromPersonalCentre(R.id.rl_invite_friends);
        View submit = invite.findViewById(R.id.btn_submit);
        EditText field = invite.findViewById(R.id.et_input_invite);
        assertFalse(submit.isEnabled());
        field.setText("99");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Code "99" belongs to no user and is refused. Code "1" is stored as one invites row with
        // uid "3" and yqm "1".
        waitUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        field.setText("1");
        submit.performClick();
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = BackendServer.table("invites").get(0).getAsJsonObject();
        assertEquals("3", row.get("uid").getAsString());
        assertEquals("1", row.get("yqm").getAsString());
    }

    /** J48: the scanner's text fills the field when it is the app's invite link, and is refused otherwise. */
    @Test
    public void scanAnInviteCode() {
        logInAs("3", "QQ用户");
        InviteFriendsActivity invite = open(InviteFriendsActivity.class, new Intent());
        EditText field = invite.findViewById(R.id.et_input_invite);
        invite.findViewById(R.id.iv_qr_code).performClick();
        Intent scan = shadowOf(invite).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's text comes back in the "result" extra. A foreign link is refused with a
        // toast and leaves the field empty. The store link with "&uid=12" fills in 12.
        shadowOf(invite).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.com/x"));
        assertEquals("请扫描本应用的邀请二维码", ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        invite.findViewById(R.id.iv_qr_code).performClick();
        scan = shadowOf(invite).getNextStartedActivity();
        shadowOf(invite).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", STORE + "&uid=12"));
        assertEquals("12", field.getText().toString());
    }

    /** J49: my code is my user id, its QR picture holds the store link with it, and the invite button shares it. */
    @Test
    public void showAndShareMyInviteCode() throws Exception {
        logIn();
        InviteFriendsActivity invite = open(InviteFriendsActivity.class, new Intent());
        // texts() joins the texts of the view tree with " | ". Removing the separators leaves the
        // code, which must equal user id 1.
        assertEquals("1", texts(invite.findViewById(R.id.tv_invite_code)).replace(" | ", ""));
        // The QR picture is read back into ARGB pixels and decoded with a QR reader. It must hold
        // the store link with "&uid=1".
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_app_qr_code)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(STORE + "&uid=1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());

        invite.findViewById(R.id.btn_invite_friends).performClick();
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        UMWeb web = (UMWeb) ShareAction.lastShared.media;
        // The title and description carry the logged-in user's display name and code.
        assertEquals("测试用户邀请您使用掌上佳木斯", web.title);
        assertEquals("登录后输入邀请码：1", web.description);
    }

    /** J50: the 邀请记录 tab lists the friends I invited; a pull-down refresh brings a new one in. */
    @Test
    public void inviteRecordsWithRefresh() {
        logIn();
        InviteFriendsActivity invite = open(InviteFriendsActivity.class, new Intent());
        ArrayList<View> tab = new ArrayList<>();
        // The records tab is found by its text. Clicking it must move the pager to page 2.
        invite.getWindow().getDecorView().findViewsWithText(tab, "邀请记录", View.FIND_VIEWS_WITH_TEXT);
        tab.get(0).performClick();
        assertEquals(2, ((ViewPager) invite.findViewById(R.id.view_pager)).getCurrentItem());
        View records = invite.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(records).contains("李明"));
        JsonObject row = new JsonObject();
        row.addProperty("uid", "3");
        row.addProperty("yqm", "1");
        row.addProperty("dat", "2024-06-01 08:00:00");
        BackendServer.table("invites").add(row);
        HttpUtilsClient.getHttpClient(app).configDefaultHttpCacheExpiry(0); // the shared client's cache would answer a quick pull
        // onRefresh is called directly instead of making a swipe. The new row must appear, and the
        // refresh indicator must be off afterwards.
        SwipeRefreshLayout.OnRefreshListener refresh = (InviteRecordFragment) fragment(invite, InviteRecordFragment.class);
        refresh.onRefresh();
        waitUntil(() -> texts(records).contains("QQ用户"));
        assertFalse(((SwipeRefreshLayout) invite.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    private NewsWebviewActivity article(String id) {
        // iscomment true gives the page its comment box, which the comment test types into.
        return open(NewsWebviewActivity.class, new Intent().putExtra("id", id).putExtra("title", "江滨公园花海盛开")
                .putExtra("link", "http://news.stand-in.example/api/detail.aspx?id=" + id + "&db=jamus").putExtra("iscomment", true));
    }

    /** Taps a row of the personal centre and starts the screen it asks for, with its extras. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T fromPersonalCentre(int row) {
        PersionNewActivity centre = open(PersionNewActivity.class, new Intent());
        centre.findViewById(row).performClick();
        Intent next = shadowOf(centre).getNextStartedActivity();
        try {
            return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    private static Fragment fragment(FragmentActivity a, Class<?> type) {
        // Looks only at the activity's top-level fragments. It throws if none matches, so a
        // missing tab fails at once.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError(type);
    }

    private void logInAs(String id, String name) {
        // Sets the user on the app straight from JSON with the id and display name, without going
        // through the login screen.
        Womedia.getInstance(app).getApp().setUser(JsonParser.parseJsonStrToBean(
                "{\"user_id\":\"" + id + "\",\"display_name\":\"" + name + "\"}", User.class));
    }
}
