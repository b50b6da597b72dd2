/*
 * Stand-in for the UnionPay plug-in's GlobalConfig: the two layout sizes (px) the widgets use.
 */
package com.unionpay.mobile.android.global;

public class GlobalConfig {

	public static int textLeftMargin = 10;
	public static int defaultItemHeight = 60;
}
