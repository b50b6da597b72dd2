/*
 * Gathers the key strings and two integer codes used to pass values between components. As
 * interface fields they are implicitly public static final, so implementing classes can use them
 * unqualified, and each string must match exactly on the side that puts a value and the side that
 * reads it.
 */
package cn.selrilor.applib.constants;

public interface HUCNExtra {
	/** 界面显示模块 */
	public static final String MODULE = "module";

	/** 附加内容 */
	public static final String DATA = "data";

	/** fragment */
	public static final String FRAGMENT = "fragment";
	
	/**
	 * The value is the plain word "url", with no doc comment like most keys above.
	 */
	public static final String URL="url";
	
	/**请求码 */
	public static final int REQUESTCODE = 987;
	
	/** 消息提示 */
	public static final String MESSAGE = "message";

	/** 返回码 */
	public static final int RESULTCODE = 989;

	/** 用户ID */
	public static final String UID = "uid";

	public static final String USERNAME = "username";

	/**会话id*/
	public static final String SESSIONID="sessionId";


	/** SERVERID */
	public static final String SERVERID="serverId";
	
	
	/**游戏id*/
	public static final String GAMEID="gameId";
	
	
	/**游戏名字*/
	public static final String GAMENAME="gameName";
	
	
	/**手机号码*/
	public static final String MOBILE="mobile";
	
	
	
	public static final String PAYTYPE="payType";
	
	public static final String UNIT="unit";
	
	public static final String EXTRAINFO="extraInfo";
	
	public static final String AMOUNT = "amount";
	
	public static final String NOTIFYURL = "notifyUrl";
	
	public static final String PROTECTION="protection";
	
	public static final String PUSH="push";
	
	public static final String PREPAY = "prepay";
	
	/**
	 * Unlike the other string keys, these values are uppercase, the same as their constant names.
	 */
	public static final String PUSHDATA="PUSHDATA";
	
	public static final String PUSHTIMESTAMP="PUSHTIMESTAMP";
	
}
