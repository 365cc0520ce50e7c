/*
 * Shows a paged list of subscription entries in a pull-to-refresh list. Once the view exists,
 * onViewCreated wires the adapter and listeners and requests page 1. loadMySubscribe sends the
 * locally stored Gzh ids with the page number, and its callback either replaces the adapter's list
 * (page 1) or appends to it. The fields pageno and pagecount are shared by the callback,
 * onLastItemVisible and onRefresh: scrolling to the end advances pageno until a short page fixes
 * pagecount, and pulling down resets both.
 */
package com.ralnoro.jms.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.MySubscribeAdapter;
import com.ralnoro.jms.model.Gzh;
import com.ralnoro.jms.model.MySubscribe;
import com.ralnoro.jms.model.MySubscribes;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.UpdateThemeUtil;

import java.util.List;

public class MySubscribeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	private BitmapUtils mBitmapUtils;
	private MySubscribeAdapter adapter;
	private DbUtils db;
	/**
	 * 1-based page of the latest request; the success callback reads it to choose between
	 * replacing and appending, so it must be set before loadMySubscribe runs.
	 */
	private int pageno = 1;
	/**
	 * Stays at Integer.MAX_VALUE until a reply holds fewer than 20 items, then becomes that page
	 * number, which stops onLastItemVisible from loading more.
	 */
	private int pagecount = Integer.MAX_VALUE;
	private LayoutInflater localInflater;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private ImageView load_failure_image;// 请求失败时显示的图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The clone carries the themed context, so the list layout and the adapter's rows get the
		// current theme; the failure image below uses the plain inflater.
		localInflater = inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()));
		View view = localInflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Fills the @ViewInject fields from the inflated view; they are null before this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("test", "test");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils.configThreadPoolSize(20);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

		adapter = new MySubscribeAdapter(getActivity(), mBitmapUtils, localInflater);
		mPullRefreshListView.setAdapter(adapter);
		// Pauses image loading only while the list is flung, not during a slow scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		db = Womedia.getInstance(getActivity()).getApp().getDb();
		loadMySubscribe();
	}

	private void loadMySubscribe() {
		ArrayMap<String, Object> paramsMap = new ArrayMap<String, Object>();
		paramsMap.put("action", "list");
		paramsMap.put("per", 20);
		paramsMap.put("page", pageno);
		// Joins every stored Gzh id, each followed by a comma; for ids 5 and 9 the builder holds
		// "5,9,".
		StringBuilder sb = new StringBuilder();
		try {
			List<Gzh> list = db.findAll(Gzh.class);
			if (list != null) {
				for (Gzh gzh : list) {
					sb.append(gzh.getGzhid());
					sb.append(",");
				}
			}
		} catch (DbException e) {
			// A database error is only printed, so the request still goes out with whatever ids
			// were gathered, possibly none.
			e.printStackTrace();
		}
		// A comma exists only if at least one id was appended; the trailing comma is then dropped,
		// turning "5,9," into "5,9", while no ids gives an empty category.
		int index = sb.indexOf(",");
		paramsMap.put("category", index == -1 ? "" : sb.substring(0, sb.length() - 1));
		paramsMap.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://host-a.example/api/dy/my_con.ashx", paramsMap);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				try {
					MySubscribes mySubscribeList = JsonParser.parseJsonStrToBean(responseInfo.result, MySubscribes.class);
					if (mySubscribeList.getError() == 0) {
						List<MySubscribe> list = mySubscribeList.getData();
						// A missing or short page means no more data: with 20 per page, page 3
						// returning 12 items sets pagecount to 3.
						if (list == null || list.size() < 20) {
							pagecount = pageno;
						}
						if (pageno == 1) {
							adapter.setList(list);
						} else {
							if (list != null) {
								for (MySubscribe mySubscribe : list) {
									adapter.getList().add(mySubscribe);
								}
							}
						}
						// The alert depends on the adapter's total after merging, so an empty
						// later page does not show it while earlier rows remain.
						if (adapter.getCount() == 0) {
							alert_tv.setText(R.string.my_subscribe_null_alert);
							alert_tv.setVisibility(View.VISIBLE);
						} else {
							alert_tv.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception while parsing or updating, including a null parse result, only
					// produces a toast.
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					// Runs on every success path, including a nonzero error code, so the refresh
					// header stops spinning.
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
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}

	@Override
	public void onLastItemVisible() {
		// After a 12-item reply on page 3, pagecount is 3, so this branch is skipped and the toast
		// shows instead of a request for page 4.
		if (pageno < pagecount) {
			pageno = pageno + 1;
			loadMySubscribe();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// No request is sent here, so the refresh state must be ended directly.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resets paging to page 1 so the response replaces the list, and forgets the last page
		// found earlier.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadMySubscribe();
	}

}
