/*
 * Exercises the tip-off screens. These are public lists hosted as bare fragments, the user's own
 * list in MyVoiceActivity, paging after a refresh, a failed page and a return, login redirects,
 * and the release form with a photo. host attaches a fragment to an empty FragmentActivity after
 * saving first-run theme values. list pulls the inner ListView out of the pull-to-refresh view,
 * and tapRow shifts indices past its header. Results are read from started-activity queues, toasts
 * and the baoliao table in BackendServer, which a submission writes to.
 */
package com.ralnoro.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.MyVoiceActivity;
import com.ralnoro.jms.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.jms.activity.PersionNewActivity;
import com.ralnoro.jms.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.jms.fragment.EveryoneVoiceFragment;
import com.ralnoro.jms.fragment.MyVoiceFragment;
import com.ralnoro.jms.fragment.PagePeopleVoiceFragment;
import com.ralnoro.jms.fragment.TipOffFragment;
import com.ralnoro.jms.fragment.VoiceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

import backend.BackendServer;

public class TipOffJobsTest extends AppTestCase {

    /** Hosts a fragment as an activity would, after the first run's theme defaults (WelcomeActivity), and returns its host. */
    private FragmentActivity host(Fragment fragment) {
        // Saves the theme values a first WelcomeActivity run would store, before the fragment
        // builds its views.
        saveFirstStartTheme();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists when host returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return a;
    }

