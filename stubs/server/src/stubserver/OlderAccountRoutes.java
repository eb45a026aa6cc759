/*
 * Stand-in server: the older profile pages' lists (AccountApi), each computed from a user's state: its favourites, the
 * episodes it liked (ReaderRoutes), the episodes it shared (the share dialog's plus/event/snsShare.nhn, kept here), the
 * replies to its comments (data/replies.json) and its profile's counts. A user is named by userNo; an unknown one has
 * empty lists. Lists page by a cursor, the place of the next item ("" from the start). Also the older favourite's add and
 * delete, and the notice centre: the replies to the account's comments, each opening its comment's thread.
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
	/**
	 * Replies to comments: the comment (its number in comments.json, or a member's mail, titleNo and articleNo: that
	 * member's latest comment on the episode), the replier's userNo and nickname, text, date (none: the comment's).
	 */
	static JsonArray replies;

	static void register() {
		try {
			replies = read("replies.json").getAsJsonObject().getAsJsonArray("replies");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		routes.put("api/plus/event/snsShare.nhn", OlderAccountRoutes::share);
		routes.put("api/favorite/get.nhn", OlderAccountRoutes::favourites);
		routes.put("api/favorite/add.nhn", q -> favourite(q, true));
		routes.put("api/favorite/delete.nhn", q -> favourite(q, false));
		routes.put("api/user/profile.nhn", OlderAccountRoutes::profile);
		routes.put("api/user/recommend.nhn", q -> page(q, liked(account(q))));
		routes.put("api/user/share.nhn", q -> page(q, shared(account(q))));
		routes.put("api/user/reply.nhn", q -> page(q, replies(q.p("userNo", 0), 0)));
		routes.put("api/comment/reply.nhn", q -> obj("items", replies(0, q.p("commentNo", 0))));
		routes.put("api/notice/center.nhn", OlderAccountRoutes::notices);
		routes.put("api/comment/get.nhn", q -> comment(CommentRoutes.find(q)));
		routes.put("api/comment/group.nhn", q -> {
			if (replies(0, q.p("groupNo", 0)).isEmpty()) throw new Fail(404, "This conversation is no longer available.");
			return new JsonObject();
		});
	}

	static Account account(Req q) {
		return account(q.p("userNo", 0));
	}

	static Account account(int userNo) {
		for (Account a : byToken.values()) if (a.userNo == userNo) return a;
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

	/** The comment a reply answers (none: null). */
	static CommentRoutes.Comment answered(JsonObject r) {
		CommentRoutes.Comment found = null;
		for (CommentRoutes.Comment c : CommentRoutes.comments) {
			Account author = account(c.userNo);
			if (r.has("comment") ? c.no == r.get("comment").getAsInt() : c.tid == r.get("titleNo").getAsInt()
					&& c.ano == r.get("articleNo").getAsInt() && author != null && author.email.equals(s(r, "member"))) found = c;
		}
		return found;
	}

	/** The replies to a user's comments (userNo) or to one comment (commentNo), the latest first. */
	static List<JsonObject> replies(int userNo, int commentNo) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : replies) {
			JsonObject r = e.getAsJsonObject();
			CommentRoutes.Comment c = answered(r);
			if (c == null || (userNo != 0 ? c.userNo != userNo : c.no != commentNo)) continue;
			JsonObject t = titleById(c.tid);
			out.add(obj("userNo", r.get("userNo"), "nickname", s(r, "nickname"), "titleNo", c.tid, "articleNo", c.ano, "commentNo", c.no,
					"date", r.has("date") ? s(r, "date") : c.date, "title", userNo != 0 ? s(t, "name") : s(r, "nickname"), "contents", s(r, "text")));
		}
		out.sort(Comparator.comparing((JsonObject o) -> s(o, "date")).reversed());
		return out;
	}

	/** One page of a list, from the cursor's place; the next cursor is the place after it. */
	static JsonElement page(Req q, List<JsonObject> all) {
		return page(q, all, "cursor", "nextCursor");
	}

	static JsonElement page(Req q, List<JsonObject> all, String key, String nextKey) {
		int from = Math.min(all.size(), Math.max(0, q.p(key, 0))), to = Math.min(all.size(), from + PAGE);
		return obj("items", all.subList(from, to), nextKey, String.valueOf(to));
	}

	/**
	 * The notice centre (NoticeEntry): a row for each reply to the account's comments, the latest first, paged by nextKey;
	 * its group is the comment's thread of replies, numbered as the comment.
	 */
	static JsonElement notices(Req q) throws Fail {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject r : replies(q.user().userNo, 0))
			rows.add(obj("type", "reply", "commentNo", r.get("commentNo"), "groupNo", r.get("commentNo"), "titleNo", r.get("titleNo"),
					"articleNo", r.get("articleNo"), "message", s(r, "nickname") + " replied on " + s(r, "title") + ": " + s(r, "contents")));
		return page(q, rows, "nextKey", "nextKey");
	}

	/** A comment as the notice centre asks it (CommentInfo): its group is its thread of replies, 0 while it has none. */
	static JsonElement comment(CommentRoutes.Comment c) {
		return obj("commentNo", c.no, "groupNo", replies(0, c.no).isEmpty() ? 0 : c.no, "contents", c.text);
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

	/**
	 * The older favourite's add and delete, on the favourites the plus routes keep: a title that is already one (added) or
	 * not one (deleted) is refused with 403, which the older app takes as done.
	 */
	static JsonElement favourite(Req q, boolean add) throws Fail {
		for (String no : q.p("titleNo").split(","))
			if (!no.isBlank() && q.user().favourites.contains(TitleRoutes.number(no)) == add)
				throw new Fail(403, add ? "This title is already a favourite." : "This title is not a favourite.");
		return TitleRoutes.favourite(q, add);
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
