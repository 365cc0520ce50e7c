/*
 * Checks a normal launch end to end against BackendServer. The test moves the clock one second at
 * a time until the welcome screen queues its next screen. It then builds that screen from the
 * queued intent and waits on both the local database and the shown labels.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ralnoro.jms.activity.FragmentTabs;
import com.ralnoro.jms.activity.WelcomeActivity;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.utils.SPCommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import backend.BackendServer;

public class StartTest extends AppTestCase {

    /** WelcomeActivity runs its splash down into FragmentTabs, which stores the channel list of start.ashx and shows it. */
    @Test
    public void splashCountsDownIntoTabsWithTheChannelsStored() throws Exception {
        // A stored first-boot value makes the launch skip the privacy dialog and go to the splash.
        SPCommonUtil.saveFirstBoot(app, "\"firstOpen\"");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Each check idles one second and then only peeks, so the intent stays queued for the
        // getNextStartedActivity call that follows.
        waitUntil(() -> {
            idleFor(1000); // the splash counts down in seconds
            return shadowOf(welcome).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
        DbUtils db = Womedia.getInstance(app).getApp().getDb();
        // Done when the count of stored NewsClassify rows equals the row count of the server's
        // channels table.
        waitUntil(() -> channels(db).size() == BackendServer.table("channels").size());
        // The channel labels are waited for separately from the database, since storing and
        // showing the list are checked as two steps.
        waitUntil(() -> texts(tabs.getWindow().getDecorView()).contains("推荐 | 县区"));
        assertTrue(texts(tabs.getWindow().getDecorView()).contains("新闻 | 视频 | 直播 | 问政 | 服务"));
    }

    private static List<NewsClassify> channels(DbUtils db) {
        try {
            // Rethrows the checked DbException as an AssertionError, so this helper fits inside a
            // condition lambda and a database failure fails the test.
            return db.findAll(NewsClassify.class);
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }
}
