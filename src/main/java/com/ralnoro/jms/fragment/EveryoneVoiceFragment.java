/*
 * Shows a paged, pull-to-refresh list of user-submitted items fetched as JSON, 20 per page, and
 * opens a detail or live screen when one is tapped. onViewCreated wires the list, adapter and
 * image loader, then fetches page 1. onRefresh resets paging and refetches, and onLastItemVisible
 * fetches the next page until a short page has marked the end. The fields pageno and pagecount are
 * shared by these entry points and the HTTP callbacks. The callbacks decide whether a result
 * replaces or extends the adapter's list, and they step pageno back when a later page fails.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.jms.adapter.EveryoneVoiceAdapter;
import com.ralnoro.jms.model.PeopleVoice;
import com.ralnoro.jms.model.PeopleVoices;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.List;

/**
 * Description
 * 大家来说页面
 */
public class EveryoneVoiceFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
	/**
	 * Page last requested; it starts at 1 and onLastItemVisible raises it before each next-page
	 * fetch.
	 */
	private int	pageno				= 1;
	/**
	 * Last page known to exist. It stays at Integer.MAX_VALUE until a page returns fewer than 20
	 * items, then pins to that page so that scrolling to the end stops fetching.
	 */
	private int	pagecount			= Integer.MAX_VALUE;
	/**
	 * Inflated on its own in onCreateView rather than found in the layout, and attached only as
	 * the list's empty view after a failed request.
	 */
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	private EveryoneVoiceAdapter adapter;
	
	private BitmapUtils mBitmapUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Stores one fixed entry before the superclass saves state; no method here reads the "test"
	 * key back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView)inflater.inflate(R.layout.load_failure_image_layout, null);
		// Fills the @ViewInject fields and binds onItemClick from the inflated view; onViewCreated
		// needs mPullRefreshListView to be set by this call.
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		//下拉刷新模式：仅下拉刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// With these flags, image loading pauses while the list is flung but keeps going during an
		// ordinary drag scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		//设置滚动到底的监听
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		// 下拉/上拉刷新监听回调
		mPullRefreshListView.setOnRefreshListener(this);
		//加载数据
		loadPeopleVoices();
	}
	
	/**
	 * Asks for page pageno at 20 items per page; the size check in onSuccess compares against the
	 * same 20, so the two values change together.
	 */
	private void loadPeopleVoices() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(8);
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsportal.example/api/c/baoliao.ashx", params);
		
		HttpUtils httpUtils = new HttpUtils();
		//设置缓存有效期
		httpUtils.configDefaultHttpCacheExpiry(500);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	try {
					// If parsing yields null, the getError call below throws and the catch shows
					// the JSON error toast instead.
					PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
					// A non-zero error code returns without updating the list, and a later page is
					// asked for again; the finally block still ends the refresh spinner.
					if(peopleVoices.getError() != 0){
						if (pageno > 1) pageno--;
						return;
					}
					List<PeopleVoice> peopleVoiceList = peopleVoices.getData();
					// A page shorter than 20 marks the end: if page 3 returns 7 items, pagecount
					// becomes 3, and the next onLastItemVisible shows the last-page toast instead
					// of asking for page 4.
					if(peopleVoiceList == null || peopleVoiceList.size() < 20){
						pagecount = pageno;
					}
					// Page 1, from the first load or a pull-to-refresh, replaces the whole list;
					// later pages are appended in server order to the list the adapter returns.
					if(pageno == 1){
						adapter.setList(peopleVoiceList);
					}else{
						if(peopleVoiceList != null){
							for (PeopleVoice peopleVoice : peopleVoiceList) {
								adapter.getList().add(peopleVoice);
							}
						}
					}
					adapter.notifyDataSetChanged();
					// Hidden after any accepted response, even one whose data list is null or
					// empty.
					load_null_image.setVisibility(View.GONE);
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				}finally{
            		mPullRefreshListView.onRefreshComplete();
				}
            }
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// The failed page is asked for again at the next scroll to the end.
				if (pageno > 1) pageno--;
				// Set as the empty view, so the failure image shows only while the adapter has no
				// rows.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		
		// The list reports positions one ahead of the adapter's indexes, so a tap at position 1
		// reads element 0.
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		
		Intent intent = null;
		
		// A zhibo_id of "0" opens the detail screen with the whole item serialized to JSON. Any
		// other value, including null, is passed as the live category together with the item's
		// ali_url.
		if("0".equals(peopleVoice.getZhibo_id())){//news
			intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
		}else{// live
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", peopleVoice.getZhibo_id());
			intent.putExtra("ali_url", peopleVoice.getAli_url());
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	@Override
	public void onLastItemVisible() {
		// Past the last page it only shows the toast and clears any refresh spinner.
		if(pageno < pagecount){
			pageno++;
			loadPeopleVoices();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
		        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// 更新刷新时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		//刷新数据
		pageno = 1;
		// Resetting pagecount lets paging resume after an earlier short page had marked the end;
		// pageno 1 makes onSuccess replace the list rather than append to it.
		pagecount = Integer.MAX_VALUE;
		loadPeopleVoices();
	}
	
}
