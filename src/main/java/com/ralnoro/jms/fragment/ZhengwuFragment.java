/*
 * Shows one news category as a pull-to-refresh grid of grouped items, paged 20 groups at a time
 * from an HTTP endpoint and cached in the local database. newInstance stores the category as JSON,
 * plus the column count, in the fragment's arguments. onViewCreated reads them back and chooses
 * between a network load and the cached rows, using the category's last-load time and a network
 * check. loadNews shares pageno and pagecount with the refresh and last-item listeners. On page 1
 * it hands the fresh groups to DbOpt on the app's executor, which rewrites that category's cached
 * rows. Tapping a cell opens a screen chosen by the label of its first item.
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
import android.widget.GridView;
import android.widget.ImageView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.AtlasActivity;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.NewsWebviewActivity;
import com.ralnoro.jms.activity.SpecialActivity;
import com.ralnoro.jms.activity.VideoActivty;
import com.ralnoro.jms.adapter.ZhengwuAdapter;
import com.ralnoro.jms.model.Huodong;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ZhengwuFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener {
	private int numColumns;
	@ViewInject(R.id.pull_to_refresh_gridview)
	private PullToRefreshGridView mPullRefreshGridView;
	private ZhengwuAdapter adapter;
	private BitmapUtils mBitmapUtils;
	/**
	 * Category rebuilt from the JSON argument. Its id filters both the request and the cache, and
	 * its lastTime decides whether the cache is used.
	 */
	private NewsClassify newsClassify;
	// 用来放错误页
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private ImageView load_failure_image;
	private DbUtils db;
	private int pageno = 1;
	/**
	 * Stays at Integer.MAX_VALUE until a page returns fewer than 20 groups.
	 */
	private int pagecount = Integer.MAX_VALUE;

	/**
	 * The category travels as a JSON string so it fits in the Bundle. numColumns sets the grid's
	 * column count and is also passed to the adapter.
	 */
	public static ZhengwuFragment newInstance(NewsClassify newsClassify,
			int numColumns) {
		ZhengwuFragment newsFragment = new ZhengwuFragment();

		Bundle bundle = new Bundle();
		bundle.putString("newsClassify", JsonParser.parseBeanToJson(newsClassify));
		bundle.putInt("numColumns", numColumns);
		newsFragment.setArguments(bundle);

		return newsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(
				R.layout.pull_to_refresh_gridview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, convertView);
		// Database handle from the app object, used for the cache read in onViewCreated.
		db = Womedia.getInstance(getActivity()).getApp().getDb();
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

		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true);

		numColumns = getArguments().getInt("numColumns");
		mPullRefreshGridView.getRefreshableView().setNumColumns(numColumns);
		adapter = new ZhengwuAdapter(getActivity(), mBitmapUtils, numColumns,
				0.75F);
		mPullRefreshGridView.setAdapter(adapter);
		mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshGridView.setOnLastItemVisibleListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);
		newsClassify = JsonParser.parseJsonStrToBean(
				getArguments().getString("newsClassify"), NewsClassify.class);
		// 超过10分钟且有网络时重新请求，否则读取本地缓存
		if ((System.currentTimeMillis() - newsClassify.getLastTime()) >= 10 * 60 * 1000
				&& Womedia.getInstance(getActivity()).getApp()
						.checkNetworkInfo() != 1) {
			loadNews();
		} else {
			try {
				// Rows for this category come back sorted by postion, so the rows of one group sit
				// next to each other.
				List<Huodong> dbList = db.findAll(Selector.from(Huodong.class)
						.where("category", "=", newsClassify.getId())
						.orderBy("postion"));
				if (dbList != null) {
					List<Newses> list = new ArrayList<Newses>();
					List<News> listNews = null;
					int position = -1;
					// A new group starts whenever postion changes and takes that row's type. For
					// example, postions 0, 0, 1 give two groups of 2 rows and 1 row. Each Huodong
					// row is added as a News.
					for (Huodong huodong : dbList) {
						if (position != huodong.getPostion()) {
							position = huodong.getPostion();
							listNews = new ArrayList<News>();
							Newses temp = new Newses();
							temp.setType(huodong.getType());
							temp.setList(listNews);
							list.add(temp);
						}
						listNews.add(huodong);
					}
					// The cache path changes no paging state, so a later scroll to the end raises
					// pageno to 2 and requests that page from the network.
					adapter.setList(list);
					load_null_image.setVisibility(View.GONE);
				}
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	private void loadNews() {
		ArrayMap<String, Object> valueMap = new ArrayMap<String, Object>();
		valueMap.put("action", "list");
		valueMap.put("per", 20);
		valueMap.put("page", pageno);
		// The category id selects the feed, at 20 groups per page.
		valueMap.put("category", newsClassify.getId());
		valueMap.put("db", "jamus");
		String strUrl = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://news.example/api/c/posts2021.ashx", valueMap);

		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET,
				strUrl, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							NewsesSet newses = JsonParser.parseJsonStrToBean(
									responseInfo.result, NewsesSet.class);
							// 返回数据为null时不解析
							if (newses != null) {
								// error is compared as the string "0", and any other value leaves
								// the grid as it was.
								if ("0".equals(newses.getError())) {
									List<Newses> list = newses.getData();
									// Fewer than 20 groups, or none at all, marks this page as the
									// last one.
									if (list == null || list.size() < 20) {
										pagecount = pageno;
									}
									if (pageno == 1) {
										// Only page 1 updates lastTime, so the 10-minute check
										// counts from the last full reload.
										newsClassify.setLastTime(System
												.currentTimeMillis());
										// 这里过滤列表为null或数量为0的情况
										List<Newses> resList = new ArrayList<Newses>();
										// A null data list on page 1 throws here and ends in the
										// JSON error toast.
										for (Newses temp : list) {
											if (temp.getList() != null
													&& temp.getList().size() > 0) {
												resList.add(temp);
											}
										}
										adapter.setList(resList);

										// DbOpt receives the unfiltered list and filters it
										// itself, off the main thread.
										Womedia
												.getInstance(getActivity())
												.getApp()
												.getExecutor()
												.execute(
														new DbOpt(
																newsClassify,
																list));
									} else {
										// 这里过滤列表为null或数量为0的情况
										if (list != null) {
											for (Newses newses1 : list) {
												if (newses1.getList() != null
														&& newses1.getList()
																.size() > 0) {
													adapter.getList().add(
															newses1);
												}
											}
										}
									}
									adapter.notifyDataSetChanged();
									load_null_image.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							mPullRefreshGridView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failed page is asked for again at the next scroll to the end.
						if (pageno > 1) pageno--;
						// Unlike a parse error, a network failure shows no toast here.
						mPullRefreshGridView
								.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshGridView.onRefreshComplete();
					}
				});
	}

	@OnItemClick(value = R.id.gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the first item of the tapped group decides the target screen and supplies every
		// extra.
		News news = adapter.getList().get(position).getList().get(0);
		Intent intent;
		// Label "4" opens VideoActivty, "3" LiveActivity and "2" SpecialActivity. "1" with empty
		// pics opens AtlasActivity, and anything else, including "1" with pics, falls through to
		// NewsWebviewActivity.
		if ("4".equals(news.getLabel())) {
			intent = new Intent(getActivity(), VideoActivty.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		} else if ("3".equals(news.getLabel())) {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("ali_url", news.getAli_url());
		} else if ("2".equals(news.getLabel())) {
			intent = new Intent(getActivity(), SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		} else if ("1".equals(news.getLabel())
				&& TextUtils.isEmpty(news.getPics())) {
			intent = new Intent(getActivity(), AtlasActivity.class);
			intent.putExtra("id", news.getId());
		} else {
			intent = new Intent(getActivity(), NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}
		// These extras are added whatever the target screen is.
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// pageno advances only while it is below pagecount, so the last-page toast appears once a
		// short page has arrived.
		if (pageno < pagecount) {
			pageno++;
			loadNews();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshGridView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting pagecount lets paging continue past an earlier short page.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadNews();
	}

	/**
	 * Rewrites the cache for one category: it stamps lastTime, deletes that category's Huodong
	 * rows, then saves each non-empty group.
	 */
	class DbOpt implements Runnable {
		private NewsClassify mNewsClassify;
		private List<Newses> listNewses;
		private DbUtils db;

		public DbOpt(NewsClassify newsClassify, List<Newses> list) {
			this.mNewsClassify = newsClassify;
			this.listNewses = list;
			db = Womedia.getInstance(getActivity()).getApp().getDb();
		}

		@Override
		public void run() {
			try {
				// Only the lastTime column of the category row is written.
				db.update(mNewsClassify, "lastTime");
				int postion = 0;
				// Old rows are deleted before the save, so rows from an earlier page 1 do not mix
				// with the new ones.
				db.delete(Huodong.class, WhereBuilder.b("category", "=",
						mNewsClassify.getId()));

				for (Newses newses : listNewses) {
					// 这里过滤列表为null或数量为0的情况
					if (newses.getList() != null && newses.getList().size() > 0) {
						for (News news : newses.getList()) {
							news.setCategory(newsClassify.getId());
							news.setType(newses.getType());
							// postion grows only for non-empty groups, so the saved positions 0,
							// 1, 2 follow the order of the filtered list on screen. The cache read
							// in onViewCreated regroups rows by this value.
							news.setPostion(postion);
						}
						db.saveAll(newses.getList());
						postion++;
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
