/*
 * Builds the channel bar lazily: frame adds one FrameLayout child holding the underline at index 0
 * and the cell row at index 1, and later lookups reach them by those indices. setAdapter registers
 * a DataSetObserver, so every data change rebuilds the cells in fillCells, which also resets the
 * selection to the first cell. setCurrentItem recolours the old and new cell names and, after
 * layout, sizes and moves the underline to the new cell; oldPosition holds the selection.
 */
package com.ralnoro.jms.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.adapter.NavigationAdapter;

/**
 * The channel bar: one cell per NavigationAdapter row in a LinearLayout at index 1 of a
 * FrameLayout, over an underline at index 0. The current channel is red and underlined; a tapped
 * cell is reported to OnItemClickListener.click(position). The bar rebuilds when the adapter changes.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {
	private static final int SELECTED = Color.parseColor("#f53f31");
	private static final int NORMAL = Color.parseColor("#333333");
	private NavigationAdapter adapter;
	private OnItemClickListener listener;
	private int oldPosition;
	/**
	 * One observer reused across adapters, so setAdapter can unregister it from the previous one.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillCells();
		}
	};

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Creates the child tree on first use; the indices used by cells() and setCurrentItem depend
	 * on this add order.
	 */
	private FrameLayout frame() {
		if (getChildCount() == 0) {
			FrameLayout frame = new FrameLayout(getContext());
			View line = new View(getContext());
			line.setBackgroundColor(SELECTED);
			// Width starts at 0 until setCurrentItem sizes it; the height is 2 dp, for example 4
			// px at density 2.0.
			frame.addView(line, new FrameLayout.LayoutParams(0, (int) (2 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
			frame.addView(new LinearLayout(getContext()), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		return (FrameLayout) getChildAt(0);
	}

	private LinearLayout cells() {
		return (LinearLayout) frame().getChildAt(1);
	}

	public void setAdapter(NavigationAdapter adapter) {
		if (this.adapter != null) {
			// Without this, the old adapter would still rebuild this bar on its changes.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillCells();
	}

	private void fillCells() {
		LinearLayout cells = cells();
		cells.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No view is recycled: null is passed as convertView, since the old cells were just
			// removed.
			View cell = adapter.getView(i, null, cells);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.click(position);
					}
				}
			});
			// A positive width fixes every cell's width; zero or less lets each cell wrap its
			// content.
			int width = adapter.getConvertViewWidth();
			cells.addView(cell, new LinearLayout.LayoutParams(width > 0 ? width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The old index points at cells that no longer exist, so the selection restarts at the
		// first cell.
		oldPosition = 0;
		setCurrentItem(0);
	}

	private void setCellColor(int position, int color) {
		View cell = cells().getChildAt(position);
		// Positions past the last cell, and cells without a column_name view, are skipped.
		TextView name = cell == null ? null : (TextView) cell.findViewById(R.id.column_name);
		if (name != null) {
			name.setTextColor(color);
		}
	}

	/** Marks position as the current channel and moves the underline under it. */
	public void setCurrentItem(int position) {
		setCellColor(oldPosition, NORMAL);
		setCellColor(position, SELECTED);
		oldPosition = position;
		final View cell = cells().getChildAt(position);
		final View line = frame().getChildAt(0);
		if (cell != null) {
			// Posted so it runs after layout; before layout a new cell's width and left are still
			// 0.
			post(new Runnable() {
				@Override
				public void run() {
					line.getLayoutParams().width = cell.getWidth();
					line.setLayoutParams(line.getLayoutParams());
					// A cell with left 240 and width 120 gets a 120 px line shifted 240 px right.
					line.setTranslationX(cell.getLeft());
				}
			});
		}
	}

	public void setOldPosition(int oldPosition) {
		// Only changes which cell the next setCurrentItem returns to the normal colour.
		this.oldPosition = oldPosition;
	}

	/** Clears the highlight of the first cell, which setAdapter marks as current. */
	public void resetFirstTextColor() {
		// Only the colour changes; the underline stays under the first cell and oldPosition keeps
		// its value.
		setCellColor(0, NORMAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void click(int position);
	}
}
