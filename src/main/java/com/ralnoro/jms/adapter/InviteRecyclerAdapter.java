/*
 * Shows InviteRecord entries as RecyclerView rows of name and date. setData only replaces the
 * reference, so rows change only after a notify call. Until data is set, the list shows no rows.
 */
package com.ralnoro.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.jms.R;
import com.ralnoro.jms.model.InviteRecord;

import java.util.List;

/**
 * 邀请记录：被邀请人和日期
 */
public class InviteRecyclerAdapter extends RecyclerView.Adapter<InviteRecyclerAdapter.ViewHolder> {
	private LayoutInflater mInflater;
	private List<InviteRecord> data;

	public InviteRecyclerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<InviteRecord> data) {
		this.data = data;
	}

	@Override
	public int getItemCount() {
		// Null data counts as zero items, so onBindViewHolder never reads a null list.
		return data == null ? 0 : data.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.invite_record_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		InviteRecord record = data.get(position);
		holder.invite_name_tv.setText(record.getDisplay_name());
		holder.invite_date_tv.setText(record.getDat());
	}

	/**
	 * The views are looked up once per holder, in its constructor; binding then only sets text.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView invite_name_tv;
		TextView invite_date_tv;

		ViewHolder(View itemView) {
			super(itemView);
			invite_name_tv = (TextView) itemView.findViewById(R.id.invite_name_tv);
			invite_date_tv = (TextView) itemView.findViewById(R.id.invite_date_tv);
		}
	}
}
