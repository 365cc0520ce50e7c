/*
 * Shows a paged, pull-to-refresh list of live video entries fetched as JSON over HTTP, and opens a
 * live screen when a row is tapped. The fields pageno and pagecount are shared state.
 * onViewCreated and onRefresh start at page 1, and onLastItemVisible moves to the next page only
 * while pageno is below pagecount. The loadNews callback lowers pagecount once a page comes back
 * short. Page 1 replaces the adapter's rows, and later pages append to them.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.adapter.LiveNewAdapter;
import com.ralnoro.jms.model.LiveIndexItem;
import com.ralnoro.jms.model.LiveIndexNew;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.HttpUtilsClient;

import java.util.List;

public class LiveVideoFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
	
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	private BitmapUtils mBitmapUtils;
	/**
	 * pageno is the last page asked for; pagecount starts unbounded and becomes pageno when a page
	 * returns fewer than 20 rows, e.g. 13 rows on page 3 sets pagecount to 3.
	 */
	private int pageno = 1, pagecount = Integer.MAX_VALUE; 
	private LiveNewAdapter mNewsAdapter;
	
	
	//load fail and load null
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_new_layout, null);
		
		// Inflated on its own and never attached here; it only appears once onFailure sets it as
		// the list's empty view.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		
		
		
		// Fills the @ViewInject fields and binds the @OnItemClick handler, so it must run before
		// onViewCreated touches mPullRefreshListView.
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		//计算图片高度
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		Womedia.getInstance(getActivity()).getApp().setMetric(metric);
		// Row image height is a third of the screen height minus 80dp, e.g. (1920 - 240) / 3 = 560
		// px on a 1920 px screen at density 3.
		int mImageHeight = (Womedia.getInstance(getActivity()).getApp().getMetric().heightPixels - DensityUtil.dp2px(getActivity(), 80)) / 3;
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new LiveNewAdapter(getActivity(), mImageHeight);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// Pauses bitmap loading while the list flings but not during a plain scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		
		// A new view starts a new, empty list at page 1; a paused screen keeps its rows and its page.
		pageno = 1;
		loadNews();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Keeps the raw click position; the data row is position - 1 because the pull-to-refresh
		// list counts its header as position 0.
		WomediaConstants.readNewsItem = position;
		//open news info activity
		
		LiveIndexItem news = mNewsAdapter.getList().get(position-1);
		Intent liveIntent = new Intent(getActivity(), LiveActivity.class);
		liveIntent.putExtra("category", news.getID());
		liveIntent.putExtra("sharelink", news.getShare_url());
		liveIntent.putExtra("title", news.getPost_title());
		liveIntent.putExtra("articleId", news.getArticle_id());
		liveIntent.putExtra("des", news.getPost_content());
		liveIntent.putExtra("ali_url", news.getAli_url());
		getActivity().startActivity(liveIntent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	private void loadNews() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		
		params.put("action", "list");
		// The page size of 20 must match the short-page check in onSuccess, or paging stops too
		// early or never.
		params.put("per", 20);
		params.put("page", pageno);
		params.put("category", "2");
		params.put("overid", "6");
		params.put("db", "jamus");
		params.put("cart", "2");

		
		
		
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.api-host.example/api/zhibo/zhibolist.ashx", params);
		LogUtils.d("----video------+++" + url);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LiveIndexNew result = new Gson().fromJson(responseInfo.result, LiveIndexNew.class);
					// Only an error field of "0" counts as success; any other reply leaves the
					// rows as they are, but the finally block still ends the refresh.
					if (result != null && "0".equals(result.getError())) {
						List<LiveIndexItem> list = result.getData();
						if (list == null || list.size() < 20){
							pagecount = pageno;
						}
						// A null or empty page 1 keeps the old rows instead of clearing them.
						if (pageno == 1){
							if(list != null && list.size() > 0){
								mNewsAdapter.setList(list);
							}
						}else {
							if (list != null){
								for (LiveIndexItem news : list){
									mNewsAdapter.getList().add(news);
								}
							}
						}
						mNewsAdapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (final Exception e) {
					// Malformed JSON or any other exception while updating shows a toast instead
					// of crashing the callback.
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				}finally{
					// Running this in finally stops the spinner on every success path, including a
					// parse error.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failed page is asked for again at the next scroll to the end.
				if (pageno > 1) pageno--;
				// The failure image shows only while the adapter has no rows, so a failed later
				// page keeps the rows already loaded.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}

	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Both counters are reset so that a short earlier page no longer blocks paging and the
		// reply replaces the list.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	@Override
	public void onLastItemVisible() {
		// Past the last page no request is sent; onRefreshComplete still clears any pending
		// refresh state.
		if (pageno < pagecount){
			pageno++;
			loadNews();
		}else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
