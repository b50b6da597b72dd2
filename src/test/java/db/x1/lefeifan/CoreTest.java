/*
 * Runs the library core end to end against the stub server. Most tests call a service method by
 * name through the run helper, which uses HUCNDataCenter.startTask, and then read the Result
 * callback fields. They also read the parameters the server recorded for a path with last. Before
 * each test the NetUtil singleton loses its cc and gets a fixed session id, so a cc left by an
 * earlier login cannot show up in the form fields checked later. A fresh activity hosts every
 * task.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.https.NetUtil;
import cn.selrilor.applib.json.JsonUtil;
import cn.selrilor.applib.model.AppConfig;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.LoginResponse;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.utils.MobileInfoHelper;
import cn.selrilor.sdk.DataCenter;
import cn.selrilor.sdk.HUCNSDkListener;
import cn.selrilor.sdk.HUCNSdk;
import cn.selrilor.sdk.SDKService;
import stubserver.Request;

/** The library core: services called by name through HUCNDataCenter, the HTTP/JSON layer, the server stand-in. */
public class CoreTest extends AppTestBase {

	/**
	 * Host passed to every task and data-centre call; rebuilt before each test.
	 */
	private Activity activity;

	/** What a task handed back, and on which thread. */
	private static class Result extends AjaxCallBack<Object> {
		/**
		 * Set only by onSuccess, so it stays null when a task fails; tests use that to check the
		 * failing path.
		 */
		Object success;
		Throwable failure;
		/**
		 * Set last in onFinish, and run polls it; onMain is already recorded when this turns true.
		 */
		boolean finished;
		/**
		 * Whether onFinish ran on the main looper; run asserts it for every task.
		 */
		boolean onMain;

		@Override
		public void onSuccess(Object t) {
			success = t;
		}

		@Override
		public void onFailure(Throwable t) {
			failure = t;
		}

		@Override
		public void onFinish(Object t) {
			// Recorded before finished so the waiting test never reads it unset.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			finished = true;
		}
	}

