/*
 * Wraps the SDK's server endpoints. Each method builds its URL from URLs.SERVER plus a path and
 * posts through the inherited client. init, regist and login send model objects and decode an
 * AppConfig or LoginResponse. autoLogin sends an AjaxParams with one field, and the notify methods
 * send string maps or nothing, keeping only the response code. The final boolean passed to the
 * client is true only for login and autoLogin.
 */
package cn.selrilor.sdk;

import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.https.AjaxParams;
import cn.selrilor.applib.model.AppConfig;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.model.MobileInfo;
import cn.selrilor.applib.service.BaseService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登陆核心模块
 */
public class SDKService extends BaseService {

	public final static String SDK = "sdk/";
	/**
	 * Resolves to "sdk/notify/"; for example, notifyGameExit posts to URLs.SERVER +
	 * "sdk/notify/exit".
	 */
	public final static String SDK_NOTIFY = SDK + "notify/";
	
	/**
	 * SDK初始化接口，获取参数设置
	 */
	public AppConfig init(MobileInfo mobileInfo) throws EdgException, IOException {
		String url = URLs.SERVER + SDK + "init";
		return client.post(url, mobileInfo, AppConfig.class, false);
	}

	/**
	 * 注册账号
	 */
	public LoginResponse regist(AuthForm authForm) throws EdgException, IOException {
		String url = URLs.SERVER + "user";
		return client.post(url, authForm, LoginResponse.class, false);
	}

	/**
	 * 登录游戏
	 */
	public LoginResponse login(AuthForm authForm) throws EdgException, IOException {
		String url = URLs.SERVER + "user/login";
		return client.post(url, authForm, LoginResponse.class, true);
	}

	/**
	 * 一键登陆接口
	 */
	public LoginResponse autoLogin(String cc) throws EdgException, IOException {
		String url = URLs.SERVER + "user/cclogin/";
		AjaxParams params = new AjaxParams();
		params.put("cc", cc);
		// The code is sent as the single parameter "cc"; the URL keeps its trailing slash.
		return client.post(url, params, LoginResponse.class, true);
	}

	/**
	 * 通知服务器端，游戏退出
	 */
	public void notifyGameExit() throws EdgException, IOException {
		String url = URLs.SERVER + SDK_NOTIFY + "exit";
		// Sends no body; only the response code is used.
		client.postResponseCodeOnly(url, null, false);
	}

	/**
	 * 通知服务器，游戏登陆，并记录哪个服
	 */
	public void notifyGameLogin(Integer serverId) throws EdgException, IOException {
		String url = URLs.SERVER + SDK_NOTIFY + "login";
		Map<String, String> data = new HashMap<String, String>();
		// String.valueOf on a null Integer yields the text "null" rather than throwing, so a null
		// serverId is sent as "null".
		data.put("serverId", String.valueOf(serverId));
		client.postEncodedEntry(url, data, false);
	}
	
	/**
	 * 通知服务器，证明角色玩家在线
	 */
	public void notifyGamePlaying() throws EdgException, IOException {
		String url = URLs.SERVER + SDK_NOTIFY + "playing";
		Map<String, String> data = new HashMap<String, String>();
		// The map is empty, so the request carries only the URL.
		client.postEncodedEntry(url, data, false);
	}
	

	/**
	 * 通知服务器，更改角色等级
	 */
	
	public void notifyUpdateLevel(Integer serverId,Integer level) throws EdgException, IOException {
		// Both role-update methods post to the same role endpoint, distinguished only by whether
		// the map holds level or nickName.
		String url = URLs.SERVER + SDK_NOTIFY + "role";
		Map<String, String> data = new HashMap<String, String>();
		data.put("level", String.valueOf(level));
		data.put("serverId", String.valueOf(serverId));
		client.postEncodedEntry(url, data, false);
	}
	
	/**
	 * 通知服务器，更改角色昵称
	 */
	public void notifyUpdateNickName(String nickName,Integer serverId) throws EdgException, IOException {
		String url = URLs.SERVER + SDK_NOTIFY + "role";
		Map<String, String> data = new HashMap<String, String>();
		data.put("nickName", nickName);
		data.put("serverId", String.valueOf(serverId));
		client.postEncodedEntry(url, data, false);
	}
	/**
	 * 通知服务器支付信息
	 */
	public void notifyRechargeReceive(Boolean result,String message) throws EdgException, IOException {
		String url = URLs.SERVER + SDK_NOTIFY + "recharge";
		Map<String, String> data = new HashMap<String, String>();
		// Gives "true" or "false", or "null" when result is null; message is put in as given.
		data.put("result", String.valueOf(result));
		data.put("message", message);
		client.postResponseCodeOnly(url, data, false);
	}

}
