/*
 * Builds the cells of a horizontal category bar, one text cell per NewsClassify showing its
 * getCart() value. When a parent width has been supplied through setParentWidth before the first
 * getView, the first inflated cell is measured once and its width is stretched so that a whole
 * number of cells exactly fills the parent. The resulting cell width and visible cell count are
 * exposed through getConvertViewWidth and getShowViewNum. notifyItemDataChange rewrites one cell's
 * label in place without rebuilding the bar.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.view.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends BaseAdapter {
	private Context context;
	private List<NewsClassify> list;
	/**
	 * Cell width in pixels; stays 0 until measured, and a non-zero value given to the constructor
	 * skips the measuring step entirely.
	 */
	private int convertViewWidth;
	private int parentWidth;
	/**
	 * Number of cells that fit across the parent; left at 0 when the measuring step is skipped.
	 */
	private int showViewNum;

	public NavigationAdapter(Context context, List<NewsClassify> list, int item_container_width) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 and getView is never
		// asked for a row.
		this.list = list == null ? new ArrayList<NewsClassify>() : list;
		this.convertViewWidth = item_container_width;
	}
	
	public NavigationAdapter(Context context, List<NewsClassify> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<NewsClassify>() : list;
	}

	/**
	 * Leaves the list null until setList is called; getCount and getItem guard against that.
	 */
	public NavigationAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public NewsClassify getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.navigation_item, null);
			holder.column_name = convertView.findViewById(R.id.column_name);
			// Sizing runs only after setParentWidth has been given a non-zero value, and only
			// while the width is still unknown, so it happens at most once per adapter.
			if (parentWidth != 0) {
				if (convertViewWidth == 0) {
					// An UNSPECIFIED spec lets the cell report its natural content width.
					int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					convertView.measure(spec, spec);
					convertViewWidth = convertView.getMeasuredWidth();
					// Example: parent 1080, cell 250 gives 4 cells, remainder 80, so each cell
					// grows by 20 to 270. A cell wider than the parent still counts as one, and
					// shrinks to the parent's width.
					showViewNum = Math.max(1, parentWidth / convertViewWidth);
					int remainWidth = parentWidth - convertViewWidth * showViewNum;
					convertViewWidth += remainWidth / showViewNum;
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.column_name.setLayoutParams(params);
			}

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs for both new and recycled cells, so a reused view always shows the label for its
		// current position.
		holder.column_name.setText(getItem(position).getCart());

		return convertView;
	}

	static class Holder {
		private TextView column_name;
	}

	public int getConvertViewWidth() {
		return convertViewWidth;
	}

	public void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}
	
	/**
	 * Expects the scroll view's first child to be a FrameLayout whose second child is the
	 * LinearLayout holding the cells in adapter order. Each cell must carry the Holder tag that
	 * getView sets.
	 */
	public void notifyItemDataChange(NavigationHorizontalScrollView navigationHorizontalScrollView, int position) {
		LinearLayout linearLayout = (LinearLayout) ((FrameLayout) navigationHorizontalScrollView.getChildAt(0)).getChildAt(1);
		View convertView = linearLayout.getChildAt(position);
		Holder holder = (Holder) convertView.getTag();
		holder.column_name.setText(getItem(position).getCart());
	}

	public int getShowViewNum() {
		return showViewNum;
	}
	
	public List<NewsClassify> getList() {
		return list;
	}

	public void setList(List<NewsClassify> list) {
		// Null is normalised to an empty list, so later getCount calls return 0 instead of
		// failing.
		this.list = list == null ? new ArrayList<NewsClassify>() : list;
	}
}
