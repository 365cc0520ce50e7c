package com.ralnoro.jms.fragment;

/**
 * 视频标签页：自动播放的视频列表
 */
public class SeamlessPlayFragment extends RecyclerViewAutoPlayFragment {
}
