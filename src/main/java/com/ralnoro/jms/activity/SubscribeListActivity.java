/*
 * Pages through one public account's articles, lets the user subscribe to or unsubscribe from that
 * account in the local database, and opens the article the user taps. loadWonderfulSubscribe asks
 * for 20 items per page for the gzhid taken from the "subscribe" extra. Pull-to-refresh resets
 * pageno and pagecount to page 1, and reaching the last item requests the next page. A tapped
 * article is loaded into yuedu_webview; when the page finishes, MyWebViewClient passes its body
 * HTML to InJavaScriptLocalObj.showSource. showSource then either launches a "weixin" link found
 * in the HTML or opens SubscribeDetailsActivity with "last" set. change, flipped by the subscribe
 * button, is returned to the caller as "dataChange".
 */
package com.ralnoro.jms.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.WonderfulSubscribeAdapter;
import com.ralnoro.jms.fragment.ProgressDialogFragment;
import com.ralnoro.jms.model.Gzh;
import com.ralnoro.jms.model.Subscribe;
import com.ralnoro.jms.model.Subscribes;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.view.X5WebView;

import java.util.List;

@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SubscribeListActivity extends ActionBarBaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	// 请求对象
	private Subscribe mSubscribe;// 公众号文章列表选择公众号中带的对象
	// 适配器对象
	private WonderfulSubscribeAdapter adapter;
	// 两个参数分别标识当前页码和总页码
	private int pageno = 1, pagecount = Integer.MAX_VALUE;
	/**
	 * Set by onItemClick and read later by showSource, once the page load ends, to build the extra
	 * for the details screen.
	 */
	private Subscribe mClickedSubscribe;// 列表中点击的文章对象
	private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
	/**
	 * Created on the first dialogShow and reused after that; showSource dismisses it once it has
	 * decided where the article goes.
	 */
	private ProgressDialogFragment myDialog;

	// 基本组件
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;// 列表为空时显示的控件
	/**
	 * Not injected: it is inflated in onCreate and is only used as the list's empty view after a
	 * failed request.
	 */
	private ImageView load_failure_image;// 加载失败时显示的控件
	@ViewInject(R.id.yuedu_webview)
	private X5WebView yuedu_webview;
	// 加载网络图片的组件
	private BitmapUtils mBitmapUtils;
	private WebSettings webSettings;
	/**
	 * Flipped on every tap of the subscribe button, so subscribing and then unsubscribing leaves
	 * it false.
	 */
	private boolean change;
	// 数据库
	private DbUtils db;
	/**
	 * Non-null when the account is stored in the database; settingActionBar picks the right
	 * button's icon from it.
	 */
	private Gzh gzh;

	/**
	 * 页面启动的入口函数，负责setContentView();事件初始化、数据载入等
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		mSubscribe = JsonParser.parseJsonStrToBean(
				getIntent().getStringExtra("subscribe"), Subscribe.class);
		// db must be set before settingActionBar, which looks up the account in it.
		db = Womedia.getInstance(SubscribeListActivity.this).getApp().getDb();
		settingActionBar();
		// 初始化ImageView对象
		mBitmapUtils = BitmapUtilsClient
				.getBitmapUtils(SubscribeListActivity.this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// 设置BitmapUtils展示最大线程数
		mBitmapUtils.configThreadPoolSize(20);

		// PullToRefreshBase的Mode
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		// 初始化适配器对象
		adapter = new WonderfulSubscribeAdapter(SubscribeListActivity.this,
				mBitmapUtils, inflater);
		mPullRefreshListView.setAdapter(adapter);

		// 设置快速滑动时暂停加载图片
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		// 设置滑到底部自动刷新
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		// 设置下拉刷新
		mPullRefreshListView.setOnRefreshListener(this);

		// 加载数据列表
		loadWonderfulSubscribe();
		setWebView();
	}

	private void setWebView() {
		webSettings = yuedu_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposes InJavaScriptLocalObj to page scripts as window.local_obj, which is the name that
		// MyWebViewClient's injected script calls.
		yuedu_webview.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		webSettings.setLoadsImagesAutomatically(false);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// 设置内置缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);

		// 页面加载完成后把网页内容交给InJavaScriptLocalObj处理
		yuedu_webview.setWebViewClient(new MyWebViewClient());
		yuedu_webview.clearCache(true);
		yuedu_webview.clearHistory();
		yuedu_webview.clearFormData();

		yuedu_webview.setWebChromeClient(new WebChromeClient() {

			// Progress is ignored here; the loading dialog is closed from showSource instead.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	private void dialogShow() {
		if (myDialog == null) {
			// Instantiate
			myDialog = ProgressDialogFragment
					.newInstance(getString(R.string.loading_str));
		}
		// Use FragmentManager to call dialog based Fragment
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// commitAllowingStateLoss lets the commit go through even after the activity's state is
		// saved, at the cost that the dialog is not restored with that state.
		ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 动态设置ActionBar的样式（标题）
	 */
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
				SubscribeListActivity.this.finish();
				SubscribeListActivity.this.overridePendingTransition(
						R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.VISIBLE);
		// When the lookup throws, the trace is printed and gzh stays null, so the button shows the
		// add icon.
		if ((null != mSubscribe) && mSubscribe.getGzhid() != null) {
			try {
				gzh = db.findById(Gzh.class, mSubscribe.getGzhid());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (null != gzh) {
			right.setImageResource(R.drawable.reduce);
			// The tag holds the drawable id that the click handler switches on, so the icon and
			// the tag are always set together.
			right.setTag(R.drawable.reduce);
		} else {
			right.setImageResource(R.drawable.add_subscribe_icon);
			right.setTag(R.drawable.add_subscribe_icon);
		}
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change = !change;
				switch ((int) v.getTag()) {
				case R.drawable.add_subscribe_icon:
					try {
						// A Gzh record is built from the account fields carried by mSubscribe.
						gzh = new Gzh();
						gzh.setGzhid(mSubscribe.getGzhid());
						gzh.setHeadimage(mSubscribe.getImglink());
						gzh.setSourcename(mSubscribe.getSourcename());
						db.save(gzh);
						right.setImageResource(R.drawable.reduce);
						right.setTag(R.drawable.reduce);
					} catch (Exception e) {
						Womedia.getInstance(SubscribeListActivity.this).toast(
								R.string.add_subscribe_fail);
						// The icon and tag change only after the save succeeds, so on failure the
						// button keeps its add state and the success toast is skipped.
						return;
					}
					Womedia.getInstance(SubscribeListActivity.this).toast(
							R.string.add_subscribe_suc);
					break;
				case R.drawable.reduce:
					try {
						db.deleteById(Gzh.class, gzh.getGzhid());
						right.setImageResource(R.drawable.add_subscribe_icon);
						right.setTag(R.drawable.add_subscribe_icon);
					} catch (Exception e) {
						Womedia.getInstance(SubscribeListActivity.this).toast(
								R.string.cancel_subscribe_fail);
						return;
					}
					Womedia.getInstance(SubscribeListActivity.this).toast(
							R.string.cancel_subscribe_suc);
					break;
				}
			}
		});

		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle
				.setText(null == mSubscribe ? "" : mSubscribe.getSourcename());
	}

	/**
	 * 根据公众号文章列表选择公众号中带的对象加载公众号文章列表
	 */
	private void loadWonderfulSubscribe() {
		ArrayMap<String, Object> paramsMap = new ArrayMap<String, Object>();
		paramsMap.put("action", "list");
		// Page size 20; onSuccess compares the returned count with this same number to detect the
		// last page.
		paramsMap.put("per", 20);
		paramsMap.put("page", pageno);
		// Sends "0" when there is no subscribe object or its gzhid is empty.
		paramsMap
				.put("gzhid",
						(null == mSubscribe || TextUtils.isEmpty(mSubscribe
								.getGzhid()) ? "0" : mSubscribe.getGzhid()));
		paramsMap.put("db", "jamus");

		String url = Womedia.getInstance(SubscribeListActivity.this).getApp()
				.getUrl("http://service.example/api/dy/wx_con.ashx", paramsMap);// 获取到以上参数拼装后的访问串
		HttpUtilsClient.getHttpClient(SubscribeListActivity.this).send(
				HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// 调用把json转换成指定类型对象
							Subscribes subscribes = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											Subscribes.class);
							// When error is non-zero the list is left untouched, but the finally
							// block still resets the refresh widget.
							if (subscribes.getError() == 0) {// 成功才处理，否则什么都不处理
								List<Subscribe> list = subscribes.getData();
								// Example: page 3 returns 7 items, so pagecount becomes 3 and
								// onLastItemVisible then shows is_last_page instead of asking for
								// page 4.
								if (null == list || list.size() < 20) {// 如果是最后一页
									pagecount = pageno;
								}
								// Page 1 replaces the adapter's list, which is how a
								// pull-to-refresh discards old items; later pages are appended.
								if (pageno == 1) {// 设置数据源
									adapter.setList(list);
								} else {
									if (null != list) {
										for (Subscribe subscribe : list) {
											adapter.getList().add(subscribe);
										}
									}
								}
								adapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {// 如果出现Json解析或其他异常提示
							Womedia.getInstance(SubscribeListActivity.this)
									.toast(R.string.json_error);
						} finally {// 最后始终要把刷新控件的状态复原
							mPullRefreshListView.onRefreshComplete();// 刷新结束后的操作（复原就是把正在刷新从底部给收回去）
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failed page is asked for again at the next scroll to the end.
						if (pageno > 1) pageno--;
						// The failure image becomes the list's empty view, so it shows only while
						// the list has no items.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(SubscribeListActivity.this).toast(
								R.string.http_error);
					}
				});
	}

	/**
	 * 列表点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list counts its header row in the position, so adapter item 0
		// arrives as position 1.
		mClickedSubscribe = adapter.getList().get(position - 1);
		dialogShow();
		// The article is not shown here; the load ends in showSource, which decides where it
		// opens.
		yuedu_webview.loadUrl(mClickedSubscribe.getUrl());
		SubscribeListActivity.this.overridePendingTransition(
				R.anim.in_from_right, R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		if (pageno < pagecount) {// 判断是否是最后一页
			pageno++;
			loadWonderfulSubscribe();
		} else {
			Womedia.getInstance(SubscribeListActivity.this).toast(
					R.string.is_last_page);
			// The refresh widget is reset here as well, because no request is sent that would do
			// it.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Paging is reset so that the response counts as page 1 and replaces the list.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadWonderfulSubscribe();
	}

	/**
	 * 点击“返回”键时关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns "dataChange" in the launching intent, the same way the left button does.
			setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
			SubscribeListActivity.this.finish();
			SubscribeListActivity.this.overridePendingTransition(
					R.anim.no_change, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		yuedu_webview.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		yuedu_webview.removeAllViews();
		yuedu_webview.destroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		yuedu_webview.onPause();
	}

	final class InJavaScriptLocalObj {
		/**
		 * Called from page JavaScript, off the UI thread; the weixin branch posts its work to
		 * yuedu_webview so that it runs on the UI thread.
		 */
		@JavascriptInterface
		public void showSource(final String html) {

			Log.e("HTML", html);
			// The link is cut out only when "weixin", a quote and then "weui" stand in that order;
			// a page without them is shown in the app.
			int from = html.indexOf("weixin"), to = html.indexOf("weui");
			if (html.contains("去微信中打开") && from >= 0 && to > from && html.substring(from, to).indexOf("\"") > 0) {
				String temp = html.substring(html.indexOf("weixin"),
						html.indexOf("weui"));
				// temp begins with "weixin", so this cut runs from index 0 up to the first quote.
				final String lastUrl = temp.substring(temp.indexOf("weixin"),
						temp.indexOf("\""));
				yuedu_webview.post(new Runnable() {
					public void run() {
						Uri uri = Uri.parse(lastUrl);
						// Only a "weixin" scheme is launched; any other URI just leads to the
						// dialog being dismissed.
						if ("weixin".equalsIgnoreCase(uri.getScheme())) {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							// With no component and no selector, the intent is resolved only by
							// its action, category and data.
							intent.setComponent(null);
							intent.setSelector(null);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Womedia.getInstance(SubscribeListActivity.this).toast("未安装微信");
							}
						}
						if (null != myDialog) {
							myDialog.dismiss();
						}
					}
				});
			} else {
				// Opens the details screen with "last" set to true, so it hides its button that
				// leads back to a list.
				Intent intent = new Intent(SubscribeListActivity.this,
						SubscribeDetailsActivity.class);
				intent.putExtra("subscribe",
						JsonParser.parseBeanToJson(mClickedSubscribe));
				intent.putExtra("last", true);
				SubscribeListActivity.this.startActivity(intent);
				if (null != myDialog) {
					myDialog.dismiss();
				}
			}
		}
	}

	final class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// The injected script hands document.body.innerHTML to local_obj.showSource; this
			// callback is the only thing that calls showSource.
			view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
			super.onPageFinished(view, url);
		}
	}
}
