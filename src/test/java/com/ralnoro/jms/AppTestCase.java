package com.ralnoro.jms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.SPCommonUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

/** Base of the job tests: the backend stand-in with its seed, the permissions granted, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void setUpApp() {
        // start comes before reset: start also undoes networkDown from an earlier test, and reset
        // then puts the seeded tables back, so every test begins from the same rows.
        BackendServer.start();
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        HttpUtilsClient.getHttpClient(app).configDefaultHttpCacheExpiry(0); // no answer kept from an earlier test
        // Runtime permission checks in the screens then find these granted, and no request dialog
        // holds up a test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // The network provider is enabled, so a screen asking for a location finds a provider to
        // ask.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Saves the theme colour and font size as WelcomeActivity does on the first start: the themed screens read them. */
    protected void saveFirstStartTheme() {
        SPCommonUtil.saveThemeColor(app, "#249df5");
        SPCommonUtil.saveOldThemeColor(app, "#5870ae");
        SPCommonUtil.saveFontSize(app, "standard");
    }

    /** Cuts the app off from the stand-in, so that its requests fail as without a network (each test's set-up reconnects). */
    protected static void networkDown() {
        // Nothing listens on port 1, so requests fail to connect until BackendServer.start
        // restores the connection, as the paging helper below relies on.
        System.setProperty("http.proxyPort", "1");
    }

    /** Runs the main looper, letting the stand-in's answers arrive, until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        // 500 rounds of 20 ms give the 10 s limit; the looper is idled before each check, so a
        // condition already met returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            nap(20);
        }
        // An AssertionError makes the timeout a test failure.
        throw new AssertionError("condition not met in time");
    }

    /** Lets the answers in flight arrive: runs the main looper for half a second. */
    protected static void settle() {
        // 25 rounds of 20 ms make the half second, plus the time the idles take.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            nap(20);
        }
    }

    private static void nap(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Adds n rows to a stand-in table, copies of its first row that like accepts, each under its own idKey; returns them. */
    protected static List<JsonObject> moreRows(String table, String idKey, int n, Predicate<JsonObject> like) {
        List<JsonObject> added = new ArrayList<>();
        synchronized (BackendServer.class) {
            JsonArray rows = BackendServer.table(table);
            JsonObject model = null;
            // Only the first row like accepts is copied; if none matches and n > 0, model stays
            // null and deepCopy throws NullPointerException.
            for (JsonElement e : rows) if (model == null && like.test(e.getAsJsonObject())) model = e.getAsJsonObject();
            for (int i = 0; i < n; i++) {
                JsonObject copy = model.deepCopy();
                // Ids run from 9000, so n = 3 gives "9000", "9001" and "9002"; a second call on
                // the same table repeats them.
                copy.addProperty(idKey, String.valueOf(9000 + i));
                rows.add(copy);
                added.add(copy);
            }
        }
        return added;
    }

    /** The data rows of a pull-to-refresh list, without its header and footer. */
    protected static int rows(PullToRefreshBase<?> list) {
        Adapter a = ((AdapterView<?>) list.getRefreshableView()).getAdapter();
        // A list with a header or footer wraps its adapter in a HeaderViewListAdapter whose count
        // includes them; the wrapped adapter counts only the data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /**
     * A paged list screen whose last page an earlier short page set, with 41 to 59 rows behind it now: a refresh
     * shows the first 20 and lets it page again, and a next page that fails is asked for again, so the one after
     * shows 40. screen is the list's refresh and last-item listener.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pagesAgainAfterRefreshAndFailure(Object screen, PullToRefreshBase list, IntSupplier rows) {
        // Waiting 600 ms, past those 500 ms, makes the refresh fetch again rather than reuse the
        // kept answer.
        nap(600); // some screens keep an answer for 500 ms
        // A screen listens through either one of the two listener kinds; next does the same for
        // the page after.
        if (screen instanceof PullToRefreshBase.OnRefreshListener) ((PullToRefreshBase.OnRefreshListener) screen).onRefresh(list);
        else ((PullToRefreshBase.OnRefreshListener2) screen).onPullDownToRefresh(list);
        // 20 rows are one page.
        waitUntil(() -> rows.getAsInt() == 20);
        // This next page fails, and settle lets that failure arrive before the request is made
        // again.
        networkDown();
        next(screen, list);
        settle();
        BackendServer.start(); // the network is back
        next(screen, list);
        // 40 rows are two pages; with 41 to 59 rows behind the list, a third page is not asked for
        // here.
        waitUntil(() -> rows.getAsInt() == 40);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void next(Object screen, PullToRefreshBase list) {
        if (screen instanceof PullToRefreshBase.OnLastItemVisibleListener) ((PullToRefreshBase.OnLastItemVisibleListener) screen).onLastItemVisible();
        else ((PullToRefreshBase.OnRefreshListener2) screen).onPullUpToRefresh(list);
    }

    /** Advances the main looper's clock, as time passing on the device. */
    protected static void idleFor(long millis) {
        // Unlike idle, this moves the looper's clock forward and also runs the tasks that fall due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in as the seeded user 1 (test@example.com / 123456), as a successful login stores it. */
    protected void logIn() {
        // The user is set directly, so no login request reaches BackendServer.
        Womedia.getInstance(app).getApp().setUser(JsonParser.parseJsonStrToBean(
                "{\"user_id\":\"1\",\"display_name\":\"测试用户\",\"user_head\":\"http://img.stand-in.example/p/4.png\"}", User.class));
    }

    /** The visible texts under a view, in order, joined by " | ". */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // An INVISIBLE or GONE view hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text gets a " | " in front, so the texts "a" and "b" give " | a | b"; empty
            // texts are skipped.
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, parent before children, so the texts come in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
