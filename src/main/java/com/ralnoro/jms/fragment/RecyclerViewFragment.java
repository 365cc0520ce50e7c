/*
 * Hosts a vertical video list in which one ExoPlayer and its StyledPlayerView move between rows. A
 * tap comes through onItemChildClick to startPlay. startPlay calls stopPlay to detach the view
 * from the old row, then attaches it to the tapped row's container and plays that video; mCurPos
 * records the row holding it. stopPlay also runs when the playing row leaves the window, on pause,
 * and when a new first page is loaded. onDestroyView releases the player. Subclasses fill the list
 * through initData.
 */
package com.ralnoro.jms.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ralnoro.jms.R;
import com.ralnoro.jms.adapter.OnItemChildClickListener;
import com.ralnoro.jms.adapter.VideoRecyclerViewAdapter;
import com.ralnoro.jms.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表基类：RecyclerView + VideoRecyclerViewAdapter，同一时间只在一个条目的 mPlayerContainer 里播放（ExoPlayer）。
 * 点条目的播放区域就播放该条；条目滑出屏幕或页面离开时停止
 */
public abstract class RecyclerViewFragment extends Fragment implements OnItemChildClickListener {
    protected RecyclerView mRecyclerView;
    /**
     * This is the same list object the adapter holds, so clear and addAll here change what it
     * shows.
     */
    protected List<Video> mVideos = new ArrayList<>();
    protected VideoRecyclerViewAdapter mAdapter;
    private ExoPlayer mPlayer;
    private StyledPlayerView mPlayerView;
    /** 正在播放的位置，-1 表示没有 */
    private int mCurPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new VideoRecyclerViewAdapter(mVideos);
        mAdapter.setOnItemChildClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Compares the player view's parent with the detached row's container, so only the
                // row holding the player stops playback; other rows scrolling away are ignored.
                if (mPlayerView != null && mPlayerView.getParent() == ((VideoRecyclerViewAdapter.VideoHolder) view.getTag()).mPlayerContainer) {
                    stopPlay();
                }
            }
        });
    }

    /**
     * 第一页数据：替换列表并停止当前播放
     */
    protected void initData(List<Video> videoList) {
        // Stops first, so the player view is not left in a row that will now show a different
        // video.
        stopPlay();
        mVideos.clear();
        mVideos.addAll(videoList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChildClick(int pos) {
        startPlay(pos);
    }

    /**
     * 把播放器放进该位置条目的 mPlayerContainer 并播放它的视频；该条目不在屏幕上时不做任何事
     */
    protected void startPlay(int position) {
        // Example: tapping row 2 while row 2 plays does nothing, and a position outside the list
        // is ignored.
        if (position == mCurPos || position < 0 || position >= mVideos.size()) return;
        View itemView = mRecyclerView.getLayoutManager().findViewByPosition(position);
        // findViewByPosition gives null for a row not laid out, so an off-screen position starts
        // nothing.
        if (itemView == null) return;
        stopPlay();
        // The player and its view are built together on the first play and reused after.
        if (mPlayer == null) {
            mPlayer = new ExoPlayer.Builder(getActivity()).build();
            mPlayerView = new StyledPlayerView(getActivity());
            mPlayerView.setPlayer(mPlayer);
        }
        ((VideoRecyclerViewAdapter.VideoHolder) itemView.getTag()).mPlayerContainer.addView(mPlayerView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayer.setMediaItem(MediaItem.fromUri(mVideos.get(position).getUrl()));
        mPlayer.prepare();
        // With playWhenReady set, playback begins as soon as preparation finishes.
        mPlayer.setPlayWhenReady(true);
        // Set last, so an early return above leaves the previous value in place.
        mCurPos = position;
    }

    private void stopPlay() {
        if (mPlayer != null) {
            mPlayer.stop();
            // mPlayerView is created together with mPlayer, so it is non-null here. It may have no
            // parent if it was already detached.
            ViewGroup parent = (ViewGroup) mPlayerView.getParent();
            if (parent != null) parent.removeView(mPlayerView);
        }
        // Reset even when there is no player, so a later startPlay never treats any row as
        // current.
        mCurPos = -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPlayer != null) {
            // stopPlay runs before release so the view is detached first. mPlayer is set to null,
            // so the next startPlay builds a new player and view.
            stopPlay();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
