/*
 * Stand-in for the push server (check_push.php, feedback.php and the files a push links to),
 * which cannot be had here. A small HTTP server on 127.0.0.1 that the app reaches through the
 * JVM's proxy setting, so the push host in the code is never looked up.
 * - check_push.php answers <root>/push/<app_no>.json, the pushes stored for the request's app_no
 *   (a JSON array in UTF-8, sent in GBK as the app reads it), or [] when none are stored; each
 *   request body is kept in checks. With breakAfter >= 0 the next answer is sent chunked and
 *   breaks off after that many bytes: the connection drops.
 * - feedback.php keeps each request body in feedback.
 * - any other path serves the file <root>/<path>, honouring "Range: bytes=N-" unless
 *   rangeSupported is off; with breakAfter >= 0 the next file transfer breaks after that many
 *   bytes: the rest never comes, as on a lost connection, until the app's read timeout ends it.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PushServer {
	public final File root;
	public final List<String> checks = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
	public volatile boolean rangeSupported = true;
	public volatile long breakAfter = -1;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/** starts serving root and points the JVM's HTTP proxy at this server */
	public PushServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(readAll(exchange.getRequestBody()), "GBK");
		if (path.endsWith("/check_push.php")) {
			checks.add(body);
			File store = new File(root, "push/" + field(body, "app_no") + ".json");
			byte[] data = (store.isFile() ? Files.readString(store.toPath()) : "[]").getBytes("GBK");
			long cut = breakAfter;
			if (cut >= 0) {
				breakAfter = -1;
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(data, 0, (int) Math.min(cut, data.length));
				exchange.getResponseBody().flush();
				throw new IOException("the connection drops");
			}
			answer(exchange, 200, data);
		} else if (path.endsWith("/feedback.php")) {
			feedback.add(body);
			answer(exchange, 200, "ok".getBytes("GBK"));
		} else {
			File file = new File(root, path);
			if (!file.isFile()) {
				answer(exchange, 404, new byte[0]);
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0;
			if (rangeSupported && range != null && range.startsWith("bytes=") && range.endsWith("-")) {
				from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			}
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
			OutputStream out = exchange.getResponseBody();
			long cut = breakAfter;
			if (cut >= 0) {
				// the transfer breaks: part of the promised bytes, then silence until the app gives up
				breakAfter = -1;
				out.write(data, from, (int) Math.min(cut, data.length - from));
				out.flush();
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					// the server stops
				}
				exchange.close();
				return;
			}
			out.write(data, from, data.length - from);
			out.close();
		}
	}

	private static void answer(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** the value of name in a form body, or "" */
	public static String field(String body, String name) throws IOException {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "GBK");
			}
		}
		return "";
	}
}
