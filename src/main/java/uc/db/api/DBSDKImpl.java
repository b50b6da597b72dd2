/*
 * Contract a platform SDK bridge implements: initialization, login, payment, home screen, exit,
 * and creating a session id from JSON.
 */
package uc.db.api;

import org.json.JSONObject;

import uc.db.pojo.PayInfo;

public interface DBSDKImpl {
	/**
	 * 初始化SDK
	 */
	public void initSDK();
	/**
	 * 登陆
	 */
	public void gotoLogin();
	/**
	 * 支付
	 */
	public void gotoPay(PayInfo payInfo);
	/**
	 * 显示子系统
	 */
	public void gotoHome();
	/**
	 * 退出SDK
	 */
	public void exitSDK();
	/**
	 * 创建SID
	 */
	public void createSid(JSONObject obj);
}
