package com.ralnoro.jms.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

/**
 * Small helpers: status bar colour, soft keyboard, substring counting.
 */
public class Util {

    /** Paints the status bar of an activity with a colour resource. */
    public static void setStatusBar(Context context, int colorRes) {
        // Any context other than an Activity is ignored.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            // Translucent status must be cleared and system bar backgrounds enabled, or
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, colorRes));
        }
    }

    /** Hides the keyboard when a touch goes down outside the focused EditText. */
    public static void autoHidSoftInput(Activity activity, MotionEvent ev) {
        View v = activity.getCurrentFocus();
        // Acts only when a finger goes down while an EditText has focus.
        if (ev.getAction() != MotionEvent.ACTION_DOWN || !(v instanceof EditText)) {
            return;
        }
        int[] l = new int[2];
        // The field's bounds in window coordinates, compared with the event's coordinates.
        v.getLocationInWindow(l);
        if (ev.getX() < l[0] || ev.getX() > l[0] + v.getWidth() || ev.getY() < l[1] || ev.getY() > l[1] + v.getHeight()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /** How often sub occurs in str. */
    public static int countStr(String str, String sub) {
        int count = 0;
        // Searching resumes after each match, so matches do not overlap: "aa" in "aaaa" counts 2.
        for (int i = str.indexOf(sub); i >= 0; i = str.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }

    /** Index of the n-th (1-based) occurrence of sub in str, or -1. */
    public static int getStrPosition(String str, int n, String sub) {
        int i = -1;
        for (int k = 0; k < n; k++) {
            // Searching resumes one character on, so matches may overlap, unlike countStr: the 2nd
            // "aa" in "aaa" is at 1. n <= 0 gives -1.
            i = str.indexOf(sub, i + 1);
            if (i < 0) {
                return -1;
            }
        }
        return i;
    }
}
