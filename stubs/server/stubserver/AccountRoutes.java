/*
 * Part of the test-scope server stand-in: the account security paths: passwords, protection questions, SMS codes, mobile binding.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRoutes {

	/** An SMS code sent to a mobile, kept for the session (ss) that asked for it. */
	private static class Sms {
		final String mobile;
		final String code;

		Sms(String mobile, String code) {
			this.mobile = mobile;
			this.code = code;
		}
	}

	private GameServer server;
	private final Random random = new Random();
	/**
	 * Keyed by String.valueOf of the ss param, so requests without ss all share the key "null". A
	 * session holds at most one pending code, and a new send replaces it. These maps are touched
	 * only inside synchronized methods.
	 */
	private final Map<String, Sms> bySession = new HashMap<>();
	/** The last code each mobile received: what the user reads on the phone. */
	private final Map<String, String> inbox = new HashMap<>();

	void register(GameServer server) {
		this.server = server;
		server.on("user/accounts", this::accounts);
		server.on("user/password/imei", this::resetByDevice);
		server.on("user/password", this::changePassword);
		server.on("user/verify", this::verify);
		server.on("user/protection/get", this::protection);
		server.on("user/protection/verify", this::verifyAnswer);
		server.on("user/password/protection", this::resetByAnswer);
		server.on("user/protection", this::setProtection);
		server.on("user/mobile/verify", this::verifyMobile);
		server.on("user/password/mobile", this::resetByMobile);
		server.on("user/mobile/bind", this::bindMobile);
		server.on("sms/send", this::sendSms);
		server.on("sms/verify", this::verifySms);
	}

	/** The code the mobile last received, or null. */
	public synchronized String sms(String mobile) {
		return inbox.get(mobile);
	}

	/** The names of the accounts of the device (session ss). */
	private GameServer.Reply accounts(Request r) {
		JSONArray names = new JSONArray();
		// The reply is a bare JSON array of names, such as ["a","b"].
		for (Accounts.Account account : server.accounts.onDevice(r.param("ss"))) {
			names.put(account.name);
		}
		return GameServer.Reply.json(names.toString());
	}

	/** A new password for an account of this device; logs it in (LoginResponse with a fresh cc). */
	private GameServer.Reply resetByDevice(Request r) throws Exception {
		Accounts.Account account = server.accounts.byName(r.param("name"));
		// The account must carry the requesting device's id (ss), so an account with no stored
		// device can never be reset this way.
		if (account == null || account.device == null || !account.device.equals(r.param("ss"))) {
			return GameServer.Reply.error(403, "该帐号不属于本机");
		}
		if (!validPassword(r.param("password"))) {
			return GameServer.Reply.error(400, "密码为6-15位字母或数字");
		}
		account.password = r.param("password");
		// newCc gives the account a fresh token, and the reply has the shape of a login result.
		String cc = server.accounts.newCc(account);
		JSONObject user = new JSONObject().put("id", account.id).put("userId", account.id).put("name", account.name)
				.put("mobile", account.mobile).put("hasPasswordProtection", account.question1 != null);
		return GameServer.Reply.json(new JSONObject().put("userInfo", user).put("userId", account.id).put("cc", cc)
				.put("timestamp", System.currentTimeMillis()).toString());
	}

	private GameServer.Reply changePassword(Request r) {
		Accounts.Account account = user(r);
		// user(r) picks the account by name when one is given, else by its cc token. The old
		// password must match exactly.
		if (account == null || !account.password.equals(r.param("password"))) {
			return GameServer.Reply.error(403, "原密码错误");
		}
		if (!validPassword(r.param("newPassword"))) {
			return GameServer.Reply.error(400, "密码为6-15位字母或数字");
		}
		account.password = r.param("newPassword");
		return ok();
	}

	private GameServer.Reply verify(Request r) {
		Accounts.Account account = user(r);
		if (account == null || !account.password.equals(r.param("password"))) {
			return GameServer.Reply.error(403, "密码错误");
		}
		return ok();
	}

	/** The questions (never the answers) of an account. */
	private GameServer.Reply protection(Request r) throws Exception {
		Accounts.Account account = server.accounts.byName(r.param("name"));
		if (account == null) {
			return GameServer.Reply.error(404, "帐号不存在");
		}
		// A null question1 stands for an account without protection questions.
		if (account.question1 == null) {
			return GameServer.Reply.error(404, "该帐号未设置密保问题");
		}
		return GameServer.Reply.json(new JSONObject().put("name", account.name).put("question1", account.question1)
				.put("question2", account.question2).toString());
	}

	private GameServer.Reply verifyAnswer(Request r) {
		// Only answer1 is compared (see answered), and answer2 plays no part in any check here.
		return answered(r) == null ? GameServer.Reply.error(403, "密保答案错误") : ok();
	}

	private GameServer.Reply resetByAnswer(Request r) {
		Accounts.Account account = answered(r);
		if (account == null) {
			return GameServer.Reply.error(403, "密保答案错误");
		}
		if (!validPassword(r.param("password"))) {
			return GameServer.Reply.error(400, "密码为6-15位字母或数字");
		}
		account.password = r.param("password");
		return ok();
	}

	private GameServer.Reply setProtection(Request r) {
		Accounts.Account account = user(r);
		if (account == null || !account.password.equals(r.param("password"))) {
			return GameServer.Reply.error(403, "密码错误");
		}
		String q1 = r.param("question1"), a1 = r.param("answer1"), q2 = r.param("question2"), a2 = r.param("answer2");
		// All four values must be present and non-empty. Two equal question texts, such as "pet"
		// and "pet", give a 400.
		if (empty(q1) || empty(a1) || empty(q2) || empty(a2)) {
			return GameServer.Reply.error(400, "请填写两个问题和答案");
		}
		if (q1.equals(q2)) {
			return GameServer.Reply.error(400, "两个问题不能相同");
		}
		account.question1 = q1;
		account.answer1 = a1;
		account.question2 = q2;
		account.answer2 = a2;
		return ok();
	}

	/** The account must exist and be bound to this mobile. */
	private GameServer.Reply verifyMobile(Request r) {
		Accounts.Account account = server.accounts.byName(r.param("name"));
		if (account == null) {
			return GameServer.Reply.error(404, "帐号不存在");
		}
		if (account.mobile == null || !account.mobile.equals(r.param("mobile"))) {
			return GameServer.Reply.error(403, "该手机号不是此帐号绑定的手机");
		}
		return ok();
	}

	private GameServer.Reply resetByMobile(Request r) {
		Accounts.Account account = server.accounts.byName(r.param("name"));
		// The checks run in order: bound mobile, then code, then password. A failure leaves the
		// session's code in place for a retry, and the code is removed only after the new password
		// is stored.
		if (account == null || account.mobile == null || !account.mobile.equals(r.param("mobile"))) {
			return GameServer.Reply.error(403, "该手机号不是此帐号绑定的手机");
		}
		if (!codeMatches(r, r.param("mobile"), r.param("verifyCode"))) {
			return GameServer.Reply.error(403, "验证码错误");
		}
		if (!validPassword(r.param("password"))) {
			return GameServer.Reply.error(400, "密码为6-15位字母或数字");
		}
		account.password = r.param("password");
		used(r);
		return ok();
	}

	/** Binds the mobile that received the code to the account of the request's token or of this device. */
	private GameServer.Reply bindMobile(Request r) {
		Accounts.Account account = user(r);
		if (account == null) {
			return GameServer.Reply.error(404, "帐号不存在");
		}
		// Either proof is enough: the request's cc equals the account's current token, or the
		// account's device equals ss. For example, a request with no cc but the right ss passes.
		if (!(r.param("cc") != null && r.param("cc").equals(account.cc))
				&& !(account.device != null && account.device.equals(r.param("ss")))) {
			return GameServer.Reply.error(403, "请先登录该帐号");
		}
		// The code must have been sent from this same session to exactly this mobile. Any earlier
		// bound mobile is then replaced.
		if (!codeMatches(r, r.param("mobile"), r.param("verifyCode"))) {
			return GameServer.Reply.error(403, "验证码错误");
		}
		account.mobile = r.param("mobile");
		used(r);
		return ok();
	}

	/** Sends a new 6-digit code to the mobile; a later code replaces the earlier one. */
	private synchronized GameServer.Reply sendSms(Request r) {
		String mobile = r.param("mobile");
		// "13800000000" passes (a 1 and then ten digits), while a number starting with 0 or one
		// with ten digits fails.
		if (mobile == null || !mobile.matches("^1[0-9]{10}$")) {
			return GameServer.Reply.error(400, "手机号格式不正确");
		}
		// nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits, so 4217 becomes
		// "004217".
		String code = String.format("%06d", random.nextInt(1000000));
		bySession.put(String.valueOf(r.param("ss")), new Sms(mobile, code));
		inbox.put(mobile, code);
		return ok();
	}

	private synchronized GameServer.Reply verifySms(Request r) {
		Sms sms = bySession.get(String.valueOf(r.param("ss")));
		// This only checks: it neither removes the code nor compares the mobile, unlike
		// codeMatches.
		return sms != null && sms.code.equals(r.param("code")) ? ok() : GameServer.Reply.error(403, "验证码错误");
	}

	private synchronized boolean codeMatches(Request r, String mobile, String code) {
		Sms sms = bySession.get(String.valueOf(r.param("ss")));
		return sms != null && sms.mobile.equals(mobile) && sms.code.equals(code);
	}

	private synchronized void used(Request r) {
		bySession.remove(String.valueOf(r.param("ss")));
	}

	/** The account a request names: by name, else by its token (cc). */
	private Accounts.Account user(Request r) {
		String name = r.param("name");
		// A non-empty name wins. An empty or missing name falls back to the token.
		return empty(name) ? server.accounts.byCc(r.param("cc")) : server.accounts.byName(name);
	}

	/** The account named in the request when its first answer is right. */
	private Accounts.Account answered(Request r) {
		Accounts.Account account = server.accounts.byName(r.param("name"));
		return account != null && account.answer1 != null && account.answer1.equals(r.param("answer1")) ? account : null;
	}

	private static boolean validPassword(String password) {
		// 6 to 15 ASCII letters or digits: "abc123" passes, while "abc12" (five) and "abc_123"
		// fail.
		return password != null && password.matches("[A-Za-z0-9]{6,15}");
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static GameServer.Reply ok() {
		return GameServer.Reply.text("ok");
	}
}
