/*
 * Screen size, orientation and dp conversion, read from display metrics and configuration.
 */
package cn.selrilor.applib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

	/**
	 * dp转px（用系统显示密度，无需Context）
	 */
	public static int dp2Px(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5. The system density is used, not that of any one activity.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽高{宽, 高}，单位px
	 */
	public static int[] getScreenWH(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 当前是否横屏
	 */
	public static boolean isScreenChange(Context context) {
		// Only LANDSCAPE counts, so portrait and undefined both return false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
