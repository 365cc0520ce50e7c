package com.ralnoro.jms.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.jms.adapter.DragViewAdapter;
import com.ralnoro.jms.model.NewsClassify;
import com.ralnoro.jms.view.DragGridView;

/**
 * Joins the two grids of the channel editor: it sets each grid's adapter, and a tapped channel
 * moves from its grid to the end of the other one (subscribed <-> not subscribed).
 */
public class DragGridViewOnItemClickListener implements AdapterView.OnItemClickListener {
	private final DragGridView userGridView;
	private final DragViewAdapter userAdapter;
	private final DragViewAdapter otherAdapter;

	public DragGridViewOnItemClickListener(Context context, DragGridView userGridView, DragGridView otherGridView,
			DragViewAdapter userAdapter, DragViewAdapter otherAdapter) {
		this.userGridView = userGridView;
		this.userAdapter = userAdapter;
		this.otherAdapter = otherAdapter;
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		// One listener serves both grids; onItemClick tells them apart by the parent it gets.
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any parent other than userGridView counts as the other grid.
		DragViewAdapter from = parent == userGridView ? userAdapter : otherAdapter;
		DragViewAdapter to = from == userAdapter ? otherAdapter : userAdapter;
		// position must be an index into from's list; the channel goes to the end of the other
		// list.
		NewsClassify channel = from.getChannelLst().remove(position);
		to.getChannelLst().add(channel);
		// Both adapters refresh, as both lists have changed.
		from.notifyDataSetChanged();
		to.notifyDataSetChanged();
	}
}
