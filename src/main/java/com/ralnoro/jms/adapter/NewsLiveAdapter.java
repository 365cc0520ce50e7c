/*
 * Fills list rows for live news, where each row stands for a Newses group and shows a picture, a
 * title, a shortened description and a "live" label with its icon. Pictures load through the
 * shared BitmapUtils, which falls back to a default image while loading or on failure. A map of
 * news ids that have already been read decides whether a title is drawn grey or black.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.model.News;
import com.ralnoro.jms.model.Newses;

import java.util.List;

public class NewsLiveAdapter extends BaseAdapter {
	private List<Newses> list;
	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils mBitmapUtils;
	/**
	 * Keys are news ids; only key presence is checked, and the values are never read here.
	 */
	private ArrayMap<String, String> readNewsMap;
	

	public NewsLiveAdapter(Context context, BitmapUtils mBitmapUtils, ArrayMap<String, String> readNewsMap) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		// The caller's map is kept by reference, so ids it adds later affect titles on their next
		// bind.
		this.readNewsMap = readNewsMap;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public NewsLiveAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		// Without a supplied map, every title starts black.
		this.readNewsMap= new ArrayMap<String, String>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		NewsViewHolder newsViewHolder = null;
		if (convertView != null) {
			newsViewHolder = (NewsViewHolder) convertView
					.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.news_item_layout, parent, false);
			newsViewHolder = new NewsViewHolder();
			newsViewHolder.news_item_image = convertView
					.findViewById(R.id.news_item_image);
			newsViewHolder.news_item_title = convertView
					.findViewById(R.id.news_item_title);
			newsViewHolder.subtitle = convertView
					.findViewById(R.id.subtitle);
			newsViewHolder.news_item_type = convertView
					.findViewById(R.id.news_item_type);
			convertView.setTag(newsViewHolder);
		}
		Newses newses = (Newses) getItem(position);
		// Both defaults are set again before each display call, so they apply even if other code
		// reconfigures the shared BitmapUtils.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// Every News in the group is written into the same holder views, so the text left after
		// the loop comes from the group's last entry. An empty group leaves whatever a recycled
		// row last showed.
		for (News news : newses.getList()) {
			mBitmapUtils.display(newsViewHolder.news_item_image,
					news.getPic());
			newsViewHolder.news_item_title.setText(news.getTitle());
			// Both branches set a colour, so a recycled row never keeps the previous item's grey
			// or black.
			if(readNewsMap.containsKey(news.getId())){
				newsViewHolder.news_item_title
				.setTextColor(context.getResources()
						.getColor(R.color.darker_gray));
			}else{
				newsViewHolder.news_item_title
				.setTextColor(context.getResources()
						.getColor(R.color.black));
			}
			
			String desc = news.getDes();
			// Text longer than 33 characters keeps its first 30 and gains "..."; for example, 40
			// characters become 33. Text of 33 or fewer characters is shown whole.
			if(desc != null && desc.length() > 33){
				desc = desc.substring(0,30) + "...";
			}
			newsViewHolder.subtitle.setText(desc);
			Drawable drawable = context.getResources()
					.getDrawable(R.drawable.news_item_live_icon);
			// setCompoundDrawables draws nothing without bounds, so they are set to the icon's
			// minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			newsViewHolder.news_item_type.setCompoundDrawables(drawable,
					null, null, null);
			newsViewHolder.news_item_type.setText(R.string.live);
			newsViewHolder.news_item_type.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class NewsViewHolder {
		ImageView news_item_image;
		TextView news_item_title;
		TextView subtitle;
		TextView news_item_type;
	}

	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		// No refresh is triggered here; the caller must call notifyDataSetChanged.
		this.list = list;
	}

}
