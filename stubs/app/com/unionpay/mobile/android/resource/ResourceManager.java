/*
 * Stand-in for the UnionPay plug-in's ResourceManager, which serves the plug-in's own bundled
 * images by numeric key. No such bundle ships here, so no key has an image (callers fall back).
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceManager {

	private static ResourceManager instance;

	public static synchronized ResourceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	public Drawable getDrawable(int key) {
		return null;
	}
}
