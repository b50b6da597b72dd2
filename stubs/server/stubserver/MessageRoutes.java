/*
 * Part of the test-scope server stand-in: messages, the unread poll, push data, gifts and game cards.
 * Requests name their user by the login token (cc). The customer service (uid 1) and the notices
 * (uid 2) are accounts of their own, made when the server starts.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps messages, the unread poll, push data and gift cards in memory, with every request-facing
 * handler synchronized on this object. register must run first: it stores the server, creates the
 * customer service and notice accounts, and maps the paths. Each request finds its user through
 * the cc token in Accounts. known() records every account it sees in users, and json(Msg) reads
 * senders and recipients from that map. So send finds a tuid only if that account was already seen
 * here, through its own request, say or register. Each side of a message keeps its own flags. pull
 * marks the messages it counts as announced, so the next poll skips them. dialog and unread mark
 * the returned messages as viewed. Deleting a message hides it only for the side that deletes it.
 * card hands out stocked cards in insertion order, at most one per account per pack.
 */
public class MessageRoutes {

	public static final String SERVICE = "kefu", NOTICE = "notice";

	/** A game whose gift packs are given out here. */
	private static class Game {
		int id;
		String name, icon;
	}

	/** A gift pack: its cards in stock and who got which. */
	private static class Gift {
		int gameId, serverId, type, total;
		String name, icon, descrip, use;
		final List<String> stock = new ArrayList<>();
		final Map<Long, String> given = new HashMap<>();
	}

	/** One message; each side deletes it for itself. */
	private static class Msg {
		int id;
		long from, to, time;
		String content;
		boolean viewed, announced, fromDel, toDel;
	}

	private GameServer server;
	private final Map<Long, Accounts.Account> users = new HashMap<>();
	private final List<Game> games = new ArrayList<>();
	private final List<Gift> gifts = new ArrayList<>();
	private final List<Msg> messages = new ArrayList<>();
	private final Map<String, JSONObject> pushes = new HashMap<>();

	void register(GameServer server) {
		this.server = server;
		known(server.accounts.create(SERVICE, UUID.randomUUID().toString(), null)).nickName = "客服";
		known(server.accounts.create(NOTICE, UUID.randomUUID().toString(), null)).nickName = "系统消息";
		server.on("message/pull", this::pull);
		server.on("message/send", this::send);
		server.on("message/dialog", this::dialog);
		server.on("message/unread", this::unread);
		server.on("message/list", this::list);
		server.on("message/dialog/delete", this::deleteDialog);
		server.on("message/delete", this::delete);
		server.on("push", this::push);
		server.on("gift/games", this::games);
		server.on("gift/list", r -> gifts(r, g -> g.gameId == Integer.parseInt(r.param("gameId"))));
		server.on("gift/search", r -> gifts(r, g -> g.name.contains(r.param("title"))));
		server.on("gift/card", this::card);
	}

	// ---------------- what tests put in and read ----------------

	public synchronized void addGame(int id, String name, String icon) {
		Game game = new Game();
		game.id = id;
		game.name = name;
		game.icon = icon;
		games.add(game);
	}

	/** A gift pack of a game with the given cards in stock. */
	public synchronized void addGift(int gameId, int serverId, int type, String name, String icon, String descrip,
			String use, String... cards) {
		Gift gift = new Gift();
		gift.gameId = gameId;
		gift.serverId = serverId;
		gift.type = type;
		gift.name = name;
		gift.icon = icon;
		gift.descrip = descrip;
		gift.use = use;
		gift.total = cards.length;
		gift.stock.addAll(List.of(cards));
		gifts.add(gift);
	}

	/** A message from one account to another (by name), as another client would send it. */
	public synchronized int say(String from, String to, String content) {
		return add(known(server.accounts.byName(from)).id, known(server.accounts.byName(to)).id, content).id;
	}

	/** The contents between two accounts that the first still sees, oldest first. */
	public synchronized List<String> dialog(String who, String with) {
		long me = server.accounts.byName(who).id, peer = server.accounts.byName(with).id;
		List<String> list = new ArrayList<>();
		for (Msg m : messages) {
			if (visible(m, me) && peer(m, me) == peer) {
				list.add(m.content);
			}
		}
		return list;
	}

	/** The push the app with this id gets next; type 2 opens the app, others the link. */
	public synchronized void setPush(String appid, int type, String title, String content, String link) throws Exception {
		pushes.put(appid, new JSONObject().put("type", type).put("title", title).put("content", content).put("link", link));
	}

