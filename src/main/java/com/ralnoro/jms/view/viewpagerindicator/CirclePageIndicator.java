/*
 * Draws one dot per page of the attached ViewPager and registers itself as that pager's page
 * listener, so onPageSelected moves the filled dot and redraws. Each page callback is then passed
 * on to the single optional outside listener. No dots appear until setViewPager runs, because
 * count() is zero without a pager or an adapter.
 */
package com.ralnoro.jms.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of its ViewPager, the current page's filled white. Page changes are
 * passed on to the listener given with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels is 3 dp, for example 6 px at density 2.
	 */
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager view) {
		// Unhooks from the previous pager so the indicator listens to only one; view must not be
		// null, since it is dereferenced right after.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		current = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int count() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a slot four radii wide: with 5 pages and a 6 px radius the dots need 120
		// px plus padding, and the height is one diameter plus padding plus 2 px.
		int w = (int) (count() * radius * 4 + getPaddingLeft() + getPaddingRight());
		int h = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 2);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		// Centres the row of slots in the view; cx is the first dot's centre, two radii in from
		// the row's left edge.
		float cx = (getWidth() - count * radius * 4) / 2 + radius * 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
			// Dots other than the current one are drawn at 80% of the radius in semi-transparent
			// white.
			canvas.drawCircle(cx + i * radius * 4, cy, i == current ? radius : radius * 0.8f, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
