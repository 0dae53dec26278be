// Part of the backend stand-in: player lists and rankings, follows, albums with intimacy locks, posts, praise and comments.
package stub.server;

import static stub.server.StubServer.fail;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.page;
import static stub.server.StubServer.ranks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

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
		/** {id, fid}, oldest first. */
		final List<String[]> photos = new ArrayList<String[]>();
		final Set<String> unlocked = new HashSet<String>();
	}

	private final StubServer server;
	/** Follows, oldest first: {id, follower, followed}. */
	private final List<String[]> follows = new ArrayList<String[]>();
	/** Posts and albums by id, oldest first. */
	private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	private final Map<String, Album> albums = new LinkedHashMap<String, Album>();

	ProfileApi(final StubServer server) {
		this.server = server;
		server.route("v2_recommend_assuser_list", call -> {
			// Players with a game role whom the caller does not follow: a tile opens the role's game page.
			List<JSONObject> list = ranked(byFans(), c -> !c.optString("id").equals(call.uid)
					&& relation(call.uid, c.optString("id")) == null && c.optJSONArray("glist").length() > 0);
			for (JSONObject c : list) {
				c.put("des", c.getString("signs")).put("rphoto", c.getString("poster")).put("sphoto", c.getString("header"));
			}
			return ok().put("datas", new JSONArray(ranks(list, call.p)));
		});
		server.route("v2_topassuserlist02", call -> {
			String type = call.p.optString("type");
			Comparator<JSONObject> order = "fhb".equals(type) ? Comparator.comparingLong((JSONObject c) -> -c.optLong("money"))
					: "xrb".equals(type) ? Comparator.comparingLong((JSONObject c) -> -c.optLong("id")) : byFans();
			return ok().put("datas", new JSONArray(ranks(ranked(order, c -> true), call.p)));
		});
		server.route("user_search_star_list", call -> {
			// Players by name, oldest first; the reply carries a fresh key, which the screen keeps.
			String name = call.p.optString("name").toLowerCase();
			List<JSONObject> list = ranked(Comparator.comparingLong((JSONObject c) -> c.optLong("id")),
					c -> c.optString("name").toLowerCase().contains(name));
			return ok().put("datas", new JSONArray(ranks(list, call.p))).put("k", server.issueKey(call.uid));
		});
		server.route("v2_set_relation", call -> {
			String other = call.p.optString("uid");
			String[] rel = relation(call.uid, other);
			if (!"1".equals(call.p.optString("type"))) {
				return follows.remove(rel) ? ok() : fail("还没有关注");
			}
			if (server.user(other) == null || other.equals(call.uid)) {
				return fail("用户不存在");
			}
			if (rel != null) {
				return fail("已经关注过了");
			}
			follow(call.uid, other);
			return ok();
		});
		server.route("v2_relation_list", call -> {
			boolean mine = "1".equals(call.p.optString("t"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String[] rel : follows) {
				if (rel[mine ? 1 : 2].equals(call.uid)) {
					String other = rel[mine ? 2 : 1];
					int atype = relation(other, call.uid) != null && relation(call.uid, other) != null ? 3 : mine ? 1 : 2;
					list.add(server.account.card(other).put("index", rel[0]).put("atype", atype));
				}
			}
			return ok().put("datas", new JSONArray(page(list, call.p)));
		});
		server.route("v2_albums_list", call -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Album a : albumsOf(call.p.optString("uid"))) {
				JSONObject o = new JSONObject().put("id", a.id).put("index", a.id).put("title", a.title)
						.put("limit", String.valueOf(a.limit)).put("unlock", visible(a, call.uid) ? "1" : "0");
				String cover = a.photos.isEmpty() ? null : a.photos.get(a.photos.size() - 1)[1];
				list.add(cover == null ? o : o.put("ltpid", cover).put("photo", cover));
			}
			return ok().put("datas", new JSONArray(page(list, call.p)));
		});
		server.route("v2_add_album", call -> {
			Album a = new Album();
			a.id = server.newId();
			a.uid = call.uid;
			if (!albumFields(a, call.p)) {
				return fail("请填写相册名称和亲密度");
			}
			albums.put(a.id, a);
			return ok();
		});
		server.route("v2_edit_album", call -> {
			Album a = albums.get(call.p.optString("albumid"));
			if (a == null || !a.uid.equals(call.uid)) {
				return fail("相册不存在");
			}
			return albumFields(a, call.p) ? ok() : fail("请填写相册名称和亲密度");
		});
		server.route("v2_album_photos", call -> {
			Album a = albums.get(call.p.optString("albumid"));
			if (a == null || !visible(a, call.uid)) {
				return fail(a == null ? "相册不存在" : "相册未解锁");
			}
			return ok().put("datas", new JSONArray(page(photos(List.of(a), call.uid), call.p)));
		});
		server.route("v2_add_album_photos", call -> {
			Album a = albums.get(call.p.optString("albumid"));
			JSONArray fids = call.p.optJSONArray("fids");
			if (a == null || !a.uid.equals(call.uid) || fids == null) {
				return fail("相册不存在");
			}
			for (int i = 0; i < fids.length(); i++) {
				a.photos.add(new String[] { server.newId(), fids.getString(i) });
			}
			return ok();
		});
		server.route("v2_user_allphoto_list", call -> ok()
				.put("datas", new JSONArray(page(photos(albumsOf(call.p.optString("uid")), call.uid), call.p))));
		server.route("v2_unlock_works", call -> {
			Album a = albums.get(call.p.optString("wid"));
			if (a == null) {
				return fail("相册不存在");
			}
			int intimacy = server.game.intimacy(call.uid, a.uid);
			if (!visible(a, call.uid) && intimacy < a.limit) {
				return fail("亲密度不足，需要" + a.limit + "，当前" + intimacy);
			}
			a.unlocked.add(call.uid);
			return ok();
		});
		// The caller's feed: its own posts and those of whom it follows; and one player's posts.
		server.route("v2_user_dyn_list", call -> feed(call, p -> p.uid.equals(call.uid) || relation(call.uid, p.uid) != null));
		server.route("v2_user_release_dyn_list", call -> feed(call, p -> p.uid.equals(call.p.optString("uid"))));
		server.route("v2_praise_dynamic", call -> {
			Post p = posts.get(call.p.optString("dyid"));
			if (p == null) {
				return fail("动态不存在");
			}
			if (!p.praises.add(call.uid)) {
				return fail("已经赞过了");
			}
			return ok().put("count", String.valueOf(p.praises.size()));
		});
		server.route("v2_dynamic_commentlist", call -> {
			Post p = posts.get(call.p.optString("dyid"));
			if (p == null) {
				return fail("动态不存在");
			}
			JSONArray datas = new JSONArray();
			for (JSONObject c : page(p.comments, call.p)) {
				datas.put(comment(c));
			}
			return ok().put("datas", datas);
		});
		server.route("v2_comment_dynamic", call -> {
			Post p = posts.get(call.p.optString("dyid"));
			String content = call.p.optString("content").trim();
			if (p == null || content.isEmpty()) {
				return fail(p == null ? "动态不存在" : "评论内容不能为空");
			}
			String puid = call.p.optString("puid");
			String id = server.newId();
			p.comments.add(new JSONObject().put("id", id).put("index", id).put("uid", call.uid).put("content", content)
					.put("puid", server.user(puid) == null ? p.uid : puid).put("time", StubServer.now()));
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
		p.time = StubServer.now();
		posts.put(p.id, p);
		return p;
	}

	/** The page of posts the request asks for, of those shown, as the caller sees them. */
	private JSONObject feed(StubServer.Call call, Predicate<Post> shown) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Post p : posts.values()) {
			if (shown.test(p)) {
				list.add(render(p, call.uid));
			}
		}
		return ok().put("datas", new JSONArray(page(list, call.p)));
	}

	/** A post as the feed rows read it; "photos" only when there are pictures (the rows parse its text form). */
	private JSONObject render(Post p, String viewer) throws Exception {
		JSONObject o = server.summary(new JSONObject().put("id", p.id).put("dyid", p.id).put("index", p.id).put("org", p.org)
				.put("uid", p.uid).put("time", p.time).put("content", p.content).put("voice", p.voice)
				.put("commentcount", String.valueOf(p.comments.size())).put("praisecount", String.valueOf(p.praises.size()))
				.put("prastate", p.praises.contains(viewer) ? "1" : "0"), p.uid, "u");
		if (p.puid != null) {
			server.summary(o.put("puid", p.puid), p.puid, "p");
		}
		JSONArray praises = new JSONArray();
		for (String uid : p.praises) {
			praises.put(server.summary(new JSONObject().put("uid", uid), uid, "u"));
		}
		JSONArray comments = new JSONArray();
		for (JSONObject c : p.comments) {
			comments.put(comment(c));
		}
		o.put("praiselist", praises).put("commentlist", comments);
		return p.photos.length() > 0 ? o.put("photos", p.photos) : o;
	}

	/** A comment (stored: id, index, uid, puid, content, time) with the names and avatars of its writer and of whom it answers. */
	private JSONObject comment(JSONObject c) throws Exception {
		return server.summary(server.summary(new JSONObject(c.toString()), c.getString("uid"), "u"), c.getString("puid"), "pu");
	}

	/** The cards of the players that keep accepts, with their follower counts, in the given order (ties: oldest first). */
	private List<JSONObject> ranked(Comparator<JSONObject> order, Predicate<JSONObject> keep) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : server.users.keySet()) {
			JSONObject c = server.account.card(id).put("fans", fans(id));
			if (keep.test(c)) {
				list.add(c);
			}
		}
		list.sort(order.thenComparingLong(c -> c.optLong("id")));
		return list;
	}

	private static Comparator<JSONObject> byFans() {
		return Comparator.comparingInt((JSONObject c) -> -c.optInt("fans")).thenComparingLong(c -> -c.optLong("meili"));
	}

	private int fans(String uid) {
		int n = 0;
		for (String[] rel : follows) {
			n += rel[2].equals(uid) ? 1 : 0;
		}
		return n;
	}

	private String[] relation(String from, String to) {
		for (String[] rel : follows) {
			if (rel[1].equals(from) && rel[2].equals(to)) {
				return rel;
			}
		}
		return null;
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

	private List<Album> albumsOf(String uid) {
		List<Album> list = new ArrayList<Album>();
		for (Album a : albums.values()) {
			if (a.uid.equals(uid)) {
				list.add(a);
			}
		}
		return list;
	}

	/** The photos of the albums the viewer may see, oldest first. */
	private static List<JSONObject> photos(List<Album> list, String viewer) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Album a : list) {
			if (visible(a, viewer)) {
				for (String[] photo : a.photos) {
					out.add(new JSONObject().put("id", photo[0]).put("index", photo[0]).put("fid", photo[1]));
				}
			}
		}
		out.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("id")));
		return out;
	}
}
