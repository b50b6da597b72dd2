/*
 * Stores per-thread progress for multi-threaded downloads in download_info, one row per thread and
 * url. A download saves its plan with saveInfos, updates each thread's completed size with
 * updataInfos and removes the rows with delete. isHasInfors and getInfos read them back to resume.
 * Every method is synchronized on the single instance, so calls from different threads run one at
 * a time, and every method catches and prints exceptions without passing them on.
 */
package cn.selrilor.applib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.selrilor.applib.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载的进度记录（表download_info，每个线程一行）；某url有记录即表示其下载尚未完成。
 */
public class DownLoadDatabase {

	/**
	 * One instance per process, made by the first getInstance call.
	 */
	private static DownLoadDatabase instance;

	private DBHelper helper;

	private DownLoadDatabase(Context context) {
		helper = new DBHelper(context);
	}

	public static synchronized DownLoadDatabase getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton holds no Activity.
			instance = new DownLoadDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 此url是否还有下载记录（未下载完成）
	 */
	public synchronized boolean isHasInfors(String url) {
		// An error is printed and counts as no record, so the method returns false.
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().rawQuery(
					"select count(*) from " + ConstSQLite.DOWNLOAD_INFO + " where url=?",
					new String[] { url });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count > 0;
	}

	/**
	 * 获取此url各线程的下载记录
	 */
	public synchronized List<DownloadInfo> getInfos(String url) {
		// Rows come back ordered by thread_id. After an error, the rows read so far are returned,
		// and the list may be empty.
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().rawQuery(
					"select thread_id,start_pos,end_pos,compelete_size,url from "
							+ ConstSQLite.DOWNLOAD_INFO + " where url=? order by thread_id",
					new String[] { url });
			while (cursor.moveToNext()) {
				list.add(new DownloadInfo(cursor.getInt(0), cursor.getLong(1),
						cursor.getLong(2), cursor.getLong(3), cursor.getString(4)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 保存各线程的下载记录
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// The transaction makes the whole list land together: an exception partway through
			// rolls back every insert from this call.
			db.beginTransaction();
			for (DownloadInfo info : infos) {
				ContentValues values = new ContentValues();
				values.put("thread_id", info.getThreadId());
				values.put("start_pos", info.getStartPos());
				values.put("end_pos", info.getEndPos());
				values.put("compelete_size", info.getCompeleteSize());
				values.put("url", info.getUrl());
				// Rows are appended, not replaced. Saving the same thread_id and url twice leaves
				// two rows, and updataInfos then changes both.
				db.insert(ConstSQLite.DOWNLOAD_INFO, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only when setTransactionSuccessful was reached; otherwise it
			// rolls back.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * 更新某线程已完成的大小
	 */
	public synchronized void updataInfos(int threadId, long compeleteSize, String url) {
		try {
			ContentValues values = new ContentValues();
			values.put("compelete_size", compeleteSize);
			// Only compelete_size changes, and start_pos and end_pos stay as first saved. If no
			// row matches, nothing changes and no error is reported.
			helper.getWritableDatabase().update(ConstSQLite.DOWNLOAD_INFO, values,
					"thread_id=? and url=?", new String[] { String.valueOf(threadId), url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除此url的下载记录
	 */
	public synchronized void delete(String url) {
		try {
			// After this, isHasInfors(url) returns false.
			helper.getWritableDatabase().delete(ConstSQLite.DOWNLOAD_INFO, "url=?",
					new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
