// Stand-in for xUtils 2's ViewUtils: applies @ContentView and fills @ViewInject fields / binds @OnClick, @OnItemClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private interface Finder {
        View find(int id);
    }

    public static void inject(Activity activity) {
        ContentView cv = activity.getClass().getAnnotation(ContentView.class);
        if (cv != null) {
            activity.setContentView(cv.value());
        }
        injectObject(activity, activity::findViewById);
    }

    public static void inject(Object handler, View root) {
        injectObject(handler, root::findViewById);
    }

    private static void injectObject(Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                View v = vi == null ? null : finder.find(vi.value());
                if (v == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(handler, v);
                } catch (Exception e) {
                    Log.e("ViewUtils", "cannot inject " + f, e);
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc != null) {
                    for (int id : oc.value()) {
                        View v = finder.find(id);
                        if (v != null) v.setOnClickListener(view -> invoke(m, handler, view));
                    }
                }
                OnItemClick oic = m.getAnnotation(OnItemClick.class);
                if (oic != null) {
                    AdapterView.OnItemClickListener l = (parent, view, pos, id) -> invoke(m, handler, parent, view, pos, id);
                    for (int id : oic.value()) {
                        View v = finder.find(id);
                        if (v == null) continue;
                        try {
                            v.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class).invoke(v, l);
                        } catch (Exception e) {
                            Log.e("ViewUtils", "cannot bind item click of " + v, e);
                        }
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.") || n.startsWith("javax.");
    }

    private static void invoke(Method m, Object handler, Object... args) {
        try {
            m.setAccessible(true);
            m.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
