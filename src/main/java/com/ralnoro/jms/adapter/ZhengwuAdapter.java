/*
 * Fills grid cells with the first News of each Newses group. Each cell's icon is sized so that a
 * row of numColumns cells, with 10dp gaps, fits the screen width. Screen metrics are read from the
 * app object and cached there on first use. The icon size and scale type are fixed when a cell is
 * inflated and are kept when the cell is recycled.
 */
package com.ralnoro.jms.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;
import com.ralnoro.jms.utils.DensityUtil;

import java.util.List;

public class ZhengwuAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Number of grid columns; it must be positive, since the icon width is divided by it.
	 */
	private int numColumns;
	private BitmapUtils bitmapUtils;
	/**
	 * Icon height as a multiple of the icon width.
	 */
	private float proportion;
	
	private List<Newses> list;
	
	public ZhengwuAdapter(Activity mActivity, BitmapUtils bitmapUtils, int numColumns, float proportion) {
		super();
		this.mActivity = mActivity;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.proportion = proportion;
	}
	
	public ZhengwuAdapter(Activity mActivity, List<Newses> list, BitmapUtils bitmapUtils, int numColumns, float proportion) {
		super();
		this.mActivity = mActivity;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.proportion = proportion;
	}
	
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater =(LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.zhengwu_gridview_item, parent, false);
			DisplayMetrics metric = Womedia.getInstance(mActivity).getApp().getMetric();
			// With no cached metrics, the default display's metrics are measured and stored on the
			// app object, then read back so later cells reuse them.
			if (metric == null) {
				metric = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				Womedia.getInstance(mActivity).getApp().setMetric(metric);
				metric = Womedia.getInstance(mActivity).getApp().getMetric();
			}
			// Screen width minus numColumns + 1 gaps of 10dp, split evenly across the columns.
			// Example: a width of 1080 px, 3 columns and dip2px returning 30 give (1080 - 4 * 30)
			// / 3 = 320 px, and a proportion of 0.75 then gives a height of 240 px.
			int width = (metric.widthPixels - (numColumns + 1)
					* DensityUtil.dip2px(mActivity, 10))
					/ numColumns;
			int height =(int) (width * proportion);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			mViewHolder.fuwu_icon = convertView.findViewById(R.id.fuwu_icon);
			// Icons taller than they are wide are center-cropped; otherwise the layout's own scale
			// type stays.
			if (proportion > 1) {
				mViewHolder.fuwu_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			mViewHolder.fuwu_icon.setLayoutParams(params);
			mViewHolder.fuwu_name = convertView.findViewById(R.id.fuwu_name);
			convertView.setTag(mViewHolder);
		}
		
		Newses newses = list.get(position);
		
		// Only the group's first News is shown; a null or empty group leaves the cell's previous
		// image and title in place.
		if (newses != null && newses.getList() != null && newses.getList().size() > 0) {
			News news = (News) newses.getList().get(0);
			bitmapUtils.display(mViewHolder.fuwu_icon, news.getPic());
			mViewHolder.fuwu_name.setText(news.getTitle());
		}
		
		return convertView;
	}
	
	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		this.list = list;
	}



	static class ViewHolder {
		ImageView fuwu_icon;
		TextView fuwu_name;
	}

}
