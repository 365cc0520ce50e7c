/*
 * Lists plain strings in a popup, with one text row per string. Rows are inflated once and then
 * reused through a ViewHolder tag. The list is replaced with setList, followed by the caller's own
 * notifyDataSetChanged.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.jms.R;

import java.util.List;

public class ReleasPopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Null until setList is called; getCount then returns 0, so no rows are requested.
	 */
	private List<String> list;

	public ReleasPopAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initNewsClueConvertView(position, convertView, parent);
	}

	/**
	 * Recycled views already carry a ViewHolder tag, so the view lookup runs only on first
	 * inflation. Setting the text on every call keeps reused rows current.
	 */
	private View initNewsClueConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.release_people_voice_pop_states_list_item_ayout, parent, false);
			holder = new ViewHolder();
			holder.tv = convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		}
		holder.tv.setText(getItem(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
	}
}
