package com.ralnoro.jms.adapter;

import android.app.Activity;

import com.lidroid.xutils.BitmapUtils;

/**
 * 电子报期刊网格：与政务网格相同（封面 + 标题，按列数和宽高比排布），沿用 ZhengwuAdapter
 */
public class ElectronicAdatper extends ZhengwuAdapter {

	public ElectronicAdatper(Activity mActivity, BitmapUtils bitmapUtils, int numColumns, float proportion) {
		super(mActivity, bitmapUtils, numColumns, proportion);
	}
}