	// ---------------- messages ----------------

	private synchronized GameServer.Reply pull(Request r) throws Exception {
		Accounts.Account me = user(r);
		if (me == null) {
			return notLoggedIn();
		}
		int count = 0;
		for (Msg m : messages) {
			if (m.to == me.id && !m.toDel && !m.viewed && !m.announced) {
				m.announced = true;
				count++;
			}
		}
		return GameServer.Reply.json(new JSONObject().put("msgCount", count).toString());
	}

	private synchronized GameServer.Reply send(Request r) throws Exception {
		Accounts.Account me = user(r);
		if (me == null) {
			return notLoggedIn();
		}
		Accounts.Account to = users.get(Long.parseLong(r.param("tuid")));
		if (to == null) {
			return GameServer.Reply.error(404, "用户不存在");
		}
		if (r.param("content") == null || r.param("content").trim().isEmpty()) {
			return GameServer.Reply.error(400, "内容不能为空");
		}
		Msg m = add(me.id, to.id, r.param("content"));
		return GameServer.Reply.json(new JSONObject().put("message", json(m)).toString());
	}

	/** The conversation with tuid, newest first, a page at a time; what the user gets is read now. */
	private synchronized GameServer.Reply dialog(Request r) throws Exception {
		Accounts.Account me = user(r);
		if (me == null) {
			return notLoggedIn();
		}
		long peer = Long.parseLong(r.param("tuid"));
		List<Msg> list = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Msg m = messages.get(i);
			if (visible(m, me.id) && peer(m, me.id) == peer) {
				list.add(m);
			}
		}
		list = page(list, r);
		for (Msg m : list) {
			read(m, me.id);
		}
		return records(list);
	}

	/** What tuid sent and the user has not read yet, newest first. */
	private synchronized GameServer.Reply unread(Request r) throws Exception {
		Accounts.Account me = user(r);
		if (me == null) {
			return notLoggedIn();
		}
		long peer = Long.parseLong(r.param("tuid"));
		List<Msg> list = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Msg m = messages.get(i);
			if (m.to == me.id && m.from == peer && !m.toDel && !m.viewed) {
				read(m, me.id);
				list.add(m);
			}
		}
		return records(list);
	}

	/** One row per conversation: its latest message, newest conversation first. */
	private synchronized GameServer.Reply list(Request r) throws Exception {
		Accounts.Account me = user(r);
		if (me == null) {
			return notLoggedIn();
		}
		Map<Long, Msg> latest = new LinkedHashMap<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Msg m = messages.get(i);
			if (visible(m, me.id)) {
				latest.putIfAbsent(peer(m, me.id), m);
			}
		}
		return records(page(new ArrayList<>(latest.values()), r));
	}

	/** Deletes, for the user, the whole conversation the given message belongs to. */
	private synchronized GameServer.Reply deleteDialog(Request r) throws Exception {
		Accounts.Account me = user(r);
		Msg one = me == null ? null : find(r, me.id);
		if (one == null) {
			return me == null ? notLoggedIn() : GameServer.Reply.error(404, "消息不存在");
		}
		long peer = peer(one, me.id);
		for (Msg m : messages) {
			if (visible(m, me.id) && peer(m, me.id) == peer) {
				delete(m, me.id);
			}
		}
		return GameServer.Reply.text("ok");
	}

	private synchronized GameServer.Reply delete(Request r) throws Exception {
		Accounts.Account me = user(r);
		Msg m = me == null ? null : find(r, me.id);
		if (m == null) {
			return me == null ? notLoggedIn() : GameServer.Reply.error(404, "消息不存在");
		}
		delete(m, me.id);
		return GameServer.Reply.text("ok");
	}

	private synchronized GameServer.Reply push(Request r) {
		JSONObject push = pushes.get(r.param("appid"));
		return push == null ? GameServer.Reply.error(404, "暂无推送") : GameServer.Reply.json(push.toString());
	}

	// ---------------- gifts ----------------

	private synchronized GameServer.Reply games(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (Game g : games) {
			list.put(new JSONObject().put("id", g.id).put("name", g.name).put("icon", g.icon));
		}
		return GameServer.Reply.json(new JSONObject().put("gamecard", list).toString());
	}

	private synchronized GameServer.Reply gifts(Request r, java.util.function.Predicate<Gift> which) throws Exception {
		Accounts.Account me = user(r);
		List<Gift> list = new ArrayList<>();
		for (Gift g : gifts) {
			if (which.test(g)) {
				list.add(g);
			}
		}
		JSONArray records = new JSONArray();
		for (Gift g : page(list, r)) {
			String card = me == null ? null : g.given.get(me.id);
			records.put(new JSONObject().put("gameId", g.gameId).put("serverId", g.serverId).put("type", g.type)
					.put("name", g.name).put("iconUrl", g.icon).put("descrip", g.descrip).put("use", g.use)
					.put("part", 100.0 * (g.total - g.stock.size()) / g.total).put("already", card != null)
					.put("card", card));
		}
		return GameServer.Reply.json(new JSONObject().put("pageBean", new JSONObject().put("recordList", records)).toString());
	}

	/** Gives the user one card of the pack; the answer's status says why not otherwise. */
	private synchronized GameServer.Reply card(Request r) throws Exception {
		Accounts.Account me = user(r);
		Gift gift = null;
		for (Gift g : gifts) {
			if (String.valueOf(g.gameId).equals(r.param("gameId")) && String.valueOf(g.serverId).equals(r.param("serverId"))
					&& String.valueOf(g.type).equals(r.param("type"))) {
				gift = g;
			}
		}
		String refusal = me == null ? "请先登录" : gift == null ? "礼包不存在"
				: gift.given.containsKey(me.id) ? "您已领取过该礼包" : gift.stock.isEmpty() ? "礼包已发完" : null;
		JSONObject total = new JSONObject();
		if (refusal != null) {
			total.put("status", new JSONObject().put("name", "fail").put("msg", new JSONArray().put(refusal)));
		} else {
			String card = gift.stock.remove(0);
			gift.given.put(me.id, card);
			total.put("status", new JSONObject().put("name", "success").put("msg", new JSONArray()));
			total.put("gamecard", new JSONArray().put(new JSONObject().put("card", card)));
		}
		return GameServer.Reply.json(new JSONObject().put("total", total).toString());
	}

	// ---------------- helpers ----------------

	private Accounts.Account user(Request r) {
		return known(server.accounts.byCc(r.param("cc")));
	}

	private Accounts.Account known(Accounts.Account account) {
		if (account != null) {
			users.put(account.id, account);
		}
		return account;
	}

	private static GameServer.Reply notLoggedIn() {
		return GameServer.Reply.error(401, "请先登录");
	}

	private Msg add(long from, long to, String content) {
		Msg m = new Msg();
		m.id = messages.size() + 1;
		m.from = from;
		m.to = to;
		m.content = content;
		m.time = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	private Msg find(Request r, long me) {
		for (Msg m : messages) {
			if (String.valueOf(m.id).equals(r.param("id")) && visible(m, me)) {
				return m;
			}
		}
		return null;
	}

	private static boolean visible(Msg m, long me) {
		return m.from == me && !m.fromDel || m.to == me && !m.toDel;
	}

	private static long peer(Msg m, long me) {
		return m.from == me ? m.to : m.from;
	}

	private static void read(Msg m, long me) {
		if (m.to == me) {
			m.viewed = true;
			m.announced = true;
		}
	}

	private static void delete(Msg m, long me) {
		if (m.from == me) {
			m.fromDel = true;
		}
		if (m.to == me) {
			m.toDel = true;
		}
	}

	/** Page pN (from 1) of tN records. */
	private static <T> List<T> page(List<T> list, Request r) {
		int size = Integer.parseInt(r.param("tN")), from = (Integer.parseInt(r.param("pN")) - 1) * size;
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	private GameServer.Reply records(List<Msg> list) throws Exception {
		JSONArray records = new JSONArray();
		for (Msg m : list) {
			records.put(json(m));
		}
		return GameServer.Reply.json(new JSONObject().put("pageBean", new JSONObject().put("recordList", records)).toString());
	}

	private JSONObject json(Msg m) throws Exception {
		return new JSONObject().put("id", m.id).put("content", m.content).put("time", m.time)
				.put("isView", m.viewed ? 1 : 0).put("sendUser", json(users.get(m.from)))
				.put("takeUser", json(users.get(m.to))).put("sendDel", m.fromDel ? 1 : 0).put("takeDel", m.toDel ? 1 : 0);
	}

	private static JSONObject json(Accounts.Account a) throws Exception {
		return new JSONObject().put("id", a.id).put("account", a.name)
				.put("nickName", a.nickName == null ? a.name : a.nickName);
	}
}
