/*
 * Drives the live-event lists, the live room, the short-video feed, on-demand video and the
 * news-audio player under Robolectric against the test backend. Each test checks what a user would
 * see: visible text, the intents it starts, toasts and player state. Screens are reached in two
 * ways: through the tab activity, with openTab, or by hosting a fragment in a bare
 * FragmentActivity. Loads happen asynchronously, so the tests poll with waitUntil until they land.
 * Shared helpers find nested fragments, count list rows, find the first visible view with an id
 * and check which feed item holds the player view. The audio manager's player is released and its
 * static instance cleared after every test, and a first-start theme is saved before each test.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.jms.activity.ExoPlayerActivity;
import com.ralnoro.jms.activity.FragmentTabs;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.NewVideoActivty;
import com.ralnoro.jms.activity.VideoActivty;
import com.ralnoro.jms.activity.VideoNewActivity;
import com.ralnoro.jms.activity.YyWebviewActivity;
import com.ralnoro.jms.fragment.CommentFragment;
import com.ralnoro.jms.fragment.LiveAllFragment;
import com.ralnoro.jms.fragment.LiveContentFragment;
import com.ralnoro.jms.fragment.LivePicFragment;
import com.ralnoro.jms.fragment.LiveShopFragment;
import com.ralnoro.jms.fragment.LiveVideoFragment;
import com.ralnoro.jms.fragment.SeamlessPlayFragment;
import com.ralnoro.jms.model.LiveIndexItem;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.myplayer.ExoPlayerManager;
import com.ralnoro.jms.myplayer.ExoPlayerService;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.SPCommonUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Jobs J16, J17, J18, J20, J21, J13: the live list and room, the video feed, on-demand video and news audio. */
public class MediaJobsTest extends AppTestCase {

    /**
     * Runs after every test. It releases the ExoPlayer kept in the manager's "player" field, if
     * one was made. It then nulls the static "instance" field, so the next test does not see this
     * test's manager through it.
     */
    @After
    public void releaseAudioPlayer() { // the news-audio player is an app-wide singleton
        ExoPlayer p = ReflectionHelpers.getField(ExoPlayerManager.getDefault(), "player");
        // The player is null when the test never started news audio, so release is skipped.
        if (p != null) p.release();
        ReflectionHelpers.setStaticField(ExoPlayerManager.class, "instance", null);
    }

    /**
     * Runs before every test, so each screen the test builds is created after the base case's
     * saveFirstStartTheme.
     */
    @org.junit.Before
    public void firstRunTheme() {
        saveFirstStartTheme();
    }

    // ---- J16 live list ----

    @Test
    public void liveTabListsAllEventsCachesThemAndOpensOne() {
        // Tab index 2 is the live list. openTab also idles the main looper, so the tab's fragment
        // exists before child() searches for it.
        FragmentTabs tabs = openTab(2);
        Fragment all = child(tabs.getSupportFragmentManager(), LiveAllFragment.class);
        // The rows arrive asynchronously, so the test polls. It expects three events, and the
        // database count reaching 3 shows the loaded list was also stored in the app's database.
        waitUntil(() -> texts(all.getView()).contains("马拉松视频直播"));
        assertTrue(texts(all.getView()).contains("市人代会图文直播"));
        assertEquals(3, rows(all));
        waitUntil(() -> dbCount() == 3);

        list(all).performItemClick(null, 2, 2); // row 2 under the pull header: the second event
        // The click starts LiveActivity. Its extras carry the second event's category "2", article
        // id "127" and page address, which the live room reads.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("category"));
        assertEquals("127", open.getStringExtra("articleId"));
        assertEquals("http://live.stand-in.example/h5/live2.aspx", open.getStringExtra("ali_url"));
    }

    /**
     * The stored row (ID 9) and a last-refresh time of now come before the tab opens. The list
     * must then show the stored event. The assertFalse checks that an event held only by the
     * backend never appears, so no network load replaced the stored rows.
     */
    @Test
    public void allListReadsTheCacheWithinTenMinutes() throws Exception {
        Womedia.getInstance(app).getApp().getDb().save(JsonParser.parseJsonStrToBean(
                "{\"ID\":\"9\",\"post_title\":\"缓存的直播\"}", LiveIndexItem.class));
        // Marks the all-events list as refreshed at this instant.
        SPCommonUtil.saveAllLiveRefreshLastTime(app, System.currentTimeMillis());
        FragmentTabs tabs = openTab(2);
        Fragment all = child(tabs.getSupportFragmentManager(), LiveAllFragment.class);
        waitUntil(() -> texts(all.getView()).contains("缓存的直播"));
        assertFalse(texts(all.getView()).contains("开江图文直播"));
    }

