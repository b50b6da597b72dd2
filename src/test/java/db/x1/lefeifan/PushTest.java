/*
 * Robolectric tests of the push path: the game starts the push services, PullService copies the
 * stub server's tasks into the DBManager task table, and CheckTaskService turns an undone task
 * into a notification and marks it done. freshTaskStore clears the DBManager singleton before each
 * test, so the task store is opened afresh for that test. Tests count the shadowed notifications
 * before running CheckTaskService and wait for the count to grow, so notices posted earlier in the
 * same test do not disturb the checks.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import uc.db.AppManager;
import uc.db.db.DBManager;
import uc.db.ndk.api.DBJNIInterface;
import uc.db.pull.obj.TaskObject;
import uc.db.pull.service.CheckTaskService;
import uc.db.pull.service.PullService;

/** Push notices: the game starts the push, tasks come from the server and show as notifications. */
public class PushTest extends AppTestBase {

	@Before
	public void freshTaskStore() {
		// Clearing the static field makes the next initDBManager call build the manager again for
		// this test's application instead of keeping one left by an earlier test.
		ReflectionHelpers.setStaticField(DBManager.class, "dbManager", null);
	}

	/**
	 * Takes a SQL-style where clause. It calls initDBManager on each read, so it also works
	 * straight after the reset in freshTaskStore.
	 */
	private static List<TaskObject> tasks(String where) {
		DBManager.initDBManager(app());
		return DBManager.getDBManager().getTask2TaskTable(where);
	}

	/**
	 * Lists every notification posted so far through the shadowed NotificationManager.
	 */
	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void gameStartsThePushServices() throws Exception {
		startGame();
		DBJNIInterface.setPullHost("http://127.0.0.1:1");
		DBJNIInterface.initPushManager();
		// A lambda cannot assign a local variable, so each wait stores the intent it saw in this
		// array.
		final Intent[] started = new Intent[2];
		waitFor(() -> (started[0] = shadowOf(app()).peekNextStartedService()) != null);
		assertEquals(CheckTaskService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		waitFor(() -> (started[1] = shadowOf(app()).getNextStartedService()) != null);
		assertEquals(PullService.class.getName(), started[1].getComponent().getClassName());
		// setPullHost stores the host in the Cocos2dx preferences under SETTINGS_PULL_HOST.
		assertEquals("http://127.0.0.1:1",
				app().getSharedPreferences("Cocos2dxPrefsFile", 0).getString("SETTINGS_PULL_HOST", ""));
	}

	@Test
	public void pulledTaskIsNotifiedOnceAndACancelledOneIsNot() throws Exception {
		startGame();
		// Task 101 stays live. Task 102 is added and then cancelled on the server, so the pull
		// must not store it.
		server.shell.addTask(101, "活动开启", "世界BOSS已刷新", 1, 0);
		server.shell.addTask(102, "已取消", "不应出现", 1, 0);
		server.shell.cancelTask(102);
		DBJNIInterface.setPullHost(server.url().substring(0, server.url().length() - 1));
		// create() runs only onCreate; completion of the pull is detected by polling the task
		// table.
		Robolectric.buildService(PullService.class).create();
		waitFor(() -> !tasks("taskId = 101").isEmpty());
		assertTrue(tasks("taskId = 102").isEmpty());

		int before = notifications().size();
		Robolectric.buildService(CheckTaskService.class).create();
		waitFor(() -> notifications().size() == before + 1);
		Notification shown = notifications().get(notifications().size() - 1);
		assertEquals("世界BOSS已刷新", shown.tickerText.toString());
		assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
		// After the notice is shown, the row's done column holds the string 'true'.
		assertEquals(1, tasks("taskId = 101 and done = 'true'").size());
	}

	@Test
	public void soundFollowsTheGamesSwitchAndTheGameCancelsATask() throws Exception {
		startGame();
		DBJNIInterface.pushSoundSwitch(0);
		DBManager.initDBManager(app());
		// The tasks are written straight into the table with time 0, with no server involved.
		DBManager.getDBManager().insertData2TaskTable(new org.json.JSONArray(
				"[{\"taskId\":201,\"title\":\"t\",\"taskMsg\":\"静音提醒\",\"type\":1,\"time\":0},"
						+ "{\"taskId\":202,\"title\":\"t\",\"taskMsg\":\"被游戏取消\",\"type\":1,\"time\":0}]"));
		// The game cancels a task by its id as a string, which leaves only task 201 undone.
		DBJNIInterface.cancelTask2Push("202");
		assertEquals(1, tasks("done = 'false'").size());
		int before = notifications().size();
		Robolectric.buildService(CheckTaskService.class).create();
		waitFor(() -> notifications().size() == before + 1);
		Notification shown = notifications().get(notifications().size() - 1);
		assertEquals("静音提醒", shown.tickerText.toString());
		assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
		DBJNIInterface.pushSoundSwitch(1);
	}

	@Test
	public void eachNoticeCarriesItsOwnTask() throws Exception {
		startGame();
		DBManager.initDBManager(app());
		DBManager.getDBManager().insertData2TaskTable(new org.json.JSONArray(
				"[{\"taskId\":401,\"title\":\"t\",\"taskMsg\":\"第一条\",\"type\":1,\"time\":0},"
						+ "{\"taskId\":402,\"title\":\"t\",\"taskMsg\":\"第二条\",\"type\":1,\"time\":0}]"));
		int before = notifications().size();
		// Each run of CheckTaskService adds one notice, so two runs show both tasks.
		Robolectric.buildService(CheckTaskService.class).create();
		waitFor(() -> notifications().size() == before + 1);
		Robolectric.buildService(CheckTaskService.class).create();
		waitFor(() -> notifications().size() == before + 2);
		for (Notification shown : notifications().subList(before, before + 2)) {
			// The content intent carries the TaskObject as a serializable extra under "task". Its
			// message must match the notice's own ticker, which shows that the two notices do not
			// share one task.
			TaskObject task = (TaskObject) shadowOf(shown.contentIntent).getSavedIntent().getSerializableExtra("task");
			assertEquals(shown.tickerText.toString(), task.getTaskMsg());
		}
	}

	@Test
	public void tappingTheNoticeOpensTheGame() throws Exception {
		startGame();
		DBManager.initDBManager(app());
		DBManager.getDBManager().insertData2TaskTable(new org.json.JSONArray(
				"[{\"taskId\":301,\"title\":\"t\",\"taskMsg\":\"点我回到游戏\",\"type\":1,\"time\":0}]"));
		int before = notifications().size();
		Robolectric.buildService(CheckTaskService.class).create();
		waitFor(() -> notifications().size() == before + 1);
		// The game is no longer in memory: the tap starts it again.
		AppManager.getAppManager().setCurActivity(null);
		notifications().get(notifications().size() - 1).contentIntent.send();
		waitFor(() -> true);
		Intent start = shadowOf(app()).getNextStartedActivity();
		assertNotNull(start);
		// With no current activity, the tapped notice starts InitActivity.
		assertEquals(InitActivity.class.getName(), start.getComponent().getClassName());
	}
}
