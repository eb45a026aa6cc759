/*
 * Stand-in server: the older profile pages' lists (AccountApi), each computed from a user's state: its favourites, the
 * episodes it liked (ReaderRoutes), the episodes it shared (the share dialog's plus/event/snsShare.nhn, kept here), the
 * replies to its comments (data/replies.json) and its profile's counts. A user is named by userNo; an unknown one has
 * empty lists. Lists page by a cursor, the place of the next item ("" from the start).
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OlderAccountRoutes {
	static final int PAGE = 20;
	/** The episodes each account shared ("tid:no", oldest first) and when. */
	static final Map<Account, Map<String, String>> shares = new HashMap<>();
	/** Replies to comments: comment (its number), userNo, nickname, text, date. */
	static JsonArray replies;

	static void register() {
		try {
			replies = read("replies.json").getAsJsonObject().getAsJsonArray("replies");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		routes.put("api/plus/event/snsShare.nhn", OlderAccountRoutes::share);
		routes.put("api/favorite/get.nhn", OlderAccountRoutes::favourites);
		routes.put("api/user/profile.nhn", OlderAccountRoutes::profile);
		routes.put("api/user/recommend.nhn", q -> page(q, liked(account(q))));
		routes.put("api/user/share.nhn", q -> page(q, shared(account(q))));
		routes.put("api/user/reply.nhn", q -> page(q, replies(q.p("userNo", 0), 0)));
		routes.put("api/comment/reply.nhn", q -> obj("items", replies(0, q.p("commentNo", 0))));
	}

	static Account account(Req q) {
		for (Account a : byToken.values()) if (a.userNo == q.p("userNo", 0)) return a;
		return null;
	}

	/** The share dialog shares a title: kept as the episode the account read last in it, else its first one. */
	static JsonElement share(Req q) throws Fail {
		Account a = q.user();
		JsonObject t = titleById(q.p("titleNo", 0));
		if (t == null) throw new Fail(404, "No such title.");
		String episode = t.get("tid") + ":" + t.getAsJsonArray("episodes").get(0).getAsJsonObject().get("no");
		for (String read : a.read) if (read.startsWith(t.get("tid") + ":")) episode = read;
		Map<String, String> mine = shares.computeIfAbsent(a, k -> new LinkedHashMap<>());
		mine.remove(episode);
		mine.put(episode, CommentRoutes.now());
		return new JsonObject();
	}

	/** An episode ("tid:no") as the lists' items read it: titleNo, articleNo, the title's name and the episode's. */
	static JsonObject episode(String key) {
		String[] k = key.split(":");
		JsonObject t = titleById(Integer.parseInt(k[0]));
		return obj("titleNo", t.get("tid"), "articleNo", Integer.parseInt(k[1]), "title", s(t, "name"), "subtitle", CommentRoutes.episodeName(t, Integer.parseInt(k[1])));
	}

	/** The episodes the account liked in the reader, by title and episode. */
	static List<JsonObject> liked(Account a) {
		List<JsonObject> out = new ArrayList<>();
		if (a == null) return out;
		ReaderRoutes.given.getOrDefault(a, Map.of()).keySet().stream().filter(k -> k.startsWith("like ")).map(k -> k.substring(5).split(":"))
				.sorted(Comparator.comparingInt((String[] k) -> Integer.parseInt(k[0])).thenComparingInt(k -> Integer.parseInt(k[1])))
				.forEach(k -> out.add(episode(k[0] + ":" + k[1])));
		return out;
	}

	/** The episodes the account shared, the latest first. */
	static List<JsonObject> shared(Account a) {
		List<JsonObject> out = new ArrayList<>();
		if (a == null) return out;
		shares.getOrDefault(a, Map.of()).forEach((key, date) -> {
			JsonObject item = episode(key);
			item.addProperty("userNo", a.userNo);
			item.addProperty("date", date);
			out.add(0, item);
		});
		return out;
	}

	/** The replies to a user's comments (userNo) or to one comment (commentNo), the latest first. */
	static List<JsonObject> replies(int userNo, int commentNo) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : replies) {
			JsonObject r = e.getAsJsonObject();
			for (CommentRoutes.Comment c : CommentRoutes.comments) {
				if (c.no != r.get("comment").getAsInt() || (userNo != 0 ? c.userNo != userNo : c.no != commentNo)) continue;
				JsonObject t = titleById(c.tid);
				out.add(obj("userNo", r.get("userNo"), "titleNo", c.tid, "articleNo", c.ano, "commentNo", c.no, "date", s(r, "date"),
						"title", userNo != 0 ? s(t, "name") : s(r, "nickname"), "contents", s(r, "text")));
			}
		}
		out.sort(Comparator.comparing((JsonObject o) -> s(o, "date")).reversed());
		return out;
	}

	/** One page of a list, from the cursor's place; the next cursor is the place after it. */
	static JsonElement page(Req q, List<JsonObject> all) {
		int from = Math.min(all.size(), Math.max(0, q.p("cursor", 0))), to = Math.min(all.size(), from + PAGE);
		return obj("items", all.subList(from, to), "nextCursor", String.valueOf(to));
	}

	static JsonElement favourites(Req q) {
		JsonArray items = new JsonArray();
		Account a = account(q);
		if (a != null) for (int tid : a.favourites) {
			JsonObject t = titleById(tid);
			items.add(obj("titleNo", tid, "title", s(t, "name"), "subtitle", s(t, "author"), "count", t.getAsJsonArray("episodes").size()));
		}
		return obj("items", items);
	}

	/** The profile header: the user's name and picture, and the numbers of its comments, liked and shared episodes. */
	static JsonElement profile(Req q) {
		Account a = account(q);
		int userNo = q.p("userNo", 0), comments = 0;
		String nickname = a == null ? "" : a.nickname;
		for (CommentRoutes.Comment c : CommentRoutes.comments) {
			if (c.userNo != userNo) continue;
			comments++;
			if (a == null) nickname = c.nickname;
		}
		return obj("nickname", nickname, "gender", a == null ? "" : a.sex, "thumbnailUrl", a == null ? "" : a.profileImage,
				"commentCount", comments, "recommendCount", liked(a).size(), "shareCount", shared(a).size());
	}
}
