/*
 * Drives one Robolectric test through the app's launch. It starts BackendServer, grants the
 * permissions and turns on network location, builds the launcher activity, accepts a privacy
 * dialog if one shows, then steps the main looper until the splash starts its next activity. That
 * intent builds FragmentTabs, whose window is measured, laid out and drawn at 480x800 into
 * target/start.png, and the visible texts of each screen are printed along the way.
 */
package com.ralnoro.jms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.jms.activity.FragmentTabs;
import com.ralnoro.jms.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start: runs the app as Android would, under Robolectric, against the backend stand-in.
 * Application, then the launcher WelcomeActivity (privacy dialog accepted on the first run), the
 * splash countdown into FragmentTabs; then prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // BackendServer.start() returns the port it listens on, which is printed for reference.
        System.out.println("backend stand-in on port " + BackendServer.start());
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the app asks for, and the device has its location on
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // The intent is the package manager's launcher entry, as a device launch would send it;
        // setup() runs create, start and resume.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // A null dialog, or one no longer showing, means there is no privacy prompt on this run,
        // and the step is skipped.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            System.out.println("privacy dialog: " + texts(privacy.getWindow().getDecorView()));
            privacy.findViewById(R.id.dialog_common_positive).performClick();
        }
        Intent next = null;
        // Runs up to 200 steps of 100 ms of looper time, 20 s in all, until the splash has
        // recorded a started activity.
        for (int i = 0; i < 200 && next == null; i++) { // the splash counts down in seconds
            idle(100);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        System.out.println("splash: " + texts(welcome.getWindow().getDecorView()));
        // The splash texts are printed before this check, so they appear even when it fails.
        if (next == null) throw new AssertionError("the splash never opened the next screen");
        Activity tabs = Robolectric.buildActivity(FragmentTabs.class, next).setup().get();
        // Runs 100 more steps, 10 s of looper time, so queued work and backend answers can land
        // before the screen is read.
        for (int i = 0; i < 100; i++) idle(100);
        View screen = tabs.getWindow().getDecorView();
        System.out.println("screen: " + texts(screen));

        // Measures and lays out at exactly 480 by 800 px, which matches the w480dp-h800dp-mdpi
        // qualifier, where 1 dp is 1 px.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/start.png");
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(20); // lets the stand-in's answers arrive
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Walks the tree depth first and joins the text of each non-empty TextView with " | "; a view
     * that is not visible drops its whole subtree.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
