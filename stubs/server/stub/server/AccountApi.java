// Part of the backend stand-in: accounts, sign-in, SMS codes, profile edits, players' records and files.
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.server.StubServer.Call;
import stub.server.StubServer.Raw;

public class AccountApi {

	/** The profile fields a player edits (v2_third_setbase02, user_b_edit02). */
	private static final String[] PROFILE = { "name", "sex", "city", "header", "poster", "signs" };

	private final StubServer server;
	/** The last code issued for each mobile number, until it is used (also printed to the log; tests read it). */
	public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	private final Random random = new Random();

	AccountApi(final StubServer server) {
		this.server = server;
		server.route("file_upload", call -> call.file == null ? fail("没有文件") : ok().put("fid", server.saveFile(call.file)));
		server.route("file_get", this::file);
		server.route("file_get3", this::file);
		server.openRoute("v2_user_login", call -> {
			JSONObject u = byLogin(call.p.optString("u"));
			if (u == null || !u.optString("password", "").equals(call.p.optString("p"))) {
				return fail("账号或密码错误");
			}
			return signIn(u);
		});
		server.openRoute("third_login", call -> {
			String third = call.p.optString("third") + ":" + call.p.optString("uid");
			JSONObject u = find("third", third);
			u = u != null ? u : addUser(null, null, "").put("third", third);
			// An account with no name yet has still to fill in its profile.
			return signIn(u).put("other", new JSONObject().put("firstlogin", u.optString("name").isEmpty() ? 1 : 0));
		});
		// An account name, or (RegisterInfoActivity) a mobile number with its SMS code.
		server.openRoute("v2_user_acc_reg", call -> {
			String account = call.p.optString("account");
			boolean phone = call.p.has("vercode");
			if (!account.matches("[A-Za-z0-9]{6,12}")) {
				return fail("账号须为6-12位字母或数字");
			}
			if (phone && !codeOk(account, call.p.optString("vercode"))) {
				return fail("验证码错误");
			}
			if (byLogin(account) != null) {
				return fail("账号已存在");
			}
			codes.remove(account);
			return signIn(addUser(account, call.p.optString("password"), "").put("mobile", phone ? account : null));
		});
		server.openRoute("v2_userreg_getvercode", call -> {
			String mobile = call.p.optString("mobile");
			if (!mobile.matches("1[0-9]{10}")) {
				return fail("手机号码无效");
			}
			if (find("mobile", mobile) != null) {
				return fail("该手机号已注册");
			}
			sendCode(mobile);
			return ok();
		});
		server.openRoute("v2_ver_regcode", call -> codeOk(call.p.optString("mobile"), call.p.optString("vercode"))
				? ok() : fail("验证码错误"));
		server.route("v2_third_setbase02", call -> {
			JSONObject u = server.user(call.uid);
			int first = u.optString("name").isEmpty() ? 1 : 0;
			edit(u, call.p);
			return ok().put("other", new JSONObject().put("firstlogin", first)).put("k", server.keys.get(call.uid));
		});
		server.route("user_b_edit02", call -> {
			edit(server.user(call.uid), call.p);
			return ok().put("uid", call.uid);
		});
		server.route("user_changepass", call -> {
			JSONObject u = server.user(call.uid);
			if (!u.optString("password", "").equals(call.p.optString("oldpass"))) {
				return fail("原密码错误");
			}
			u.put("password", call.p.optString("newpass"));
			return ok();
		});
		server.route("v2_user_binding_mobile", call -> {
			JSONObject u = server.user(call.uid);
			String mobile = call.p.optString("mobile");
			String password = call.p.optString("password");
			if (!codeOk(mobile, call.p.optString("vercode"))) {
				return fail("验证码错误");
			}
			JSONObject owner = find("mobile", mobile);
			if (owner != null && owner != u) {
				return fail("该手机号已被绑定");
			}
			if (!u.optString("password", password).equals(password)) {
				return fail("密码错误");
			}
			codes.remove(mobile);
			u.put("mobile", mobile).put("password", password);
			return ok();
		});
		server.route("v2_user_baseinfo", call -> {
			String id = call.p.optString("uid", call.uid);
			JSONObject u = server.user(id);
			if (u == null) {
				return fail("用户不存在");
			}
			return ok().put("datas", card(id).put("loguser", u.optString("account", u.optString("mobile")))
					.put("snlevelper", levelPer(u.optLong("meili"))).put("unlevelper", levelPer(u.optLong("money"))));
		});
		// The SMS verification service behind com.valravo: "result" 0 is success.
		server.openRoute("requestverify.do", call -> {
			String phone = call.p.optString("phone");
			if (!phone.matches("1[0-9]{10}")) {
				return new JSONObject().put("result", 6);
			}
			sendCode(phone);
			return new JSONObject().put("result", 0).put("verfiytype", 1);
		});
		server.openRoute("checkcode.do", call -> new JSONObject().put("result",
				codeOk(call.p.optString("phone"), call.p.optString("verifycode")) ? 0 : 2));
	}