    @Test
    public void subTabsFilterByCategoryAndStopAtTheLastPage() {
        FragmentTabs tabs = openTab(2);
        // The picture sub-tab shows the two picture events and leaves out the video event. Calling
        // onLastItemVisible on its short list only shows the last-page toast.
        tabs.findViewById(R.id.live_pic_tv).performClick();
        Fragment pic = child(tabs.getSupportFragmentManager(), LivePicFragment.class);
        waitUntil(() -> texts(pic.getView()).contains("开江图文直播"));
        assertTrue(texts(pic.getView()).contains("市人代会图文直播"));
        assertFalse(texts(pic.getView()).contains("马拉松视频直播"));
        ((LivePicFragment) pic).onLastItemVisible();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

        tabs.findViewById(R.id.live_shop_tv).performClick();
        Fragment shop = child(tabs.getSupportFragmentManager(), LiveShopFragment.class);
        // The shop list is done once its load_null_image is GONE. It then has zero rows.
        waitUntil(() -> shop.getView() != null && shop.getView().findViewById(R.id.load_null_image).getVisibility() == View.GONE);
        assertEquals(0, rows(shop));
    }

    /**
     * Repeats one paging check for all five live lists. Each pass hosts a fragment with its
     * category and waits for the first page. It then adds 45 rows of that category, so further
     * pages exist, and runs the base case's refresh and failed-page check. After a pause and
     * resume, one more end-of-list load must land between 41 and 59 rows. The room fragment is
     * then detached and attached to check that it keeps its player.
     */
    @Test
    public void liveListsPageAgainAfterARefreshAFailedPageAndAPause() throws Exception {
        Fragment[] lists = {new LiveAllFragment(), new LivePicFragment(), new LiveVideoFragment(), new LiveShopFragment(), new LiveContentFragment()};
        // Categories pair with the fragments by index: "2" for the video list, "3" for the shop
        // list, "1" for the rest, including the room.
        String[] categories = {"1", "1", "2", "3", "1"};
        for (int i = 0; i < lists.length; i++) {
            Fragment f = lists[i];
            String category = categories[i];
            // Each pass resets the backend before adding its own 45 rows, so the rows added for
            // one category do not stay for the next fragment.
            BackendServer.reset();
            android.os.Bundle args = new android.os.Bundle();
            args.putString("category", category); // the live room of LiveContentFragment
            f.setArguments(args);
            ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
            c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            PullToRefreshListView ptr = f.getView().findViewById(R.id.pull_to_refresh_listview);
            if (f instanceof LiveShopFragment) settle(); // a short first page, here an empty one: the last page
            else waitUntil(() -> rows(ptr) > 0);
            // The room pages its replies under the key "id", and every other list pages the "live"
            // table under "ID". Each added row is stamped with this pass's category, so that
            // fragment's filter keeps it.
            String table = f instanceof LiveContentFragment ? "replies" : "live";
            for (JsonObject r : moreRows(table, table.equals("live") ? "ID" : "id", 45, r -> true)) r.addProperty("category", category);
            if (f instanceof LiveContentFragment) Thread.sleep(3000); // its answers are kept for 3 s
            pagesAgainAfterRefreshAndFailure(f, ptr, () -> rows(ptr));
            c.pause().resume(); // the rows stay, and so does the page: the next one is page 3
            ((PullToRefreshBase.OnLastItemVisibleListener) f).onLastItemVisible();
            waitUntil(() -> rows(ptr) > 40);
            assertTrue(rows(ptr) < 60);
        }
        // lists[4] is the LiveContentFragment, the last entry in the array.
        LiveContentFragment room = (LiveContentFragment) lists[4];
        MediaPlayer player = ReflectionHelpers.getField(room, "mediaPlayer");
        FragmentManager fm = room.getParentFragmentManager();
        // Detach followed by attach destroys the fragment's view and makes it again without making
        // a new fragment. The player read before must be the same object afterwards.
        fm.beginTransaction().detach(room).commitNow();
        fm.beginTransaction().attach(room).commitNow();
        assertSame(player, ReflectionHelpers.getField(room, "mediaPlayer")); // a view made again keeps the room's one player
    }

