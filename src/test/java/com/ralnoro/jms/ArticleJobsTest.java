/*
 * Drives the article, comment, live, share and atlas screens through Robolectric against the
 * BackendServer tables, checking what each screen shows, what it sends to the backend and what it
 * keeps in the app's local DB. Each test builds its activity from an Intent carrying the extras a
 * calling screen would pass, clicks views, and waits with waitUntil for answers delivered on the
 * main looper. Screens that need a user start LoginActivity first; logInThrough completes that
 * round trip, after which the test waits for the blocked action's success toast. Results are read
 * back through BackendServer.table, the Womedia DB and the latest toast.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.jms.activity.AtlasActivity;
import com.ralnoro.jms.activity.CommentListActivity;
import com.ralnoro.jms.activity.ImageActivity;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.NewVideoActivty;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.SpecialActivity;
import com.ralnoro.jms.activity.VideoActivty;
import com.ralnoro.jms.activity.VideoNewActivity;
import com.ralnoro.jms.model.Collection;
import com.ralnoro.jms.model.Like;
import com.ralnoro.jms.view.WomediaPhotoPreview;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import backend.BackendServer;

/**
 * JUnit runs AppTestCase's set-up before firstRunDefaults, so every test here starts from a reset
 * backend, granted permissions and the first-start theme.
 */
public class ArticleJobsTest extends AppTestCase {
    /**
     * %s takes the article id; article() and openArticleWithCommentsAndAudio both format it, so
     * the URL the WebView loaded can be compared with the link extra.
     */
    private static final String PAGE = "http://news.stand-in.example/api/detail.aspx?id=%s&db=jamus";

    @Before
    public void firstRunDefaults() {
        // Run in each test, since the themed screens read these values when they are built.
        saveFirstStartTheme();
    }

    /** The extras NewsFragment passes for a news row. */
    private Intent article(String id, boolean iscomment, String audio) {
        // id feeds link, sharelink and title, so article("112", ...) loads PAGE with 112 and gets
        // the title 标题112; iscomment and audio_url are the extras the tests vary, while sharePic
        // and pic stay empty.
        return new Intent(app, NewsWebviewActivity.class).putExtra("id", id).putExtra("iscomment", iscomment)
                .putExtra("link", String.format(PAGE, id)).putExtra("sharelink", "http://news.stand-in.example/m/detail.aspx?id=" + id)
                .putExtra("title", "标题" + id).putExtra("sharePic", "").putExtra("des", "摘要").putExtra("pic", "").putExtra("audio_url", audio);
    }

