/*
 * Runs app-package downloads as an Android service. Start intents carry an "op" code and a url.
 * Each new url gets a FileDownLoadTask, kept in a synchronized map keyed by url and run on a
 * lazily built fixed pool. A task reads or creates the saved size and byte-range records in two
 * databases, preallocates the target file, then runs one MultiThreadDownload per range on plain
 * threads. It polls them, broadcasting progress and saving per-range counts about every 1.5
 * seconds. Pausing only sets the task's volatile isPause flag, which the range threads read
 * through a listener; every ending removes the task from the map.
 */
package cn.selrilor.applib.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.selrilor.applib.bitmap.core.CompatibleAsyncTask;
import cn.selrilor.applib.db.AppDatabase;
import cn.selrilor.applib.db.DownLoadDatabase;
import cn.selrilor.applib.model.AppInfo;
import cn.selrilor.applib.model.DownloadInfo;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.NotificationUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadService extends Service {

	/**
	 * Codes below zero name ending or control states and codes from zero up name active ones; the
	 * same values travel as the "op" extra into onStart and out again in the progress broadcasts.
	 */
	public final static int DOWNLOAD_FAIL = -1;
	public final static int DOWNLOAD_PAUSE = -2;
	public final static int DOWNLOAD_FINISH = -3;
	public final static int DOWNLOAD_INSTALL = -4;
	public final static int DOWNLOAD_DELETE = -5;

	public final static int DOWNLOAD_START = 0;
	public final static int DOWNLOADING = 1;

	private final IBinder binder = new DownloadBinder();
	/**
	 * Read only when the executor is first built and reported by getMaxTaskCount, so changing it
	 * after the first task has no effect on the pool.
	 */
	private int threadPoolSize = 5;
	private NotificationUtils notificationUtils;

	private Map<String, FileDownLoadTask> tasks;

	private ExecutorService downloadExecutor;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationUtils = new NotificationUtils();
		// Synchronized because tasks are added here from onStart but removed from doInBackground
		// on a pool thread.
		tasks = Collections.synchronizedMap(new HashMap<String, FileDownLoadTask>());
		L.i("create download server");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (downloadExecutor != null) {
			// shutdown lets tasks already running carry on; it does not interrupt them.
			downloadExecutor.shutdown();
		}
		L.i("destroy download server");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Bundle.getInt returns 0 for a missing key, so an intent with extras but no "op" is
		// treated as DOWNLOAD_START.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			int op = bundle.getInt("op");
			switch (op) {
			// Delete drops the notification, then pauses like DOWNLOAD_PAUSE; the task leaves the
			// map only when its polling loop sees the flag.
			case DownloadService.DOWNLOAD_DELETE:
				// 删除任务
				cancleNotification(bundle.getString("url"));
				stopDownload(bundle.getString("url"));
				break;
			case DownloadService.DOWNLOAD_PAUSE:
				// 暂停任务
				stopDownload(bundle.getString("url"));
				break;
			case DownloadService.DOWNLOAD_START:
				// 开始任务
				startDownload(bundle);
				break;
			default:
				break;
			}
		}
	}

	// 开始一个下载任务
	private void startDownload(Bundle bundle) {
		// The "dir" extra replaces the default save directory only when it is non-empty.
		String savePath = FileHelper.getInstance(this).getSaveDirectory();
		if (!TextUtils.isEmpty(bundle.getString("dir"))) {
			savePath = bundle.getString("dir");
		}
		String url = bundle.getString("url");
		if (!TextUtils.isEmpty(url)) {
			// A url with a task already in the map reuses it. Clearing isPause matters only while
			// that task's loop has not yet seen the pause, since a stopped task is removed and the
			// next start builds a new one.
			FileDownLoadTask task = getDownloadTaskByUrl(url);
			if (task == null) {
				String filePath = savePath + "/"
						+ FileHelper.getFileNameFromUrl(url);
				// If hasDownload judges the file at the derived path complete, it is installed at
				// once and no task is made.
				if (hasDownload(this, url, filePath)) {
					AppHelper.install(this, filePath);
					return;
				}
				String name = FileHelper.getFileName(bundle.getString("name"),
						url);
				AppInfo info = new AppInfo();
				info.setUrl(url);
				info.setIcon(bundle.getString("icon"));
				info.setName(name);
				task = new FileDownLoadTask(this, info, savePath);
				tasks.put(url, task);
				// Shown before the task runs, so a download that ends at once still removes it.
				showNotification(bundle.getString("name"), url);
				task.executeOnExecutor(getDownloadExecutor());
			} else {
				task.isPause = false;
				showNotification(bundle.getString("name"), url);
			}

		} else {
			// An empty url is taken as a request to resume: every url that still has a
			// notification is started again.
			L.i(">>> download url is null");
			continueTasks();
		}
	}

	private void stopDownload(String url) {
		FileDownLoadTask task = getDownloadTaskByUrl(url);
		if (task != null) {
			task.isPause = true;
		}
	}

	/**
	 * 根据通知继续任务
	 */
	private void continueTasks() {
		// Each rebuilt bundle carries only "url", so these tasks use the default save directory
		// and a null notification name.
		List<String> urls = notificationUtils.getKeys();
		for (int i = 0; i < urls.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putString("url", urls.get(i));
			startDownload(bundle);
		}
	}

	/**
	 * 判断该软件是否已下载
	 */
	public static boolean hasDownload(Context context, String url,
			String savePath) {
		// Three cases. A url absent from AppDatabase counts as downloaded if the file exists. A
		// url with range records still in DownLoadDatabase counts as not downloaded. A url with no
		// range records left counts as downloaded if the file exists, since a completed task
		// deletes its range records.
		AppDatabase db = new AppDatabase(context);
		boolean result = false;
		boolean hasData = db.hasInfo(url);
		if (!hasData) {
			File file = new File(savePath);
			if (file != null && file.exists()) {
				result = true;
			} else {
				result = false;
			}
		} else if (DownLoadDatabase.getInstance(context).isHasInfors(url)) {
			result = false;
		} else {
			result = new File(savePath).exists();
		}
		return result;
	}

	private void showNotification(String name, String url) {
		notificationUtils.showNitification(this, name, url);
	}

	private void updateNotification(String name, String url, int per) {
		notificationUtils.updateNotification(this, name, url, per);
	}

	private void cancleNotification(String url) {
		notificationUtils.removeNotification(url);
	}

	/**
	 * 根据url获取下载任务
	 */
	public FileDownLoadTask getDownloadTaskByUrl(String urlString) {
		// Returns null for a url with no task.
		return tasks.containsKey(urlString) ? tasks.get(urlString) : null;
	}

	public void removeTask(String url) {
		if (tasks.containsKey(url)) {
			tasks.remove(url);
			L.i("remove task");
		}
	}

	public String[] getExtra(String urlString) {
		// The default triple has the same layout as getFileSizeAndCompleteString: total, done,
		// percent.
		return tasks.containsKey(urlString) ? tasks.get(urlString).extraInfo
				: new String[] { "0KB", "0KB", "0" };
	}

	public int getMaxTaskCount() {
		// Reports the pool size, not how many tasks are running.
		return threadPoolSize;
	}

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public ExecutorService getDownloadExecutor() {
		if (downloadExecutor == null) {
			// Pool threads run one step below normal priority, so downloads yield to the UI
			// thread.
			downloadExecutor = Executors.newFixedThreadPool(threadPoolSize,
					new ThreadFactory() {

						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r);
							t.setPriority(Thread.NORM_PRIORITY - 1);
							return t;
						}
					});
		}
		return downloadExecutor;
	}

	/**
	 * 创建下载任务
	 */
	public class FileDownLoadTask extends CompatibleAsyncTask<Object, Void, Object> {

		/**
		 * Number of byte ranges; initDownInfo treats a stored record count other than this as
		 * incomplete and starts over.
		 */
		private int threadCount = 3;

		// 下载线程，文件大小
		private MultiThreadDownload[] threads;
		public long fileSize;
		private File savedFile;

		private long compeleteSize; // 完成大小
		/**
		 * Set in initDownInfo's caller chain when the file on disk already has the expected size;
		 * that skips the transfer and goes straight to success.
		 */
		private boolean sameFileExists; // 是否已下载 ，存在
		private Context context;
		public AppInfo model;
		private List<DownloadInfo> infos;
		private String savePath;

		// 下载过程中的附加信息
		// [0]文件总体积,[1]完成大小,[2]完成的百分比
		public String[] extraInfo;

		// 是否暂停下载
		public volatile boolean isPause;

		private long startTime;// 开始时间

		public int downloadPercent = 0;// 完成百分比
		public int downloadSpeed = 0;//下载速度 
		private int usedTime = 0;// 已经用时间

		private long curTime;
		/**
		 * Both start at 0, so the first pass of the polling loop always broadcasts.
		 */
		private long lastNotifytTime;

		public FileDownLoadTask(Context context, AppInfo model, String savePath) {
			super();
			this.model = model;
			this.context = context;
			this.savePath = savePath;
			extraInfo = new String[] { "0KB", "0KB", "0" };
			infos = new ArrayList<DownloadInfo>();
		}

		private void start() {

			sendDownloadBroadcast(DOWNLOAD_START, model.getUrl(), fileSize,0, 0, null);
		}

		/**
		 * Broadcasts FINISH at 100 percent, starts the install and then drops the notification for
		 * the url.
		 */
		private void success(File file, boolean isSendBroadcast) {
			sendDownloadBroadcast(DOWNLOAD_FINISH, model.getUrl(),
					fileSize, fileSize, 100, model);
			L.i("已成功下载！");
			AppHelper.install(DownloadService.this, file.getAbsolutePath());
			cancleNotification(model.getUrl());
		}

		/**
		 * The url is carried both as the "url" extra and inside the AppInfo "data" extra.
		 */
		private void pause(String url) {
			AppInfo pauseInfo = new AppInfo();
			pauseInfo.setUrl(url);
			sendDownloadBroadcast(DOWNLOAD_PAUSE, model.getUrl(), fileSize,
					compeleteSize, downloadPercent, pauseInfo);
			L.i("已暂停下载！");
		}

		private void failed(String url) {
			AppInfo failInfo = new AppInfo();
			failInfo.setUrl(url);
			sendDownloadBroadcast(DOWNLOAD_FAIL, model.getUrl(), fileSize,
					compeleteSize, downloadPercent, failInfo);
			L.i("下载失败！");
		}

		/**
		 * Every state goes out as one implicit broadcast with the same action; receivers tell
		 * states apart by "op".
		 */
		private void sendDownloadBroadcast(int op, String url, long totalLength,
				long completeSize, int percent, AppInfo data) {
			Intent intent = new Intent();
			intent.setAction("cn.selrilor.library.DownloadReceiver");
			intent.putExtra("op", op);
			intent.putExtra("url", url);
			intent.putExtra("total", totalLength);
			intent.putExtra("current", completeSize);
			intent.putExtra("percent", percent);
			intent.putExtra("data", data);
			sendBroadcast(intent);
		}

		private void loading(long totalLength, long completeSize) {
			if (totalLength > 0) {
				// Multiplying by 100L before dividing keeps the result: 3 MB done of 12 MB gives
				// 300/12 = 25, where dividing first would give 0. Nothing is sent while the size
				// is unknown or zero.
				int per = (int) (100L * completeSize / totalLength);
				updateNotification(model.getName(), model.getUrl(), per);

				AppInfo loadingInfo = new AppInfo();
				loadingInfo.setExtra(extraInfo);
				loadingInfo.setComplete(completeSize);
				loadingInfo.setSize(totalLength);
				loadingInfo.setUrl(model.getUrl());
				loadingInfo.setSpeed(downloadSpeed);
				loadingInfo.setPercent(downloadPercent);
				loadingInfo.setName(model.getName());
				loadingInfo.setIcon(model.getIcon());
				sendDownloadBroadcast(DOWNLOADING, model.getUrl(), totalLength,
						completeSize, per, loadingInfo);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// An empty url on the stored AppInfo means no earlier attempt: size and name come
				// from the server and fresh ranges are saved. Otherwise the stored ranges are
				// loaded and checked.
				AppInfo temp = getAppInfo(context, model.getUrl());
				// 初始化数据
				if (!TextUtils.isEmpty(temp.getUrl())) {
					infos = DownLoadDatabase.getInstance(context).getInfos(
							model.getUrl());
				}
				initDownload(temp);
				if (TextUtils.isEmpty(temp.getUrl())) {
					saveDownInfo(model.getUrl());
				} else {
					initDownInfo();
				}
				start();
				// 下载已完成的文件
				if (sameFileExists) {
					success(savedFile, true);
				} else {
					startDownload();
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed(model.getUrl());
			}
			// Reached after success, pause, failure and exception alike, so a url never keeps a
			// stopped task in the map.
			removeTask(model.getUrl());
			return null;
		}

		// 文件初始化
		private void initDownload(AppInfo temp) throws Exception {
			File dir = new File(savePath);
			// 不存在下载记录，第一次下载
			if (TextUtils.isEmpty(temp.getUrl())) {
				// A first download asks the server for the size and file name.
				Object[] fileInfos = getFileInfoFromUrl(model.getUrl());
				fileSize = Long.parseLong(fileInfos[0].toString());
				savedFile = new File(dir, fileInfos[1].toString());
			} else {
				// On a resume, the stored size is used and the name is taken from the url alone.
				fileSize = temp.getSize();
				savedFile = new File(dir, FileHelper.getFileNameFromUrl(model
						.getUrl()));
			}
			if (TextUtils.isEmpty(temp.getUrl())) {
				sameFileExists = FileHelper.isExists(savedFile, fileSize);
			} else {
				// On a resume, the completeness check runs only when no range records remain.
				if (infos.size() == 0) {
					sameFileExists = FileHelper.isExists(savedFile, fileSize);
				}
			}

			// A RandomAccessFile in "rwd" mode recreates a deleted file, so both branches end with
			// a file preallocated to fileSize.
			if (!sameFileExists && TextUtils.isEmpty(temp.getUrl())) {
				if (!savedFile.exists()) {
					savedFile.createNewFile();
				} else {
					savedFile.delete();
				}
				accessFile();
			}
			isPause = false;
		}

		private void accessFile() throws IOException {
			// Preallocating to fileSize lets each range thread seek straight to its own offset.
			RandomAccessFile randOut = new RandomAccessFile(savedFile, "rwd");
			randOut.setLength(fileSize);
			randOut.close();
		}

		// 保存下载信息到数据库
		private void saveDownInfo(String url) {
			infos.clear();
			compeleteSize = 0;
			sameFileExists = false;
			// Example: fileSize 1000 and 3 ranges give range 333, so the records are 0–332,
			// 333–665 and 666–999; the last one takes the remainder.
			long range = fileSize / threadCount;// 计算每个线程下载的字节数量
			for (int i = 0; i < threadCount - 1; i++) {
				DownloadInfo info = new DownloadInfo(i, i * range,
						(i + 1) * range - 1, 0, url);
				infos.add(info);
			}
			DownloadInfo info = new DownloadInfo(threadCount - 1,
					(threadCount - 1) * range, fileSize - 1, 0, url);
			infos.add(info);
			// Old records for the url are deleted first, so a url never holds two sets of ranges.
			DownLoadDatabase.getInstance(context).delete(url);
			DownLoadDatabase.getInstance(context).saveInfos(infos);
			// Storing the size in AppDatabase makes the next start of this url take the resume
			// branch.
			saveAppInfo();
		}

		// 初始化下载信息
		private void initDownInfo() throws IOException {
			// 是否已经存在下载记录
			if (savedFile.exists() && infos.size() == threadCount) {
				// 如果文件存在而且下载记录存在
				fileSize = 0;
				compeleteSize = 0;
				// Size is rebuilt from the ranges: the lengths (end − start + 1) of 0–332, 333–665
				// and 666–999 add up to 1000.
				for (int i = 0; i < infos.size(); i++) {
					compeleteSize += infos.get(i).getCompeleteSize();
					fileSize += (infos.get(i).getEndPos()
							- infos.get(i).getStartPos() + 1);
				}
				// Passing −1 makes the percent come from the counts instead of a given value.
				extraInfo = getFileSizeAndCompleteString(compeleteSize,
						fileSize, -1);
				return;
			}
			// 如果文件或下载记录不完整,重新下载
			if (!sameFileExists) {
				savedFile.createNewFile();
				saveDownInfo(model.getUrl());
				accessFile();
			}
		}

		public void startDownload() throws Exception {
			// One thread per record, each resuming from its saved completed count.
			threads = new MultiThreadDownload[infos.size()];
			for (int i = 0; i < infos.size(); i++) {
				threads[i] = new MultiThreadDownload(infos.get(i).getThreadId(),
						infos.get(i).getStartPos(), infos.get(i).getEndPos(),
						infos.get(i).getCompeleteSize(), model.getUrl(),
						savedFile, pauseListener);
				// These are plain threads outside the pool, so each running task holds a pool slot
				// plus one thread per range.
				new Thread(threads[i]).start();
			}
			// Baseline for the speed, so bytes from earlier sessions do not count toward it.
			long preComplete = getDownloadedSize(threads);
			startTime = System.currentTimeMillis();
			lastNotifytTime = curTime;
			// 检测是否下载完成
			while (!(isFinish(threads))& !isPause) {
				curTime = System.currentTimeMillis();
				// At most about every 1.5 seconds, the per-range counts are saved so a later start
				// can resume, and progress is broadcast.
				if (curTime - lastNotifytTime > 1500) {
					updateDownloading(threads);
					loading(fileSize, compeleteSize);
					lastNotifytTime = curTime;
				}
				if (isPause) {
					break;
				}
				// Uses compeleteSize from the previous pass, so the percent lags the byte count by
				// one pass.
				downloadPercent = (int) (compeleteSize * 100 / fileSize);
				usedTime = (int) ((curTime - startTime) / 1000);
				// At least one second, so the speed division below never divides by zero.
				if (usedTime == 0)
					usedTime = 1;
				if (isPause) {
					break;
				}
				if (isError()) {
					failed(model.getUrl());
					return;
				}
				compeleteSize = getDownloadedSize(threads);
				// Average KB/s since this session began: 2,048,000 new bytes over 4 s gives
				// 2,048,000 / 4 / 1024 = 500.
				downloadSpeed = (int) ((compeleteSize - preComplete) / usedTime / 1024);
				extraInfo = getFileSizeAndCompleteString(compeleteSize,
						fileSize, downloadPercent);
			}

			// The loop ends when every range is finished or on pause; a range error has already
			// returned above.
			if (!isPause) {
				loading(fileSize, fileSize);
				// Deleting the range records is what later marks the url as downloaded in
				// hasDownload.
				deleteDownloading(model.getUrl());
				success(savedFile, false);
			} else {
				pause(model.getUrl());
			}
		}

		// 判断是否是第一次下载
		public boolean isFirstDownload() {
			// True when AppDatabase has no record for the url.
			return !new AppDatabase(context).hasInfo(model.getUrl());
		}

		private void saveAppInfo() {
			AppDatabase db = new AppDatabase(context);
			// A known url only has its size updated.
			if (db.hasInfo(model.getUrl())) {
				db.updataInfos(model.getUrl(), fileSize);
				return;
			}
			AppInfo info = new AppInfo();
			info.setUrl(model.getUrl());
			info.setSize(fileSize);
			info.setIcon(model.getIcon());
			info.setName(model.getName());
			db.insertData(info);
		}

		private AppInfo getAppInfo(Context context, String url) {
			return new AppDatabase(context).getInfoByUrl(url);
		}

		private void deleteDownloading(String url) {
			DownLoadDatabase.getInstance(context).delete(url);
		}

		private void updateDownloading(MultiThreadDownload[] threads) {
			// Each range's count is stored under its thread id and url.
			for (MultiThreadDownload thread : threads) {
				DownLoadDatabase.getInstance(context).updataInfos(
						thread.threadId, thread.getCompeleteSize(),
						thread.urlstr);
			}
		}

		// 取得已下载的大小
		private int getDownloadedSize(MultiThreadDownload[] threads) {
			int sum = 0;
			for (int i = 0, len = threads.length; i < len; i++) {
				sum += threads[i].getCompeleteSize();
			}
			return sum;
		}

		// 下载是否完成
		private boolean isFinish(MultiThreadDownload[] threads) {
			// True only when every range reports finished; an empty array counts as finished.
			for (int i = 0, len = threads.length; i < len; i++) {
				if (!threads[i].isFinished()) {
					return false;
				}
			}
			return true;
		}

		// 是否下载失败
		private boolean isError() {
			for (int i = 0, len = threads.length; i < len; i++) {
				if (threads[i].isError()) {
					return true;
				}
			}
			return false;
		}

		// 获取文件信息（文件大小和文件名）
		private Object[] getFileInfoFromUrl(String urlString) throws Exception {
			Object[] info = new Object[2];
			URL url = new URL(urlString);
			// A GET is opened only to read the response headers. A non-200 status or a missing or
			// zero length throws, and doInBackground turns that into FAIL.
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new RuntimeException("服务器响应错误");
			}
			int size = connection.getContentLength();
			if (size <= 0) {
				connection.disconnect();
				throw new RuntimeException("文件格式错误");
			}
			// Stored as an Integer; initDownload parses it back through toString.
			info[0] = size;
			info[1] = getFileName(urlString, connection);
			connection.disconnect();
			return info;
		}

		public String getFileName(String urlString, HttpURLConnection connection) {
			String fileName = FileHelper.getFileNameFromUrl(urlString);
			// Falls back to a name from the response when the url gives none.
			if (fileName == null || "".equals(fileName.trim())) {// 如果获取不到文件名称
				if (connection != null) {
					fileName = FileHelper.getFileNameFromConnection(connection);
				}
			}
			return fileName;
		}

		// 用于监听暂停状态
		private MultiThreadDownload.Listener pauseListener = new MultiThreadDownload.Listener() {

			@Override
			public boolean isPause() {
				return isPause;
			}
		};
	}

	// 格式: [0]文件总体积,[1]完成大小,[2]完成的百分比
	public static String[] getFileSizeAndCompleteString(long complete,
			long count, int percent) {
		int mb = 1024 * 1024;
		String[] curr = new String[3];
		// Truncated, not rounded, to two decimals: 3,500,000 bytes is 3.33786… MB and shows as
		// "3.33M", and 1,572,864 is 1.5 and shows as "1.5M" because the cut index passes the
		// string's end.
		String temp = (double) count / mb + "";
		if (count > 0) {
			int endIndexTemp = temp.indexOf(".") + 3;
			int endTemp = endIndexTemp < temp.length() ? endIndexTemp : temp
					.length();
			curr[0] = temp.substring(0, endTemp) + "M";
		} else {
			curr[0] = "0M";
		}
		// One MB or less is shown as whole KB: 524,288 bytes gives "512KB".
		if (complete > mb) {
			String result = (double) complete / mb + "";
			int endIndex = result.indexOf(".") + 3;
			int endindex = (endIndex) < result.length() ? endIndex : result
					.length();
			curr[1] = result.substring(0, endindex) + "M";

		} else {
			curr[1] = complete / 1024 + "KB";
		}

		// A percent of 0 or more is used as given; a negative one is computed from the counts.
		if (percent >= 0)
			curr[2] = percent + "";
		else if (count > 0)
			curr[2] = (100 * complete) / count + "";
		else
			curr[2] = 0 + "";

		return curr;
	}

	// 返回[0]完成的大小,[1]文件总大小
	public static long[] getCompleteAndSizeFromDb(Context context, String url) {
		// Same summation as initDownInfo; a url with no records gives {0, 0}.
		long compeleteSize = 0;
		long fileSize = 0;
		List<DownloadInfo> list = DownLoadDatabase.getInstance(context)
				.getInfos(url);
		for (int i = 0; i < list.size(); i++) {
			compeleteSize += list.get(i).getCompeleteSize();
			fileSize += (list.get(i).getEndPos() - list.get(i).getStartPos() + 1);
		}
		return new long[] { compeleteSize, fileSize };
	}

	public static boolean hasDownloaded(Context context, String url) {

		DownLoadDatabase database = DownLoadDatabase.getInstance(context);
		database.isHasInfors(url);
		return false;

	}

}