    // ---- J17 live room ----

    @Test
    public void liveRoomCommentAfterLoginIsSent() {
        // The extras match the ones the live list puts on the intent it starts.
        Intent in = new Intent(app, LiveActivity.class).putExtra("category", "1").putExtra("title", "市人代会图文直播")
                .putExtra("articleId", "120").putExtra("ali_url", "http://live.stand-in.example/h5/live1.aspx")
                .putExtra("sharelink", "http://news.stand-in.example/m/zhibo.aspx?category=1&db=jamus");
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, in).setup().get();
        assertEquals("市人代会图文直播", ((TextView) live.findViewById(R.id.actionbar_title)).getText().toString());
        live.findViewById(R.id.ping_lun_tv).performClick();
        CommentFragment comments = child(live.getSupportFragmentManager(), CommentFragment.class);
        // Typing waits until the comment fragment's alert text is visible, that is, until its
        // first load has finished.
        waitUntil(() -> comments.getView() != null && comments.getView().findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        ((TextView) comments.getView().findViewById(R.id.comment_content_et)).setText("开幕了");
        comments.getView().findViewById(R.id.send_comment_tv).performClick();

        // Sending while logged out starts LoginActivity for a result. After logIn, a RESULT_OK
        // with user_id "1" is handed back. The pending comment must then be sent and stored
        // against post 120, and it must show in the list.
        ShadowActivity.IntentForResult login = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        logIn();
        shadowOf(live).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "1"));
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = BackendServer.table("comments").get(0).getAsJsonObject();
        assertEquals("120", stored.get("comment_post_ID").getAsString());
        assertEquals("开幕了", stored.get("comment_content").getAsString());
        waitUntil(() -> texts(comments.getView()).contains("开幕了"));
        // The pager stays on page 1, the comment page the tap opened.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) live.findViewById(R.id.viewpager)).getCurrentItem());
    }

    // ---- J18 live-room updates ----

    @Test
    public void liveRoomUpdatesShowAndPlayTheirAudio() {
        String audio = "http://media.stand-in.example/a/r3.mp3";
        // The shadow player can only prepare a data source that has media info. This registers
        // 30000 ms of audio with a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(30000, 0));
        LiveContentFragment f = new LiveContentFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("category", "1");
        f.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        waitUntil(() -> texts(f.getView()).contains("现场录音"));
        assertTrue(texts(f.getView()).contains("大会开幕"));
        // The fragment has category "1", so it shows only that room's updates.
        assertFalse(texts(f.getView()).contains("选手出发")); // another room's update
        // visible() returns the first shown view with this id. Each update row can hold a view
        // with the same id, and findViewById could return a hidden one.
        TextView play = (TextView) visible(f.getView(), R.id.live_audio_tv);
        assertEquals("▶ 播放语音", play.getText().toString());

        play.performClick();
        // The fragment's player is read by reflection, so the test can poll isPlaying.
        MediaPlayer player = ReflectionHelpers.getField(f, "mediaPlayer");
        waitUntil(player::isPlaying);
        waitUntil(() -> "■ 停止播放".equals(((TextView) visible(f.getView(), R.id.live_audio_tv)).getText().toString()));
        // A second tap stops playback before the click returns, so assertFalse needs no wait. The
        // label goes back to the play text afterwards.
        visible(f.getView(), R.id.live_audio_tv).performClick();
        assertFalse(player.isPlaying());
        waitUntil(() -> "▶ 播放语音".equals(((TextView) visible(f.getView(), R.id.live_audio_tv)).getText().toString()));
    }

    // ---- J20 video feed ----

    @Test
    public void videoTabPlaysTheFirstVideoAndATappedOne() {
        // Tab 1 is the video feed. Waiting for at least two items and a player in item 0 checks
        // that the first video starts without a tap.
        FragmentTabs tabs = openTab(1);
        SeamlessPlayFragment feed = child(tabs.getSupportFragmentManager(), SeamlessPlayFragment.class);
        RecyclerView rv = feed.getView().findViewById(R.id.rv);
        waitUntil(() -> rv.getChildCount() > 1 && playerIn(rv, 0));
        assertTrue(texts(rv).contains("短视频：江边夜景"));
        // Tapping item 1's container moves the player view there and leaves item 0 without it.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.player_container).performClick();
        assertTrue(playerIn(rv, 1));
        assertFalse(playerIn(rv, 0));
    }

    @Test
    public void videoFeedLoadsTheNextPageAtTheEnd() {
        // Twenty rows are added to the "shipin" table, so the first page fills 20 items.
        for (int i = 0; i < 20; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("title", "短视频" + i);
            v.addProperty("url", "http://media.stand-in.example/v/x" + i + ".mp4");
            BackendServer.table("shipin").add(v);
        }
        FragmentTabs tabs = openTab(1);
        RecyclerView rv = child(tabs.getSupportFragmentManager(), SeamlessPlayFragment.class).getView().findViewById(R.id.rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 20);
        networkDown(); // the next page fails first, and is asked for again at the next scroll to the end
        rv.smoothScrollToPosition(19);
        // Fifty idles of 200 ms give ten seconds of looper time for the smooth scroll and the
        // failed request.
        for (int i = 0; i < 50; i++) idleFor(200);
        settle();
        BackendServer.start();
        // Scrolling back to position 10 leaves the end, so the next scroll to 19 reaches it again
        // and asks for the page once more.
        rv.smoothScrollToPosition(10);
        for (int i = 0; i < 25; i++) idleFor(200);
        rv.smoothScrollToPosition(19);
        // This loop ends early once the count changes. The later page must bring the count from 20
        // to 23.
        for (int i = 0; i < 50 && rv.getAdapter().getItemCount() == 20; i++) idleFor(200);
        waitUntil(() -> rv.getAdapter().getItemCount() == 23);
    }

    // ---- J21 on-demand video ----

    @Test
    public void onDemandVideoPlaysPausesAndResumesWithTheScreen() {
        // The link carries both uu and vu, the two parameters the screen needs.
        Intent in = new Intent(app, VideoActivty.class).putExtra("id", "130").putExtra("title", "城市宣传片")
                .putExtra("link", "http://v.stand-in.example/play.aspx?uu=u1&vu=v1");
        ActivityController<VideoActivty> c = Robolectric.buildActivity(VideoActivty.class, in).setup();
        View player = c.get().findViewById(R.id.layout_player);
        assertTrue(texts(player).contains("城市宣传片"));
        assertTrue(texts(player).contains("播放中"));
        // Pausing the activity shows the paused label in the player. Resuming shows the playing
        // label again.
        c.pause();
        assertTrue(texts(player).contains("已暂停"));
        c.resume();
        assertTrue(texts(player).contains("播放中"));
    }

    @Test
    public void videoAddressWithoutUuAndVuIsRefused() {
        // This link has uu but no vu. Both video screens must show the address toast, and
        // VideoActivty's player view never shows its provider label.
        Intent bad = new Intent().putExtra("link", "http://v.stand-in.example/play.aspx?uu=u1");
        VideoActivty v = Robolectric.buildActivity(VideoActivty.class, bad.setClass(app, VideoActivty.class)).setup().get();
        assertEquals("视频网络地址不正确！", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(v.findViewById(R.id.layout_player)).contains("乐视云"));
        ShadowToast.reset();
        Robolectric.buildActivity(NewVideoActivty.class, bad.setClass(app, NewVideoActivty.class)).setup();
        assertEquals("视频网络地址不正确！", ShadowToast.getTextOfLatestToast());

        // Here vu comes before uu, so their order in the query does not matter.
        Intent good = new Intent(app, NewVideoActivty.class).putExtra("title", "新视频").putExtra("link", "http://v.stand-in.example/p?vu=v2&uu=u2");
        NewVideoActivty n = Robolectric.buildActivity(NewVideoActivty.class, good).setup().get();
        assertTrue(texts(n.findViewById(R.id.layout_player)).contains("播放中"));

        String emptyValue = "http://v.stand-in.example/p?vu=v2&from=&uu=u2"; // a parameter without a value is taken as empty
        n = Robolectric.buildActivity(NewVideoActivty.class, good.putExtra("link", emptyValue)).setup().get();
        assertTrue(texts(n.findViewById(R.id.layout_player)).contains("播放中"));
        // At this point good carries the link with the empty "from" parameter, since putExtra
        // changed it above. VideoActivty must accept that link too.
        v = Robolectric.buildActivity(VideoActivty.class, good.setClass(app, VideoActivty.class)).setup().get();
        assertTrue(texts(v.findViewById(R.id.layout_player)).contains("播放中"));
    }

    @Test
    public void fixedVideoPlaysAndATapTogglesPause() {
        // Registers 60000 ms of media for the screen's fixed address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video-cdn.example/v/demo.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<VideoNewActivity> c = Robolectric.buildActivity(VideoNewActivity.class).setup();
        VideoNewActivity a = c.get();
        SurfaceView surface = a.findViewById(R.id.surfaceview);
        MediaPlayer player = ReflectionHelpers.getField(a, "mediaPlayer");
        // With ASSERT, the shadow fails on any call not allowed in the player's current state,
        // such as start before prepare.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // as a device refuses them
        // No real surface is ever made here. Calling surfaceCreated on each registered callback
        // stands for it appearing, and that starts playback.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        waitUntil(player::isPlaying);
        surface.performClick();
        assertFalse(player.isPlaying());
        surface.performClick();
        assertTrue(player.isPlaying());

        // After 5000 ms of play, the surface is destroyed and created again. A position of at
        // least 5000 shows playback resumed where it stopped instead of from the start.
        idleFor(5000); // the surface goes and comes back: playback goes on from where it was
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(surface.getHolder());
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        waitUntil(player::isPlaying);
        assertTrue(player.getCurrentPosition() >= 5000);
        // A full teardown must release the player, which leaves the shadow in the END state.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    // ---- J13 news audio ----

    @Test
    public void audioPlaylistControlsAndPopup() throws Exception {
        // Its exits move its task back to show the news again, so the player has a task of its own.
        assertEquals("com.ralnoro.jms.player", app.getPackageManager().getActivityInfo(new ComponentName(app, ExoPlayerActivity.class), 0).taskAffinity);
        // Type "0" opens the news playlist, whose first item is the morning report.
        ExoPlayerActivity a = openAudio(new Intent().putExtra("type", "0"));
        TextView title = a.findViewById(R.id.chapter_title);
        waitUntil(() -> "早间新闻播报".equals(title.getText().toString()));
        // Previous on the first item only shows a toast. Next and previous then move one item each
        // way.
        a.findViewById(R.id.iv_music_previous).performClick();
        assertEquals("这是第一条哦", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.iv_music_next).performClick();
        assertEquals("午间新闻播报", title.getText().toString());
        a.findViewById(R.id.iv_music_previous).performClick();
        assertEquals("早间新闻播报", title.getText().toString());
        // Traced from the first of three items: next gives the second, next the third, previous
        // the second, next the third, and next wraps to the first.
        for (int id : new int[]{R.id.iv_music_next, R.id.iv_music_next, R.id.iv_music_previous, R.id.iv_music_next, R.id.iv_music_next})
            a.findViewById(id).performClick(); // back one from the last, then on past the end: the list starts again
        assertEquals("早间新闻播报", title.getText().toString());

        // The switch flips the paused state, whatever it was before.
        boolean paused = ExoPlayerManager.getDefault().isPaused();
        a.findViewById(R.id.iv_audio_switch).performClick();
        assertEquals(!paused, ExoPlayerManager.getDefault().isPaused());

        // The list button opens a popup with three rows. Tapping row 2 plays the third report.
        a.findViewById(R.id.lblist).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        RecyclerView rows = pop.getContentView().findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 3);
        rows.getChildAt(2).performClick();
        assertEquals("晚间新闻播报", title.getText().toString());

        // The article button opens the current item, article 124, in YyWebviewActivity.
        a.findViewById(R.id.wglist).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(YyWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.stand-in.example/api/detail.aspx?id=124&db=jamus", web.getStringExtra("link"));
        YyWebviewActivity page = Robolectric.buildActivity(YyWebviewActivity.class, web).setup().get();
        android.webkit.WebView view = page.findViewById(R.id.web_filechooser);
        // The page's WebView must allow mixed content in compatibility mode.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
        View video = new View(app); // the page's video goes full screen
        // A full-screen video view is placed in flVideoContainer and the WebView is hidden.
        // onHideCustomView shows the WebView again.
        shadowOf(view).getWebChromeClient().onShowCustomView(video, () -> { });
        assertSame(page.findViewById(R.id.flVideoContainer), video.getParent());
        assertEquals(View.GONE, view.getVisibility());
        shadowOf(view).getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, view.getVisibility());

        a.findViewById(R.id.iv_music_next).performClick(); // the picked one was the last: the list starts again
        assertEquals("早间新闻播报", title.getText().toString());
    }

    @Test
    public void singleArticleAudioHidesTheListControls() {
        // Type "1" with a News extra plays that one article instead of the playlist.
        News news = new News();
        news.setTitle("单篇新闻");
        news.setAudio_url("http://media.stand-in.example/a/9.mp3");
        ExoPlayerActivity a = openAudio(new Intent().putExtra("type", "1").putExtra("news", news));
        waitUntil(() -> "单篇新闻".equals(((TextView) a.findViewById(R.id.chapter_title)).getText().toString()));
        for (int id : new int[]{R.id.iv_music_previous, R.id.iv_music_next, R.id.lblist, R.id.wglist})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
    }

    @Test
    public void audioScreenMadeAgainOrOpenedForAnotherTypeLoadsItsContent() {
        // Robolectric does not bind real services. This makes bindService for ExoPlayerService
        // hand back this service's binder.
        ExoPlayerService service = Robolectric.setupService(ExoPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExoPlayerService.class), service.onBind(null));
        ActivityController<ExoPlayerActivity> c = Robolectric.buildActivity(ExoPlayerActivity.class,
                new Intent(app, ExoPlayerActivity.class).putExtra("type", "0")).setup();
        waitUntil(() -> "早间新闻播报".equals(((TextView) c.get().findViewById(R.id.chapter_title)).getText().toString()));
        c.recreate(); // a rotation: the same type, a new screen
        TextView title = c.get().findViewById(R.id.chapter_title);
        // The made-again screen must load the same playlist, and next still steps to the second
        // item.
        waitUntil(() -> "早间新闻播报".equals(title.getText().toString()));
        c.get().findViewById(R.id.iv_music_next).performClick();
        assertEquals("午间新闻播报", title.getText().toString());

        News news = new News();
        news.setTitle("单篇新闻");
        news.setAudio_url("http://media.stand-in.example/a/9.mp3");
        // Opening type "1" after type "0" must switch the app's stored type to "1" and hide the
        // list controls.
        ExoPlayerActivity single = openAudio(new Intent().putExtra("type", "1").putExtra("news", news));
        waitUntil(() -> "单篇新闻".equals(((TextView) single.findViewById(R.id.chapter_title)).getText().toString()));
        assertEquals("1", Womedia.getInstance(app).getApp().getType());
        assertEquals(View.GONE, single.findViewById(R.id.lblist).getVisibility());
    }

    // ---- helpers ----

    private FragmentTabs openTab(int index) {
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        ((TabHost) tabs.findViewById(R.id.mytabhost)).setCurrentTab(index);
        // Idling runs the posted tab change and its fragment transaction before the activity is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return tabs;
    }

    /** The player screen, with the service bound as the system would bind it. */
    private ExoPlayerActivity openAudio(Intent in) {
        // The same binding as in the test above, so the player screen can reach the service.
        ExoPlayerService service = Robolectric.setupService(ExoPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExoPlayerService.class), service.onBind(null));
        return Robolectric.buildActivity(ExoPlayerActivity.class, in.setClass(app, ExoPlayerActivity.class)).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            if (f.isAdded()) {
                T c = child(f.getChildFragmentManager(), type);
                if (c != null) return c;
            }
        }
        return null;
    }

    private static ListView list(Fragment f) {
        // Row positions in the inner ListView count the pull header, so the first data row is at
        // 1.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    private static int rows(Fragment f) {
        // Counts rows on the fragment's pull-to-refresh list, using the base case's rows().
        return rows((PullToRefreshBase<?>) f.getView().findViewById(R.id.pull_to_refresh_listview));
    }

    private static View visible(View root, int id) {
        // A view that is not VISIBLE ends the search of its whole subtree, even if it has the id
        // itself.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = visible(((ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        return null;
    }

    private static boolean playerIn(RecyclerView rv, int position) {
        // A null holder means the item is not laid out, and it counts as no player. The player is
        // there only when the container holds exactly two children and the second is a
        // StyledPlayerView.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        ViewGroup box = h == null ? null : h.itemView.findViewById(R.id.player_container);
        return box != null && box.getChildCount() == 2 && box.getChildAt(1) instanceof StyledPlayerView;
    }

    /**
     * Returns -1 when the lookup throws and 0 when it returns null. Either way,
     * waitUntil(dbCount() == 3) keeps polling instead of failing.
     */
    private long dbCount() {
        try {
            java.util.List<LiveIndexItem> l = Womedia.getInstance(app).getApp().getDb().findAll(LiveIndexItem.class);
            return l == null ? 0 : l.size();
        } catch (Exception e) {
            return -1;
        }
    }
}
