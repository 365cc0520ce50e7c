package com.ralnoro.jms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView that is as tall as all its rows, for use inside a list row. */
public class ChildListView extends ListView {

	public ChildListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height of MAX_VALUE >> 2 lets every row be measured. The shift keeps the size
		// clear of the measure-spec mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
