// Part of the backend stand-in: player lists and rankings, follows, albums with intimacy locks, posts, praise and comments.
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.server.StubServer.Call;

public class ProfileApi {

	private static class Post {
		String id, uid, org, content, time, puid, voice;
		final JSONArray photos = new JSONArray();
		final Set<String> praises = new LinkedHashSet<String>();
		final List<JSONObject> comments = new ArrayList<JSONObject>();
	}

	private static class Album {
		String id, uid, title;
		int limit;
		final List<String[]> photos = new ArrayList<String[]>();
		final Set<String> unlocked = new HashSet<String>();
	}

	private final StubServer server;
	/** Follows, oldest first: {id, follower, followed}. */
	private final List<String[]> follows = new ArrayList<String[]>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Album> albums = new ArrayList<Album>();

	ProfileApi(final StubServer server) {
		this.server = server;
		server.route("v2_recommend_assuser_list", call -> {
			// Players with a game role: a tile opens the role's game page.
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : ranked(byFans(), call.uid)) {
				if (c.getJSONArray("glist").length() > 0) {
					list.add(c.put("des", c.getString("signs")).put("rphoto", c.getString("poster")).put("sphoto", c.getString("header")));
				}
			}
			return page(call, list);
		});
		server.route("v2_topassuserlist02", call -> {
			String type = call.p.optString("type");
			Comparator<JSONObject> order = "fhb".equals(type) ? Comparator.comparingLong((JSONObject c) -> -c.optLong("money"))
					: "xrb".equals(type) ? Comparator.comparingLong((JSONObject c) -> -c.optLong("id")) : byFans();
			return page(call, ranked(order, null));
		});
		server.route("user_search_star_list", call -> {
			String name = call.p.optString("name").toLowerCase();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : ranked(Comparator.comparingLong((JSONObject c) -> c.optLong("id")), null)) {
				if (c.getString("name").toLowerCase().contains(name)) {
					list.add(c);
				}
			}
			return page(call, list).put("k", server.issueKey(call.uid));
		});
		server.route("v2_set_relation", call -> {
			String other = call.p.optString("uid");
			String[] rel = relation(call.uid, other);
			if (!"1".equals(call.p.optString("type"))) {
				return follows.remove(rel) ? ok() : fail("0", "还没有关注");
			}
			if (server.user(other) == null || other.equals(call.uid)) {
				return fail("0", "用户不存在");
			}
			if (rel != null) {
				return fail("0", "已经关注过了");
			}
			follow(call.uid, other);
			return ok();
		});
		server.route("v2_relation_list", call -> {
			boolean mine = "1".equals(call.p.optString("t"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String[] rel : newest(follows)) {
				if (rel[mine ? 1 : 2].equals(call.uid)) {
					String other = rel[mine ? 2 : 1];
					int atype = relation(other, call.uid) != null && relation(call.uid, other) != null ? 3 : mine ? 1 : 2;
					list.add(server.account.card(other).put("index", rel[0]).put("atype", atype));
				}
			}
			return page(call, list);
		});
		server.route("v2_albums_list", call -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Album a : newest(albums)) {
				if (a.uid.equals(call.p.optString("uid"))) {
					JSONObject o = new JSONObject().put("id", a.id).put("index", a.id).put("title", a.title)
							.put("limit", String.valueOf(a.limit)).put("unlock", visible(a, call.uid) ? "1" : "0");
					list.add(a.photos.isEmpty() ? o : o.put("ltpid", last(a.photos)[1]).put("photo", last(a.photos)[1]));
				}
			}
			return page(call, list);
		});
		server.route("v2_add_album", call -> {
			Album a = new Album();
			a.id = server.newId();
			a.uid = call.uid;
			if (!albumFields(a, call.p)) {
				return fail("0", "请填写相册名称和亲密度");
			}
			albums.add(a);
			return ok();
		});
		server.route("v2_edit_album", call -> {
			Album a = album(call.p.optString("albumid"));
			if (a == null || !a.uid.equals(call.uid)) {
				return fail("0", "相册不存在");
			}
			return albumFields(a, call.p) ? ok() : fail("0", "请填写相册名称和亲密度");
		});
		server.route("v2_album_photos", call -> {
			Album a = album(call.p.optString("albumid"));
			if (a == null || !visible(a, call.uid)) {
				return fail("0", a == null ? "相册不存在" : "相册未解锁");
			}
			return page(call, photos(Collections.singletonList(a), call.uid));
		});
		server.route("v2_add_album_photos", call -> {
			Album a = album(call.p.optString("albumid"));
			JSONArray fids = call.p.optJSONArray("fids");
			if (a == null || !a.uid.equals(call.uid) || fids == null) {
				return fail("0", "相册不存在");
			}
			for (int i = 0; i < fids.length(); i++) {
				a.photos.add(new String[] { server.newId(), fids.getString(i) });
			}
			return ok();
		});
		server.route("v2_user_allphoto_list", call -> {
			List<Album> own = new ArrayList<Album>();
			for (Album a : albums) {
				if (a.uid.equals(call.p.optString("uid"))) {
					own.add(a);
				}
			}
			return page(call, photos(own, call.uid));
		});
		server.route("v2_unlock_works", call -> {
			Album a = album(call.p.optString("wid"));
			if (a == null) {
				return fail("0", "相册不存在");
			}
			int intimacy = server.game.intimacy(call.uid, a.uid);
			if (!visible(a, call.uid) && intimacy < a.limit) {
				return fail("0", "亲密度不足，需要" + a.limit + "，当前" + intimacy);
			}
			a.unlocked.add(call.uid);
			return ok();
		});
		server.route("v2_user_dyn_list", call -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Post p : newest(posts)) {
				if (p.uid.equals(call.uid) || relation(call.uid, p.uid) != null) {
					list.add(render(p, call.uid));
				}
			}
			return page(call, list);
		});
		server.route("v2_user_release_dyn_list", call -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Post p : newest(posts)) {
				if (p.uid.equals(call.p.optString("uid"))) {
					list.add(render(p, call.uid));
				}
			}
			return page(call, list);
		});
		server.route("v2_praise_dynamic", call -> {
			Post p = post(call.p.optString("dyid"));
			if (p == null) {
				return fail("0", "动态不存在");
			}
			if (!p.praises.add(call.uid)) {
				return fail("0", "已经赞过了");
			}
			return ok().put("count", String.valueOf(p.praises.size()));
		});
		server.route("v2_dynamic_commentlist", call -> {
			Post p = post(call.p.optString("dyid"));
			if (p == null) {
				return fail("0", "动态不存在");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : newest(p.comments)) {
				list.add(comment(c));
			}
			return page(call, list);
		});
		server.route("v2_comment_dynamic", call -> {
			Post p = post(call.p.optString("dyid"));
			String content = call.p.optString("content").trim();
			if (p == null || content.isEmpty()) {
				return fail("0", p == null ? "动态不存在" : "评论内容不能为空");
			}
			String puid = call.p.optString("puid");
			p.comments.add(new JSONObject().put("id", server.newId()).put("uid", call.uid).put("content", content)
					.put("puid", server.user(puid) == null ? p.uid : puid).put("time", ChatApi.now()));
			return ok();
		});
	}

	/** Adds a written post (text, picture fids, a voice fid; each may be null) and answers it as its author sees it. */
	public JSONObject addPost(String uid, String text, String[] pictureFids, String voiceFid) throws Exception {
		synchronized (server) {
			Post p = newPost(uid, "edit", text == null ? "" : text);
			for (String fid : pictureFids == null ? new String[0] : pictureFids) {
				p.photos.put(fid);
			}
			p.voice = voiceFid;
			return render(p, uid);
		}
	}

	/** Makes one player follow another, as v2_set_relation type "1" does (with its "attention" post). */
	public void follow(String from, String to) {
		synchronized (server) {
			follows.add(new String[] { server.newId(), from, to });
			newPost(from, "attention", "").puid = to;
		}
	}

	private Post newPost(String uid, String org, String content) {
		Post p = new Post();
		p.id = server.newId();
		p.uid = uid;
		p.org = org;
		p.content = content;
		p.time = ChatApi.now();
		posts.add(p);
		return p;
	}

	/** A post as the feed rows read it; "photos" only when there are pictures (the rows parse its text form). */
	private JSONObject render(Post p, String viewer) throws Exception {
		JSONObject o = server.chat.summary(new JSONObject().put("id", p.id).put("dyid", p.id).put("index", p.id).put("org", p.org)
				.put("uid", p.uid).put("time", p.time).put("content", p.content).put("voice", p.voice)
				.put("commentcount", String.valueOf(p.comments.size())).put("praisecount", String.valueOf(p.praises.size()))
				.put("prastate", p.praises.contains(viewer) ? "1" : "0"), p.uid, "u");
		if (p.puid != null) {
			server.chat.summary(o.put("puid", p.puid), p.puid, "p");
		}
		JSONArray praises = new JSONArray();
		for (String uid : p.praises) {
			praises.put(server.chat.summary(new JSONObject().put("uid", uid), uid, "u"));
		}
		JSONArray comments = new JSONArray();
		for (JSONObject c : p.comments) {
			comments.put(comment(c));
		}
		o.put("praiselist", praises).put("commentlist", comments);
		return p.photos.length() > 0 ? o.put("photos", p.photos) : o;
	}

	/** A comment (stored: id, uid, puid, content, time) with the names and avatars of its writer and of whom it answers. */
	private JSONObject comment(JSONObject c) throws Exception {
		JSONObject o = new JSONObject(c.toString()).put("index", c.getString("id"));
		return server.chat.summary(server.chat.summary(o, c.getString("uid"), "u"), c.getString("puid"), "pu");
	}

	/** Every player in the given order, "index" = rank; with a viewer, only those other than the viewer it does not follow. */
	private List<JSONObject> ranked(Comparator<JSONObject> order, String viewer) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : server.users.keySet()) {
			if (viewer == null || !id.equals(viewer) && relation(viewer, id) == null) {
				list.add(server.account.card(id).put("fans", fans(id).size()));
			}
		}
		list.sort(order.thenComparingLong(c -> c.optLong("id")));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("index", String.valueOf(i + 1));
		}
		return list;
	}

	private static Comparator<JSONObject> byFans() {
		return Comparator.comparingInt((JSONObject c) -> -c.optInt("fans")).thenComparingLong(c -> -c.optLong("meili"));
	}

	/** The followers of a player, newest first. */
	private List<String> fans(String uid) {
		List<String> list = new ArrayList<String>();
		for (String[] rel : newest(follows)) {
			if (rel[2].equals(uid)) {
				list.add(rel[1]);
			}
		}
		return list;
	}

	private String[] relation(String from, String to) {
		for (String[] rel : follows) {
			if (rel[1].equals(from) && rel[2].equals(to)) {
				return rel;
			}
		}
		return null;
	}

	/** The page after the item whose "index" is the request's index ("0" or unknown: the first page), "count" long. */
	private static JSONObject page(Call call, List<JSONObject> items) throws Exception {
		int from = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).optString("index").equals(call.p.optString("index"))) {
				from = i + 1;
			}
		}
		JSONArray datas = new JSONArray();
		for (int i = from; i < items.size() && datas.length() < call.p.optInt("count", 10); i++) {
			datas.put(items.get(i));
		}
		return ok().put("datas", datas);
	}

	private static <T> List<T> newest(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	private boolean albumFields(Album a, JSONObject p) {
		String title = p.optString("title").trim();
		if (title.isEmpty() || !p.optString("limit").matches("[0-9]{1,9}")) {
			return false;
		}
		a.title = title;
		a.limit = Integer.parseInt(p.optString("limit"));
		return true;
	}

	private static boolean visible(Album a, String viewer) {
		return a.limit == 0 || a.uid.equals(viewer) || a.unlocked.contains(viewer);
	}

	/** The photos of the albums the viewer may see, newest first. */
	private static List<JSONObject> photos(List<Album> list, String viewer) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Album a : list) {
			if (visible(a, viewer)) {
				for (String[] photo : a.photos) {
					out.add(new JSONObject().put("id", photo[0]).put("index", photo[0]).put("fid", photo[1]));
				}
			}
		}
		out.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("id")));
		return out;
	}

	private Album album(String id) {
		for (Album a : albums) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}
}
