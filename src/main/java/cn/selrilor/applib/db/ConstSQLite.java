/*
 * Names the SQLite database file, its three tables and the schema version number shared by the
 * database classes.
 */
package cn.selrilor.applib.db;

public class ConstSQLite {
	
	//数据库名称
	public static final String DATABASE_NAME="yunling_bbs.db";
	
	//数据库表名
	public static final String DOWNLOAD_INFO="download_info";
	
	//下载app的信息
	public static final String DOWNLOAD_APP_INFO="download_app_info";
	
	//登陆的账号
	public static final String USER_INFO="user_info";
	
	//数据库版本
	public static final int VERSION_DB=2;//数据库版本在使用新字段时，必须更新
	

}
