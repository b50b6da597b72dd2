/*
 * Both queries fetch the current activity from AppManager and return a default, "" or 0, when
 * there is none instead of failing.
 */
package uc.db.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import uc.db.AppManager;

/**
 * Device queries for the game, made through the current activity.
 */
public class PhoneTools {

	public static String getLocalMacAddress() {
		Activity act = AppManager.getAppManager().getCurActivity();
		if (act == null) {
			return "";
		}
		WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Any step can give null, and a null anywhere in the chain ends as an empty string.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/** Memory the system still has free, in MB. */
	public static float getAvailMemory() {
		Activity act = AppManager.getAppManager().getCurActivity();
		if (act == null) {
			return 0;
		}
		ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// availMem is in bytes, and dividing by 1024 twice gives MB as a float: 536870912 bytes
		// gives 512.0.
		return info.availMem / 1024f / 1024f;
	}
}
