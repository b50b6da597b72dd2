package cn.selrilor.applib.service;

import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.https.AjaxParams;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.DownloadList;
import cn.selrilor.applib.model.GameBagSearchForm;
import cn.selrilor.applib.model.GameCardListModel;
import cn.selrilor.applib.model.GetForm;
import cn.selrilor.applib.model.GiftForm;
import cn.selrilor.applib.model.GiftPageBean;
import cn.selrilor.applib.model.HeartPackage;
import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.model.MessageResponse;
import cn.selrilor.applib.model.MessageSendResponse;
import cn.selrilor.applib.model.PasswordProtectionForm;
import cn.selrilor.applib.model.PayResult;
import cn.selrilor.applib.model.PushData;
import cn.selrilor.applib.model.RechargeForm;
import cn.selrilor.applib.model.RechargeInfo;
import cn.selrilor.applib.model.ResetPasswordByBindMobileForm;
import cn.selrilor.applib.model.Response;
import cn.selrilor.applib.utils.ReflexHelper;
import cn.selrilor.sdk.SDKService;
import cn.selrilor.vo.Game_Server;
import cn.selrilor.vo.Game_VO;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账号、消息、礼包、应用、充值等业务接口，页面经 HUCNDataCenter 按方法名调用（参数为包装类型）。
 *
 * 全部为表单 POST 到 URLs.SERVER + 路径，另带 ss（会话 id）和 cc（登录凭证）；200 回应为 JSON，
 * 映射成右列的类型，"-" 表示只看成败（回应体不读）；非 200 时回应体是错误提示文字。
 *
 * 方法                              路径                       表单字段                                         回应
 * pull()                            message/pull               -                                                HeartPackage {msgCount}
 * getPushData(appid)                push                       appid                                            PushData {type, link, title, content}
 * notifyGameExit()                  sdk/notify/exit            - （转给 SDKService，只看状态码）                 -
 * verifyUserName(name)              user/check                 name                                             文字 {"name": 可用账号：未注册时即 name，已注册时为推荐的新账号}
 * getAccountsOfImei()               user/accounts              - （按 ss 对应的设备）                             String[] 该设备上注册/登录过的账号
 * resetPasswordByImei(AuthForm)     user/password/imei         name, password（新密码）, cc                      LoginResponse
 * resetPasswordByPassword(AuthForm, newPassword)
 *                                   user/password              name, password（旧密码）, newPassword, cc         -
 * verify(AuthForm)                  user/verify                name, password, cc                               -
 * getPasswordProtection(name)       user/protection/get        name                                             PasswordProtectionForm {name, question1, question2}
 * verifyPasswordProtection(PasswordProtectionForm)
 *                                   user/protection/verify     PasswordProtectionForm 的非空字段（name, answer1, ...） -
 * resetPasswordByProtection(PasswordProtectionForm)
 *                                   user/password/protection   同上，另有 password（新密码）                     -
 * setPasswordProtection(PasswordProtectionForm)
 *                                   user/protection            name, password, question1, answer1, question2, answer2  -
 * verifyMobile(ResetPasswordByBindMobileForm)
 *                                   user/mobile/verify         name, mobile                                     -
 * resetPasswordByMobileVerifyCode(ResetPasswordByBindMobileForm)
 *                                   user/password/mobile       name, mobile, verifyCode, password               -
 * bindMobile(ResetPasswordByBindMobileForm)
 *                                   user/mobile/bind           name, mobile, verifyCode, cc                     -
 * getSMSVerifyCode(mobile, code, type)
 *                                   sms/send                   mobile, code, type                               -
 * verifySMSVerifyCode(code)         sms/verify                 code                                             -
 * sendMessage(tuid, content, type)  message/send               tuid, content, type                              MessageSendResponse {message}
 * getDialogMessage(tuid, pN, tN)    message/dialog             tuid, pN, tN                                     MessageResponse {pageBean {recordList}}
 * getUnReadMessage(tuid)            message/unread             tuid                                             MessageResponse
 * getListMessage(pN, tN)            message/list               pN, tN                                           MessageResponse
 * deleteDialogMessage(id)           message/dialog/delete      id                                               -
 * deleteMessageById(id)             message/delete             id                                               -
 * getGiftDetail(GiftForm)           gift/list                  gameId, pN, tN                                   GiftPageBean {pageBean {recordList}}
 * getSearchGiftBag(GameBagSearchForm)
 *                                   gift/search                title, pN, tN                                    GiftPageBean
 * getGameCardResponse(GetForm)      gift/card                  gameId, serverId, type                           Response {total {status {name, msg}, gamecard [{card}]}}
 * getGameCardList()                 gift/games                 -                                                GameCardListModel {gamecard [{id, name, icon}]}
 * getAppList(pN, tN)                app/list                   pN, tN                                           DownloadList[]
 * rechargeInfo(gameId)              pay/info                   gameId                                           RechargeInfo
 * recharge(RechargeForm)            pay/order                  RechargeForm 的非空字段（amount, account, prepay, gameId, serverId, extraInfo, notifyUrl, payApiId, cardNum, cardKey） PayResult {message, orderId}
 * rechargeGameList(prepay)          pay/games                  prepay                                           Game_VO[]
 * rechargeServerList(gameId)        pay/servers                gameId                                           Game_Server {serverList [Server_VO]}
 * rechargeCheckRole(account, gameId, serverId)
 *                                   pay/role                   account, gameId, serverId                        - （角色不存在时非 200）
 */
