/*
 * Exponential easing curves for Android animations, chosen by the Type given at construction; a
 * null type maps every input to 0.
 */
package com.milatia.core.slidingdrawer;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {

	private Type type;

	public ExpoInterpolator(Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		if (type == Type.IN) {
			return in(t);
		} else if (type == Type.OUT) {
			return out(t);
		} else if (type == Type.INOUT) {
			return inout(t);
		}
		return 0;
	}

	private float in(float t) {
		return (float) (t == 0 ? 0 : Math.pow(2, 10.0f * (t - 1)));
	}

	/**
	 * Fast start, slow finish: t=0 gives 0, t=0.5 gives 1-2^-5=0.96875, and any t at or past 1 is
	 * clamped to 1.
	 */
	private float out(float t) {
		return (float) (t >= 1 ? 1 : (1 + (-Math.pow(2, -10.0f * t))));

	}

	private float inout(float t) {
		if (t == 0.0f)
			return 0.0f;
		if (t >= 1.0f)
			return 1.0f;
		if ((t *= 2.0f) < 1.0f)
			return (float) (0.5f * Math.pow(2, 10.0f * (t - 1.0f)));
		return (float) (0.5f * (-Math.pow(2, -10.0f * (t - 1.0f)) + 2.0f));
	}

	public enum Type {
		IN, OUT, INOUT;
	}

	public class EasingType {
	}
}
