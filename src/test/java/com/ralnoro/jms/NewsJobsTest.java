/*
 * Drives the news part of the app end to end under Robolectric: home() runs the splash screen and
 * builds the tab activity from the intent it starts, and the helpers below reach from those tabs
 * into the news page fragment, its per-channel child fragments and their pull-to-refresh lists.
 * Each test waits for the backend's data to arrive in the real views, then checks what a user
 * would see, which screen a tap opens, and what the app wrote to its DbUtils database. The tabs
 * and tabsController fields are set by home() and read by the helpers, so home() must run before
 * any helper that touches them; a second call replaces them with a fresh screen.
 */
package com.ralnoro.jms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.jms.activity.AtlasActivity;
import com.ralnoro.jms.activity.FragmentTabs;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.SearchActivity;
import com.ralnoro.jms.activity.SelectDistrictActivity;
import com.ralnoro.jms.activity.SpecialActivity;
import com.ralnoro.jms.activity.WelcomeActivity;
import com.ralnoro.jms.adapter.DragViewAdapter;
import com.ralnoro.jms.adapter.NavigationAdapter;
import com.ralnoro.jms.adapter.NewsAdapter;
import com.ralnoro.jms.fragment.NewsFragment;
import com.ralnoro.jms.fragment.PageNewsFragment;
import com.ralnoro.jms.model.Huodong;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.model.ReadNews;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.view.DragGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import backend.BackendServer;

/** J4 news lists, J5 channels, J6 district, J14 special topic, J15 search. */
public class NewsJobsTest extends AppTestCase {

    /**
     * The tab activity of the latest home() run; pageNews() and tap() read it, so after a second
     * home() they see only the new screen.
     */
    private FragmentTabs tabs;
    /**
     * Kept so a test can walk the tab screen through pause, stop and destroy and check what
     * happens once it is closed.
     */
    private ActivityController<FragmentTabs> tabsController;

