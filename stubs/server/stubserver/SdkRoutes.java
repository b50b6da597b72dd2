/*
 * Part of the test-scope server stand-in: the SDK API under URLs.SERVER: init, register, login, token login, notices.
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkRoutes {

	/** The one app this server knows (manifest meta-data appid) and the key its login answers are signed with. */
	public static final String APP_ID = "1001";
	public static final String APP_KEY = "stand-in-app-key";

	private GameServer server;
	/** The app's settings, sent back by sdk/init. */
	private final JSONObject config = new JSONObject();
	private final List<JSONObject> popAds = new ArrayList<>();
	private JSONObject loginAdv;
	private JSONObject startLogo;
	/** What sdk/notify/<kind> received, by kind. */
	private final Map<String, List<Map<String, String>>> notices = new HashMap<>();

	void register(GameServer server) {
		this.server = server;
		try {
			config.put("appName", "大掌门").put("appCode", "dzm").put("gameId", 12).put("forumId", 3)
					.put("payType", 1).put("orentation", 2).put("pushFrequency", 60)
					.put("serviceQQ", "800000001").put("qqGroup", "100000001")
					.put("bbsHost", server.url().substring("http://".length(), server.url().length() - 1));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.on("sdk/init", this::init);
		server.on("user", this::register);
		server.on("user/login", this::login);
		server.on("user/cclogin/", this::ccLogin);
		server.on("user/check", this::check);
		for (String kind : new String[] { "exit", "login", "playing", "role", "recharge" }) {
			server.on("sdk/notify/" + kind, r -> notice(kind, r));
		}
	}

	/** Adds a pop-up ad (type 3 = pre-pay ad); the caller may put more fields (content, topicId, allowClose, downInfo). */
	public synchronized JSONObject addPopAdv(int type, String imageUrl, long size) throws Exception {
		JSONObject ad = new JSONObject().put("type", type).put("imageUrl", imageUrl).put("size", size);
		popAds.add(ad);
		return ad;
	}

	/** Drops every pop-up ad. */
	public synchronized void clearPopAdvs() {
		popAds.clear();
	}

	/** The login page's ad; null removes it. */
	public synchronized JSONObject setLoginAdv(String image, long size) throws Exception {
		loginAdv = image == null ? null : new JSONObject().put("image", image).put("size", size);
		return loginAdv;
	}

	/** The start logo; null removes it. */
	public synchronized void setStartLogo(String url, long size) throws Exception {
		startLogo = url == null ? null : new JSONObject().put("url", url).put("size", size);
	}

	/** The notices of one kind (exit, login, playing, role, recharge) so far, each with the fields sent and the account named by cc. */
	public synchronized List<Map<String, String>> notices(String kind) {
		return new ArrayList<>(notices.getOrDefault(kind, new ArrayList<>()));
	}

	private synchronized GameServer.Reply init(Request r) throws Exception {
		if (!APP_ID.equals(r.param("ai"))) {
			return GameServer.Reply.error(404, "应用不存在");
		}
		JSONObject answer = new JSONObject(config.toString());
		answer.put("popAdvList", new JSONArray(popAds.toString()));
		if (loginAdv != null) {
			answer.put("loginAdv", new JSONObject(loginAdv.toString()));
		}
		if (startLogo != null) {
			answer.put("startLogo", new JSONObject(startLogo.toString()));
		}
		return GameServer.Reply.json(answer.toString());
	}

	private GameServer.Reply register(Request r) throws Exception {
		String name = r.param("name");
		String password = r.param("password");
		if (empty(name) || empty(password)) {
			return GameServer.Reply.error(400, "帐号和密码不能为空");
		}
		Accounts.Account account = server.accounts.create(name, password, r.param("ss"));
		if (account == null) {
			return GameServer.Reply.error(409, "该帐号已存在");
		}
		return loggedIn(account, server.accounts.newCc(account));
	}

	private GameServer.Reply login(Request r) throws Exception {
		Accounts.Account account = server.accounts.byName(r.param("name"));
		if (account == null) {
			return GameServer.Reply.error(404, "帐号不存在");
		}
		if (!account.password.equals(r.param("password"))) {
			return GameServer.Reply.error(403, "密码错误");
		}
		return loggedIn(account, server.accounts.newCc(account));
	}

	/** A stored token logs in again and stays valid. */
	private GameServer.Reply ccLogin(Request r) throws Exception {
		Accounts.Account account = server.accounts.byCc(r.param("cc"));
		if (account == null) {
			return GameServer.Reply.error(401, "登录已失效，请重新登录");
		}
		return loggedIn(account, account.cc);
	}

	/** The name itself when it is free, else a free name made from it. */
	private GameServer.Reply check(Request r) throws Exception {
		String name = r.param("name");
		if (empty(name)) {
			return GameServer.Reply.error(400, "帐号不能为空");
		}
		String free = name;
		for (int i = 1; server.accounts.byName(free) != null; i++) {
			String suffix = String.valueOf(i);
			free = name.substring(0, Math.min(name.length(), 15 - suffix.length())) + suffix;
		}
		return GameServer.Reply.json(new JSONObject().put("name", free).toString());
	}

	private synchronized GameServer.Reply notice(String kind, Request r) {
		Map<String, String> got = new HashMap<>(r.params);
		Accounts.Account account = server.accounts.byCc(r.param("cc"));
		got.put("account", account == null ? null : account.name);
		notices.computeIfAbsent(kind, k -> new ArrayList<>()).add(got);
		return GameServer.Reply.text("ok");
	}

	/** LoginResponse: the user, its id, the token and the signed id and time handed to the game. */
	private static GameServer.Reply loggedIn(Accounts.Account account, String cc) throws Exception {
		long timestamp = System.currentTimeMillis();
		JSONObject user = new JSONObject().put("id", account.id).put("userId", account.id).put("name", account.name)
				.put("nickName", account.nickName == null ? account.name : account.nickName)
				.put("mobile", account.mobile).put("hasPasswordProtection", account.question1 != null);
		return GameServer.Reply.json(new JSONObject().put("userInfo", user).put("userId", account.id).put("cc", cc)
				.put("sign", sign(account.id, timestamp)).put("timestamp", timestamp).toString());
	}

	/** MD5 of userId + timestamp + the app key, as the game's server checks it. */
	public static String sign(long userId, long timestamp) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest((userId + "" + timestamp + APP_KEY).getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md5));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
