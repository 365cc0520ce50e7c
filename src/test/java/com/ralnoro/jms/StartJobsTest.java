/*
 * Drives WelcomeActivity under Robolectric through its first-launch privacy dialog, its splash
 * countdown and skip button, the Back key and pushed items, and checks which screen each path
 * starts next. Most tests go through splash. It stores a first-boot value, launches the activity
 * and waits for the skip button. After that, seconds advances the clock one countdown tick at a
 * time. Started intents are read from the activity's shadow queue, so an empty queue after extra
 * ticks shows that no later screen opens. BackendServer's store is edited before a launch to
 * change the start answer.
 */
package com.ralnoro.jms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoro.jms.activity.AboutMeActivity;
import com.ralnoro.jms.activity.FragmentTabs;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.SpecialActivity;
import com.ralnoro.jms.activity.WelcomeActivity;
import com.ralnoro.jms.utils.SPCommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** J1 privacy dialog, J2 splash and its skip button, J3 double Back, J19 a pushed item. */
public class StartJobsTest extends AppTestCase {

    /**
     * setup runs the activity through create, start and resume before the test reads it. The
     * intent may be null, which gives a plain launch with no extras.
     */
    private WelcomeActivity launch(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** The splash after the privacy dialog was accepted on an earlier launch, its countdown shown. */
    private WelcomeActivity splash(Intent intent) {
        // Without a stored first-boot value the activity shows the privacy dialog instead of the
        // splash. The decline test shows this when the value stays empty.
        SPCommonUtil.saveFirstBoot(app, "firstOpen");
        WelcomeActivity welcome = launch(intent);
        // Returning only once the skip button is visible lets callers count ticks from the first
        // label the splash shows: three seconds by default, or the server's time when the store
        // sets one.
        waitUntil(() -> skip(welcome).getVisibility() == View.VISIBLE);
        return welcome;
    }

    /** Lets the countdown tick n times (each tick posts the next one second later). */
    private static void seconds(int n) {
        // Idles in separate one-second steps so that each tick, posted one second after the
        // previous one, is due and runs within its own step. For n = 3 the clock moves 3000 ms in
        // three steps.
        for (int i = 0; i < n; i++) idleFor(1000);
    }

    private static Button skip(WelcomeActivity welcome) {
        return welcome.findViewById(R.id.skipBtn);
    }

    @Test
    public void acceptPrivacyThenSplash() {
        // With a null intent and no stored first-boot value, the launch shows the privacy dialog.
        WelcomeActivity welcome = launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The privacy link starts AboutMeActivity while the dialog stays up. The same dialog is
        // then used for the agreement link and the accept button.
        dialog.findViewById(R.id.dialog_common_privacy).performClick();
        Intent about = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), about.getComponent().getClassName());
        AboutMeActivity page = Robolectric.buildActivity(AboutMeActivity.class, about).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals(app.getString(R.string.privacy_policy_content),
                ((TextView) page.findViewById(R.id.about_content_tv)).getText().toString());
        // The agreement link also starts a page, and only its title extra is checked.
        dialog.findViewById(R.id.dialog_common_agreement).performClick();
        assertEquals("用户协议", shadowOf(welcome).getNextStartedActivity().getStringExtra("title"));

        // Accepting closes the dialog and stores a non-empty first-boot value. The splash then
        // continues in the same activity without a relaunch.
        dialog.findViewById(R.id.dialog_common_positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(TextUtils.isEmpty(SPCommonUtil.getFirstBoot(app)));
        waitUntil(() -> skip(welcome).getVisibility() == View.VISIBLE); // the splash goes on
        // The first run also leaves this default theme colour in preferences.
        assertEquals("#249df5", SPCommonUtil.getThemeColor(app));
    }

