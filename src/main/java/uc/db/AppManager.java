/*
 * Process-wide singleton holding the shell's shared state. This covers the current activity (which
 * the memory query and wake locks rely on), settings, platform info, flags and SDK init state. It
 * also holds the login message for the game, two screen wake locks and a list of file paths.
 * Fields start with defaults, so readers see empty strings, zero and true or false before anything
 * is set.
 */
package uc.db;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.PowerManager;

import java.util.ArrayList;

import uc.db.pojo.PlatformInfo;
import uc.db.pojo.ProcessInfo;
import uc.db.pojo.SettingInfo;

/**
 * Holds the shell's shared state: the current activity, the settings, the platform of the SDK,
 * the login message and SDK state handed to the game, the wake locks and files to delete.
 */
public class AppManager {

	private static AppManager appManager;

	/**
	 * Must be set before getMyAppMemory is called; the wake-lock methods create no lock while it
	 * is null.
	 */
	private Activity curActivity;
	private SettingInfo settingInfo = new SettingInfo();
	/**
	 * This default keeps getPlatformInfo non-null until a platform sets its own.
	 */
	private PlatformInfo platformInfo = new PlatformInfo("", 0, "");
	private boolean printLog = true;
	private boolean showMemotyInfo = false;
	/**
	 * 0 until the SDK reports it has initialised; GameAcitivity sets it to 1 after HUCNSdk.Init.
	 */
	private int sdkInitState = 0;
	/**
	 * After a login, JSON text with userId, sign and timestamp; an empty string before login and
	 * after a cancelled login.
	 */
	private String loginMsg = "";
	private PowerManager.WakeLock dbWakeLock;
	private PowerManager.WakeLock wakeLock;
	private ArrayList<String> delFileList = new ArrayList<String>();

	/**
	 * synchronized so concurrent first calls share one instance.
	 */
	public static synchronized AppManager getAppManager() {
		if (appManager == null) {
			appManager = new AppManager();
		}
		return appManager;
	}

	public Activity getCurActivity() {
		return curActivity;
	}

	public void setCurActivity(Activity activity) {
		curActivity = activity;
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	public PlatformInfo getPlatformInfo() {
		return platformInfo;
	}

	public void setPlatformInfo(PlatformInfo platformInfo) {
		this.platformInfo = platformInfo;
	}

	public boolean isPrintLog() {
		return printLog;
	}

	public void setPrintLog(boolean printLog) {
		this.printLog = printLog;
	}

	public boolean getIsShowMemotyInfo() {
		return showMemotyInfo;
	}

	public void setIsShowMemotyInfo(boolean show) {
		showMemotyInfo = show;
	}

	public int getSDKInitState() {
		return sdkInitState;
	}

	public void setSDKInitState(int state) {
		sdkInitState = state;
	}

	public String getLoginMsg() {
		return loginMsg;
	}

	public void setLoginMsg(String msg) {
		loginMsg = msg;
	}

	/** Memory (PSS, in KB) that this process uses. */
	public ProcessInfo getMyAppMemory() {
		ActivityManager am = (ActivityManager) curActivity.getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
		// getTotalPss is in kilobytes; 0 when the system returns no info.
		return new ProcessInfo(info != null && info.length > 0 ? info[0].getTotalPss() : 0);
	}

	/** Wake lock of the start screens (splash and update). */
	public void acquireDBWakeLock() {
		// Reuses the stored lock, so repeated calls do not create more locks.
		dbWakeLock = acquire(dbWakeLock, "uc.db:init");
	}

	public void releaseDBWakeLock() {
		release(dbWakeLock);
	}

	/** Wake lock of the game screen. */
	public void acquireWakeLock() {
		wakeLock = acquire(wakeLock, "uc.db:game");
	}

	public void releaseWakeLock() {
		release(wakeLock);
	}

	private PowerManager.WakeLock acquire(PowerManager.WakeLock lock, String tag) {
		// Created lazily from the application context; with no current activity there is no lock
		// and nothing is acquired.
		if (lock == null && curActivity != null) {
			PowerManager pm = (PowerManager) curActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness.
			lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag);
			// Not reference counted, so one release frees it however many acquires came before;
			// acquire is also skipped while the lock is held.
			lock.setReferenceCounted(false);
		}
		if (lock != null && !lock.isHeld()) {
			lock.acquire();
		}
		return lock;
	}

	private void release(PowerManager.WakeLock lock) {
		// Releasing an unheld lock is skipped, and the lock object is kept for the next acquire.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}

	public void addDelFile2List(String path) {
		delFileList.add(path);
	}

	/**
	 * The live list is returned, so changes made by callers affect the stored list.
	 */
	public ArrayList<String> getDelFileList() {
		return delFileList;
	}
}
