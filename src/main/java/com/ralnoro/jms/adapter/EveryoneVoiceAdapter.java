/*
 * Binds PeopleVoice entries to list rows with title, category, date and an optional picture. The
 * list stays null until setList is called, and getCount then returns zero, so getView is never
 * asked for a row. setList only swaps the reference; a redraw needs notifyDataSetChanged.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.model.PeopleVoice;

import java.util.List;

/**
 * 民声/爆料列表：标题、类别与日期，有图片时左侧显示缩略图
 */
public class EveryoneVoiceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	/**
	 * May be null; getCount and getItem check for null, and getView runs only for counted rows.
	 */
	private List<PeopleVoice> list;

	public EveryoneVoiceAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.mBitmapUtils = mBitmapUtils;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<PeopleVoice> getList() {
		return list;
	}

	public void setList(List<PeopleVoice> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list set this returns null; with a list set, a bad position still throws from
		// List.get.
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
			// The ViewHolder is stored as the row's tag on first inflation and read back here for
			// recycled rows.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.everyone_voice_item, parent, false);
			holder = new ViewHolder();
			holder.voice_pic_iv = (ImageView) convertView.findViewById(R.id.voice_pic_iv);
			holder.voice_title_tv = (TextView) convertView.findViewById(R.id.voice_title_tv);
			holder.voice_cart_tv = (TextView) convertView.findViewById(R.id.voice_cart_tv);
			holder.voice_date_tv = (TextView) convertView.findViewById(R.id.voice_date_tv);
			convertView.setTag(holder);
		}
		PeopleVoice peopleVoice = list.get(position);
		// Visibility is set in both branches because a recycled row may come from an item with a
		// different picture state. Without the VISIBLE branch, a row once hidden would stay
		// hidden.
		if (TextUtils.isEmpty(peopleVoice.getPic())) {
			holder.voice_pic_iv.setVisibility(View.GONE);
		} else {
			holder.voice_pic_iv.setVisibility(View.VISIBLE);
			mBitmapUtils.display(holder.voice_pic_iv, peopleVoice.getPic());
		}
		holder.voice_title_tv.setText(peopleVoice.getTitle());
		holder.voice_cart_tv.setText(peopleVoice.getCart());
		holder.voice_date_tv.setText(peopleVoice.getDat());
		return convertView;
	}

	static class ViewHolder {
		ImageView voice_pic_iv;
		TextView voice_title_tv;
		TextView voice_cart_tv;
		TextView voice_date_tv;
	}
}
