/*
 * Binds a list of Subscribe items to list rows that show a title, a source name and an image. Each
 * row's views are found once and kept in a ViewHolder tag for reuse. The list is supplied or
 * replaced with setList, after which the caller must call notifyDataSetChanged to refresh the
 * view.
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
import com.ralnoro.jms.model.Subscribe;

import java.util.List;

public class WonderfulSubscribeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	private List<Subscribe> list;
	
	

	public WonderfulSubscribeAdapter(Context context, BitmapUtils mBitmapUtils, LayoutInflater mInflater) {
		this.mBitmapUtils = mBitmapUtils;
		this.mInflater = mInflater;
	}
	
	
	public List<Subscribe> getList() {
		return list;
	}
	
	public void setList(List<Subscribe> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows render before setList is called.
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
		// A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
		// only once per inflated row.
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.wonderful_subscribe_listview_item,parent, false);
			mViewHolder.title_tv = convertView.findViewById(R.id.title_tv);
			mViewHolder.sourcename_tv = convertView.findViewById(R.id.sourcename_tv);
			mViewHolder.woderful_image = convertView.findViewById(R.id.woderful_image);
			convertView.setTag(mViewHolder);
		}
		
		Subscribe subscribe = list.get(position);
		
		mViewHolder.title_tv.setText(subscribe.getTitle());
		mViewHolder.sourcename_tv.setText(subscribe.getSourcename());
		// BitmapUtils loads the image from the item's image link into the view, replacing whatever
		// a recycled row showed before.
		mBitmapUtils.display(mViewHolder.woderful_image, subscribe.getImglink());
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView title_tv;
		TextView sourcename_tv;
		ImageView woderful_image;
	}

}
