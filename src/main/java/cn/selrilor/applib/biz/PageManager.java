/*
 * Starts SDK screens by launching a host Activity: HucnActivity, or HucnDialogActivity for
 * showDialog. A "module" extra names the fragment TAG to show. Most public methods pack their
 * arguments into a Bundle under fixed keys and go through go2Activity; the exceptions are the two
 * methods that start for a result and showDialog. Several methods add a fade transition after
 * starting.
 */
package cn.selrilor.applib.biz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.selrilor.applib.constants.HUCNExtra;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.HucnDialogActivity;
import cn.selrilor.applib.ui.fragment.BindingFragment;
import cn.selrilor.applib.ui.fragment.DownloadFragment;
import cn.selrilor.applib.ui.fragment.DownloadTaskFragment;
import cn.selrilor.applib.ui.fragment.FindPwBySjFragment;
import cn.selrilor.applib.ui.fragment.FindPwByWxFragment;
import cn.selrilor.applib.ui.fragment.FindPwdByMbFragment;
import cn.selrilor.applib.ui.fragment.GameCardListFragment;
import cn.selrilor.applib.ui.fragment.GiftBagListFragment;
import cn.selrilor.applib.ui.fragment.MessageFragment;
import cn.selrilor.applib.ui.fragment.MessageListFragment;
import cn.selrilor.applib.ui.fragment.ResetPwdFragment;
import cn.selrilor.applib.ui.fragment.SettingSecretFragment;
import cn.selrilor.applib.ui.fragment.UpdatePwdFragment;
import cn.selrilor.applib.ui.recharge.fragment.RechargCenterFragment;
import cn.selrilor.applib.ui.recharge.fragment.SelectPayFragment;
import cn.selrilor.applib.utils.AppHelper;

public class PageManager {

	public static void go2ResetPass(Activity activity) {
		go2Activity(activity, null, ResetPwdFragment.TAG);
	}

	/**
	 * Started for a result with HUCNExtra.REQUESTCODE, so the outcome returns to the caller's
	 * onActivityResult. "fragment" carries the caller's tag alongside "module".
	 */
	public static void bindingMobile(Activity activity, String username, String tag) {
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		bundle.putString("fragment", tag);
		bundle.putString("module", BindingFragment.TAG);
		Intent intent = new Intent(activity, HucnActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, HUCNExtra.REQUESTCODE);
	}

	/**
	 * Same pattern as bindingMobile: started for a result with the caller's tag under "fragment",
	 * but showing SettingSecretFragment.
	 */
	public static void setSecretQuestion(Activity activity, String username, String tag) {
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		bundle.putString("fragment", tag);
		bundle.putString("module", SettingSecretFragment.TAG);
		Intent intent = new Intent(activity, HucnActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, HUCNExtra.REQUESTCODE);
	}

	public static void findPwdBySecret(Activity activity) {
		go2Activity(activity, null, FindPwdByMbFragment.TAG);
	}

	public static void findPwdByMobile(Activity activity) {
		go2Activity(activity, null, FindPwBySjFragment.TAG);
	}

	public static void findPwdByWeiXin(Activity activity) {
		go2Activity(activity, null, FindPwByWxFragment.TAG);
	}

	public static void go2Downloads(Activity activity) {
		go2Activity(activity, null, DownloadFragment.TAG);
		// Called right after startActivity so the fade applies to this transition.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Without arguments this opens GameCardListFragment; the overload below opens
	 * GiftBagListFragment with game-specific extras.
	 */
	public static void go2Gifts(Activity activity) {
		go2Activity(activity, null, GameCardListFragment.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void go2Gifts(Activity activity, int gameId, String gameName, boolean seachEnable) {
		Bundle bundle = new Bundle();
		bundle.putInt("gameId", gameId);
		bundle.putString("gameName", gameName);
		// Stored under the key "search", not the parameter name.
		bundle.putBoolean("search", seachEnable);
		go2Activity(activity, bundle, GiftBagListFragment.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void go2DownloadCenter(Activity activity, Bundle bundle) {
		go2Activity(activity, bundle, DownloadTaskFragment.TAG);
	}

	public static void recharge(Activity activity, Bundle bundle) {
		// Hides the current activity's soft keyboard before launching.
		AppHelper.hideSoftInput(activity);
		go2Activity(activity, bundle, RechargCenterFragment.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void updatePass(Activity activity, String username) {
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		go2Activity(activity, bundle, UpdatePwdFragment.TAG);
	}

	public static void getMessageList(Activity activity, long uid) {
		Bundle bundle = new Bundle();
		bundle.putLong("uid", uid);
		go2Activity(activity, bundle, MessageListFragment.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void sendMessage(Activity activity, long uid, long touid, String username) {
		// Defaults the "isShow" flag to false.
		sendMessage(activity, uid, touid, username, false);
	}

	public static void sendMessage(Activity activity, long uid, long touid, String username, boolean flag) {
		Bundle bundle = new Bundle();
		// touid is stored under the key "tuid".
		bundle.putLong("tuid", touid);
		bundle.putBoolean("isShow", flag);
		bundle.putString("username", username);
		bundle.putLong("uid", uid);
		go2Activity(activity, bundle, MessageFragment.TAG);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void go2PrePay(Activity activity, String username) {
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		go2Activity(activity, bundle, SelectPayFragment.TAG);
	}

	/**
	 * Works like go2Activity but hosts the module in HucnDialogActivity, with no transition
	 * override. A null bundle becomes an empty one.
	 */
	public static void showDialog(Activity activity, String tag, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		Intent intent = new Intent(activity, HucnDialogActivity.class);
		bundle.putString("module", tag);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private static void go2Activity(Activity activity, Bundle bundle, String tag) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		Intent intent = new Intent(activity, HucnActivity.class);
		// Written after the caller's extras are already in the bundle, so tag overwrites any
		// "module" key the caller supplied. The caller's Bundle object itself is modified.
		bundle.putString("module", tag);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
