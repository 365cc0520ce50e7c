/*
 * Shifts every ZhengwuAdapter position by one, so the parent's first entry never becomes a cell.
 * On each notifyDataSetChanged, that entry is handed to the host activity.
 */
package com.ralnoro.jms.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.activity.ElectroicActivity;
import com.ralnoro.jms.model.News;

/**
 * 电子报期刊网格：与政务网格相同（封面 + 标题，按列数和宽高比排布），沿用 ZhengwuAdapter。
 * 第一期是页面上方的大封面（ElectroicActivity.setContent），网格从第二期开始，所以格子 n 是第 n+1 期。
 */
public class ElectronicAdatper extends ZhengwuAdapter {
	private final Activity mActivity;

	public ElectronicAdatper(Activity mActivity, BitmapUtils bitmapUtils, int numColumns, float proportion) {
		super(mActivity, bitmapUtils, numColumns, proportion);
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		// Example: five entries give four cells. With zero entries, the result is clamped to zero
		// instead of -1.
		return Math.max(0, super.getCount() - 1);
	}

	@Override
	public Object getItem(int position) {
		// Grid position 0 maps to parent position 1; getView uses the same shift so rows and items
		// stay aligned.
		return super.getItem(position + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position + 1, convertView, parent);
	}

	@Override
	public void notifyDataSetChanged() {
		// The header is updated before the parent's notify, and only when the list has entries and
		// the host is ElectroicActivity. Otherwise only the grid refreshes.
		if (getList() != null && !getList().isEmpty() && mActivity instanceof ElectroicActivity) {
			// The header shows the first News of the first entry's inner list.
			News first = getList().get(0).getList().get(0);
			((ElectroicActivity) mActivity).setContent(first.getPic(), first.getTitle());
		}
		super.notifyDataSetChanged();
	}
}
