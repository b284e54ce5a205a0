package com.fz.ilucky.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (from its fitted size up to the max zoom) and pans while
 * zoomed. A plain tap still reaches the click listener.
 */
public class TouchImageView extends ImageView {

	private float maxZoom = 3f;
	private float scale = 1f;
	private final Matrix matrix = new Matrix();
	private float lastX, lastY;
	private boolean gesture;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(maxZoom, scale * detector.getScaleFactor()));
				toMatrixMode();
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				setImageMatrix(matrix);
				gesture = true;
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	private void toMatrixMode() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			gesture = false;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
				gesture = true;
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (gesture) {
				// a zoom or pan is not a tap
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		super.onTouchEvent(event);
		return true;
	}
}