    @Test
    public void declinePrivacyClosesAndAsksAgain() {
        WelcomeActivity welcome = launch(null);
        // Declining finishes the activity without starting any screen and leaves the first-boot
        // value empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_negative).performClick();
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(TextUtils.isEmpty(SPCommonUtil.getFirstBoot(app)));
        // A fresh launch with the value still empty asks again, and getLatestDialog now returns
        // the new activity's dialog.
        launch(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splashCountsDownIntoTabs() {
        WelcomeActivity welcome = splash(null);
        // With the stored start answer the countdown starts at three seconds.
        assertEquals("跳过(3s)", skip(welcome).getText().toString());
        // The splash saves the image link from the start answer in preferences.
        assertEquals("http://img.stand-in.example/p/2.png", SPCommonUtil.getWelcomeUrl(app));
        // Trace: the label shows 3s, and one tick gives 2s with nothing started yet. Two more
        // ticks reach zero, finish the activity and start FragmentTabs.
        seconds(1);
        assertEquals("跳过(2s)", skip(welcome).getText().toString());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        seconds(2);
        assertTrue(welcome.isFinishing());
        assertEquals(FragmentTabs.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOpensTabsAtOnce() {
        WelcomeActivity welcome = splash(null);
        // The click must both start FragmentTabs at once and cancel the pending tick; the five
        // extra seconds that follow check the cancel.
        skip(welcome).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(FragmentTabs.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        seconds(5); // the countdown was stopped: no second home screen
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void splashFailureStillCountsDown() {
        BackendServer.store().remove("start"); // the start request fails
        WelcomeActivity welcome = splash(null);
        // With no start answer the countdown still falls back to three seconds, and three ticks
        // open FragmentTabs, so a failed request does not hold the user on the splash.
        assertEquals("跳过(3s)", skip(welcome).getText().toString());
        seconds(3);
        assertEquals(FragmentTabs.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashTimeFromServer() {
        // The ad's time field of "5" replaces the default. The label reads 5s, four ticks leave
        // the queue empty, and the fifth starts the next screen.
        BackendServer.store().getAsJsonObject("start").getAsJsonObject("ad").addProperty("time", "5");
        WelcomeActivity welcome = splash(null);
        assertEquals("跳过(5s)", skip(welcome).getText().toString());
        seconds(4);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        seconds(1);
        assertNotNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void doubleBackExits() {
        WelcomeActivity welcome = splash(null);
        // The first Back only shows the press-again toast and keeps the activity; the second Back
        // finishes it.
        back(welcome);
        assertEquals(app.getString(R.string.press_an_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
        back(welcome);
        assertTrue(welcome.isFinishing());
        seconds(5); // the countdown does not open the home screen after the exit
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // FragmentTabs follows the same two-press rule when built on its own.
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        back(tabs);
        assertFalse(tabs.isFinishing());
        back(tabs);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void exitBeforeTheServerAnswersOpensNothingLater() {
        // Storing the value first makes this launch go straight to the splash and its start
        // request, skipping the privacy dialog.
        SPCommonUtil.saveFirstBoot(app, "firstOpen");
        WelcomeActivity welcome;
        synchronized (BackendServer.class) { // the stand-in is held: its answer comes after the user has left
            welcome = launch(null);
            back(welcome);
            // Both Back presses happen while the lock is held, so the activity is already
            // finishing when the start answer is built.
            back(welcome);
        }
        assertTrue(welcome.isFinishing());
        // Waiting for the request path in the log makes sure the request was really served before
        // the clock moves on.
        waitUntil(() -> BackendServer.requests().toString().contains("/api/c/start.ashx"));
        settle(); // the answer comes to a closed screen
        // Five seconds cover the default three and any server time up to five. An empty queue
        // means neither the late answer nor the countdown started FragmentTabs.
        seconds(5);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void splashVideoPlaysWithoutHoldingTheScreen() {
        String video = "http://video-cdn.example/v/splash.mp4";
        // Registers the video with the media shadow as 5000 ms long with a zero preparation delay,
        // so the player can go from preparing to playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A video field in the ad gives the splash a video to play.
        BackendServer.store().getAsJsonObject("start").getAsJsonObject("ad").addProperty("video", video);
        WelcomeActivity welcome = splash(null);
        SurfaceView surface = welcome.findViewById(R.id.surfaceView);
        // The fake surface holder does not report a surface by itself, so each registered callback
        // is told one was created. After that the activity's player is expected to be preparing.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
        // mediaPlayer is a private field of WelcomeActivity, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(welcome, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState()); // it buffers while the screen goes on
        waitUntil(player::isPlaying);
        // Skipping during playback passes the video address on to the next screen in the videourl
        // extra.
        skip(welcome).performClick();
        assertEquals(video, shadowOf(welcome).getNextStartedActivity().getStringExtra("videourl"));
    }

    private static void back(android.app.Activity a) {
        // Calls onKeyDown directly with a Back key-down event, bypassing window dispatch, and
        // sends no key-up.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pushedTopicOpensThroughTheSplash() {
        // The push bundle travels in the extra_bundle extra. WelcomeActivity carries it through
        // the splash to FragmentTabs, which opens the item. Tag 2 selects SpecialActivity, with
        // the id passed on as topicid.
        Bundle push = new Bundle();
        push.putString("id", "t1");
        push.putString("tag", "2");
        push.putString("title", "专题：全国文明城市创建");
        WelcomeActivity welcome = splash(new Intent().putExtra("extra_bundle", push));
        skip(welcome).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
        Intent topic = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getStringExtra("topicid"));
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, topic).setup().get();
        // The topic page loads its items from the server, and the wait ends when one of their
        // titles appears under the decor view.
        waitUntil(() -> texts(special.getWindow().getDecorView()).contains("背街小巷换新颜"));
    }

    @Test
    public void pushedTagsPickTheirPage() {
        // Each row holds a tag, the expected activity, and the end of the link extra. A null end
        // means the id is checked as the category extra instead. Tags 0 and 7 both open
        // NewsWebviewActivity with different paths for id 110, and tag 3 opens LiveActivity.
        String[][] cases = {{"0", NewsWebviewActivity.class.getName(), "/api/detail.aspx?id=110&db=jamus"},
                {"7", NewsWebviewActivity.class.getName(), "/cms/news/vote/v.aspx?i=110&db=jamus"},
                {"3", com.ralnoro.jms.activity.LiveActivity.class.getName(), null}};
        splash(null); // the first run's settings
        for (String[] c : cases) {
            Bundle push = new Bundle();
            push.putString("id", "110");
            push.putString("tag", c[0]);
            push.putString("title", "推送");
            // FragmentTabs is given the push directly, without the splash, and opens the item as
            // soon as it is set up.
            FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, new Intent().putExtra("extra_bundle", push)).setup().get();
            Intent opened = shadowOf(tabs).getNextStartedActivity();
            assertEquals(c[1], opened.getComponent().getClassName());
            // endsWith leaves the server host out of the check.
            if (c[2] != null) assertTrue(opened.getStringExtra("link").endsWith(c[2]));
            else assertEquals("110", opened.getStringExtra("category"));
        }
    }
}
