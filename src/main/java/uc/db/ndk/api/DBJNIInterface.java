/*
 * Static bridge between native game code and Android. Requests that affect the UI (init SDK,
 * login, home, pay, reboot, install, exit) are not run here. Each one builds a Message with a
 * DBHandler code and sends it to the current GameAcitivity's handler, and nothing is sent when the
 * current activity is not a GameAcitivity. Query methods read settings and platform info from the
 * AppManager singleton or from device services, and fall back to empty or fixed strings on
 * failure. Push and sound switches and the pull host are persisted in the engine's shared
 * preferences file.
 */
package uc.db.ndk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uc.db.AppManager;
import uc.db.db.DBManager;
import uc.db.handler.DBHandler;
import uc.db.location.LocationManager;
import uc.db.pojo.PayInfo;
import uc.db.pull.obj.TaskObject;
import uc.db.pull.receiver.BootReceiver;
import uc.db.sdk.ui.ErrorActivity;
import uc.db.sdk.ui.GameAcitivity;
import uc.db.tools.DBLog;
import uc.db.tools.FileTools;
import uc.db.tools.NetTools;
import uc.db.tools.PhoneTools;

public class DBJNIInterface {
	public final static String TAG = "DBJNIInterface";
	
	
	/**********SDK平台接口**********/

	/**
	 * 取得Activity的实例
	 * @return
	 */
	public static GameAcitivity getGameAcitivity(){
		// Returns the current activity only when it is a GameAcitivity, and null otherwise; every
		// method that dispatches to the handler checks this first.
		Activity activity = AppManager.getAppManager().getCurActivity();
		if(activity instanceof GameAcitivity){
			activity = (GameAcitivity) activity;
		}else{
			activity = null;
		}
		return (GameAcitivity) activity;
	}
	
