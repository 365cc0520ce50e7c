/*
 * Binds a Fuwu list, given once at construction, to grid cells with an icon and a name. There is
 * no setter, so showing other services means editing the passed list and notifying, or making a
 * new adapter.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.model.Fuwu;

import java.util.List;

/**
 * 服务网格：图标加名称
 */
public class FuwuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Fuwu> list;
	private BitmapUtils mBitmapUtils;

	/**
	 * The list may be null; getCount then returns zero and no cell is bound.
	 */
	public FuwuAdapter(Context context, List<Fuwu> list, BitmapUtils mBitmapUtils) {
		this.list = list;
		this.mBitmapUtils = mBitmapUtils;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there is no list; otherwise List.get rules apply to the position.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// Recycled cells reuse the ViewHolder saved as the view's tag.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.fuwu_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.fuwu_icon = (ImageView) convertView.findViewById(R.id.fuwu_icon);
			holder.fuwu_name = (TextView) convertView.findViewById(R.id.fuwu_name);
			convertView.setTag(holder);
		}
		Fuwu fuwu = list.get(position);
		// The icon loads through the caller's BitmapUtils, using its placeholder settings.
		mBitmapUtils.display(holder.fuwu_icon, fuwu.getPic());
		holder.fuwu_name.setText(fuwu.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView fuwu_icon;
		TextView fuwu_name;
	}
}
