/*
 * Shows the signed-in user's invite records in a SwipeRecyclerView inside a pull-to-refresh
 * layout. onViewCreated sets up the views, onActivityCreated attaches the adapter and starts the
 * first fetch, so the recycler view must already exist when loadData first runs. Pull-to-refresh
 * and load-more both call loadData, which sends one GET and, on success, replaces the whole of
 * mInviteRecordList and passes it to the adapter. Both network callbacks end by stopping the
 * refresh spinner.
 */
package com.ralnoro.jms.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.adapter.InviteRecyclerAdapter;
import com.ralnoro.jms.model.InviteRecord;
import com.ralnoro.jms.model.InviteRecordSet;
import com.ralnoro.jms.utils.HttpUtilsClient;
import com.ralnoro.jms.utils.JsonParser;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请 邀请记录列表
 */

public class InviteRecordFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, SwipeRecyclerView.LoadMoreListener {
    /**
     * The hosting activity, captured in onCreateView and used for the layout manager, URL building
     * and the HTTP client.
     */
    private Context mContext;
    private SwipeRefreshLayout mRefreshLayout;
    private SwipeRecyclerView mRecyclerView;
    private InviteRecyclerAdapter mInviteRecyclerAdapter;
    /**
     * Owned by the fragment: each successful reply clears and refills this one instance, and the
     * same instance is handed to the adapter every time.
     */
    private List<InviteRecord> mInviteRecordList = new ArrayList<>();
    /**
     * Set when a load starts, not when it succeeds, so loadDataOnce fetches at most once per created
     * view even if that first request fails.
     */
    private boolean hasLoadedData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Reset for every created view, so a view created again after being destroyed fetches
        // again through loadDataOnce.
        hasLoadedData = false;

        return inflater.inflate(R.layout.fragment_invite_record, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        mRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setItemPrefetchEnabled(false);
        mRecyclerView.setLayoutManager(linearLayoutManager);// 布局管理器。
        DefaultItemDecoration mDivider = new DefaultItemDecoration(getResources().getColor(R.color.theme_gray_color));
        mRecyclerView.addItemDecoration(mDivider);// 分割线。

        mRecyclerView.setOnItemClickListener(this);// 点击监听。
        mRecyclerView.useDefaultLoadMore(); // 使用默认的加载更多的View。
        mRecyclerView.setLoadMoreListener(this);// 加载更多的监听。
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here rather than in onViewCreated, which runs earlier and has
        // already set mRecyclerView.
        mInviteRecyclerAdapter = new InviteRecyclerAdapter(mContext);
        mRecyclerView.setAdapter(mInviteRecyclerAdapter);

        loadDataOnce();

    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // No page number is sent, so load-more fetches the same full list as a refresh and
        // replaces the rows instead of appending to them.
        loadData();
    }

    @Override
    public void onItemClick(View itemView, int position) {
    }

    private void loadDataOnce() {
        if (!hasLoadedData) {
            loadData();
        }
    }

    private void loadData() {
        hasLoadedData = true;
        if (mRefreshLayout != null) {
            // The spinner is shown for the first load, pull-to-refresh and load-more alike.
            mRefreshLayout.setRefreshing(true);
        }

        // Precondition: the app must hold a user object here; a null user throws before any
        // request is sent.
        String uid = Womedia.getInstance(mContext).getApp().getUser_2().getUser_id();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("action", "list");
        params.put("uid", uid);
        params.put("db", "jamus");


        String url = Womedia.getInstance(mContext).getApp().getUrl("http://m.newsapi.example/api/c/yaoqing.ashx", params);
        HttpUtilsClient.getHttpClient(mContext).send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            InviteRecordSet inviteRecordSet = JsonParser.parseJsonStrToBean(responseInfo.result, InviteRecordSet.class);
                            // Success needs both a parsed object and an error field equal to the
                            // string "0"; a null result or any other value takes the else branch
                            // and keeps the rows already shown.
                            if (inviteRecordSet != null && "0".equals(inviteRecordSet.getError())) {
                                List<InviteRecord> inviteRecordList = inviteRecordSet.getData();
                                // Cleared before the null check, so a successful reply with no
                                // data array empties the list on screen.
                                mInviteRecordList.clear();
                                if (inviteRecordList != null) {
                                    mInviteRecordList.addAll(inviteRecordList);
                                }
                                mInviteRecyclerAdapter.setData(mInviteRecordList);

                                mInviteRecyclerAdapter.notifyDataSetChanged();

                                // In SwipeRecyclerView's loadMoreFinish(dataEmpty, hasMore)
                                // hasMore is false on every path, so the footer never offers
                                // another page; only the first flag changes, true when the reply
                                // held no records.
                                if (inviteRecordList != null && inviteRecordList.size() != 0) {
                                    mRecyclerView.loadMoreFinish(false, false);
                                } else {
                                    mRecyclerView.loadMoreFinish(true, false);// 加载数据完成，但是没有更多数据了。
                                }
                            } else {
                                mRecyclerView.loadMoreFinish(false, false);

                            }
                        } catch (Exception e) {

                        } finally {
                            // The finally block also runs when parsing throws, so the spinner
                            // always stops after a reply arrives.
                            mRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String error) {
                        // After a network failure the rows already shown stay as they were.
                        mRefreshLayout.setRefreshing(false);
                        mRecyclerView.loadMoreFinish(false, false);

                    }
                });
    }

}
