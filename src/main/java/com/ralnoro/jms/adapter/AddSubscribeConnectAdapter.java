/*
 * Lists public accounts for the add-subscription screen and lets the user subscribe to or
 * unsubscribe from each one with a button. The list field holds the rows shown, and userList holds
 * the accounts already subscribed. findUserGzh looks up userList to pick each row's button label
 * on every bind. A tap runs toggle, which first writes or deletes the Gzh row in the database,
 * then mirrors that change in userList, and only then tells the host Handler and redraws.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ralnoro.jms.R;
import com.ralnoro.jms.Womedia;
import com.ralnoro.jms.model.Gzh;
import com.ralnoro.jms.utils.BitmapUtilsClient;

import java.util.List;

/**
 * 添加订阅：公众号头像、名称和订阅按钮。订阅/取消订阅写入本地 Gzh 表，改动后通知页面（DATA_CHANGE）
 */
public class AddSubscribeConnectAdapter extends BaseAdapter {
	/**
	 * The message code sent to the host Handler after a successful toggle; a failed toggle sends
	 * nothing.
	 */
	private static final int DATA_CHANGE = 958;
	private DbUtils db;
	private Context context;
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	private List<Gzh> list;
	private List<Gzh> userList;
	private Handler mHandler;

	/**
	 * userList is read on every bind and changed in place by toggle. Because the reference is
	 * kept, the caller's list shows subscriptions made here.
	 */
	public AddSubscribeConnectAdapter(DbUtils db, Context context, List<Gzh> list, List<Gzh> userList, Handler mHandler) {
		this.db = db;
		this.context = context;
		this.list = list;
		this.userList = userList;
		this.mHandler = mHandler;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(context);
		// Both the loading image and the failure image are the default head image, so an empty or
		// broken avatar URL still shows an avatar.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.mysubscribe_default_headimage);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = mInflater.inflate(R.layout.add_subscribe_connect_item, parent, false);
			holder = new ViewHolder();
			holder.headimage_iv = (ImageView) convertView.findViewById(R.id.headimage_iv);
			holder.sourcename_tv = (TextView) convertView.findViewById(R.id.sourcename_tv);
			holder.subscribe_tv = (TextView) convertView.findViewById(R.id.subscribe_tv);
			convertView.setTag(holder);
		}
		final Gzh gzh = list.get(position);
		mBitmapUtils.display(holder.headimage_iv, gzh.getHeadimage());
		holder.sourcename_tv.setText(gzh.getSourcename());
		// The label is recomputed on every bind, so the notifyDataSetChanged at the end of toggle
		// is what flips it between subscribe and subscribed.
		holder.subscribe_tv.setText(findUserGzh(gzh.getGzhid()) == null ? R.string.subscribe_str : R.string.subscribed_str);
		// A new listener is set on each bind, so a recycled row always toggles the Gzh of its
		// current position rather than an older one.
		holder.subscribe_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(gzh);
			}
		});
		return convertView;
	}

	/**
	 * A linear scan by gzhid that returns the userList instance itself, which toggle then removes.
	 * Entries with a null id are skipped, and a null gzhid never matches, so such an account
	 * always shows as unsubscribed. userList must be non-null here.
	 */
	private Gzh findUserGzh(String gzhid) {
		for (Gzh g : userList) {
			if (g.getGzhid() != null && g.getGzhid().equals(gzhid)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * 已订阅则删除本地记录，否则保存；失败只提示，不改列表
	 */
	private void toggle(Gzh gzh) {
		// The lookup is repeated at click time, not captured at bind, so the action follows the
		// state after any earlier toggles.
		Gzh subscribed = findUserGzh(gzh.getGzhid());
		try {
			// In each branch the database call comes before the userList change. If it throws,
			// userList is left as it was.
			if (subscribed != null) {
				db.deleteById(Gzh.class, gzh.getGzhid());
				userList.remove(subscribed);
				Womedia.getInstance(context).toast(R.string.cancel_subscribe_suc);
			} else {
				db.save(gzh);
				userList.add(gzh);
				Womedia.getInstance(context).toast(R.string.add_subscribe_suc);
			}
		} catch (DbException e) {
			// The failure toast follows the attempted action: a failed delete reports a cancel
			// failure, and a failed save reports an add failure. Returning here skips the Handler
			// message and the redraw.
			Womedia.getInstance(context).toast(subscribed != null ? R.string.cancel_subscribe_fail : R.string.add_subscribe_fail);
			return;
		}
		// Reached only when the database call succeeded; the host is told before this adapter
		// redraws.
		mHandler.sendEmptyMessage(DATA_CHANGE);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView headimage_iv;
		TextView sourcename_tv;
		TextView subscribe_tv;
	}
}
