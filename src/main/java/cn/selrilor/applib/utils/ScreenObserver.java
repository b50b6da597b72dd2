/*
 * Passes screen-on, screen-off and unlock broadcasts to a single listener through a receiver that
 * is registered on demand, and also offers a one-time lock check. requestScreenStateUpdate
 * registers at most once, and later calls only replace the listener. stopScreenStateUpdate
 * unregisters the receiver and clears the listener, so a later request registers again.
 */
package cn.selrilor.applib.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕亮、灭和解锁
 */
public class ScreenObserver {

	private Context context;
	private ScreenBroadcastReceiver receiver;
	private ScreenStateListener listener;

	public ScreenObserver(Context context) {
		this.context = context;
	}

	/**
	 * 注册监听
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		this.listener = listener;
		// This guard keeps the same receiver from being registered twice.
		if (receiver == null) {
			receiver = new ScreenBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 注销监听
	 */
	public void stopScreenStateUpdate() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Reset to null so the next request registers a new receiver instead of skipping
			// registration.
			receiver = null;
		}
		listener = null;
	}

	/**
	 * 屏幕是否锁定（灭屏或锁屏界面显示中）
	 */
	public static boolean isScreenLocked(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A dark screen counts as locked without consulting the keyguard.
		if (!pm.isScreenOn()) {
			return true;
		}
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives after the listener was cleared is ignored.
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				listener.onUserPresent();
			}
		}
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
