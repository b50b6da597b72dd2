/*
 * Opens the local SQLite file and defines the task table schema. The Android open helper calls
 * onCreate to build the table the first time the database is opened, and calls onUpgrade when the
 * stored version is lower than DB_VERSION.
 */
package uc.db.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME 			= "pull.db";
	private static final int     DB_VERSION 			= 1;
	/**
	 * Task 表
	 */
	public static final String TASK_TABLE_NAME 		= "task";
	public static final String TASK_KEY_ID_NAME 	= "id";
	public static final String TASK_KEY_TASKID_NAME = "taskId";
	public static final String TASK_KEY_TASKMSG_NAME= "taskMsg";
	public static final String TASK_KEY_TITTLE_NAME = "title";
	public static final String TASK_KEY_TYPE_NAME 	= "type";
	public static final String TASK_KEY_TIME_NAME 	= "time";
	public static final String TASK_KEY_DONE_NAME 	= "done";
	/**
	 * Every column is NOT NULL, so an insert must supply all six columns other than the
	 * autoincrement id. The done column is TEXT while time is INTEGER.
	 */
	public static String TASK_TABLE_CREATE_SQL 		= "CREATE TABLE '" + TASK_TABLE_NAME + "' ("
														+ "'" + DatabaseHelper.TASK_KEY_ID_NAME 	    	+ "'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
														+ "'" + DatabaseHelper.TASK_KEY_TASKID_NAME 	 	+ "'  INTEGER NOT NULL,"
														+ "'" + DatabaseHelper.TASK_KEY_TASKMSG_NAME    	+ "'  TEXT NOT NULL,"
														+ "'" + DatabaseHelper.TASK_KEY_TITTLE_NAME     	+ "'  TEXT NOT NULL,"
														+ "'" + DatabaseHelper.TASK_KEY_TYPE_NAME       	+ "'  INTEGER NOT NULL,"
														+ "'" + DatabaseHelper.TASK_KEY_TIME_NAME   		+ "'  INTEGER NOT NULL,"
														+ "'" + DatabaseHelper.TASK_KEY_DONE_NAME      	+ "'  TEXT NOT NULL"
														+ ")";
	
	/**
	 * 构造函数
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TASK_TABLE_CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and rebuilds it empty instead of migrating it, so raising
		// DB_VERSION discards every stored task.
		db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE_NAME);
		onCreate(db);
	}

}
