/*
 * Runs the launch splash screen. On first launch a consent dialog must be accepted before anything
 * else happens; after that, storage permission is obtained and the save directory, bitmap cache,
 * default theme and app data are set up. A start-screen ad is then fetched from a server and shown
 * as a video, a GIF or a picture. When the answer or a failure arrives, a once-per-second
 * countdown on the skip button leads to FragmentTabs; tapping skip goes there at once. isLoad,
 * videoUrl and autohomeDelay are shared between the network callback, the countdown and the
 * navigation helper.
 */
package com.ralnoro.jms.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.utils.AlxGifHelper;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.utils.SharedPreferenceUtil;
import com.ralnoro.jms.utils.UmInitConfig;
import com.ralnoro.jms.view.CommonDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@ContentView(R.layout.activity_welcome_layout)
public class WelcomeActivity extends Activity {


    /**
     * Shows the stored welcome picture from onCreate on. It is hidden as soon as the video branch
     * is chosen, and again once playback starts.
     */
    @ViewInject(R.id.activity_welcome_layout_welcome_ImageView)
    ImageView activity_welcome_layout_welcome_ImageView;// 欢迎界面背景

    @ViewInject(R.id.activity_welcome_layout_welcome_GifImageView)
    GifImageView activity_welcome_layout_welcome_GifImageView;// 欢迎界面背景

    /**
     * Hidden until delayedStartHome runs; its label then shows the seconds left.
     */
    @ViewInject(R.id.skipBtn)
    private Button skipBtn;
    /**
     * This label and progress_wheel are shown only in the GIF branch, where they are handed to
     * AlxGifHelper to report loading progress.
     */
    @ViewInject(R.id.tv_progress)
    private TextView tv_progress;
    @ViewInject(R.id.progress_wheel)
    private ProgressWheel progress_wheel;

    /**
     * Renders the video. It is hidden for the GIF and picture branches, and onPrepared gives it
     * new layout params when the video is larger than layoutPlay.
     */
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;

    /**
     * Its measured width and height are the bounds the video is scaled to fit in onPrepared.
     */
    @ViewInject(R.id.layoutPlay)
    private LinearLayout layoutPlay;

    /**
     * Created only in haveStoragePermission, with its disk cache under SAVE_DIR. loadImg is called
     * after that, so the display calls in its callbacks find it set.
     */
    private BitmapUtils mBitmapUtils;
    /**
     * Time of the last back press; a second press within 2000 ms leaves the app.
     */
    private long mExitTime;
    /**
     * Any non-empty stored value counts as "not first". onPositiveClick stores the Gson JSON form
     * of "firstOpen", which is non-empty.
     */
    private String first;// "" 第一次启动;非"" 非第一次启动
    /**
     * Created lazily by initMedia and released in onDestroy; it stays null when no video branch
     * ran.
     */
    private MediaPlayer mediaPlayer;
    /**
     * First holds the stored video URL, then the server's URL when that differs. It is passed on
     * to the next screen only when isLoad is true.
     */
    private String videoUrl;

    /**
     * True when the video is streamed from the server rather than from a local copy; startActivity
     * then adds it as the "videourl" extra.
     */
    private boolean isLoad = false;

