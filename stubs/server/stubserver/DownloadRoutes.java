/*
 * Part of the test-scope server stand-in: the download centre: the app list and the app files (with Range support).
 * app/list answers a page of DownloadList[]; the files, icons and screenshots come from a file host of their
 * own (a second port, like a download CDN) that honours "Range: bytes=a-b" with 206 and can be slowed down.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadRoutes {

	/** An app of the centre; file is what its download url serves. */
	public static class App {
		public final String name, packageName, fileName, type, content;
		public final int isHot;
		public final byte[] file;

		App(String name, String packageName, String fileName, String type, int isHot, int size, String content) {
			this.name = name;
			this.packageName = packageName;
			this.fileName = fileName;
			this.type = type;
			this.isHot = isHot;
			this.content = content;
			this.file = new byte[size];
			new Random(fileName.hashCode()).nextBytes(file);
		}
	}

	public final List<App> apps = new ArrayList<>();
	/** Every file request: "<file name> <Range header or 'all'>". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer files;
	private volatile int rate;

	public DownloadRoutes() {
		apps.add(new App("仙侠传奇", "com.example.xianxia", "xianxia.apk", "角色扮演", 1, 300000,
				"仙侠题材的角色扮演游戏：御剑飞行，组队挑战副本。"));
		apps.add(new App("三国战记", "com.example.sanguo", "sanguo.apk", "策略", 2, 240000,
				"经典三国策略游戏，招募武将，攻城略地。"));
		apps.add(new App("开心消消乐", "com.example.xiaoxiao", "xiaoxiao.apk", "休闲", 0, 180000,
				"轻松的三消休闲游戏。"));
		try {
			files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "download-files");
			t.setDaemon(true);
			return t;
		}));
		files.createContext("/", this::serveFile);
		files.start();
	}

	void register(GameServer server) {
		server.on("app/list", this::list);
	}

	/** Bytes per second each file connection gets; 0 sends at full speed. */
	public void setRate(int bytesPerSecond) {
		rate = bytesPerSecond;
	}

	public String fileUrl(App app) {
		return filesUrl() + "app/file/" + app.fileName;
	}

	private String filesUrl() {
		return "http://127.0.0.1:" + files.getAddress().getPort() + "/";
	}

	/** app/list, form pN (page from 1) and tN (page size): that page of the apps. */
	private GameServer.Reply list(Request request) throws Exception {
		int page = Integer.parseInt(request.param("pN"));
		int size = Integer.parseInt(request.param("tN"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(apps.size(), page * size); i++) {
			App app = apps.get(i);
			JSONArray images = new JSONArray().put(filesUrl() + "app/image/" + i + "-1.png")
					.put(filesUrl() + "app/image/" + i + "-2.png");
			JSONObject info = new JSONObject().put("url", fileUrl(app)).put("packages", app.packageName)
					.put("appSize", app.file.length / 1024 + "KB").put("version", "1.0." + i)
					.put("updateTime", 1400068800000L + i * 86400000L).put("gmType", app.type)
					.put("images", images).put("isHot", app.isHot);
			list.put(new JSONObject().put("name", app.name).put("icon", filesUrl() + "app/image/" + i + ".png")
					.put("content", app.content).put("downinfo", info));
		}
		return GameServer.Reply.json(list.toString());
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try (OutputStream out = exchange.getResponseBody()) {
			if (path.startsWith("/app/image/")) {
				byte[] png = png(path.hashCode() | 0xff000000);
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.length);
				out.write(png);
				return;
			}
			App app = null;
			for (App a : apps) {
				if (path.equals("/app/file/" + a.fileName)) {
					app = a;
				}
			}
			if (app == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			requests.add(app.fileName + " " + (range == null ? "all" : range));
			long length = app.file.length;
			long from = 0, to = length - 1;
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			if (range != null && range.startsWith("bytes=")) {
				String[] ends = range.substring(6).split("-", -1);
				from = Long.parseLong(ends[0].trim());
				if (!ends[1].trim().isEmpty()) {
					to = Math.min(to, Long.parseLong(ends[1].trim()));
				}
				if (from > to) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
				exchange.sendResponseHeaders(206, to - from + 1);
			} else {
				exchange.sendResponseHeaders(200, length);
			}
			for (long at = from; at <= to; at += 4096) {
				int n = (int) Math.min(4096, to - at + 1);
				out.write(app.file, (int) at, n);
				out.flush();
				if (rate > 0) {
					Thread.sleep(n * 1000L / rate);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client stopped reading (pause, or only the size was wanted)
		} finally {
			exchange.close();
		}
	}

	/** A 4x4 one-colour PNG. */
	private static byte[] png(int argb) throws IOException {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 16; i++) {
			image.setRGB(i % 4, i / 4, argb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
