/*
 * Keeps a table of downloaded app records with name, icon, url and size, looked up by url. Each
 * method opens its own connection through a new DBHelper, runs one parameterized SQL statement,
 * and closes cursor and database in a finally block, so no connection outlives a call. Most
 * methods are synchronized on the instance, which serializes calls made through the same
 * AppDatabase object. Failures are printed and turned into false, an empty or partial list, or an
 * empty AppInfo.
 */
package cn.selrilor.applib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.selrilor.applib.model.AppInfo;
import cn.selrilor.applib.utils.L;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase{
	
	private Context context;
	
	public AppDatabase(Context context){
		this.context=context;
	}

	/**
	 * Returns null if opening fails; callers then throw a NullPointerException inside their try,
	 * which is caught, so they fall back to their default result.
	 */
	public synchronized SQLiteDatabase getConnection(){
		SQLiteDatabase sqLiteDatabase = null;
		try {
			DBHelper sqLiteHelper = new DBHelper(context);
			sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sqLiteDatabase;
	}
	
	/**
	 * 查询本地数据库，是否含有此url下载地址
	 * 
	 * @param url
	 * @return boolean
	 */
	public synchronized boolean hasInfo(String url) {
		// A null url returns false without touching the database.
		if (url!=null) {
			
		
		String sql = "";
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		int count = 0;
		try {
			sql = "select count(*)" + " from "
					+ ConstSQLite.DOWNLOAD_APP_INFO + " where url=?";
			cursor = db.rawQuery(sql, new String[] { url });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		// True for one or more matching rows; a failed query leaves count at 0 and gives false.
		return count == 0 ? false : true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * 信息存入数据库
	 * 
	 * 
	 */
	public synchronized void insertData(AppInfo info){
		L.i("----------记录  APP info----------");
		SQLiteDatabase db = getConnection();
		String sql = "";
		try {
			// Rows with the same url are not prevented here, so a second insert adds another row;
			// hasInfo can be checked first.
			sql = "insert into " + ConstSQLite.DOWNLOAD_APP_INFO + "(name,icon,url,size) values (?,?,?,?)";
			Object[] objs = new Object[] { info.getName(), info.getIcon(), info.getUrl(), info.getSize()};
			db.execSQL(sql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 获取所有的下载APP的信息
	 * 
	 * @return
	 */
	public synchronized List<AppInfo> getAllInfos(){
		List<AppInfo> list = new ArrayList<AppInfo>();
		String sql = "";
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		try {
			sql = "select name,icon,url,size" + " from "
					+ ConstSQLite.DOWNLOAD_APP_INFO;
			cursor = db.rawQuery(sql, new String[] {});
			// An exception midway hands back the rows read so far, since the finally block still
			// closes everything and the last return yields the list.
			while (cursor.moveToNext()) {

				AppInfo info = new AppInfo();
				info.setName(cursor.getString(0));
				info.setIcon(cursor.getString(1));
				info.setUrl(cursor.getString(2));
				info.setSize(cursor.getLong(3));

				list.add(info);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}
	
	
	/**
	 * 更新此url下的已经下载的文件大小，size文件的大小
	 * 
	 * @param url
	 * @param size
	 */
	public synchronized void updataInfos(String url, long size) {
		L.i("----------更新  APP info----------");
		SQLiteDatabase db = getConnection();
		String sql = "";
		try {
			// Affects no rows when the url is absent; it never inserts.
			sql = "update "+ ConstSQLite.DOWNLOAD_APP_INFO + " set size=? where url=?";
			Object[] objs = new Object[] { size, url };
			db.execSQL(sql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 在数据库中删除下载AppInfo的信息
	 * 
	 * @param url
	 */
	public synchronized void delete(String url) {
		SQLiteDatabase db = getConnection();
		try {
			db.delete(ConstSQLite.DOWNLOAD_APP_INFO,
					"url=?", new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	
	
	/**
	 * 按url查找之前存储过的app信息
	 * 
	 * 
	 * @param url
	 */
	public AppInfo getInfoByUrl(String url) {
		AppInfo info = new AppInfo();
		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = getConnection();
		try {
			sql = "select name,icon,url,size" + " from "
					+ ConstSQLite.DOWNLOAD_APP_INFO + " where url=?";
			cursor = db.rawQuery(sql, new String[] { url });
			if (cursor.moveToFirst()) {
				info.setName(cursor.getString(0));
				info.setIcon(cursor.getString(1));
				info.setUrl(cursor.getString(2));
				info.setSize(cursor.getLong(3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}
}
