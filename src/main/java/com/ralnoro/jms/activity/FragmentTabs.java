/*
 * Hosts the app's main screen: a bottom tab bar of five fragments and the start-up work that runs
 * behind it. onCreate builds the tabs, then asks for runtime permissions; from there, either
 * directly or through onRequestPermissionsResult, it reads the device location, reconciles and
 * registers a device id, and downloads a welcome video. The location feeds loadNewsClassify, whose
 * worker thread writes categories to the local database, may switch the theme colour, and can
 * refresh the news fragment. lastLocation is written by getLocation and read by loadNewsClassify.
 * onActivityResult routes results from child screens by request code, and a launch extra can open
 * a news detail at once.
 */
package com.ralnoro.jms.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.fragment.LiveFragment;
import com.ralnoro.jms.fragment.MinshengFragment;
import com.ralnoro.jms.fragment.PageNewsFragment;
import com.ralnoro.jms.fragment.ReadFragment;
import com.ralnoro.jms.fragment.SeamlessPlayFragment;
import com.ralnoro.jms.fragment.WebviewFragment;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.model.NewsClassifys;
import com.ralnoro.jms.model.PersonalTheme;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.service.OnlineService;
import com.ralnoro.jms.utils.DeviceIdUtil;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.MediaUtil;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.utils.SharedPreferenceUtil;
import com.ralnoro.jms.utils.UpdateThemeUtil;
import com.ralnoro.jms.view.MyFragmentTabHost;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FragmentTabs extends FragmentActivity implements
		OnTabChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Holds the activity itself, so helpers and anonymous callbacks can pass it where a Context is
	 * needed.
	 */
	private Context mContext = this;

	private LayoutInflater mInflater;
	private MyFragmentTabHost mTabHost;
	private LinearLayout index_bottom;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	/**
	 * The icon, label and fragment arrays must stay the same length and in the same order: index i
	 * of each one makes tab i.
	 */
	private Class<?>[] mFragmentAry = { PageNewsFragment.class,
			SeamlessPlayFragment.class, LiveFragment.class,
			WebviewFragment.class, MinshengFragment.class };

	private int[] mImgAry = { R.drawable.tab_rbtn_news,
			R.drawable.tab_rbtn_subscribe, R.drawable.tab_rbtn_news_pager,
			R.drawable.tab_rbtn_activity, R.drawable.tab_rbtn_peopel_voice };

	private int[] mTxtAry = { R.string.tab_news, R.string.tab_video,
			R.string.tab_subscribe, R.string.voice_person_str,
			R.string.tab_people_voice };

	private static final int LOGIN_REQUEST = 1010;
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	private static final int SUBSCRIBE_DETAILS_REQUEST = 1014;
	private static final int ADD_SUBSCRIBE_REQUEST = 1012;
	private static final int MYVOICE_RETURN = 300;
	private static final int RELEASE_PEOPLE_VOICE = 1011;
	private static final int BAOLIAO_LOGIN_REQUEST = 1017;
	private static final int REQUEST_CODE_FOR_ZHONG_CHOU = 1016;
	private static final int THEME_UPDATE_REQUEST = 1019;
	private static final int SEND_LOGIN_REQUEST = 1018;

	private WomediaApplication app;
	private DbUtils db;

	/**
	 * The order of this array matters. onRequestPermissionsResult reads grantResults by index: 1
	 * and 2 are the storage pair and 3 and 4 are the location pair.
	 */
	private static String[] PERMISSIONS_DEVICES = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	private static final int REQUEST_PERMISSION_DEVICES = 1;

	/**
	 * Set only by getLocation, and may stay null. loadNewsClassify adds a location parameter only
	 * when it is set.
	 */
	private Location lastLocation;

	private static final String TAG = "com.ralnoro.jms.activity.FragmentTabs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WomediaApplication.addDestroyActivity(this, "FragmentTabs");

		UpdateThemeUtil.UpdateStatusTheme(this);

		setContentView(R.layout.fragment_tabs);
		app = Womedia.getInstance(this).getApp();

		mTabHost = findViewById(R.id.mytabhost);
		index_bottom = findViewById(R.id.index_bottom);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Stores the screen metrics on the shared application object, where other code can read
		// them.
		Womedia.getInstance(this).getApp().setMetric(dm);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// Only the fourth tab (WebviewFragment) gets arguments: a URL from shared preferences,
		// with a fixed default when none is stored, plus its title.
		Bundle bundle = new Bundle();
		bundle.putString("url", (String) SharedPreferenceUtil.getInstance(
				app.getApplicationContext()).getSharedPreference(
				"WENZHENG_URL", "http://media.vendor.example/m/jms/wz/default.aspx"));
		bundle.putString("title",
				getResources().getString(R.string.voice_person_str));
		Bundle[] argsAry = { null, null, null, bundle, null };

		// Each tab's tag is its localised label string. findFragmentByTag(getString(mTxtAry[0]))
		// elsewhere depends on this to find the news fragment.
		for (int i = 0; i < mTxtAry.length; i++) {
			TabSpec tabSpec = mTabHost.newTabSpec(getString(mTxtAry[i]))
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, mFragmentAry[i], argsAry[i]);
		}

		// Restores the tab saved by onSaveInstanceState under the "tab" key. On a fresh start the
		// first tab added stays selected.
		if (savedInstanceState != null)
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));

		mTabHost.setOnTabChangedListener(this);
		
		// Everything that needs location, storage or the device id starts from here, once the tabs
		// exist.
		runtimePermissionsDevices();

		// A launcher can pass an "extra_bundle" with id, tag and title to open one article
		// straight away. The tag must be a decimal integer string, because Integer.valueOf parses
		// it.
		Bundle b = getIntent().getBundleExtra("extra_bundle");

		if (b != null) {
			String id = b.getString("id");
			String tag = b.getString("tag");
			String title = b.getString("title");

			startActivity(createNewsIntent(id, Integer.valueOf(tag), title));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// getPushId runs whatever the user answered. Only the video download and the location
		// lookup depend on the grants.
		if (requestCode == REQUEST_PERMISSION_DEVICES) {
			getPushId();
			if (grantResults.length > 0) {
				// Indices 1 and 2 match the read and write storage entries of PERMISSIONS_DEVICES,
				// which the video download needs.
				if (grantResults.length > 2
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED
						&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					downloadWelcomeVideo();
				}
				
				// Indices 3 and 4 are fine and coarse location. getLocation is also the only path
				// to loadNewsClassify, so category loading waits on both grants.
				if (grantResults.length > 4
						&& grantResults[3] == PackageManager.PERMISSION_GRANTED
						&& grantResults[4] == PackageManager.PERMISSION_GRANTED) {
					getLocation();
				}
			}
		}
	}

	/**
	 * 注册推送token
	 */
	private final void registerDevice() {
		// Sends the id that getPushId just stored in shared preferences as the registration token.
		String deviceId = SPCommonUtil.getDeviceId(mContext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "regdevice");
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("token", deviceId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String content = responseInfo.result;
						try {
							JSONObject json = new JSONObject(content);
							boolean haserror = json.getBoolean("HasError");

							// The response must be a JSON object with a boolean HasError. If it is
							// true, ErrorMessage is shown. Otherwise OnlineService is started. A
							// missing key or a non-JSON body ends in the JSONException catch, and
							// nothing is started.
							if (haserror) {
								Toast.makeText(FragmentTabs.this,
										"" + json.getString("ErrorMessage"),
										Toast.LENGTH_SHORT).show();
							} else {
								startService();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取tab项控件
	 */
	private View getTabItemView(int index) {
		// The inflater is created on the first call and reused for the other tabs.
		if (mInflater == null)
			mInflater = LayoutInflater.from(this);

		// Inflated with no parent. The tab host attaches the view when setIndicator is applied.
		View view = mInflater.inflate(
				R.layout.activity_tabhost_layout_indicator, null);

		TextView title = view
				.findViewById(R.id.activity_tabhost_layout_indicator_title);
		title.setText(mTxtAry[index]);

		ImageView icon = view
				.findViewById(R.id.activity_tabhost_layout_indicator_icon);
		icon.setImageResource(mImgAry[index]);

		return view;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag saved here is the tab's label string, which onCreate passes back to
		// setCurrentTabByTag.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按两次退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit. For example, a press at t=10000 shows the hint
			// and stores 10000. A second press at 11500 gives 1500, which is not over 2000, so the
			// activity finishes. A press at 12500 instead would show the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Womedia.getInstance(FragmentTabs.this).toast(
						R.string.press_an_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				overridePendingTransition(R.anim.no_change,
						R.anim.out_to_right);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * 开启推送服务
	 */
	private void startService() {
		// The "CMD" extra with value "RESET" is the command OnlineService receives. It runs only
		// after a successful device registration.
		Intent i = new Intent(FragmentTabs.this, OnlineService.class);
		i.putExtra("CMD", "RESET");
		startService(i);
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean changeUserInfo = false;
		boolean changefontsize = false;
		switch (requestCode) {
		case LOGIN_REQUEST:
			// 用户登录
			if (resultCode == RESULT_OK) {
				// After a successful login this opens the personal screen with request code 110.
				// Its result comes back to the case 110 branch below.
				PersionNewActivity.startActivityForResult(this, 110);
				overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}

			break;
		case RELEASE_PEOPLE_VOICE:
			// 发表功能
			if (resultCode == RESULT_OK) {
				User user = Womedia.getInstance(this).getApp().getUser_2();
				if (user != null && !TextUtils.isEmpty(user.getUser_id())) {
					mTabHost.setCurrentTab(0);
				} else {
					mTabHost.setCurrentTab(0);
				}

			}
			break;
		case ADD_SUBSCRIBE_REQUEST:
		case SUBSCRIBE_DETAILS_REQUEST:
		case SUBSCRIBE_LIST_REQUEST:
			// 订阅列表跟订阅详情返回跟订阅的添加-返回关联
			if (data != null) {
				// The dataChange flag is read only when a result Intent came back. A null data
				// skips the branch whatever the result code.
				boolean datachange = data.getBooleanExtra("dataChange", false);

				// The result is applied only when the child reports dataChange and returns
				// RESULT_OK, and only to a reading tab that is there: no tab carries that tag now.
				ReadFragment readFragment = (ReadFragment) getSupportFragmentManager()
						.findFragmentByTag(getString(R.string.tab_urumqi_read));
				if (datachange && resultCode == RESULT_OK && readFragment != null) {
					readFragment.dataChange();
				}

			}
			break;

		case REQUEST_CODE_FOR_ZHONG_CHOU:
			// 用户众筹信息返回
			if (resultCode == RESULT_OK) {
				mTabHost.setCurrentTab(0);
			}
			break;
		case THEME_UPDATE_REQUEST:// 重新创建以刷新状态栏主题
			recreate();
			break;
		case SEND_LOGIN_REQUEST:
			if (resultCode == RESULT_OK) {// 发布微话题登录
				Intent intent = new Intent(FragmentTabs.this, ReleasePeopleVoiceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
			break;
		case 110:// 用于设置主题，字号的返回
			if (resultCode == RESULT_OK) {
				// This expects a non-null data Intent whenever the result is RESULT_OK. A theme
				// change reapplies the status bar theme and tells the news tab, found by its label
				// tag, to update its own theme.
				changeUserInfo = data.getBooleanExtra("update_theme", false);
				changefontsize = data.getBooleanExtra("update_font_size", false);
				if (changeUserInfo) {
					UpdateThemeUtil.UpdateStatusTheme(this);
					PageNewsFragment pageNewsFragment = (PageNewsFragment) getSupportFragmentManager().findFragmentByTag(getString(mTxtAry[0]));
					if(pageNewsFragment != null){
						pageNewsFragment.updateTheme();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Maps a content type code to the screen that opens it. Codes 0, 6 and any unlisted value
	 * build the same article Intent. 1 opens the image gallery, 2 the special topic, 3 the live
	 * screen, and 4 and 7 web pages. Each case sets "iscomment" to "false" and passes the title.
	 */
	private Intent createNewsIntent(String id, int tag, String title) {

		Intent newsIntent;

		switch (tag) {
		case 0:// 新闻
			newsIntent = new Intent(FragmentTabs.this,
					NewsWebviewActivity.class);
			newsIntent.putExtra("id", id);
			newsIntent.putExtra("iscomment", "false");
			newsIntent
					.putExtra("link",
							"http://news.client.example/api/detail.aspx?id="
									+ id + "&db=jamus");
			newsIntent.putExtra("sharelink", "http://news.client.example/m/detail.aspx?id="
					+ id + "&db=jamus");
			newsIntent.putExtra("title", title);
			break;
		case 6:
			newsIntent = new Intent(FragmentTabs.this,
					NewsWebviewActivity.class);
			newsIntent.putExtra("id", id);
			newsIntent.putExtra("iscomment", "false");
			newsIntent
					.putExtra("link",
							"http://news.client.example/api/detail.aspx?id="
									+ id + "&db=jamus");
			newsIntent.putExtra("sharelink", "http://news.client.example/m/detail.aspx?id="
					+ id + "&db=jamus");
			newsIntent.putExtra("title", title);
			break;
		case 1:// 图集
			// The gallery gets no "link" extra, only the id and a share link to the article page.
			newsIntent = new Intent(FragmentTabs.this, AtlasActivity.class);
			newsIntent.putExtra("id", id);
			newsIntent.putExtra("iscomment", "false");
			newsIntent.putExtra("sharelink", "http://news.client.example/m/detail.aspx?id="
					+ id + "&db=jamus");
			newsIntent.putExtra("title", title);
			break;
		case 2: // 专题
			// Special topics take the id under "topicid", not "id". Their share link points to the
			// topic page.
			newsIntent = new Intent(FragmentTabs.this, SpecialActivity.class);
			newsIntent.putExtra("topicid", id);
			newsIntent.putExtra("sharelink", "http://news.client.example"
					+ "//m/detail_zt.aspx?id=" + id + "&db=jamus");
			newsIntent.putExtra("iscomment", "false");
			newsIntent.putExtra("title", title);
			break;
		case 3: // 直播
			// For live content the id is passed as "category" and fills the category parameter of
			// the share link.
			newsIntent = new Intent(FragmentTabs.this, LiveActivity.class);
			newsIntent.putExtra("category", id);
			newsIntent.putExtra("sharelink", "http://news.client.example"
					+ "//m/zhibo.aspx?category=" + id + "&db=jamus");
			newsIntent.putExtra("iscomment", "false");
			newsIntent.putExtra("title", title);
			break;
		case 4:
			newsIntent = new Intent(FragmentTabs.this,
					NewsWebviewActivity.class);
			newsIntent.putExtra("id", id);
			newsIntent.putExtra("iscomment", "false");
			newsIntent.putExtra("link", " http://news.client.example"
					+ "/api/detail.aspx?id=" + id + "&db=jamus");
			newsIntent.putExtra("sharelink", "http://news.client.example"
					+ "/m/detail.aspx?id=" + id + "&db=jamus");
			newsIntent.putExtra("title", title);
			break;
		// Votes use the same vote page address for both the link and the share link.
		case 7:
			newsIntent = new Intent(FragmentTabs.this,
					NewsWebviewActivity.class);
			newsIntent.putExtra("id", id);
			newsIntent.putExtra("iscomment", "false");
			newsIntent
					.putExtra("link", "http://news.client.example"
							+ "/cms/news/vote/v.aspx?i=" + id + "&db=jamus");
			newsIntent.putExtra("sharelink", "http://news.client.example"
					+ "/cms/news/vote/v.aspx?i=" + id + "&db=jamus");
			newsIntent.putExtra("title", title);
			break;
		default:
			newsIntent = new Intent(FragmentTabs.this,
					NewsWebviewActivity.class);
			newsIntent.putExtra("id", id);
			newsIntent.putExtra("iscomment", "false");
			String baseUrl = "http://news.client.example/api/detail.aspx?id="
					+ id + "&db=jamus";
			newsIntent.putExtra("link", baseUrl);
			newsIntent.putExtra("sharelink", "http://news.client.example/m/detail.aspx?id="
					+ id + "&db=jamus");
			newsIntent.putExtra("title", title);
			break;
		}
		
		return newsIntent;
	}
	

	/**
	 * 加载分类信息，初始化本地数据库
	 */
	private void loadNewsClassify() {

		ArrayMap<String, Object> map = new ArrayMap<String, Object>();
		map.put("db", "jamus");
		map.put("action", "list");
		// Longitude comes first and latitude second, joined by a comma, for example "87.6,43.8".
		if (lastLocation != null) {
			map.put("location", lastLocation.getLongitude() + ","
					+ lastLocation.getLatitude());
		}

		// getUrl turns the map into a query string. ArrayMap iterates by hash, not by insertion
		// order, so the parameter order can differ from the put order.
		String url = getUrl("http://news.client.example/api/c/start.ashx", map);

		HttpUtils httpUtils = new HttpUtils();
		// A 5000 ms socket timeout. When it fails, only the application's HTTP error flag is set.
		httpUtils.configSoTimeout(5000);
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Womedia.getInstance(FragmentTabs.this).getApp()
						.setHttpException(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Parsing and database writes run on a new plain thread, not on the callback's
				// thread.
				new Thread(new InitNewsRunnable(responseInfo.result)).start();
			}
		});

	}

	// 拼接url方法
	public String getUrl(String url, Map<String, Object> params) {
		// Appends "&key=value" for each entry, then turns the first "&" into "?". For example,
		// db=jamus and action=list give "url?db=jamus&action=list". With a null or empty map the
		// URL comes back with only spaces changed.
		String fixUrl = "";
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				fixUrl = fixUrl + "&" + e.getKey() + "=" + e.getValue();
			}
		}
		if (!fixUrl.equals("")) {
			url = url + fixUrl.replaceFirst("&", "?");
		}
		// Only spaces are encoded, as %20. All other characters in keys and values are passed as
		// they are.
		return url.replace(" ", "%20");
	}

	/**
	 * 本地线程，动态初始化新闻分类表
	 * 
	 */
	class InitNewsRunnable implements Runnable {

		/**
		 * The raw response body from loadNewsClassify, parsed once in run.
		 */
		private String result;

		/**
		 * Becomes true only when category "797" arrives with a cart name other than the fixed one
		 * tested below. It decides whether the news tab is refreshed in the finally block.
		 */
		private boolean isRefresh = false;

		public InitNewsRunnable(String result) {
			this.result = result;
		}

		@Override
		public void run() {

			// Assigns the activity's db field from this worker thread.
			WomediaApplication app = Womedia.getInstance(FragmentTabs.this)
					.getApp();

			db = app.getDb();

			try {
				NewsClassifys newClassify = JsonParser.parseJsonStrToBean(
						result, NewsClassifys.class);

				// "bg" drives the theme. Null leaves it alone. "0" restores a cached colour. Any
				// other value picks an entry from the application's colour list.
				if (newClassify.getBg() != null) {
					// With "0", a colour cached earlier becomes the theme again, and the cache is
					// cleared by saving null. With no cached colour nothing changes.
					if ("0".equals(newClassify.getBg())) {
						String tempColor = SPCommonUtil
								.getCacheThemeColor(getApplicationContext());
						if(!TextUtils.isEmpty(tempColor)){
							setThemeColor(tempColor);
							SPCommonUtil.saveCacheThemeColor(getApplicationContext(), null);
						}
					} else {
						// 设置主题颜色
						String currentColor = SPCommonUtil
								.getThemeColor(getApplicationContext());
						// Before switching, the current colour is cached so a later "0" can
						// restore it.
						if(!TextUtils.isEmpty(currentColor)){
							SPCommonUtil.saveCacheThemeColor(getApplicationContext(), currentColor);
						}
						List<PersonalTheme> colorList = app.getColorsList();
						// bg is one-based. "2" selects index 1 of the colour list. A non-numeric
						// value or one out of range throws, and the catch below sets the JSON
						// error flag.
						int pos = Integer.parseInt(newClassify.getBg());
						PersonalTheme personalTheme = colorList.get(pos - 1);
						String color = personalTheme.getColorId();
						setThemeColor(color);
					}
				}
				if (newClassify != null) {
					List<NewsClassify> classList = newClassify.getCart();
					if (classList != null) {
						for (NewsClassify classify : classList) {
							// Upserts each category by id. A new id is saved whole. An existing
							// row has only its "cart" and "isshow" columns updated, so other
							// stored columns are kept.
							NewsClassify db_classify = db
									.findById(NewsClassify.class,
											classify.getId());
							if (db_classify == null) {
								db.save(classify);
							} else {
								db.update(classify, "cart", "isshow");
							}
							
							// Only category "797" changes isRefresh. Comparing its cart with the
							// fixed name decides whether the news tabs are rebuilt.
							if (classify.getId().equals("797")) {
								if (classify.getCart().equals("县区")) {
									isRefresh = false;
								} else {
									isRefresh = true;
								}
								continue;
							}
						}
					}
				}

			} catch (Exception e) {
				// Prepares a Looper on this worker thread if it has none, then marks the
				// application's JSON error flag.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				app.setJsonException(true);
			} finally {
				// dataEnd is set whether parsing succeeded or failed, so anything waiting on it is
				// released either way.
				app.setDataEnd(true);
				// The news fragment is looked up by its label tag. If it has not been created yet,
				// the refresh is skipped.
				if (isRefresh) {
					PageNewsFragment pageNewsFragment = (PageNewsFragment) getSupportFragmentManager()
							.findFragmentByTag(getString(mTxtAry[0]));
					if (pageNewsFragment != null) {
						pageNewsFragment.refreshNewTab();
					}
				}
			}
		}
	}

	private void setThemeColor(String color) {
		// Saves the colour as both the theme colour and the "old temp" colour, then reads the
		// stored values back.
		SPCommonUtil.saveThemeColor(getApplicationContext(), color);
		SPCommonUtil.saveOldTempColor(getApplicationContext(), color);
		
		String tempColor = SPCommonUtil.getOldTempColor(getApplicationContext());
		String themeColor = SPCommonUtil.getOldThemeColor(getApplicationContext());
		
		// When both stored values are set and differ, the old theme colour takes the temp value.
		// For example, old theme "A" and new colour "B" leave old theme "B". If either one is
		// empty, nothing is copied.
		if((!TextUtils.isEmpty(tempColor)) && (!TextUtils.isEmpty(themeColor)) && (!tempColor.equals(themeColor))){
			String temped = SPCommonUtil.getOldTempColor(getApplicationContext());
			SPCommonUtil.saveOldThemeColor(getApplicationContext(), temped);
		}
		
	}
	
	/**
	 * 获取经纬度
	 */
	private void getLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		List<String> accessableProvider = locationManager.getProviders(true);

		String locationProvider = null;
		// Takes the network provider first, then GPS. Only enabled providers are listed.
		if (accessableProvider.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
		} else if (accessableProvider.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
		} else {
			// With no enabled provider this opens the system location settings and returns, so
			// loadNewsClassify is not called on this path.
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(i);
			return ;
		}
		
		// Returns without loading categories only when both fine and coarse location are denied.
		// Either grant is enough.
		if (ActivityCompat.checkSelfPermission(
				this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(
						this, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
			return ;
		}
		// Uses only cached fixes and never starts updates. If the chosen provider has none, GPS is
		// tried. If that is empty too, lastLocation stays null and the request carries no
		// location.
		lastLocation = locationManager.getLastKnownLocation(locationProvider);
		if (lastLocation == null) {
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		loadNewsClassify();
	}
	
	/**
	 * runtime permissions for the application
	 */
	private void runtimePermissionsDevices(){
		// On API 23 and later the five permissions are checked at run time. If any one is missing,
		// all five are requested and the work continues in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  
	        //检查是否有相关权限  
	        int phoneState = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[0]);  
	        int externalStorageRead = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[1]); 
	        int externalStorageWrite = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[2]); 
	        int locationFine = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[3]); 
	        int locationCoarse = ActivityCompat.checkSelfPermission(mContext, PERMISSIONS_DEVICES[4]); 
	        if (phoneState != PackageManager.PERMISSION_GRANTED 
	        		|| externalStorageRead != PackageManager.PERMISSION_GRANTED 
	        		|| externalStorageWrite != PackageManager.PERMISSION_GRANTED 
	        		|| locationFine != PackageManager.PERMISSION_GRANTED
	        		|| locationCoarse != PackageManager.PERMISSION_GRANTED) {  
	            //第一个参数是当前activity，第二个参数是要申请的权限，最后一个参数是申请权限的请求码  
	            ActivityCompat.requestPermissions(this, PERMISSIONS_DEVICES, REQUEST_PERMISSION_DEVICES);  
	        }else { 
	        	// Everything is already granted, so the start-up work runs here in the same order
	        	// as the callback path.
	        	getLocation();
	        	getPushId();
	        	downloadWelcomeVideo();
	        }  
		}else {  
			// Before API 23 permissions are granted at install, so the work runs at once.
			getLocation();
	    	getPushId();
	    	downloadWelcomeVideo();
	    }
	}
	
	/**
	 * 下载欢迎视频
	 */
	private void downloadWelcomeVideo(){
		// The video URL comes from the launching Intent's "videourl" extra. With none, nothing is
		// downloaded.
		String url = getIntent().getStringExtra("videourl");

		if (!TextUtils.isEmpty(url)) {
			// The download is stored under the fixed name "localvideo.mp4".
			MediaUtil.downloadVideo(mContext,url,"localvideo.mp4");
		}
	}
	
	/**
	 * 获取push_id
	 */
	private void getPushId(){
		// 推送
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Two stored copies of the device id are reconciled: the shared preference value
				// (pushid) and the copy kept by DeviceIdUtil. The preference value wins when both
				// exist.
				String pushid = SPCommonUtil.getDeviceId(mContext);
				String readDeviceId = DeviceIdUtil.readDeviceId(mContext);
				// If preferences hold no id, the DeviceIdUtil copy is used. If that is empty as
				// well, a new id is obtained from DeviceIdUtil. Either way the result is saved to
				// preferences.
				if (TextUtils.isEmpty(pushid)) {
					if (TextUtils.isEmpty(readDeviceId)) {
						readDeviceId = DeviceIdUtil.getDeviceId(mContext);
					}
					SPCommonUtil.saveDeviceId(mContext, readDeviceId);
				} else {
					// If the DeviceIdUtil copy is missing or differs, it is overwritten with the
					// preference value, so both copies match.
					if (TextUtils.isEmpty(readDeviceId)
							|| !readDeviceId.equals(pushid)) {
						DeviceIdUtil.saveDeviceId(mContext, pushid);
					}
				}
				
				// Registration runs on the UI thread only after the id is stored, because
				// registerDevice reads the id back from preferences.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						registerDevice();						
					}
				});				
			}
		}).start();
	}
}
