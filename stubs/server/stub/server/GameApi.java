// Part of the backend stand-in: game roles and their packages, battles, the shop, VIP, coins and their bills, gifts and intimacy.
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.now;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.page;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameApi {

	/** The goods: id, type, title, price (coins), value (intimacy per gift, or units per prop), meili (charm per gift), picture colour. */
	private static final Object[][] GOODS = {
			{ "101", "gift", "玫瑰", 10, 1, 10, 0xE03050 }, { "102", "gift", "巧克力", 50, 6, 60, 0x7B4A2A },
			{ "103", "gift", "钻戒", 520, 66, 600, 0x80D0F0 }, { "201", "bean", "豆子", 20, 10, 0, 0xC8A040 },
			{ "202", "card1", "限制卡", 30, 1, 0, 0x4060C0 } };
	/** The coin packages: id, title, price (yuan), value (coins), detail. */
	private static final Object[][] GOLDS = { { "1", "60星币", 6, 60, "6元购买60星币" }, { "2", "300星币", 30, 300, "30元购买300星币" },
			{ "3", "1280星币", 98, 1280, "98元购买1280星币" } };
	/** Coins per month of VIP: "1" common, "2" supreme. */
	private static final Map<String, Integer> VIP = Map.of("1", 30, "2", 100);

	private final StubServer server;
	private final Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> roles = new LinkedHashMap<String, JSONObject>();
	/** Every battle, oldest first: uid (the player), gid (the role played against), won (by the player). */
	private final List<JSONObject> battles = new ArrayList<JSONObject>();
	/** Every gift sent, oldest first: suid (sender), recuid (receiver), the goods' value (intimacy per gift) and count. */
	private final List<JSONObject> gifts = new ArrayList<JSONObject>();
	/** Every spending of coins, oldest first: uid, content (what it bought), golds (the coins), time. */
	private final List<JSONObject> bills = new ArrayList<JSONObject>();
	/** Props bought, by uid: goods id -> units. */
	private final Map<String, Map<String, Integer>> props = new HashMap<String, Map<String, Integer>>();

	GameApi(StubServer server) throws Exception {
		this.server = server;
		for (Object[] g : GOODS) {
			goods.put((String) g[0], new JSONObject().put("id", g[0]).put("index", g[0]).put("type", g[1]).put("title", g[2])
					.put("price", g[3].toString()).put("value", g[4].toString()).put("meili", g[5].toString())
					.put("header", server.saveFile(png((Integer) g[6]))).put("appid", "0"));
		}
		server.route("v2_gameuser_info", call -> {
			JSONObject r = roles.get(call.p.optString("gid"));
			return r == null ? fail("没有这个角色") : ok().put("d", role(r, call.uid));
		});
		server.route("v2_user_rolelist", call -> ok().put("datas", roles(call.p.optString("uid"), call.uid)));
		server.route("v2_get_assuser_latest_battle_list", call -> {
			Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
			for (JSONObject b : battles) {
				if (b.getString("uid").equals(call.uid)) {
					last.remove(b.getString("gid"));
					last.put(b.getString("gid"), b);
				}
			}
			JSONArray datas = new JSONArray();
			for (JSONObject b : page(new ArrayList<JSONObject>(last.values()), call.p)) {
				JSONObject r = role(roles.get(b.getString("gid")), call.uid);
				datas.put(server.summary(new JSONObject().put("index", b.getString("index")).put("uid", r.getString("uid")), r.getString("uid"), "")
						.put("intimacy", r.getString("intimacy")).put("prob", r.getString("prob")).put("glevel", r.getString("glevel"))
						.put("glist", new JSONArray().put(r)));
			}
			return ok().put("datas", datas);
		});
		server.route("v2_goods_list", call -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			JSONArray types = call.p.optJSONArray("type");
			for (JSONObject g : goods.values()) {
				for (int i = 0; types != null && i < types.length(); i++) {
					if (types.getString(i).equals(g.getString("type"))) {
						all.add(g);
					}
				}
			}
			return ok().put("datas", new JSONArray(page(all, call.p)));
		});
		server.route("v2_buy_props", call -> {
			JSONObject g = goods.get(call.p.optString("pid"));
			int count = call.p.optInt("count");
			if (g == null || count < 1) {
				return fail("商品或数量不对");
			}
			if (!pay(call.uid, g.getInt("price") * count, "购买" + g.getString("title") + "×" + count)) {
				return shortOfCoins();
			}
			props.computeIfAbsent(call.uid, k -> new HashMap<String, Integer>()).merge(g.getString("id"), count * g.getInt("value"), Integer::sum);
			return ok();
		});
		server.route("v2_user_purchase_vip", call -> {
			Integer price = VIP.get(call.p.optString("vip"));
			int month = call.p.optInt("month");
			if (price == null || month < 1) {
				return fail("VIP类型或月数不对");
			}
			if (!pay(call.uid, price * month, "开通VIP" + month + "个月")) {
				return shortOfCoins();
			}
			// A month more from the end of the VIP time still running, else from now; the higher VIP kind stays.
			JSONObject u = server.user(call.uid);
			String now = now();
			SimpleDateFormat f = StubServer.times();
			Calendar end = Calendar.getInstance();
			end.setTime(f.parse(u.optString("vipend").compareTo(now) > 0 ? u.getString("vipend") : now));
			end.add(Calendar.MONTH, month);
			u.put("vip", Math.max(u.optInt("vip"), Integer.parseInt(call.p.optString("vip")))).put("vipend", f.format(end.getTime()));
			return ok().put("d", new JSONArray().put(new JSONObject().put("vip", String.valueOf(u.getInt("vip"))).put("vipend", u.getString("vipend"))));
		});
		server.route("v2_get_golds_list", call -> {
			JSONArray datas = new JSONArray();
			for (Object[] g : GOLDS) {
				datas.put(new JSONObject().put("id", g[0]).put("title", g[1]).put("price", g[2].toString()).put("value", g[3].toString())
						.put("detail", g[4]).put("dtype", call.p.optString("dtype")));
			}
			return ok().put("golds", String.valueOf(server.user(call.uid).optInt("golds"))).put("datas", datas);
		});
		server.route("v2_buyandsend_gift02", call -> {
			JSONObject g = goods.get(call.p.optString("pid"));
			String rid = call.p.optString("rid");
			String to = roles.containsKey(rid) ? roles.get(rid).getString("uid") : rid;
			int count = call.p.optInt("count");
			if (g == null || !g.getString("type").equals("gift") || server.user(to) == null || count < 1) {
				return fail("礼物、对象或数量不对");
			}
			int total = g.getInt("price") * count;
			if (!pay(call.uid, total, "赠送" + g.getString("title") + "×" + count)) {
				return shortOfCoins();
			}
			String id = server.newId();
			gifts.add(new JSONObject(g.toString()).put("id", id).put("index", id).put("pheader", g.getString("header"))
					.put("suid", call.uid).put("recuid", to).put("count", String.valueOf(count)).put("time", now())
					.put("totalprice", String.valueOf(total)).put("caifu", String.valueOf(total))
					.put("meili", String.valueOf(g.getInt("meili") * count)));
			// Wealth grows by the coins spent, the receiver's charm by the gifts' charm.
			JSONObject me = server.user(call.uid);
			me.put("money", me.optInt("money") + total);
			server.user(to).put("meili", server.user(to).optInt("meili") + g.getInt("meili") * count);
			return ok();
		});
		server.route("v2_user_bills_list", call -> {
			JSONArray datas = new JSONArray();
			for (int i = bills.size() - 1; i >= 0; i--) {
				if (bills.get(i).getString("uid").equals(call.uid)) {
					datas.put(bills.get(i));
				}
			}
			return ok().put("datas", datas);
		});
		server.route("v2_user_gifts_list", call -> {
			String side = call.p.optString("type").equals("1") ? "recuid" : "suid";
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject g : gifts) {
				if (g.getString(side).equals(call.uid)) {
					mine.add(g);
				}
			}
			JSONArray datas = new JSONArray();
			for (JSONObject g : page(mine, call.p)) {
				datas.put(server.summary(server.summary(new JSONObject(g.toString()), g.getString("suid"), "su"), g.getString("recuid"), "recu"));
			}
			return ok().put("datas", datas);
		});
	}

	/** Credits coins to an account (only tests do this). */
	public void credit(String uid, int coins) throws Exception {
		synchronized (server) {
			JSONObject u = server.user(uid);
			u.put("golds", u.optInt("golds") + coins);
		}
	}

	/** The intimacy that fromId's gifts have built towards toId. */
	public int intimacy(String fromId, String toId) {
		synchronized (server) {
			int sum = 0;
			for (JSONObject g : gifts) {
				if (g.optString("suid").equals(fromId) && g.optString("recuid").equals(toId)) {
					sum += g.optInt("value") * g.optInt("count");
				}
			}
			return sum;
		}
	}

	/** Gives uid a game role; its package is a zip stored as a file, the role's gfile. */
	public JSONObject addRole(String uid, String name, String mphoto, String pphoto, String glevel) throws Exception {
		synchronized (server) {
			String gid = server.newId();
			JSONObject r = new JSONObject().put("gid", gid).put("index", gid).put("uid", uid).put("name", name)
					.put("mphoto", mphoto).put("pphoto", pphoto).put("glevel", glevel);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("role.json"));
				zip.write(r.toString().getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("readme.txt"));
				zip.write((name + " Lv" + glevel + "\n").getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("res/role.png"));
				zip.write(png(name.hashCode() & 0xFFFFFF));
			}
			r.put("gfile", server.saveFile(bytes.toByteArray()));
			roles.put(gid, r);
			return r;
		}
	}

	/** Records that uid played a battle against role gid, and whether uid won it. */
	public void addBattle(String uid, String gid, boolean won) throws Exception {
		synchronized (server) {
			String id = server.newId();
			battles.add(new JSONObject().put("index", id).put("uid", uid).put("gid", gid).put("won", won));
		}
	}

	/** The game roles of uid (the glist of the user lists). */
	JSONArray glist(String uid) throws Exception {
		return roles(uid, uid);
	}

	private JSONArray roles(String owner, String viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : roles.values()) {
			if (r.getString("uid").equals(owner)) {
				out.put(role(r, viewer));
			}
		}
		return out;
	}

	/** A role as the game screens read it, seen by viewer: its wins, and the viewer's battles with it and intimacy with its owner. */
	private JSONObject role(JSONObject r, String viewer) throws Exception {
		int wins = 0, played = 0, won = 0;
		for (JSONObject b : battles) {
			if (b.getString("gid").equals(r.getString("gid"))) {
				wins += b.getBoolean("won") ? 0 : 1;
				boolean mine = b.getString("uid").equals(viewer);
				played += mine ? 1 : 0;
				won += mine && b.getBoolean("won") ? 1 : 0;
			}
		}
		return new JSONObject(r.toString()).put("id", r.getString("gid")).put("rid", r.getString("gid"))
				.put("uname", r.getString("name")).put("gname", r.getString("name")).put("wnumber", String.valueOf(wins))
				.put("isplaying", played > 0 ? "1" : "0").put("prob", String.valueOf(played == 0 ? 0 : won * 100 / played))
				.put("intimacy", String.valueOf(intimacy(viewer, r.getString("uid"))));
	}

	/** Takes coins from an account for what it bought, and keeps its bill; false, taking none, when its balance is short. */
	private boolean pay(String uid, int coins, String content) throws Exception {
		JSONObject u = server.user(uid);
		if (u.optInt("golds") < coins) {
			return false;
		}
		u.put("golds", u.optInt("golds") - coins);
		bills.add(new JSONObject().put("uid", uid).put("content", content).put("golds", String.valueOf(coins)).put("time", now()));
		return true;
	}

	private static JSONObject shortOfCoins() throws Exception {
		return StubServer.reply("6001", "星币不足");
	}

	private static byte[] png(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
