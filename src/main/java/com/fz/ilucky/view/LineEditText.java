/*
 * Draws a gray one-pixel underline along the bottom edge of an EditText, on top of its normal
 * rendering.
 */
package com.fz.ilucky.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
	private Paint mPaint = new Paint();

	public LineEditText(Context context, AttributeSet atr) {
		super(context, atr);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The y of getHeight()-1 is the last pixel row inside the view, so the line stays visible
		// within the view's bounds.
		canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, mPaint);
	}
}