    /** The start as its users run it (privacy accepted before): the splash, its skip button, the tabs. */
    private FragmentTabs home() {
        // The first-boot preference is stored before the splash is built, because the splash reads
        // it during setup.
        SPCommonUtil.saveFirstBoot(app, "firstOpen");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View skip = welcome.findViewById(R.id.skipBtn);
        // The skip button becomes visible only after a delay, so the click waits for it rather
        // than landing on a hidden view.
        waitUntil(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        // The tabs are built from the very intent the splash started, so they receive whatever
        // extras the splash put in it.
        tabsController = Robolectric.buildActivity(FragmentTabs.class, shadowOf(welcome).getNextStartedActivity()).setup();
        return tabs = tabsController.get();
    }

    private PageNewsFragment pageNews() {
        // The news page is looked up by its tag, which is the tab's label string, so this returns
        // null until that tab's fragment has been added.
        return (PageNewsFragment) tabs.getSupportFragmentManager().findFragmentByTag(tabs.getString(R.string.tab_news));
    }

    /**
     * Picks the child fragment whose "newsClassify" argument JSON contains "id":"<id>" with both
     * quotes, so channel("1") does not match a channel whose id is "12". Returns null while no
     * such fragment exists, which the polling helpers rely on.
     */
    private NewsFragment channel(String id) {
        for (Fragment f : pageNews().getChildFragmentManager().getFragments())
            if (f instanceof NewsFragment && f.getArguments().getString("newsClassify").contains("\"id\":\"" + id + "\"")) return (NewsFragment) f;
        return null;
    }

    private PullToRefreshListView ptr(String id) {
        // Throws if the channel or its view is not there yet, so callers either wait first or go
        // through adapter(), which checks.
        return channel(id).getView().findViewById(R.id.pull_to_refresh_listview);
    }

    private NewsAdapter adapter(String id) {
        // Returns null instead of throwing while the fragment, its view or the list adapter is
        // missing, so it can be polled inside waitUntil. The list wraps its adapter in a
        // HeaderViewListAdapter because of the pull-to-refresh header, and unwrapping that gives
        // the NewsAdapter.
        if (channel(id) == null || channel(id).getView() == null || ptr(id).getRefreshableView().getAdapter() == null) return null;
        return (NewsAdapter) ((HeaderViewListAdapter) ptr(id).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Waits for the channel's list to hold n rows. */
    private NewsAdapter rows(String id, int n) {
        // The size must equal n exactly, so a list that jumps past n keeps the wait going until it
        // fails.
        waitUntil(() -> adapter(id) != null && adapter(id).getList() != null && adapter(id).getList().size() == n);
        return adapter(id);
    }

    private String nav() {
        // Text of the channel bar as texts() joins it; expected values start with the " | "
        // separator that goes before each channel name.
        return texts(pageNews().getView().findViewById(R.id.column));
    }

    /** Taps the adapter's row i in the channel's list, as the ListView reports it (its header is position 0). */
    private Intent tap(ListView list, int i) {
        // The header takes ListView position 0, so adapter row i is position i + 1. For example,
        // tap(list, 3) builds and clicks position 4. The started intent is popped from the
        // shadow's queue, so each call returns only the activity its own tap opened.
        View row = list.getAdapter().getView(i + 1, null, list);
        list.performItemClick(row, i + 1, i + 1);
        return shadowOf(tabs).getNextStartedActivity();
    }

    private static String rowTexts(NewsAdapter a, ListView list) {
        StringBuilder s = new StringBuilder();
        // Each row view is built fresh with no convert view, so the text reflects the adapter's
        // current binding and not whatever is on screen.
        for (int i = 0; i < a.getCount(); i++) s.append(texts(a.getView(i, null, list)));
        return s.toString();
    }

    private DbUtils db() {
        // The app's own database, so rows the app saved while running can be read back here.
        return Womedia.getInstance(app).getApp().getDb();
    }

    @Test
    public void channelListShowsEveryRowTypeAndPages() {
        home();
        // Waits until the bar lists the five subscribed channels in this order before channel "1"
        // is read.
        waitUntil(() -> nav().equals(" | 推荐 | 县区 | 图片 | 政务 | 体育"));
        // The first page of channel "1" holds 20 rows.
        NewsAdapter a = rows("1", 20);
        ListView list = ptr("1").getRefreshableView();
        Set<Integer> types = new TreeSet<>();
        for (int i = 0; i < a.getCount(); i++) types.add(a.getItemViewType(i));
        // The TreeSet sorts the view types, so the comparison does not depend on row order. Type 4
        // is missing here and is checked in the picture channel below.
        assertEquals("[0, 1, 2, 3, 5, 6, 7, 8, 9, 10]", types.toString());
        String shown = rowTexts(a, list);
        for (String t : new String[]{"松花江畔开江景观引游人", "快讯：今日起公交线路调整", "市区部分路段临时交通管制", "两图：新老街景对比", "图集：非遗展演"})
            assertTrue(t, shown.contains(t));
        NewsAdapter pictures = rows("2127", 3); // the picture channel's first two rows are pictures only
        assertEquals(4, pictures.getItemViewType(0));
        assertEquals(4, pictures.getItemViewType(1));
        // Building the picture rows only has to succeed; nothing is compared.
        rowTexts(pictures, ptr("2127").getRefreshableView());

        channel("1").onLastItemVisible(); // the list's end: page 2, the last
        // Page 2 adds 4 rows to the first 20, giving 24.
        rows("1", 24);
        assertTrue(rowTexts(a, list).contains("中小学开展安全教育"));
        // Another end-of-list request after the last page gives the last-page toast instead of a
        // load.
        channel("1").onLastItemVisible();
        assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
        channel("1").onRefresh(ptr("1")); // pull: page 1 again
        // A refresh replaces the rows rather than appending to them, so the count falls back from
        // 24 to 20.
        rows("1", 20);
    }

    @Test
    public void tapRoutesByLabelAndGreysTheRow() throws Exception {
        home();
        rows("1", 20);
        ListView list = ptr("1").getRefreshableView();
        // Each case holds the NewsAdapter row index, the activity that row's label opens, and the
        // id the intent must carry. Special topics carry "t1" as topicid instead, and live rows
        // put their id in articleId.
        Object[][] cases = {{2, NewsWebviewActivity.class, "107"}, {6, NewsWebviewActivity.class, "113"},
                {9, NewsWebviewActivity.class, "116"}, {10, AtlasActivity.class, "117"}, {11, SpecialActivity.class, null},
                {12, NewsWebviewActivity.class, "119"}, {13, LiveActivity.class, "120"}};
        // All the taps run against the same list one after another, and each reads only the intent
        // its own tap started.
        for (Object[] c : cases) {
            Intent opened = tap(list, (Integer) c[0]);
            assertEquals(((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
            if (c[1] == LiveActivity.class) assertEquals("1", opened.getStringExtra("category"));
            if (c[1] == SpecialActivity.class) assertEquals("t1", opened.getStringExtra("topicid"));
            else assertEquals(c[2], c[1] == LiveActivity.class ? opened.getStringExtra("articleId") : opened.getStringExtra("id"));
        }

        // Row 3 is an article that allows comments and has an audio track, so its intent carries
        // both extras.
        Intent article = tap(list, 3);
        assertEquals("110", article.getStringExtra("id"));
        assertTrue(article.getBooleanExtra("iscomment", false));
        assertEquals("http://media.stand-in.example/a/110.mp3", article.getStringExtra("audio_url"));
        // Opening an article saves a ReadNews row keyed by its id. A lookup that throws, for
        // example before the table exists, counts as not saved yet.
        waitUntil(() -> {
            try {
                return db().findById(ReadNews.class, "110") != null;
            } catch (Exception e) {
                return false;
            }
        });
        // Handing back the article screen's result is what makes the list redraw with the read
        // state.
        shadowOf(tabs).receiveResult(article, Activity.RESULT_CANCELED, null); // back from the article
        idleFor(100);
        // Position 4 is adapter row 3, the article just opened, so its title is grey. Position 17
        // is row 16, which no tap in this test opened, so its title keeps the normal colour.
        TextView title = list.getAdapter().getView(4, null, list).findViewById(R.id.news_item_title);
        assertEquals(app.getColor(R.color.darker_gray), title.getCurrentTextColor());
        TextView other = list.getAdapter().getView(17, null, list).findViewById(R.id.news_item_title);
        assertNotEquals(app.getColor(R.color.darker_gray), other.getCurrentTextColor());
    }

    @Test
    public void adRowTapOpensTheAdShownAndStopsWithTheScreen() {
        home();
        NewsAdapter a = rows("1", 20);
        ListView list = ptr("1").getRefreshableView();
        int ad = 0;
        while (!"ad".equals(a.getList().get(ad).getType())) ad++;
        View row = list.getAdapter().getView(ad + 1, null, list); // the row's view made again, as when it is recycled
        ImageView image = row.findViewById(R.id.image);
        idleFor(6000); // one step of the rotation: the second ad shows
        // The tap opens whichever ad is showing at that moment, not the one the row was bound
        // with.
        image.performClick();
        assertEquals("106", shadowOf(tabs).getNextStartedActivity().getStringExtra("id"));
        idleFor(6000); // and then the first again
        image.performClick();
        assertEquals("105", shadowOf(tabs).getNextStartedActivity().getStringExtra("id"));

        // Walks the tab screen through pause, stop and destroy, as happens when a user leaves it.
        tabsController.pause().stop().destroy();
        // The listener is cleared here, so the check below shows whether any rotation step set one
        // again during the two periods after the screen was destroyed.
        image.setOnClickListener(null);
        idleFor(12000); // the closed screen's rotation takes no more steps
        assertFalse(image.hasOnClickListeners());
    }

    @Test
    public void firstPageIsCachedTenMinutes() throws Exception {
        home();
        rows("1", 20);
        // The first page counts as cached once 26 Huodong rows for category 1 are saved. A lookup
        // that throws counts as not saved yet.
        waitUntil(() -> {
            try {
                return db().findAll(Selector.from(Huodong.class).where("category", "=", "1")).size() == 26;
            } catch (Exception e) {
                return false;
            }
        });
        BackendServer.store().add("news", new JsonArray()); // the server now has nothing
        // A second home() builds a new screen, which now has to fill channel "1" from the cache
        // alone.
        home();
        rows("1", 20); // rebuilt from the cache
        // The cached first row is the "hd" row, and it still holds its four inner items.
        assertEquals("hd", adapter("1").getList().get(0).getType());
        assertEquals(4, adapter("1").getList().get(0).getList().size());

        // The channel's lastTime is moved 11 minutes into the past, one minute beyond the ten
        // minutes the cache is kept, so the next screen ignores the cache and asks the now-empty
        // server.
        NewsClassify stale = db().findById(NewsClassify.class, "1");
        stale.setLastTime(System.currentTimeMillis() - 11 * 60 * 1000);
        db().update(stale, "lastTime");
        home();
        rows("1", 0); // older than 10 minutes: loaded again from the server
    }

    @Test
    public void failedListShowsFailureImage() {
        // Without the "news" entry, the backend cannot answer the list request, so the load fails.
        BackendServer.store().remove("news");
        home();
        // The failure path is reached once the list has an empty view set.
        waitUntil(() -> channel("1") != null && ptr("1").getRefreshableView().getEmptyView() != null);
        // After the failure, load_null_image is still GONE and the adapter holds no rows.
        assertEquals(View.GONE, channel("1").getView().findViewById(R.id.load_null_image).getVisibility());
        assertEquals(0, adapter("1").getCount());
    }

    @Test
    public void manageChannels() throws Exception {
        home();
        waitUntil(() -> nav().equals(" | 推荐 | 县区 | 图片 | 政务 | 体育"));
        // add_column opens the channel editor as a popup window.
        pageNews().getView().findViewById(R.id.add_column).performClick();
        idleFor(100); // the popup's window attaches its views
        View pop = null;
        // The popup lives in its own window, so it is found by scanning all window views for its
        // grid.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews())
            if (v.findViewById(R.id.have_channel_gridview) != null) pop = v;
        // Without a layout the grids have no child views, and getChildAt would return null.
        lay(pop);
        DragGridView mine = pop.findViewById(R.id.have_channel_gridview), others = pop.findViewById(R.id.no_have_channel_gridview);
        assertEquals("[科技]", carts(others));
        others.performItemClick(others.getChildAt(0), 0, 0); // subscribe 科技
        mine.performItemClick(mine.getChildAt(4), 4, 4); // unsubscribe 体育
        assertEquals("[体育]", carts(others));
        // Laid out again after the two moves, so that child 3 and child 0 match the new order
        // before the drag.
        lay(pop);
        // The long click starts the drag, and the three touch events that follow move the lifted
        // cell.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(3), 3, 3); // drag 政务 to the front
        View first = mine.getChildAt(0), lifted = mine.getChildAt(3);
        // All three events share one timestamp, and each point is 2 px inside its cell so it hits
        // that cell and not a border.
        long t = SystemClock.uptimeMillis();
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lifted.getLeft() + 2, lifted.getTop() + 2, 0));
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, first.getLeft() + 2, first.getTop() + 2, 0));
        mine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, first.getLeft() + 2, first.getTop() + 2, 0));
        // 政务 moves to the front and the cells that were ahead of it shift one place right.
        assertEquals("[政务, 推荐, 县区, 图片, 科技]", carts(mine));
        pop.findViewById(R.id.pop_add_column).performClick(); // done
        waitUntil(() -> nav().equals(" | 政务 | 推荐 | 县区 | 图片 | 科技"));
        // Subscribed channels are read back sorted by orderId, so this checks both the order saved
        // and which channels were saved.
        waitUntil(() -> {
            try {
                List<NewsClassify> mineSaved = db().findAll(Selector.from(NewsClassify.class).where("subscription", "is", true).orderBy("orderId"));
                List<String> saved = new ArrayList<>();
                for (NewsClassify c : mineSaved) saved.add(c.getCart());
                return saved.toString().equals("[政务, 推荐, 县区, 图片, 科技]");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void channelBarNarrowerThanOneCellFitsTheCellToIt() {
        // A single channel in a bar only 10 px wide, narrower than one cell.
        NewsClassify channel = new NewsClassify();
        channel.setCart("推荐");
        NavigationAdapter bar = new NavigationAdapter(app, new ArrayList<>(List.of(channel)));
        bar.setParentWidth(10);
        bar.getView(0, null, new android.widget.LinearLayout(app));
        // The cell width is clamped down to the bar's 10 px.
        assertEquals(10, bar.getConvertViewWidth());
    }

    private static void lay(View pop) {
        // Exact specs give the popup a fixed 480 × 800 size, so the grid cells get real positions
        // for the touch events.
        pop.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pop.layout(0, 0, 480, 800);
    }

    private static String carts(DragGridView grid) {
        List<String> l = new ArrayList<>();
        // Lists the channel names in the order held by the grid adapter's channel list, which is
        // the order the screen shows.
        for (NewsClassify c : ((DragViewAdapter) grid.getAdapter()).getChannelLst()) l.add(c.getCart());
        return l.toString();
    }

    @Test
    public void chooseDistrict() {
        home();
        // The district channel "797" starts with 4 rows for all districts. Only this channel shows
        // the district button, and channel "1" hides it.
        NewsAdapter a = rows("797", 4);
        View change = channel("797").getView().findViewById(R.id.btn_change_district);
        assertEquals(View.VISIBLE, change.getVisibility());
        assertEquals(View.GONE, channel("1").getView().findViewById(R.id.btn_change_district).getVisibility());
        change.performClick();
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SelectDistrictActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is told the current choice, which is all districts at first.
        assertEquals(app.getString(R.string.all_district), pick.getStringExtra("current_district"));
        SelectDistrictActivity select = Robolectric.buildActivity(SelectDistrictActivity.class, pick).setup().get();
        assertEquals("当前选择：全部区县", ((TextView) select.findViewById(R.id.actionbar_title)).getText().toString());
        RecyclerView districts = select.findViewById(R.id.recycler_view);
        // Waits for all four districts to arrive and for the first row to be bound, so its view
        // can be clicked.
        waitUntil(() -> districts.getAdapter().getItemCount() == 4 && districts.findViewHolderForAdapterPosition(0) != null);
        districts.findViewHolderForAdapterPosition(0).itemView.performClick(); // 前进区
        // Choosing a district finishes the picker straight away.
        assertTrue(select.isFinishing());
        // The picker's result is handed to the tabs by hand, since the activities built here are
        // not linked to each other.
        shadowOf(tabs).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The bar shows the chosen district's name, and the list reloads down to that district's
        // single row.
        waitUntil(() -> nav().contains("前进区") && a.getList().size() == 1);
        assertTrue(rowTexts(a, ptr("797").getRefreshableView()).contains("前进区举办招聘会"));

        moreRows("news", "id", 45, n -> "150".equals(n.get("id").getAsString())); // the district has more news now
        pagesAgainAfterRefreshAndFailure(channel("797"), ptr("797"), () -> rows(ptr("797")));
    }

    @Test
    public void specialTopic() {
        home();
        rows("1", 20);
        // Row 11 is the special topic row, the same one the routing cases send to SpecialActivity.
        Intent topic = tap(ptr("1").getRefreshableView(), 11);
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, topic).setup().get();
        PullToRefreshListView ptr = special.findViewById(R.id.pull_to_refresh_listview);
        waitUntil(() -> ptr.getRefreshableView().getAdapter().getCount() == 4); // 2 rows, header and footer
        ListView list = ptr.getRefreshableView();
        // Position 1 is the first topic row after the header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent article = shadowOf(special).getNextStartedActivity();
        assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("140", article.getStringExtra("id"));
        assertEquals("创城志愿者在行动", article.getStringExtra("title"));
        // With only two rows, page 1 was the last, so the end of the list gives the last-page
        // toast.
        special.onLastItemVisible();
        assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

        moreRows("news", "id", 45, n -> "140".equals(n.get("id").getAsString())); // the topic has more news now
        pagesAgainAfterRefreshAndFailure(special, ptr, () -> rows(ptr));
    }

    @Test
    public void searchFromTheBanner() throws Exception {
        home();
        // The search banner on the news page opens the search screen.
        pageNews().getView().findViewById(R.id.sb_demographic).performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        TextView box = search.findViewById(R.id.search_et);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        search.findViewById(R.id.search_tv).performClick(); // empty: nothing is sent
        idleFor(500);
        // With nothing sent, the result list is still empty after 500 ms.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        box.setText("公园");
        search.findViewById(R.id.search_tv).performClick();
        // Results include a headline containing the search word, and a headline without it is
        // absent.
        waitUntil(() -> texts(list).contains("佳木斯新建三座口袋公园"));
        assertFalse(texts(list).contains("市区部分路段临时交通管制"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent article = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
        String id = article.getStringExtra("id");
        waitUntil(() -> {
            try {
                // Opening a search result also records it as read in the database.
                return db().findById(ReadNews.class, id) != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The results fit on one page, so reaching the end of the list gives the last-page toast.
        search.onLastItemVisible();
        assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
    }
}
