/*
 * Adds nothing but a constructor, so activity rows bind exactly as NewsAdapter binds news rows.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 活动列表：与新闻列表相同的分组行（List&lt;Newses&gt;），沿用 NewsAdapter
 */
public class HuodongAdapter extends NewsAdapter {

	public HuodongAdapter(Context context, BitmapUtils mBitmapUtils) {
		super(context, mBitmapUtils);
	}
}
