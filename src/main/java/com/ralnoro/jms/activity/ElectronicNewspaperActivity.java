/*
 * Shows a two-column, pull-to-refresh grid of electronic newspaper issues that it fetches page by
 * page from a JSON endpoint, and opens the first article of a tapped issue in
 * ShowElectronicNewspaperActivity. onCreate sets up the image loader, the grid and its listeners,
 * then requests page 1. Pulling down resets paging and asks for page 1 again, while reaching the
 * last visible item asks for the next page. pageno and pagecount are shared by these entry points
 * and the network callback: the callback replaces the adapter's list for page 1, appends to it for
 * later pages, and caps pagecount when a page comes back short.
 */
package com.ralnoro.jms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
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
import com.ralnoro.jms.adapter.ZhengwuAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout must contain pull_to_refresh_gridview and load_null_image, which ViewUtils.inject
 * fills in during onCreate.
 */
@ContentView(R.layout.pull_to_refresh_gridview_layout)
public class ElectronicNewspaperActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener {

    @ViewInject(R.id.pull_to_refresh_gridview)
    private PullToRefreshGridView mPullRefreshGridView;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image; // 加载数据为null 时对应的图片
    private BitmapUtils mBitmapUtils;
    private ZhengwuAdapter adapter;

    /**
     * 1-based page to request next; it is raised before a load and lowered again if that load
     * fails.
     */
    private int pageno = 1;
    /**
     * Upper bound for pageno; paging is unlimited until a short response fixes it at that page's
     * number.
     */
    private int pagecount = Integer.MAX_VALUE;
    private String name;
    private LayoutInflater inflater;
    private ImageView load_failure_image; // 请求失败对应的空视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the grid setup below, which dereferences
        // mPullRefreshGridView.
        ViewUtils.inject(this);
        name = getIntent().getStringExtra("name");
        // A missing or empty "name" extra falls back to the app name as the title.
        if (TextUtils.isEmpty(name)) {
            name = getResources().getString(R.string.app_name);
        }
        settingActionBar();
        if (inflater == null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated without a parent so it can later be handed to the grid as its empty view when a
        // request fails.
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        // Only pull-down is enabled, so further pages come from onLastItemVisible rather than a
        // pull-up gesture.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true); // 顶部下拉和底部上拉到达极限时会有一个回弹效果。用此方法开关
        mPullRefreshGridView.getRefreshableView().setNumColumns(NUM_COLUMNS);
        // The f suffix makes 360 / 234 a float division (about 1.54) instead of the integer 1.
        adapter = new ZhengwuAdapter(this, mBitmapUtils, NUM_COLUMNS, 360 / 234f);
        mPullRefreshGridView.setAdapter(adapter);
        // Image loading pauses during flings but continues during ordinary scrolling.
        mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshGridView.setOnLastItemVisibleListener(this);
        mPullRefreshGridView.setOnRefreshListener(this);
        loadElectronicNewspaper();
    }

    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(name);
    }

    private void loadElectronicNewspaper() {
        // getUrl turns these pairs into the request URL; per and page together select which slice
        // of issues comes back.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "list");
        params.put("per", PER);
        params.put("page", pageno);
        params.put("db", "jamus");
        String url = Womedia.getInstance(this).getApp().getUrl("http://m.campusnews.example/api/epaper/posts.ashx", params);

        HttpUtils http = HttpUtilsClient.getHttpClient(this);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    NewsesSet set = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                    // Only error code "0" counts as success; any other code leaves the grid as it
                    // was, though the finally block still stops the indicator.
                    if (set != null && "0".equals(set.getError())) {
                        List<Newses> data = set.getData();
                        // A short page marks the end: page 3 returning 12 of 20 items sets
                        // pagecount to 3, so the next scroll to the end shows the last-page toast
                        // instead of loading page 4.
                        if (data == null || data.size() < PER) {
                            pagecount = pageno;
                        }
                        // Page 1, from the first load or a pull-to-refresh, replaces the whole
                        // list; later pages append to it.
                        if (pageno == 1) {
                            List<Newses> list = new ArrayList<Newses>();
                            for (Newses n : data) {
                                // Issues with no articles are dropped, which keeps the get(0) in
                                // onItemClick valid.
                                if (n.getList() != null && n.getList().size() > 0) {
                                    list.add(n);
                                }
                            }
                            adapter.setList(list);
                        } else {
                            if (data != null) {
                                for (Newses n : data) {
                                    if (n.getList() != null && n.getList().size() > 0) {
                                        adapter.getList().add(n);
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(ElectronicNewspaperActivity.this).toast(R.string.json_error);
                } finally {
                    // Runs on every success path, including a parse exception, so the refresh
                    // indicator always stops.
                    mPullRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failed page is asked for again at the next scroll to the end.
                if (pageno > 1) pageno--;
                // The grid shows this view only while its adapter is empty, so a failed later page
                // leaves the loaded items on screen.
                mPullRefreshGridView.setEmptyView(load_failure_image);
                load_null_image.setVisibility(View.GONE);
                mPullRefreshGridView.onRefreshComplete();
                Womedia.getInstance(ElectronicNewspaperActivity.this).toast(R.string.http_error);
            }
        });
    }

    @OnItemClick(R.id.pull_to_refresh_gridview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the first article of the tapped issue and passes it to the next screen as a JSON
        // string under "news".
        News news = adapter.getList().get(position).getList().get(0);
        Intent intent = new Intent(this, ShowElectronicNewspaperActivity.class);
        intent.putExtra("news", JsonParser.parseBeanToJson(news));
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    @Override
    public void onLastItemVisible() {
        // Loads the next page only while below the known last page; with pagecount still at
        // Integer.MAX_VALUE this always loads.
        if (pageno < pagecount) {
            pageno++;
            loadElectronicNewspaper();
        } else {
            Womedia.getInstance(this).toast(R.string.is_last_page);
            // No request is sent on this path, so the indicator has to be stopped here.
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // The current time, with the date and abbreviated fields, becomes the label for when the
        // list was last updated.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Reset before loading so the response is treated as page 1 and replaces the list; a last
        // page seen before no longer ends paging.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadElectronicNewspaper();
    }

    /**
     * Shared by the grid and the adapter so that item sizing matches the number of columns.
     */
    private static final int NUM_COLUMNS = 2;
    /**
     * Page size sent as "per"; it is also the count below which a page is taken as the last.
     */
    private static final int PER = 20;
}
