/*
 * Tests the download centre pages and DownloadService against the stub server's download routes.
 * Robolectric records started services without running them, so until() hands every pending start
 * to one DownloadService before each check of its condition, and every wait here goes through it.
 * The tests pair setRate(20000) with a pause in mid-file and setRate(0) with running to the end. A
 * download counts as finished by done(): recorded in AppDatabase, no per-thread rows left in
 * DownLoadDatabase, and no notification showing. File contents are compared byte for byte with the
 * server's copy.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.db.AppDatabase;
import cn.selrilor.applib.db.DownLoadDatabase;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.download.MultiThreadDownload;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.RP;
import stubserver.DownloadRoutes;
import stubserver.Request;

/** The download centre: list, details, three-thread download with pause and resume, task list, ad download. */
public class DownloadTest extends AppTestBase {

	/**
	 * Built by deliverStarts on the first start intent and then reused, so every start in a test
	 * reaches the same task table that getDownloadTaskByUrl reads.
	 */
	private DownloadService service;

	@Before
	public void freshDownloads() {
		// Points the library's requests at the stub server.
		URLs.SERVER = server.url();
		server.download.setRate(0);
		// Clears the request log so counts and byte ranges reflect only this test.
		server.download.requests.clear();
		// With these static singletons cleared, the next getInstance builds them afresh for this
		// test.
		ReflectionHelpers.setStaticField(DownLoadDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(FileHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
	}

	/** Hands every start the app asked for to one running DownloadService, as the system would. */
	private void deliverStarts() {
		Intent intent;
		// getNextStartedService removes each intent it returns; the loop drains them all.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			// Starts of other services are dropped.
			if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(DownloadService.class).create().get();
				}
				// Every start is delivered with flags 0 and start id 1.
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	/**
	 * Delivering starts on each poll lets a start the app issues while the test waits reach the
	 * service before the condition is read.
	 */
	private void until(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			deliverStarts();
			return condition.call();
		});
	}

	private static int id(String name) {
		return RP.id(app(), name);
	}

	private static String text(View root, String id) {
		return ((TextView) root.findViewById(id(id))).getText().toString();
	}

	private static String text(Activity root, String id) {
		return text(root.getWindow().getDecorView(), id);
	}

	private static DownloadRoutes.App app(int i) {
		return server.download.apps.get(i);
	}

	private static String url(int i) {
		return server.download.fileUrl(app(i));
	}