    /**
     * Seconds left before going home. It defaults to 3, may be replaced by the ad's "time" field,
     * and is decremented once per tick by mGoHomeRunnable.
     */
    private long autohomeDelay = 3;
    /**
     * The order matters: index 0 (read) and index 1 (write) are looked up by position in the
     * permission checks and rationale calls.
     */
    private static String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] READ_PHONE_STATE = new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * These request codes tell apart the callbacks in onRequestPermissionsResult and
     * onActivityResult.
     */
    private static final int REQUEST_STORAGE_PERMISSIONS = 1;
    private static final int REQUEST_READ_PHONE_STATE = 2;
    private static final int REQUEST_SETTING_INTENT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the insets listener keeps the default insets but sets the top to 0, so
        // the content draws under the transparent status bar while left, right and bottom padding
        // stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    WindowInsets defaultInsets = view.onApplyWindowInsets(windowInsets);
                    return defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.getSystemWindowInsetLeft(),
                            0,
                            defaultInsets.getSystemWindowInsetRight(),
                            defaultInsets.getSystemWindowInsetBottom()
                    );
                }
            });
            // Asks for a new insets pass so the listener applies to the decor view that already
            // exists.
            ViewCompat.requestApplyInsets(decorView);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        // Binds the @ViewInject fields and the @OnClick handler; it must run before any view field
        // is used, or those fields are null.
        ViewUtils.inject(this);
        activity_welcome_layout_welcome_ImageView.setVisibility(View.VISIBLE);
        // With a stored marker the app goes straight to the storage permission. Otherwise the
        // consent dialog decides: accepting stores the marker and takes the same path, declining
        // closes the screen.
        first = SPCommonUtil.getFirstBoot(getApplicationContext());
        if (!TextUtils.isEmpty(first)) {// 非第一次启动
            requestReadWriteStorage();
        } else {
            initDialog();
        }

    }


    /**
     * Removing the pending tick first keeps mGoHomeRunnable from starting FragmentTabs a second
     * time after this tap.
     */
    @OnClick({R.id.skipBtn})
    public void onClick(View v) {
        if (v.getId() == R.id.skipBtn) {
            mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
            finish();
            startActivity(FragmentTabs.class);
        }

    }

    //初始化播放
    private void initMedia() {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(onPreparedListener);
        }
    }

    //播放视频
    private void play(final String videoUrl) {
        // The player is prepared only once the surface exists, because setDisplay needs a valid
        // holder; prepareAsync() leaves the main thread free while the source buffers, and
        // onPreparedListener starts playback.
        SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // reset puts the player back to the idle state, which setDataSource requires
                    // even if the player was used before.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoUrl);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepareAsync();
                    // An IOException from setDataSource is only printed. The player then never
                    // prepares, so onPrepared does not run, but the countdown started by loadImg
                    // still leads home.
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        };
        surfaceView.getHolder().addCallback(callback);
        // The surface is usually made at the first layout, before the server answers; it then
        // gets no surfaceCreated call, so the player is prepared on it now.
        Surface surface = surfaceView.getHolder().getSurface();
        if (surface != null && surface.isValid()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
    }

    /**
     * Shrinks the surface when the video is larger than layoutPlay, using the larger of the two
     * ratios so both sides fit, and centres it. Example: a 1920x1080 video in a 1080x1920 layout
     * gives ratios 1.78 and 0.56; 1080/1.78 rounds up to 1080 and 1920/1.78 to 608, so the surface
     * becomes 1080x608. A video that fits in both directions keeps its current params.
     */
    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {//视频加载完成，进行播放的准备工作
        @Override
        public void onPrepared(MediaPlayer mp) {
            //视频超出播放区域时按比例缩小并居中
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();

            int screenWidth = layoutPlay.getWidth();
            int screenHeight = layoutPlay.getHeight();

            if (videoWidth > screenWidth || videoHeight > screenHeight) {
                float widthScale = videoWidth / (float) screenWidth;
                float heightScale = videoHeight / (float) screenHeight;
                float scale = Math.max(widthScale, heightScale);
                int width = (int) Math.ceil(videoWidth / scale);
                int height = (int) Math.ceil(videoHeight / scale);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.CENTER;
                surfaceView.setLayoutParams(layoutParams);
            }
            mediaPlayer.start();
            // Hides the picture only once frames are about to show.
            activity_welcome_layout_welcome_ImageView.setVisibility(View.GONE);
        }
    };

    /**
     * Consent dialog with two choices and two links. Positive saves the first-boot marker, then
     * starts the permission path. Negative dismisses and finishes, so nothing else is set up. The
     * two text links open AboutMeActivity and leave the dialog open.
     */
    private void initDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // Gson turns the string into its quoted JSON form, so the saved value is never
                // empty and later launches skip this dialog.
                String firstOpen = new Gson().toJson("firstOpen");
                SPCommonUtil.saveFirstBoot(getApplicationContext(), firstOpen);
                requestReadWriteStorage();
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onTextViewClick() {
                AboutMeActivity.startActivity(WelcomeActivity.this, "隐私政策");
            }

            @Override
            public void onUserAgreementViewClick() {
                AboutMeActivity.startActivity(WelcomeActivity.this, "用户协议");
            }
        }).show();
    }

    /**
     * Fetches the start-screen ad with a GET request whose URL is built by the app helper from the
     * "db" and "action" parameters. The callback picks what to show and always ends in
     * delayedStartHome, whether it succeeds, fails to parse or fails to load.
     */
    private void loadImg() {
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("db", "jamus");
        arrayMap.put("action", "list");
        String url = Womedia.getInstance(getApplicationContext()).getApp().getUrl("http://news.example/api/c/start.ashx", arrayMap);
        HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
                url,

                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {

                        try {
                            JSONObject jsonObjectData = new JSONObject(arg0.result);
                            // "ad" is read as a string and parsed again. A missing "ad" or "wzurl"
                            // key throws and falls through to the catch block's fallback.
                            JSONObject jsonObjectAd = new JSONObject(jsonObjectData.getString("ad"));
                            SharedPreferenceUtil.getInstance(getApplicationContext()).putString("WENZHENG_URL",
                                    jsonObjectAd.getString("wzurl"));
                            // The order of precedence is a non-empty "video", then a non-empty
                            // "gif", then "pic".
                            if (!jsonObjectAd.isNull("video") && !TextUtils.isEmpty(jsonObjectAd.getString("video"))) {// 视频
                                //视频初始化
                                initMedia();
                                videoUrl = SPCommonUtil.getWelcomeVideoUrl(getApplicationContext());
                                String videoLocal = SPCommonUtil.getWelcomeVideoLocal(getApplicationContext());
                                // The local copy is played only when the stored URL equals the
                                // server's URL and a local path is stored. Otherwise the server
                                // URL is streamed and saved into videoUrl, and isLoad is set so
                                // the next screen receives it.
                                if (!TextUtils.isEmpty(videoUrl) && videoUrl.equals(jsonObjectAd.getString("video")) &&
                                        !TextUtils.isEmpty(videoLocal)) {
                                    play(videoLocal);
                                    isLoad = false;
                                } else {
                                    videoUrl = jsonObjectAd.getString("video");
                                    play(videoUrl);
                                    isLoad = true;
                                }
                                activity_welcome_layout_welcome_ImageView.setVisibility(View.GONE);
                            } else if (!jsonObjectAd.isNull("gif") && !TextUtils.isEmpty(jsonObjectAd.getString("gif"))) {// gif
                                // GIF branch: the video surface is hidden, and the GIF view and
                                // its progress widgets are shown, sized to the screen width.
                                surfaceView.setVisibility(View.GONE);
                                activity_welcome_layout_welcome_GifImageView.setVisibility(View.VISIBLE);
                                progress_wheel.setVisibility(View.VISIBLE);
                                tv_progress.setVisibility(View.VISIBLE);
                                int width = getScreenWidth(WelcomeActivity.this);
                                AlxGifHelper.displayImage(jsonObjectAd.getString("gif"), activity_welcome_layout_welcome_GifImageView, progress_wheel, tv_progress, width);
                            } else {// 图片
                                // Picture branch: the image is loaded and saved only when its URL
                                // differs from the stored one. Otherwise the same picture shown by
                                // haveStoragePermission stays.
                                surfaceView.setVisibility(View.GONE);
                                String welcomeUrl = jsonObjectAd.getString("pic");
                                String savedWelcomeUrl = SPCommonUtil.getWelcomeUrl(getApplicationContext());
                                if (!welcomeUrl.equals(savedWelcomeUrl)) {
                                    mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
                                    SPCommonUtil.saveWelcomeUrl(getApplicationContext(), welcomeUrl);
                                }
                            }
                            // An empty "time" keeps the current delay (3 unless changed). A
                            // non-numeric value throws NumberFormatException, which the catch
                            // below handles with the old delay.
                            if (!TextUtils.isEmpty(jsonObjectAd.getString("time"))) {
                                autohomeDelay = Long.parseLong(jsonObjectAd.getString("time"));
                                delayedStartHome();
                            } else {
                                delayedStartHome();
                            }
                        } catch (Exception e) {
                            // On any error above, the stored picture is shown and the countdown
                            // still starts, so the screen does not hang on a bad answer.
                            String welcomeUrl2 = SPCommonUtil.getWelcomeUrl(getApplicationContext());
                            mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl2);
                            delayedStartHome();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On a network failure the screen behaves the same way as on a bad answer:
                        // stored picture plus countdown.
                        String welcomeUrl2 = SPCommonUtil.getWelcomeUrl(getApplicationContext());
                        mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl2);
                        delayedStartHome();
                    }
                });

    }

    /**
     * Returns the display width in pixels, used as the target width for the GIF.
     */
    private int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Starts the web-view SDK and crash reporting. Analytics waits for the result of the
     * phone-state permission request.
     */
    private void initThirdSdk() {
        initTbs();
        initBugly();
        requestReadPhoneState();
    }

    /**
     * Stores "uminit" as "1", reports the privacy-policy grant to the analytics SDK, runs its
     * config, and marks the permission as granted for the Tencent SDK.
     */
    private void initUm() {
        SharedPreferenceUtil.getInstance(getApplicationContext()).put("uminit", "1");
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        UmInitConfig umInitConfig = new UmInitConfig();
        umInitConfig.UMinit(getApplicationContext());
        Tencent.setIsPermissionGranted(true);

    }

    /**
     * Starts the X5 web environment in the background; the callback only logs whether the view
     * init finished.
     */
    private void initTbs() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override

            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override

            public void onCoreInitFinished() {
            }

        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Crash uploads are enabled only when the current process name equals the package name, or
     * when the name can't be found. This keeps secondary processes from reporting.
     */
    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = WomediaApplication.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * Adds nothing to the default behaviour; it only calls super.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * 延迟启动
     */
    private void delayedStartHome() {
        // An answer that comes after the user skipped or pressed back starts no countdown.
        if (isFinishing()) {
            return;
        }
        // The label shows the full remaining seconds right away; the first decrement comes one
        // second later.
        skipBtn.setVisibility(View.VISIBLE);

        // Dropping any pending tick first keeps a second call from running two countdowns that
        // would each decrement autohomeDelay.
        mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
        skipBtn.setText("跳过" + "(" + autohomeDelay + "s)");
        mGoHomeHandler.postDelayed(mGoHomeRunnable, 1 * 1000);
    }

    /**
     * Created when the field is set up on the main thread, so ticks run on the UI thread and may
     * touch skipBtn.
     */
    Handler mGoHomeHandler = new Handler();
    /**
     * Each tick removes one second and reposts itself until zero. Example with 3: the label reads
     * 3, then 2 after 1 s, 1 after 2 s, and at 3 s it reaches 0 and opens FragmentTabs.
     */
    Runnable mGoHomeRunnable = new Runnable() {
        public void run() {
            autohomeDelay--;
            skipBtn.setText("跳过" + "(" + autohomeDelay + "s)");
            if (autohomeDelay == 0) {
                finish();
                startActivity(FragmentTabs.class);
            } else {
                mGoHomeHandler.postDelayed(mGoHomeRunnable, 1 * 1000);
            }
        }
    };

    /**
     * Finishes this screen with a slide-out and opens the given activity. It adds the streamed
     * video URL only when isLoad is set, and passes on the launching intent's "extra_bundle" when
     * present.
     */
    private void startActivity(Class<?> activityClass) {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);

        Intent intent = new Intent(getApplicationContext(), activityClass);
        if (isLoad) {
            intent.putExtra("videourl", videoUrl);
        }
        if (getIntent().getBundleExtra("extra_bundle") != null) {
            intent.putExtra("extra_bundle", getIntent().getBundleExtra("extra_bundle"));
        }

        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

    }

    /**
     * The first back press shows a toast and records the time. A second press within 2000 ms
     * cancels the countdown and closes without opening the main screen. Other keys get default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Womedia.getInstance(this).toast(R.string.press_an_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                mGoHomeHandler.removeCallbacks(mGoHomeRunnable);
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These two calls bracket the analytics session for this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Each call resets the resources' configuration to defaults, so this screen's layout and text
     * ignore the system font scale and locale settings.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Sets the global SAVE_DIR before BitmapUtils is built on it. It uses a "wulumuqi" folder in
     * app-private storage when external storage is not mounted, and on external storage otherwise.
     */
    private void setSaveDir() {

        String status = Environment.getExternalStorageState();
        LogUtils.d("---------!status.equals(Environment.MEDIA_MOUNTED--" + !status.equals(Environment.MEDIA_MOUNTED));
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            WomediaConstants.SAVE_DIR = getFilesDir().getPath() + File.separator + "wulumuqi"; // 私有
        } else {
            WomediaConstants.SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "wulumuqi"; // 公有
        }

        File file = new File(WomediaConstants.SAVE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Stops playback if it is running and releases the player's native resources.
     */
    @Override
    protected void onDestroy() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Before Marshmallow, permissions are granted at install time, so setup goes on at once.
     * Otherwise a request for both permissions is made whenever either is missing, and the result
     * comes back in onRequestPermissionsResult.
     */
    private void requestReadWriteStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readFile = ActivityCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[0]);
            int writeFile = ActivityCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[1]);

            if (writeFile != PackageManager.PERMISSION_GRANTED ||
                    readFile != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        STORAGE_PERMISSIONS,
                        REQUEST_STORAGE_PERMISSIONS
                );
            } else {
                haveStoragePermission();
            }
        } else {
            haveStoragePermission();
        }
    }

    /**
     * initUm runs right away when already granted, or before Marshmallow. Otherwise it runs from
     * onRequestPermissionsResult, whatever the user chose.
     */
    private void requestReadPhoneState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPhoneState = ActivityCompat.checkSelfPermission(this, READ_PHONE_STATE[0]);
            if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        READ_PHONE_STATE,
                        REQUEST_READ_PHONE_STATE
                );
            } else {
                initUm();
            }
        } else {
            initUm();
        }
    }

    /**
     * The order matters here: SAVE_DIR must be set before BitmapUtils uses it, and mBitmapUtils
     * must exist before loadImg. RGB_565 stores 2 bytes per pixel instead of 4, and decoded
     * bitmaps are capped at the screen size scaled down by 3. The stored picture is shown at once,
     * while the ad request is still running.
     */
    private void haveStoragePermission() {
        setSaveDir();
        mBitmapUtils = new BitmapUtils(this, WomediaConstants.SAVE_DIR);
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        mBitmapUtils.configDiskCacheEnabled(true);
        mBitmapUtils.configDefaultShowOriginal(true);
        String welcomeUrl = SPCommonUtil.getWelcomeUrl(getApplicationContext());
        if (!TextUtils.isEmpty(welcomeUrl)) {
            mBitmapUtils.display(activity_welcome_layout_welcome_ImageView, welcomeUrl);
        }
        String color = SPCommonUtil.getThemeColor(getApplicationContext());
        // When no theme colour is stored, the defaults for theme colour, old theme colour and font
        // size are saved.
        if (TextUtils.isEmpty(color)) {
            SPCommonUtil.saveThemeColor(getApplicationContext(), "#249df5");
            SPCommonUtil.saveOldThemeColor(getApplicationContext(), "#5870ae");
            SPCommonUtil.saveFontSize(getApplicationContext(), "standard");
        }
        // App-level database and weather-image setup runs here, after storage access is in place,
        // then the ad fetch and SDK setup.
        WomediaApplication womediaApplication = (WomediaApplication) getApplication();
        womediaApplication.initDb();
        womediaApplication.loadWeatherImage();
        loadImg();
        initThirdSdk();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                initUm();
                break;
            case REQUEST_STORAGE_PERMISSIONS:
                // The storage branch acts only when both results came back; an empty result, as
                // from a cancelled request, leaves the screen waiting. If both permissions are
                // granted, setup continues. If the system will still show a rationale for both,
                // the request is made again. Otherwise the user is sent towards the settings page.
                if (grantResults.length == 2) {
                    if (grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                        haveStoragePermission();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                STORAGE_PERMISSIONS[0])
                                && ActivityCompat.shouldShowRequestPermissionRationale(this,
                                STORAGE_PERMISSIONS[1])) {
                            requestReadWriteStorage();
                        } else {
                            showWarningDialog();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Warning dialog that can't be closed by touching outside it. Its only button opens this app's
     * details page in system settings and waits for the return there.
     */
    private void showWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("警告！")
                .setMessage("请前往设置->应用->示例新闻->权限管理中打开读写手机存储权限，" +
                        "否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_SETTING_INTENT);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SETTING_INTENT:
                // On return from settings, the permissions are checked again: setup goes on if
                // they were granted, or the request comes up again.
                requestReadWriteStorage();
                break;
        }
    }
}
