/*
 * Reorders channels by drag: a long press stores the cell and its position and enlarges it. While
 * a drag is active the grid takes every touch and moves the cell by the finger's offset from the
 * down point. On release it restores the cell and moves the channel in the adapter's list to the
 * cell under the finger.
 */
package com.ralnoro.jms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnoro.jms.adapter.DragViewAdapter;
import com.ralnoro.jms.model.NewsClassify;

import java.util.List;

/**
 * Channel grid of the channel editor. A long press lifts a cell, which follows the finger; where
 * it is dropped, the channel moves to that place in the DragViewAdapter's list.
 */
public class DragGridView extends GridView {
	private View dragView;
	private int dragPosition = INVALID_POSITION;
	/**
	 * Coordinates of the last ACTION_DOWN, the origin the drag translation is measured from.
	 */
	private float downX, downY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				dragView = view;
				view.setAlpha(0.6f);
				view.setScaleX(1.1f);
				view.setScaleY(1.1f);
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		// Once a drag has begun, every later event goes to this view's onTouchEvent, so child
		// views and scrolling don't see it.
		return dragView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationX(ev.getX() - downX);
			dragView.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
			dragView.setAlpha(1f);
			dragView.setScaleX(1f);
			dragView.setScaleY(1f);
			// Taken before dragView is cleared; INVALID_POSITION when released between or outside
			// cells, and then nothing moves.
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			dragView = null;
			// CANCEL only restores the cell's look; only an UP on another cell reorders.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != dragPosition) {
				DragViewAdapter adapter = (DragViewAdapter) getAdapter();
				List<NewsClassify> list = adapter.getChannelLst();
				// Remove then insert shifts the others: dragging 0 to 2 in [A,B,C,D] gives
				// [B,C,A,D].
				list.add(target, list.remove(dragPosition));
				adapter.notifyDataSetChanged();
			}
			break;
		}
		return true;
	}
}
