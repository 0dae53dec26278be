// Part of the backend stand-in: private chats, the fans group, activities (jihui) and their chat rooms, system notices.
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.now;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.page;
import static stub.server.StubServer.ranks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alnemex.newstarway.constants.MyMsg;
import com.arrownock.push.AnPush;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class ChatApi {

	private final StubServer server;
	/** Every private message, oldest first; each holds suid (sender) and aid (receiver). */
	private final List<JSONObject> chats = new ArrayList<JSONObject>();
	/** Ids of the private messages their receiver has not read yet. */
	private final Set<String> unread = new HashSet<String>();
	/** Group chats by gtype + the star's uid. */
	private final Map<String, List<JSONObject>> groups = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> activities = new LinkedHashMap<String, JSONObject>();
	/** Each activity's chat room, by activity id. */
	private final Map<String, List<JSONObject>> rooms = new HashMap<String, List<JSONObject>>();
	/** Sign-ups by activity id: uid -> amid. */
	private final Map<String, Map<String, String>> joined = new HashMap<String, Map<String, String>>();
	/** Photos sent to a need (add_hd_need), oldest first. */
	private final List<JSONObject> needs = new ArrayList<JSONObject>();
	/** System notices by uid, oldest first. */
	private final Map<String, List<JSONObject>> notices = new HashMap<String, List<JSONObject>>();

	ChatApi(StubServer server) {
		this.server = server;
		server.route("add_hd_chat2", call -> {
			String aid = call.p.optString("aid");
			if (server.user(aid) == null) {
				return fail("没有这个用户");
			}
			JSONObject m = store(chats, call).put("aid", aid);
			unread.add(m.getString("id"));
			push(view(m, call.uid));
			return sent(m);
		});
		server.route("get_hd_chat_list2", call -> {
			String aid = call.p.optString("aid");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : chats) {
				if (call.uid.equals(partner(m, aid))) {
					mine.add(m);
				}
			}
			JSONArray d = new JSONArray();
			for (JSONObject m : page(mine, call.p)) {
				if (m.getString("aid").equals(call.uid)) {
					unread.remove(m.getString("id"));
				}
				d.put(view(m, aid));
			}
			return ok().put("d", d);
		});
		server.route("get_latest_hd_chat_list2", call -> {
			// The last message with each partner, partners in the order of their last message.
			Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
			for (JSONObject m : chats) {
				String other = partner(m, call.uid);
				if (other != null) {
					last.remove(other);
					last.put(other, m);
				}
			}
			JSONArray datas = new JSONArray();
			for (JSONObject m : page(new ArrayList<JSONObject>(last.values()), call.p)) {
				String other = partner(m, call.uid);
				int n = 0;
				for (JSONObject x : chats) {
					n += x.getString("suid").equals(other) && x.getString("aid").equals(call.uid) && unread.contains(x.getString("id")) ? 1 : 0;
				}
				JSONObject row = view(m, other).put("hdid", pair(call.uid, other)).put("voiceext", m.getString("vext")).put("unread", String.valueOf(n));
				datas.put(server.summary(row, m.getString("aid"), "a"));
			}
			return ok().put("datas", datas);
		});
		server.route("v2_add_hd_gchat3", call -> {
			JSONObject m = store(group(call), call);
			// The group's members are its star (aid) and the fans whose gifts built intimacy with the star.
			String star = call.p.optString("aid");
			for (String id : server.users.keySet()) {
				if (!id.equals(call.uid) && (id.equals(star) || server.game.intimacy(id, star) > 0)) {
					push(view(m, star).put("aid", id));
				}
			}
			return sent(m);
		});
		server.route("v2_get_hd_gchat_list3", call -> list(group(call), call.p, call.p.optString("aid")));
		server.route("v2_get_fans_list", call -> {
			// The players whose gifts built intimacy with the star, closest first.
			String star = call.p.optString("uid");
			List<JSONObject> fans = new ArrayList<JSONObject>();
			for (String id : server.users.keySet()) {
				int intimacy = server.game.intimacy(id, star);
				if (intimacy > 0) {
					fans.add(server.summary(new JSONObject().put("fansid", id).put("relvalue", String.valueOf(intimacy)), id, ""));
				}
			}
			fans.sort(Comparator.comparingInt((JSONObject f) -> -f.optInt("relvalue")).thenComparingLong(f -> f.optLong("fansid")));
			return ok().put("datas", new JSONArray(ranks(fans, call.p)));
		});
		server.route("v2_activity_list02", call -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject a : activities.values()) {
				if (a.getString("atype").equals(call.p.optString("type"))) {
					all.add(a);
				}
			}
			JSONArray d = new JSONArray();
			String now = now();
			for (JSONObject a : page(all, call.p)) {
				d.put(new JSONObject(a.toString()).put("flag", signups(a.getString("id")).containsKey(call.uid) ? "1" : "0")
						.put("state", now.compareTo(a.getString("begintime")) < 0 ? "0" : now.compareTo(a.getString("endtime")) <= 0 ? "1" : "2"));
			}
			return ok().put("d", d);
		});
		server.route("join_activity", call -> {
			String aid = call.p.optString("aid");
			if (!activities.containsKey(aid)) {
				return fail("没有这个活动");
			}
			if (signups(aid).containsKey(call.uid)) {
				return fail("您已经报名了");
			}
			String amid = server.newId();
			signups(aid).put(call.uid, amid);
			return ok().put("amid", amid);
		});
		// The activity's chat screens name it "acid", its sticker tabs "aid".
		server.route("add_hd_act", call -> {
			List<JSONObject> room = rooms.get(call.p.optString("acid", call.p.optString("aid")));
			return room == null ? fail("没有这个活动") : sent(store(room, call));
		});
		server.route("get_hd_act_list", call -> {
			String acid = call.p.optString("acid");
			List<JSONObject> room = rooms.get(acid);
			return room == null ? fail("没有这个活动") : list(room, call.p, acid);
		});
		server.route("add_hd_need", call -> sent(store(needs, call)));
		server.route("v2_get_sys_text_notice", call -> ok()
				.put("datas", new JSONArray(page(notices.getOrDefault(call.uid, new ArrayList<JSONObject>()), call.p))));
	}

	/** Stores a system notice for one account. */
	public void addNotice(String uid, String text) throws Exception {
		synchronized (server) {
			String id = server.newId();
			notices.computeIfAbsent(uid, k -> new ArrayList<JSONObject>())
					.add(new JSONObject().put("id", id).put("index", id).put("time", now()).put("content", text));
		}
	}

	/** Creates an activity of type atype (the list asks for type "1"); times are "yyyy-MM-dd HH:mm:ss". */
	public JSONObject addActivity(String atype, String title, String ruler, String photo, String begintime, String endtime) throws Exception {
		synchronized (server) {
			String id = server.newId();
			JSONObject a = new JSONObject().put("id", id).put("index", id).put("atype", atype).put("title", title)
					.put("ruler", ruler).put("photo", photo).put("begintime", begintime).put("endtime", endtime);
			activities.put(id, a);
			rooms.put(id, new ArrayList<JSONObject>());
			return a;
		}
	}

	/** What the push service does with a stored message: sends it to the device when its receiver (aid) is the
	 * player signed in there. */
	private static void push(JSONObject m) {
		if (m.optString("aid").equals(MyMsg.getInstance().getId())) {
			AnPush.deliver(RuntimeEnvironment.getApplication(), m.toString());
		}
	}

	/** Stores a message from the sender's request in a list, with the fields the chat screens send. */
	private JSONObject store(List<JSONObject> list, StubServer.Call call) throws Exception {
		JSONObject p = call.p;
		String id = server.newId();
		JSONObject m = new JSONObject().put("id", id).put("index", id).put("suid", call.uid).put("time", now())
				.put("rtype", p.optString("rtype", "0")).put("ctype", p.optString("ctype")).put("text", p.optString("text"))
				.put("photo", p.optString("photo")).put("voice", p.optString("voice"))
				.put("vext", p.optString("vext", p.optString("voiceext"))).put("length", p.optString("length", "0"))
				.put("ext", p.optString("ext")).put("giftag", p.optString("giftag"));
		list.add(m);
		return m;
	}

	private static JSONObject sent(JSONObject m) throws Exception {
		return ok().put("id", m.getString("id")).put("index", m.getString("index"));
	}

	/** A stored message as a chat list shows it: the sender's name and avatar, and acid = the chat it is read in. */
	private JSONObject view(JSONObject m, String acid) throws Exception {
		return server.summary(new JSONObject(m.toString()), m.getString("suid"), "su").put("acid", acid);
	}

	private JSONObject list(List<JSONObject> all, JSONObject p, String acid) throws Exception {
		JSONArray d = new JSONArray();
		for (JSONObject m : page(all, p)) {
			d.put(view(m, acid));
		}
		return ok().put("d", d);
	}

	private List<JSONObject> group(StubServer.Call call) {
		return groups.computeIfAbsent(call.p.optString("gtype") + ":" + call.p.optString("aid"), k -> new ArrayList<JSONObject>());
	}

	private Map<String, String> signups(String aid) {
		return joined.computeIfAbsent(aid, k -> new HashMap<String, String>());
	}

	/** The other party of a private message that uid took part in, else null. */
	private static String partner(JSONObject m, String uid) throws Exception {
		return m.getString("suid").equals(uid) ? m.getString("aid") : m.getString("aid").equals(uid) ? m.getString("suid") : null;
	}

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
	}
}
