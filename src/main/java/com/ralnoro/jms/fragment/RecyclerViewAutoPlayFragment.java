/*
 * Builds a paged video list on top of RecyclerViewFragment, using its mRecyclerView, mVideos,
 * mAdapter, initData and startPlay. loadNews requests 20 entries per page with a GET. It flattens
 * each Data group's videos into one list, and page 1 replaces the list and starts the first video,
 * while later pages are appended. A scroll listener acts each time scrolling stops: it plays the
 * first fully visible player. If the last item is fully visible after a downward scroll, it also
 * raises pageno and requests the next page.
 */
package com.ralnoro.jms.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.VideoRecyclerViewAdapter;
import com.ralnoro.jms.model.Data;
import com.ralnoro.jms.model.ResponseData;
import com.ralnoro.jms.model.Video;
import com.ralnoro.jms.utils.HttpUtilsClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAutoPlayFragment extends RecyclerViewFragment {

    /**
     * Holds the page to request next; it starts at 1, is raised before each load-more request and
     * is lowered again when that request fails.
     */
    int pageno = 1;
    private int pagecount = Integer.MAX_VALUE;

    @Override
    protected void initView(View view) {
        super.initView(view);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Records the direction of the last scroll step, read when scrolling stops, so a load
            // starts only after a downward scroll reaches the end.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滚动
                    autoPlayVideo(recyclerView);

                    // 判断是否到底
                    int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = linearLayoutManager.getItemCount();
                    // With 40 items loaded, a load starts when item 39 is fully visible and the
                    // last move was downward; an upward bounce at the end sets isSlidingToLast to
                    // false and loads nothing.
                    if (lastCompletelyVisibleItemPosition == itemCount - 1 && isSlidingToLast) {
                        //加载更多
                        pageno++;
                        loadNews();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // 大于0表示正在向下滚动
                    isSlidingToLast = true;
                } else {
                    // 小于等于0表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }

            /**
             * 自动播放可视区域内的视频
             *
             * @param recyclerView
             */
            private void autoPlayVideo(RecyclerView recyclerView) {
                if (recyclerView == null) return;

                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child == null) continue;

                    // The cast assumes the adapter stored a VideoHolder as each item view's tag; a
                    // null tag would throw on the next line.
                    VideoRecyclerViewAdapter.VideoHolder viewHolder = (VideoRecyclerViewAdapter.VideoHolder) child.getTag();

                    Rect bounds = new Rect();
                    viewHolder.mPlayerContainer.getLocalVisibleRect(bounds);
                    int height = viewHolder.mPlayerContainer.getHeight();
                    // The container is fully visible only when its visible rect spans its whole
                    // height; with a height of 300 and the bottom 120 pixels cut off,
                    // bounds.bottom is 180 and the child is skipped.
                    if (bounds.top == 0 && bounds.bottom == height) {
                        startPlay(viewHolder.mPosition);
                        //只播放第1个完全可视的
                        return;
                    }
                }
            }
        });
    }

    /**
     * 视图创建后加载第一页数据
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNews();
    }

    @Override
    protected void initData(List<Video> videoList) {
        super.initData(videoList);
        // Posted so that playback starts after the recycler view has laid out the new items.
        mRecyclerView.post(() -> startPlay(0));
    }

    private void loadNews() {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("action", "list");
        // The page size of 20 matches the check below, which treats a shorter reply as the last
        // page.
        params.put("per", 20);
        params.put("page", pageno);

        params.put("db", "jamus");

        String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.news-portal.example/api/c/shipin.ashx", params);
        HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseData<Video>>() {
                    }.getType();
                    ResponseData rData = (ResponseData) gson.fromJson(responseInfo.result, type);

                    //Error 为0正常返回
                    if (rData != null && "0".equals(rData.getError())) {
                        List items = rData.getData();
                        // items holds Data groups, not single videos, so this size test counts
                        // groups; for example, 12 groups returned for page 3 set pagecount to 3.
                        if (items == null || items.size() < 20) {
                            pagecount = pageno;
                        }
                        if (items != null && items.size() > 0) {
                            List videoList = new ArrayList<>();
                            // Each group's list is appended in reply order, giving one flat list
                            // of videos for this page.
                            for (Data data : (List<Data>) items) {
                                videoList.addAll(data.getList());
                            }

                            // Page 1 replaces the list through initData, which also starts the
                            // first video; later pages are appended and the whole adapter is
                            // refreshed.
                            if (pageno == 1) {
                                initData(videoList);
                            } else {
                                mVideos.addAll(videoList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from updating the list ends here with one
                    // toast, and unlike in onFailure, pageno is not lowered.
                    Womedia.getInstance(getActivity()).toast(R.string.json_error);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failed page is asked for again at the next scroll to the end.
                if (pageno > 1) pageno--;
                Womedia.getInstance(getActivity()).toast(R.string.http_error);
            }
        });
    }


}
