/*
 * Keeps one progress notification per download URL in an insertion-ordered map, so that later
 * updates and removal reach the same notification; it also posts one-off notifications. The
 * instance methods are synchronized on the object because they share the map. showNitification
 * must run for a URL before updateNotification has any effect on it.
 */
package cn.selrilor.applib.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.fragment.DownloadTaskFragment;
import cn.selrilor.applib.view.HucnNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知栏工具：每个下载url一个进度通知（HucnNotification），以及推送用的普通通知。
 */
public class NotificationUtils {

	/**
	 * 有下载通知的url -> 其通知
	 */
	private Map<String, HucnNotification> notifications = new LinkedHashMap<String, HucnNotification>();

	/**
	 * 显示一条普通通知，点击打开intent
	 */
	public static void showNotification(Context context, int iconRes, String title, String content, Intent intent) {
		// The current time in seconds serves as both the notification id and the PendingIntent
		// request code, so calls within the same second share it.
		int id = (int) (System.currentTimeMillis() / 1000);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		new HucnNotification(context, pi, id).showDefaultNotification(iconRes, title, content);
	}

	/**
	 * 有下载通知的url
	 */
	public synchronized List<String> getKeys() {
		// Returns a copy, so callers can iterate while other threads add or remove URLs.
		return new ArrayList<String>(notifications.keySet());
	}

	/**
	 * 显示（或重新显示）此url的下载进度通知，点击进入下载管理
	 */
	public synchronized void showNitification(Context context, String name, String url) {
		// The URL's hash is both the notification id and the request code, so showing the same URL
		// again reuses the same ids, and FLAG_UPDATE_CURRENT refreshes the existing intent.
		int id = url.hashCode();
		Intent intent = new Intent(context, HucnActivity.class);
		intent.putExtra("module", DownloadTaskFragment.TAG);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		HucnNotification notification = new HucnNotification(context, pi, id);
		notification.showCustomizeNotification(FileHelper.getFileName(name, url));
		// put replaces any earlier entry for this URL.
		notifications.put(url, notification);
	}

	/**
	 * 更新此url的下载进度；通知已被移除（任务已删除或完成）时不再显示
	 */
	public synchronized void updateNotification(Context context, String name, String url, int percent) {
		HucnNotification notification = notifications.get(url);
		if (notification != null) {
			notification.changeProgressStatus(percent);
		}
	}

	public synchronized void removeNotification(String url) {
		// Removing from the map first makes later updateNotification calls for this URL no-ops.
		HucnNotification notification = notifications.remove(url);
		if (notification != null) {
			notification.removeNotification();
		}
	}
}
