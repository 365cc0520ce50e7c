/*
 * Shows each NewsClassify's getCart text in a grid cell. The list is held by reference and edited
 * by callers through getChannelLst; the adapter itself never copies or reorders it. Item ids are
 * positions, so they change whenever items move.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.model.NewsClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理弹窗里的一个网格（“我的频道”或“更多频道”）：显示频道名。
 * getChannelLst() 是当前顺序的频道，频道在两个网格间移动、拖动排序都直接改它
 */
public class DragViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NewsClassify> channelList;

	public DragViewAdapter(Context context, List<NewsClassify> channelList, boolean isUserChannel) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null argument is replaced by a new empty list. getCount and getItem then need no null
		// checks, and callers edit this new list.
		this.channelList = channelList == null ? new ArrayList<NewsClassify>() : channelList;
	}

	/**
	 * Returns the same object the adapter reads, so notifyDataSetChanged after an edit is enough
	 * to redraw.
	 */
	public List<NewsClassify> getChannelLst() {
		return channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public NewsClassify getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder: the one TextView is looked up on every bind, whether the row is
		// new or recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.channel_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_item)).setText(getItem(position).getCart());
		return convertView;
	}
}
