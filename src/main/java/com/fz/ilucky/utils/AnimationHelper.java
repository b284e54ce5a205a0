/*
 * Builds horizontal slide animations and an easing curve. A slide runs at constant speed and keeps
 * its end position. It lasts a random 2000 to 5999 ms plus 100 ms per additional.
 */
package com.fz.ilucky.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
	public static Animation createTranslateAnim(Context context, int fromX, int toX, int additional) {
		int time = 2000 + (int) (Math.random() * 4) * 1000 + (int) (Math.random() * 1000) + additional * 100;
		TranslateAnimation tlAnim = new TranslateAnimation(fromX, toX, 0, 0);
		tlAnim.setDuration(time);
		tlAnim.setInterpolator(new LinearInterpolator());
		tlAnim.setFillAfter(true);
		return tlAnim;
	}

	public static class DecelerateAccelerateInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			double PI = 3.141592653589793;
			// Input 0 gives tan(-PI/4)/2+0.5 = 0, 0.5 gives 0.5 and 1 gives 1. The slope is lowest
			// at the middle.
			float result = (float) Math.tan((input * 2 - 1) / 4 * PI) / 2 + 0.5F;
			return result;
		}

	}
}
