/*
 * Stores saved login accounts in the user_info table as account, password and recommend columns.
 * Each query or change opens a fresh connection through DBHelper and closes it in finally, and
 * errors are printed and swallowed. The Context-taking saveInfo builds the stored password by
 * zero-padding it and appending a value from the login response, then replaces any existing row
 * for that account.
 */
package cn.selrilor.applib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDatabase {
	private Context context;

	public UserInfoDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Every method here uses this connection, including those that write. It returns null if
	 * opening fails, and the resulting NullPointerException is caught by the caller's try.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			DBHelper sqLiteHelper = new DBHelper(context);
			sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sqLiteDatabase;
	}

	/**
	 * 查询数据库中此account的记录数，没有记录时返回true
	 * 
	 * @return boolean
	 */
	public synchronized boolean isHasInfors(String account) {
		String sql = "";
		SQLiteDatabase db = getConnection();
		Cursor cursor = null;
		// Starts at -1 so that a failed query returns false, the same answer as an existing
		// account; only a confirmed count of 0 gives true.
		int count = -1;
		try {
			sql = "select count(*)" + " from " + ConstSQLite.USER_INFO
					+ " where account=?";
			cursor = db.rawQuery(sql, new String[] { account });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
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
		return count == 0 ? true : false;

	}

	/**
	 * 查询此账号的password
	 * 
	 * @param account
	 * @return
	 */
	public synchronized String getPasswordforAccount(String account) {
		// Stays null when the account has no row or the query fails.
		String password = null;
		SQLiteDatabase db = getConnection();
		String sql = "select password from " + ConstSQLite.USER_INFO
				+ " where account=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { account });
			if (cursor.moveToFirst()) {
				password = cursor.getString(0);
			}
			return password;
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

		return password;

	}

	/**
	 * 得到所有的登陆后账号
	 * 
	 * @return
	 */
	public synchronized List<User> getUserInfos() {
		SQLiteDatabase db = getConnection();

		List<User> userInfoList = new ArrayList<User>();
		String sql = "";
		Cursor cursor = null;
		try {
			sql = "select account,password,recommend" + " from "
					+ ConstSQLite.USER_INFO;
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				User userinfo = new User();
				// Columns are looked up by name, so reordering the select list does not change the
				// mapping.
				userinfo.setAccount(cursor.getString(cursor
						.getColumnIndex("account")));
				userinfo.setPassword(cursor.getString(cursor
						.getColumnIndex("password")));
				userinfo.setRecommend(cursor.getInt(cursor
						.getColumnIndex("recommend")));
				userInfoList.add(userinfo);
			}
			return userInfoList;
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
		return userInfoList;

	}
	
	/**
	 * 存入userinfo
	 * 
	 * @param userinfo
	 */
	public synchronized void saveInfo(User userinfo) { 
		SQLiteDatabase db = getConnection();
		String sql = "";
		try {
			sql = "insert into " + ConstSQLite.USER_INFO
					+ "(account,password,recommend) values (?,?,?)";
			// There is no check for an existing account; the Context-taking saveInfo deletes first
			// to keep one row per account.
			Object[] objs = new Object[] {userinfo.getAccount(),
					userinfo.getPassword(),userinfo.getRecommend() };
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
	 * 修改账号信息
	 * 
	 * @param info
	 */
	public synchronized void updataInfos(User info) {
		SQLiteDatabase db = getConnection();
		String sql = "";
		try {
			// Changes only the password and leaves recommend as it is; no row is created when the
			// account is absent.
			sql = "update " + ConstSQLite.USER_INFO
					+ " set password=? where account=?";
			Object[] objs = new Object[] { info.getPassword(), info.getAccount() };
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
	 * 删除登录信息
	 * 
	 * @param account
	 */
	public synchronized void deleteUserInfo(String account) {
		SQLiteDatabase db = getConnection();
		try {
			db.delete(ConstSQLite.USER_INFO, "account=?",
					new String[] { account });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * Works through a new instance bound to the given context, not this one. Example: pass "abc"
	 * (length 3) gets 12 zeros, giving "000000000000abc", and then response.getCc() is appended. A
	 * password of 15 or more characters is used unpadded, and a null pass throws at length().
	 */
	public void saveInfo(Context context,LoginResponse response,String account,String pass,int recommend){
		
		UserInfoDatabase db = new UserInfoDatabase(context);
		
		// Removing the old row before saving keeps a single row per account.
		db.deleteUserInfo(account);
		// 保存到数据库
		User info=new User();
		info.setAccount(account);
		info.setRecommend(recommend);
		// 密码左侧补0至15位，再拼接cc
		String pre="";
		int size=pass.length();
		if(size<15){
			for (int i = 0; i < 15-size; i++) {
				pre+="0";
			}
		}		
		pre=pre+pass;
		info.setPassword(pre+response.getCc());
		db.deleteUserInfo(account);
		db.saveInfo(info);
		
	}
	
}
