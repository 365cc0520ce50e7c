/*
 * Robolectric tests that drive the service screens against the local BackendServer and check the
 * views, started intents, toasts, files under SAVE_DIR and the database cache that result. start()
 * goes through the welcome screen into FragmentTabs and hands it the intent the welcome screen
 * launched, and tab() then selects a tab and returns its fragment. Other tests build one screen
 * directly or host a bare fragment with host(). Several tests take the backend down or reset it
 * between steps, so each load's success or failure depends on that order. next() pops started
 * intents one at a time, so its calls must follow the order of the launches.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.jms.activity.ElectroicActivity;
import com.ralnoro.jms.activity.ElectronicNewspaperActivity;
import com.ralnoro.jms.activity.FragmentTabs;
import com.ralnoro.jms.activity.HuoDongActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.ShowElectronicNewspaperActivity;
import com.ralnoro.jms.activity.VideoActivty;
import com.ralnoro.jms.activity.WelcomeActivity;
import com.ralnoro.jms.activity.ZhengWuActivity;
import com.ralnoro.jms.fragment.HuodongFragment;
import com.ralnoro.jms.fragment.NewsPagerFragment;
import com.ralnoro.jms.fragment.WebviewFragment;
import com.ralnoro.jms.fragment.ZhengwuFragment;
import com.ralnoro.jms.model.Huodong;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.zxing.activity.CaptureActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import backend.BackendServer;

/** Jobs J22-J31: the web-portal tab, services and weather, e-paper, activities, government news, scanning. */
public class ServiceJobsTest extends AppTestCase {

    /** The launch: WelcomeActivity, its privacy dialog accepted (first-run theme and save dir set). */
    private static Activity welcomed() {
        // setup() takes the welcome screen through create, start and resume, so the privacy dialog
        // is already showing when the next line looks for it.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or already dismissed, and only a showing one gets its
        // positive button clicked, so a run where no dialog appears passes straight through.
        if (privacy != null && privacy.isShowing()) privacy.findViewById(R.id.dialog_common_positive).performClick();
        return welcome;
    }

