/*
 * Holds process-wide state for the app and coordinates two start-up loads that screens wait on.
 * The channel load is driven from outside through setDataEnd, setHttpException and
 * setJsonException, and initData gives its callback the outcome whether it registers before or
 * after. The weather load is started by loadWeatherImage, parsed on a separate thread by
 * saveWeather, and reported through imageDone to whatever initImageData registered. Only one
 * callback of each kind is held, so a later registration replaces the earlier one. It also builds
 * request URLs, caches the user, opens the database lazily and keeps a static tag-to-activity map.
 */
package com.ralnoro.jms;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.jms.model.Fuwu;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.PersonalTheme;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.model.Weather;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.MediaUtil;
import com.ralnoro.jms.utils.SPCommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide state: the logged-in user, the database, screen metrics, the background executor,
 * the now-playing audio, and the channel/weather start-up loads that screens wait for.
 */
public class WomediaApplication extends Application {

    /**
     * Static and shared across threads. ArrayMap is not thread-safe, so access goes through a lock
     * on this map. Putting an existing tag replaces the activity kept under it.
     */
    private static final Map<String, Activity> destroyMap = new ArrayMap<>();

    private User user;
    private DbUtils db;
    private DisplayMetrics metric;
    /**
     * One worker thread, so tasks submitted here run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String type;
    private News news;
    /**
     * Null until saveWeather has handled an "apply" entry. It is then replaced as a whole from the
     * worker thread, never changed in place.
     */
    private List<Fuwu> fuwuList;

    // channel load (FragmentTabs) state, awaited by initData
    private boolean dataEnd, httpException, jsonException;
    /**
     * The single registered channel callback. Each setter below notifies it only when its new flag
     * is true.
     */
    private InitNewsClassifyDataCallback dataCallback;

    // weather load (loadWeatherImage) state, awaited by initImageData: 0 running, 1 end, 2 json error, 3 http error
    private int imageState;
    private WeatherImageCallback imageCallback;

    public interface InitNewsClassifyDataCallback {
        void initdataEnd();

        void initdataException();

        void initdataHttpException();
    }

    public interface WeatherImageCallback {
        void initImageEnd();

        void initImageException();

        void initImageHttpException();
    }

