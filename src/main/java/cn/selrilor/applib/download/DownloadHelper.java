/*
 * Starts or pauses downloads in DownloadService by sending it intents, with an op code and the url
 * as extras. It also turns that service's broadcasts into DownloadListener calls. A receiver
 * returned by registerReceiver listens only for the ACTION broadcast, switches on its op extra and
 * passes the url or progress on. Callers own the returned receiver and must hand it to
 * unregisterReceiver to stop delivery.
 */
package cn.selrilor.applib.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.selrilor.applib.model.AppInfo;

/**
 * 启动/暂停DownloadService的下载任务，并把它的下载广播转给DownloadListener。
 */
public class DownloadHelper {

	/**
	 * The receiver hears only broadcasts that carry this action.
	 */
	private static final String ACTION = "cn.selrilor.library.DownloadReceiver";

	public static void startDownloadTask(Context context, String name, String iconUrl, String url) {
		Intent intent = new Intent(context, DownloadService.class);
		// Each call sends another intent to the same service, which receives DOWNLOAD_START with
		// the name, icon and url.
		intent.putExtra("op", DownloadService.DOWNLOAD_START);
		intent.putExtra("name", name);
		intent.putExtra("icon", iconUrl);
		intent.putExtra("url", url);
		context.startService(intent);
	}

	public static void stopDownloadTask(Context context, String url) {
		Intent intent = new Intent(context, DownloadService.class);
		// Pausing identifies the task only by its url.
		intent.putExtra("op", DownloadService.DOWNLOAD_PAUSE);
		intent.putExtra("url", url);
		context.startService(intent);
	}

	/**
	 * 注册下载广播接收者；失败的下载按暂停通知（可继续下载）
	 */
	public static BroadcastReceiver registerReceiver(Context context, final DownloadListener listener) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// A broadcast without extras, or a null listener, is ignored.
				if (bundle == null || listener == null) {
					return;
				}
				String url = bundle.getString("url");
				switch (bundle.getInt("op")) {
				case DownloadService.DOWNLOAD_START:
					listener.onStart(url);
					break;
				case DownloadService.DOWNLOADING:
					Object data = bundle.get("data");
					// Sizes arrive as longs and are cast to int for the listener. Data that is not
					// an AppInfo is passed as null.
					listener.onDownload(data instanceof AppInfo ? (AppInfo) data : null,
							(int) bundle.getLong("total"), (int) bundle.getLong("current"));
					break;
				case DownloadService.DOWNLOAD_PAUSE:
				// A failure reaches the listener as onPause, so it looks the same as a pause by
				// the user.
				case DownloadService.DOWNLOAD_FAIL:
					listener.onPause(url);
					break;
				case DownloadService.DOWNLOAD_FINISH:
					listener.onFinish(url);
					break;
				default:
					break;
				}
			}
		};
		// Registered on the given context, so events arrive only while that context keeps the
		// receiver registered.
		context.registerReceiver(receiver, new IntentFilter(ACTION));
		return receiver;
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		// Unregistering twice, or a receiver that was never registered, is harmless because the
		// IllegalArgumentException is swallowed.
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册或已注销
		}
	}
}
