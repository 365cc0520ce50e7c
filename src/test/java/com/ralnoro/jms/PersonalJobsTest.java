/*
 * Runs the theme colour, font size, account subscription, crowdfunding and service web screens
 * under Robolectric. Each activity or fragment is built directly, and results are passed from one
 * screen to the one that opened it by hand with receiveResult. Preference checks read
 * SPCommonUtil, and subscription checks read the Gzh table of the app's DbUtils database. Web
 * pages are simulated: the helpers find the platform WebView inside the app's web view, report a
 * finished load to its clients, and call the page's JavaScript interface objects by reflection.
 * firstRunPrefs runs before every test, so each one starts from the same theme preferences.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.jms.activity.AddSubscribeActivity;
import com.ralnoro.jms.activity.FontSizeActivity;
import com.ralnoro.jms.activity.FragmentTabs;
import com.ralnoro.jms.activity.FuwuWebviewActivity;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.PersionNewActivity;
import com.ralnoro.jms.activity.PersonalThemeActivity;
import com.ralnoro.jms.activity.ReadActivity;
import com.ralnoro.jms.activity.SubscribeDetailsActivity;
import com.ralnoro.jms.activity.SubscribeListActivity;
import com.ralnoro.jms.activity.ZhongchouActivity;
import com.ralnoro.jms.fragment.MySubscribeFragment;
import com.ralnoro.jms.fragment.ReadFragment;
import com.ralnoro.jms.fragment.WonderfulSubscribeFragment;
import com.ralnoro.jms.fragment.ZhongChouFragment;
import com.ralnoro.jms.model.Gzh;
import com.ralnoro.jms.utils.SPCommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import backend.BackendServer;

/** Jobs J51-J57: theme colour, font size, WeChat-account subscriptions, crowdfunding and the service web app. */
public class PersonalJobsTest extends AppTestCase {

    /**
     * One account as the "subscribe" extra JSON. Its gzhid g1 is the id the list screens send to
     * the backend and the key the database checks use.
     */
    private static final String G1 = "{\"gzhid\":\"g1\",\"sourcename\":\"佳木斯发布\",\"imglink\":\"http://img.stand-in.example/p/1.png\"}";

    @Before
    public void firstRunPrefs() {
        // Runs before each test, so the confirmed theme colour starts from the first-start value
        // in every test.
        saveFirstStartTheme();
    }

    // ---- J51 ----

