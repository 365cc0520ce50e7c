/*
 * Adds only a constructor; row binding is entirely NewsAdapter's.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 专题列表：专题下的新闻分组行，沿用 NewsAdapter（专题 id 只用于请求，行本身不需要）
 */
public class SpecialAdapter extends NewsAdapter {
	public SpecialAdapter(Context context, BitmapUtils mBitmapUtils, String topicid) {
		super(context, mBitmapUtils);
	}
}
