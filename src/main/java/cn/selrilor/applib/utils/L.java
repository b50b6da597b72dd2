/*
 * Forwards log messages to DBLog, adding the tag as a prefix when one is given.
 */
package cn.selrilor.applib.utils;

import uc.db.tools.DBLog;

/**
 * 日志输出，交给游戏壳的 DBLog（受其打印开关控制）。
 */
public class L {

	public static void i(String msg) {
		DBLog.i(msg);
	}

	public static void i(String tag, String msg) {
		DBLog.i(tag + ": " + msg);
	}
}
