/*
 * Builds a screen with a weather header and a grid of services. onViewCreated stamps the date,
 * decides day or night, sizes the header and asks the application to prepare weather images. Every
 * answer to that request is posted through mHandler to init, which fills the screen from files
 * saved on disk and from saved weather. At the same time, initWeather fetches the same kind of
 * data over HTTP. Because init sets imageInit, a network answer that arrives afterwards only
 * updates the texts. Grid taps are routed by service type, and the scan entry asks for the camera
 * before opening the QR scanner, whose result is handled in scanResult.
 */
package com.ralnoro.jms.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.activity.ElectroicActivity;
import com.ralnoro.jms.activity.HuoDongActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.ZhengWuActivity;
import com.ralnoro.jms.adapter.FuwuAdapter;
import com.ralnoro.jms.model.Fuwu;
import com.ralnoro.jms.model.Weather;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.MediaUtil;
import com.ralnoro.jms.utils.SPCommonUtil;
import com.ralnoro.jms.utils.UpdateThemeUtil;
import com.ralnoro.jms.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinshengFragment extends Fragment {
	@ViewInject(R.id.gridview)
	private GridView gridview;
	/**
	 * Filled either by init, from the application's list, or by the first "apply" block of the
	 * network answer; whichever runs first wins, because initWeather only builds it while it is
	 * still null.
	 */
	private List<Fuwu> fuwuList;
	@ViewInject(R.id.weather_pic)
	private ImageView weather_pic;
	@ViewInject(R.id.weather_tip)
	private TextView weather_tip;
	@ViewInject(R.id.weather_pm)
	private TextView weather_pm;
	@ViewInject(R.id.weather_city)
	private TextView weather_city;
	@ViewInject(R.id.weather_climate)
	private TextView weather_climate;
	@ViewInject(R.id.weather_temperature1)
	private TextView weather_temperature1;
	@ViewInject(R.id.weather_temperature2)
	private TextView weather_temperature2;
	@ViewInject(R.id.weather_top_ly)
	private LinearLayout weather_top_ly;
	private BitmapUtils mBitmapUtils;
	private WomediaApplication app;
	@ViewInject(R.id.date)
	private TextView date;
	/**
	 * Defaults to false and is only ever set to true in onViewCreated; it chooses between the
	 * night and day header image in both init and initWeather.
	 */
	private boolean night;
	/**
	 * Becomes true at the end of init; after that, initWeather skips loading the header and icon
	 * images from the network but still updates the weather texts.
	 */
	private boolean imageInit;
	/**
	 * Message codes for mHandler; an empty message (what 0) means the images are ready and only
	 * triggers init, with no toast.
	 */
	private static final int JSON_EXCEPTION=1;
    private static final int HTTP_EXCEPTION=2;
    /**
     * Request code matched in onActivityResult to recognise the answer from CaptureActivity.
     */
    private static final int REQUEST_CODE_MINSHENG_SCAN_QR = 2224;
    /**
     * Request code matched in onRequestPermissionsResult for the camera request made in startScan.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 30;

    /**
     * Built while the fragment is constructed, so it posts back to that thread's looper; this lets
     * the image callbacks, whatever thread they run on, reach the views.
     */
    private Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) { // the screen was left before the images were ready
                return;
            }
            switch (msg.what)
            {
                case JSON_EXCEPTION:
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                    break;
                case HTTP_EXCEPTION:
                    Womedia.getInstance(getActivity()).toast(R.string.http_error);
                    break;
            }
            // Runs after every message, errors included, so whatever is cached on disk is still
            // shown after a failed fetch.
            init();
        }
    };

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates with a context from UpdateFragmentTheme so the layout takes that context's
		// theme rather than the activity's default one.
		inflater=inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()));
		View root=inflater.inflate(R.layout.fragment_fuwu_layout,container,false);
		// Fills every @ViewInject field from root; the fields are null until this runs, so no view
		// may be touched before it.
		ViewUtils.inject(this,root);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so index - 1 picks entries 0 to 6 of the week
		// array, which must therefore hold seven names.
		int index = calendar.get(Calendar.DAY_OF_WEEK);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String week = getResources().getStringArray(R.array.week)[index - 1];
		// MONTH is zero based, hence the + 1; for example 5 March shows "3/5" followed by the week
		// name.
		date.setText((month + 1) + "/" + day + week);

		// Hours 18 to 23 and 0 to 4 count as night; for example 17 is day, 18 is night and 5 is
		// day again.
		if ((hour > 17 && hour < 24) || (hour >= 0 && hour<5)) {//晚上6点到早上5点
			night = true;
		}
		int width = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
		// The header is as wide as the screen and half as tall; for example a 1080 px screen gives
		// 1080 × 540.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 2);
		weather_top_ly.setLayoutParams(params);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.fuwu_top_default_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.fuwu_top_default_image);
		app = (WomediaApplication) getActivity().getApplication();
		// The callbacks only post messages, so init, which changes views, always runs on the
		// handler's thread.
		app.initImageData(new WomediaApplication.WeatherImageCallback() {
			@Override
			public void initImageEnd() {
				mHandler.sendMessage(mHandler.obtainMessage());

			}

			@Override
			public void initImageException() {
				mHandler.sendMessage(mHandler.obtainMessage(JSON_EXCEPTION));
			}

			@Override
			public void initImageHttpException() {
				mHandler.sendMessage(mHandler.obtainMessage(HTTP_EXCEPTION));
			}
		});
		// Runs alongside the image preparation, and the two may finish in either order; imageInit
		// and the null check on fuwuList keep them from repeating each other's work.
		initWeather();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test","test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a scan the user cancelled does nothing.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_CODE_MINSHENG_SCAN_QR:
					// CaptureActivity hands back the decoded text under the "result" extra.
					scanResult(data.getStringExtra("result"));
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == REQUEST_PERMISSION_CAMERA) {
			// An empty grantResults array, which happens when the request is interrupted, is
			// handled like a refusal.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//用户同意使用camera
				startScanQRCode();
			}else{
				//用户不同意使用camera
				Toast.makeText(getActivity(), R.string.need_camera_permission, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the service grid for list; a null list leaves the grid untouched.
	 */
	private void initData(final List<Fuwu> list)
	{
		if (list == null) {
			return;
		}
		// Icons use their own loader, with a disk cache in SAVE_DIR, RGB_565 pixels (two bytes
		// each instead of four) and images at most a third of the screen size.
		BitmapUtils bu = new BitmapUtils(getActivity(), WomediaConstants.SAVE_DIR);
		bu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bu.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
		bu.configDiskCacheEnabled(true);
		bu.configDefaultLoadingImage(R.drawable.fuwu_gridview_item_default_icon);
		bu.configDefaultLoadFailedImage(R.drawable.fuwu_gridview_item_default_icon);
		bu.configThreadPoolSize(list.size());
		FuwuAdapter adapter = new FuwuAdapter(getActivity(), list, bu);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.fuwu_gridview_item, null);
		// Measuring with UNSPECIFIED specs gives the item's natural width, which is then used to
		// work out the column count.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = v.getMeasuredWidth();
		int widthPixels = Womedia.getInstance(getActivity()).getApp().getMetric().widthPixels;
		int num = widthPixels / width;
		int spacing = DensityUtil.dip2px(getActivity(), 10);
		// If the columns plus 10 dp gaps between and around them overflow, one column is dropped;
		// for example 1080 px with 200 px items gives 5, and with 30 px gaps 5·200 + 6·30 = 1180 >
		// 1080, so 4 columns.
		if (width * num + spacing * (num + 1) > widthPixels) {
			num--;
		}
		gridview.setNumColumns(num);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list passed to the adapter, so both must stay the same
				// list.
				Fuwu fuwu = list.get(position);
				// Service types: "1" opens the scanner, "4" the electronic list with name and id
				// as category, "6" the events screen, "9" the government screen, and "8" does
				// nothing.
				if ("1".equals(fuwu.getType())) {
					//扫一扫
					startScan();
					return;
				}else if("4".equals(fuwu.getType())){
					Intent intent=new Intent(getActivity(),ElectroicActivity.class);
					intent.putExtra("name", fuwu == null ? "" : fuwu.getName());
					intent.putExtra("category", fuwu == null ? "" : fuwu.getId());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					return;
				}else if("6".equals(fuwu.getType()))
				{
					Intent intent=new Intent(getActivity(),HuoDongActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					return;
				}else if("8".equals(fuwu.getType()))
				{
					return;
				}
				else if("9".equals(fuwu.getType()))
				{
					Intent intent=new Intent(getActivity(),ZhengWuActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
					return;
				}
				// Any other type opens the service's reurl in the web view, used both as the link
				// and as the share link, with comments off and no title or share picture.
				Intent intent = new Intent(getActivity(), NewsWebviewActivity.class);
				intent.putExtra("id", "");
				intent.putExtra("iscomment", false);
				intent.putExtra("title", "");
				intent.putExtra("sharePic", "");
				intent.putExtra("des", "");
				intent.putExtra("link", fuwu == null ? "" : fuwu.getReurl());
				intent.putExtra("sharelink", fuwu == null ? "" : fuwu.getReurl());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
	}
	/**
	 * Requests the list action from the service; a reply with error 0 carries a data array whose
	 * entries are told apart by their "type" field.
	 */
	private void initWeather()
	{
		ArrayMap<String,Object> maps=new ArrayMap<>();
		maps.put("action","list");
		maps.put("db","jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.service.example/api/c/service.ashx",maps);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (getActivity() == null) { // the screen was left before the answer came
					return;
				}
				try
				{
					JSONObject object = new JSONObject(info.result);
					int code = object.getInt("error");
					if (code == 0) {
						JSONArray jsonArray = object.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj=jsonArray.getJSONObject(i);
							if ("weather".equals(obj.getString("type"))) {
								JSONArray list=obj.getJSONArray("list");
								// Only the first entry of the weather list is used, parsed from
								// its JSON text into a Weather.
								String weatherInfo=list.getString(0);
								Weather mWeather = JsonParser.parseJsonStrToBean(weatherInfo, Weather.class);
								if (mWeather != null) {
									String bg = mWeather.getDaypic();
									if(night)
									{
										bg = mWeather.getNightpic();
									}
									if(!imageInit)
									mBitmapUtils.display(weather_top_ly, bg, new BitmapLoadCallBack<View>() {
										@Override
										public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
											// Blurs the header picture with box-blur arguments of
											// 5; if the blur gives null, the unblurred picture is
											// used instead.
											Bitmap bm2 = MediaUtil.boxBlurFilter(bitmap, 5, 5, 5);
											if (bm2 == null) {
												bm2 = bitmap;
											}
											container.setBackgroundDrawable(new BitmapDrawable(bm2));
										}

										@Override
										public void onLoadFailed(View container, String uri, Drawable drawable) {
											// On failure the drawable is the loader's configured
											// failed image, and that image is blurred the same
											// way.
											BitmapDrawable bmp = (BitmapDrawable) drawable;
											Bitmap bm2 = MediaUtil.boxBlurFilter(bmp.getBitmap(), 5, 5, 5);
											if (bm2 == null) {
												bm2 = bmp.getBitmap();
											}
											container.setBackgroundDrawable(new BitmapDrawable(bm2));
										}
									});
									if(!imageInit) {
										// The icon gets its own loader without default images, so
										// a failed load leaves weather_pic as it was.
										BitmapUtils bu = new BitmapUtils(getActivity(), WomediaConstants.SAVE_DIR);
										bu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
										bu.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getActivity()).scaleDown(3));
										bu.configDiskCacheEnabled(true);

										bu.display(weather_pic, mWeather.getPic(), new BitmapLoadCallBack<View>() {
											@Override
											public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
												// The icon is shown at half its pixel size, for
												// example 128 × 96 becomes 64 × 48, the same as init
												// does for the copy on disk.
												LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
												container.setLayoutParams(params);
												container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
											}

											@Override
											public void onLoadFailed(View view, String s, Drawable drawable) {
											}
										});
									}
									// The texts are set whatever the value of imageInit, so fresh
									// values replace the saved ones shown by init.
									weather_climate.setText(mWeather.getClimate() + " " + mWeather.getWind());
									weather_temperature1.setText(mWeather.getTemperature1());
									weather_temperature2.setText("~" + mWeather.getTemperature2());

									weather_tip.setText(mWeather.getTip());
									weather_pm.setText(mWeather.getPm2d5());
									weather_city.setText(mWeather.getCity());
								}
							}else if(fuwuList==null && "apply".equals(obj.getString("type")))
							{
								fuwuList = new ArrayList<Fuwu>();
								JSONArray array=obj.getJSONArray("list");
								for(int k=0;k<array.length();k++) {
									Fuwu f = JsonParser.parseJsonStrToBean(array.getString(k), Fuwu.class);
									fuwuList.add(f);
								}
								initData(fuwuList);
							}
						}

					} else {
						Womedia.getInstance(getActivity()).toast(R.string.data_null);
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				}
			}

			// Network failures are silent; whatever init showed from disk stays on screen.
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	private void init() {
		fuwuList = Womedia.getInstance(getActivity()).getApp().getFuwuList();
		if (fuwuList != null) {
			initData(fuwuList);
		}
		// Images saved under SAVE_DIR/download; decodeFile returns null when a file is missing or
		// cannot be read.
		String nightPath=WomediaConstants.SAVE_DIR+"/download"+ File.separatorChar+"nightpic.jpg";
		String dayPath=WomediaConstants.SAVE_DIR+"/download"+File.separatorChar+"daypic.jpg";
		if(night)
		{
			weather_top_ly.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(nightPath)));
		}else
		{
			weather_top_ly.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(dayPath)));
		}
		String weatherPath=WomediaConstants.SAVE_DIR+"/download"+File.separatorChar+"weatherpic.jpg";
		Bitmap bitmap=BitmapFactory.decodeFile(weatherPath);
		// The icon is resized only when the file decoded, at half its pixel size, as in
		// initWeather.
		if(bitmap!=null) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			weather_pic.setLayoutParams(param);
			weather_pic.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
		// Weather saved in shared preferences fills the texts until a network answer replaces
		// them.
		Weather w = SPCommonUtil.getWeather(getActivity());
		if(w!=null) {
			weather_climate.setText(w.getClimate() + " " + w.getWind());
			weather_temperature1.setText(w.getTemperature1());
			weather_temperature2.setText("~" + w.getTemperature2());
			weather_tip.setText(w.getTip());
			weather_pm.setText(w.getPm2d5());
			weather_city.setText(w.getCity());
		}
		// Set last, so any network answer that comes afterwards no longer reloads the header or
		// the icon.
		imageInit=true;
	}

	/**
	 * 启动扫一扫
	 */
	private void startScan() {
		// The camera has been a runtime permission since API 23; on older versions it is granted
		// at install, so the scanner opens at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//android版本大于等于23，需要添加权限验证
			int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
			if(result != PackageManager.PERMISSION_GRANTED) {
				//没有权限
				requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
			}else{
				startScanQRCode();
			}
		}else{
			startScanQRCode();
		}
	}

	/**
	 * 打开扫描二维码界面
	 */
	private void startScanQRCode() {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		// The decoded text comes back through onActivityResult under
		// REQUEST_CODE_MINSHENG_SCAN_QR.
		startActivityForResult(intent, REQUEST_CODE_MINSHENG_SCAN_QR);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	private void scanResult(String result) {
		if (result.startsWith("http://") || result.startsWith("https://")) {
			Uri uri = Uri.parse(result);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}else if(result.startsWith("www.")) {
			String url = "http://" + result;
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}else{
			// Any other text is only shown in a dialog with an OK button that closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.scan_result);
			builder.setMessage(result);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}
}