public class LibService extends BaseService {

	private final static String USER = "user/";
	private final static String MESSAGE = "message/";
	private final static String GIFT = "gift/";

	// ---------------- 轮询与推送 ----------------

	public HeartPackage pull() throws EdgException, IOException {
		return client.post(URLs.SERVER + MESSAGE + "pull", null, HeartPackage.class, false);
	}

	public PushData getPushData(String appid) throws EdgException, IOException {
		return client.post(URLs.SERVER + "push", form("appid", appid), PushData.class, false);
	}

	public void notifyGameExit() throws EdgException, IOException {
		new SDKService().notifyGameExit();
	}

	// ---------------- 账号 ----------------

	/**
	 * 回应原文（JSON），由调用方读取其中的 name。
	 */
	public String verifyUserName(String name) throws EdgException, IOException {
		return client.postEncodedEntry(URLs.SERVER + USER + "check", form("name", name), false);
	}

	public String[] getAccountsOfImei() throws EdgException, IOException {
		return client.post(URLs.SERVER + USER + "accounts", null, String[].class, false);
	}

	public LoginResponse resetPasswordByImei(AuthForm authForm) throws EdgException, IOException {
		return client.post(URLs.SERVER + USER + "password/imei", authForm, LoginResponse.class, false);
	}

	/**
	 * authForm 的 password 为旧密码。
	 */
	public void resetPasswordByPassword(AuthForm authForm, String newPassword) throws EdgException, IOException {
		AjaxParams params = ReflexHelper.getFiledsInfo(authForm);
		params.put("newPassword", newPassword);
		client.post(URLs.SERVER + USER + "password", params, String.class, false);
	}

	public void verify(AuthForm authForm) throws EdgException, IOException {
		client.post(URLs.SERVER + USER + "verify", authForm, String.class, false);
	}

	public PasswordProtectionForm getPasswordProtection(String name) throws EdgException, IOException {
		return client.post(URLs.SERVER + USER + "protection/get", form("name", name), PasswordProtectionForm.class, false);
	}

	public void verifyPasswordProtection(PasswordProtectionForm protection) throws EdgException, IOException {
		client.post(URLs.SERVER + USER + "protection/verify", protection, String.class, false);
	}

	public void resetPasswordByProtection(PasswordProtectionForm protection) throws EdgException, IOException {
		client.post(URLs.SERVER + USER + "password/protection", protection, String.class, false);
	}

	public void setPasswordProtection(PasswordProtectionForm protection) throws EdgException, IOException {
		client.post(URLs.SERVER + USER + "protection", protection, String.class, false);
	}

	public void verifyMobile(ResetPasswordByBindMobileForm mobileForm) throws EdgException, IOException {
		client.post(URLs.SERVER + USER + "mobile/verify", mobileForm, String.class, false);
	}

	public void resetPasswordByMobileVerifyCode(ResetPasswordByBindMobileForm mobileForm) throws EdgException,
			IOException {
		client.post(URLs.SERVER + USER + "password/mobile", mobileForm, String.class, false);
	}

	public void bindMobile(ResetPasswordByBindMobileForm mobileForm) throws EdgException, IOException {
		client.post(URLs.SERVER + USER + "mobile/bind", mobileForm, String.class, false);
	}

