/*
 * Dispatches system and SDK broadcasts. A connectivity change with a network available, or a PUSH
 * alarm, starts HUCNService in push mode; a HEART alarm starts it in query mode with the session
 * id. A download-finished broadcast starts DownloadService to install. Alarms flagged repeat are
 * re-armed through HUCNCommon with the same extras, but the PUSH branch returns before that step.
 * Boot, package-added and other actions are only logged.
 */
package cn.selrilor.applib.biz.ser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.utils.L;
import uc.db.tools.NetTools;

/**
 * HUCN广播通讯
 * 
 */
public class HUCNReceiver extends BroadcastReceiver {

	public static final String BROADCAST_ALARMRECEIVER = "cn.selrilor.library.AlarmReceiver";

	public static final String BROADCAST_DOWNLOADING = "cn.selrilor.library.DownloadReceiver";

	/**
	 * query
	 */
	public static final int HEART = 10086;
	
	/**
	 * push data query
	 */
	public static final int PUSH = 10096;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			/**
			 * 开机监听
			 */
			L.i("HUCN", "开机监听=" + intent.getAction() + "/60秒");
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			/**
			 * 网络状态监听
			 */
			if (NetTools.isNetAvailable(context))
				handleReceiver(context);
			L.i("HUCN", "网络监听/50秒");

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			/**
			 * 监听安装
			 */
			L.i("HUCN", "安装监听=" + intent.getDataString());

		} else if (BROADCAST_ALARMRECEIVER.equals(intent.getAction())) {
			/**
			 * 轮循监听
			 */
			L.i("HUCN", "闹铃》");
			// Defaults are request code 0, no repeat, and 5000 ms when the alarm was set without
			// an interval, as HUCNCommon's one-shot overload sets it.
			int requestCode = intent.getIntExtra("requestCode", 0);
			boolean repeat = intent.getBooleanExtra("repeat", false);
			long interval = intent.getLongExtra("interval", 5 * 1000);
			if (requestCode == HEART) {
				startQueryService(context, requestCode, interval, intent);
			} else if(requestCode == PUSH){
				/**
				 * query push data
				 */
				handleReceiver(context);
				// Returning skips the repeat step; the next PUSH alarm comes from
				// HUCNService.waitForNextPush once the push check ends.
				return;
			}
			if (repeat) {
				// All received extras are passed on, so requestCode, repeat, interval and
				// sessionId carry into the next alarm. For example, a HEART alarm with interval
				// 30000 fires again 30 s later.
				HUCNCommon.startAlarm(context, requestCode, interval, true, intent.getExtras());
			}
		} else if (BROADCAST_DOWNLOADING.equals(intent.getAction())) {
			/**
			 * 唤起下载服务
			 */
			dealWithDownload(context, intent);

		} else {
			L.i("HUCN", "其它监听s=" + intent.getAction());
		}

	}

	/**
	 * 启动心跳轮训
	 * 
	 */
	private void startQueryService(Context context, int requestCode, long interval, Intent data) {
		Bundle bundle = new Bundle();
		// The session id is copied from the alarm extras; HUCNService takes it only while it has
		// none yet.
		bundle.putString("sessionId", data.getStringExtra("sessionId"));
		bundle.putInt("requestCode", requestCode);
		bundle.putLong("interval", interval);
		bundle.putString("module", "query");
		Intent it = new Intent(context, HUCNService.class);
		it.putExtras(bundle);
		context.startService(it);
	}

	/**
	 * 下载服务的指令
	 * 
	 */
	private void dealWithDownload(Context context, Intent intent) {
		int op = intent.getIntExtra("op", 0);
		// Only the finish operation is handled: it becomes an install request that carries the
		// same data string.
		if (op == DownloadService.DOWNLOAD_FINISH) {
			/**
			 * 执行下载
			 */
			android.os.Bundle bundle = new android.os.Bundle();
			bundle.putInt("op", DownloadService.DOWNLOAD_INSTALL);
			bundle.putString("data", intent.getStringExtra("data"));
			Intent it = new Intent(context, DownloadService.class);
			it.putExtras(bundle);
			context.startService(it);
		}


	}

	/**
	 * 唤起HUCN轮询
	 * 
	 */
	private void handleReceiver(Context context) {
		Intent intent = new Intent(context, HUCNService.class);
		intent.putExtra("module", "push");
		context.startService(intent);
	}
	
}
