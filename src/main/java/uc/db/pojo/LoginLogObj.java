/*
 * Builds the parameter map sent with a login log entry. getUrlParm calls every getter once, in a
 * fixed order, and stores each result under its own key. Version strings come from the Cocos2dx
 * preferences file, opened through the activity given to the constructor. Device identifiers come
 * from DBJNIInterface, and the platform name comes from AppManager. The version and platform
 * getters overwrite their backing fields on each call, so those fields only hold the value from
 * the last read.
 */
package uc.db.pojo;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import uc.db.AppManager;
import uc.db.ndk.api.DBJNIInterface;
import uc.db.sdk.ui.GameAcitivity;
import uc.db.tools.NetTools;

public class LoginLogObj
{
	/**
	 * Fixed OS code; PayInfo uses the same "2" value.
	 */
	private String os = "2";
	private String apk_ver = "";

	private String so_ver = "";

	private String res1_ver = "";

	private String res2_ver = "";

	private String p_name = "";

	private String uid = "";

	private String state = "";
	
	/**
	 * Needed by getValueFromUserDefine and getNet; the version getters dereference it directly.
	 */
	private GameAcitivity game = null;
	
	public LoginLogObj(GameAcitivity tGameAct,String tUid)
	{
		uid = tUid;
		game = tGameAct;
	}

	/**
	 * 获取当前时间
	 * 
	 * 格式如下
	 * 
	 * yyyy-MM-dd HH:mm:ss
	 * 
	 * @return date
	 */
	public String getTime()
	{
		// A new formatter is built per call, so no SimpleDateFormat instance is shared between
		// threads; it uses the default locale and time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sDateFormat.format(new Date(System.currentTimeMillis()));
	}

	public String getOs()
	{
		
		return os;
	}

	public String getApk_ver()
	{
		apk_ver = getValueFromUserDefine("app_v");
		return apk_ver;
	}

	public String getSo_ver()
	{
		so_ver = getValueFromUserDefine("lib_v");
		return so_ver;
	}

	public String getRes1_ver()
	{
		res1_ver = getValueFromUserDefine("res1_v");
		return res1_ver;
	}

	public String getRes2_ver()
	{		
		res2_ver = getValueFromUserDefine("res2_v");
		return res2_ver;
	}

	public String getP_name()
	{
		p_name = AppManager.getAppManager().getPlatformInfo().getName();
		return p_name;
	}

	public String getNet()
	{
		// Stays 0 when NetTools throws, so "net" is then sent as "0".
		int net = 0;
		try
		{
			net = NetTools.getNetConnectionType(game);
		}
		catch (Exception e)
		{

		}
		return net + "";
	}

	public String getImei()
	{
		return DBJNIInterface.getPhoneIMEI();
	}

	public String getMac()
	{
		return DBJNIInterface.getPhoneMAC();
	}

	public String getModel()
	{
		// Strips every whitespace run, e.g. "Nexus 5" becomes "Nexus5", so the value has no
		// spaces.
		return Build.MODEL.replaceAll("\\s*", "");
	}

	public String getIsp()
	{
		// Concatenating with "" gives the string "null" when the IMSI is null.
		return DBJNIInterface.getPhoneIMSI()+"";
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getState()
	{
		// "1" for a non-empty uid, "0" for a null or empty one.
		state = "1";
		if (uid == null || "".equals(uid))
			state = "0";
		return state;
	}
	
	// 从 Cocos2dx 的 UserDefault 存储中读取值
	private String getValueFromUserDefine(String name)
	{
		// A key that is missing from the preferences yields "".
		return game.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString(name, "");
	}

	public Map<String, String> getUrlParm()
	{
		Map<String, String> getParm = new HashMap<String, String>();

		getParm.put("t", getTime());

		getParm.put("os", getOs());

		getParm.put("apk_ver", getApk_ver());

		getParm.put("so_ver", getSo_ver());

		getParm.put("res1_ver", getRes1_ver());

		getParm.put("res2_ver", getRes2_ver());

		getParm.put("p_name", getP_name());

		getParm.put("net", getNet());

		getParm.put("imei", getImei());

		getParm.put("mac", getMac());

		getParm.put("model", getModel());

		// The "imsi" key is filled from getIsp.
		getParm.put("imsi", getIsp());

		getParm.put("uid", getUid());

		getParm.put("state", getState());

		return getParm;
	}
}
