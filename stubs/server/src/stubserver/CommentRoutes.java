/*
 * The stand-in server's comments (data/comments.json, then what users write), the comment history and the app list.
 * Pages hold comments.json's pageSize comments: the newest tab pages by the last comment number, the best tab by page.
 * The history request carries no access token: its user is the one whose neoId the cheader names.
 * The paging, new items, likes, reports and deletion serve the wishes too (WishRoutes).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CommentRoutes {
	static class Comment {
		int no, tid, ano, userNo, good;
		String nickname, text, date;
		/** The users who liked, reported and hid it (userNo). */
		final Set<Integer> goods = new HashSet<>(), reports = new HashSet<>(), hidden = new HashSet<>();
	}

	static final List<Comment> comments = new ArrayList<>();
	static JsonObject data;
	static int pageSize;

	static void register() {
		StubServer.routes.put("api/plus/comment/newget.nhn", q -> newest(q, of(q), q.p("commentNo", 0), pageSize, CommentRoutes::page));
		StubServer.routes.put("api/plus/comment/getbest.nhn", q -> best(q, of(q), pageSize, CommentRoutes::page));
		StubServer.routes.put("api/plus/comment/write.nhn", CommentRoutes::write);
		StubServer.routes.put("api/plus/comment/good.nhn", q -> good(q.user(), find(q)));
		StubServer.routes.put("api/plus/comment/delete.nhn", q -> delete(q.user(), comments, find(q), "Only your own comments can be deleted."));
		StubServer.routes.put("api/plus/report/commentCheck.nhn", q -> report(q.user(), find(q)));
		StubServer.routes.put("api/plus/comment/block.nhn", CommentRoutes::block);
		StubServer.routes.put("api/plus/common/comment/get.nhn", CommentRoutes::history);
		StubServer.routes.put("api/plus/setting/app.nhn", CommentRoutes::apps);
	}

	static void load() throws IOException {
		data = StubServer.read("comments.json").getAsJsonObject();
		pageSize = data.get("pageSize").getAsInt();
		comments.clear();
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject o = e.getAsJsonObject();
			Comment c = read(new Comment(), o, comments);
			c.ano = o.get("ano").getAsInt();
			comments.add(c);
		}
	}

	/** A comment's or a wish's fields from its data, numbered after those already in its list. */
	static <T extends Comment> T read(T c, JsonObject o, List<? extends Comment> list) {
		c.no = list.size() + 1;
		c.tid = o.get("tid").getAsInt();
		c.userNo = o.get("userNo").getAsInt();
		c.nickname = StubServer.s(o, "nickname");
		c.text = StubServer.s(o, "text");
		c.date = StubServer.s(o, "date");
		c.good = o.get("good").getAsInt();
		return c;
	}

	/** The episode's comments, but those the request's user has hidden. */
	static List<Comment> of(StubServer.Req q) {
		return comments.stream().filter(c -> c.tid == q.p("titleNo", 0) && c.ano == q.p("articleNo", 0) && (q.user == null || !c.hidden.contains(q.user.userNo)))
				.collect(Collectors.toList());
	}

	static JsonObject json(StubServer.Req q, Comment c) {
		return StubServer.obj("imgUrl", q.td() + StubServer.img(80, 80, "8899aa"), "date", c.date, "commentText", c.text, "nickname", c.nickname,
				"goodCnt", c.good, "commentNo", c.no, "userNo", c.userNo, "self", q.user != null && q.user.userNo == c.userNo);
	}

	/** One page of an episode's comments as CommentListVO reads it. */
	static JsonObject page(StubServer.Req q, List<Comment> all, List<Comment> page, int pageNo, boolean more) {
		JsonArray list = new JsonArray();
		for (Comment c : page) list.add(json(q, c));
		int last = page.isEmpty() ? 0 : page.get(page.size() - 1).no;
		return StubServer.obj("serverDate", now(), "totalPageCnt", Math.max(1, (all.size() + pageSize - 1) / pageSize), "currentPageNo", pageNo,
				"authChk", data.get("mailAuthRequired").getAsBoolean() ? "Y" : "N", "totalCnt", all.size(), "moreData", more ? "Y" : "N",
				"cmtapprove", "Y", "cmtenable", wroteOnce(q) ? "N" : "Y", "lastCommentNo", last, "reqCommentNo", q.p("commentNo", 0), "list", list);
	}

	/** One page of a list as the app reads it: the episode's comments (page) or the title's wishes (WishRoutes.page). */
	interface Page<T> { JsonObject of(StubServer.Req q, List<T> all, List<T> page, int pageNo, boolean more); }

	/** The newest first, from below the last number the app has (0: from the newest). */
	static <T extends Comment> JsonElement newest(StubServer.Req q, List<T> all, int from, int pageSize, Page<T> out) {
		all.sort(Comparator.comparingInt((Comment c) -> c.no).reversed());
		List<T> rest = all.stream().filter(c -> from == 0 || c.no < from).collect(Collectors.toList());
		List<T> page = rest.subList(0, Math.min(pageSize, rest.size()));
		return out.of(q, all, page, (all.size() - rest.size()) / pageSize + 1, rest.size() > page.size());
	}

	/** The most liked first, by page from 1. */
	static <T extends Comment> JsonElement best(StubServer.Req q, List<T> all, int pageSize, Page<T> out) {
		all.sort(Comparator.comparingInt((Comment c) -> c.good).reversed().thenComparing(Comparator.comparingInt((Comment c) -> c.no).reversed()));
		int pageNo = Math.max(1, q.p("page", 1)), from = Math.min(all.size(), (pageNo - 1) * pageSize);
		List<T> page = all.subList(from, Math.min(all.size(), from + pageSize));
		return out.of(q, all, page, pageNo, from + page.size() < all.size());
	}

	static StubServer.Account member(StubServer.Req q) throws StubServer.Fail {
		if (q.user().guest) throw new StubServer.Fail(401, "Please log in to write comments.");
		return q.user;
	}

	static Comment find(StubServer.Req q) throws StubServer.Fail {
		return find(comments, q.p("commentNo", 0), "The comment was deleted.");
	}

	static <T extends Comment> T find(List<T> all, int no, String gone) throws StubServer.Fail {
		for (T c : all) if (c.no == no) return c;
		throw new StubServer.Fail(404, gone);
	}

	/** An official episode takes one comment per member: once written, its pages say cmtenable N and a second comment is refused. */
	static boolean wroteOnce(StubServer.Req q) {
		JsonObject t = StubServer.titleById(q.p("titleNo", 0));
		return q.user != null && t != null && StubServer.s(t, "kind").equals("official")
				&& comments.stream().anyMatch(c -> c.tid == q.p("titleNo", 0) && c.ano == q.p("articleNo", 0) && c.userNo == q.user.userNo);
	}

	static JsonElement write(StubServer.Req q) throws StubServer.Fail {
		StubServer.Account a = member(q);
		String text = q.p("comment").trim();
		if (text.isEmpty()) throw new StubServer.Fail(400, "Please write a comment.");
		if (StubServer.titleById(q.p("titleNo", 0)) == null) throw new StubServer.Fail(404, "No such title.");
		if (wroteOnce(q)) throw new StubServer.Fail(400, "You have commented on this episode already.");
		return StubServer.obj("commentNo", add(comments, new Comment(), q, a, text).no);
	}

	/** A member's new comment or wish (the request's titleNo and articleNo, none for a wish), numbered after the list's last, added to it. */
	static <T extends Comment> T add(List<T> list, T c, StubServer.Req q, StubServer.Account a, String text) {
		c.no = list.stream().mapToInt(x -> x.no).max().orElse(0) + 1;
		c.tid = q.p("titleNo", 0);
		c.ano = q.p("articleNo", 0);
		c.userNo = a.userNo;
		c.nickname = a.nickname;
		c.text = text;
		c.date = now();
		list.add(c);
		return c;
	}

	/** A like counts once per user; a repeated one is answered without goodCnt, so the app shows no change. */
	static JsonElement good(StubServer.Account a, Comment c) {
		if (!c.goods.add(a.userNo)) return new JsonObject();
		return StubServer.obj("goodCnt", ++c.good);
	}

	static JsonElement delete(StubServer.Account a, List<? extends Comment> all, Comment c, String refused) throws StubServer.Fail {
		if (c.userNo != a.userNo) throw new StubServer.Fail(403, refused);
		all.remove(c);
		return new JsonObject();
	}

	/** result 0: reported now (a wish's report page may open); 1: this user had reported it already. */
	static JsonElement report(StubServer.Account a, Comment c) {
		return StubServer.obj("result", c.reports.add(a.userNo) ? 0 : 1);
	}

	/** Hides the comment from this user's lists; a second time is refused (the app says it is hidden already). */
	static JsonElement block(StubServer.Req q) throws StubServer.Fail {
		if (!find(q).hidden.add(q.user().userNo)) throw new StubServer.Fail(400, "This comment is hidden already.");
		return new JsonObject();
	}

	/** The user's comments (another user's with userNo), newest first, below the comicCNo cursor, with their titles and episodes. */
	static JsonElement history(StubServer.Req q) throws StubServer.Fail {
		q.userByNeoId();
		int userNo = q.p("userNo", 0) != 0 ? q.p("userNo", 0) : q.user().userNo;
		int before = q.p("comicCNo", 0);
		JsonArray list = new JsonArray();
		comments.stream().filter(c -> c.userNo == userNo && (before == 0 || c.no < before)).sorted(Comparator.comparingInt((Comment c) -> c.no).reversed()).forEach(c -> {
			JsonObject t = StubServer.titleById(c.tid), o = json(q, c);
			o.addProperty("titlename", t == null ? "" : StubServer.s(t, "name"));
			o.addProperty("articlename", t == null ? "" : episodeName(t, c.ano));
			o.addProperty("articleNo", c.ano);
			o.addProperty("titleNo", c.tid);
			// TLEV01: an official title (CommentHistoryInfoListVO), so the row opens the official title page
			o.addProperty("level", t != null && StubServer.s(t, "kind").equals("official") ? "TLEV01" : "TLEV02");
			list.add(o);
		});
		return StubServer.obj("totalPageCnt", 1, "currentPageNo", 1, "list", list);
	}

	static String episodeName(JsonObject t, int ano) {
		for (JsonElement e : t.getAsJsonArray("episodes")) if (e.getAsJsonObject().get("no").getAsInt() == ano) return StubServer.s(e.getAsJsonObject(), "name");
		return "";
	}

	static JsonElement apps(StubServer.Req q) {
		JsonArray items = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("apps")) {
			JsonObject a = e.getAsJsonObject();
			items.add(StubServer.obj("sno", items.size() + 1, "bannerNo", items.size() + 1, "bannerLink1", StubServer.s(a, "link"), "bannerLink2", "",
					"bannerFileName", "", "memo", StubServer.s(a, "name"), "target", "BROWSER", "memo2", StubServer.s(a, "text"),
					"memo3", StubServer.s(a, "scheme"), "bannerShow", "Y", "typeApp", "A", "bannerImgUrl", StubServer.img(120, 120, StubServer.s(a, "color"))));
		}
		return StubServer.obj("td", q.td(), "items", items);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
