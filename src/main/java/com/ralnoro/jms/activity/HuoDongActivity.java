/*
 * Shows a paged list of activity entries fetched over HTTP, 20 per page. Pulling down resets to
 * page 1, and reaching the last row requests the next page until a short page marks the end. Each
 * response is parsed into a NewsesSet, and groups with an empty inner list are dropped. Page 1
 * replaces the adapter's list, while later pages append to it. Tapping a row opens the first News
 * of that group in NewsWebviewActivity.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.HuodongAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_huodong_layout)
public class HuoDongActivity extends ActionBarBaseActivity
implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Inflated in code rather than injected; it becomes the list's empty view only after a request
	 * fails.
	 */
	private ImageView load_failure_image;
	private HuodongAdapter mHuodongAdapter;
	private BitmapUtils mBitmapUtils;
	/**
	 * Current page, 1-based; loadHuodong sends whatever value it holds when called.
	 */
	private int pageno = 1;
	/**
	 * Stays at MAX_VALUE until a page with fewer than 20 groups sets it to that page's number.
	 */
	private int pagecount = Integer.MAX_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		settingActionBar();
		
		load_failure_image = (ImageView) LayoutInflater.from(this).inflate(R.layout.load_failure_image_layout, null);

		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		// Only pull-down refresh is enabled; further pages come from the last-item listener
		// instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mHuodongAdapter = new HuodongAdapter(this, mBitmapUtils);
		mPullRefreshListView.setAdapter(mHuodongAdapter);
		// Image loads pause while the list is flung, per the two flags.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		loadHuodong();
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HuoDongActivity.this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.GONE);
		actionBarTitle.setText(R.string.wonderful_activity);
		actionBarTitle.setVisibility(View.VISIBLE);
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)	
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Subtracting one maps the clicked row to an adapter index, so position 1 reads element 0.
		// Only the first News inside the group is opened.
		News news = mHuodongAdapter.getList().get(position-1).getList().get(0);
		Intent intent = new Intent(this, NewsWebviewActivity.class);
		intent.putExtra("id", news.getId());
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink",news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		intent.putExtra("iscomment", news.isIscomment());

		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}


	private void loadHuodong() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", "jamus");
		// The page number and size go into the request parameters, so pageno must be set before
		// this call.
		String url =  Womedia.getInstance(this).getApp().getUrl("http://m.nmun.cn/api/c/hd.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
							// Only an error value of "0" updates the list; any other value leaves
							// it as it was, though finally still ends the refresh.
							if (newsesSet != null && "0".equals(newsesSet.getError())) {
								List<Newses> newsesList = newsesSet.getData();
								// The check uses the raw count before filtering. For example, if
								// page 3 returns 12 groups, pagecount becomes 3 and the next
								// last-row event shows the last-page toast.
								if(newsesList == null || newsesList.size()<20){
									pagecount = pageno;
								}

								// Page 1 installs a fresh list, discarding old rows. Later pages
								// add to the adapter's existing list in place.
								if (pageno == 1) {
									List<Newses> list = new ArrayList<Newses>();
									if (newsesList != null) {
										for (Newses newses : newsesList) {
											if (newses.getList() != null && newses.getList().size() > 0)
												list.add(newses);
										}
									}
									mHuodongAdapter.setList(list);
								} else {
									if(newsesList != null){
										for (Newses newses : newsesList) {
											if (newses.getList() != null && newses.getList().size() > 0)
												mHuodongAdapter.getList().add(newses);
										}
									}
								}
								mHuodongAdapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// A parse failure or an error while updating the list ends up here.
							Womedia.getInstance(HuoDongActivity.this).toast(R.string.json_error);
						} finally {
							// Runs on every success path, so the pull indicator always stops.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failed page is asked for again at the next scroll to the end.
						if (pageno > 1) pageno--;
						mPullRefreshListView.setEmptyView(load_failure_image);
										
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(HuoDongActivity.this).toast(
								R.string.http_error);

					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both counters lets a refresh start over even after the end was reached.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadHuodong();
	}

	@Override
	public void onLastItemVisible() {
		// For example, with pageno 2 and no end known, page 3 is requested.
		if(pageno<pagecount){
			pageno += 1;
			loadHuodong();
		}else{
			Womedia.getInstance(HuoDongActivity.this).toast(R.string.is_last_page);
			// Clears any refresh indicator still showing when no request is sent.
			mPullRefreshListView.onRefreshComplete();
		}
	}	
}
