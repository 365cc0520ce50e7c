/*
 * Wraps one private SharedPreferences file in typed put and get methods. getInstance builds a new
 * wrapper on every call, but Android returns the same cached SharedPreferences object for the same
 * file name, so all wrappers share one view of the data. Each write opens an editor, sets one
 * entry and commits synchronously on the calling thread. put and getSharedPreference choose the
 * storage type from the runtime class of the value or default they receive.
 */
package com.ralnoro.jms.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private Context context;
    /**
     * Assigned once in the constructor. Every read and write goes through it.
     */
    private SharedPreferences preferences;

    private SharedPreferenceUtil(Context context, String fileName) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtil getInstance(Context context) {
        // The file name is fixed, so every caller in the app reads and writes the same file.
        return new SharedPreferenceUtil(context, "wulumuqi");
    }

    public boolean contains(String tag) {
        if (preferences == null) {
            return false;
        }
        return preferences.contains(tag);
    }

    public void putInt(String tag, Integer value) {
        // The boxed argument is unboxed, so a null value throws NullPointerException. The same
        // holds for the other typed put methods.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(tag, value);
        // commit blocks until the write reaches disk, and its success flag is not passed back to
        // the caller.
        editor.commit();
    }

    public void putBoolean(String tag, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }

    public void putFloat(String tag, Float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(tag, value);
        editor.commit();
    }

    public void putLong(String tag, Long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(tag, value);
        editor.commit();
    }

    public void putString(String tag, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(tag, value);
        editor.commit();
    }


    public int getInt(String tag, int defaultInt) {
        return preferences.getInt(tag, defaultInt);
    }

    public boolean getBoolean(String tag, boolean defaultBoolean) {
        return preferences.getBoolean(tag, defaultBoolean);
    }

    public float getFloat(String tag, float defaultFloat) {
        return preferences.getFloat(tag, defaultFloat);
    }

    public long getLong(String tag, long defaultLong) {
        return preferences.getLong(tag, defaultLong);
    }

    public String getString(String tag, String defaultString) {
        String info = preferences.getString(tag, defaultString);
        // A missing key with a null default becomes an empty string, and trim then strips outer
        // whitespace, so "  abc " comes back as "abc" and this method never returns null.
        if (info == null) info = "";
        return info.trim();
    }

    /**
     * 清除所有的元素
     */
    public void clear() {
        // Removes every key in the file, including all the entries SPCommonUtil writes.
        preferences.edit().clear().commit();
    }

    public Object getSharedPreference(String tag, Object defaultObject) {
        // The stored entry must have the same type as the default. Android throws
        // ClassCastException when, for example, an int entry is read as a String.
        if (defaultObject instanceof String) {
            // Unlike getString, this path neither trims the text nor replaces null.
            return preferences.getString(tag, (String) defaultObject);
        }
        if (defaultObject instanceof Integer) {
            return preferences.getInt(tag, (Integer) defaultObject);
        }
        if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(tag, (Boolean) defaultObject);
        }
        if (defaultObject instanceof Float) {
            return preferences.getFloat(tag, (Float) defaultObject);
        }
        if (defaultObject instanceof Long) {
            return preferences.getLong(tag, (Long) defaultObject);
        }
        // A null default, or one of an unlisted type, reads the entry as a String with a null
        // fallback.
        return preferences.getString(tag, null);
    }

    /**
     * 存储各类型数据
     */
    public void put(String key, Object object) {
        SharedPreferences.Editor editor = preferences.edit();
        // The object's runtime type picks the typed slot, so an Integer saved here must be read
        // back with getInt.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, ((Integer) object));
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) object));
        } else if (object instanceof Float) {
            editor.putFloat(key, ((Float) object));
        } else if (object instanceof Long) {
            editor.putLong(key, ((Long) object));
        } else {
            // Other types are stored as their toString() text, so reading gives back that text,
            // not the object. A null object reaches this line and throws NullPointerException.
            editor.putString(key, object.toString());
        }
        editor.commit();
    }
}
