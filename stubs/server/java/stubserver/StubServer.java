// Stands for the app's backend (every *.example host, over http and https), maps.googleapis.com,
// openapi.naver.com and graph.facebook.com: one server on 127.0.0.1:80 and :443 that routes by path only.
// Tests call StubServer.start() (once per JVM, later calls return the same server), read server.store,
// and call server.reset() between tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** One endpoint: returns a JSON reply (Map) or a Page. */
	interface Api {
		Object call(Req r) throws Exception;
	}

	/** A non-JSON reply. */
	static final class Page {
		final String type;
		final byte[] body;

		Page(String type, byte[] body) { this.type = type; this.body = body; }

		static Page html(String html) {
			return new Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Thrown to answer at once with an error envelope. */
	static final class Fail extends RuntimeException {
		final Map<String, Object> reply;

		Fail(String code, String msg) {
			super(msg, null, false, false);
			reply = envelope(code, msg);
		}
	}

	private static StubServer running;

	/** Folder of data.json and tls/: system property stubserver.dir, default stubs/server (run from the repo). */
	public static final Path DIR = Paths.get(System.getProperty("stubserver.dir", "stubs/server"));

	public final Store store;
	private final Map<String, Api> routes = new HashMap<>();
	private HttpServer http;
	private HttpsServer https;

	private StubServer() {
		store = new Store(DIR.resolve("data.json"));
		AccountApi.register(routes, store);
		HomeApi.register(routes, store);
		GroupApi.register(routes, store);
		PushApi.register(routes, store);
		SupportApi.register(routes, store);
		Uploads.register(routes, store);
		Google.register(routes, store);
	}

	/** Starts the server on 127.0.0.1:80 and :443, or returns the one already running in this JVM. */
	public static synchronized StubServer start() {
		if (running != null) return running;
		StubServer s = new StubServer();
		try {
			s.listen();
		} catch (Exception e) {
			throw new IllegalStateException("stub server could not start", e);
		}
		running = s;
		return s;
	}

	/** Forgets all users, groups and the rest, and reads data.json again. */
	public void reset() {
		store.reset();
	}

	private void listen() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR.resolve("tls/server.p12").toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		// the loopback address the hosts file maps every host to
		String address = System.getProperty("stubserver.address", "127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : Arrays.asList(http, https)) {
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stubserver-schedule");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(store::deliverDue, 10, 10, TimeUnit.SECONDS);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Page page;
		try {
			Req r = new Req(ex, store);
			if (r.method.equals("POST") && !(ex instanceof HttpsExchange)) {
				synchronized (store) {
					store.cleartext.add(r.path);
				}
			}
			Api api = routes.get(r.path);
			if (api == null && r.method.equals("GET")) api = x -> Uploads.file(store, x.path);
			Object out;
			if (api == null) {
				out = null;
			} else {
				synchronized (store) {
					store.deliverDue();
					try {
						out = api.call(r);
					} catch (Fail f) {
						out = f.reply;
					}
				}
			}
			if (out == null) {
				status = 404;
				page = Page.html("<html><body>Not found</body></html>");
			} else if (out instanceof Page) {
				page = (Page) out;
			} else {
				page = new Page("application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			page = new Page("application/json; charset=utf-8",
					Json.write(envelope("9999", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", page.type);
		ex.sendResponseHeaders(status, page.body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(page.body);
		}
	}

	// ---- reply helpers ----

	/** The envelope every reply carries. */
	static Map<String, Object> envelope(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", list(obj("result_code", code, "result_msg", msg)));
		return m;
	}

	static Map<String, Object> ok() {
		return envelope("0", "");
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/** A list of rows led by the {"Code": "1"|"0"} header row. */
	static List<Object> headed(List<?> rows) {
		List<Object> l = list(obj("Code", rows.isEmpty() ? "0" : "1"));
		l.addAll(rows);
		return l;
	}

	/** One request: path without the leading slash, and the query and form values, read leniently. */
	static final class Req {
		final String method, path;
		/** the last value of each name (a repeated name: the endpoint's own value wins over the common one) */
		final Map<String, String> params = new HashMap<>();
		/** the first value of each name: the common parameters lead the body */
		final Map<String, String> first = new HashMap<>();
		final HttpExchange ex;
		final byte[] body;
		private final Store store;

		Req(HttpExchange ex, Store store) throws IOException {
			this.ex = ex;
			this.store = store;
			method = ex.getRequestMethod();
			String p = ex.getRequestURI().getRawPath();
			while (p.startsWith("/")) p = p.substring(1);
			while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
			path = p;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			parseForm(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** Splits on & and the first =, URL-decodes what decodes cleanly and keeps the rest raw. */
		private void parseForm(String s) {
			if (s == null) return;
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = decode(eq < 0 ? "" : pair.substring(eq + 1));
				params.put(k, v);
				first.putIfAbsent(k, v);
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/**
		 * The last value of the body, sent raw by the app, read to the end of the body: a raw URL in it may hold
		 * '&' and '='.
		 */
		String last(String name) {
			String b = new String(body, StandardCharsets.UTF_8);
			int at = b.lastIndexOf("&" + name + "=");
			return at < 0 ? p(name) : decode(b.substring(at + name.length() + 2).trim());
		}

		/** The value, or "" when absent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The logged-in caller (id + email of the common parameters), else the forced log-out answer. */
		Store.User user() {
			Store.User u = store.users.get(first.getOrDefault("id", ""));
			if (u == null || !u.email.equalsIgnoreCase(first.getOrDefault("email", ""))) {
				throw new Fail("1000", "Your session has ended. Please log in again.");
			}
			if (!p("token").isEmpty()) u.token = p("token");
			return u;
		}
	}
}
