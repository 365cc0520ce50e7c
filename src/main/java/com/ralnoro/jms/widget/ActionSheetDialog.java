/*
 * Wraps a plain Dialog pinned to the bottom of its window at full width. Its vertical content
 * holds a hidden title row, then the added item rows, then a final cancel row. builder() must be
 * called first, because setTitle, addSheetItem and show all use the content and dialog it creates;
 * calling it again replaces those, and earlier items are lost.
 */
package com.ralnoro.jms.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.jms.R;

/**
 * Bottom action sheet: builder() makes the dialog, then setTitle, addSheetItem (rows numbered
 * from 1 in onClick) and show(). A tapped row or the cancel row closes the sheet.
 */
public class ActionSheetDialog {
	private final Context context;
	private Dialog dialog;
	private LinearLayout content;
	private TextView title;
	/**
	 * Counts the items added so far; each row keeps its own number, starting at 1.
	 */
	private int itemCount;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// The title row is first in the content from the start and stays hidden until setTitle
		// fills it.
		title = row("", Color.GRAY);
		title.setVisibility(View.GONE);
		content.addView(title);
		TextView cancel = row(context.getString(R.string.cancel), Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(cancel);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		// Makes the window's own background transparent, so only the white content is painted.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView row(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(17);
		tv.setGravity(Gravity.CENTER);
		tv.setHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		return tv;
	}

	public ActionSheetDialog setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The pre-increment gives the first item 1, the second 2 and so on; this final copy is the
		// number the click handler reports.
		final int which = ++itemCount;
		TextView item = row(text, color.argb);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the sheet before calling the listener with this row's number.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		// Items go above the cancel row, which stays last.
		content.addView(item, content.getChildCount() - 1);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue(0xFF037BFF), Red(0xFFFD4A2E);

		private final int argb;

		SheetItemColor(int argb) {
			this.argb = argb;
		}
	}
}
