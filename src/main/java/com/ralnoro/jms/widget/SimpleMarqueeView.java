/*
 * Fills the flipper with one child per adapter position, in order, and flips between them every
 * 3000 ms with a 500 ms upward slide. Each setAdapter call stops flipping and replaces all rows.
 */
package com.ralnoro.jms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Vertical headline marquee: shows the adapter's rows one at a time, each scrolling up after 3 s.
 * getDisplayedChild() tells which row is on screen.
 */
public class SimpleMarqueeView extends ViewFlipper {

	public SimpleMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	/**
	 * Offsets are in multiples of the view's own height, so 1 is one full height below the resting
	 * place.
	 */
	private static Animation slide(float fromY, float toY) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		a.setDuration(500);
		return a;
	}

	public void setAdapter(MarqueeViewAdapter adapter) {
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// With one row or none the view stays still; flipping starts only with two or more rows.
		if (getChildCount() > 1) {
			startFlipping();
		}
	}

	public interface MarqueeViewAdapter {
		int getCount();

		View getView(int position);
	}
}
