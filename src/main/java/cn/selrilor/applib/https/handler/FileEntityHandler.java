/*
 * Streams an HTTP response body into the file at target, reporting progress as it goes. When
 * isResume is set it appends, so a partial download continues from the file's current length.
 * handleEntity reads 1 KB blocks and calls back with (total, done, false) after each block, then
 * with (total, done, true) once the stream ends. mStop is shared with callers of setStop on other
 * threads, and the loop checks it before every read. A stop that leaves current below count ends
 * in an IOException instead of the final callback.
 */
package cn.selrilor.applib.https.handler;

import android.text.TextUtils;

import cn.selrilor.applib.https.EntityCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 把回应体写入文件（isResume 时接在已有内容之后），边写边报进度；setStop(true) 让写入在下一块处停下。
 */
public class FileEntityHandler {

	/**
	 * Volatile so that a setStop(true) from another thread is seen by the read loop without
	 * locking.
	 */
	private volatile boolean mStop = false;

	public boolean isStop() {
		return mStop;
	}

	public void setStop(boolean stop) {
		this.mStop = stop;
	}

	public Object handleEntity(HttpEntity entity, EntityCallBack callback, String target, boolean isResume)
			throws IOException {
		// A null, empty or blank target returns null before anything is read or created.
		if (TextUtils.isEmpty(target) || target.trim().length() == 0) {
			return null;
		}
		File targetFile = new File(target);
		if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}
		long current = 0;
		// Counting starts at the existing length only when resuming; otherwise FileOutputStream(…,
		// false) truncates the file and counting starts at 0.
		if (isResume && targetFile.exists()) {
			current = targetFile.length();
		}
		if (mStop) {
			return targetFile;
		}
		// count is the size of the finished file. For example, 4000 bytes on disk plus a content
		// length of 6000 gives 10000, so the first callback already reports at least 40%.
		long count = entity.getContentLength() + current;
		InputStream input = entity.getContent();
		FileOutputStream os = new FileOutputStream(targetFile, isResume);
		try {
			byte[] buffer = new byte[1024];
			int len;
			// mStop is tested before each read, so a stop takes effect at the next 1 KB block
			// boundary.
			while (!mStop && (len = input.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				current += len;
				if (callback != null) {
					callback.callBack(count, current, false);
				}
			}
			os.flush();
		} finally {
			os.close();
			input.close();
		}
		// A stop that arrives after the last block leaves current equal to count, and the download
		// is then treated as complete.
		if (mStop && current < count) {
			throw new IOException("download stopped");
		}
		if (callback != null) {
			callback.callBack(count, current, true);
		}
		return targetFile;
	}
}
