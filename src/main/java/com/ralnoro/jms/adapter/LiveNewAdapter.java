/*
 * Shows LiveIndexItem entries as rows with a cover image and a title, using its own BitmapUtils
 * from BitmapUtilsClient set to the news placeholder. The cover height is fixed at construction
 * and applied when each row is first inflated, so all rows share it. setList only swaps the
 * reference; the caller notifies to redraw.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.jms.R;
import com.ralnoro.jms.model.LiveIndexItem;
import com.ralnoro.jms.utils.BitmapUtilsClient;

import java.util.List;

/**
 * 直播列表：封面（高度由页面按屏幕算好，单位 px）加标题
 */
public class LiveNewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	private int imageHeight;
	private List<LiveIndexItem> list;

	public LiveNewAdapter(Context context, int imageHeight) {
		this.imageHeight = imageHeight;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(context);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		// The failure image matches the loading image, so a broken cover URL keeps the
		// placeholder.
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
	}

	public List<LiveIndexItem> getList() {
		return list;
	}

	public void setList(List<LiveIndexItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads it.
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
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.live_new_item, parent, false);
			holder = new ViewHolder();
			holder.live_cover_iv = (ImageView) convertView.findViewById(R.id.live_cover_iv);
			// This runs only when a row is first inflated, and recycled rows keep the size. The
			// width fills the parent and the height is imageHeight in pixels.
			holder.live_cover_iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
			holder.live_title_tv = (TextView) convertView.findViewById(R.id.live_title_tv);
			convertView.setTag(holder);
		}
		LiveIndexItem item = list.get(position);
		// The cover URL goes to this adapter's own BitmapUtils, not one from the caller.
		mBitmapUtils.display(holder.live_cover_iv, item.getPic());
		holder.live_title_tv.setText(item.getPost_title());
		return convertView;
	}

	static class ViewHolder {
		ImageView live_cover_iv;
		TextView live_title_tv;
	}
}
