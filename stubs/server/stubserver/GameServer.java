/*
 * Stand-in for the game's servers (control server, push server and SDK API), test scope only.
 * One HTTP server on 127.0.0.1 and a free port. Each part registers its paths (see ShellRoutes)
 * and keeps its own state; every request is logged so a test can check what the server received.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer {

	/** Answers one request; the path is the one it was registered under. */
	public interface Route {
		Reply handle(Request request) throws Exception;
	}

	/** An answer: status, content type and body. */
	public static class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(String json) {
			return new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply error(int status, String message) {
			return new Reply(status, "text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new LinkedHashMap<>();
	private final List<Request> received = new ArrayList<>();
	public final Accounts accounts = new Accounts();
	public final ShellRoutes shell = new ShellRoutes();
	public final SdkRoutes sdk = new SdkRoutes();
	public final AccountRoutes account = new AccountRoutes();
	public final DownloadRoutes download = new DownloadRoutes();
	public final MessageRoutes message = new MessageRoutes();
	public final PayRoutes pay = new PayRoutes();
	public final ImageRoutes image = new ImageRoutes();

	public GameServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		shell.register(this);
		sdk.register(this);
		account.register(this);
		download.register(this);
		message.register(this);
		pay.register(this);
		image.register(this);
		http.start();
	}

	/** Base URL with a trailing slash, e.g. http://127.0.0.1:40123/ */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers a path (without the leading slash); a path ending in '/' also takes what follows. */
	public synchronized void on(String path, Route route) {
		routes.put("/" + path, route);
	}

	/** Every request so far whose path ends with the given text. */
	public synchronized List<Request> received(String pathEnd) {
		List<Request> list = new ArrayList<>();
		for (Request r : received) {
			if (r.path.endsWith(pathEnd)) {
				list.add(r);
			}
		}
		return list;
	}

	private synchronized Route find(String path) {
		Route route = routes.get(path);
		if (route != null) {
			return route;
		}
		String best = null;
		for (String key : routes.keySet()) {
			if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best == null ? null : routes.get(best);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			synchronized (this) {
				received.add(request);
			}
			Route route = find(request.path);
			reply = route == null ? Reply.error(404, "no such path: " + request.path) : route.handle(request);
		} catch (Exception e) {
			reply = Reply.error(500, String.valueOf(e.getMessage()));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}
}
