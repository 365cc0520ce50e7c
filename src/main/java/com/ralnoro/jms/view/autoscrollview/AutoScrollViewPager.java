package com.ralnoro.jms.view.autoscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that turns to the next page by itself every interval ms, back to the first after the
 * last. A finger on the pager holds it; it goes on when the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 5000;
	private boolean autoScroll;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				// Wraps from the last page back to 0. With 3 pages the order is 0, 1, 2, 0.
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			// Reposts even with fewer than two pages, so pages added later start turning without
			// another start.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts turning pages, the first after delayTimeInMills and then every delayTimeInMills. */
	public void startAutoScroll(int delayTimeInMills) {
		interval = delayTimeInMills;
		autoScroll = true;
		// Cleared first, so repeated starts leave a single pending turn.
		removeCallbacks(next);
		postDelayed(next, interval);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = ev.getActionMasked();
			// Any touch drops the pending turn. Only lifting or cancelling posts a fresh full
			// interval.
			removeCallbacks(next);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				postDelayed(next, interval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached pager stops turning. onAttachedToWindow resumes it only if autoScroll was
		// started.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			removeCallbacks(next);
			postDelayed(next, interval);
		}
	}
}
