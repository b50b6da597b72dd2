/*
 * Receives download events for a url, forwarded by DownloadHelper's receiver. Failures also arrive
 * through onPause.
 */
package cn.selrilor.applib.download;

import cn.selrilor.applib.model.AppInfo;

/**
 * 下载进度回调，由DownloadHelper.registerReceiver把DownloadService的广播转过来。
 */
public interface DownloadListener {

	void onStart(String url);

	void onPause(String url);

	void onFinish(String url);

	void onDownload(AppInfo info, int total, int current);
}
