/*
 * Static helpers for packages and the input method: look up installed packages, read an apk's
 * package name, start the installer or a launcher intent, and hide the keyboard. Resource lookup
 * delegates to RP.get. checkApkInstall builds on getPackageInfo, which turns an empty name or a
 * missing package into null.
 */
package cn.selrilor.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * 应用相关工具：安装/打开apk、查询已安装包、隐藏键盘、按名称取资源id
 */
public class AppHelper {

	/**
	 * 按名称和类型取资源id（同RP）
	 */
	public static int getResources(Context context, String name, String type) {
		return RP.get(context, name, type);
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		try {
			// Flags 0 asks for basic info only; NameNotFoundException means the package is not
			// installed and becomes null.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean checkApkInstall(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/**
	 * 读取apk文件的包名，读不出时为null
	 */
	public static String getPackNameFromApk(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info != null ? info.packageName : null;
	}

	/**
	 * 打开系统安装界面（可能从Service调用，故加NEW_TASK）
	 */
	public static void install(Context context, String apkPath) {
		File file = new File(apkPath);
		// A missing file returns quietly and no installer opens.
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The apk mime type lets the system route this view intent to the package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 启动已安装的应用
	 */
	public static void openApk(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// The launch intent is null when the package is absent or has no launcher activity, and
		// then nothing starts.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		// peekDecorView gives null before the window has a decor, and then there is no token to
		// hide the keyboard from.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
