/*
 * Robolectric tests of the game shell, each starting from the app's own start and checking files,
 * preferences, started intents and the stub server's received requests. The splash step copies
 * resources, reports downloads, checks storage and packs crash dumps. The game screen answers
 * native bridge calls for restart, install, web pages, device data, clipboard, vibration, location
 * and crash upload. Paths come from AppManager's SettingInfo, and tests that set a
 * Cocos2dxPrefsFile key or a debug flag remove it at the end.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.ByteArrayInputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.Request;
import uc.db.AppManager;
import uc.db.ndk.api.DBClipboard;
import uc.db.ndk.api.DBJNIInterface;
import uc.db.pojo.SettingInfo;
import uc.db.sdk.ui.ErrorActivity;

/** The game shell's jobs, each from the app's own start. */
public class ShellTest extends AppTestBase {

	private static SettingInfo settings() {
		return AppManager.getAppManager().getSettingInfo();
	}

	private static File write(String path, String text) throws Exception {
		File file = new File(path);
		// Parent folders are created first so writing into a fresh log or lib folder works. An
		// existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void splashCopiesNewerResourcesOnceThenRunsToTheGame() throws Exception {
		File stored = new File(settings().getGameResDir(), "version.json");
		// Counts earlier reports, so this start's two reports sit at index reports and reports +
		// 1.
		int reports = server.received("DownloadFinish").size();
		GameAcitivity game = startGame();
		assertTrue(stored.exists());
		assertTrue(new File(settings().getGameResDir(), ".nomedia").exists());
		waitFor(() -> server.received("DownloadFinish").size() == reports + 2);
		List<Request> sent = server.received("DownloadFinish");
		// The first report has type 1001 and old_version 1.0; the second has type 1002.
		assertEquals("1001", sent.get(reports).param("type"));
		assertEquals("1.0", sent.get(reports).param("old_version"));
		assertEquals("1002", sent.get(reports + 1).param("type"));
		assertEquals(game, AppManager.getAppManager().getCurActivity());

		// The stored version is now the bundled one: no copy and no report the second time.
		long copied = stored.lastModified();
		startGame();
		// An unchanged modification time shows the file was not copied again.
		assertEquals(copied, stored.lastModified());
		assertEquals(reports + 2, server.received("DownloadFinish").size());
	}

	@Test
	public void splashAsksForSpaceWhenStorageIsShort() throws Exception {
		// Registers storage with 100 blocks, none free and none available, so the splash asks for
		// space. Its message names 1.0 M.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0 M"));
		// Enough space is registered before OK is pressed, so the retry passes and the splash goes
		// on to UpdateActivity, which reaches 100%.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(splash, UpdateActivity.class);
		assertEquals("100%", ((TextView) splash.findViewById(R.id.percentage)).getText().toString());
	}

	@Test
	public void nativeCrashDumpIsPackedAtStart() throws Exception {
		// With the crash flag at "1", the start packs the log folder into the log zip and deletes
		// the folder. The flag is removed afterwards.
		app().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("crash", "1").commit();
		write(settings().getGameDir() + "log/core.dmp", "dump");
		write(settings().getGameDir() + "log/game.log", "log");
		startGame();
		File zip = new File(settings().getGameDir() + settings().getLogZipName());
		assertTrue(zip.exists());
		assertFalse(new File(settings().getGameDir() + "log").exists());
		app().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().remove("crash").commit();
	}

