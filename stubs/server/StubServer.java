/*
 * Stand-in for the app's two servers, for tests and the README's start: the web server behind
 * WebApi.SERVER_URL (notices and histories) and the file server behind IOUtils.DOWN_URL (audio
 * files, the notice image). The app's URLs stay as written; Java's proxy setting
 * (http.proxyHost/http.proxyPort = 127.0.0.1 and this port) sends them here.
 *
 * Requests whose query names a controller (c) and method (m) are API calls; any other GET is a
 * file under the files folder, by its path. Notices are kept in a properties file as
 * notice_id = the notice's JSON.
 *
 * Run: java stubs/server/StubServer.java [port] [notices file] [files folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StubServer {
	private final HttpServer server;
	private final File notices;
	private final File files;
	/** Each recorded history as "controller/method notice_id", in arrival order. */
	public final List<String> history = Collections.synchronizedList(new ArrayList<String>());

	public StubServer(int port, File notices, File files) throws IOException {
		this.notices = notices;
		this.files = files;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> params = parse(uri.getRawQuery());
			params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String c = params.get("c"), m = params.get("m");
			if (c == null || m == null) {
				sendFile(ex, uri.getPath());
			} else if (c.equals("c_notice2") && m.equals("get_notice")) {
				send(ex, 200, "application/json", notice(params.get("notice_id")).getBytes(StandardCharsets.UTF_8));
			} else if ((c.equals("c_notice2") && m.equals("insert_history"))
					|| (c.equals("c_user2") && m.equals("insert_connect_history"))) {
				String entry = c + "/" + m + (params.containsKey("notice_id") ? " " + params.get("notice_id") : "");
				history.add(entry);
				System.out.println("history: " + entry);
				String json = "{\"result\":\"SUCCESS\",\"count\":" + history.size() + "}";
				send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "application/json", "{\"result\":\"FAIL\"}".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** The stored JSON of that notice, or an empty answer when there is none. */
	private String notice(String id) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(notices), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return id == null ? "" : p.getProperty(id, "");
	}

	private void sendFile(HttpExchange ex, String path) throws IOException {
		File f = new File(files, path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> out = new HashMap<String, String>();
		if (query == null) return out;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return out;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File notices = new File(args.length > 1 ? args[1] : "stubs/notices.properties");
		File files = new File(args.length > 2 ? args[2] : "stubs/files");
		StubServer stub = new StubServer(port, notices, files);
		System.out.println("stub server on 127.0.0.1:" + stub.port());
	}
}