	/** Makes an account (account or password may be null) and answers its stored record. */
	public JSONObject addUser(String account, String password, String name) throws Exception {
		synchronized (server) {
			String id = server.newId();
			JSONObject u = new JSONObject().put("id", id).put("account", account).put("password", password).put("type", "normal");
			for (String k : PROFILE) {
				u.put(k, "");
			}
			server.users.put(id, u.put("name", name));
			return u;
		}
	}

	/** A player as the lists and profiles show them: profile fields, coins, levels, VIP and game roles. */
	JSONObject card(String id) throws Exception {
		JSONObject u = server.user(id);
		long money = u.optLong("money");
		long meili = u.optLong("meili");
		JSONArray glist = server.game.glist(id);
		JSONObject c = new JSONObject().put("id", id).put("uid", id);
		for (String k : PROFILE) {
			c.put(k, u.optString(k));
		}
		c.put("money", money).put("meili", meili).put("golds", u.optLong("golds")).put("caifu", u.optLong("golds"))
				.put("ulevel", String.valueOf(level(money))).put("level", String.valueOf(level(money)))
				.put("slevel", String.valueOf(level(meili))).put("grole", String.valueOf(glist.length())).put("glist", glist);
		return u.optInt("vip") > 0 ? c.put("vip", u.optInt("vip")) : c;
	}

	/** Level n (0..29) is reached at 100*n*n coins spent (wealth) or charm received (star). */
	private static int level(long value) {
		return (int) Math.min(29, Math.sqrt(value / 100.0));
	}

	private static double levelPer(long value) {
		int n = level(value);
		return n == 29 ? 1 : (value - 100.0 * n * n) / (100.0 * (2 * n + 1));
	}

	private JSONObject signIn(JSONObject u) throws Exception {
		String id = u.getString("id");
		return ok().put("user", new JSONObject().put("id", id).put("k", server.issueKey(id))
				.put("name", u.optString("name")).put("header", u.optString("header")).put("type", u.optString("type")));
	}

	/** The account whose account name or, failing that, mobile number is the given one. */
	private JSONObject byLogin(String name) {
		JSONObject u = find("account", name);
		return u != null ? u : find("mobile", name);
	}

	private JSONObject find(String field, String value) {
		for (JSONObject u : server.users.values()) {
			if (!value.isEmpty() && value.equals(u.optString(field, null))) {
				return u;
			}
		}
		return null;
	}

	private static void edit(JSONObject u, JSONObject p) throws Exception {
		for (String k : PROFILE) {
			if (p.has(k)) {
				u.put(k, p.getString(k));
			}
		}
	}

	private void sendCode(String mobile) {
		// No text message is sent: the code, zero-padded to six digits so that 42 becomes 000042,
		// goes only into codes and standard output, where an SMS service would send it to the
		// number.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[stub server] code for " + mobile + ": " + code);
	}

	private boolean codeOk(String mobile, String code) {
		return codes.containsKey(mobile) && codes.get(mobile).equals(code);
	}

	/** The stored bytes from "pos" on (404 for an unknown fid). */
	private Raw file(Call call) {
		byte[] data = server.files.get(call.p.optString("f"));
		return new Raw(data == null ? null : Arrays.copyOfRange(data, Math.min(call.p.optInt("pos"), data.length), data.length));
	}
}
