/*
 * Lists posts fetched for the signed-in user's id in a pull-to-refresh list, and opens a post's
 * detail or live screen on tap. When the view is created it immediately starts either the login
 * screen or the release screen through the host activity. The list itself is loaded from onResume,
 * onRefresh, onLastItemVisible or the public refresh method. loadMyVoices sends the user id and
 * page number, and its callback replaces the adapter's list on page 1 or appends later pages, with
 * pageno and pagecount carrying the paging state between these calls.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.activity.LoginActivity;
import com.ralnoro.jms.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.jms.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.jms.adapter.EveryoneVoiceAdapter;
import com.ralnoro.jms.model.PeopleVoice;
import com.ralnoro.jms.model.PeopleVoices;
import com.ralnoro.jms.model.User;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.ralnoro.jms.utils.UpdateThemeUtil;

import java.util.List;

public class MyVoiceFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	private BitmapUtils mBitmapUtils;
	private EveryoneVoiceAdapter adapter;
	/**
	 * 1-based page of the latest request, read by the callback to replace the list on page 1 or
	 * append otherwise.
	 */
	private int pageno = 1;
	/**
	 * Integer.MAX_VALUE until a reply returns fewer than 20 items, then that page number, which
	 * halts further loads at the list's end.
	 */
	private int pagecount = Integer.MAX_VALUE;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	private ImageView load_failure_image;// 请求失败时显示的图片

	/**
	 * Request codes for activities started through getActivity(), so their results reach the host
	 * activity's onActivityResult rather than this fragment's.
	 */
	private final static int MYVOICE_RETURN = 300;
	private final static int RELEASE_PEOPLE_VOICE = 1011;
	private final static int BAOLIAO_LOGIN_REQUEST = 1017;
	private static final int SEND_LOGIN_REQUEST = 1018;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater localInflater = inflater.cloneInContext(UpdateThemeUtil.UpdateFragmentTheme(getActivity()));
		View view = localInflater.inflate(R.layout.fragment_my_voice, null);
		// Inflated with the unthemed inflater and kept detached until onFailure sets it as the
		// list's empty view.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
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
		// 判断用户是否登录
		User user = Womedia.getInstance(getActivity()).getApp().getUser_2();
		// A null user or an empty id counts as signed out and opens login with a "myvoice" extra;
		// otherwise the release screen opens directly.
		if (null == user || TextUtils.isEmpty(user.getUser_id())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("myvoice", "myvoice");
			getActivity().startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
		} else {
			Intent intent = new Intent(getActivity(), ReleasePeopleVoiceActivity.class);
			getActivity().startActivityForResult(intent, MYVOICE_RETURN);
		}
		// The setup below runs on both paths; no list request is made here, since onResume loads
		// page 1 after the view exists.
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

		adapter = new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// Pauses image loads only during a fling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

	}

	@OnClick({ R.id.right_image, R.id.goto_release_voice, R.id.wonderful_theme })
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the release screen with a slide-in from the right, reporting to the host activity
		// under RELEASE_PEOPLE_VOICE.
		case R.id.right_image:
			Intent intent = new Intent(getActivity(), ReleasePeopleVoiceActivity.class);
			getActivity().startActivityForResult(intent, RELEASE_PEOPLE_VOICE);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			break;

		}
	}

	private void loadMyVoices() {

		User user = Womedia.getInstance(getActivity()).getApp().getUser_2();
		// Unlike the check in onViewCreated, this also treats a whitespace-only id as signed out;
		// ending the refresh before returning keeps the header from spinning when no request is
		// sent.
		if (null == user || user.getUser_id() == null || "".equals(user.getUser_id().trim())) {
			mPullRefreshListView.onRefreshComplete();
			return;
		}

		ArrayMap<String, Object> paramsMap = new ArrayMap<String, Object>();
		paramsMap.put("action", "list");
		paramsMap.put("per", 20);
		paramsMap.put("page", pageno);
		paramsMap.put("user_id", user.getUser_id());
		paramsMap.put("db", "jamus");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://host-b.example/api/c/baoliao.ashx", paramsMap);
		// A new client per request, with its default HTTP cache expiry set to 500 ms.
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(500);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(responseInfo.result, PeopleVoices.class);
					if (peopleVoices.getError() == 0) {
						List<PeopleVoice> list = peopleVoices.getData();
						// For example, page 2 returning 7 items sets pagecount to 2, so reaching
						// the end afterwards shows the last-page toast.
						if (list == null || list.size() < 20) {
							pagecount = pageno;
						}
						// Replacing on page 1 keeps resumes and refreshes from duplicating rows;
						// later pages are appended in reply order.
						if (pageno == 1) {
							adapter.setList(list);
						} else {
							if (list != null) {
								for (PeopleVoice peopleVoice : list) {
									adapter.getList().add(peopleVoice);
								}
							}
						}
						adapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Parse errors, including a null parse result, only produce a toast, and the
					// finally block still ends the refresh.
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failed page is asked for again at the next scroll to the end.
				if (pageno > 1) pageno--;
				// Network failures show no toast here; the detached failure image becomes the
				// empty view instead.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Reloads the current pageno without resetting it, so once the list has paged past 1 the reply
	 * is appended rather than replacing the list.
	 */
	public void refresh() {
		loadMyVoices();
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// 列表带有下拉刷新头部，位置需减一
		PeopleVoice peopleVoice = adapter.getList().get(position - 1);
		Intent intent = null;
		// A zhibo id of "0" opens the detail screen with the post serialized to JSON; any other
		// value opens the live screen with that id as the category and the post's ali_url.
		if ("0".equals(peopleVoice.getZhibo_id())) {
			intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice", JsonParser.parseBeanToJson(peopleVoice));
		} else {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", peopleVoice.getZhibo_id());
			intent.putExtra("ali_url", peopleVoice.getAli_url());
		}
		startActivity(intent);
		// The transition override applies to the activity just started, so it must come right
		// after startActivity.
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// Advances only while below the last page found; the page is stepped back by onFailure if
		// the request fails.
		if (pageno < pagecount) {
			pageno = pageno + 1;
			loadMyVoices();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadMyVoices();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads whenever the fragment resumes, including after the login or release screens
		// close. It starts again at page 1, as a refresh does, so the reply replaces the list.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadMyVoices();
	}
}
