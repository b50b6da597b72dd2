/*
 * Holds the file names, directory paths and server URLs used for updates, logs and control calls.
 * The constructor derives the game directory from external storage and GAME_DOC_NAME, then the
 * resource and lib directories beneath it. setGameDocName and setGameResDirName re-run that
 * derivation. The other setters only replace their own field. Getters return stored strings, apart
 * from getLogFileName, which joins the log name to the current game directory on each call.
 */
package uc.db.pojo;

import android.os.Build;

import java.io.File;

import uc.db.tools.FileTools;

public class SettingInfo
{

	public static final String APK_UPDATE_ACTION = "APK_UPDATE";
	public static final String APK_SAVE_NAME = "dbUpdate.apk";

	public static final String UPDATE_APP_ACTION = "AppUpdateCheck";
	
	public static final String RES_ZIP_NAME = "Resources.zip";
	public static final String RES_VERSION_JSON_NAME = "version.json";
	public static final String RES_VERSION_2_JSON_NAME = "version2.json";
	public static final String RES_VERSION_JSON_MEMBER = "version";
	public static final String RES_VERSION_JSON_MEMBER_SIZE = "size";
		
	public static final String SERVER_NAME = "/RxhzwControl/servlet/";

	public static final String TAG = "SettingInfo";

	public static final String JSON_CONTROL_IP = "control_ip";
	public static final String NOMEDIA_FILE_NAME = ".nomedia";	
	
	public static final String GAME_SETCFG_NAME = "set.cfg";
	public static final String GAME_LIB_NAME = "Lib"; 
	
	/**
	 * A mutable instance field despite its constant-style name. Change it through setGameDocName
	 * so the derived directories are rebuilt.
	 */
	public String GAME_DOC_NAME = "DBZXY";

	private String loginActionField = "_LoginAction_";
	// 跟控制器交互用的数据

	private String controler = "";

	private String gameResDir = "";

	private String gameDir = "";

	private String gameResDirName = "Resource";

	private String gameLibDir = "";

	private String apkSavePath = "";

	private String soFileName = "libzxy.so";

	private String soLibName = "zxy";

	/**
	 * Computed once per instance with all whitespace removed, e.g. "Nexus 5" becomes "Nexus5".
	 */
	private String MODEL = Build.MODEL.replaceAll("\\s*", "");
	
	private String fileListName = "list.json";
	
	private String fileListNameMember = "list";
	
	private String logFileName = "log";
	
	private String logDirName = "log";
	
	private String logZipName = "x1_android_crash.zip";
	
	private String controlHostUrl = "http://ctrl1.example/NYControl/";
	
	private String controlLoginLogAPI = "servlet/LoginLog3";
	
	private String upLoadFileUrl = "http://ctrl2.example/ZxyControl/LogUpload";
	
	/**
	 * Positional String.format slots: %1$s type, %2$s mobile, %3$s platform, %4$s old_version. The
	 * filename and info parameters are left empty.
	 */
	private String finishUnzipCBUrl = "http://ctrl2.example/ZxyControl/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=";
	/**
	 * Has the same text and slots as finishUnzipCBUrl, but each can be replaced separately through
	 * its setter.
	 */
	private String beginUnzipCBUrl = "http://ctrl2.example/ZxyControl/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=";
	
	
	public SettingInfo()
	{
		initSetting();
	}

	/**
	 * Each path ends with a separator. With storage "/sdcard" this gives "/sdcard/DBZXY/",
	 * "/sdcard/DBZXY/Resource/" and "/sdcard/DBZXY/Lib/".
	 */
	private void initSetting()
	{
		gameDir = FileTools.getExternalStorageDirectory() + File.separatorChar + GAME_DOC_NAME + File.separatorChar;
		// Resource and lib paths must be built after gameDir, because both start from it.
		gameResDir = gameDir + gameResDirName + File.separatorChar;
		gameLibDir = gameDir + GAME_LIB_NAME + File.separatorChar;
	}
	
	public String getGameResDir()
	{
		return gameResDir;
	}

	public String getGameDir()
	{
		return gameDir;
	}

	public String getGameLibDir()
	{
		return gameLibDir;
	}

	public String getControler()
	{
		return controler;
	}

	public void setControler(String controler)
	{
		this.controler = controler;
	}

	public String getMODEL()
	{
		return MODEL;
	}

	public String getApkSavePath()
	{
		return apkSavePath;
	}

	public void setGameDocName(String name)
	{
		GAME_DOC_NAME = name;
		// Rebuilds all three directories from the new name. Paths already handed out keep the old
		// value.
		initSetting();
	}

	public String getGameResDirName()
	{
		return gameResDirName;
	}

	public void setGameResDirName(String gameResDirName)
	{
		this.gameResDirName = gameResDirName;
		// Only gameResDir changes in effect, but the recomputation also rebuilds gameDir and
		// gameLibDir.
		initSetting();
	}

	public String getSoFileName()
	{
		return soFileName;
	}

	public void setSoFileName(String soFileName)
	{
		this.soFileName = soFileName;
	}

	public String getSoLibName()
	{
		return soLibName;
	}

	public void setSoLibName(String soLibName)
	{
		this.soLibName = soLibName;
	}

	public String getFileListName()
	{
		return fileListName;
	}

	public void setFileListName(String fileListName)
	{
		this.fileListName = fileListName;
	}

	public String getFileListNameMember()
	{
		return fileListNameMember;
	}

	public void setFileListNameMember(String fileListNameMember)
	{
		this.fileListNameMember = fileListNameMember;
	}

	public String getLoginActionField()
	{
		return loginActionField;
	}

	public void setLoginActionField(String loginActionField)
	{
		this.loginActionField = loginActionField;
	}

	public String getFinishUnzipCBUrl()
	{
		return finishUnzipCBUrl; 
	}

	public void setFinishUnzipCBUrl(String finishUnzipCBUrl)
	{
		this.finishUnzipCBUrl = finishUnzipCBUrl;
	}

	public String getBeginUnzipCBUrl()
	{
		return beginUnzipCBUrl;
	}

	public void setBeginUnzipCBUrl(String beginUnzipCBUrl)
	{
		this.beginUnzipCBUrl = beginUnzipCBUrl;
	}

	public String getLogFileName()
	{		
		// gameDir already ends with a separator, so the default gives "/sdcard/DBZXY/log". A later
		// setGameDocName also moves this path.
		return gameDir + logFileName;
	}

	public void setLogFileName(String logFileName)
	{
		this.logFileName = logFileName;
	}

	public String getUpLoadFileUrl()
	{
		return upLoadFileUrl;
	}

	public void setUpLoadFileUrl(String upLoadFileUrl)
	{
		this.upLoadFileUrl = upLoadFileUrl;
	}

	public String getLogZipName()
	{
		return logZipName;
	}

	public void setLogZipName(String logZipName)
	{
		this.logZipName = logZipName;
	}

	public String getLogDirName()
	{
		return logDirName;
	}

	public void setLogDirName(String logDirName)
	{
		this.logDirName = logDirName;
	}

	public String getControlHostUrl()
	{
		return controlHostUrl;
	}

	public void setControlHostUrl(String controlHostUrl)
	{
		this.controlHostUrl = controlHostUrl;
	}

	public String getControlLoginLogAPI()
	{
		return controlLoginLogAPI;
	}

	public void setControlLoginLogAPI(String controlLoginLogAPI)
	{
		this.controlLoginLogAPI = controlLoginLogAPI;
	}
}