	@Before
	public void atServer() {
		// Without a cc, calls made before a login carry no "cc" field, which the form test
		// asserts.
		NetUtil.getInstance().setCc(null);
		// The form test expects this value under "ss" on every request.
		NetUtil.getInstance().setSessionId("device-1");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Starts the named method of service with args and both trailing flags false. It waits until
	 * onFinish has run, then fails the test unless that callback came on the main thread.
	 */
	private Result run(Object service, String method, Object... args) throws Exception {
		Result result = new Result();
		HUCNDataCenter.getInstance().startTask(activity, service, method, result, args, false, false);
		waitFor(() -> result.finished);
		assertTrue(result.onMain);
		return result;
	}

	private static AuthForm form(String name, String password) {
		AuthForm form = new AuthForm();
		form.setName(name);
		form.setPassword(password);
		return form;
	}

	/**
	 * Parameters of the newest request to path; List.get(-1) throws IndexOutOfBoundsException if
	 * the server got none.
	 */
	private static Map<String, String> last(String path) {
		List<Request> got = server.received(path);
		return got.get(got.size() - 1).params;
	}

	@Test
	public void sdkInitPutsTheAppConfigIntoBothDataCentres() throws Exception {
		// Init shows the start logo page first, a resource of the SDK screens (issue 5).
		ReflectionHelpers.setStaticField(HUCNSdk.class, "instance", null);
		HUCNDataCenter.getInstance().setConfig(null);
		HUCNSdk.Init(activity, new HUCNSDkListener() {
			public void LoginSuccess(String userId, String sign, String timestamp) {
			}

			public void exitApp() {
			}

			public void cancelLogin() {
			}
		});
		waitFor(() -> HUCNDataCenter.getInstance().getConfig() != null);
		AppConfig config = HUCNDataCenter.getInstance().getConfig();
		// Both centres hold the same AppConfig object, not equal copies.
		assertSame(config, DataCenter.getInstance().getAppConfig());
		assertEquals(12, config.getGameId());
		assertEquals(2, config.getOrentation());
		assertEquals("1001", last("sdk/init").get("ai"));
	}

	@Test
	public void registerThenLoginWithTheRightAndAWrongPassword() throws Exception {
		Result reg = run(new SDKService(), "regist", form("core01", "secret1"));
		LoginResponse registered = (LoginResponse) reg.success;
		assertEquals("core01", registered.getUserInfo().getName());

		Result ok = run(new SDKService(), "login", form("core01", "secret1"));
		LoginResponse login = (LoginResponse) ok.success;
		assertEquals(registered.getUserId(), login.getUserId());
		// Each login issues a new cc, and the server's account record keeps the latest one.
		assertNotEquals(registered.getCc(), login.getCc());
		assertEquals(server.accounts.byName("core01").cc, login.getCc());

		Result wrong = run(new SDKService(), "login", form("core01", "nope"));
		assertNull(wrong.success);
		// A wrong password gives no success value, only a failure carrying the server's message.
		assertEquals("密码错误", wrong.failure.getMessage());
	}

	@Test
	public void getDataCachesTheResponseAndReadsItBack() throws Exception {
		Object info = MobileInfoHelper.getMobileInfo(activity, (byte) 0);
		int before = server.received("sdk/init").size();
		Result first = new Result();
		// The first call, with the last two flags true, reaches the server and stores the answer
		// under "initCache". The second, with them false, is answered from that entry, because the
		// sdk/init count rises by only one across both calls.
		HUCNDataCenter.getInstance().getData(activity, new SDKService(), "init", first, new Object[] { info }, false, false,
				"initCache", true, true);
		waitFor(() -> first.finished);
		Result cached = new Result();
		HUCNDataCenter.getInstance().getData(activity, new SDKService(), "init", cached, new Object[] { info }, false, false,
				"initCache", false, false);
		waitFor(() -> cached.finished);
		assertEquals(12, ((AppConfig) cached.success).getGameId());
		assertEquals(before + 1, server.received("sdk/init").size());
	}

	@Test
	public void unknownMethodReachesOnFailure() throws Exception {
		// An empty method name cannot be found; the failure is an EdgException whose message ends
		// in that empty name.
		Result result = run(new LibService(), "", "core01");
		assertTrue(result.failure instanceof EdgException);
		assertEquals("找不到方法: ", result.failure.getMessage());
		assertNull(result.success);
	}

	@Test
	public void servicesPostFormsMapsAndNullAsFormFields() throws Exception {
		// A form: its set fields and the session id; no cc before a login.
		LoginResponse reg = (LoginResponse) run(new SDKService(), "regist", form("core02", "secret2")).success;
		Map<String, String> sent = last("user");
		assertEquals("core02", sent.get("name"));
		assertEquals("secret2", sent.get("password"));
		assertEquals("device-1", sent.get("ss"));
		// Absent because setup cleared the cc and no login has been stored yet.
		assertFalse(sent.containsKey("cc"));
		// A map, and a raw text answer: the taken name gets a free one proposed.
		String check = (String) run(new LibService(), "verifyUserName", "core02").success;
		// The answer is raw JSON text; for the taken name "core02" the server proposes "core021".
		assertEquals("core021", JsonUtil.read2Maps(check).get("name"));
		// The device report goes under its short names.
		run(new SDKService(), "init", MobileInfoHelper.getMobileInfo(activity, (byte) 0));
		assertEquals("406", last("sdk/init").get("sv"));
		assertEquals("sun", last("sdk/init").get("cn"));
		// Params as built: the stored token logs in; a stale one is refused.
		assertEquals(reg.getUserId(), ((LoginResponse) run(new SDKService(), "autoLogin", reg.getCc()).success).getUserId());
		assertEquals("登录已失效，请重新登录", run(new SDKService(), "autoLogin", "1stale").failure.getMessage());
		// After the login every call carries the cc; a map goes entry by entry, null sends the session only.
		HUCNSdk.getInstance().initUserInfo(reg, "core02");
		run(new SDKService(), "notifyUpdateNickName", "侠客", 7);
		List<Map<String, String>> roles = server.sdk.notices("role");
		Map<String, String> role = roles.get(roles.size() - 1);
		assertEquals("侠客", role.get("nickName"));
		// The int argument 7 arrives as the text "7".
		assertEquals("7", role.get("serverId"));
		assertEquals("core02", role.get("account"));
		run(new SDKService(), "notifyGameExit");
		assertEquals(new HashSet<>(Arrays.asList("ss", "cc")), last("sdk/notify/exit").keySet());
	}

	@Test
	public void statusOnlyCallsSendTheirFieldsAndReadNoAnswer() throws Exception {
		// The boolean false is sent as the text "false", and no answer body is parsed, so no
		// failure is reported.
		Result result = run(new SDKService(), "notifyRechargeReceive", false, "用户取消");
		assertNull(result.failure);
		List<Map<String, String>> got = server.sdk.notices("recharge");
		assertEquals("false", got.get(got.size() - 1).get("result"));
		assertEquals("用户取消", got.get(got.size() - 1).get("message"));
		// A refusal is only a status code there, not an error.
		assertEquals(404, NetUtil.getInstance().postResponseCodeOnly(server.url() + "sdk/none", null, false));
	}
}
