/*
 * Sends log text to android.util.Log under one shared tag, at error, verbose, warning and info
 * levels, but only when AppManager reports logging as enabled. Each method first replaces a null
 * message with the text "null".
 */
package uc.db.tools;

import android.util.Log;

import uc.db.AppManager;

/*******************************************************************************
 * 
 * 							Log 管理器
 * 
 *******************************************************************************/
public class DBLog {
	
	/**
	 * This field is public and not final, so reassigning it changes the tag of every later
	 * message.
	 */
	public static String DBLOGTAG = "DBLog" ;
	
	
	public static void e(String msg){ 
		if(msg==null){
			msg = "null" ;
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.e(DBLOGTAG, msg);
		}
	}
	
	public static void v(String msg){
		if(msg==null){
			msg = "null" ;
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.v(DBLOGTAG,msg);
		}
	}  
	
	public static void w(String msg){
		if(msg==null){
			msg = "null" ;
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.w(DBLOGTAG,msg);
		}
	}  
	
	public static void i(String msg){
		if(msg==null){
			msg = "null" ;
		}
		if(AppManager.getAppManager().isPrintLog()){
			Log.i(DBLOGTAG,msg);
		}
	}  
	
}
