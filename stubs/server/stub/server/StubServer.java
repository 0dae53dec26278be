/* Stand-in for the app's backend server, which can't be had: one small in-memory HTTP server,
 * started in-process by the tests and by the README's start command, reached through stubs/hosts
 * on ports 80 and 443. Requests are multipart with part "p" (Base64 of a JSON object) and an
 * optional file part "f"; replies are the Base64 of a JSON object with "c" and "m", except
 * file_get and file_get3, which answer the stored bytes. The SMS verification service's paths
 * (ending in ".do") take query parameters and answer plain JSON. Each path's work lives in the
 * *Api classes. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StubServer {

	/** One path's work: answers the reply object for a call. */
	public interface Route {
		JSONObject handle(Call call) throws Exception;
	}

	/** One request: the decoded "p" object, the optional uploaded file, and the caller's id once its key is checked. */
	public static class Call {
		public final String path;
		public final JSONObject p;
		public final byte[] file;
		public final String fileName;
		public String uid;

		Call(String path, JSONObject p, byte[] file, String fileName) {
			this.path = path;
			this.p = p;
			this.file = file;
			this.fileName = fileName;
		}
	}

	/** A reply that is raw bytes rather than a Base64 JSON object (file_get, file_get3); null bytes answer 404. */
	public static class Raw extends JSONObject {
		public final byte[] bytes;

		public Raw(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	private static final String STOP_KEY = "stubserver.stop";
	private static StubServer current;

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> openRoutes = new HashMap<String, Route>();
	/** Every account by id: the profile fields the app reads, plus "password". */
	public final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** The key issued at the last login of each account. */
	public final Map<String, String> keys = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Every request served, by path, newest last: what the app sent. */
	public final List<Call> calls = new ArrayList<Call>();
	// Kept across restarts in one run, so that the app's caches never meet an id again.
	private static int nextId = 10000;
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
		current = server;
		return server;
	}

	public static StubServer current() {
		return current;
	}

	public final AccountApi account;
	public final ProfileApi profile;
	public final ChatApi chat;
	public final GameApi game;

	StubServer() {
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
	public void route(String name, Route route) {
		routes.put(name, route);
	}

	/** A path that needs no key (login, registration, the SMS service). */
	public void openRoute(String name, Route route) {
		openRoutes.put(name, route);
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	/** Issues a fresh key for an account: the one its next calls must send. */
	public synchronized String issueKey(String uid) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(uid, key);
		return key;
	}

	public synchronized String saveFile(byte[] data) {
		String fid = "f" + newId();
		files.put(fid, data);
		return fid;
	}

	public JSONObject user(String id) {
		return users.get(id);
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("c", "1").put("m", "ok");
	}

	public static JSONObject fail(String c, String m) throws Exception {
		return new JSONObject().put("c", c).put("m", m);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(ex.getRequestBody());
			// The SMS verification service (paths ending in ".do") is a GET with query parameters,
			// answered with plain JSON.
			boolean plain = name.endsWith(".do");
			Call call = plain ? new Call(name, query(ex.getRequestURI().getRawQuery()), null, null)
					: parse(name, ex.getRequestHeaders().getFirst("Content-Type"), body);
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
			return fail("404", "no such path: " + call.path);
		}
		String uid = call.p.optString("u", "");
		String key = keys.get(uid);
		if (key == null || !key.equals(call.p.optString("k", ""))) {
			return fail("1002", "key not valid");
		}
		call.uid = uid;
		return route.handle(call);
	}

	private static Call parse(String name, String type, byte[] body) throws Exception {
		JSONObject p = new JSONObject();
		byte[] file = null;
		String fileName = null;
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
					int fn = head.indexOf("filename=\"");
					fileName = fn < 0 ? null : head.substring(fn + 10, head.indexOf('"', fn + 10));
				}
			}
		}
		return new Call(name, p, file, fileName);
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