	/**
	 * 退出sdk
	 */
	public static void dbGotoExitSDKJNI(){
		// Dispatch is asynchronous: the message is queued and the method returns at once, and the
		// request is lost without error when no GameAcitivity is current.
		if(getGameAcitivity() != null){
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_EXIT_SDK;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 取得初始化SDK的状态
	 */
	public static int dbGetInitSDKState(){
		return AppManager.getAppManager().getSDKInitState();
	}
	/**
	 * 初始化SDK
	 */
	public static void dbGotoInitSDKJNI(){
		Log.v(TAG, "dbGotoInitSDKJNI");
		if(getGameAcitivity() != null){
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_INIT_SDK;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}
	/**
	 * 显示子窗口
	 */
	public static void dbGotoHomeJNI(){
		Log.v(TAG, "dbGotoHomeJNI");
		if(getGameAcitivity() != null){
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_HOME;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}
	/**
	 * 重启
	 */
	public static void dbRebootJNI(){
		Log.v(TAG, "dbRebootJNI");
		if(getGameAcitivity() != null){
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_REBOOT;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}
	/**
	 * 不透明View显示软件键盘
	 */
	public static native void dbShowSoftInputHandler();
	
	
	/**
	 * 不透明View取消软件键盘
	 */
	public static native void dbHideSoftInputHandler();
	/**
	 * 初始化SDK完成
	 */
	public static native void dbInitSDKFinished();
	
	
	/**
	 * 显示登陆窗口
	 */
	public static void dbGotoLoginJNI(){
		Log.v(TAG, "dbGotoLoginJNI");
		if(getGameAcitivity() != null){
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_LOGIN;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}
	/**
	 * 显示支付窗口
	 */
	public static void dbGotoPayJNI(String payJsonMsg){
		Log.v(TAG, "dbGotoPayJNI");
		// The PayInfo is constructed from the JSON before the activity check, so it is built even
		// when the message is then dropped.
		PayInfo payInfo = new PayInfo(payJsonMsg);
		if(getGameAcitivity() != null){
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_PAY;
			msg.obj = payInfo;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 安装新的apk更新包
	 * @param apkPath
	 */
	public static void dbInstallAPKJNI(String apkPath){
		Log.v(TAG, "dbInstallAPKJNI");
		if(getGameAcitivity() != null){
			Message msg = new Message();
			msg.what = DBHandler.HANDLER_GOTO_INSTALL;
			// The path travels as the message object, and the handler casts it back to String
			// before launching the installer and deleting queued library files.
			msg.obj = apkPath;
			getGameAcitivity().dbHandler.sendMessage(msg);
		}
	}
	/**
	 * 返回登陆信息
	 * @return
	 */
	public static String getLoginMsgJNI(){
		return AppManager.getAppManager().getLoginMsg();
	}
	/**
	 * 设置登陆信息
	 * @param message
	 */
	public static void setLoginMsgJNI(String message){
		AppManager.getAppManager().setLoginMsg(message);
	}
	/**
	 * 取得手机型号
	 * @return
	 */
	public static String getPhoneModelJNI(){
		return AppManager.getAppManager().getSettingInfo().getMODEL();
	}
	/**
	 * 取得当前APP版本号
	 * @return
	 */
	public static String getAppVersionJNI(){
		return AppManager.getAppManager().getPlatformInfo().getVersion();
	}
	/**
	 * 取得当前网络的类型，出错时返回1
	 * @return
	 */
	public static int getNetTypeJNI(){
		// Starts at 1 so that an exception from the network lookup still yields 1, as documented.
		int netType = 1;
		try {
			netType = NetTools.getNetConnectionType(getGameAcitivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netType;
	}
	/**
	 * 获得当前SDK的类型
	 * @return
	 */
	public static int getSDKTypeJNI(){
		return AppManager.getAppManager().getPlatformInfo().getSdkType();
	}
	/**
	 * 返回存储卡剩余空间
	 * @return
	 */
	public static int getStorageFreeSizeJNI(){
		return FileTools.getAvailaleSize();
	}
	/**
	 * 获得Mac地址
	 * @return
	 */
	public static String getLocalMacAddressJNI(){
		return PhoneTools.getLocalMacAddress();
	}
	/**
	 * 返回当前sdk的name
	 * @return
	 */
	public static String getSDKNameJNI(){
		return AppManager.getAppManager().getPlatformInfo().getName();
	}
	/**
	 * 获得可用内存
	 * @return
	 */
	public static float getAvailMemoryJNI(){
		return PhoneTools.getAvailMemory();
	}
	/**
	 * 取得sd卡的位置
	 * @return
	 */
	public static String getSDPathJNI(){
		return FileTools.getExternalStorageDirectory();
	}
	
	/**
	 * 取得gamedoc的位置
	 * @return
	 */
	public static String getGameDocPathJNI(){
		return AppManager.getAppManager().getSettingInfo().getGameDir();
	}
	/**
	 * 取得gameRes的位置
	 * @return
	 */
	public static String getGameResPathJNI(){
		return AppManager.getAppManager().getSettingInfo().getGameResDir();
	}
	/**
	 * Returns the configured game library directory. DBHandler appends a file name directly to
	 * this value, so it must end with a separator.
	 */
	public static String getGameLibPathJNI(){
		return AppManager.getAppManager().getSettingInfo().getGameLibDir();
	}
	
	/**
	 * 取得游戏USER id
	 * @return
	 */
	public static native String dbGetUserInfo();
	
	
	/**
	 * 执行crash
	 */
	public static void doNativeCrash4JNI(){
		// Does not crash anything itself. It starts the error-report activity from the current
		// activity, fixes the report text to the method name, and passes the upload URL, log file,
		// game dir, zip and log dir names from settings as extras.
		Log.e(TAG, "doNativeCrash4JNI");
			Intent intent = new Intent(AppManager.getAppManager()
					.getCurActivity(), ErrorActivity.class);
			intent.putExtra("REPORT_CONTENT", "doNativeCrash4JNI");
			intent.putExtra("UPLOAD_LOG_FILE_URL", AppManager.getAppManager()
					.getSettingInfo().getUpLoadFileUrl());
			intent.putExtra("LOG_FILE_NAME", AppManager.getAppManager()
					.getSettingInfo().getLogFileName());
			intent.putExtra("GAME_DOC_NAME", AppManager.getAppManager()
					.getSettingInfo().getGameDir());
			String zipname = AppManager.getAppManager().getSettingInfo().getLogZipName();
			intent.putExtra("LOG_ZIP_NAME", zipname);
			String logDirName = AppManager.getAppManager().getSettingInfo().getLogDirName();
			intent.putExtra("LOG_DIR_NAME", logDirName);
			AppManager.getAppManager().getCurActivity().startActivity(intent);
	}
	/**
	 * 跳转到
	 * @param msg
	 */
	public static void doAction2SDKJNI(String msg){
		JSONObject json;
		try {
			// Expects an object with string fields action and parameter. An action of "web" treats
			// parameter as a URL and opens it in a viewer, and any other action goes to the game
			// activity. A missing field or malformed JSON is only printed.
			json = new JSONObject(msg);
			String action = json.getString("action");
			String parameter = json.getString("parameter");
			if(action.equals("web")){
				Uri uri = Uri.parse(parameter);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				AppManager.getAppManager().getCurActivity().startActivity(it);
			}else{
				if(getGameAcitivity() != null){
					getGameAcitivity().doActionFromGame(action, parameter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the telephony device id. When that id is null it falls back to the Wi-Fi MAC
	 * address, then to an empty string when neither is available, and it returns the fixed string
	 * "110" if any exception is thrown.
	 */
	public static String getTelephonyIMEI() {
		String IMEI = "";
		TelephonyManager telephonyManager = null;
		try {
			Activity act =  AppManager.getAppManager().getCurActivity();
			if (act != null) {
				telephonyManager = (TelephonyManager) act
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if (telephonyManager != null) {
				IMEI = telephonyManager.getDeviceId();
			}
			if (IMEI == null) {
				IMEI = "";
				if (act != null) {
					WifiManager wifi = (WifiManager) act
							.getSystemService(Activity.WIFI_SERVICE);
					if (wifi != null) {
						WifiInfo info = wifi.getConnectionInfo();
						if (info != null) {
							IMEI = info.getMacAddress();
						}
					}
				}
			}
		} catch (Exception ex) {
			IMEI = "110";
		}

		if (IMEI == null) {
			IMEI = "";
		}

		return IMEI;
	}
	
	/**
	 * 取得OS版本号
	 * 
	 * @return
	 */
	public static String getOSVersion() {
		// Returns the API level as a decimal string, for example 19 gives "19"; "unknow" is
		// returned only if reading it throws.
		String OSVersion = "unknow";

		try {
			int sdk = Build.VERSION.SDK_INT;
			OSVersion = "" + sdk;
		} catch (Exception e) {
			DBLog.e("getOSVersion Error");
		}
		return OSVersion;
	}
	
	/**
	 * Returns the primary ABI string from Build, or "unknow" if reading it throws.
	 */
	public static String getCPUAPI() {
		String CPUAPI = "unknow";
		try {
			CPUAPI = Build.CPU_ABI;
		} catch (Exception e) {
		}
		return CPUAPI;
	}
	
	/**
	 * 只校验推送消息的JSON格式，不做其他处理
	 */
	public static void setPushMsg(String jsonArray) {
		DBLog.w("setPushMsg:" + jsonArray);
		try {
			// A parse error is only printed, and nothing is stored.
			new JSONArray(jsonArray);
			getGameAcitivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an explicit broadcast addressed to BootReceiver from the current game activity, and
	 * does nothing without one.
	 */
	public static void initPushManager() {
		if (getGameAcitivity() != null) {
			getGameAcitivity().sendBroadcast(new Intent(getGameAcitivity(), BootReceiver.class));
		}
	}
	
	/**
	 * Ensures the database manager is initialized, then cancels each task whose taskId column
	 * equals the given string. A failed query is swallowed and leaves nothing cancelled.
	 */
	public static void cancelTask2Push(String taskId) {
		DBLog.w("cancelTask2Push:" + taskId);
		if (getGameAcitivity() != null) {
			DBManager.initDBManager(getGameAcitivity());
			List<TaskObject> list = null;
			try {
				list = DBManager.getDBManager().getTask2TaskTable("taskId = ?", taskId);
			} catch (Exception e) {
				
			}
			if (list != null) {
				for (TaskObject task : list) {
					DBManager.getDBManager().cancelData2TaskTable(task);
				}
			}
		}
	}
	
	/**
	 * Stores 1 as true and any other value as false under the notification flag; commit writes
	 * synchronously.
	 */
	public static void pushSwitch(int isOpen) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();      
			editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", isOpen == 1);     
			editor.commit();
		}
	}
	
	/**
	 * Follows the same rule as pushSwitch, for the sound flag: only 1 turns it on.
	 */
	public static void pushSoundSwitch(int isOpen) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();      
			editor.putBoolean("SETTINGS_SOUND_ENABLED", isOpen == 1);     
			editor.commit();
		}
	}
	
	/**
	 * Persists the host string as given, with no validation, and skips the write when no game
	 * activity is current.
	 */
	public static void setPullHost(String hostPath) {
		if (getGameAcitivity() != null) {
			SharedPreferences settings = getGameAcitivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();      
			editor.putString("SETTINGS_PULL_HOST", hostPath);     
			editor.commit();
		}
	}
	
	/**
	 * Returns nothing; the lookup is handed to LocationManager together with the game activity.
	 */
	public static void getLocationMsg() {
		if (getGameAcitivity() != null) {
			LocationManager.getLocation(getGameAcitivity());
		}
	}
	
	/**
	 * Forwards the value to the Lua global function DBLocationMsgCallback. The activity check only
	 * decides whether the call happens.
	 */
	public static void setLocationMsg(String value) {
		if (getGameAcitivity() != null) {
			Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnInt("DBLocationMsgCallback", value);
		}
	}
	
	/**
	 * Vibrates for the given number of milliseconds; the int widens to the long that the Vibrator
	 * API takes.
	 */
	public static void vibrate(int time) {
		if (getGameAcitivity() != null) {
			Vibrator vib = (Vibrator) getGameAcitivity().getSystemService(Context.VIBRATOR_SERVICE);  
			vib.vibrate(time);
		}
	}
	
	/**
	 * Lists every entry in the system fonts directory as a full path followed by a bar. For
	 * example, files a.ttf and b.ttf give "/system/fonts/a.ttf|/system/fonts/b.ttf|", and an
	 * unreadable directory yields an empty string.
	 */
	public static String getSystemTTFs() {
		String tffs = "";
		try {
			String path = File.separatorChar + "system" + File.separatorChar + "fonts"; 
			File f = new File(path);
			String[] names = f.list();
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					tffs += path + File.separatorChar + names[i] + "|";
				}
			}
		} catch (Exception e) {
			
		}
		return tffs;
	}
	
	/**
	 * Unlike getTelephonyIMEI, this returns an empty string on any failure or null id and has no
	 * MAC fallback.
	 */
	public static String getPhoneIMEI() {
		String IMEI = "";
		TelephonyManager telephonyManager = null;
		try {
			Activity act =  AppManager.getAppManager().getCurActivity();
			if (act != null) {
				telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
			} 
			if (telephonyManager != null) {
				IMEI = telephonyManager.getDeviceId();
			}
			if (IMEI == null) {
				IMEI = "";
			}
		} catch (Exception ex) {
			IMEI = "";
		}
		return IMEI;
	}
	
	/**
	 * Returns the Wi-Fi MAC address, or an empty string when there is no activity, no Wi-Fi
	 * service, no connection info, or an exception.
	 */
	public static String getPhoneMAC() {
		String MAC = "";
		Activity act =  AppManager.getAppManager().getCurActivity();
		if (act != null) {
			try {
				WifiManager wifi = (WifiManager) act.getSystemService(Activity.WIFI_SERVICE);
				if (wifi != null) {
					WifiInfo info = wifi.getConnectionInfo();
					if (info != null) {
						MAC = info.getMacAddress();
					}
				}
			} catch (Exception ex) {
			}
	    }
		if (MAC == null) {
			MAC = "";
		}
		return MAC;
	}
	
	/**
	 * Returns the subscriber id exactly as the telephony service gives it. It returns an empty
	 * string when there is no activity or the lookup throws.
	 */
	public static String getPhoneIMSI() {
		String IMSI = "";
		Activity act =  AppManager.getAppManager().getCurActivity();
		if (act != null) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					IMSI = telephonyManager.getSubscriberId();
				}
			} catch (Exception ex) {
			}
		}
		return IMSI;
		
	}
}
