/*
 * Process-wide holder of the SDK preference file for string and boolean settings; init must run
 * before getInstance, which returns null until then.
 */
package cn.selrilor.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selrilor.applib.constants.HUCNConfig;

/**
 * SDK设置的存储（HUCNConfig.PREFERENCE_FILE_NAME），先init再getInstance
 */
public class PreferenceUtils {

	private static PreferenceUtils instance;
	private final SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(HUCNConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call creates the instance, from the application context; later calls change
	 * nothing.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context.getApplicationContext());
		}
	}

	public static PreferenceUtils getInstance() {
		return instance;
	}

	public void SetSettingString(String key, String value) {
		// commit writes synchronously on the calling thread.
		preferences.edit().putString(key, value).commit();
	}

	public void SetSettingBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public boolean getSettingBool(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
}