    @Test
    public void themeColourPreviewedAndConfirmedShowsOnTabsAndNewsHeader() {
        logIn();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        // Waits for the tab screen's header to exist before reading it.
        waitUntil(() -> tabs.findViewById(R.id.rl_top) != null);
        View header = tabs.findViewById(R.id.rl_top);
        // Before any pick, the header shows the default blue.
        assertEquals(Color.parseColor("#249df5"), colour(header));
        header.findViewById(R.id.left_image).performClick();
        IntentForResult toPersonal = shadowOf(tabs).getNextStartedActivityForResult();
        // The personal screen is opened for a result with request code 110, and that result is
        // what repaints the tabs later.
        assertEquals(110, toPersonal.requestCode);
        ActivityController<PersionNewActivity> personal = Robolectric.buildActivity(PersionNewActivity.class, toPersonal.intent).setup();
        personal.get().findViewById(R.id.personal_theme_ry).performClick();
        Intent toTheme = shadowOf(personal.get()).getNextStartedActivity();
        ActivityController<PersonalThemeActivity> theme = Robolectric.buildActivity(PersonalThemeActivity.class, toTheme).setup();

        swatch(theme.get(), 2).performClick(); // red: a preview, the screen rebuilds in it
        // Waits until the theme screen has rebuilt its bar in the previewed red.
        waitUntil(() -> colour(bar(theme.get())) == Color.parseColor("#f53f31"));
        theme.get().findViewById(R.id.right_image).performClick(); // ✓
        assertEquals(Activity.RESULT_OK, shadowOf(theme.get()).getResultCode());
        // Confirming stores the colour as the old theme colour, which the later checks compare
        // against.
        assertEquals("#f53f31", SPCommonUtil.getOldThemeColor(app));

        // The theme screen's OK makes the personal screen repaint its bar and set its own result
        // carrying update_theme.
        shadowOf(personal.get()).receiveResult(toTheme, Activity.RESULT_OK, null);
        waitUntil(() -> shadowOf(personal.get()).getResultIntent() != null);
        assertEquals(Color.parseColor("#f53f31"), colour(bar(personal.get())));
        Intent back = shadowOf(personal.get()).getResultIntent();
        assertTrue(back.getBooleanExtra("update_theme", false));

        // Passing that result on to the tabs makes them apply the colour to both the status bar
        // and the header.
        shadowOf(tabs).receiveResult(toPersonal.intent, Activity.RESULT_OK, back);
        assertEquals(Color.parseColor("#f53f31"), tabs.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#f53f31"), colour(tabs.findViewById(R.id.rl_top)));
    }

    @Test
    public void themeCancelAndBackRestoreTheConfirmedColourAndAnUnchangedPickReportsNothing() {
        // Built with no intent, as the test only needs the screen itself.
        ActivityController<PersonalThemeActivity> theme = Robolectric.buildActivity(PersonalThemeActivity.class).setup();
        swatch(theme.get(), 4).performClick(); // black preview
        // A preview writes the picked colour to getThemeColor straight away.
        waitUntil(() -> "#000000".equals(SPCommonUtil.getThemeColor(app)));
        theme.get().findViewById(R.id.left_image).performClick(); // ✗
        // Cancelling puts the confirmed "#5870ae" back and reports CANCELED.
        assertEquals("#5870ae", SPCommonUtil.getThemeColor(app));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(theme.get()).getResultCode());
        ActivityController<PersonalThemeActivity> reopened = Robolectric.buildActivity(PersonalThemeActivity.class).setup();
        reopened.get().findViewById(R.id.right_image).performClick(); // ✓ at once: the cancelled pick is not taken
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reopened.get()).getResultCode());
        assertEquals("#5870ae", SPCommonUtil.getOldThemeColor(app));

        // The same check with Back instead of ✗: the preview is first stored as the temp colour,
        // then Back drops it.
        ActivityController<PersonalThemeActivity> backed = Robolectric.buildActivity(PersonalThemeActivity.class).setup();
        swatch(backed.get(), 2).performClick(); // red preview, then Back
        waitUntil(() -> "#f53f31".equals(SPCommonUtil.getOldTempColor(app)));
        // onKeyDown is called directly with a null event, so only the key code can matter.
        backed.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        reopened = Robolectric.buildActivity(PersonalThemeActivity.class).setup();
        reopened.get().findViewById(R.id.right_image).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reopened.get()).getResultCode());
        assertEquals("#5870ae", SPCommonUtil.getOldThemeColor(app));

        ActivityController<PersonalThemeActivity> again = Robolectric.buildActivity(PersonalThemeActivity.class).setup();
        swatch(again.get(), 1).performClick(); // the confirmed colour itself
        waitUntil(() -> "#5870ae".equals(SPCommonUtil.getOldTempColor(app)));
        again.get().findViewById(R.id.right_image).performClick();
        // Picking the colour that is already confirmed finishes the screen but reports CANCELED,
        // because nothing changed.
        assertTrue(again.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).getResultCode());
    }

    // ---- J52 ----

    @Test
    public void fontSizeChosenShowsInTheThemedScreens() {
        logIn();
        PersionNewActivity personal = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
        personal.findViewById(R.id.font_size_ry).performClick();
        IntentForResult toFont = shadowOf(personal).getNextStartedActivityForResult();
        // The font screen is opened for a result with request code 111.
        assertEquals(111, toFont.requestCode);
        FontSizeActivity font = Robolectric.buildActivity(FontSizeActivity.class, toFont.intent).setup().get();
        // The standard size is ticked when the screen opens.
        assertEquals(View.VISIBLE, font.findViewById(R.id.iv_standard_check).getVisibility());
        font.findViewById(R.id.rl_large_check).performClick();
        // Only one tick shows at a time: choosing large hides the standard tick.
        assertEquals(View.VISIBLE, font.findViewById(R.id.iv_large_check).getVisibility());
        assertEquals(View.GONE, font.findViewById(R.id.iv_standard_check).getVisibility());
        // The back arrow saves the choice and reports OK, because the size changed.
        font.findViewById(R.id.left_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(font).getResultCode());
        assertEquals("large", SPCommonUtil.getFontSize(app));
        // The personal screen passes the change on through update_font_size.
        shadowOf(personal).receiveResult(toFont.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(personal).getResultIntent().getBooleanExtra("update_font_size", false));

        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        ListView list = list(fragment(read, WonderfulSubscribeFragment.class));
        waitUntil(() -> list.getChildCount() > 1);
        TextView title = list.getChildAt(1).findViewById(R.id.title_tv);
        // In a screen built after the change, row titles are 18 sp. Both sides are compared in
        // pixels through the display metrics, allowing a difference of up to 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, read.getResources().getDisplayMetrics()),
                title.getTextSize(), 0.01f);
    }

    @Test
    public void fontSizeBackWithTheSameSizeReportsNoChange() {
        FontSizeActivity font = Robolectric.buildActivity(FontSizeActivity.class).setup().get();
        // Small and then standard leaves the size where it started, so leaving reports CANCELED.
        font.findViewById(R.id.rl_small_check).performClick();
        font.findViewById(R.id.rl_standard_check).performClick();
        font.findViewById(R.id.left_image).performClick();
        assertTrue(font.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(font).getResultCode());
    }

    // ---- J53 ----

    @Test
    public void recommendedArticleOpensItsDetailsAndTheAccountList() throws Exception {
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        ListView list = list(fragment(read, WonderfulSubscribeFragment.class));
        waitUntil(() -> list.getChildCount() > 3);
        // Recommended rows read as "title | account".
        assertTrue(texts(list).contains("一图读懂政府工作报告 | 佳木斯发布"));
        assertTrue(texts(list).contains("今日报纸导读 | 佳木斯日报"));
        // Child 1 is clicked at position 1, and it opens that article's details screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent toDetails = shadowOf(read).getNextStartedActivity();
        assertEquals(SubscribeDetailsActivity.class.getName(), toDetails.getComponent().getClassName());

        SubscribeDetailsActivity details = Robolectric.buildActivity(SubscribeDetailsActivity.class, toDetails).setup().get();
        // The details screen shows the account name as its title and loads the article URL in its
        // web view.
        assertEquals("佳木斯发布", ((TextView) details.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("http://mp.stand-in.example/s/1.aspx", web(details.findViewById(R.id.activity_subscribe_details_layout_WebView)).getLastLoadedUrl());
        // The right button opens the account's article list with that account's JSON, gzhid g1, as
        // the "subscribe" extra.
        details.findViewById(R.id.right_image).performClick();
        Intent toList = shadowOf(details).getNextStartedActivity();
        assertEquals(SubscribeListActivity.class.getName(), toList.getComponent().getClassName());
        assertTrue(toList.getStringExtra("subscribe").contains("\"gzhid\":\"g1\""));

        View wonderful = fragment(read, WonderfulSubscribeFragment.class).getView();
        // The fragment's own web view carries the page bridge under the name "local_obj".
        Object js = web(wonderful.findViewById(R.id.yuedu_webview)).getJavascriptInterface("local_obj");
        View spinner = wonderful.findViewById(R.id.progressbar);
        // Both page kinds, an article and the note without its link, must open the details screen
        // and hide the spinner.
        for (String page : new String[]{"<h1>一图读懂政府工作报告</h1>", "<div class=\"weui\"></div><p>去微信中打开</p>"}) {
            spinner.setVisibility(View.VISIBLE); // the page is loading
            idleFor(100); // and the screen has been laid out with it
            fromThePage(js, page); // an article, or the note without its link: shown in the app
            assertEquals(SubscribeDetailsActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
            waitUntil(() -> spinner.getVisibility() == View.GONE);
        }
        // With checkActivities on, Robolectric refuses to start any intent that no installed
        // activity resolves, so the weixin: link fails and only the toast is left.
        shadowOf(app).checkActivities(true); // no WeChat on this phone
        fromThePage(js, "<a href=\"weixin://dl/article?id=1\">去微信中打开</a><div class=\"weui\"></div>");
        waitUntil(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readFragmentPagesFollowTheThemeColour() {
        // The theme colour is saved before the fragment is built, because the fragment reads it
        // while creating its views.
        SPCommonUtil.saveThemeColor(app, "#f53f31");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReadFragment read = new ReadFragment();
        // commitNow creates the fragment's view synchronously, so it can be read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, read).commitNow();
        TextView mine = read.getView().findViewById(R.id.right_shape_bt), wonderful = read.getView().findViewById(R.id.left_shape_bt);
        int red = Color.parseColor("#f53f31");
        // The parent of right_image is the bar, so its background shows the theme colour.
        assertEquals(red, colour((View) read.getView().findViewById(R.id.right_image).getParent()));
        assertEquals(red, wonderful.getCurrentTextColor());
        // Tapping the right button moves the pager to page 1 and swaps the colours: the chosen
        // button turns red and the other turns white.
        mine.performClick();
        assertEquals(1, ((ViewPager) read.getView().findViewById(R.id.subscrib_viewPager)).getCurrentItem());
        assertEquals(red, mine.getCurrentTextColor());
        assertEquals(Color.WHITE, wonderful.getCurrentTextColor());
        assertNotNull(fragment(read.getChildFragmentManager(), MySubscribeFragment.class));
    }

    @Test
    public void recommendedListLastPageAndFailedRequest() {
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        WonderfulSubscribeFragment f = fragment(read, WonderfulSubscribeFragment.class);
        waitUntil(() -> list(f).getChildCount() > 3);
        f.onLastItemVisible(); // 3 rows < 20: page 1 was the last
        assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

        // With the network down, a fresh screen shows the http_error toast and gets the failure
        // picture as its empty view.
        networkDown();
        ListView offline = list(fragment(Robolectric.buildActivity(ReadActivity.class).setup().get(), WonderfulSubscribeFragment.class));
        waitUntil(() -> app.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(offline.getEmptyView()); // the failure picture
    }

    // ---- J54 ----

    @Test
    public void accountArticlesSubscribeAndUnsubscribe() throws Exception {
        SubscribeListActivity sub = Robolectric.buildActivity(SubscribeListActivity.class,
                new Intent(app, SubscribeListActivity.class).putExtra("subscribe", G1)).setup().get();
        ListView list = sub.findViewById(android.R.id.list);
        waitUntil(() -> list.getChildCount() > 2);
        assertTrue(texts(list).contains("端午假期出行提示"));
        // Only g1's articles appear; an article from another account is absent.
        assertFalse(texts(list).contains("今日报纸导读"));

        View right = sub.findViewById(R.id.right_image);
        // The right button toggles: the first tap subscribes and saves a Gzh row with the account
        // name, and the second removes the row.
        right.performClick();
        assertEquals(app.getString(R.string.add_subscribe_suc), ShadowToast.getTextOfLatestToast());
        Gzh row = db().findById(Gzh.class, "g1");
        assertEquals("佳木斯发布", row.getSourcename());
        right.performClick();
        assertEquals(app.getString(R.string.cancel_subscribe_suc), ShadowToast.getTextOfLatestToast());
        assertNull(db().findById(Gzh.class, "g1"));
    }

    @Test
    public void accountArticleTapOpensInAppOrInWeChat() throws Exception {
        SubscribeListActivity sub = Robolectric.buildActivity(SubscribeListActivity.class,
                new Intent(app, SubscribeListActivity.class).putExtra("subscribe", G1)).setup().get();
        ListView list = sub.findViewById(android.R.id.list);
        waitUntil(() -> list.getChildCount() > 2);
        // The row at position 2 loads its article URL into the hidden web view, and the page's
        // HTML then decides where the article opens.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowWebView page = web(sub.findViewById(R.id.yuedu_webview));
        assertEquals("http://mp.stand-in.example/s/2.aspx", page.getLastLoadedUrl());
        Object js = page.getJavascriptInterface("local_obj");
        // An article page opens the details screen with "last" set and the article URL in the
        // "subscribe" extra.
        call(js, "showSource", "<h1>端午假期出行提示</h1>");
        Intent details = shadowOf(sub).getNextStartedActivity();
        assertTrue(details.getBooleanExtra("last", false));
        assertTrue(details.getStringExtra("subscribe").contains("s/2.aspx"));

        // A page with a weixin: link and the weui block starts an outside activity with that link
        // as its data.
        call(js, "showSource", "<a href=\"weixin://dl/article?id=2\">去微信中打开</a><div class=\"weui\"></div>");
        // The outside start may arrive a little later, so the test waits for it before popping it.
        waitUntil(() -> shadowOf(sub).peekNextStartedActivity() != null);
        assertEquals("weixin://dl/article?id=2", shadowOf(sub).getNextStartedActivity().getDataString());

        call(js, "showSource", "<div class=\"weui\"></div><p>去微信中打开</p>"); // the note without its link: shown in the app
        assertTrue(shadowOf(sub).getNextStartedActivity().getBooleanExtra("last", false));
        shadowOf(app).checkActivities(true); // no WeChat on this phone
        call(js, "showSource", "<a href=\"weixin://dl/article?id=2\">去微信中打开</a><div class=\"weui\"></div>");
        waitUntil(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountListsPageAgainAfterARefreshAndAFailedPage() throws Exception {
        SubscribeListActivity sub = Robolectric.buildActivity(SubscribeListActivity.class,
                new Intent(app, SubscribeListActivity.class).putExtra("subscribe", G1)).setup().get();
        PullToRefreshListView ptr = sub.findViewById(R.id.pull_to_refresh_listview);
        // g1 starts with 2 articles.
        waitUntil(() -> rows(ptr) == 2);
        // Gives g1 45 more articles, so the list no longer fits on a single page.
        moreRows("wx", "url", 45, w -> "g1".equals(w.get("gzhid").getAsString()));
        pagesAgainAfterRefreshAndFailure(sub, ptr, () -> rows(ptr));

        // Restores the backend's starting data before the next screen is tested.
        BackendServer.reset();
        ActivityController<ReadActivity> c = Robolectric.buildActivity(ReadActivity.class).setup();
        WonderfulSubscribeFragment wonderful = fragment(c.get(), WonderfulSubscribeFragment.class);
        PullToRefreshListView all = wonderful.getView().findViewById(R.id.pull_to_refresh_listview);
        // The all-accounts list starts with 3 articles, and adding 45 makes 48 in all.
        waitUntil(() -> rows(all) == 3);
        moreRows("wx", "url", 45, w -> true);
        pagesAgainAfterRefreshAndFailure(wonderful, all, () -> rows(all));
        // After a pause and resume, pages 1 and 2 (40 rows) are kept, so the next request asks for
        // page 3, which brings the last 8 and a total of 48.
        c.pause().resume(); // the rows stay, and so does the page: the next one is page 3
        wonderful.onLastItemVisible();
        waitUntil(() -> rows(all) == 48);

        BackendServer.reset(); // my subscriptions: none at first, then 45 accounts
        MySubscribeFragment mine = fragment(Robolectric.buildActivity(ReadActivity.class).setup().get(), MySubscribeFragment.class);
        // With no Gzh rows saved, the empty note shows.
        waitUntil(() -> mine.getView().findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        // Each of the 45 accounts is saved as a Gzh row, which is what makes the feed list it.
        for (JsonObject g : moreRows("gzh", "gzhid", 45, g -> true)) {
            Gzh saved = new Gzh();
            saved.setGzhid(g.get("gzhid").getAsString());
            saved.setSourcename(g.get("sourcename").getAsString());
            db().save(saved);
        }
        PullToRefreshListView accounts = mine.getView().findViewById(R.id.pull_to_refresh_listview);
        pagesAgainAfterRefreshAndFailure(mine, accounts, () -> rows(accounts));
    }

    // ---- J55 ----

    @Test
    public void mySubscriptionsFeedShowsSubscribedAccountsOrTheEmptyNote() throws Exception {
        ReadActivity empty = Robolectric.buildActivity(ReadActivity.class).setup().get();
        MySubscribeFragment none = fragment(empty, MySubscribeFragment.class);
        waitUntil(() -> none.getView().findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        // The note is compared after dropping its first three characters, the separator texts()
        // puts in front of each text.
        assertEquals(app.getString(R.string.my_subscribe_null_alert), texts(none.getView().findViewById(R.id.alert_tv)).substring(3));

        Gzh g2 = new Gzh();
        g2.setGzhid("g2");
        g2.setSourcename("佳木斯日报");
        // Saving g2 locally is enough to subscribe to it.
        db().save(g2);
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        ListView list = list(fragment(read, MySubscribeFragment.class));
        waitUntil(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertTrue(texts(row).contains("佳木斯日报 | 今日报纸导读"));
        // The row's header opens the account's article list, while its inner list opens single
        // articles.
        row.findViewById(R.id.top_rl).performClick();
        Intent toList = shadowOf(read).getNextStartedActivity();
        assertEquals(SubscribeListActivity.class.getName(), toList.getComponent().getClassName());
        assertTrue(toList.getStringExtra("subscribe").contains("\"gzhid\":\"g2\""));
        ListView sub = row.findViewById(R.id.sub_listview);
        sub.performItemClick(sub.getChildAt(0), 0, 0);
        Intent toDetails = shadowOf(read).getNextStartedActivity();
        assertTrue(toDetails.getStringExtra("subscribe").contains("s/3.aspx"));

        Object js = web(row.findViewById(R.id.mysub_webview)).getJavascriptInterface("local_obj");
        // The bridge works for whichever row the adapter's viewHolder field holds, so that field
        // is read by reflection to reach the right spinner.
        Object holder = ReflectionHelpers.getField(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "viewHolder");
        View spinner = ReflectionHelpers.getField(holder, "progressbar"); // the spinner of the row the bridge works for
        for (String page : new String[]{"<h1>今日报纸导读</h1>", "<div class=\"weui\"></div><p>去微信中打开</p>"}) {
            spinner.setVisibility(View.VISIBLE); // the page is loading
            idleFor(100); // and the screen has been laid out with it
            fromThePage(js, page); // an article, or the note without its link: shown in the app
            waitUntil(() -> spinner.getVisibility() == View.GONE);
            // Here the activity start can come after the spinner hides, so the test waits for it
            // separately.
            waitUntil(() -> shadowOf(read).peekNextStartedActivity() != null);
            assertTrue(shadowOf(read).getNextStartedActivity().getStringExtra("subscribe").contains("s/3.aspx"));
        }
        shadowOf(app).checkActivities(true); // no WeChat on this phone
        fromThePage(js, "<a href=\"weixin://dl/article?id=3\">去微信中打开</a><div class=\"weui\"></div>");
        waitUntil(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addSubscribeListsAccountsAndSubscribes() throws Exception {
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class).setup().get();
        read.findViewById(R.id.right_image).performClick();
        IntentForResult toAdd = shadowOf(read).getNextStartedActivityForResult();
        // The add screen is opened for a result with request code 1012.
        assertEquals(1012, toAdd.requestCode);
        AddSubscribeActivity add = Robolectric.buildActivity(AddSubscribeActivity.class, toAdd.intent).setup().get();
        // Waits for the list to exist and to hold both accounts.
        waitUntil(() -> add.findViewById(R.id.add_subscribe_connect_listview) != null
                && ((ListView) add.findViewById(R.id.add_subscribe_connect_listview)).getChildCount() == 2);
        ListView list = add.findViewById(R.id.add_subscribe_connect_listview);
        assertTrue(texts(list).contains("佳木斯发布 | 订阅"));
        // Subscribing the account in row 1, g2, saves it and changes its label to subscribed.
        list.getChildAt(1).findViewById(R.id.subscribe_tv).performClick();
        assertEquals(app.getString(R.string.add_subscribe_suc), ShadowToast.getTextOfLatestToast());
        assertNotNull(db().findById(Gzh.class, "g2"));
        waitUntil(() -> texts(list).contains("佳木斯日报 | 已订阅"));
        // Tapping row 0 opens g1's article list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(shadowOf(add).getNextStartedActivity().getStringExtra("subscribe").contains("\"gzhid\":\"g1\""));
        add.findViewById(R.id.left_image).performClick();
        // Leaving after a change reports OK with dataChange set.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("dataChange", false));
        shadowOf(read).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(read).receiveResult(toAdd.intent, Activity.RESULT_CANCELED, null); // closed without a result

        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get(); // no tab lists subscriptions
        // A result with request code 1013 and dataChange set is handled without the tabs closing.
        shadowOf(tabs).callOnActivityResult(1013, Activity.RESULT_OK, new Intent().putExtra("dataChange", true));
        assertFalse(tabs.isFinishing());
    }

    // ---- J56 ----

    @Test
    public void crowdfundingPageLoadsAndBackReportsDone() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As soon as it is added, the fragment starts the crowdfunding screen for a result with
        // request code 1016.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZhongChouFragment()).commitNow();
        IntentForResult toPage = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1016, toPage.requestCode);
        ZhongchouActivity page = Robolectric.buildActivity(ZhongchouActivity.class, toPage.intent).setup().get();
        assertEquals("http://m.portal.example/api/a/link.ashx?db=daqing", web(page.findViewById(R.id.fuwu_webview_jmt)).getLastLoadedUrl());
        // A loading dialog, found by its tag, shows until the page reports it has loaded.
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
        loaded(page.findViewById(R.id.fuwu_webview_jmt));
        // Once the page has loaded, the progress bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.progressbar_jmt).getVisibility());
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Back reports OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    // ---- J57 ----

    @Test
    public void serviceAppLoginThroughTheBridge() throws Exception {
        logIn();
        FuwuWebviewActivity fuwu = Robolectric.buildActivity(FuwuWebviewActivity.class, new Intent(app, FuwuWebviewActivity.class)
                .putExtra("name", "社保查询").putExtra("reurl", "service.stand-in.example/app")).setup().get();
        assertEquals("社保查询", ((TextView) fuwu.findViewById(R.id.actionbar_title)).getText().toString());
        ShadowWebView web = web(fuwu.findViewById(R.id.fuwu_webview));
        assertEquals("https://service.stand-in.example/app", web.getLastLoadedUrl());
        loaded(fuwu.findViewById(R.id.fuwu_webview));
        // A login request with callbackId js_1. A logged-in user is answered by evaluated
        // JavaScript carrying responseId js_1 and responseData "1".
        call(web.getJavascriptInterface("AndroidBridge"), "send", "{\"handlerName\":\"appMemberLogin\",\"callbackId\":\"js_1\"}");
        waitUntil(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("\"responseId\":\"js_1\""));
        assertTrue(web.getLastEvaluatedJavascript().contains("\"responseData\":\"1\""));
    }

    @Test
    public void serviceAppAsksForLoginFirstThenHandsTheUserToThePage() throws Exception {
        FuwuWebviewActivity fuwu = Robolectric.buildActivity(FuwuWebviewActivity.class, new Intent(app, FuwuWebviewActivity.class)
                .putExtra("name", "社保查询").putExtra("reurl", "http://service.stand-in.example/app")).setup().get();
        ShadowWebView web = web(fuwu.findViewById(R.id.fuwu_webview));
        assertEquals("http://service.stand-in.example/app", web.getLastLoadedUrl());
        loaded(fuwu.findViewById(R.id.fuwu_webview));
        call(web.getJavascriptInterface("AndroidBridge"), "send", "{\"handlerName\":\"appMemberLogin\",\"callbackId\":\"js_1\"}");
        // Without a login, the request opens the login screen for a result instead of answering.
        waitUntil(() -> shadowOf(fuwu).peekNextStartedActivityForResult() != null);
        IntentForResult toLogin = shadowOf(fuwu).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // A returned user_id makes the app push it to the page through testJavascriptHandler, with
        // "1" as the data.
        shadowOf(fuwu).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "1"));
        assertTrue(web.getLastEvaluatedJavascript().contains("\"handlerName\":\"testJavascriptHandler\""));
        assertTrue(web.getLastEvaluatedJavascript().contains("\"data\":\"1\""));
    }

    // ---- helpers ----

    private com.lidroid.xutils.DbUtils db() {
        return Womedia.getInstance(app).getApp().getDb();
    }

    private static int colour(View v) {
        // Throws ClassCastException if the view's background is not a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The action bar of a screen that extends ActionBarBaseActivity. */
    private static View bar(Activity a) {
        return (View) a.findViewById(R.id.left_image).getParent();
    }

    private static View swatch(PersonalThemeActivity a, int position) {
        // The swatch list is laid out at a fixed 480 × 800, so that holders exist for the
        // positions the tests use: 1 is the confirmed blue, 2 red and 4 black.
        RecyclerView rv = a.findViewById(R.id.rv_personal_theme);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_theme_bg);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return fragment(a.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Waits until a fragment of the type is attached, then returns the first one found.
        waitUntil(() -> fm.getFragments().stream().anyMatch(type::isInstance));
        return (T) fm.getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    private static ListView list(Fragment f) {
        // Waits for the fragment's view to exist before looking up its list.
        waitUntil(() -> f.getView() != null);
        return f.getView().findViewById(android.R.id.list);
    }

    /** The platform WebView inside an X5 WebView. */
    private static android.webkit.WebView real(View v) {
        // Depth-first search that returns the first platform WebView found, or null if there is
        // none.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = real(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    private static ShadowWebView web(View x5) {
        // Throws if the view holds no platform WebView, because real() then returns null.
        return shadowOf(real(x5));
    }

    /** The page has loaded, as the WebView reports it to its clients. */
    private static void loaded(View x5) {
        ShadowWebView w = web(x5);
        // Reports the last loaded URL as finished. The chrome client gets 100 % progress only if
        // one is set.
        w.getWebViewClient().onPageFinished(real(x5), w.getLastLoadedUrl());
        if (w.getWebChromeClient() != null) w.getWebChromeClient().onProgressChanged(real(x5), 100);
    }

    /** Calls showSource as the page does, on a thread of its own, and fails with what it threw. */
    private static void fromThePage(Object js, String html) throws Exception {
        // getMethod finds only public methods, and setAccessible lets them be invoked even when
        // the interface class itself is not public.
        Method m = js.getClass().getMethod("showSource", String.class);
        m.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        // The call runs on a new thread, the way the page calls the bridge, so any work the bridge
        // must hand to the main thread goes through that hand-off. The cause of the
        // InvocationTargetException is kept.
        Thread bridge = new Thread(() -> {
            try {
                m.invoke(js, html);
            } catch (Exception e) {
                failure[0] = e.getCause();
            }
        });
        bridge.start();
        bridge.join();
        // The page-side failure is rethrown on the test thread, so the test fails with the
        // original cause.
        if (failure[0] != null) throw new AssertionError(failure[0]);
        waitUntil(() -> true);
    }

    /** Calls a JS interface method as the page would. */
    private static void call(Object jsObject, String method, String arg) throws Exception {
        // Unlike fromThePage, this runs on the test thread and does not unwrap failures, so an
        // exception surfaces as InvocationTargetException.
        Method m = jsObject.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(jsObject, arg);
        waitUntil(() -> true);
    }
}