    /**
     * Throws ClassCastException when the view is not a TextView, and NullPointerException when the
     * id is not in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int drawableRes(ImageView v) {
        // Icon state such as liked or collected is compared by the resource id Robolectric records
        // for a drawable created from a resource; a view with no drawable throws here.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private boolean toastIs(int res) {
        // Only the latest toast counts, so a later toast hides an earlier one; passed to waitUntil
        // it polls until the expected message appears.
        return app.getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rows without key are skipped, and values are compared as strings through getAsString, so a
     * number 1 and a string "1" both match; count("collections", "inf_id", "112") counts the
     * collections of article 112.
     */
    private static int count(String table, String key, String value) {
        int n = 0;
        for (JsonElement e : BackendServer.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) n++;
        }
        return n;
    }

    /** Takes the LoginActivity the caller started, logs in there as user 1, and hands its result back to the caller. */
    private void logInThrough(Activity caller) {
        // getNextStartedActivity consumes the caller's newest started intent, so this must run
        // right after the click that asked for a login.
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        // Built from the caller's own request, so the login screen sees the same extras and
        // request code.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((CheckBox) login.findViewById(R.id.off_on_cb)).setChecked(true);
        ((EditText) login.findViewById(R.id.user_email_et)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.user_pass_et)).setText("123456");
        // The seeded user 1's credentials and the checkbox are set before the click that sends
        // them.
        login.findViewById(R.id.login).performClick();
        // The login finishes only once the backend answers, so the main looper is run until then.
        waitUntil(login::isFinishing);
        // Hands the login's result code and intent to the caller as onActivityResult would get
        // them on a device.
        shadowOf(caller).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** The WebView engine's side of a page load: the page finishes, then its meta tags reach java_obj as its script would. */
    private static void pageLoaded(NewsWebviewActivity a, String title, String shareurl) {
        // The app's WebView wraps a platform WebView, returned by getView, and the shadow is taken
        // from that inner view.
        android.webkit.WebView sys = (android.webkit.WebView) ((WebView) a.findViewById(R.id.activity_news_webview_layout_WebView)).getView();
        ShadowWebView web = shadowOf(sys);
        // Calls the page-finished callback with the URL that was last loaded, as the engine would
        // when the page is done.
        web.getWebViewClient().onPageFinished(sys, web.getLastLoadedUrl());
        // The object the activity registered under java_obj; showDescription receives key and
        // value pairs as the page's script would send them.
        NewsWebviewActivity.InJavaScriptLocalObj page = (NewsWebviewActivity.InJavaScriptLocalObj) web.getJavascriptInterface("java_obj");
        page.showDescription("title", title);
        page.showDescription("shareurl", shareurl);
    }

    @Test
    public void openArticleWithCommentsAndAudio() {
        NewsWebviewActivity a = Robolectric.buildActivity(NewsWebviewActivity.class, article("110", true, "http://media.stand-in.example/a/110.mp3")).setup().get();
        android.webkit.WebView sys = (android.webkit.WebView) ((WebView) a.findViewById(R.id.activity_news_webview_layout_WebView)).getView();
        // The WebView loads exactly the link extra built from PAGE.
        assertEquals(String.format(PAGE, "110"), shadowOf(sys).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_yy_image).getVisibility());
        assertEquals(R.drawable.comment_icon, drawableRes(a.findViewById(R.id.right_image)));
        // With iscomment true the right icon is the comment icon, and clicking it opens the
        // comment list for the same article id.
        a.findViewById(R.id.right_image).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("110", comments.getStringExtra("id"));
        a.findViewById(R.id.left_image).performClick(); // no page history: back leaves with OK
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void likeArticle() throws Exception {
        NewsWebviewActivity a = Robolectric.buildActivity(NewsWebviewActivity.class, article("111", true, "")).setup().get();
        a.findViewById(R.id.like_iv).performClick();
        // The icon turns to like_select only after the backend answers the like request.
        waitUntil(() -> drawableRes(a.findViewById(R.id.like_iv)) == R.drawable.like_select);
        // After the like, exactly one news row has hits of "1".
        assertEquals(1, count("news", "hits", "1"));
        assertEquals(1, Womedia.getInstance(app).getApp().getDb().findAll(Selector.from(Like.class)).size());
        // Reopened, the article shows as liked from the DB.
        NewsWebviewActivity again = Robolectric.buildActivity(NewsWebviewActivity.class, article("111", true, "")).setup().get();
        assertEquals(R.drawable.like_select, drawableRes(again.findViewById(R.id.like_iv)));
    }

    @Test
    public void collectLogsInFirstThenUncollects() throws Exception {
        NewsWebviewActivity a = Robolectric.buildActivity(NewsWebviewActivity.class, article("112", false, "")).setup().get();
        ImageView collect = a.findViewById(R.id.activity_news_webview_layout_collection_iv);
        // No user is logged in yet, so the click starts LoginActivity before anything is
        // collected.
        collect.performClick();
        logInThrough(a);
        waitUntil(() -> toastIs(R.string.collection_suc));
        assertEquals(R.drawable.news_collection_select_icon, drawableRes(collect));
        assertEquals(1, count("collections", "inf_id", "112"));
        assertEquals(1, Womedia.getInstance(app).getApp().getDb().findAll(Selector.from(Collection.class)).size());
        // Clickable again once the answer is in, which lets the second click uncollect.
        assertTrue(collect.isClickable());
        collect.performClick();
        waitUntil(() -> toastIs(R.string.cancel_collection_suc));
        assertEquals(R.drawable.news_collection_icon, drawableRes(collect));
        // Uncollecting removes both the backend row and the local Collection row.
        assertEquals(0, count("collections", "inf_id", "112"));
        assertEquals(0, Womedia.getInstance(app).getApp().getDb().findAll(Selector.from(Collection.class)).size());
    }

    @Test
    public void collectFailureToastsAndFreesTheIcon() {
        logIn();
        NewsWebviewActivity a = Robolectric.buildActivity(NewsWebviewActivity.class, article("112", true, "")).setup().get();
        // The network goes down only after setup, so the collect request is the one that fails.
        networkDown();
        a.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
        waitUntil(() -> toastIs(R.string.http_error));
        // After a failure the icon must take clicks again, or the user could not retry.
        assertTrue(a.findViewById(R.id.activity_news_webview_layout_collection_iv).isClickable());
    }

    @Test
    public void commentOnArticlePageLogsInFirst() {
        NewsWebviewActivity a = Robolectric.buildActivity(NewsWebviewActivity.class, article("111", true, "")).setup().get();
        EditText field = a.findViewById(R.id.comment_content_et);
        // The send button shows only while the field holds text, and the share group hides
        // meanwhile.
        assertEquals(View.GONE, a.findViewById(R.id.send_comment_tv).getVisibility());
        field.setText("路段管制要多久");
        assertEquals(View.VISIBLE, a.findViewById(R.id.send_comment_tv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_news_webview_layout_share_ly).getVisibility());
        a.findViewById(R.id.send_comment_tv).performClick();
        logInThrough(a);
        waitUntil(() -> toastIs(R.string.comment_suc));
        // A successful comment empties the field.
        assertEquals("", field.getText().toString());
        JsonObject c = BackendServer.table("comments").get(0).getAsJsonObject();
        assertEquals("111", c.get("comment_post_ID").getAsString());
        assertEquals("1", c.get("user_id").getAsString());
        assertEquals("路段管制要多久", c.get("comment_content").getAsString());
    }

    @Test
    public void readCommentsToTheLastPage() {
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("id", "110")).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        // The list fills only when the backend answers, hence the wait for at least four rows.
        waitUntil(() -> list.getAdapter().getCount() >= 4);
        assertTrue(texts(list).contains("周末带孩子去"));
        assertTrue(texts(list).contains("公园很漂亮"));
        assertEquals(View.GONE, a.findViewById(R.id.alert_tv).getVisibility());
        // The first page already holds every comment of article 110, so asking for more only
        // toasts is_last_page, checked at once without waiting.
        a.onLastItemVisible();
        assertTrue(toastIs(R.string.is_last_page));
        // Article 124 has no comments, so the alert text shows instead of rows.
        CommentListActivity none = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("id", "124")).setup().get();
        waitUntil(() -> none.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.comment_list_null), text(none, R.id.alert_tv));
    }

    @Test
    public void commentFromListRefusesEmptyTextAndLogsInFirst() {
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("id", "110")).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        waitUntil(() -> texts(list).contains("公园很漂亮"));
        ((EditText) a.findViewById(R.id.comment_content_et)).setText("周末见");
        a.findViewById(R.id.send_comment_tv).performClick();
        logInThrough(a);
        waitUntil(() -> toastIs(R.string.comment_suc));
        // The comment just sent is listed above the older one, as their positions in the joined
        // texts show.
        assertTrue(texts(list).indexOf("周末见") < texts(list).indexOf("周末带孩子去"));
        assertEquals(1, count("comments", "comment_content", "周末见"));
        // The field was cleared by the success, so this second click sends empty text and is
        // refused with a toast.
        a.findViewById(R.id.send_comment_tv).performClick();
        assertTrue(toastIs(R.string.comment_null_alert));
        // Four rows: the seeded comments plus the one sent here, so the refused send added none.
        assertEquals(4, BackendServer.table("comments").size());
    }

    @Test
    public void commentFromLiveCommentTab() {
        LiveActivity a = Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("category", "1").putExtra("articleId", "120")
                .putExtra("title", "直播").putExtra("ali_url", "http://live.stand-in.example/h5/live1.aspx")).setup().get();
        // Switches to the comment tab; idling runs the pending fragment work so the tab's view
        // exists.
        a.findViewById(R.id.ping_lun_tv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The comment tab is the second fragment in the manager.
        View tab = a.getSupportFragmentManager().getFragments().get(1).getView();
        EditText field = tab.findViewById(R.id.comment_content_et);
        field.setText("现场气氛热烈");
        tab.findViewById(R.id.send_comment_tv).performClick();
        logInThrough(a);
        waitUntil(() -> toastIs(R.string.comment_suc));
        assertTrue(texts(tab).contains("现场气氛热烈"));
        tab.findViewById(R.id.send_comment_tv).performClick();
        assertTrue(toastIs(R.string.comment_null_alert));
        // Only the first comment reached the backend for live item 120.
        assertEquals(1, count("comments", "comment_post_ID", "120"));
    }

    @Test
    public void shareArticleWithThePageMeta() {
        NewsWebviewActivity a = Robolectric.buildActivity(NewsWebviewActivity.class, article("112", false, "")).setup().get();
        // With iscomment false the bottom comment bar is gone and no audio icon shows.
        assertEquals(View.GONE, a.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());
        assertFalse(a.findViewById(R.id.right_yy_image).getVisibility() == View.VISIBLE);
        // The page reports a title and share URL that differ from the intent's 标题112 and
        // sharelink, so the assertions below show which one the share used.
        pageLoaded(a, "江滨公园花海盛开", "http://news.stand-in.example/m/detail.aspx?id=112&db=jamus");
        a.findViewById(R.id.right_image).performClick();
        waitUntil(() -> toastIs(R.string.share_suc_str));
        // ShareAction.lastShared holds the last share handed out; its media is the web link.
        UMWeb web = (UMWeb) ShareAction.lastShared.media;
        assertEquals("http://news.stand-in.example/m/detail.aspx?id=112&db=jamus", web.url);
        assertEquals("江滨公园花海盛开", web.title);
        // The description still comes from the des extra, and with sharePic and pic empty the
        // thumb is the launcher icon resource.
        assertEquals("摘要", web.description);
        assertEquals(R.drawable.ic_launcher, web.thumb.resId);
    }

    @Test
    public void shareFromTheOtherScreens() {
        // Each screen in turn gets the same intent and must share through its own button.
        for (Class<? extends Activity> screen : List.of(SpecialActivity.class, LiveActivity.class, VideoActivty.class,
                NewVideoActivty.class, VideoNewActivity.class, AtlasActivity.class)) {
            // Both are cleared on every pass, so the share and toast checked belong to this
            // screen.
            ShareAction.lastShared = null;
            ShadowToast.reset();
            Intent in = new Intent(app, screen).putExtra("id", "117").putExtra("topicid", "t1").putExtra("category", "1").putExtra("title", "分享标题")
                    .putExtra("sharelink", "http://news.stand-in.example/m/s.aspx").putExtra("sharePic", "http://img.stand-in.example/p/1.png")
                    .putExtra("des", "分享摘要").putExtra("link", "http://video.stand-in.example/vod/play.aspx?uu=stand1&vu=vid171");
            Activity a = Robolectric.buildActivity(screen, in).setup().get();
            // AtlasActivity shares from share_iv, the other screens from right_image.
            a.findViewById(screen == AtlasActivity.class ? R.id.share_iv : R.id.right_image).performClick();
            waitUntil(() -> toastIs(R.string.share_suc_str));
            UMWeb web = (UMWeb) ShareAction.lastShared.media;
            // The screen's simple name is the assertion message, so a failure names the screen.
            assertEquals(screen.getSimpleName(), "http://news.stand-in.example/m/s.aspx", web.url);
            assertEquals(screen.getSimpleName(), "分享标题", web.title);
        }
    }

    @Test
    public void atlasPagesThroughItsPictures() {
        AtlasActivity a = Robolectric.buildActivity(AtlasActivity.class, new Intent().putExtra("id", "102").putExtra("iscomment", true)).setup().get();
        // The total reads "/3" once the three pictures of item 102 have loaded; the counter starts
        // at 1 for the first picture.
        waitUntil(() -> "/3".equals(text(a, R.id.total_image_textview)));
        assertEquals("1", text(a, R.id.current_image_textview));
        assertEquals("图集：城市春色", text(a, R.id.image_title_tv));
        assertEquals("江畔春柳", text(a, R.id.image_connect_tv));
        ((ViewPager) a.findViewById(R.id.image_viewPager)).setCurrentItem(1);
        // Moving the pager to index 1 shows 2 and the second caption at once, with no wait.
        assertEquals("2", text(a, R.id.current_image_textview));
        assertEquals("街角花开", text(a, R.id.image_connect_tv));
        a.findViewById(R.id.atlas_send_comment_imageview).performClick();
        // The comment button starts a screen for the same item id.
        assertEquals("102", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
        // An item without pictures shows the placeholder.
        AtlasActivity empty = Robolectric.buildActivity(AtlasActivity.class, new Intent().putExtra("id", "101")).setup().get();
        // Item 101 has no pictures, so the placeholder shows and the picture frame is hidden.
        waitUntil(() -> empty.findViewById(R.id.atlas_null_image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.atlas_framelayout).getVisibility());
    }

    @Test
    public void imageFullScreen() {
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("url", "http://img.stand-in.example/p/2.png")).setup().get();
        // The preview is the first child of android.R.id.content, the view the activity set as its
        // content.
        WomediaPhotoPreview preview = (WomediaPhotoPreview) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The picture loads asynchronously; the test passes once a drawable is set and fails after
        // waitUntil's limit otherwise.
        waitUntil(() -> preview.getDrawable() != null);
    }
}
