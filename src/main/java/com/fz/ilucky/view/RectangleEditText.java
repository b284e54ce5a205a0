/*
 * Draws a light-gray one-pixel rectangle around the full edge of an EditText, after its normal
 * rendering.
 */
package com.fz.ilucky.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class RectangleEditText extends EditText {
	private Paint mPaint = new Paint();

	public RectangleEditText(Context context, AttributeSet atr) {
		super(context, atr);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(210, 210, 210));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The four lines run left, bottom, right, then top. Using width-1 and height-1 keeps the
		// right and bottom edges on the last pixel inside the view.
		canvas.drawLine(0, 0,0, this.getHeight()-1, mPaint);
		canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, mPaint);
		canvas.drawLine(this.getWidth()-1, this.getHeight()-1, this.getWidth()-1, 0, mPaint);
		canvas.drawLine(this.getWidth()-1, 0,0, 0, mPaint);
	}
}
