package com.ralnoro.jms;

import android.content.Context;
import android.widget.Toast;

/**
 * Process-wide facade: the application object and short toasts.
 */
public class Womedia {

    private static Womedia instance;
    private final WomediaApplication app;

    private Womedia(Context context) {
        // Throws ClassCastException unless the application object is a WomediaApplication.
        app = (WomediaApplication) context.getApplicationContext();
    }

    /** A null context (a detached fragment) keeps the current instance. */
    public static synchronized Womedia getInstance(Context context) {
        // Rebuilt when none exists or the context's application object differs from the one held;
        // a null context otherwise reuses the current instance.
        if (instance == null || (context != null && instance.app != context.getApplicationContext())) {
            instance = new Womedia(context);
        }
        return instance;
    }

    public WomediaApplication getApp() {
        return app;
    }

    public void toast(int resId) {
        Toast.makeText(app, resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String text) {
        Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
    }
}
