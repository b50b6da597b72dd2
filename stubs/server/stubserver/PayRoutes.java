/*
 * Part of the test-scope server stand-in: recharge: rate info, orders, pre-pay games/servers/roles and the web pay page.
 * A role is one the game reported through the SDK's role notices (SdkRoutes). Orders keep their state:
 * an Alipay client order and a phone card wait for their channel (nothing is credited here); a web
 * order is paid or refused on the pay page, and only a paid one credits the game.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRoutes {

	/** Pay ways (RechargeForm.payApiId, SDK_PayApi): the Alipay client and phone cards order through pay/order, the rest on the web page. */
	static final int ALIPAY_APP = 1, WAPPAY = 2, YEEPAY = 3, PAYPAL = 4, TENPAY = 5, UNIONPAY = 6;
	/** The game of the one app the SDK part knows; a request without gameId means it. */
	public static final long APP_GAME = 12;
	/** PayPal is paid in US dollars, 6 yuan each. */
	static final double YUAN_PER_DOLLAR = 6;
	static final double MIN_RMB = 1, MAX_RMB = 99999, MIN_DOLLAR = 0.01, MAX_DOLLAR = 16666;
	/** Phone card denominations the card channel takes. */
	static final int[] CARD_VALUES = { 10, 20, 30, 50, 100, 300, 500 };

	public static class Game {
		public final long id;
		public final String name, unit, message;
		public final int rate;
		/** Open for pre-pay (a game about to start) rather than for recharge. */
		public boolean prepay;
		public final Map<Long, String> servers = new LinkedHashMap<>();

		Game(long id, String name, int rate, String unit, String message, boolean prepay) {
			this.id = id;
			this.name = name;
			this.rate = rate;
			this.unit = unit;
			this.message = message;
			this.prepay = prepay;
		}
	}

	public static class Order {
		public final String id, account;
		public final long gameId, serverId;
		public final double amount;
		public final int payApiId;
		public final boolean prepay;
		public final String extraInfo, notifyUrl, cardNum;
		/** unpaid (waits for the pay channel), paid, failed */
		public String state = "unpaid";

		Order(String id, Request r, Game game, double amount) {
			this.id = id;
			this.account = r.param("account");
			this.gameId = game.id;
			this.serverId = number(r.param("serverId"));
			this.amount = amount;
			this.payApiId = (int) number(r.param("payApiId"));
			this.prepay = "true".equals(r.param("prepay"));
			this.extraInfo = r.param("extraInfo");
			this.notifyUrl = r.param("notifyUrl");
			this.cardNum = r.param("cardNum");
		}
	}

	private GameServer server;
	private final Map<Long, Game> games = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	/** Game currency credited, by "account/gameId/serverId". */
	private final Map<String, Long> coins = new HashMap<>();
	private final PrivateKey signKey;

	public PayRoutes() {
		Game game = new Game(APP_GAME, "大掌门", 10, "元宝", "修改充值金额后，元宝按实际支付的金额到帐", false);
		game.servers.put(1L, "一区 青龙");
		game.servers.put(2L, "二区 白虎");
		games.put(game.id, game);
		game = new Game(15, "神仙道", 100, "铜钱", null, true);
		game.servers.put(1L, "新服 开服预充");
		games.put(game.id, game);
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			signKey = generator.generateKeyPair().getPrivate();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void register(GameServer server) {
		this.server = server;
		server.on("pay/info", this::info);
		server.on("pay/order", this::order);
		server.on("pay/games", this::games);
		server.on("pay/servers", this::servers);
		server.on("pay/role", this::role);
		server.on("pay/recharge", this::webPage);
		server.on("pay/confirm", this::confirm);
		server.on("pay/callback", this::callback);
	}

	/** Opens a game for pre-pay, or closes it (the game then takes recharges). */
	public synchronized void setPrepay(long gameId, boolean open) {
		games.get(gameId).prepay = open;
	}

	public synchronized Order order(String id) {
		return orders.get(id);
	}

	public synchronized List<Order> orders() {
		return new ArrayList<>(orders.values());
	}

	/** Game currency credited to the account on that server so far. */
	public synchronized long coins(String account, long gameId, long serverId) {
		return coins.getOrDefault(account + "/" + gameId + "/" + serverId, 0L);
	}

	/** RechargeInfo: the game, the server the account last entered, the rate and the limits. */
	private synchronized GameServer.Reply info(Request r) throws Exception {
		Game game = game(r.param("gameId"));
		if (game == null) {
			return GameServer.Reply.error(404, "游戏不存在");
		}
		JSONObject setting = new JSONObject().put("rate", game.rate).put("unit", game.unit).put("message", game.message);
		return GameServer.Reply.json(new JSONObject().put("gameName", game.name).put("serverName", lastServer(r, game))
				.put("setting", setting).put("minRmb", MIN_RMB).put("maxRmb", MAX_RMB)
				.put("minDollor", MIN_DOLLAR).put("maxDollor", MAX_DOLLAR).toString());
	}

	/** An Alipay client order (answers the signed order string) or a phone card (goes to the card channel). */
	private synchronized GameServer.Reply order(Request r) throws Exception {
		int way = (int) number(r.param("payApiId"));
		if (way != ALIPAY_APP && way != YEEPAY) {
			return GameServer.Reply.error(400, "请在网页中完成支付");
		}
		String refused = check(r);
		if (refused != null) {
			return GameServer.Reply.error(400, refused);
		}
		double amount = Double.parseDouble(r.param("amount"));
		if (way == YEEPAY) {
			if (!isCardValue(amount)) {
				return GameServer.Reply.error(400, "充值卡面额不正确");
			}
			if (cardType(r.param("cardNum"), r.param("cardKey")) == null) {
				return GameServer.Reply.error(400, "无法识别的充值卡，请检查卡号和密码");
			}
		}
		Order order = newOrder(r, amount);
		JSONObject answer = new JSONObject().put("orderId", order.id);
		if (way == ALIPAY_APP) {
			answer.put("message", alipayOrder(order));
		}
		return GameServer.Reply.json(answer.toString());
	}

	private synchronized GameServer.Reply games(Request r) throws Exception {
		boolean prepay = "true".equals(r.param("prepay"));
		JSONArray list = new JSONArray();
		for (Game game : games.values()) {
			if (game.prepay == prepay) {
				list.put(new JSONObject().put("id", game.id).put("name", game.name));
			}
		}
		return GameServer.Reply.json(list.toString());
	}

	/** Game_Server: the game's servers. */
	private synchronized GameServer.Reply servers(Request r) throws Exception {
		Game game = games.get(number(r.param("gameId")));
		if (game == null) {
			return GameServer.Reply.error(404, "游戏不存在");
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Long, String> server : game.servers.entrySet()) {
			list.put(new JSONObject().put("serverId", server.getKey()).put("name", server.getValue()));
		}
		return GameServer.Reply.json(new JSONObject().put("serverList", list).toString());
	}

	private synchronized GameServer.Reply role(Request r) {
		if (server.accounts.byName(r.param("account")) == null) {
			return GameServer.Reply.error(404, "帐号不存在");
		}
		if (lastNotice("role", r.param("account"), number(r.param("gameId")), number(r.param("serverId"))) == null) {
			return GameServer.Reply.error(404, "该帐号在此服务区还没有角色");
		}
		return GameServer.Reply.text("ok");
	}

	/** The web pay page (Alipay web, PayPal, Tenpay, UnionPay): posted the order form, shows the order and pay / cancel. */
	private synchronized GameServer.Reply webPage(Request r) throws Exception {
		int way = (int) number(r.param("payApiId"));
		if (way != WAPPAY && way != PAYPAL && way != TENPAY && way != UNIONPAY) {
			return page(400, "支付失败", "不支持的支付方式");
		}
		String refused = check(r);
		if (refused != null) {
			return page(400, "支付失败", refused);
		}
		Order order = newOrder(r, Double.parseDouble(r.param("amount")));
		Game game = games.get(order.gameId);
		String price = way == PAYPAL ? String.format("%.2f美元", order.amount) : String.format("%.2f元", order.amount);
		String body = "<p>订单号：" + order.id + "</p><p>帐号：" + order.account + "</p><p>" + game.name + " "
				+ game.servers.getOrDefault(order.serverId, "") + "</p><p>金额：" + price + "</p>"
				+ "<form method=\"post\" action=\"/pay/confirm\"><input type=\"hidden\" name=\"orderId\" value=\""
				+ order.id + "\"><button name=\"pay\" value=\"true\">确认支付</button>"
				+ "<button name=\"pay\" value=\"false\">取消支付</button></form>";
		return page(200, "支付", body);
	}

	/** The payer's choice on the pay page: a paid order credits the game; either way the page goes on to the callback. */
	private synchronized GameServer.Reply confirm(Request r) throws Exception {
		Order order = orders.get(r.param("orderId"));
		if (order == null || !"unpaid".equals(order.state) || order.payApiId == ALIPAY_APP || order.payApiId == YEEPAY) {
			return page(409, "支付失败", "订单不存在或已处理");
		}
		boolean paid = "true".equals(r.param("pay"));
		order.state = paid ? "paid" : "failed";
		if (paid) {
			double yuan = order.payApiId == PAYPAL ? order.amount * YUAN_PER_DOLLAR : order.amount;
			coins.merge(order.account + "/" + order.gameId + "/" + order.serverId,
					Math.round(yuan * games.get(order.gameId).rate), Long::sum);
		}
		String next = "/pay/callback?orderId=" + order.id + "&success=" + paid;
		return new GameServer.Reply(200, "text/html; charset=UTF-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
				+ next + "\"></head><body><a href=\"" + next + "\">返回</a></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** Where the pay page ends: the client closes the page when it sees this path. */
	private synchronized GameServer.Reply callback(Request r) {
		Order order = orders.get(r.param("orderId"));
		if (order == null) {
			return page(404, "支付失败", "订单不存在");
		}
		return "paid".equals(order.state) ? page(200, "支付成功", "订单 " + order.id + " 已支付")
				: page(200, "支付失败", "订单 " + order.id + " 未支付");
	}

	/** Why an order is refused, or null: the account, game and amount. */
	private String check(Request r) {
		if (server.accounts.byName(r.param("account")) == null) {
			return "帐号不存在";
		}
		if (game(r.param("gameId")) == null) {
			return "游戏不存在";
		}
		double amount;
		try {
			amount = Double.parseDouble(r.param("amount"));
		} catch (RuntimeException e) {
			return "请输入充值金额";
		}
		boolean dollars = number(r.param("payApiId")) == PAYPAL;
		double min = dollars ? MIN_DOLLAR : MIN_RMB, max = dollars ? MAX_DOLLAR : MAX_RMB;
		if (amount < min || amount > max) {
			return "充值金额须在" + min + "到" + max + (dollars ? "美元" : "元") + "之间";
		}
		return null;
	}

	private Order newOrder(Request r, double amount) {
		Order order = new Order(String.format("HC%08d", orders.size() + 1), r, game(r.param("gameId")), amount);
		orders.put(order.id, order);
		return order;
	}

	/** The order string the Alipay client pays, signed with this server's key (SHA1withRSA). */
	private String alipayOrder(Order order) throws Exception {
		Game game = games.get(order.gameId);
		String content = "partner=\"2088000000000000\"&seller=\"pay@example.com\"&out_trade_no=\"" + order.id
				+ "\"&subject=\"" + Math.round(order.amount * game.rate) + game.unit + "\"&body=\"" + game.name
				+ "\"&total_fee=\"" + String.format("%.2f", order.amount) + "\"&notify_url=\"" + server.url()
				+ "pay/notify/alipay\"";
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signKey);
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		String sign = Base64.getEncoder().encodeToString(signature.sign());
		return content + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
	}

	/** The game the form names; 0 or none means the app's game. */
	private Game game(String gameId) {
		long id = number(gameId);
		return games.get(id == 0 ? APP_GAME : id);
	}

	/** The name of the server the account (by its token) last entered in the game, or "". */
	private String lastServer(Request r, Game game) {
		Accounts.Account account = server.accounts.byCc(r.param("cc"));
		Map<String, String> login = account == null ? null : lastNotice("login", account.name, game.id, 0);
		return login == null ? "" : game.servers.getOrDefault(number(login.get("serverId")), "");
	}

	/**
	 * The account's last notice of this kind from the app's game (login: entered a server; role: its role
	 * there), on that server unless serverId is 0; null when there is none.
	 */
	private Map<String, String> lastNotice(String kind, String account, long gameId, long serverId) {
		List<Map<String, String>> notices = server.sdk.notices(kind);
		for (int i = notices.size() - 1; gameId == APP_GAME && i >= 0; i--) {
			Map<String, String> notice = notices.get(i);
			if (account != null && account.equals(notice.get("account"))
					&& (serverId == 0 || serverId == number(notice.get("serverId")))) {
				return notice;
			}
		}
		return null;
	}

	private static boolean isCardValue(double amount) {
		for (int value : CARD_VALUES) {
			if (value == amount) {
				return true;
			}
		}
		return false;
	}

	/** Card type by the lengths of number and password (digits only): 神州行 17/18, 联通 15/19, 电信 19/18. */
	private static String cardType(String no, String key) {
		if (no == null || key == null || !no.matches("\\d+") || !key.matches("\\d+")) {
			return null;
		}
		String lengths = no.length() + "/" + key.length();
		return lengths.equals("17/18") ? "SZX" : lengths.equals("15/19") ? "UNICOM" : lengths.equals("19/18") ? "TELECOM" : null;
	}

	private static long number(String value) {
		try {
			return value == null ? 0 : (long) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static GameServer.Reply page(int status, String title, String body) {
		return new GameServer.Reply(status, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
