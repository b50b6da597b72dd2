/*
 * Opens the app's SQLite database named in ConstSQLite and creates its three fixed tables.
 * DownLoadDatabase uses the download_info table, and Db adds one table for each entity class to
 * the same database.
 */
package cn.selrilor.applib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 yunling_bbs.db：下载应用、已登录账号、分线程下载进度三张表。
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, ConstSQLite.DATABASE_NAME, null, ConstSQLite.VERSION_DB);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Using create table if not exists lets onCreate run again on an existing database, which
		// onUpgrade relies on.
		db.execSQL("create table if not exists " + ConstSQLite.DOWNLOAD_APP_INFO
				+ "(name text, icon text, url text, size integer)");
		db.execSQL("create table if not exists " + ConstSQLite.USER_INFO
				+ "(account text, password text, recommend integer)");
		// These column names must match the strings that DownLoadDatabase queries and writes.
		db.execSQL("create table if not exists " + ConstSQLite.DOWNLOAD_INFO
				+ "(thread_id integer, start_pos integer, end_pos integer,"
				+ " compelete_size integer, url text)");
	}

	/**
	 * 升级时补建缺少的表，已有数据保留。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables that already exist keep their old columns, because only missing tables get
		// created.
		onCreate(db);
	}
}
