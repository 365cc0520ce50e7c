/*
 * Shows the reply stream for one live category, named by the "category" argument, in a
 * pull-to-refresh list that pages 20 rows at a time. Each created view gets a new adapter and
 * HttpUtils client and requests the current page at once; pull-to-refresh reloads page 1 and
 * reaching the last row appends the next page. pageno and pagecount track paging the same way as
 * in the other list screens. One MediaPlayer lives for the fragment's whole lifetime, is handed to
 * each new adapter and is released in onDestroy.
 */
package com.ralnoro.jms.fragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.LiveAdapter;
import com.ralnoro.jms.model.Live;
import com.ralnoro.jms.model.LiveItem;
import com.ralnoro.jms.utils.AudioPlayer;
import com.ralnoro.jms.utils.BitmapUtilsClient;
import com.ralnoro.jms.utils.JsonParser;

import java.util.List;

public class LiveContentFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView mPullRefreshListView;
    private LiveAdapter adapter;
    private BitmapUtils mBitmapUtils;
    @ViewInject(R.id.load_null_image)
    private ImageView load_null_image;
    private HttpUtils httputils;
    @ViewInject(R.id.pull_fl)
    private FrameLayout pull_fl;
    private ImageView load_failure_image;
    private MediaPlayer mediaPlayer;

    /**
     * 1-based page the next loadLive requests; lowered again when a paging request fails.
     */
    private int pageno = 1;
    /**
     * Highest page allowed; set to pageno when a page returns fewer than 20 rows, reset by
     * pull-to-refresh.
     */
    private int pagecount = Integer.MAX_VALUE;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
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
        pull_fl.setBackgroundColor(getResources().getColor(R.color.live_bg_grey));
        // Hidden from the start; no code in this fragment makes it visible again.
        load_null_image.setVisibility(View.GONE);
        mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
        mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
        mBitmapUtils.configThreadPoolSize(20);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

        // The same player instance is shared with the adapter, and onDestroy stops and releases
        // it. A view made again keeps the fragment's one player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        adapter = new LiveAdapter(getActivity(), mBitmapUtils, "", mediaPlayer);
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);

        // A new client for each view; the default expiry for its cached GET responses is set to
        // 3000 ms.
        httputils = new HttpUtils();
        httputils.configDefaultHttpCacheExpiry(3000);
        // Requests whatever page pageno holds, which is 1 for a newly created fragment.
        loadLive();
    }

    @Override
    public void onLastItemVisible() {
        // Example: after page 2 returned 20 rows pagecount is still MAX_VALUE, so page 3 is
        // requested; after a short page 2 the last-page toast shows instead.
        if (pageno < pagecount) {

            pageno++;
            loadLive();

        } else {
            Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting both lets paging resume after an earlier short page had ended it.
        pageno = 1;
        pagecount = Integer.MAX_VALUE;
        loadLive();
    }

    private void loadLive() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("action", "list");
        // Precondition: the fragment must have arguments holding "category"; without arguments
        // getArguments() returns null and this line throws before any request.
        params.put("category", getArguments().getString("category"));
        params.put("page", pageno);
        params.put("per", 20);
        params.put("db", "jamus");
        String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsapi.example/api/zhibo/phone/reply.ashx", params);

        httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Live live = JsonParser.parseJsonStrToBean(responseInfo.result, Live.class);
                    // Here the error field is numeric and 0 means success; a null parse result
                    // makes getError throw, and the catch turns that into the json_error toast.
                    if (live.getError() == 0) {
                        List<LiveItem> liveItemList = live.getData();
                        if (liveItemList == null || liveItemList.size() < 20)
                            pagecount = pageno;
                        // Page 1 hands the list to setList as it came, even when null or empty.
                        if (pageno == 1)
                            adapter.setList(liveItemList);
                        else {
                            if (liveItemList != null)
                                for (LiveItem liveItem : liveItemList) {
                                    // Later pages are appended into the adapter's own list, which
                                    // the notifyDataSetChanged below then redraws.
                                    adapter.getList().add(liveItem);
                                }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                } finally {
                    // Ends the pull indicator after both success and parse failure.
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failed page is asked for again at the next scroll to the end.
                if (pageno > 1) pageno--;
                // The failure image shows only while the list has no rows, as the list's empty
                // view.
                mPullRefreshListView.setEmptyView(load_failure_image);
                mPullRefreshListView.onRefreshComplete();
                Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the AudioPlayer instance as well as this player; after release the adapter's
        // shared player cannot be used again.
        if (mediaPlayer != null) {
            AudioPlayer.newInstance().stop();
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
