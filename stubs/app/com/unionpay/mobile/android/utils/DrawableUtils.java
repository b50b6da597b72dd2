/*
 * Stand-in for the UnionPay plug-in's DrawableUtils: row backgrounds (plain or rounded colours)
 * and a pressed/focused state list.
 */
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	private static final float RADIUS = 10f;

	public static Drawable getStateDrawable(boolean focused) {
		return getRoundedDrawable(focused ? 0xfff3f9fd : 0xff3f9fdf, 15);
	}

	/** cornerMask bits: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left. */
	public static Drawable getRoundedDrawable(int argb, int cornerMask) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(argb);
		float[] radii = new float[8];
		for (int corner = 0; corner < 4; corner++) {
			if ((cornerMask & (1 << corner)) != 0) {
				radii[corner * 2] = RADIUS;
				radii[corner * 2 + 1] = RADIUS;
			}
		}
		drawable.setCornerRadii(radii);
		return drawable;
	}

	public static Drawable getStateListDrawable(Drawable focus, Drawable normal) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, focus);
		states.addState(new int[] { android.R.attr.state_focused }, focus);
		states.addState(new int[0], normal);
		return states;
	}
}
