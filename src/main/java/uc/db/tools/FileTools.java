package uc.db.tools;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import uc.db.api.CopyFileListener;

/**
 * File helpers of the game shell: external storage, assets, copy with progress, MD5, listing and
 * recursive delete.
 */
public class FileTools {

	public static boolean existsFileInAssest(AssetManager assets, String name) {
		try {
			assets.open(name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Free space of the external storage in MB. */
	public static int getAvailaleSize() {
		StatFs stat = new StatFs(getExternalStorageDirectory());
		return (int) (stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024);
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 0: no storage, 1: mounted writable, 2: mounted read-only. */
	public static int getExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return 1;
		}
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return 2;
		}
		return 0;
	}

	/**
	 * Copies the stream to destPath on the caller's thread. The listener gets the byte count
	 * (onCreate), the bytes copied so far (update), then onFinish or onError with destPath.
	 */
	public static void copyFile(InputStream in, String destPath, CopyFileListener<String> listener) {
		OutputStream out = null;
		try {
			listener.onCreate(in.available(), destPath);
			File dest = new File(destPath);
			dest.getParentFile().mkdirs();
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			long total = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
				listener.update(total, destPath);
			}
			out.close();
			out = null;
			listener.onFinish(destPath);
		} catch (Exception e) {
			listener.onError(destPath);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** Hex MD5 of the file, or "" when it does not exist. */
	public static String getFileMD5(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/** Every file under dir, or null when dir does not exist. */
	public static ArrayList<File> refreshFileList(String dir) {
		File root = new File(dir);
		if (!root.isDirectory()) {
			return null;
		}
		ArrayList<File> list = new ArrayList<File>();
		addFiles(root, list);
		return list;
	}

	private static void addFiles(File dir, ArrayList<File> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(file, list);
			} else {
				list.add(file);
			}
		}
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
