/* Stand-in for the app's backend server, which can't be had: one small in-memory HTTP server,
 * started in-process by the tests and by the README's start command, reached through stubs/hosts
 * on ports 80 and 443. Requests are multipart with part "p" (Base64 of a JSON object) and an
 * optional file part "f"; replies are the Base64 of a JSON object with "c" and "m", except
 * file_get and file_get3, which answer the stored bytes; an unknown path answers HTTP 404. The
 * SMS verification service's paths (ending in ".do") take query parameters and answer plain JSON.
 * Each path's work lives in the *Api classes. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StubServer {

	/** One path's work: answers the reply object for a call. */
	interface Route {
		JSONObject handle(Call call) throws Exception;
	}

	/** One request: the decoded "p" object, the optional uploaded file, and the caller's id once its key is checked. */
	public static class Call {
		public final String path;
		public final JSONObject p;
		final byte[] file;
		String uid;
		/** Whether it came over TLS (port 443). */
		public boolean secure;

		Call(String path, JSONObject p, byte[] file) {
			this.path = path;
			this.p = p;
			this.file = file;
		}
	}

	/** A reply that is raw bytes rather than a Base64 JSON object (file_get, file_get3); null bytes answer 404. */
	static class Raw extends JSONObject {
		final byte[] bytes;

		Raw(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	private static final String STOP_KEY = "stubserver.stop";

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> openRoutes = new HashMap<String, Route>();
	// The maps below are read and written by tests too, outside the lock that serves requests: each is synchronized.
	/** Every account by id: the profile fields the app reads, plus "password". */
	public final Map<String, JSONObject> users = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** The key issued at the last login of each account. */
	public final Map<String, String> keys = Collections.synchronizedMap(new HashMap<String, String>());
	/** Uploaded and served files by fid. */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** Every request served, newest last: what the app sent. Added to under the server's lock: read it holding that lock. */
	public final List<Call> calls = new ArrayList<Call>();
	// Kept across restarts in one run, so that the app's caches never meet an id again.
	private static final AtomicInteger nextId = new AtomicInteger(10000);
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	/** Starts the server on ports 80 and 443 with an empty store, ending one started before. */
	public static synchronized StubServer start() throws Exception {
		Object before = System.getProperties().get(STOP_KEY);
		if (before instanceof Runnable) {
			((Runnable) before).run();
		}
		final StubServer server = new StubServer();
		server.listen();
		System.getProperties().put(STOP_KEY, new Runnable() {
			@Override
			public void run() {
				server.stop();
			}
		});
		return server;
	}

	public final AccountApi account;
	public final ProfileApi profile;
	public final ChatApi chat;
	public final GameApi game;

	StubServer() throws Exception {
		account = new AccountApi(this);
		profile = new ProfileApi(this);
		chat = new ChatApi(this);
		game = new GameApi(this);
	}

	private void listen() throws Exception {
		// The address the hosts file gives the app's host names: this machine.
		InetAddress here = InetAddress.getByName("server.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(here, 80), 50);
		http.createContext("/", this::serve);
		// Each exchange (and its TLS handshake) on a pool thread, so one slow client holds up no other.
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		servers.add(http);
		String store = System.getProperty("javax.net.ssl.trustStore");
		if (store != null) {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			// Robolectric puts Conscrypt first, whose EC parameters reject the binary-field curves
			// SunJSSE lists when it loads its tables (once per JVM): let them load without it.
			java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
			if (conscrypt != null) {
				java.security.Security.removeProvider("Conscrypt");
				try {
					ssl.createSSLEngine();
				} finally {
					java.security.Security.insertProviderAt(conscrypt, 1);
				}
			}
			HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this::serve);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			servers.add(https);
		}
	}

	public void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
	}

	/** A path whose caller must send a valid u and k. */
	void route(String name, Route route) {
		routes.put(name, route);
	}

	/** A path that needs no key (login, registration, the SMS service). */
	void openRoute(String name, Route route) {
		openRoutes.put(name, route);
	}

	String newId() {
		return String.valueOf(nextId.getAndIncrement());
	}

	/** Issues a fresh key for an account: the one its next calls must send. */
	public String issueKey(String uid) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(uid, key);
		return key;
	}

	public String saveFile(byte[] data) {
		String fid = "f" + newId();
		files.put(fid, data);
		return fid;
	}

	public JSONObject user(String id) {
		return users.get(id);
	}

	/** A reply: "c" "1" success, "1002" key not valid, "6001" not enough coins, "0" any other refusal; "m" what the app shows. */
	static JSONObject reply(String c, String m) throws Exception {
		return new JSONObject().put("c", c).put("m", m);
	}

	static JSONObject ok() throws Exception {
		return reply("1", "ok");
	}

	/** A refusal, with the reason the app shows. */
	static JSONObject fail(String m) throws Exception {
		return reply("0", m);
	}

	/** Adds an account's name and avatar to a row, under prefix + "name" / prefix + "header" (prefix "su" gives suname, suheader). */
	JSONObject summary(JSONObject row, String uid, String prefix) throws Exception {
		JSONObject u = user(uid);
		return row.put(prefix + "name", u == null ? "" : u.optString("name")).put(prefix + "header", u == null ? "" : u.optString("header"));
	}

	/** The format of every time the server stores and answers. */
	static SimpleDateFormat times() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	static String now() {
		return times().format(new Date());
	}

	/** The rows a paged request asks for from a list whose rows carry their id as "index" (ids grow with time): newest
	 * first, older than the request's "index" unless it is 0, at most "count" (10 if not sent). */
	static List<JSONObject> page(List<JSONObject> oldestFirst, JSONObject p) throws Exception {
		long before = p.optLong("index");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = oldestFirst.size() - 1; i >= 0 && out.size() < p.optInt("count", 10); i--) {
			if (before == 0 || oldestFirst.get(i).getLong("index") < before) {
				out.add(oldestFirst.get(i));
			}
		}
		return out;
	}

	/** The rows a paged request asks for from a ranked list, best first: the "count" rows (10 if not sent) after rank
	 * "index" (0: from the top), each given its rank as "index". */
	static List<JSONObject> ranks(List<JSONObject> bestFirst, JSONObject p) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = Math.max(0, p.optInt("index")); i < bestFirst.size() && out.size() < p.optInt("count", 10); i++) {
			out.add(bestFirst.get(i).put("index", String.valueOf(i + 1)));
		}
		return out;
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(ex.getRequestBody());
			// The SMS verification service (paths ending in ".do") is a GET with query parameters,
			// answered with plain JSON.
			boolean plain = name.endsWith(".do");
			Call call = plain ? new Call(name, query(ex.getRequestURI().getRawQuery()), null)
					: parse(name, ex.getRequestHeaders().getFirst("Content-Type"), body);
			call.secure = ex instanceof HttpsExchange;
			JSONObject reply;
			synchronized (this) {
				calls.add(call);
				reply = dispatch(call);
			}
			byte[] json = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
			byte[] out = reply instanceof Raw ? ((Raw) reply).bytes
					: json == null || plain ? json : Base64.getEncoder().encode(json);
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private JSONObject dispatch(Call call) throws Exception {
		Route open = openRoutes.get(call.path);
		if (open != null) {
			return open.handle(call);
		}
		Route route = routes.get(call.path);
		if (route == null) {
			return null;
		}
		String uid = call.p.optString("u", "");
		String key = keys.get(uid);
		if (key == null || !key.equals(call.p.optString("k", ""))) {
			return reply("1002", "key not valid");
		}
		call.uid = uid;
		return route.handle(call);
	}

	private static Call parse(String name, String type, byte[] body) throws Exception {
		JSONObject p = new JSONObject();
		byte[] file = null;
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b >= 0) {
			String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String data = part.substring(split + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				if (head.contains("name=\"p\"")) {
					byte[] json = Base64.getMimeDecoder().decode(data.trim());
					p = new JSONObject(new String(json, StandardCharsets.UTF_8));
				} else if (head.contains("name=\"f\"")) {
					file = data.getBytes(StandardCharsets.ISO_8859_1);
				}
			}
		}
		return new Call(name, p, file);
	}

	private static JSONObject query(String query) throws Exception {
		JSONObject p = new JSONObject();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
