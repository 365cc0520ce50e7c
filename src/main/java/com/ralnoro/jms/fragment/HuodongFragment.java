/*
 * Lists activity entries from its own endpoint in the same paged, pull-to-refresh way, 20 groups
 * per page, and opens the first entry of a tapped group in a web view screen. Each adapter item is
 * a group holding a list of news entries. Groups whose list is null or empty are dropped on load,
 * because the click handler reads entry 0. onRefresh and onLastItemVisible drive paging through
 * pageno and pagecount. The HTTP callbacks set pagecount from the page size and either replace or
 * extend the adapter's list. Requests go through the shared client from HttpUtilsClient.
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
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.adapter.HuodongAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * 最新活动页面
 */
public class HuodongFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
	/**
	 * Page last requested; onRefresh resets it to 1 and onLastItemVisible raises it before each
	 * fetch.
	 */
	private int	pageno				= 1;
	/**
	 * Stays at Integer.MAX_VALUE until a short page sets it to that page's number.
	 */
	private int	pagecount			= Integer.MAX_VALUE;
	
	private ImageView load_failure_image;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	private HuodongAdapter mHuodongAdapter;
	
	private BitmapUtils mBitmapUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated against container without attaching, so the layout root's parameters apply and
		// the fragment manager adds the view itself.
		View view = inflater.inflate(R.layout.fragment_huodong_layout, container, false);
		// Kept detached until a failed request sets it as the list's empty view.
		load_failure_image = (ImageView)inflater.inflate(R.layout.load_failure_image_layout, null);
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
		mHuodongAdapter = new HuodongAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(mHuodongAdapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		//设置滚动到底的监听
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		// 下拉/上拉刷新监听回调
		mPullRefreshListView.setOnRefreshListener(this);
		//加载活动
		loadHuodong();
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// The list's positions run one ahead of the adapter's indexes, so position 1 is group 0.
		// The get(0) on the next line relies on the load step having kept only groups with at
		// least one entry.
		Newses newses = mHuodongAdapter.getList().get(position - 1);
		News news = newses.getList().get(0);
		// Passes the entry's id, link, share link, title, picture, description and iscomment flag
		// as extras for the web view screen.
		Intent intent = new Intent(getActivity(), NewsWebviewActivity.class);
		intent.putExtra("id", news.getId());
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		intent.putExtra("iscomment", news.isIscomment());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	/**
	 * Asks for page pageno at 20 groups per page; the size check in onSuccess uses the same 20.
	 */
	private void loadHuodong() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>(8);
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", "jamus");
		//首页最新资讯-活动接口
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsportal.example/api/c/hd.ashx", params);
		
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
					// Error is compared as a string here. Anything but "0", or a null result,
					// returns without touching the list, and pageno stays at the page just
					// requested. The finally block still ends the spinner.
					if(newsesSet == null || !"0".equals(newsesSet.getError())){
						return;
					}
					List<Newses> newsesList = newsesSet.getData();
					// The end test counts groups before filtering. A page of 20 groups with 3
					// empty ones shows 17 rows yet leaves pagecount unchanged, so the next page is
					// still requested.
					if(newsesList == null || newsesList.size() < 20){
						pagecount = pageno;
					}
					// Page 1 builds a fresh filtered list that replaces the adapter's content;
					// later pages append their non-empty groups to the list the adapter returns.
					if(pageno == 1){
						List<Newses> newses2List = new ArrayList<Newses>();
						if(newsesList != null){
							for (Newses newses : newsesList) {
								if(newses.getList() != null && newses.getList().size() > 0){
									newses2List.add(newses);
								}
							}
						}
						mHuodongAdapter.setList(newses2List);
					}else{
						if(newsesList != null){
							for (Newses newses : newsesList) {
								if(newses.getList() != null && newses.getList().size() > 0){
									mHuodongAdapter.getList().add(newses);
								}
							}
						}
					}
					mHuodongAdapter.notifyDataSetChanged();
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
				// The failure image shows only while the adapter has no rows, since it is set as
				// the empty view.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
		        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// 更新刷新时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		//刷新数据
		pageno = 1;
		// Clearing pagecount lets paging continue after an earlier short page had marked the end.
		pagecount = Integer.MAX_VALUE;
		loadHuodong();
	}
	
	@Override
	public void onLastItemVisible() {
		// Below pagecount it advances and fetches. At or past it, it shows the last-page toast and
		// ends any pending refresh.
		if(pageno < pagecount){
			pageno++;
			loadHuodong();
		}else{
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
}
