/*
 * Lists live broadcasts from a remote list service, 20 rows per page, with pull-to-refresh from
 * the top and paging when the last row becomes visible. When the view is created, InitAsyncTask
 * picks either a network fetch or rows read from the local database by InitFromDb, based on the
 * time of the last stored refresh. loadNews asks for page pageno: page 1 replaces the adapter's
 * rows, saves the refresh time and rewrites the cached rows on the app's executor, while later
 * pages are appended. pageno and pagecount together decide whether reaching the end requests
 * another page.
 */
package com.ralnoro.jms.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.WomediaApplication;
import com.ralnoro.jms.WomediaConstants;
import com.ralnoro.jms.activity.LiveActivity;
import com.ralnoro.jms.adapter.LiveNewAdapter;
import com.ralnoro.jms.model.LiveIndexItem;
import com.ralnoro.jms.model.LiveIndexNew;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.DensityUtil;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.SPCommonUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LiveAllFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Filled by ViewUtils.inject in onCreateView from the inflated layout, so it is null before
     * that call.
     */
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    private LiveNewAdapter mNewsAdapter;
    private long lastTime;
    private WomediaApplication app;
    private BitmapUtils mBitmapUtils;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    /**
     * Inflated on its own and not attached to the layout; it only appears as the list's empty view
     * after a network failure.
     */
    private ImageView load_failure_image;
    /**
     * Both task references are kept so onDestroy can cancel whichever has started.
     */
    private InitAsyncTask mInitAsyncTask;
    private InitFromDb mInitFromDb;
    private DbUtils db;

    /**
     * 1-based page the next loadNews asks for; raised before a paging request and lowered again
     * when that request fails.
     */
    private int pageno = 1;
    /**
     * Highest page that may be requested; MAX_VALUE means no short page has been seen since the
     * last reset.
     */
    private int pagecount = Integer.MAX_VALUE;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root layout attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_live_new_layout, null);
        load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);

    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        app = Womedia.getInstance(getActivity()).getApp();
        db = app.getDb();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WomediaApplication womediaApplication = Womedia.getInstance(getActivity()).getApp();
        womediaApplication.setMetric(dm);
        // Row image height is a third of the screen height minus 80 dp; for example, if dp2px
        // returns 240 on a 1920-pixel-high screen, (1920 - 240) / 3 = 560.
        int convertImageHeight = (womediaApplication.getMetric().heightPixels - DensityUtil.dp2px(getActivity(), 80)) / 3;

        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        mNewsAdapter = new LiveNewAdapter(getActivity(), convertImageHeight);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // Image loading pauses during flings but not during ordinary scrolling.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);

        // A new view starts a new, empty list at page 1; a paused screen keeps its rows and its page.
        pageno = 1;
        // The task's background step is empty; its onPostExecute runs later on the main thread,
        // after this method returns, and makes the network-or-cache choice there.
        mInitAsyncTask = new InitAsyncTask();
        mInitAsyncTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps a cancelled AsyncTask's onPostExecute from running, so neither task
        // touches the adapter after the fragment is destroyed.
        if (mInitFromDb != null)
            mInitFromDb.cancel(true);
        if (mInitAsyncTask != null)
            mInitAsyncTask.cancel(true);

    }

    @OnItemClick(R.id.pull_to_refresh_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WomediaConstants.readNewsItem = position;
        // Row positions from the pull-to-refresh list include its header row, so position - 1
        // indexes the adapter's list.
        LiveIndexItem item = mNewsAdapter.getList().get(position - 1);

        Intent intent = new Intent(getContext(), LiveActivity.class);
        intent.putExtra("category", item.getID());
        intent.putExtra("sharelink", item.getShare_url());
        intent.putExtra("title", item.getPost_title());
        intent.putExtra("articleId", item.getArticle_id());
        intent.putExtra("des", item.getPost_content());
        intent.putExtra("ali_url", item.getAli_url());

        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);

    }

    private void loadNews() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("action", "list");
        // The per-page size of 20 must match the 20 used in onSuccess to detect the last page;
        // change both together.
        params.put("per", 20);
        params.put("page", pageno);
        params.put("overid", "6");
        params.put("db", "jamus");
        String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsapi.example/api/zhibo/zhibolist.ashx", params);
        LogUtils.d("----all------+++" + url);
        HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("----------+++" + responseInfo.result);
                try {
                    // A malformed body makes Gson throw, which the catch below turns into the
                    // json_error toast.
                    LiveIndexNew lin = new Gson().fromJson(responseInfo.result, LiveIndexNew.class);
                    if (lin != null && "0".equals(lin.getError())) {
                        final List<LiveIndexItem> liveIndexItems = lin.getData();
                        // Example: page 3 returning 7 rows sets pagecount to 3, so the next
                        // onLastItemVisible shows is_last_page instead of requesting page 4; a
                        // full page of 20 leaves pagecount unchanged.
                        if (liveIndexItems == null || liveIndexItems.size() < 20)
                            pagecount = pageno;
                        if (pageno == 1) {
                            // Saved on every successful page 1, even an empty one; InitAsyncTask
                            // compares against this time when a view is next created.
                            SPCommonUtil.saveAllLiveRefreshLastTime(getActivity(), System.currentTimeMillis());
                            if (liveIndexItems != null && liveIndexItems.size() > 0) {
                                // An empty or missing first page skips this block, leaving both
                                // the rows shown and the database cache as they were.
                                mNewsAdapter.setList(liveIndexItems);
                                // Replace the cached first page in the database
                                app.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs off the main thread; deleting first leaves only
                                            // the newest first page in the cache, and a
                                            // DbException from saveAll after the delete leaves the
                                            // cache empty until the next save.
                                            db.deleteAll(LiveIndexItem.class);
                                            if (liveIndexItems != null && liveIndexItems.size() > 0) {
                                                db.saveAll(liveIndexItems);
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {

                            if (liveIndexItems != null)
                                for (LiveIndexItem tmpNewsItem : liveIndexItems) {
                                    // Later pages are added straight into the list returned by
                                    // getList; the single notifyDataSetChanged below redraws for
                                    // both branches.
                                    mNewsAdapter.getList().add(tmpNewsItem);
                                }
                        }
                        mNewsAdapter.notifyDataSetChanged();
                        load_null_image.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                } finally {
                    // Ends the pull indicator both after success and after a parse failure.
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failed page is asked for again at the next scroll to the end.
                if (pageno > 1) pageno--;
                // The failure image becomes the list's empty view and load_null_image is hidden,
                // so at most one placeholder shows.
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
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting pagecount lets paging start again even after an earlier short page had ended
        // it.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadNews();
    }

    @Override
    public void onLastItemVisible() {
        // Example: with pageno 2 and pagecount still MAX_VALUE, pageno becomes 3 and page 3 is
        // requested.
        if (pageno < pagecount) {

            pageno++;
            loadNews();

        } else {
            Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
            // Ends any pull indicator even though no request is sent.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Defers the network-or-cache choice to the main thread after view setup; its background step
     * does no work.
     */
    class InitAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have been detached before this runs; the guard skips all work then.
            if (isAdded()) {
                long cTime = System.currentTimeMillis();
                long lastRefresh = SPCommonUtil.getAllLiveRefreshLastTime(getActivity());
                // Fetch from the network only when the last refresh is at least 10 minutes old
                // (600,000 ms) and either checkNetworkInfo() is not 1 or no refresh time was ever
                // stored (lastRefresh <= 0). Otherwise show the database cache, which starts empty if
                // nothing was saved yet.
                if (cTime - lastRefresh >= 10 * 60 * 1000L && (app.checkNetworkInfo() != 1 || lastRefresh <= 0)) {
                    loadNews();
                } else {
                    // Examples: no stored time always goes to the network; a refresh 5 minutes
                    // old, or one 15 minutes old when checkNetworkInfo() returns 1, reads the
                    // cache instead.
                    mInitFromDb = new InitFromDb();
                    mInitFromDb.execute();
                }
            }
        }
    }

    /**
     * Reads the cached first page on a background thread and shows it on the main thread.
     */
    class InitFromDb extends AsyncTask<Void, Void, List<LiveIndexItem>> {

        @Override
        protected List<LiveIndexItem> doInBackground(Void... params) {
            List<LiveIndexItem> cacheDatas = new ArrayList<>();
            try {
                // The cache holds the last first page saved by loadNews; a DbException here yields
                // an empty list instead of an error.
                List<LiveIndexItem> news = db.findAll(LiveIndexItem.class);
                if (news != null)
                    for (LiveIndexItem item : news) {
                        cacheDatas.add(item);
                    }
            } catch (DbException e) {
                e.printStackTrace();
            }
            return cacheDatas;
        }


        @Override
        protected void onPostExecute(List<LiveIndexItem> cacheDatas) {
            if (isAdded()) {
                // Cached rows, possibly none, replace the adapter's list; pageno stays 1, so the
                // next scroll to the end requests page 2 from the network and appends it.
                mNewsAdapter.setList(cacheDatas);
                mNewsAdapter.notifyDataSetChanged();
                load_null_image.setVisibility(View.GONE);
            }
        }
    }
}
