/*
 * Wraps the shell's network check for SDK screens: with no network, it shows a toast from a
 * resource looked up by name and returns false so the caller can stop.
 */
package cn.selrilor.sdk.utils;

import android.app.Activity;

import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;

/**
 * SDK的网络检查：无网络时提示玩家。
 */
public class NetTools {

	/**
	 * 网络可用返回true；不可用时提示hucn_network_is_not_available并返回false
	 */
	public static boolean checkTheNetwork(Activity activity) {
		// Calls the uc.db.tools class of the same name, hence the fully qualified name.
		if (uc.db.tools.NetTools.isNetAvailable(activity)) {
			return true;
		}
		ToastUtil.showMessage(activity, RP.string(activity, "hucn_network_is_not_available"));
		return false;
	}
}
