/*
 * Shows a paged list of PeopleVoice entries, fetched 20 at a time from a web endpoint, inside a
 * pull-to-refresh list. onViewCreated wires up the list, adapter and listeners, then loads page 1.
 * After that, pulling down goes through onRefresh to page 1 again, and reaching the last row goes
 * through onLastItemVisible to the next page. All of these paths call loadTipOffs, whose
 * asynchronous callback fills the adapter and ends the refresh indicator. The listeners and that
 * callback share pageno and pagecount. Tapping a row opens either a detail screen or a live
 * screen.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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

public class TipOffFragment extends Fragment implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	/**
	 * These fields stay null until ViewUtils.inject in onCreateView fills them from the inflated
	 * layout, so they can only be used from onViewCreated onwards.
	 */
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private EveryoneVoiceAdapter adapter;
	private ImageView load_failure_image;
	private BitmapUtils mBitmapUtils;

	/**
	 * One-based number of the page most recently requested. The callback reads it when the reply
	 * arrives, not when the request is sent.
	 */
	private int pageno = 1;
	/**
	 * The highest page known to exist. It starts unbounded and drops to the current page once a
	 * reply is short, which stops further paging.
	 */
	private int pagecount = Integer.MAX_VALUE;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.pull_to_refresh_listview_layout, null);
		// Inflated without a parent so it can later be handed to setEmptyView after a failed
		// request.
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		// Besides the @ViewInject fields, this also binds onItemClick to the list through its
		// @OnItemClick annotation.
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// Page 1 loads once per view creation, into the new view's empty list. Later reloads come
		// only from pull or scroll.
		pageno = 1;
		loadTipOffs();
	}

	/**
	 * Requests page pageno with 20 rows per page. getUrl builds the query from the params map, and
	 * the reply is handled on the callback below.
	 */
	private void loadTipOffs() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("check", "1");
		params.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://m.news.example/api/c/baoliao.ashx", params);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(500);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							PeopleVoices peopleVoices = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											PeopleVoices.class);
							// A nonzero error leaves the list as it was, but the finally block
							// still ends the refresh.
							if (peopleVoices.getError() == 0) {
								List<PeopleVoice> list = peopleVoices.getData();
								// A null or short page marks the end. For example, if page 3
								// returns 12 rows, pagecount becomes 3, and the next scroll to the
								// end shows the last-page toast instead of requesting page 4.
								if (list == null || list.size() < 20)
									pagecount = pageno;
								// Page 1 replaces the list, so a pull-down drops older rows. Later
								// pages are appended in place to the adapter's own list.
								if (pageno == 1)
									adapter.setList(list);
								else {
									if (list != null)
										for (int i = 0; i < list.size(); i++) {
											adapter.getList().add(list.get(i));
										}
								}
								adapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// This is reached by any exception thrown while parsing the reply or
							// updating the list.
							Womedia.getInstance(getActivity()).toast(
									R.string.json_error);
						} finally {
							// Placed in finally so the indicator stops on every success-path
							// outcome, including an exception.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failed page is asked for again at the next scroll to the end.
						if (pageno > 1) pageno--;
						// The failure image only appears while the list has no rows.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(
								R.string.http_error);
					}
				});
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = null;
		// List positions run one ahead of adapter indexes, so the first entry is clicked at
		// position 1 and read at index 0.
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		// Only the literal "0" opens the detail screen, which receives the entry serialized as
		// JSON. Any other value, including null, opens LiveActivity.
		if ("0".equals(peopleVoice.getZhibo_id())) {
			i = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			i.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
		} else {
			i = new Intent(getActivity(), LiveActivity.class);
			i.putExtra("category", peopleVoice.getZhibo_id());
			i.putExtra("ali_url", peopleVoice.getAli_url());
		}
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// pageno is raised before the request so the callback appends the new page. The else
		// branch still calls onRefreshComplete to clear the indicator.
		if (pageno < pagecount) {
			pageno++;
			loadTipOffs();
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
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both values reopens paging after a short page had capped pagecount, and makes
		// the reply replace the list.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadTipOffs();
	}
}
