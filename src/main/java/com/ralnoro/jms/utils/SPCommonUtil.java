/*
 * Saves and loads the app's settings and cached objects as entries in one SharedPreferences file,
 * opened through SharedPreferenceUtil. Most string settings are wrapped as JSON string literals
 * with Gson when written and unwrapped with Gson when read. The device id and the refresh time are
 * written in their native types. User and Weather objects are serialized whole to JSON, each under
 * its fully qualified class name. Every write is committed before the save method returns, so a
 * following getter sees the new value.
 */
package com.ralnoro.jms.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.model.Weather;

public class SPCommonUtil {
    /**
     * Unlike the other string settings, the device id is stored as raw text with no JSON wrapping.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("sp_device_id", deviceId);
    }

    public static String getDeviceId(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        // SharedPreferenceUtil.getString trims the result and turns a missing entry into an empty
        // string, so this returns an empty string rather than null until an id has been saved.
        return preferenceUtil.getString("sp_device_id", null);
    }

    public static void saveWelcomeVideoUrl(Context context, String videoUrl) {
        // Gson writes the text as a quoted JSON literal and escapes any quotes and backslashes in
        // it. A null argument is written as the four characters null, which fromJson reads back as
        // null.
        String json = new Gson().toJson(videoUrl);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("videoUrl", json);
    }

    public static String getWelcomeVideoUrl(Context context) {
        String json = SharedPreferenceUtil.getInstance(context).getString("videoUrl", null);
        if (json == null) {
            return null;
        }
        // fromJson removes the quotes and escapes that toJson added, so the caller gets back the
        // exact text that was saved.
        return new Gson().fromJson(json, String.class);
    }

    public static void saveWelcomeVideoLocal(Context context, String videoUrl) {
        // Kept under its own key, separate from the videoUrl and welcome_url entries, so the three
        // values never overwrite one another.
        String json = new Gson().toJson(videoUrl);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("localUrl", json);
    }

    public static String getWelcomeVideoLocal(Context context) {
        String json = SharedPreferenceUtil.getInstance(context).getString("localUrl", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveFirstBoot(Context context, String first) {
        // The value is stored as given. No method in this class reads or interprets the flag
        // itself.
        String json = new Gson().toJson(first);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("first", json);
    }

    public static String getFirstBoot(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        String json = preferenceUtil.getString("first", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveThemeColor(Context context, String themeColor) {
        // Example: saving #5870ae stores the nine characters "#5870ae", quotes included, and
        // getThemeColor strips the quotes again. UpdateThemeUtil compares the unwrapped value
        // against its six hex codes.
        String json = new Gson().toJson(themeColor);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("themeColor", json);
    }

    public static String getThemeColor(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        String json = preferenceUtil.getString("themeColor", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    /**
     * themeColor, oldThemeColor, cacheThemeColor and oldTempColor are independent keys. Nothing in
     * this class copies one into another.
     */
    public static void saveOldThemeColor(Context context, String themeColor) {
        String json = new Gson().toJson(themeColor);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("oldThemeColor", json);
    }

    public static String getOldThemeColor(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        String json = preferenceUtil.getString("oldThemeColor", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveCacheThemeColor(Context context, String themeColor) {
        String json = new Gson().toJson(themeColor);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("cacheThemeColor", json);
    }

    public static String getCacheThemeColor(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        String json = preferenceUtil.getString("cacheThemeColor", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveFontSize(Context context, String fontSize) {
        // UpdateThemeUtil recognizes small, standard, large and extraLarge. Any other saved text
        // falls back to the standard style there.
        String json = new Gson().toJson(fontSize);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("fontSize", json);
    }

    public static String getFontSize(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        String json = preferenceUtil.getString("fontSize", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveSearchContent(Context context, String searchContent) {
        String json = new Gson().toJson(searchContent);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("search", json);
    }

    public static String getSearchContent(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        String json = preferenceUtil.getString("search", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveWelcomeUrl(Context context, String videoUrl) {
        String json = new Gson().toJson(videoUrl);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("welcome_url", json);
    }

    public static String getWelcomeUrl(Context context) {
        String json = SharedPreferenceUtil.getInstance(context).getString("welcome_url", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveAllLiveRefreshLastTime(Context context, long time) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        // The primitive is boxed to Long for putLong and stored as a native long, not as JSON.
        preferenceUtil.putLong("all_live_refresh_last_time", time);
    }

    public static long getAllLiveRefreshLastTime(Context context) {
        // Returns 0 until a time has been saved.
        return SharedPreferenceUtil.getInstance(context).getLong("all_live_refresh_last_time", 0);
    }

    public static void saveOldTempColor(Context context, String themeColor) {
        String json = new Gson().toJson(themeColor);
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        preferenceUtil.putString("oldTempColor", json);
    }

    public static String getOldTempColor(Context context) {
        SharedPreferenceUtil preferenceUtil = SharedPreferenceUtil.getInstance(context);
        String json = preferenceUtil.getString("oldTempColor", null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, String.class);
    }

    public static void saveUserInfo(Context context, User value) {
        // A null user leaves json null, and SharedPreferences treats putString with null as
        // removing the key, so saving null clears the stored user.
        String json = null;
        if (value != null) {
            json = new Gson().toJson(value);
        }
        // The key is the class's fully qualified name, so moving or renaming User changes the key
        // and leaves data saved under the old name unread.
        SharedPreferenceUtil.getInstance(context).putString(User.class.getName(), json);
    }

    public static User getUserInfo(Context context) {
        String json = SharedPreferenceUtil.getInstance(context).getString(User.class.getName(), null);
        if (json == null) {
            return null;
        }
        // Gson rebuilds the object field by field through reflection. Fields missing from older
        // saved JSON keep their default values.
        return new Gson().fromJson(json, User.class);
    }

    public static void saveWeather(Context context, Weather value) {
        String json = null;
        if (value != null) {
            json = new Gson().toJson(value);
        }
        // Same scheme as saveUserInfo: null removes the entry, and the key is the Weather class
        // name.
        SharedPreferenceUtil.getInstance(context).putString(Weather.class.getName(), json);
    }

    public static Weather getWeather(Context context) {
        String json = SharedPreferenceUtil.getInstance(context).getString(Weather.class.getName(), null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, Weather.class);
    }
}
