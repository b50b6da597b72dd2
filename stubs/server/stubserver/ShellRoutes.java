/*
 * Part of the test-scope server stand-in: the control server the game shell reports to
 * (resource install reports, login log, crash-log upload) and the push server's task pull.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShellRoutes {

	/** Push tasks the server hands out; a cancelled one goes out in cancelList. */
	private final List<JSONObject> tasks = new ArrayList<>();
	private final List<Long> cancelled = new ArrayList<>();

	void register(GameServer server) {
		server.on("ZxyControl/servlet/DownloadFinish", r -> GameServer.Reply.text("ok"));
		server.on("NYControl/servlet/LoginLog3", r -> GameServer.Reply.text(r.param("uid") == null ? "fail" : "ok"));
		server.on("ZxyControl/LogUpload", r -> r.files.isEmpty()
				? GameServer.Reply.error(400, "no file") : GameServer.Reply.text("ok"));
		server.on("db_common/push/android/push", this::pull);
	}

	public synchronized void addTask(long taskId, String title, String msg, int type, long time) throws Exception {
		tasks.add(new JSONObject().put("taskId", taskId).put("title", title).put("taskMsg", msg)
				.put("type", type).put("time", time));
	}

	public synchronized void cancelTask(long taskId) {
		cancelled.add(taskId);
	}

	/** Tasks newer than taskId, and the cancelled ones newer than ctaskId. */
	private synchronized GameServer.Reply pull(Request r) throws Exception {
		long after = Long.parseLong(r.param("taskId"));
		long cancelledAfter = Long.parseLong(r.param("ctaskId"));
		JSONArray list = new JSONArray();
		for (JSONObject task : tasks) {
			if (task.getLong("taskId") > after && !cancelled.contains(task.getLong("taskId"))) {
				list.put(task);
			}
		}
		JSONArray cancelList = new JSONArray();
		for (long id : cancelled) {
			if (id > cancelledAfter) {
				cancelList.put(id);
			}
		}
		return GameServer.Reply.json(new JSONObject().put("taskList", list).put("cancelList", cancelList)
				.put("cd", 60).toString());
	}
}
