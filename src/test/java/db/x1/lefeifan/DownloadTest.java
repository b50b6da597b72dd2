package db.x1.lefeifan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.constants.URLs;
import cn.selrilor.applib.db.AppDatabase;
import cn.selrilor.applib.db.DownLoadDatabase;
import cn.selrilor.applib.download.DownloadService;
import cn.selrilor.applib.utils.FileHelper;
import stubserver.DownloadRoutes;

/** The download centre: list, details, three-thread download with pause and resume, task list, ad download. */
public class DownloadTest extends AppTestBase {

	private DownloadService service;

	@Before
	public void freshDownloads() {
		URLs.SERVER = server.url();
		server.download.setRate(0);
		server.download.requests.clear();
		ReflectionHelpers.setStaticField(DownLoadDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(FileHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
	}

	/** Hands every start the app asked for to one running DownloadService, as the system would. */
	private void deliverStarts() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(DownloadService.class).create().get();
				}
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	private void until(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			deliverStarts();
			return condition.call();
		});
	}

	private static File saved(DownloadRoutes.App app) {
		return new File(FileHelper.getInstance(app()).getSaveDirectory(), app.fileName);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static boolean done(DownloadRoutes.App app) throws Exception {
		String url = server.download.fileUrl(app);
		return new AppDatabase(app()).hasInfo(url) && !DownLoadDatabase.getInstance(app()).isHasInfors(url)
				&& notifications().isEmpty();
	}

	@Test
	public void loginAdDownloadRunsTheSameWay() throws Exception {
		DownloadRoutes.App app = server.download.apps.get(2);
		// the intent LoginFragment.download sends for the login ad's downInfo
		Intent intent = new Intent(app(), DownloadService.class);
		intent.putExtra("op", 0);
		intent.putExtra("name", app.name + "");
		intent.putExtra("icon", "null");
		intent.putExtra("url", server.download.fileUrl(app));
		app().startService(intent);

		until(() -> !notifications().isEmpty());
		assertEquals(app.name, notifications().get(0).tickerText.toString());
		until(() -> done(app));
		assertArrayEquals(app.file, Files.readAllBytes(saved(app).toPath()));
		assertEquals(3, server.download.requests.stream().filter(r -> r.contains("bytes=")).count());
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(saved(app).getAbsolutePath(), install.getData().getPath());
	}
}
