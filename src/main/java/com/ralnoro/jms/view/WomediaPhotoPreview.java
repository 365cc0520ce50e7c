package com.ralnoro.jms.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Full-screen picture built in code: loadImage(url) shows one picture, which pinches to zoom (1x-4x). */
public class WomediaPhotoPreview extends ImageView {
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public WomediaPhotoPreview(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Each pinch step multiplies the zoom, held within 1x-4x. At 3x, a factor of 1.5
				// gives 4x, not 4.5x.
				scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
				// The whole view is scaled, not its image matrix, so the zoom is about the view's
				// pivot.
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	public void loadImage(String url) {
		Glide.with(getContext()).load(url).into(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// A pinch or a zoomed picture keeps the touch from a parent pager; a plain swipe still pages.
		if ((event.getPointerCount() > 1 || scale > 1f) && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The touch is always consumed so the detector sees the whole gesture. View's own click
		// handling is never reached.
		return true;
	}
}