    /** The README's start: the splash runs down into FragmentTabs. */
    private static FragmentTabs start() {
        Activity welcome = welcomed();
        // A one-slot array is used because the lambda can only capture effectively final locals;
        // the lambda writes the found intent into slot 0.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            idleFor(500);
            // Each poll advances 500 ms and takes the next started intent; the assignment inside
            // the comparison keeps the intent once it is non-null, ending the wait.
            return (next[0] = shadowOf(welcome).getNextStartedActivity()) != null;
        });
        // The intent the welcome screen started is replayed to build FragmentTabs, so any extras
        // it carries reach the tabs screen.
        return Robolectric.buildActivity(FragmentTabs.class, next[0]).setup().get();
    }

    /** Taps tab i and returns its fragment, tagged with its label. */
    private static Fragment tab(FragmentTabs tabs, int i, int label) {
        ((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildTabViewAt(i).performClick();
        // The fragment is looked up by the tab's label string used as its tag, so the label passed
        // in must be the tag FragmentTabs uses for that index. The wait allows for the fragment
        // being added after the click.
        waitUntil(() -> tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(label)) != null);
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(label));
    }

    /**
     * commitNow adds the fragment synchronously, so its view exists as soon as this returns and
     * callers can find views in the host at once.
     */
    private static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    /**
     * Depth-first search that checks the node before its children, in child order, and returns the
     * first TextView whose text equals the string exactly, or null if none does; contentEquals
     * compares any CharSequence, spanned text included.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The instanceof check sits in the loop condition, so a leaf view ends the loop before any
        // cast happens.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Each call consumes one started intent and asserts its component class; when nothing was
     * started, the null intent throws NullPointerException rather than failing the assertion.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The id must name a TextView, otherwise the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void webPortalTabLoadsTheSplashUrlAndSharesThePageMeta() {
        // The static lastShared is cleared so that a share from an earlier test cannot satisfy the
        // assertions at the end.
        ShareAction.lastShared = null;
        Fragment f = tab(start(), 3, R.string.voice_person_str);
        com.tencent.smtt.sdk.WebView x5 = f.getView().findViewById(R.id.X5WebView);
        android.webkit.WebView web = (android.webkit.WebView) x5.getView();
        // The expected URL is read from the backend store's start.ad.wzurl, the same record the
        // splash received.
        String url = BackendServer.store().getAsJsonObject("start").getAsJsonObject("ad").get("wzurl").getAsString();
        // The wrapper's getView is cast to the platform WebView so the Robolectric shadow can
        // report the last loaded URL, the client and the JavaScript interface.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Robolectric loads no real page, so the client's finish callback is invoked by hand; only
        // after it does the left image turn visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.left_image).getVisibility());
        // the page's script reads its meta tags into java_obj, then builds the share board
        WebviewFragment.InJavaScriptLocalObj js = (WebviewFragment.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("java_obj");
        // The bridge is called with key then value, the way the page's script would call it,
        // filling title, description and share URL before share().
        js.showDescription("title", "问政首页");
        js.showDescription("description", "有事您说话");
        js.showDescription("shareurl", "http://portal.stand-in.example/m/share.aspx");
        js.share();
        f.getView().findViewById(R.id.right_image).performClick();
        // The success toast is awaited because the share completes asynchronously after the click.
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        UMWeb shared = (UMWeb) ShareAction.lastShared.media;
        assertEquals("http://portal.stand-in.example/m/share.aspx", shared.url);
        assertEquals("问政首页", shared.title);
        assertEquals("有事您说话", shared.description);
    }

    @Test
    public void servicesTabShowsTheWeatherAndCachesItsPictures() {
        Fragment f = tab(start(), 4, R.string.tab_people_voice);
        File dir = new File(WomediaConstants.SAVE_DIR, "download");
        // length() is 0 for a missing file, so this waits for both the weather text and a written
        // picture.
        waitUntil(() -> texts(f.getView()).contains("晴 西南风3级") && new File(dir, "weatherpic.jpg").length() > 0);
        // The expected line joins the backend's weather record with dateText(), which is computed
        // at run time so the test follows the current date.
        assertTrue(texts(f.getView()).contains("佳木斯 | " + dateText() + " | 12℃ | ~25℃ | 晴 西南风3级 | PM2.5 35 优 | 天气晴好，适宜出行"));
        assertTrue(new File(dir, "daypic.jpg").length() > 0 && new File(dir, "nightpic.jpg").length() > 0);
        // The weather is also stored in shared preferences, and the city is read back from there.
        assertEquals("佳木斯", SPCommonUtil.getWeather(app).getCity());
        // A background on the top bar shows that the downloaded picture was applied.
        assertNotNull(f.getView().findViewById(R.id.weather_top_ly).getBackground());
    }

    @Test
    public void servicesTabLeftBeforeTheWeatherPicturesCome() {
        // The tabs are built without going through the welcome screen, so the start's
        // weather-picture load has not run yet.
        saveFirstStartTheme();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        Fragment services = tab(tabs, 4, R.string.tab_people_voice); // it waits for the start's weather pictures
        // commitNow removes the fragment and destroys its view synchronously, before the load
        // below begins.
        tabs.getSupportFragmentManager().beginTransaction().remove(services).commitNow(); // the user leaves it
        Womedia.getInstance(app).getApp().loadWeatherImage(); // the start's load, here only now
        File pic = new File(WomediaConstants.SAVE_DIR, "download/weatherpic.jpg");
        waitUntil(() -> pic.length() > 0);
        // Only a missing exception and the null view below show that the late result was ignored.
        settle(); // the pictures come to a fragment that is gone, and change nothing
        assertNull(services.getView());
    }

    private String dateText() {
        // Calendar.MONTH is zero-based, hence the plus one; DAY_OF_WEEK runs from 1 for Sunday to
        // 7, so minus one indexes the week array. On a Tuesday in May this gives "5/", the day,
        // then week[2], which assumes the array holds seven Sunday-first names.
        Calendar c = Calendar.getInstance();
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH)
                + app.getResources().getStringArray(R.array.week)[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Test
    public void serviceGridOpensEachServiceByType() {
        FragmentTabs tabs = start();
        GridView grid = tab(tabs, 4, R.string.tab_people_voice).getView().findViewById(R.id.gridview);
        // The six services come from the backend, and the adapter is set only once they arrive.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // Launches left over from start() are cleared, so each next() below sees only the grid
        // clicks.
        shadowOf(tabs).clearNextStartedActivities();
        // The item view is passed as null; the position alone selects the service.
        grid.performItemClick(null, 0, 0);
        next(tabs, CaptureActivity.class);
        grid.performItemClick(null, 1, 1);
        Intent epaper = next(tabs, ElectroicActivity.class);
        assertEquals("电子报", epaper.getStringExtra("name"));
        assertEquals("31", epaper.getStringExtra("category"));
        grid.performItemClick(null, 2, 2);
        next(tabs, HuoDongActivity.class);
        grid.performItemClick(null, 3, 3);
        // Position 3 starts nothing at all.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        grid.performItemClick(null, 4, 4);
        next(tabs, ZhengWuActivity.class);
        grid.performItemClick(null, 5, 5);
        Intent web = next(tabs, NewsWebviewActivity.class);
        assertEquals("http://service.stand-in.example/m/weizhang.aspx", web.getStringExtra("link"));
        assertEquals("http://service.stand-in.example/m/weizhang.aspx", web.getStringExtra("sharelink"));
        // The default is true, so assertFalse proves the extra was set to false explicitly.
        assertFalse(web.getBooleanExtra("iscomment", true));
    }

    @Test
    public void electronicNewspaperShowsTheCoverAndOpensIssuePages() {
        ElectroicActivity a = Robolectric.buildActivity(ElectroicActivity.class,
                new Intent(app, ElectroicActivity.class).putExtra("name", "电子报").putExtra("category", "31")).setup().get();
        // The newest issue is shown as the cover, and its name appears once the first page has
        // loaded.
        waitUntil(() -> "佳木斯日报 2024-05-20".equals(text(a, R.id.elect_name)));
        assertEquals("电子报", text(a, R.id.actionbar_title));
        GridView grid = a.findViewById(R.id.pull_to_refresh_gridview);
        // Two issues remain in the grid because the cover issue is shown outside it.
        assertEquals(2, grid.getAdapter().getCount());
        // The cell is built straight from the adapter with a null convertView, so its text can be
        // checked and the cell clicked.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("佳木斯日报 2024-05-19", ((TextView) cell.findViewById(R.id.fuwu_name)).getText().toString());
        grid.performItemClick(cell, 0, 0);
        // The issue travels to the viewer as a JSON string in the "news" extra.
        assertTrue(next(a, ShowElectronicNewspaperActivity.class).getStringExtra("news").contains("\"id\":\"302\""));
        a.findViewById(R.id.elect_icon).performClick();
        Intent issue = next(a, ShowElectronicNewspaperActivity.class);
        Activity viewer = Robolectric.buildActivity(ShowElectronicNewspaperActivity.class, issue).setup().get();
        assertEquals("佳木斯日报 2024-05-20", text(viewer, R.id.image_title_tv));
        // The counter is the current-page text followed directly by the total text, then the page
        // caption, so the first of two pages reads 1/2.
        assertEquals("1/2 第一版 要闻", text(viewer, R.id.current_image_textview) + text(viewer, R.id.total_image_textview)
                + " " + text(viewer, R.id.image_connect_tv));
        ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.image_viewPager)).setCurrentItem(1);
        assertEquals("2/2 第二版 综合", text(viewer, R.id.current_image_textview) + text(viewer, R.id.total_image_textview)
                + " " + text(viewer, R.id.image_connect_tv));
    }

    @Test
    public void electronicNewspaperGridOpensAnIssueWithoutPagesAsEmpty() {
        Activity a = Robolectric.buildActivity(ElectronicNewspaperActivity.class,
                new Intent(app, ElectronicNewspaperActivity.class).putExtra("name", "电子报")).setup().get();
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
        // This screen keeps every issue in its grid, cover included, so three rows show here where
        // ElectroicActivity showed two.
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        // The third issue has no page images.
        grid.performItemClick(null, 2, 2);
        Intent issue = next(a, ShowElectronicNewspaperActivity.class);
        assertTrue(issue.getStringExtra("news").contains("\"id\":\"303\""));
        Activity viewer = Robolectric.buildActivity(ShowElectronicNewspaperActivity.class, issue).setup().get();
        // With no pages, the placeholder image shows and the pager frame stays hidden.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.atlas_null_image).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.atlas_framelayout).getVisibility());
    }

    @Test
    public void electronicNewspaperLastPageToasts() {
        // No category extra is given, unlike the cover test.
        ElectroicActivity a = Robolectric.buildActivity(ElectroicActivity.class, new Intent().putExtra("name", "电子报")).setup().get();
        waitUntil(() -> text(a, R.id.elect_name).length() > 0);
        // Pulling up right after the first short page must toast that this is the last page.
        a.onPullUpToRefresh((PullToRefreshBase<ScrollView>) a.findViewById(R.id.electronic_scroll));
        assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void electronicNewspapersPageAgainAfterARefreshAndAFailedPage() {
        // With the backend down, the first load fails and leaves no cover issue.
        networkDown();
        ElectroicActivity a = Robolectric.buildActivity(ElectroicActivity.class, new Intent().putExtra("name", "电子报")).setup().get();
        settle();
        a.findViewById(R.id.elect_icon).performClick(); // no issue yet: nothing to open
        assertNull(shadowOf(a).getNextStartedActivity());
        // The backend is started again, so the pull-down refresh below can load.
        BackendServer.start();
        PullToRefreshBase<ScrollView> scroll = a.findViewById(R.id.electronic_scroll);
        a.onPullDownToRefresh(scroll);
        waitUntil(() -> text(a, R.id.elect_name).length() > 0); // a short page: the last one
        GridView issues = a.findViewById(R.id.pull_to_refresh_gridview);
        moreRows("epaper", "id", 45, e -> true);
        // The count adds one because the cover issue is not in the grid adapter.
        pagesAgainAfterRefreshAndFailure(a, scroll, () -> issues.getAdapter().getCount() + 1); // the first issue is the cover

        // After a reset, the same paging check runs on ElectronicNewspaperActivity, whose grid
        // holds every issue, so its row count is used as is.
        BackendServer.reset();
        Activity grid = Robolectric.buildActivity(ElectronicNewspaperActivity.class, new Intent().putExtra("name", "电子报")).setup().get();
        PullToRefreshGridView ptr = grid.findViewById(R.id.pull_to_refresh_gridview);
        waitUntil(() -> rows(ptr) == 3);
        moreRows("epaper", "id", 45, e -> true);
        pagesAgainAfterRefreshAndFailure(grid, ptr, () -> rows(ptr));
    }

    @Test
    public void savingAPageImageDownloadsItOnceThenReportsTheSavedFile() throws Exception {
        Activity viewer = viewer(BackendServer.table("epaper").get(0).toString());
        // The path is written exactly as the toast is expected to read, separators included, so
        // the string comparison below matches character for character.
        String path = WomediaConstants.SAVE_DIR + "/download" + File.separatorChar + "/ep301_1.png";
        // The file is deleted first so the click has to download it.
        new File(path).delete();
        viewer.findViewById(R.id.download_iv).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.image_save_at) + path, ShadowToast.getTextOfLatestToast());
        // The saved bytes must equal the backend's image file.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/backend/img/1.png").toPath()),
                Files.readAllBytes(new File(path).toPath())));
        // Toasts are cleared so the next assertion cannot read the first toast.
        ShadowToast.reset();
        viewer.findViewById(R.id.download_iv).performClick(); // the file is there: told at once, no download
        // No wait here: with the file present, the toast must appear synchronously on the click.
        assertEquals(app.getString(R.string.image_save_at) + path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAMissingPageImageToastsTheError() {
        // The single page points at an image the backend does not serve.
        Activity viewer = viewer("{\"id\":\"302\",\"title\":\"缺页\",\"imgs\":[{\"picurl\":\"http://img.stand-in.example/p/ep302_9.png\",\"title\":\"第九版\"}]}");
        viewer.findViewById(R.id.download_iv).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.http_error), ShadowToast.getTextOfLatestToast());
        // A failed download must leave no file behind.
        assertFalse(new File(WomediaConstants.SAVE_DIR + "/download//ep302_9.png").exists());
    }

    private Activity viewer(String news) {
        return Robolectric.buildActivity(ShowElectronicNewspaperActivity.class,
                new Intent(app, ShowElectronicNewspaperActivity.class).putExtra("news", news)).setup().get();
    }

    @Test
    public void activitiesListOpensAnActivityPage() {
        HuoDongActivity a = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
        assertEquals("精彩活动", text(a, R.id.actionbar_title));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        // The pull-to-refresh list adds header and footer views, which are subtracted to leave
        // three data rows.
        waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // With one header, position 1 is the first data row, id 201; position 3 below gives the
        // third, id 203.
        list.performItemClick(null, 1, 0);
        Intent page = next(a, NewsWebviewActivity.class);
        assertEquals("201", page.getStringExtra("id"));
        assertEquals("活动：亲子阅读周", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("link").endsWith("/api/detail.aspx?id=201&db=jamus"));
        // The default is false, so true proves the comment flag was set.
        assertTrue(page.getBooleanExtra("iscomment", false));
        // HuodongFragment (no caller) is the same list
        FragmentActivity host = host(new HuodongFragment());
        ListView list2 = ((PullToRefreshListView) host.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        waitUntil(() -> list2.getCount() - list2.getHeaderViewsCount() - list2.getFooterViewsCount() == 3);
        list2.performItemClick(null, 3, 0);
        assertEquals("203", next(host, NewsWebviewActivity.class).getStringExtra("id"));
    }

    @Test
    public void activitiesLastPageAndFailedRequest() {
        HuoDongActivity a = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        // Waits until at least one data row exists before asking for more.
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first page is short, so reaching its last item toasts that it is the last page.
        a.onLastItemVisible();
        assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
        networkDown();
        HuoDongActivity b = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
        // With the backend down, loading toasts the HTTP error.
        waitUntil(() -> app.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        ListView list2 = ((PullToRefreshListView) b.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        assertNotNull(list2.getEmptyView());
        // The list has an empty view, yet the null-load image stays hidden.
        assertEquals(View.GONE, b.findViewById(R.id.load_null_image).getVisibility());
    }

    @Test
    public void activitiesPageAgainAfterARefreshAndAFailedPage() {
        // The activity is built once before the loop, while the fragment is hosted inside the loop
        // after its reset.
        Object[] lists = {Robolectric.buildActivity(HuoDongActivity.class).setup().get(), new HuodongFragment()};
        for (Object screen : lists) {
            // The reset in each round gives both screens the same starting data.
            BackendServer.reset();
            View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                    : host((Fragment) screen).getWindow().getDecorView();
            PullToRefreshListView ptr = root.findViewById(R.id.pull_to_refresh_listview);
            waitUntil(() -> rows(ptr) == 3);
            moreRows("huodong", "id", 45, h -> true);
            pagesAgainAfterRefreshAndFailure(screen, ptr, () -> rows(ptr));
        }
    }

    @Test
    public void governmentNewsPagesAgainAfterARefreshAndAFailedPage() {
        // Category 2136 is also the key the cache query below filters on.
        NewsClassify gov = JsonParser.parseJsonStrToBean("{\"id\":\"2136\",\"cart\":\"政务\"}", NewsClassify.class);
        Object[] lists = {Robolectric.buildActivity(ZhengWuActivity.class).setup().get(), ZhengwuFragment.newInstance(gov, 4)};
        for (Object screen : lists) {
            BackendServer.reset();
            View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                    : host((Fragment) screen).getWindow().getDecorView();
            PullToRefreshGridView ptr = root.findViewById(R.id.pull_to_refresh_gridview);
            waitUntil(() -> rows(ptr) == 3);
            // The predicate matches only the row with id 170.
            moreRows("news", "id", 45, n -> "170".equals(n.get("id").getAsString()));
            pagesAgainAfterRefreshAndFailure(screen, ptr, () -> rows(ptr));
        }
    }

    @Test
    public void governmentNewsGridOpensByLabel() {
        ZhengWuActivity a = Robolectric.buildActivity(ZhengWuActivity.class).setup().get();
        assertEquals("政务", text(a, R.id.actionbar_title));
        PullToRefreshGridView ptr = a.findViewById(R.id.pull_to_refresh_gridview);
        GridView grid = ptr.getRefreshableView();
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        // Position 0, id 170, opens the article screen, while position 1, id 171, opens the video
        // screen with a link naming vid171.
        grid.performItemClick(null, 0, 0);
        assertEquals("170", next(a, NewsWebviewActivity.class).getStringExtra("id"));
        grid.performItemClick(null, 1, 1);
        Intent video = next(a, VideoActivty.class);
        assertEquals("171", video.getStringExtra("id"));
        assertTrue(video.getStringExtra("link").contains("vid171"));
        // Clicking the pull-to-refresh wrapper itself, rather than an item, opens the newspaper
        // viewer on id 170.
        ptr.performClick();
        assertTrue(next(a, ShowElectronicNewspaperActivity.class).getStringExtra("news").contains("\"id\":\"170\""));
    }

    @Test
    public void governmentFragmentLoadsThenReadsItsCacheForTenMinutes() throws Exception {
        NewsClassify gov = JsonParser.parseJsonStrToBean("{\"id\":\"2136\",\"cart\":\"政务\"}", NewsClassify.class);
        host(ZhengwuFragment.newInstance(gov, 4));
        Selector cached = Selector.from(Huodong.class).where("category", "=", "2136");
        waitUntil(() -> {
            try {
                // Exceptions from the query count as not loaded yet, so the wait simply retries.
                return Womedia.getInstance(app).getApp().getDb().findAll(cached).size() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        // Stamping the category as just refreshed and taking the network down makes the second
        // fragment depend on its cache alone.
        gov.setLastTime(System.currentTimeMillis());
        networkDown();
        FragmentActivity host = host(ZhengwuFragment.newInstance(gov, 4));
        GridView grid = host.findViewById(R.id.gridview);
        // Checked without waiting: the cached rows must already be in the adapter when host()
        // returns.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals("171", next(host, VideoActivty.class).getStringExtra("id"));
    }

    /** The news tab's scan button, with the camera allowed, opens the AR / scan sheet. */
    private static View scanSheet(FragmentTabs tabs) {
        // The camera is allowed by default in these tests, so the click opens the sheet directly,
        // and the latest dialog is that sheet.
        tab(tabs, 0, R.string.tab_news).getView().findViewById(R.id.iv_ar_scan).performClick();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void scanResultsOpenLinksOrShowTheText() {
        FragmentTabs tabs = start();
        shadowOf(tabs).clearNextStartedActivities();
        String[] results = {"https://news.stand-in.example/m/a.aspx", "www.stand-in.example/b", "会议签到码 2024"};
        String[] opened = {"https://news.stand-in.example/m/a.aspx", "http://www.stand-in.example/b", null};
        for (int i = 0; i < 3; i++) {
            // The sheet is reopened on every round because each scan closes the flow.
            withText(scanSheet(tabs), tabs.getString(R.string.scan_code)).performClick();
            Intent capture = next(tabs, CaptureActivity.class);
            // receiveResult delivers the result with the request code of the capture intent.
            shadowOf(tabs).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", results[i]));
            Intent view = shadowOf(tabs).getNextStartedActivity();
            if (opened[i] != null) {
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(opened[i], view.getDataString());
            } else {
                assertNull(view);
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Plain text is shown unchanged in a dialog titled scan_result.
                assertEquals(results[i], shadowOf(d).getMessage().toString());
                assertEquals(tabs.getString(R.string.scan_result), shadowOf(d).getTitle().toString());
            }
        }
    }

    @Test
    public void refusedCameraShowsItsToast() {
        // The camera is denied before start(), so tapping the scan button must ask for permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FragmentTabs tabs = start();
        tab(tabs, 0, R.string.tab_news).getView().findViewById(R.id.iv_ar_scan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(tabs).clearNextStartedActivities();
        // The denial is fed back with the request code and permissions that were asked for.
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.need_camera_permission), ShadowToast.getTextOfLatestToast());
        // After the denial, no capture screen is started.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void arScanOpensTheArScreen() {
        FragmentTabs tabs = start();
        shadowOf(tabs).clearNextStartedActivities();
        withText(scanSheet(tabs), tabs.getString(R.string.ar)).performClick();
        Intent ar = next(tabs, cn.easyar.samples.helloarvideo.MainActivity.class);
        Activity screen = Robolectric.buildActivity(cn.easyar.samples.helloarvideo.MainActivity.class, ar).setup().get();
        // The AR screen is built from the launched intent and must show "AR" somewhere in its
        // views.
        assertTrue(texts(screen.getWindow().getDecorView()).contains("AR"));
    }

    @Test
    public void digitalNewspaperPageOpensItsLinksInTheArticleScreen() {
        // Only the welcome step runs, for its first-run setup; the fragment is hosted without the
        // tabs screen.
        welcomed();
        FragmentActivity host = host(new NewsPagerFragment());
        com.tencent.smtt.sdk.WebView x5 = host.findViewById(R.id.fuwu_webview);
        android.webkit.WebView web = (android.webkit.WebView) x5.getView();
        String index = "http://m.newspaper.example/m/wlmq/";
        assertEquals(index, shadowOf(web).getLastLoadedUrl());
        assertEquals("数字报", text(host, R.id.actionbar_title));
        // The finish callback is invoked by hand, after which the empty-page image must be hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, index);
        assertEquals(View.GONE, host.findViewById(R.id.webview_null_iv).getVisibility());
        String article = "http://m.newspaper.example/m/wlmq/content_1.htm";
        // Returning true means the client handled the link by starting the article screen instead
        // of loading it in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, article));
        Intent i = next(host, NewsWebviewActivity.class);
        // The opened link wraps the article in the detail page with app=1, while the share link
        // carries the same URL without app=1.
        assertEquals("http://m.newspaper.example/m/topic/szb_detail.aspx?u=" + article + "&db=jamus&app=1", i.getStringExtra("link"));
        assertEquals("http://m.newspaper.example/m/topic/szb_detail.aspx?u=" + article + "&db=jamus", i.getStringExtra("sharelink"));
        String other = "http://m.newspaper.example/m/wlmq/node_2.htm";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
        // A page that is not an article opens with its URL unchanged.
        assertEquals(other, next(host, NewsWebviewActivity.class).getStringExtra("link"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, index);
        assertNull(shadowOf(host).getNextStartedActivity()); // the index reloads in place
    }
}
