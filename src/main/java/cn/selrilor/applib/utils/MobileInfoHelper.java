/*
 * Builds a MobileInfo snapshot from manifest meta-data, package info, telephony and Wi-Fi
 * identifiers, and display metrics, and derives a session id by hashing a parameter string. The
 * channel id, package, telephony and Wi-Fi reads are each wrapped separately. A failure in one of
 * them leaves only its fields as MobileInfo set them, and the remaining fields are still filled.
 * getMetaData is public and is also used on its own.
 */
package cn.selrilor.applib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.selrilor.applib.model.MobileInfo;

/**
 * 收集设备与应用信息（SDK 初始化上报），读取 manifest 的 meta-data，生成会话 id。
 */
public class MobileInfoHelper {

	/**
	 * 应用 id 取 meta-data "appid"，渠道取 meta-data "channel"/"channelId"（没有时保留 MobileInfo 的默认值）。
	 */
	@SuppressWarnings("deprecation")
	public static MobileInfo getMobileInfo(Context context, byte screenType) {
		MobileInfo info = new MobileInfo();
		info.setScreenType(screenType);
		// The app id is set to null when the "appid" key is absent, whereas the channel fields
		// below keep their defaults.
		info.setAppId(getMetaData(context, "appid"));
		String channel = getMetaData(context, "channel");
		if (channel != null) {
			info.setChannelName(channel);
		}
		String channelId = getMetaData(context, "channelId");
		if (channelId != null) {
			try {
				// trim tolerates surrounding spaces; a non-numeric value is printed and the
				// default channel id is kept.
				info.setChannelId(Integer.parseInt(channelId.trim()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.setApkVersionCode(pi.versionCode);
			info.setApkVersionName(pi.versionName);
			// Hashes the package name joined with the first install time in milliseconds, so the
			// value changes on reinstall but stays the same across updates.
			info.setInstallMd5(MD5.encode(pi.packageName + pi.firstInstallTime));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// These calls throw SecurityException without the phone-state permission; the
				// catch below absorbs that and any other failure.
				info.setImei(tm.getDeviceId());
				info.setImsi(tm.getSubscriberId());
			}
		} catch (Exception e) {
			// 无权限或系统不再提供
			L.i("MobileInfoHelper", "no imei/imsi: " + e);
		}
		try {
			// The Wi-Fi service is taken from the application context rather than the given one.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm != null && wm.getConnectionInfo() != null) {
				info.setMac(wm.getConnectionInfo().getMacAddress());
			}
		} catch (Exception e) {
			L.i("MobileInfoHelper", "no mac: " + e);
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		info.setWidth(dm.widthPixels);
		info.setHeight(dm.heightPixels);
		info.setDpi(dm.densityDpi);
		info.setAndroidVersionCode(Build.VERSION.SDK_INT);
		info.setAndroidRelease(Build.VERSION.RELEASE);
		info.setMobileFacturer(Build.MANUFACTURER);
		info.setMobileModel(Build.MODEL);
		return info;
	}

	/**
	 * 会话 id（请求参数 ss）：设备信息参数串的 MD5。
	 */
	public static String getSdkSessionId(String deviceParams) {
		// null is hashed as the empty string, so it gives the same id as "".
		return MD5.encode(deviceParams == null ? "" : deviceParams);
	}

	/**
	 * application 节点下的 meta-data，没有时返回 null。
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// String.valueOf converts non-string meta-data, so a numeric value such as 12 comes
			// back as "12".
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				return String.valueOf(ai.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