	@Test
	public void newerEngineLibraryOnStorageIsCopiedAndLoaded() throws Exception {
		// With DB_SO_VERSION set to 1.2.0 and a libzxy.so in the game lib folder, the start copies
		// that file to the libs folder beside the files folder.
		app().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("DB_SO_VERSION", "1.2.0").commit();
		File lib = new File(settings().getGameLibDir() + "libzxy.so");
		lib.getParentFile().mkdirs();
		// The library is copied from the first entry of java.library.path.
		Files.copy(new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "libzxy.so").toPath(),
				lib.toPath());
		GameAcitivity game = startGame();
		File copy = new File(game.getFilesDir(), "../libs/libzxy.so");
		// Equal MD5 values show the copy has the same bytes; sdkInitFinished in the user info
		// shows the game started on it.
		assertEquals(uc.db.tools.FileTools.getFileMD5(lib.getPath()), uc.db.tools.FileTools.getFileMD5(copy.getPath()));
		assertTrue(DBJNIInterface.dbGetUserInfo().contains("sdkInitFinished"));
		app().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().remove("DB_SO_VERSION").commit();
	}

	@Test
	public void gameScreenShowsTheEngineView() throws Exception {
		GameAcitivity game = startGame();
		View content = ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void debugOverlayShowsMemoryThenTraffic() throws Exception {
		AppManager.getAppManager().setIsShowMemotyInfo(true);
		try {
			startGame();
			Button button = null;
			for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
				// The overlay button is found by its fixed id across all window roots; the last
				// match is kept.
				if (root.findViewById(19900904) != null) {
					button = root.findViewById(19900904);
				}
			}
			assertNotNull(button);
			final Button overlay = button;
			// The text first ends in "M". After a click it starts with "U=".
			waitFor(() -> overlay.getText().toString().endsWith("M"));
			overlay.performClick();
			waitFor(() -> overlay.getText().toString().startsWith("U="));
		} finally {
			// Resets the flag even on failure, so other tests start with no overlay.
			AppManager.getAppManager().setIsShowMemotyInfo(false);
		}
	}

	@Test
	public void gameRestartsTheApp() throws Exception {
		GameAcitivity game = startGame();
		DBJNIInterface.dbRebootJNI();
		waitFor(() -> true);
		Intent restart = shadowOf(game).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
		// Restart goes back to InitActivity with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void gameInstallsADownloadedApkAndDropsTheEngineCopies() throws Exception {
		GameAcitivity game = startGame();
		File sdLib = write(settings().getGameLibDir() + "libzxy.so", "so");
		DBJNIInterface.dbInstallAPKJNI("/sdcard/update.apk");
		waitFor(() -> true);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The path becomes a file URI with the package-archive type.
		assertEquals("file:///sdcard/update.apk", install.getData().toString());
		assertFalse(sdLib.exists());
	}

	@Test
	public void loginLogReachesTheControlServer() throws Exception {
		startGame();
		DBJNIInterface.doAction2SDKJNI("{\"action\":\"loginLog\",\"parameter\":\"u100\"}");
		waitFor(() -> !server.received("LoginLog3").isEmpty());
		Request log = server.received("LoginLog3").get(0);
		assertEquals("u100", log.param("uid"));
		// The log carries uid u100 from the parameter, state "1" and p_name "hucn".
		assertEquals("1", log.param("state"));
		assertEquals("hucn", log.param("p_name"));
	}

	@Test
	public void gameOpensAWebPage() throws Exception {
		GameAcitivity game = startGame();
		DBJNIInterface.doAction2SDKJNI("{\"action\":\"web\",\"parameter\":\"http://example.com/news\"}");
		// The web action starts a VIEW intent at once with the given URL as its data.
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://example.com/news", web.getDataString());
	}

	@Test
	public void deviceQueriesAnswerTheGame() throws Exception {
		startGame();
		assertEquals(settings().getMODEL(), DBJNIInterface.getPhoneModelJNI());
		assertEquals("hucn", DBJNIInterface.getSDKNameJNI());
		assertEquals(1, DBJNIInterface.getSDKTypeJNI());
		assertEquals("1.0", DBJNIInterface.getAppVersionJNI());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DBZXY/Resource/",
				DBJNIInterface.getGameResPathJNI());
		assertTrue(DBJNIInterface.getStorageFreeSizeJNI() > 0);
		assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), DBJNIInterface.getOSVersion());
	}

	@Test
	public void clipboardCopiesAndPastes() throws Exception {
		startGame();
		DBClipboard.clipboardCopy("礼包码 X1");
		// Polls until paste returns the copied text.
		waitFor(() -> "礼包码 X1".equals(DBClipboard.clipboardPaste()));
	}

	@Test
	public void gameVibrates() throws Exception {
		GameAcitivity game = startGame();
		DBJNIInterface.vibrate(300);
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void locationReachesLua() throws Exception {
		GameAcitivity game = startGame();
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		DBJNIInterface.getLocationMsg();
		// lastValueOf gives the value last sent to the DBLocationMsgCallback Lua function; it must
		// contain both coordinates.
		String sent = Cocos2dxLuaJavaBridge.lastValueOf("DBLocationMsgCallback");
		assertTrue(sent, sent.contains("31.23") && sent.contains("121.47"));
	}

	@Test
	public void crashLogIsZippedAndUploaded() throws Exception {
		GameAcitivity game = startGame();
		write(settings().getGameDir() + "log/game.log", "stack trace");
		DBJNIInterface.doNativeCrash4JNI();
		// The native crash starts ErrorActivity; the test builds that activity from the same
		// intent.
		Intent start = shadowOf(game).getNextStartedActivity();
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, start).setup().get();
		waitFor(error::isFinishing);
		// The newest LogUpload request carries x1_android_crash.zip, whose first entry is
		// game.log. Afterwards the zip is deleted and the log folder emptied.
		Request upload = server.received("LogUpload").get(server.received("LogUpload").size() - 1);
		assertEquals("x1_android_crash.zip", upload.fileNames.get("file"));
		ZipEntry entry = new ZipInputStream(new ByteArrayInputStream(upload.files.get("file"))).getNextEntry();
		assertEquals("game.log", entry.getName());
		assertEquals(settings().getMODEL(), upload.param("mobile"));
		assertFalse(new File(settings().getGameDir() + settings().getLogZipName()).exists());
		assertEquals(0, new File(settings().getGameDir() + "log").list().length);
	}

	@Test
	public void crashWithNoLogFolderClosesTheErrorScreen() throws Exception {
		GameAcitivity game = startGame();
		// With the log folder deleted, the error screen must still finish.
		uc.db.tools.FileTools.delete(new File(settings().getGameDir() + "log"));
		DBJNIInterface.doNativeCrash4JNI();
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		waitFor(error::isFinishing);
	}
}