	private static File saved(int i) {
		return new File(FileHelper.getInstance(app()).getSaveDirectory(), app(i).fileName);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Downloaded: recorded, no thread rows left, its notification gone. */
	private static boolean done(int i) {
		// All three must hold at once; for example, the record can exist while thread rows or the
		// notification are still present.
		return new AppDatabase(app()).hasInfo(url(i)) && !DownLoadDatabase.getInstance(app()).isHasInfors(url(i))
				&& notifications().isEmpty();
	}

	/** The game opens the download centre; waits for the app list. */
	private HucnActivity openCentre() throws Exception {
		GameAcitivity game = startGame();
		PageManager.go2Downloads(game);
		HucnActivity centre = follow(game, HucnActivity.class);
		// The server's list holds three apps; the wait ends when the adapter shows all of them.
		until(() -> list(centre) != null && list(centre).getCount() == 3);
		return centre;
	}

	private static ListView list(Activity centre) {
		return (ListView) centre.findViewById(id("hucn_listview"));
	}

	/** Row i as the list shows it now. */
	private static View row(Activity centre, int i) {
		ListView list = list(centre);
		// getView with no view to reuse builds a fresh row from the adapter's current state. Tests
		// call row again after a state change instead of keeping an old view.
		return list.getAdapter().getView(i, null, list);
	}

	private void startFromList(HucnActivity centre, int i) throws Exception {
		// In these tests the same layout starts, pauses and resumes the row's download.
		row(centre, i).findViewById(id("hucn_download_btn_layout")).performClick();
	}

	/** The download manager, opened from the title button of the centre. */
	private static HucnActivity openTasks(HucnActivity centre) throws Exception {
		centre.findViewById(id("hucn_download_btn")).performClick();
		return follow(centre, HucnActivity.class);
	}

	/**
	 * Only some dialogs have the check box. For a delete, checked removes the saved file as well,
	 * and unchecked keeps it, as the delete test shows.
	 */
	private static void confirm(boolean check) {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		CheckBox box = (CheckBox) dialog.findViewById(id("hucn_download_check_box"));
		if (box != null) {
			box.setChecked(check);
		}
		dialog.findViewById(id("hucn_dialog_button_ok")).performClick();
	}

	private static View taskRow(Activity tasks, String layout, int i) {
		// Rows in the task list are tagged with their download URL.
		return ((LinearLayout) tasks.findViewById(id(layout))).findViewWithTag(url(i));
	}

	@Test
	public void centreListsTheServersApps() throws Exception {
		HucnActivity centre = openCentre();
		assertEquals("下载中心", text(centre, "hucn_title_tv"));
		Request asked = server.received("app/list").get(0);
		// The list is asked for page 1 with 20 entries per page.
		assertEquals("1", asked.param("pN"));
		assertEquals("20", asked.param("tN"));
		View row = row(centre, 0);
		assertEquals("仙侠传奇", text(row, "hucn_app_down_name"));
		assertEquals("类型：角色扮演", text(row, "hucn_app_down_type_tv"));
		assertEquals("大小：292KB", text(row, "hucn_app_down_size_tv"));
		assertEquals("下载", text(row, "hucn_start_tv"));
		assertEquals("三国战记", text(row(centre, 1), "hucn_app_down_name"));
	}

	@Test
	public void tapOpensTheDetails() throws Exception {
		HucnActivity centre = openCentre();
		list(centre).performItemClick(row(centre, 1), 1, 1);
		until(() -> centre.findViewById(id("hucn_download_app_btn")) != null);
		assertEquals("三国战记", text(centre, "hucn_title_tv"));
		assertEquals("大小：234KB", text(centre, "hucn_download_details_app_filesize_tv"));
		assertEquals("版本：1.0.1", text(centre, "hucn_download_details_app_version_tv"));
		assertEquals("更新：2014-05-15", text(centre, "hucn_download_details_app_update_time_tv"));
		assertEquals("类型：策略", text(centre, "hucn_download_details_app_type_tv"));
		assertEquals(app(1).content, text(centre, "hucn_download_details_content_tv"));
		assertEquals(2, ((LinearLayout) centre.findViewById(id("hucn_download_details_iv_layout"))).getChildCount());
		assertEquals("下载", text(centre, "hucn_download_app_btn"));
	}

	@Test
	public void detailsDownloadShowsProgressPausesResumesAndFinishes() throws Exception {
		HucnActivity centre = openCentre();
		list(centre).performItemClick(row(centre, 0), 0, 0);
		until(() -> centre.findViewById(id("hucn_download_app_btn")) != null);
		TextView button = (TextView) centre.findViewById(id("hucn_download_app_btn"));
		ProgressBar bar = (ProgressBar) centre.findViewById(id("hucn_download_details_pb"));
		// Slowed so progress can be seen and the download paused before it ends.
		server.download.setRate(20000);
		button.performClick();
		until(() -> bar.getProgress() > 0);
		assertTrue(button.getText().toString().startsWith("下载中"));
		assertEquals(app(0).name, notifications().get(0).tickerText.toString());

		// A second tap pauses.
		button.performClick();
		assertEquals("继续", button.getText().toString());
		// A paused button hides its background.
		assertEquals(0, button.getBackground().getAlpha());
		// A paused task leaves the service's table; that is awaited before the saved progress is
		// read.
		until(() -> service.getDownloadTaskByUrl(url(0)) == null);
		// Element 0 holds the bytes already saved, which must lie strictly between none and the
		// whole file.
		long had = DownloadService.getCompleteAndSizeFromDb(app(), url(0))[0];
		assertTrue(had > 0 && had < app(0).file.length);

		server.download.setRate(0);
		server.download.requests.clear();
		// Resumes at full speed with an empty request log.
		button.performClick();
		until(() -> "安装".equals(button.getText().toString()));
		assertArrayEquals(app(0).file, Files.readAllBytes(saved(0).toPath()));
		long asked = 0;
		for (String request : server.download.requests) {
			// Each request carries "bytes=start-end", an inclusive range: "bytes=100-199" asks for
			// 100 bytes. The sum is every byte fetched on resume.
			String[] range = request.substring(request.indexOf("bytes=") + 6).split("-");
			asked += Long.parseLong(range[1]) - Long.parseLong(range[0]) + 1;
		}
		// One range request per thread, and together they ask only for the part not yet saved.
		assertEquals(3, server.download.requests.size());
		assertEquals(app(0).file.length - had, asked);
		assertEquals(100, bar.getProgress());
		until(() -> done(0));
		// Only a paused button hides its background.
		assertEquals(255, button.getBackground().getAlpha());
	}

	@Test
	public void listDownloadShowsProgressInItsRowPausesResumesAndFinishes() throws Exception {
		HucnActivity centre = openCentre();
		server.download.setRate(20000);
		startFromList(centre, 0);
		until(() -> ((ProgressBar) row(centre, 0).findViewById(id("hucn_download_pb"))).getProgress() > 0);
		View row = row(centre, 0);
		assertEquals("暂停", text(row, "hucn_start_tv"));
		assertTrue(text(row, "hucn_download_percent_tv").endsWith("/0.28M"));

		row.findViewById(id("hucn_download_btn_layout")).performClick();
		assertEquals(View.VISIBLE, row(centre, 0).findViewById(id("hucn_continer_tv")).getVisibility());
		until(() -> service.getDownloadTaskByUrl(url(0)) == null);
		// Thread rows stay while paused so the resume can continue from them.
		assertTrue(DownLoadDatabase.getInstance(app()).isHasInfors(url(0)));
		server.download.setRate(0);
		startFromList(centre, 0);
		until(() -> done(0));
		until(() -> "安装".equals(text(row(centre, 0), "hucn_start_tv")));
		assertArrayEquals(app(0).file, Files.readAllBytes(saved(0).toPath()));
	}

	@Test
	public void aPartPausedWhileItIsReadIsNotFinished() throws Exception {
		// as a download thread of the service runs it: the pause comes after its first block
		int[] asked = new int[1];
		// The pause check returns false on its first call and true after, so the part reads one
		// block and then stops as paused.
		MultiThreadDownload part = new MultiThreadDownload(0, 0, app(0).file.length - 1, 0, url(0),
				new File(app().getCacheDir(), "part.apk"), () -> asked[0]++ > 0);
		part.run();
		// A part stopped this way is not finished and has saved less than the whole file.
		assertFalse(part.isFinished());
		assertTrue(part.getCompeleteSize() < app(0).file.length);
	}

	@Test
	public void taskListShowsTheDownloadedAppAndDownloadsItAgain() throws Exception {
		HucnActivity centre = openCentre();
		startFromList(centre, 2);
		until(() -> done(2));
		HucnActivity tasks = openTasks(centre);
		assertEquals("已下载：(1)", text(tasks, "hucn_downloaded_count_tv"));
		View row = taskRow(tasks, "hucn_downloaded_layout", 2);
		assertEquals(app(2).name, text(row, "hucn_app_down_name"));
		assertEquals("下载完成", text(row, "hucn_download_speed_tv"));
		assertEquals("安装", text(row, "hucn_continer_tv"));

		server.download.requests.clear();
		row.findViewById(id("hucn_download_layout")).performClick();
		row.findViewById(id("hucn_download_tast_redown_tv")).performClick();
		confirm(false);
		// The re-download is awaited by its four server requests, the finished state and its row
		// coming back.
		until(() -> server.download.requests.size() == 4 && done(2)
				&& taskRow(tasks, "hucn_downloaded_layout", 2) != null);
		// The count stays at one, so downloading again replaces the record instead of adding one.
		assertEquals("已下载：(1)", text(tasks, "hucn_downloaded_count_tv"));
		assertArrayEquals(app(2).file, Files.readAllBytes(saved(2).toPath()));
	}

	@Test
	public void taskListDeletesWithAndWithoutTheFileAndClearsAll() throws Exception {
		HucnActivity centre = openCentre();
		for (int i = 0; i < 3; i++) {
			startFromList(centre, i);
		}
		until(() -> done(0) && done(1) && done(2));
		HucnActivity tasks = openTasks(centre);
		assertEquals("已下载：(3)", text(tasks, "hucn_downloaded_count_tv"));

		taskRow(tasks, "hucn_downloaded_layout", 0).findViewById(id("hucn_download_tast_delete_tv")).performClick();
		// Checked: the file goes with the record.
		confirm(true);
		assertFalse(saved(0).exists());
		taskRow(tasks, "hucn_downloaded_layout", 1).findViewById(id("hucn_download_tast_delete_tv")).performClick();
		// Unchecked: the file stays, and the count drops from 3 to 1.
		confirm(false);
		assertTrue(saved(1).exists());
		assertEquals("已下载：(1)", text(tasks, "hucn_downloaded_count_tv"));
		assertNull(taskRow(tasks, "hucn_downloaded_layout", 1));

		tasks.findViewById(id("hucn_downloaded_count_clean_tv")).performClick();
		// Clearing everything with the box unchecked empties AppDatabase but keeps the last file.
		confirm(false);
		assertEquals("已下载：(0)", text(tasks, "hucn_downloaded_count_tv"));
		assertTrue(new AppDatabase(app()).getAllInfos().isEmpty());
		assertTrue(saved(2).exists());
	}

	@Test
	public void taskListShowsANewDownloadAfterTheLastRecordWasDeleted() throws Exception {
		HucnActivity centre = openCentre();
		startFromList(centre, 2);
		until(() -> done(2));
		HucnActivity tasks = openTasks(centre);
		taskRow(tasks, "hucn_downloaded_layout", 2).findViewById(id("hucn_download_tast_delete_tv")).performClick();
		confirm(false);
		View rows = tasks.findViewById(id("hucn_download_scrollview"));
		// With no records left, the list is hidden.
		assertEquals(View.GONE, rows.getVisibility());

		// A new download must show the list again and hide the empty-state background.
		startFromList(centre, 0);
		until(() -> done(0) && taskRow(tasks, "hucn_downloaded_layout", 0) != null);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, tasks.findViewById(id("hucn_download_bg_iv")).getVisibility());
	}

