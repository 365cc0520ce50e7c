/*
 * Shows a paged, pull-to-refresh list of subscriptions fetched 20 at a time over HTTP, and opens a
 * details screen when a row is tapped. onViewCreated wires up the list, its adapter and the image
 * loader, then requests page 1 and sets up a web view. loadWonderfulSubscribe reads the shared
 * pageno to build its request and sets pagecount when a short page arrives. onLastItemVisible and
 * onRefresh move pageno before each call. When a page finishes loading, the web view hands its
 * body HTML to a JavaScript bridge. The bridge either sends a link found in that HTML to an
 * outside app or opens the details screen for the last tapped subscription.
 */
package com.ralnoro.jms.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.SubscribeDetailsActivity;
import com.ralnoro.jms.adapter.WonderfulSubscribeAdapter;
import com.ralnoro.jms.model.Subscribe;
import com.ralnoro.jms.model.Subscribes;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.UpdateThemeUtil;
import com.ralnoro.jms.view.X5WebView;

import java.util.List;

/**
 * Listens to its own list for a pull-down refresh and for the last row coming into view; both
 * events drive paging.
 */
public class WonderfulSubscribeFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Inflater cloned onto the themed context from UpdateThemeUtil. The list layout and the
	 * adapter's rows are inflated with it.
	 */
	private LayoutInflater localInflater;
	private WonderfulSubscribeAdapter adapter;
	private BitmapUtils mBitmapUtils;
	// 用来放错误页
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private ImageView load_failure_image;
	/**
	 * Request code used by both details launches. Since startActivityForResult is called on the
	 * host activity, the result goes to that activity.
	 */
	private final static int REQUEST_CODE_FOR_WONDERFUL = 1015;
	/**
	 * Page to ask for next. It starts at 1 and is shared by the request and both listeners.
	 */
	private int pageno = 1;
	/**
	 * Last page known to exist. It stays at Integer.MAX_VALUE until a page returns fewer than 20
	 * rows, so paging is open-ended until then.
	 */
	private int pagecount = Integer.MAX_VALUE;

	@ViewInject(R.id.yuedu_webview)
	private X5WebView yuedu_webview;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	private WebSettings webSettings;
	/**
	 * Subscription tapped last. The bridge's in-app branch sends it to the details screen, so it
	 * is null if no row has been tapped yet.
	 */
	private Subscribe mSubscribe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		localInflater = inflater.cloneInContext(UpdateThemeUtil
				.UpdateFragmentTheme(getActivity()));
		View convertView = localInflater.inflate(
				R.layout.pull_to_refresh_listview_layout, null);
		// Inflated with the plain inflater and left unattached. It becomes the list's empty view
		// only after a request fails.
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, convertView);
		return convertView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new WonderfulSubscribeAdapter(getActivity(), mBitmapUtils,
				localInflater);
		mPullRefreshListView.setAdapter(adapter);
		// With these arguments, image loading pauses during a fling but not during a slow scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// A new view starts a new, empty list at page 1; a paused screen keeps its rows and its page.
		pageno = 1;
		loadWonderfulSubscribe();
		setWebView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	/** 获取订阅列表 */
	private void loadWonderfulSubscribe() {
		// Asks for 20 rows of category 0 at the current pageno. The map and the endpoint are
		// handed to getUrl to form the request URL.
		ArrayMap<String, Object> valueMap = new ArrayMap<String, Object>();
		valueMap.put("action", "list");
		valueMap.put("per", 20);
		valueMap.put("page", pageno);
		valueMap.put("category", 0);
		valueMap.put("db", "jamus");
		String strUrl = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://subscribe.example/api/dy/wx_con.ashx", valueMap);

		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET,
				strUrl, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Subscribes subscribes = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											Subscribes.class);
							// A nonzero error code leaves the list untouched, and the finally
							// block still ends the refresh spinner.
							if (subscribes.getError() == 0) {
								List<Subscribe> list = subscribes.getData();
								// Fewer than 20 rows marks this page as the last one. For example,
								// page 3 returning 12 rows sets pagecount to 3, so the next scroll
								// to the end shows the last-page toast instead of asking for page
								// 4.
								if (list == null || list.size() < 20) {
									pagecount = pageno;
								}
								// Page 1 replaces the adapter's list and later pages append to it.
								// A null list on page 1 is passed to setList as it is.
								if (pageno == 1) {
									adapter.setList(list);
								} else {
									if (list != null) {
										for (Subscribe subscribe : list) {
											adapter.getList().add(subscribe);
										}
									}
								}
								adapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failed page is asked for again at the next scroll to the end.
						if (pageno > 1) pageno--;
						// As the empty view, the failure image shows only while the adapter holds
						// no rows.
						mPullRefreshListView
								.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(
								R.string.http_error);
					}
				});
	}

	@OnItemClick(value = android.R.id.list)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Note: the actual pos of list item on the screen is pos + 1
		mSubscribe = adapter.getList().get(position - 1);
		Intent intent = new Intent(getActivity(), SubscribeDetailsActivity.class);
		// The subscription travels to the details screen as a JSON string under "subscribe".
		intent.putExtra("subscribe",  JsonParser.parseBeanToJson(mSubscribe));
		getActivity().startActivityForResult(intent,
				REQUEST_CODE_FOR_WONDERFUL);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// Loads the next page only while pageno is below pagecount. Otherwise it ends any refresh
		// in progress and tells the user this is the last page.
		if (pageno < pagecount) {
			pageno++;
			loadWonderfulSubscribe();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both counters means an earlier short page no longer blocks paging. The reload
		// of page 1 then replaces the whole list.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadWonderfulSubscribe();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The web view is paused and resumed along with the fragment, and destroyed in onDestroy.
		yuedu_webview.onPause();

	}

	private void setWebView() {
		webSettings = yuedu_webview.getSettings();
		// JavaScript must stay on because onPageFinished pushes the page content through the
		// local_obj bridge by running script.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		yuedu_webview.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");

		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);

		yuedu_webview.setWebViewClient(new MyWebViewClient());
		// Cache, history and form data are cleared each time the web view is set up.
		yuedu_webview.clearCache(true);
		yuedu_webview.clearHistory();
		yuedu_webview.clearFormData();

		yuedu_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		yuedu_webview.onResume();
	}

	@Override
	public void onDestroy() {
		 super.onDestroy();
		if (yuedu_webview != null) {
			yuedu_webview.removeAllViews();
			yuedu_webview.destroy();
		}
	}

	/**
	 * Runs after each page load finishes and asks the page to pass its body HTML to the bridge.
	 */
	final class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// 把页面内容交给 local_obj.showSource 处理
			view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
			super.onPageFinished(view, url);

		}

	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.e("HTML", html);
			// 判断当前内容是否为公众号内容。公众号要用微信客户端打开
			// The link is cut out only when "weixin", a quote and then "weui" stand in that order;
			// a page without them is shown in the app.
			int from = html.indexOf("weixin"), to = html.indexOf("weui");
			if (html.contains("去微信中打开") && from >= 0 && to > from && html.substring(from, to).indexOf("\"") > 0) {
				String weixin_html = html.substring(html.indexOf("weixin"), html.indexOf("weui"));
				final String lastUrl = 	weixin_html.substring(weixin_html.indexOf("weixin"), weixin_html.indexOf("\""));
				// Posted to the web view so that starting the activity and hiding the progress bar
				// run on the main thread.
				yuedu_webview.post(new Runnable() {
					@Override
					public void run() {
						// Clearing the component and selector leaves resolution to the link's
						// scheme and the BROWSABLE category.
						Uri uri = Uri.parse(lastUrl);   
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Womedia.getInstance(getActivity()).toast("未安装微信");
						}
						progressbar.setVisibility(ProgressBar.GONE);
					}
				});
			}else {
				// 在app内查看
				Intent intent = new Intent(getActivity(),
						SubscribeDetailsActivity.class);
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(mSubscribe));
				getActivity().startActivityForResult(intent,
						REQUEST_CODE_FOR_WONDERFUL);
				// The bridge calls in on a thread of its own; views change on the main thread.
				progressbar.post(new Runnable() {
					@Override
					public void run() {
						progressbar.setVisibility(ProgressBar.GONE);
					}
				});
			}
		}
	}
}
