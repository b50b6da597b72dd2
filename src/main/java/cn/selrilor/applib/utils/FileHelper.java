/*
 * Resolves one directory for downloaded files and cached images, and offers path, size, name and
 * deletion helpers around it. The singleton keeps a context so that getSaveDirectory and
 * getImagePath work from any component after the first getInstance; the static helpers need no
 * instance. A display name comes from an explicit name or from the last segment of a URL. A name
 * can also come from an HTTP Content-Disposition header.
 */
package cn.selrilor.applib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;

/**
 * 文件工具：下载/图片缓存目录（应用的外部文件目录download，不可用时用内部目录）、文件名与大小
 */
public class FileHelper {

	private static FileHelper instance;
	private final Context context;

	private FileHelper(Context context) {
		// Prefers the application context so the singleton does not hold an activity, and falls
		// back to the given context when getApplicationContext returns null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls ignore
	 * their context argument.
	 */
	public static synchronized FileHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FileHelper(context);
		}
		return instance;
	}

	/**
	 * 保存目录（apk、广告图片、图片缓存），不存在时创建
	 */
	public String getSaveDirectory() {
		// getExternalFilesDir returns null when external storage is unavailable, which is why the
		// internal files directory is the fallback.
		File dir = context.getExternalFilesDir("download");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		if (!dir.exists()) {
			// The result of mkdirs is not checked, so the path is returned whether or not creation
			// succeeded.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public String getImagePath(String fileName) {
		// Calls getSaveDirectory every time, so the directory is recreated if it was removed in
		// the meantime.
		return getSaveDirectory() + "/" + fileName;
	}

	public void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete cannot remove a non-empty directory.
		if (file.isDirectory()) {
			// listFiles returns null on an I/O error, and then only the directory itself is
			// attempted.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * url最后一段（去掉?和#后的部分），取不到时为""
	 */
	public static String getFileNameFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		int end = url.length();
		int q = url.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int h = url.indexOf('#');
		// '#' shortens the path only when it comes before '?'; for "a.png#x?y" the path ends at
		// '#'.
		if (h >= 0 && h < end) {
			end = h;
		}
		String path = url.substring(0, end);
		// With no '/' at all, lastIndexOf gives -1 and the whole path is returned; a URL ending in
		// '/' gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 显示用名称：有name用name，否则用url中的文件名
	 */
	public static String getFileName(String name, String url) {
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		return getFileNameFromUrl(url);
	}

	/**
	 * 响应头Content-Disposition中的filename，没有时为null
	 */
	public static String getFileNameFromConnection(HttpURLConnection connection) {
		String disposition = connection.getHeaderField("Content-Disposition");
		if (disposition == null) {
			return null;
		}
		// The match is found in a lowercased copy, but the index is applied to the original, so
		// the name keeps its case; `attachment; filename="A.apk"; size=3` yields `A.apk`.
		int index = disposition.toLowerCase().indexOf("filename=");
		if (index < 0) {
			return null;
		}
		String name = disposition.substring(index + "filename=".length()).trim();
		int semicolon = name.indexOf(';');
		if (semicolon >= 0) {
			name = name.substring(0, semicolon).trim();
		}
		// Quotes are stripped anywhere in the value, not only at its ends.
		name = name.replace("\"", "");
		return TextUtils.isEmpty(name) ? null : name;
	}

	/**
	 * 文件存在且大小为size（size不大于0时只看是否存在）
	 */
	public static boolean isExists(File file, long size) {
		if (file == null || !file.isFile()) {
			return false;
		}
		// Directories count as absent; a size of 0 or less accepts any existing file.
		return size <= 0 || file.length() == size;
	}

	/**
	 * 文件或目录的大小，自动换算为B、KB、MB、GB
	 */
	public static String getAutoFileOrFilesSize(String path) {
		long size = getSize(new File(path));
		DecimalFormat df = new DecimalFormat("0.00");
		// Units step by 1024: 1023 gives "1023B" with no decimals, and 1536 gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static long getSize(File file) {
		// A missing path counts as 0, so the caller reports "0B".
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// A directory's total is the recursive sum of its files' lengths; directory
				// entries add nothing themselves.
				size += getSize(f);
			}
		}
		return size;
	}
}
