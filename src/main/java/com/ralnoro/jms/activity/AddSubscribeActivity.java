/*
 * Lists official accounts for subscription, built from the first page of account articles with one
 * entry per account id. The fragment reports subscription changes through mHandler, which sets
 * dataChange, and finish always returns RESULT_OK carrying that flag. Results from the
 * article-list screen that carry their own change flag make the fragment refresh.
 */
package com.ralnoro.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.fragment.AddSubscribeConnectFragment;
import com.ralnoro.jms.model.Gzh;
import com.ralnoro.jms.model.Subscribe;
import com.ralnoro.jms.model.Subscribes;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加订阅：列出公众号（取自公众号文章列表，按 gzhid 去重），由 AddSubscribeConnectFragment 显示与订阅。
 * 返回时总带 RESULT_OK 和 "dataChange"（订阅有没有变过）
 */
@ContentView(R.layout.activity_add_subscribe)
public class AddSubscribeActivity extends ActionBarBaseActivity {
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	private static final int DATA_CHANGE = 958;
	private boolean dataChange;
	private AddSubscribeConnectFragment fragment;
	/**
	 * Runs on the main thread; any message other than DATA_CHANGE is consumed without effect.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
		if (msg.what == DATA_CHANGE) {
			dataChange = true;
		}
		return true;
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(v -> {
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
		});
		right.setVisibility(View.GONE);
		actionBarTitle.setText(R.string.add_subscribe_title);
		loadGzh();
	}

	private void loadGzh() {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("action", "list");
		// One page of 20 articles, so at most 20 accounts appear.
		params.put("per", 20);
		params.put("page", 1);
		params.put("category", 0);
		params.put("db", "jamus");
		String url = Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/dy/wx_con.ashx", params);
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				List<Gzh> list = new ArrayList<Gzh>();
				try {
					Subscribes subscribes = JsonParser.parseJsonStrToBean(responseInfo.result, Subscribes.class);
					if (subscribes.getError() == 0 && subscribes.getData() != null) {
						List<String> ids = new ArrayList<String>();
						for (Subscribe subscribe : subscribes.getData()) {
							// Articles without an account id are skipped, and repeats keep only
							// the first article's name and image. For example, ids A, B, A give
							// two entries, A and B.
							if (subscribe.getGzhid() != null && !ids.contains(subscribe.getGzhid())) {
								ids.add(subscribe.getGzhid());
								Gzh gzh = new Gzh();
								gzh.setGzhid(subscribe.getGzhid());
								gzh.setSourcename(subscribe.getSourcename());
								gzh.setHeadimage(subscribe.getImglink());
								list.add(gzh);
							}
						}
					}
				} catch (Exception e) {
					// The fragment is still shown below, with whatever accounts were collected
					// before the error, possibly none.
					Womedia.getInstance(AddSubscribeActivity.this).toast(R.string.json_error);
				}
				// The response may arrive after the user has left. Allowing state loss avoids a
				// crash when the state was already saved.
				if (!isFinishing()) {
					fragment = new AddSubscribeConnectFragment(list, mHandler);
					getSupportFragmentManager().beginTransaction().replace(R.id.add_subscribe_fl, fragment).commitAllowingStateLoss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// No fragment is added on failure, so fragment stays null and later results are
				// ignored.
				Womedia.getInstance(AddSubscribeActivity.this).toast(R.string.http_error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在公众号文章列表里订阅或取消后，刷新本页的订阅状态
		if (requestCode == SUBSCRIBE_LIST_REQUEST && data != null && data.getBooleanExtra("dataChange", false) && fragment != null) {
			fragment.dataChange();
		}
	}

	@Override
	public void finish() {
		// Set before super.finish so the caller receives it. The flag is true once any DATA_CHANGE
		// has arrived and is never cleared.
		setResult(RESULT_OK, new Intent().putExtra("dataChange", dataChange));
		super.finish();
	}
}
