/*
 * Draws a light-gray one-pixel rectangle around a RelativeLayout's edge, after the layout's own
 * drawing.
 */
package com.fz.ilucky.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RectangleRelativeLayout extends RelativeLayout {
	private Paint mPaint = new Paint();

	public RectangleRelativeLayout(Context context, AttributeSet atr) {
		super(context, atr);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(210, 210, 210));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// A ViewGroup runs onDraw only when it has a background or willNotDraw has been cleared,
		// so the border appears only in that case. The same four lines as RectangleEditText are
		// drawn, each kept inside width-1 by height-1.
		super.onDraw(canvas);
		canvas.drawLine(0, 0, 0, this.getHeight() - 1, mPaint);
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
				this.getHeight() - 1, mPaint);
		canvas.drawLine(this.getWidth() - 1, this.getHeight() - 1,
				this.getWidth() - 1, 0, mPaint);
		canvas.drawLine(this.getWidth() - 1, 0, 0, 0, mPaint);
	}

}
