/*
 * Animates a view by rotating it about a horizontal axis through (centerX, centerY), with the
 * angle moving linearly from the start to the end degrees. A Camera, created in initialize before
 * any frame is applied, turns each angle into the projected matrix of that frame's Transformation.
 */
package com.ralnoro.jms.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;

	private Camera mCamera;

	/**
	 * 描述:创建一个Rotate3dAnimation,绕x轴旋转
	 * 
	 * 参数:float fromDegrees 初始角度
	 * 
	 * float toDegrees 最终角度
	 * 
	 * float centerX, float centerY 旋转中心
	 */

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation, float interpolatedTime) {
		return super.getTransformation(currentTime, outTransformation, interpolatedTime);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = mFromDegrees;
		// Linear interpolation: going from 0 to 90 degrees, an interpolatedTime of 0.5 gives 45.
		float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final Camera camera = mCamera;

		final Matrix matrix = t.getMatrix();

		// 接近±90度时直接取±90度
		if (degrees >= 76.0f) {
			degrees = 90.0f;
		} else if (degrees <= -76.0f) {
			degrees = -90.0f;
		}

		camera.save();
		// The camera is shifted by centerY along z before rotating and shifted back afterwards, so
		// the rotation happens at that depth.
		camera.translate(0.0f, 0.0f, centerY);
		camera.rotateX(degrees);
		camera.translate(0.0f, 0.0f, -centerY);

		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the camera matrix and back afterwards centers the
		// rotation on (centerX, centerY) rather than on the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

	}

}
