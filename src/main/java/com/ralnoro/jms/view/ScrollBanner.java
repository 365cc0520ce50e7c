/*
 * Turns a list of strings into one single-line TextView per entry inside a ViewFlipper.
 * startScroll then flips them every 3000 ms: each new line slides in from below while the old one
 * slides out upward over 500 ms. setList must run before startScroll, because startScroll starts
 * only when there are two or more lines.
 */
package com.ralnoro.jms.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralnoro.jms.R;

import java.util.List;

/**
 * One-line search banner whose hints scroll up one after another every 3 s; an empty hint shows
 * the default search prompt.
 */
public class ScrollBanner extends ViewFlipper {

	public ScrollBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		// Offsets are fractions of the view's own height: the incoming line moves from one height
		// below up to rest, and the outgoing one from rest to one height above.
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private static Animation slide(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(500);
		return a;
	}

	public void setList(List<String> list) {
		removeAllViews();
		for (String text : list) {
			TextView tv = new TextView(getContext());
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.DKGRAY);
			tv.setHintTextColor(Color.GRAY);
			tv.setHint(R.string.scroll_banner_hint);
			tv.setText(text);
			addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void startScroll() {
		if (getChildCount() > 1) {
			startFlipping();
		}
	}
}
