/*
 * Reads and writes long and string values in the SDK preference file through a SharedPreferences
 * handle owned by each instance.
 */
package cn.selrilor.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selrilor.applib.constants.HUCNConfig;

/**
 * 与PreferenceUtils同一个存储文件，按实例使用（Service中无需先init）
 */
public class HucnPreference {

	private final SharedPreferences preferences;

	public HucnPreference(Context context) {
		preferences = context.getSharedPreferences(HUCNConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		// commit writes synchronously and blocks the caller until the file is saved; every setter
		// performs its own write.
		preferences.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
