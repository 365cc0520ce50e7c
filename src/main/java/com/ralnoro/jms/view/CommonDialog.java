/*
 * Non-cancelable privacy dialog: onCreate inflates the layout, hides the disagree button when
 * single is set, and sends clicks on the four views to one onClick, which forwards them to the
 * listener.
 */
package com.ralnoro.jms.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralnoro.jms.R;

/**
 * The privacy prompt: links to the privacy policy and the user agreement, and agree / disagree
 * buttons reported through OnClickBottomListener. With setSingle(true) only the agree button shows.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
	private boolean single;
	private OnClickBottomListener listener;

	public CommonDialog(Context context) {
		super(context);
		// The back key and outside touches don't close it, so the user has to choose a button.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
		// single is read only here, so setSingle must be called before the dialog is first shown
		// to take effect.
		findViewById(R.id.dialog_common_negative).setVisibility(single ? View.GONE : View.VISIBLE);
		for (int id : new int[] { R.id.dialog_common_positive, R.id.dialog_common_negative,
				R.id.dialog_common_privacy, R.id.dialog_common_agreement }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public CommonDialog setSingle(boolean single) {
		this.single = single;
		return this;
	}

	public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks do nothing and the dialog stays open.
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.dialog_common_positive) {
			listener.onPositiveClick();
		} else if (id == R.id.dialog_common_negative) {
			listener.onNegativeClick();
		} else if (id == R.id.dialog_common_privacy) {
			listener.onTextViewClick();
		} else {
			listener.onUserAgreementViewClick();
		}
	}

	public interface OnClickBottomListener {
		void onPositiveClick();

		void onNegativeClick();

		void onTextViewClick();

		void onUserAgreementViewClick();
	}
}
