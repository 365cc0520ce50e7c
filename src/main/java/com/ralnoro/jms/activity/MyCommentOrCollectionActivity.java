/*
 * Lists the user's own comments (type 0) or collections (type 1) in a pull-to-refresh list, 20
 * groups per page. Pulling from the top resets to page 1 and reloads, and reaching the last row
 * loads the next page until pagecount is reached. pageno and pagecount are the state shared
 * between these callbacks and load(). Each reply is parsed into a NewsesSet and groups with no
 * items are dropped. Tapping a row opens a live, special or web-view screen, chosen by the first
 * item's label.
 */
package com.ralnoro.jms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.NewsAdapter;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.model.NewsesSet;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.pull_to_refresh_listview_layout)
public class MyCommentOrCollectionActivity extends ActionBarBaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    /**
     * Not injected: it is inflated in onCreate and becomes the list's empty view only after a
     * failed request.
     */
    private ImageView load_failure_image;
    @ViewInject(R.id.alert_tv)
    private TextView alert_tv;
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    private HttpUtils httpUtils;
    private NewsAdapter mNewsAdapter;
    private BitmapUtils mBitmapUtils;
    /**
     * One-based number of the page last requested.
     */
    private int pageno = 1;
    /**
     * MAX_VALUE means the last page is still unknown; load() lowers it to pageno when a page comes
     * back short.
     */
    private int pagecount = Integer.MAX_VALUE;
    /**
     * Read from the intent with default 0; any value other than 0 or 1 leaves loadData with a null
     * URL.
     */
    private int type;
    private String userId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent it = getIntent();
        type = it.getIntExtra("type", 0);
        userId = it.getStringExtra("userId");
        settingActionBar();
        // Inflated with no parent so it can be handed to setEmptyView later.
        load_failure_image = (ImageView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.load_failure_image_layout, null);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        httpUtils = HttpUtilsClient.getHttpClient(this);
        // Cached GET replies expire almost at once, so refreshes and page loads fetch fresh data.
        httpUtils.configDefaultHttpCacheExpiry(500);
        // Only pull-down is enabled; further pages come from onLastItemVisible instead of a pull
        // from the end.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mNewsAdapter = new NewsAdapter(this, mBitmapUtils);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // Image loading keeps running during normal scrolling and pauses only during a fling.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        // The first request is for page 1.
        loadData();
    }

    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCommentOrCollectionActivity.this.finish();
                MyCommentOrCollectionActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.submit_icon);
        actionBarTitle.setVisibility(View.VISIBLE);

        // Any type other than 1 gets the comments title.
        if (type == 1)
            actionBarTitle.setText(R.string.my_collection);
        else
            actionBarTitle.setText(R.string.my_comment);
    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The list's refresh header takes position 0, so position 1 maps to adapter index 0. Only
        // the first News of the tapped group is opened, which relies on load() dropping empty
        // groups.
        News news = mNewsAdapter.getList().get(position - 1).getList().get(0);

        Intent it;
        // Label "3" opens the live screen and "2" the special screen; any other label, null
        // included, opens the web view.
        if ("3".equals(news.getLabel())) {
            it = new Intent(this, LiveActivity.class);
            it.putExtra("category", news.getKeys());
            it.putExtra("ali_url", news.getAli_url());
        } else if ("2".equals(news.getLabel())) {
            it = new Intent(this, SpecialActivity.class);
            it.putExtra("topicid", news.getKeys());
        } else {
            it = new Intent(this, NewsWebviewActivity.class);
            it.putExtra("id", news.getId());
            it.putExtra("link", news.getLink());
            it.putExtra("iscomment", news.isIscomment());
        }

        it.putExtra("title", news.getTitle());
        startActivity(it);
        overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }

    private void loadData() {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        // The page size here must match the "< 20" check in load() that detects the last page.
        params.put("per", 20);
        params.put("page", pageno);

        params.put("user_id", userId);
        params.put("db", "jamus");
        String url = null;
        // The type decides both the endpoint and its action value.
        if (type == 0) {
            // type = 0我的评论
            params.put("action", "mylist");
            url = Womedia.getInstance(this).getApp().getUrl("http://m.newsapp.example/api/c/comments.ashx", params);
        } else if (type == 1) {
            // type = 1我的收藏
            params.put("action", "list");
            url = Womedia.getInstance(this).getApp().getUrl("http://m.newsapp.example/api/c/user_collection.ashx", params);
        }
        load(url);
    }

    private void load(String url) {
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            NewsesSet mNewsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
                            // A null parse returns early, but the finally block still stops the
                            // refresh indicator.
                            if (mNewsesSet == null) {
                                return;
                            }
                            if ("0".equals(mNewsesSet.getError())) {
                                List<Newses> newsesList = mNewsesSet.getData();
                                // A short page marks the end; for example, if page 3 returns 12
                                // groups, pagecount becomes 3 and the next scroll to the end only
                                // shows the last-page toast.
                                if (newsesList == null || newsesList.size() < 20) {
                                    pagecount = pageno;
                                }
                                // Page 1 replaces the whole list, which is what makes a
                                // pull-to-refresh discard the old rows; later pages append.
                                if (pageno == 1) {
                                    List<Newses> newses = new ArrayList<Newses>();
                                    if (newsesList != null) {
                                        for (Newses nses : newsesList) {
                                            // Groups with a null or empty list are skipped,
                                            // because onItemClick reads item 0 of each group.
                                            if (nses.getList() == null || nses.getList().size() <= 0) {
                                                continue;
                                            }
                                            newses.add(nses);
                                        }
                                    }
                                    mNewsAdapter.setList(newses);
                                } else {
                                    if (newsesList != null) {
                                        for (Newses nses : newsesList) {
                                            if (nses.getList() != null && nses.getList().size() > 0) {
                                                mNewsAdapter.getList().add(nses);
                                            }
                                        }
                                    }
                                }
                                mNewsAdapter.notifyDataSetChanged();
                                // The empty message depends on the adapter's total, not on this
                                // page alone.
                                if (mNewsAdapter.getList().size() == 0) {
                                    alert_tv.setVisibility(View.VISIBLE);

                                    if (type == 0) {
                                        alert_tv.setText(R.string.comment_list_null);
                                    } else if (type == 1) {
                                        alert_tv.setText(R.string.collection_list_null);
                                    }
                                } else {
                                    alert_tv.setVisibility(View.GONE);
                                }
                                // The placeholder image is hidden only when this reply held at
                                // least one group.
                                if (newsesList != null && newsesList.size() > 0) {
                                    load_null_image.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            Womedia.getInstance(MyCommentOrCollectionActivity.this).toast(R.string.json_error);
                        } finally {
                            // Stops the refresh indicator whether parsing succeeded, failed, or
                            // returned a nonzero error.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failed page is asked for again at the next scroll to the end.
                        if (pageno > 1) pageno--;
                        // The failure image becomes the empty view, so it is seen only if the list
                        // holds no rows.
                        mPullRefreshListView.setEmptyView(load_failure_image);
                        load_null_image.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                        Womedia.getInstance(MyCommentOrCollectionActivity.this).toast(R.string.http_error);
                    }
                }
        );
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadData();
    }

    @Override
    public void onLastItemVisible() {
        // For example, with pageno 2 and pagecount 2, no request is sent and the last-page toast
        // is shown instead.
        if (pageno < pagecount) {
            pageno++;
            loadData();
        } else {
            Womedia.getInstance(this).toast(R.string.is_last_page);
            // Stops any indicator that the scroll may have started, since no request will arrive
            // to stop it.
            mPullRefreshListView.onRefreshComplete();
        }
    }

}
