/*
 * Callback for a click on a child element inside a list item.
 */
package com.ralnoro.jms.adapter;

//参数pos标识点击的是第几个，从0开始
public interface OnItemChildClickListener {
	public void onItemChildClick(int pos);
}