    /** Builds url?k=v&k=v (or url&k=v when the url has a query), values UTF-8 percent-encoded. */
    public String getUrl(String url, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=');
                try {
                    // URLEncoder writes spaces as '+', so they are turned into %20. A value "a b"
                    // becomes "a%20b", and a null value becomes the text "null".
                    sb.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8").replace("+", "%20"));
                } catch (IOException ex) {
                    // UTF-8 is always supported, so this is not expected to be reached.
                    throw new IllegalStateException(ex);
                }
            }
        }
        // This pass also covers spaces in the base URL, which were never encoded.
        return sb.toString().replace(" ", "%20");
    }

    public User getUser_2() {
        // Read lazily from stored preferences; while the field is null, each call reads them
        // again.
        if (user == null) {
            user = SPCommonUtil.getUserInfo(this);
        }
        return user;
    }

    /** null logs out. */
    public void setUser(User user) {
        this.user = user;
        // Persists the user as well as caching it, so the value outlives the process.
        SPCommonUtil.saveUserInfo(this, user);
    }

    public void initDb() {
        if (db == null) {
            // Created on first use; later calls return the same instance.
            db = DbUtils.create(this, "womedia.db");
        }
    }

    public DbUtils getDb() {
        initDb();
        return db;
    }

    public DisplayMetrics getMetric() {
        return metric;
    }

    public void setMetric(DisplayMetrics metric) {
        this.metric = metric;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    /** 1 = no network, 2 = wifi, 3 = other (mobile). */
    public int checkNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as no network (1).
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3;
    }

    /** The theme colours; the start response's "bg" is a 1-based index into them. */
    public List<PersonalTheme> getColorsList() {
        // Returns a new list on each call, so callers may change it freely. For example, "bg" 3
        // selects index 2, "#f53f31".
        return new ArrayList<>(Arrays.asList(new PersonalTheme("#249df5", false), new PersonalTheme("#5870ae", false),
                new PersonalTheme("#f53f31", false), new PersonalTheme("#999999", false), new PersonalTheme("#000000", false)));
    }

    public List<Fuwu> getFuwuList() {
        return fuwuList;
    }

    /** Calls back once FragmentTabs has stored the channels (at once if it already has). */
    public synchronized void initData(InitNewsClassifyDataCallback callback) {
        // Registering replaces any earlier callback, so only the latest caller hears later
        // changes.
        dataCallback = callback;
        // Replays a failure already recorded, before the end signal below.
        if (httpException) {
            callback.initdataHttpException();
        } else if (jsonException) {
            callback.initdataException();
        }
        // A channel HTTP failure still counts as the end, so screens go on with the stored
        // channels. A JSON failure alone does not end the wait unless dataEnd is also set.
        if (dataEnd || httpException) {
            callback.initdataEnd();
        }
    }

    public synchronized void setDataEnd(boolean end) {
        dataEnd = end;
        // Setting false only clears the flag and notifies no one.
        if (end && dataCallback != null) {
            dataCallback.initdataEnd();
        }
    }

    /** Channel request failed: report it, then go on with the channels already stored. */
    public synchronized void setHttpException(boolean e) {
        httpException = e;
        if (e && dataCallback != null) {
            dataCallback.initdataHttpException();
            dataCallback.initdataEnd();
        }
    }

    public synchronized void setJsonException(boolean e) {
        jsonException = e;
        if (e && dataCallback != null) {
            dataCallback.initdataException();
        }
    }

    /** Calls back once loadWeatherImage has finished (at once if it has). */
    public synchronized void initImageData(WeatherImageCallback callback) {
        // If the load has already finished, the callback fires right here, on the caller's thread.
        imageCallback = callback;
        notifyImage();
    }

    private synchronized void imageDone(int state) {
        imageState = state;
        notifyImage();
    }

    /**
     * Not synchronized itself; both callers already hold the lock on this object, so registration
     * and completion cannot miss each other.
     */
    private void notifyImage() {
        // State 0 means still running, so nothing is reported yet. Any state other than 1 or 2 is
        // reported as an HTTP error.
        if (imageCallback == null || imageState == 0) {
            return;
        }
        if (imageState == 1) {
            imageCallback.initImageEnd();
        } else if (imageState == 2) {
            imageCallback.initImageException();
        } else {
            imageCallback.initImageHttpException();
        }
    }

    /**
     * Loads the services response: saves the weather, downloads its pictures to
     * SAVE_DIR/download/{daypic,nightpic,weatherpic}.jpg and keeps the service ("apply") list.
     */
    public void loadWeatherImage() {
        // Resets to running, so a callback registered afterwards waits for this load rather than
        // taking an earlier result.
        imageState = 0;
        ArrayMap<String, Object> maps = new ArrayMap<>();
        maps.put("action", "list");
        maps.put("db", "jamus");
        String url = getUrl("http://m.service.example/api/c/service.ashx", maps);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(final ResponseInfo<String> info) {
                // Parsing and picture downloads run on a new thread, so the callback fired from
                // imageDone arrives on that thread, not the main one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveWeather(info.result);
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A network failure is state 3, reported as an HTTP error.
                imageDone(3);
            }
        });
    }

    private void saveWeather(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A non-zero "error" skips the data but still reaches the end state below.
            if (object.getInt("error") == 0) {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    JSONArray list = obj.getJSONArray("list");
                    // Entries of any other type are ignored.
                    if ("weather".equals(obj.getString("type"))) {
                        // Only the first element of the weather entry's list is used.
                        Weather weather = JsonParser.parseJsonStrToBean(list.getString(0), Weather.class);
                        SPCommonUtil.saveWeather(this, weather);
                        File dir = new File(WomediaConstants.SAVE_DIR, "download");
                        String[][] pics = {{weather.getDaypic(), "daypic.jpg"}, {weather.getNightpic(), "nightpic.jpg"},
                                {weather.getPic(), "weatherpic.jpg"}};
                        for (String[] pic : pics) {
                            // Pictures with an empty URL are skipped, and any file already under
                            // that name is left untouched.
                            if (!TextUtils.isEmpty(pic[0])) {
                                MediaUtil.download(pic[0], new File(dir, pic[1]));
                            }
                        }
                    } else if ("apply".equals(obj.getString("type"))) {
                        List<Fuwu> fuwus = new ArrayList<>();
                        for (int k = 0; k < list.length(); k++) {
                            fuwus.add(JsonParser.parseJsonStrToBean(list.getString(k), Fuwu.class));
                        }
                        // Assigned only after every item has parsed, so a parse failure leaves the
                        // previous list in place.
                        fuwuList = fuwus;
                    }
                }
            }
            // Reached whether or not "error" was 0, and reported as success (state 1).
            imageDone(1);
        } catch (IOException e) {
            imageDone(3);
        } catch (Exception e) {
            // Any other failure, such as a JSONException from a missing key, is state 2.
            imageDone(2);
        }
    }

    /** The name of process pid, from /proc; null when it can't be read. */
    public static String getProcessName(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String name = reader.readLine();
            if (name == null) {
                return null;
            }
            // cmdline separates arguments with NUL bytes, so the name is everything before the
            // first one. For example, "app\0--flag" gives "app"; without a NUL the whole line is
            // used.
            int end = name.indexOf('\0');
            return (end < 0 ? name : name.substring(0, end)).trim();
        } catch (IOException e) {
            // A missing or unreadable file, for example for a pid that no longer exists, yields
            // null.
            return null;
        }
    }

    /** Keeps an activity under a tag, so it can be finished from elsewhere. */
    public static void addDestroyActivity(Activity activity, String tag) {
        synchronized (destroyMap) {
            destroyMap.put(tag, activity);
        }
    }
}
