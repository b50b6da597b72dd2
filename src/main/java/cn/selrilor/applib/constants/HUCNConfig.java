/*
 * Holds shared settings: a preference file name, an SDK version number, two intervals, a debug
 * flag and two server base addresses.
 */
package cn.selrilor.applib.constants;

public class HUCNConfig {

	public static final String PREFERENCE_FILE_NAME="HUCNCONFIG";
	
	public static final int SDK_VERSIOND=406;
	
	/**
	 * Not final, unlike its neighbours, so it can be reassigned at run time.
	 */
	public static int HEARTRATE=60*1000;
	
	public static final int PUSH_TIME=60*60*1000;
	
	public static final boolean isDeBug=false;// 是否是测试模式
	
	public static final String SERVER1="http://e1.server.example/";
	
	public static final String SERVER2="http://e2.server.example/";
}
