package com.lorvobex.anima;

import android.view.animation.Interpolator;

/**
 * The reverse of AccelerateDecelerateInterpolator: fast at both ends and slow in the middle
 * (先减速后加速). It follows a tangent curve through (0,0), (0.5,0.5) and (1,1).
 */
public class DecelerateAccelerateInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		// tan runs from -1 to 1 over [-PI/4, PI/4], so the result runs from 0 to 1.
		return (float) (Math.tan((input * 2 - 1) * Math.PI / 4) / 2.0 + 0.5);
	}
}