	@Test
	public void loginAdDownloadRunsTheSameWayAndASecondTapInstallsAtOnce() throws Exception {
		// the intent LoginFragment.download sends for the login ad's downInfo
		Intent intent = new Intent(app(), DownloadService.class);
		intent.putExtra("op", 0);
		// Appending "" gives a String extra, as the sender does.
		intent.putExtra("name", app(1).name + "");
		intent.putExtra("icon", "null");
		intent.putExtra("url", url(1));
		// startService only queues the intent; until() delivers it.
		app().startService(intent);

		until(() -> !notifications().isEmpty());
		Notification shown = notifications().get(0);
		assertEquals(app(1).name, shown.tickerText.toString());
		assertNotNull(shown.contentView);
		until(() -> done(1));
		assertArrayEquals(app(1).file, Files.readAllBytes(saved(1).toPath()));
		// The ad download also fetches the file in three ranges.
		assertEquals(3, server.download.requests.stream().filter(r -> r.contains("bytes=")).count());
		// On completion the service opens the saved file with ACTION_VIEW.
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(saved(1).getAbsolutePath(), install.getData().getPath());

		server.download.requests.clear();
		// With the file already saved, a second start opens the installer without any server
		// request.
		app().startService(intent);
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(saved(1).getAbsolutePath(), shadowOf(app()).getNextStartedActivity().getData().getPath());
		assertTrue(server.download.requests.isEmpty());
	}

	@Test
	public void anAdDownloadWhoseFileWasDeletedIsDownloadedAgain() throws Exception {
		// the intent LoginFragment.download sends, tapped again after the file was deleted
		Intent intent = new Intent(app(), DownloadService.class).putExtra("op", 0).putExtra("name", app(2).name)
				.putExtra("url", url(2));
		app().startService(intent);
		until(() -> done(2));
		// Once the saved file is gone, the same intent downloads it again in full.
		assertTrue(saved(2).delete());
		app().startService(intent);
		until(() -> done(2) && saved(2).exists());
		assertArrayEquals(app(2).file, Files.readAllBytes(saved(2).toPath()));
	}
}
