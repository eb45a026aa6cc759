/*
 * Stand-in server: the wish event of the older screens (ui/wishevent). Members write wishes on a title; the lists are
 * the newest (by the last wish number the app has), the most liked (by page) and those the editors answered.
 * data/wishes.json holds the page size, the editors' name and the wishes (with the editors' answers) there at start;
 * what users write is kept beside them, with the account's userNo and nickname. A wish is a CommentRoutes.Comment
 * with the editors' answer: CommentRoutes' paging, new items, likes, reports and deletion serve it.
 */
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.routes;
import static stubserver.StubServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer.Account;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class WishRoutes {
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), SERVER = DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss");

	/** A comment on a title (no episode) with the editors' answer and when it came. */
	static class Wish extends CommentRoutes.Comment {
		String answer = "";
		LocalDateTime answered;
	}

	static final List<Wish> wishes = new ArrayList<>();
	static JsonObject data;
	static int pageSize;

	static void register() {
		routes.put("api/wish/write.nhn", WishRoutes::write);
		routes.put("api/wish/get.nhn", q -> CommentRoutes.newest(q, of(q, false), q.p("wishNo", 0), pageSize, WishRoutes::page));
		routes.put("api/wish/rget.nhn", q -> CommentRoutes.newest(q, of(q, true), q.p("wishNo", 0), pageSize, WishRoutes::page));
		routes.put("api/wish/getbest.nhn", q -> CommentRoutes.best(q, of(q, false), pageSize, WishRoutes::page));
		routes.put("api/wish/delete.nhn", WishRoutes::delete);
		routes.put("api/wish/good.nhn", q -> CommentRoutes.good(q.user(), find(q)));
		routes.put("api/report/wishCheck.nhn", q -> CommentRoutes.report(q.user(), find(q)));
	}

	static void load() throws IOException {
		data = StubServer.read("wishes.json").getAsJsonObject();
		pageSize = data.get("pageSize").getAsInt();
		wishes.clear();
		for (JsonElement e : data.getAsJsonArray("wishes")) {
			JsonObject o = e.getAsJsonObject();
			Wish w = CommentRoutes.read(new Wish(), o, wishes);
			if (o.has("answer")) {
				w.answer = s(o, "answer");
				w.answered = LocalDateTime.parse(s(o, "answered"), DATE);
			}
			wishes.add(w);
		}
	}

	/** The title's wishes (answered ones only, for the editors' tab). */
	static List<Wish> of(Req q, boolean answered) {
		return wishes.stream().filter(w -> w.tid == q.p("titleNo", 0) && (!answered || w.answered != null)).collect(Collectors.toList());
	}

	static JsonObject json(Req q, Wish w) {
		JsonArray answers = new JsonArray();
		if (w.answered != null) {
			answers.add(obj("imgUrl", q.td() + StubServer.img(80, 80, "2c3e50"), "date", w.answered.format(DATE), "wishtype", "answer",
					"wishtext", w.answer, "nickname", s(data, "editors"), "rescnt", 0, "p_wishno", w.no, "userno", 0, "goodcnt", 0, "wishno", 0, "adminresflg", "Y"));
		}
		return obj("imgUrl", q.td() + StubServer.img(80, 80, "8899aa"), "date", w.date, "wishtype", "wish", "wishtext", w.text,
				"nickname", w.nickname, "rescnt", answers.size(), "p_wishno", 0, "userno", w.userNo, "goodcnt", w.good, "wishno", w.no,
				"self", q.user != null && q.user.userNo == w.userNo, "adminresflg", w.answered != null ? "Y" : "N", "childlist", answers);
	}

	/** One page as WishListVO reads it; latestresdt is the editors' latest answer on the title. */
	static JsonObject page(Req q, List<Wish> all, List<Wish> page, int pageNo, boolean more) {
		JsonArray list = new JsonArray();
		for (Wish w : page) list.add(json(q, w));
		String latest = wishes.stream().filter(w -> w.tid == q.p("titleNo", 0) && w.answered != null).map(w -> w.answered)
				.max(Comparator.naturalOrder()).map(d -> d.format(SERVER)).orElse("");
		return obj("serverDate", LocalDateTime.now().format(SERVER), "totalPageCnt", Math.max(1, (all.size() + pageSize - 1) / pageSize),
				"currentPageNo", pageNo, "authChk", CommentRoutes.data.get("mailAuthRequired").getAsBoolean() ? "Y" : "N", "totalCnt", all.size(),
				"reqWishNo", q.p("wishNo", 0), "lastWishNo", page.isEmpty() ? 0 : page.get(page.size() - 1).no, "imgdomain", q.td(),
				"moreData", more ? "Y" : "N", "list", list, "latestresdt", latest);
	}

	/** A member's wish on a title. */
	static JsonElement write(Req q) throws Fail {
		Account a = q.user();
		if (a.guest) throw new Fail(401, "Please register to post a wish.");
		String text = q.p("wish").trim();
		if (text.isEmpty()) throw new Fail(400, "Please write your wish.");
		TitleRoutes.title(q);
		return obj("wishNo", CommentRoutes.add(wishes, new Wish(), q, a, text).no);
	}

	/** Deletes the account's own wish. The app reads the answer as a wish list (TYPE_WISH): the title's newest wishes after it. */
	static JsonElement delete(Req q) throws Fail {
		Wish w = find(q);
		CommentRoutes.delete(q.user(), wishes, w, "Only your own wishes can be deleted.");
		q.p.put("titleNo", String.valueOf(w.tid));
		q.p.remove("wishNo");
		return CommentRoutes.newest(q, of(q, false), 0, pageSize, WishRoutes::page);
	}

	static Wish find(Req q) throws Fail {
		return CommentRoutes.find(wishes, q.p("wishNo", 0), "The wish was deleted.");
	}
}