    private static ListView list(View root) {
        // getRefreshableView returns the ListView that PullToRefreshListView wraps, where the
        // header and data rows live.
        return ((PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** Taps the list's data row i (row 0 is the pull-to-refresh header). */
    private static void tapRow(ListView l, int i) {
        // Example: i = 1 clicks child view 2 at adapter position 2 and passes id 1. The view and
        // position count the header, and the id is the data index.
        l.performItemClick(l.getChildAt(i + 1), i + 1, i);
    }

    private static Intent startedAfter(Activity a, Class<?> target) {
        // Drains the queue until an intent for target appears, dropping the intents queued before
        // it. Intents without a component are skipped, and null comes back when none matches.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return i;
        }
        return null;
    }

    @Test
    public void j32_browsePublicTipOffsAndOpenOne() {
        FragmentActivity a = host(new PagePeopleVoiceFragment());
        View pager = a.findViewById(R.id.subscrib_viewPager);
        // The wait covers the whole pager. The list inside it must then show two checked tip-offs
        // and must not show the unchecked one.
        waitUntil(() -> texts(pager).contains("马拉松现场"));
        ListView l = list(pager);
        assertTrue(texts(l).contains("小区路灯不亮") && texts(l).contains("公交站牌损坏"));
        assertFalse("unchecked tip-off shown", texts(l).contains("路面坑洼"));
        // Clears intents queued while loading, so the next reads belong to the taps.
        shadowOf(a).clearNextStartedActivities();

        // Row 1 is a live item, and it opens LiveActivity with its category and live address
        // instead of the details page.
        tapRow(l, 1);
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("2", live.getStringExtra("category"));
        assertEquals("http://live.stand-in.example/h5/live2.aspx", live.getStringExtra("ali_url"));

        // Row 0 is an ordinary tip-off. It opens PeopleVoiceDetailsActivity, whose title bar is
        // then checked.
        tapRow(l, 0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(PeopleVoiceDetailsActivity.class.getName(), details.getComponent().getClassName());
        PeopleVoiceDetailsActivity d = Robolectric.buildActivity(PeopleVoiceDetailsActivity.class, details).setup().get();
        assertEquals("民生爆料", ((android.widget.TextView) d.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void publicListsFilterByCheckAndStatus() {
        // VoiceFragment leaves out the entry with another status. EveryoneVoiceFragment below
        // shows that entry and also the unchecked one.
        View voice = host(new VoiceFragment()).getWindow().getDecorView();
        waitUntil(() -> texts(list(voice)).contains("小区路灯不亮"));
        assertTrue(texts(list(voice)).contains("公交站牌损坏"));
        assertFalse("status filter", texts(list(voice)).contains("马拉松现场"));

        View all = host(new EveryoneVoiceFragment()).getWindow().getDecorView();
        waitUntil(() -> texts(list(all)).contains("路面坑洼"));
        assertTrue(texts(list(all)).contains("马拉松现场"));
    }

    @Test
    public void j33_myTipOffsFromPersonalCentre() {
        logIn();
        PersionNewActivity centre = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
        // startedAfter discards any other intents the centre queued before MyVoiceActivity.
        centre.findViewById(R.id.voice_rl).performClick();
        Intent mine = startedAfter(centre, MyVoiceActivity.class);
        assertNotNull(mine);
        MyVoiceActivity a = Robolectric.buildActivity(MyVoiceActivity.class, mine).setup().get();
        waitUntil(() -> texts(list(a.getWindow().getDecorView())).contains("路面坑洼"));
        String shown = texts(list(a.getWindow().getDecorView()));
        assertTrue(shown.contains("小区路灯不亮"));
        // The list holds two of the user's tip-offs, and the entry of a different user must be
        // missing.
        assertFalse("another user's tip-off shown", shown.contains("马拉松现场"));

        // a single short page is the last one
        a.onLastItemVisible();
        // onLastItemVisible is called directly instead of scrolling. With one short page loaded,
        // it shows the last-page toast instead of asking for another page.
        assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipOffListsPageAgainAfterARefreshAFailedPageAndAReturn() {
        logIn();
        // A null entry means MyVoiceActivity itself, whose list is in its own layout rather than
        // in a fragment.
        Fragment[] lists = {new EveryoneVoiceFragment(), new TipOffFragment(), new VoiceFragment(), new MyVoiceFragment(), null};
        for (Fragment f : lists) {
            // Each round resets the server and saves the theme again, so rows added in one round
            // do not carry into the next.
            BackendServer.reset();
            saveFirstStartTheme();
            ActivityController<? extends Activity> c = f == null ? Robolectric.buildActivity(MyVoiceActivity.class).setup()
                    : Robolectric.buildActivity(FragmentActivity.class).setup();
            if (f != null) ((FragmentActivity) c.get()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            PullToRefreshListView ptr = c.get().findViewById(R.id.pull_to_refresh_listview);
            waitUntil(() -> rows(ptr) > 0); // a short first page: the last one
            // The baoliao table grows only after the short first page has loaded. The server then
            // holds more rows than the list shows, and the next helper pages through them after a
            // refresh and a failed request.
            moreRows("baoliao", "id", 45, b -> "1".equals(b.get("id").getAsString()));
            // The activity is passed as the paging owner for MyVoiceActivity, and the fragment is
            // passed for the others.
            pagesAgainAfterRefreshAndFailure(f == null ? c.get() : f, ptr, () -> rows(ptr));
            if (f instanceof TipOffFragment) { // a view made again shows the first page in its new list
                FragmentManager fm = ((FragmentActivity) c.get()).getSupportFragmentManager();
                // Detach and attach destroy and rebuild the fragment's view. The list is therefore
                // looked up again through f.getView(), because the old ptr belongs to the
                // discarded view.
                fm.beginTransaction().detach(f).commitNow();
                fm.beginTransaction().attach(f).commitNow();
                PullToRefreshListView again = f.getView().findViewById(R.id.pull_to_refresh_listview);
                // Twenty rows is a full first page, which is fewer than the grown table holds.
                waitUntil(() -> rows(again) == 20);
            } else if (!(f instanceof EveryoneVoiceFragment)) { // these reload on return: page 1 again, not page 2 twice
                // Pause then resume acts as leaving and returning. EveryoneVoiceFragment is not
                // checked this way.
                c.pause().resume();
                waitUntil(() -> rows(ptr) == 20);
            }
        }
    }

    @Test
    public void loggedOutUserLogsInFirst() {
        // Opened with no user, MyVoiceActivity starts LoginActivity at once and tags the intent
        // with myvoice under the same key.
        MyVoiceActivity a = Robolectric.buildActivity(MyVoiceActivity.class).setup().get();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("myvoice", login.getStringExtra("myvoice"));

        FragmentActivity h = host(new PagePeopleVoiceFragment());
        shadowOf(h).clearNextStartedActivities();
        // On the public page the right button and the plus image each start LoginActivity for a
        // result, with the distinct request codes 1017 and 1018.
        h.findViewById(R.id.right_shape_bt).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1017, r.requestCode);
        h.findViewById(R.id.right_image).performClick(); // "+" (release) also asks for a login first
        assertEquals(1018, shadowOf(h).getNextStartedActivityForResult().requestCode);

        Womedia.getInstance(app).getApp().setUser(new com.ralnoro.jms.model.User()); // a stored user without an id
        FragmentActivity mine = host(new MyVoiceFragment());
        // A user object without an id still leads MyVoiceFragment to open the login.
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo's thumbnail is decoded as on a device
    public void j34_submitTipOffWithPhotoThenItIsInMyList() throws Exception {
        logIn();
        ActivityController<MyVoiceActivity> mine = Robolectric.buildActivity(MyVoiceActivity.class).setup();
        View root = mine.get().getWindow().getDecorView();
        waitUntil(() -> texts(list(root)).contains("路面坑洼"));
        // The plus image opens the release form. The same intent is later fed back to
        // MyVoiceActivity as the answered request.
        mine.get().findViewById(R.id.right_image).performClick();
        Intent open = shadowOf(mine.get()).getNextStartedActivity();
        assertEquals(ReleasePeopleVoiceActivity.class.getName(), open.getComponent().getClassName());

        ReleasePeopleVoiceActivity r = Robolectric.buildActivity(ReleasePeopleVoiceActivity.class, open).setup().get();
        r.findViewById(R.id.voice_cart_tv).performClick();
        // The category picker is a popup window holding a ListView, and position 2 gives the
        // category later stored as cart.
        ListView carts = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        carts.performItemClick(null, 2, 2);
        Uri photo = Uri.parse("content://media/external/images/7");
        // The content resolver serves a local PNG for the photo URI, so the form can read and
        // decode the picked image.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new FileInputStream("stubs/backend/img/1.png"));
        r.findViewById(R.id.add_pic_tv).performClick();
        // Answers the form's picker intent with RESULT_OK and the photo URI as data.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) r.findViewById(R.id.voice_content_et)).setText("河边护栏断了");
        // Submitting uploads the photo and posts the form, and the wait ends when the form
        // finishes.
        r.findViewById(R.id.right_image).performClick();
        waitUntil(r::isFinishing);
        assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        // The stored row shows the content, the category picked at position 2, the logged-in
        // user's id 1 and a pics path from the upload.
        JsonObject stored = BackendServer.table("baoliao").get(0).getAsJsonObject();
        assertEquals("河边护栏断了", stored.get("content").getAsString());
        assertEquals("求助", stored.get("cart").getAsString());
        assertEquals("1", stored.get("user_id").getAsString());
        assertTrue(stored.get("pics").getAsString().endsWith("/up/b5_0.png")); // one photo, uploaded

        // The result is delivered before pause and resume, and the reload then brings the new
        // tip-off into the list.
        shadowOf(mine.get()).receiveResult(open, Activity.RESULT_OK, null);
        mine.pause().resume();
        waitUntil(() -> texts(list(root)).contains("河边护栏断了"));
    }

    @Test
    public void releaseFormRefusals() {
        // Built with no login. The first refusal comes from the form, and later ones come from the
        // server and the network.
        ReleasePeopleVoiceActivity r = Robolectric.buildActivity(ReleasePeopleVoiceActivity.class).setup().get();
        // Counting rows first lets the last check show that no refused or failed submission was
        // stored.
        int before = BackendServer.table("baoliao").size();
        // Empty content is refused with a toast.
        r.findViewById(R.id.right_image).performClick();
        assertEquals(app.getString(R.string.release_content_null_alert), ShadowToast.getTextOfLatestToast());

        // logged out: the server refuses with its message
        ((EditText) r.findViewById(R.id.voice_content_et)).setText("无人登录");
        r.findViewById(R.id.right_image).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());

        // a failed request
        networkDown();
        // The same content is sent again with the network off, and the failure shows the general
        // HTTP error toast.
        r.findViewById(R.id.right_image).performClick();
        waitUntil(() -> app.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, BackendServer.table("baoliao").size());
    }
}