	public void getSMSVerifyCode(String mobile, String code, Integer type) throws EdgException, IOException {
		client.postEncodedEntry(URLs.SERVER + "sms/send", form("mobile", mobile, "code", code, "type", type), false);
	}

	public void verifySMSVerifyCode(String code) throws EdgException, IOException {
		client.postEncodedEntry(URLs.SERVER + "sms/verify", form("code", code), false);
	}

	// ---------------- 消息 ----------------

	public MessageSendResponse sendMessage(Long tuid, String content, Long type) throws EdgException, IOException {
		return client.post(URLs.SERVER + MESSAGE + "send", form("tuid", tuid, "content", content, "type", type),
				MessageSendResponse.class, false);
	}

	public MessageResponse getDialogMessage(Long tuid, Integer pN, Integer tN) throws EdgException, IOException {
		return client.post(URLs.SERVER + MESSAGE + "dialog", form("tuid", tuid, "pN", pN, "tN", tN),
				MessageResponse.class, false);
	}

	public MessageResponse getUnReadMessage(Long tuid) throws EdgException, IOException {
		return client.post(URLs.SERVER + MESSAGE + "unread", form("tuid", tuid), MessageResponse.class, false);
	}

	public MessageResponse getListMessage(Integer pN, Integer tN) throws EdgException, IOException {
		return client.post(URLs.SERVER + MESSAGE + "list", form("pN", pN, "tN", tN), MessageResponse.class, false);
	}

	public void deleteDialogMessage(Integer id) throws EdgException, IOException {
		client.postEncodedEntry(URLs.SERVER + MESSAGE + "dialog/delete", form("id", id), false);
	}

	public void deleteMessageById(Integer id) throws EdgException, IOException {
		client.postEncodedEntry(URLs.SERVER + MESSAGE + "delete", form("id", id), false);
	}

	// ---------------- 礼包与应用 ----------------

	public GiftPageBean getGiftDetail(GiftForm giftForm) throws EdgException, IOException {
		return client.post(URLs.SERVER + GIFT + "list", giftForm, GiftPageBean.class, false);
	}

	public GiftPageBean getSearchGiftBag(GameBagSearchForm searchForm) throws EdgException, IOException {
		return client.post(URLs.SERVER + GIFT + "search", searchForm, GiftPageBean.class, false);
	}

	public Response getGameCardResponse(GetForm getForm) throws EdgException, IOException {
		return client.post(URLs.SERVER + GIFT + "card", getForm, Response.class, false);
	}

	public GameCardListModel getGameCardList() throws EdgException, IOException {
		return client.post(URLs.SERVER + GIFT + "games", null, GameCardListModel.class, false);
	}

	public DownloadList[] getAppList(Integer pN, Integer tN) throws EdgException, IOException {
		return client.post(URLs.SERVER + "app/list", form("pN", pN, "tN", tN), DownloadList[].class, false);
	}

	// ---------------- 充值 ----------------

	public RechargeInfo rechargeInfo(Long gameId) throws EdgException, IOException {
		return client.post(URLs.SERVER + URLs.PAY + "info", form("gameId", gameId), RechargeInfo.class, false);
	}

	public PayResult recharge(RechargeForm rechargeForm) throws EdgException, IOException {
		return client.post(URLs.SERVER + URLs.PAY + "order", rechargeForm, PayResult.class, false);
	}

	public Game_VO[] rechargeGameList(Boolean prepay) throws EdgException, IOException {
		return client.post(URLs.SERVER + URLs.PAY + "games", form("prepay", prepay), Game_VO[].class, false);
	}

	public Game_Server rechargeServerList(Long gameId) throws EdgException, IOException {
		return client.post(URLs.SERVER + URLs.PAY + "servers", form("gameId", gameId), Game_Server.class, false);
	}

	public void rechargeCheckRole(String account, Long gameId, Long serverId) throws EdgException, IOException {
		client.postEncodedEntry(URLs.SERVER + URLs.PAY + "role",
				form("account", account, "gameId", gameId, "serverId", serverId), false);
	}

	/**
	 * 成对的 名, 值 组成表单；值为 null 的不发送。
	 */
	private static Map<String, String> form(Object... pairs) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				data.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
			}
		}
		return data;
	}
}
