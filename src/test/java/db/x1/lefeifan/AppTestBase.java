package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.ser.HUCNMonitor;
import cn.selrilor.applib.biz.ser.HUCNService;
import cn.selrilor.applib.constants.HUCNConfig;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.PreferenceUtils;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.utils.RunningProcess;
import cn.selrilor.sdk.view.FloatView;
import stubserver.GameServer;
import uc.db.AppManager;
import uc.db.pojo.SettingInfo;

/** Starts the server stand-in once and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static GameServer server;

	@Before
	public void pointAtServer() throws Exception {
		// Frames run only when a test moves the clock, so the splash's endless spinner does not loop.
		ShadowChoreographer.setPaused(true);
		if (server == null) {
			server = new GameServer();
		}
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		URLs.SERVER = server.url();
		SettingInfo settings = AppManager.getAppManager().getSettingInfo();
		settings.setGameDocName("DBZXY");
		settings.setControlHostUrl(server.url() + "NYControl/");
		settings.setUpLoadFileUrl(server.url() + "ZxyControl/LogUpload");
		settings.setBeginUnzipCBUrl(server.url()
				+ "ZxyControl/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=");
		freshSdk();
	}

	/** Each test starts with the SDK as a fresh process has it: no user, no ads, no float icon. */
	protected static void freshSdk() throws Exception {
		server.sdk.clearPopAdvs();
		ReflectionHelpers.setStaticField(HUCNSdk.class, "instance", null);
		ReflectionHelpers.setStaticField(HUCNSdk.class, "mScreenObserver", null);
		ReflectionHelpers.setStaticField(FloatView.class, "instance", null);
		ReflectionHelpers.setStaticField(RunningProcess.class, "instance", null);
		ReflectionHelpers.setStaticField(FileHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "instance", null);
		PreferenceUtils.init(app());
		ReflectionHelpers.setStaticField(Class.forName(HUCNMonitor.class.getName() + "$Holder"), "instance",
				ReflectionHelpers.callConstructor(HUCNMonitor.class));
		HUCNConfig.HEARTRATE = 60 * 1000;
		// The system binds the SDK to the one running message service.
		IBinder binder = Robolectric.buildService(HUCNService.class).create().get().onBind(new Intent());
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), HUCNService.class), binder);
		HUCNDataCenter.getInstance().setConfig(null);
		NetUtil.getInstance().setCc(null);
		AppManager.getAppManager().setLoginMsg("");
		AppManager.getAppManager().setSDKInitState(0);
	}

	@After
	public void floatIconOff() {
		if (HUCNSdk.getInstance().getGameActivity() != null) {
			HUCNSdk.Exit();
		}
	}

	/** Runs the main looper, a frame at a time, until the condition holds (at most 10 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Waits for the activity to start another one, then creates that one. */
	protected static <T extends Activity> T follow(Activity from, Class<T> next) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(next.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(next, started[0]).setup().get();
	}

	/** The first view of that type in the tree. */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The app's own start: launcher, splash, update screen, game screen. */
	protected static GameAcitivity startGame() throws Exception {
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		UpdateActivity update = follow(splash, UpdateActivity.class);
		return follow(update, GameAcitivity.class);
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
