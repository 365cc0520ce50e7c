/*
 * Callback that reports which item was clicked by its zero-based position.
 */
package com.ralnoro.jms.adapter;

public interface OnItemClickListener {
	void onItemClick(int pos);
}
