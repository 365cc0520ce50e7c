/*
 * Shows one user's comments or saved items, chosen by a type of 0 or 1, as a paged pull-to-refresh
 * news list, and opens a tapped item in a live, special-topic or web view screen. The user id and
 * type arrive as arguments, and onViewCreated sets up image loading, the HTTP client and the list
 * before asking for page 1. loadData builds the request URL from pageno, and load sends it; its
 * callback either replaces the adapter list on page 1 or appends to it on later pages. pageno and
 * pagecount are shared by every path: onRefresh resets both, onLastItemVisible moves pageno
 * forward, and a short page fixes pagecount so that no further page is requested.
 */
package com.ralnoro.jms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.SpecialActivity;
import com.ralnoro.jms.adapter.NewsAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论 收藏页
 */
public class MyCommentOrCollectionFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
	/** 网络请求工具 */
	private HttpUtils httpUtils;

	/** 加载失败时显示的图片 */
	private ImageView load_failure_image;
	
	/**
	 * Read back from the arguments in onCreate and sent as the user_id request parameter.
	 */
	private String userId;
	
	private int type; // 我的评论0  我的收藏1
	// 无内容
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	/**
	 * Shared image loader for list thumbnails, configured once in onViewCreated and handed to the
	 * adapter.
	 */
	private BitmapUtils mBitmapUtils;

	/** 下拉刷新列表 */
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	/** 当前页码 */
	private int pageno = 1;

	/** 默认最大页数 */
	private int pagecount = Integer.MAX_VALUE;

	/**
	 * Holds the list shown so far; page 1 replaces its contents and later pages add to the end.
	 */
	private NewsAdapter mNewsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			userId = getArguments().getString("userId");
			type = getArguments().getInt("type");
		}
	}

	/**
	 * The user id and list type are set here, and kept as arguments: a fragment that the system
	 * makes again through the no-argument constructor gets them back in onCreate.
	 */
	public MyCommentOrCollectionFragment(String userId, int type) {
		this.userId = userId;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putInt("type", type);
		setArguments(args);
	}

	public MyCommentOrCollectionFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The failure image is inflated on its own, outside the list layout, so it can be set as
		// the list's empty view when a request fails.
		View view = inflater.inflate(
				R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		// Injection fills the @ViewInject fields and binds onItemClick, so it must run before
		// onViewCreated uses mPullRefreshListView.
		ViewUtils.inject(this, view);
		return view;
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

		httpUtils = HttpUtilsClient.getHttpClient(getActivity());
		// The expiry value is 20 * 25 = 500.
		httpUtils.configDefaultHttpCacheExpiry(20 * 25);

		// Only pulling down from the top refreshes; more pages come from onLastItemVisible
		// instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mNewsAdapter = new NewsAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		// Image loading pauses while the list is flung but keeps going during a slow scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The click position is one ahead of the adapter index, since the list's header row takes
		// position 0; tapping the first item gives position 1 and index 0. Only the first News of
		// each group is opened, which is why load drops groups with an empty inner list.
		Newses newses = mNewsAdapter.getList().get(position - 1);
		News news = newses.getList().get(0);
		Intent intent = null;
		// Label "3" opens a live stream, label "2" opens a special topic unless the item has a
		// link, and every other label opens the web view with its link.
		if ("3".equals(news.getLabel())) {
			intent = new Intent(getActivity(), LiveActivity.class);
			// 频道ID
			intent.putExtra("category", news.getKeys());
			// 流地址
			intent.putExtra("ali_url", news.getAli_url());
		} else if ("2".equals(news.getLabel())) {
			if (TextUtils.isEmpty(news.getLink())) {
				intent = new Intent(getActivity(), SpecialActivity.class);
				intent.putExtra("topicid", news.getKeys());
			} else {
				intent = new Intent(getActivity(), NewsWebviewActivity.class);
				// News ID
				intent.putExtra("id", news.getId());
				// 是否允许评论
				intent.putExtra("iscomment", news.isIscomment());
			}
		} else {
			intent = new Intent(getActivity(), NewsWebviewActivity.class);
			// News ID
			intent.putExtra("id", news.getId());
			// 链接
			intent.putExtra("link", news.getLink());
			// 是否允许评论
			intent.putExtra("iscomment", news.isIscomment());
		}

		// 标题
		intent.putExtra("title", news.getTitle());

		startActivity(intent);
		getActivity()
				.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	/**
	 * 加载新闻列表
	 */
	private void loadData() {
		// Every request asks for 20 entries per page; load uses the same 20 to decide that a page
		// was the last one.
		ArrayMap<String, Object> paras = new ArrayMap<String, Object>();
		paras.put("action", "list");
		paras.put("per", 20);
		paras.put("page", pageno);
		paras.put("user_id", userId);
		paras.put("db", "jamus");
		String url = null;
		// Type 0 calls the comments endpoint and type 1 the collection endpoint, both with the
		// same parameters.
		if (type == 0) {
			url = Womedia.getInstance(getActivity()).getApp()
					.getUrl("http://m.news-portal.example/api/c/comments.ashx", paras);
		} else if (type == 1) {
			url = Womedia.getInstance(getActivity()).getApp()
					.getUrl("http://m.news-portal.example/api/c/user_collection.ashx", paras);
		}

		load(url);
	}

	/**
	 * 根据url加载新闻列表
	 * 
	 * @param url
	 */
	private void load(String url) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							NewsesSet newsesSet = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											NewsesSet.class);
							// A response whose error field is not "0" changes nothing on screen,
							// but the finally block still ends the refresh animation.
							if (newsesSet != null
									&& "0".equals(newsesSet.getError())) {
								List<Newses> newsesList = newsesSet.getData();
								// A page shorter than the 20 requested marks the end: if page 3
								// returns 12 entries, pagecount becomes 3, and the next scroll to
								// the bottom shows the last-page toast instead of asking for page
								// 4.
								if (newsesList == null
										|| newsesList.size() < 20) {
									// 新闻已经全部加载
									pagecount = pageno;
								}
								// Page 1 replaces the whole adapter list, so a pull-down refresh
								// drops all earlier pages.
								if (pageno == 1) {
									// 若未查到相应数据则不添加
									List<Newses> filterNewsesList = new ArrayList<Newses>();
									if (null != newsesList) {
										for (Newses newses : newsesList) {
											if (null != newses.getList()
													&& newses.getList().size() > 0) {
												filterNewsesList.add(newses);
											}
										}
									}
									mNewsAdapter.setList(filterNewsesList);
								} else {
									if (null != newsesList) {
										for (Newses newses : newsesList) {
											if (null != newses.getList()
													&& newses.getList().size() > 0) {
												mNewsAdapter.getList().add(
														newses);
											}
										}
									}
								}
									
								mNewsAdapter.notifyDataSetChanged();
								
								// The no-content image is hidden once the response has any groups,
								// counted before groups with an empty inner list are dropped.
								if (newsesList != null && newsesList.size() > 0) {
									load_null_image.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							// Runs on success, on a rejected response and on a parse error alike,
							// so the pull indicator never stays spinning.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failed page is asked for again at the next scroll to the end.
						if (pageno > 1) pageno--;
						// After a failure the list shows the failure image whenever it has no
						// rows.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(
								R.string.http_error);
					}
				});
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull header shows the date and time of this refresh in abbreviated form.
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A refresh starts again from page 1 and forgets the last page found earlier.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadData();
	}

	/** 滑到底部加载更多 */
	@Override
	public void onLastItemVisible() {
		// Both a full page and the first request leave pagecount at Integer.MAX_VALUE, so the next
		// page is asked for until a short page arrives.
		if (pageno < pagecount) {
			pageno++;
			loadData();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// Ends any refresh indicator even though no request was sent.
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
