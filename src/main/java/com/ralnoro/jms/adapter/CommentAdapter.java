/*
 * Binds Comment entries to list rows showing avatar, author, date and text. The list field changes
 * only through setList, which turns null into an empty list, so getCount and getView read it with
 * no null check. Entries added through getList appear after the caller runs notifyDataSetChanged.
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
import com.ralnoro.jms.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表：头像、评论人、时间、内容。调用方直接往 getList() 里追加或在 0 位插入新评论，所以列表从不为 null
 */
public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	/**
	 * Starts empty so the adapter can be set on a list before any data arrives.
	 */
	private List<Comment> list = new ArrayList<Comment>();

	/**
	 * The BitmapUtils comes from the caller, so the placeholder and failure images are whatever
	 * the caller configured.
	 */
	public CommentAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.mBitmapUtils = mBitmapUtils;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the live list, not a copy; changes made through it show on the next redraw.
	 */
	public List<Comment> getList() {
		return list;
	}

	public void setList(List<Comment> list) {
		// A null argument becomes a new empty list; a non-null list is kept by reference.
		this.list = list == null ? new ArrayList<Comment>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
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
			// A reused row carries the ViewHolder set as its tag when it was first inflated, so
			// the child views are not looked up again.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.comment_list_item, parent, false);
			holder = new ViewHolder();
			holder.comment_head_iv = (ImageView) convertView.findViewById(R.id.comment_head_iv);
			holder.comment_author_tv = (TextView) convertView.findViewById(R.id.comment_author_tv);
			holder.comment_date_tv = (TextView) convertView.findViewById(R.id.comment_date_tv);
			holder.comment_content_tv = (TextView) convertView.findViewById(R.id.comment_content_tv);
			convertView.setTag(holder);
		}
		Comment comment = list.get(position);
		// The avatar URL goes to the shared BitmapUtils, which fills the image view.
		mBitmapUtils.display(holder.comment_head_iv, comment.getUser_head());
		holder.comment_author_tv.setText(comment.getComment_author());
		holder.comment_date_tv.setText(comment.getComment_date());
		holder.comment_content_tv.setText(comment.getComment_content());
		return convertView;
	}

	static class ViewHolder {
		ImageView comment_head_iv;
		TextView comment_author_tv;
		TextView comment_date_tv;
		TextView comment_content_tv;
	}
}
