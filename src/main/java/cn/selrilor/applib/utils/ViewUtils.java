/*
 * Rejects clicks that arrive within 500 ms of the last accepted click, with one timestamp shared
 * across the process.
 */
package cn.selrilor.applib.utils;

/**
 * 视图点击工具
 */
public class ViewUtils {

	private static long lastClickTime;

	/**
	 * 距上次点击不到500毫秒时为true（防止连点）
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 500) {
			return true;
		}
		// Only accepted clicks move the timestamp, so taps every 300 ms are accepted at 0, 600 and
		// 1200 ms.
		lastClickTime = now;
		return false;
	}
}
