/*
 * Stand-in server: the wish event of the older screens (ui/wishevent). Members write wishes on a title; the lists are
 * the newest (by the last wish number the app has), the most liked (by page) and those the editors answered.
 * data/wishes.json holds the page size, the editors' name and the wishes (with the editors' answers) there at start;
 * what users write is kept beside them, with the account's userNo and nickname.
 */
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.routes;
import static stubserver.StubServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer.Account;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class WishRoutes {
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), SERVER = DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss");

	static class Wish {
		int no, tid, userNo, good;
		String nickname, text, answer = "";
		LocalDateTime date, answered;
		/** The users who liked and reported it (userNo). */
		final Set<Integer> goods = new HashSet<>(), reports = new HashSet<>();
	}

	static final List<Wish> wishes = new ArrayList<>();
	static JsonObject data;

	static void register() {
		routes.put("api/wish/write.nhn", WishRoutes::write);
		routes.put("api/wish/get.nhn", q -> newest(q, false));
		routes.put("api/wish/rget.nhn", q -> newest(q, true));
		routes.put("api/wish/getbest.nhn", WishRoutes::best);
		routes.put("api/wish/delete.nhn", WishRoutes::delete);
		routes.put("api/wish/good.nhn", WishRoutes::good);
		routes.put("api/report/wishCheck.nhn", WishRoutes::report);
	}

	static JsonObject data() {
		if (data != null) return data;
		try {
			data = StubServer.read("wishes.json").getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JsonElement e : data.getAsJsonArray("wishes")) {
			JsonObject o = e.getAsJsonObject();
			Wish w = new Wish();
			w.no = wishes.size() + 1;
			w.tid = o.get("tid").getAsInt();
			w.userNo = o.get("userNo").getAsInt();
			w.nickname = s(o, "nickname");
			w.text = s(o, "text");
			w.date = LocalDateTime.parse(s(o, "date"), DATE);
			w.good = o.get("good").getAsInt();
			if (o.has("answer")) {
				w.answer = s(o, "answer");
				w.answered = LocalDateTime.parse(s(o, "answered"), DATE);
			}
			wishes.add(w);
		}
		return data;
	}

	/** The title's wishes (answered ones only, for the editors' tab), newest first. */
	static List<Wish> of(Req q, boolean answered) {
		data();
		return wishes.stream().filter(w -> w.tid == q.p("titleNo", 0) && (!answered || w.answered != null))
				.sorted(Comparator.comparingInt((Wish w) -> w.no).reversed()).collect(Collectors.toList());
	}

	static JsonObject json(Req q, Wish w) {
		JsonArray answers = new JsonArray();
		if (w.answered != null) {
			answers.add(obj("imgUrl", q.td() + StubServer.img(80, 80, "2c3e50"), "date", w.answered.format(DATE), "wishtype", "answer",
					"wishtext", w.answer, "nickname", s(data(), "editors"), "rescnt", 0, "p_wishno", w.no, "userno", 0, "goodcnt", 0, "wishno", 0, "adminresflg", "Y"));
		}
		return obj("imgUrl", q.td() + StubServer.img(80, 80, "8899aa"), "date", w.date.format(DATE), "wishtype", "wish", "wishtext", w.text,
				"nickname", w.nickname, "rescnt", answers.size(), "p_wishno", 0, "userno", w.userNo, "goodcnt", w.good, "wishno", w.no,
				"self", q.user != null && q.user.userNo == w.userNo, "adminresflg", w.answered != null ? "Y" : "N", "childlist", answers);
	}

	/** One page as WishListVO reads it; latestresdt is the editors' latest answer on the title. */
	static JsonObject page(Req q, List<Wish> all, List<Wish> page, int pageNo, boolean more) {
		int pageSize = data().get("pageSize").getAsInt();
		JsonArray list = new JsonArray();
		for (Wish w : page) list.add(json(q, w));
		String latest = wishes.stream().filter(w -> w.tid == q.p("titleNo", 0) && w.answered != null).map(w -> w.answered)
				.max(Comparator.naturalOrder()).map(d -> d.format(SERVER)).orElse("");
		return obj("serverDate", LocalDateTime.now().format(SERVER), "totalPageCnt", Math.max(1, (all.size() + pageSize - 1) / pageSize),
				"currentPageNo", pageNo, "authChk", CommentRoutes.data.get("mailAuthRequired").getAsBoolean() ? "Y" : "N", "totalCnt", all.size(),
				"reqWishNo", q.p("wishNo", 0), "lastWishNo", page.isEmpty() ? 0 : page.get(page.size() - 1).no, "imgdomain", q.td(),
				"moreData", more ? "Y" : "N", "list", list, "latestresdt", latest);
	}

	/** The newest first, from below the last wish number the app has (0: from the newest). */
	static JsonElement newest(Req q, boolean answered) {
		List<Wish> all = of(q, answered);
		int from = q.p("wishNo", 0), pageSize = data().get("pageSize").getAsInt();
		List<Wish> rest = all.stream().filter(w -> from == 0 || w.no < from).collect(Collectors.toList());
		List<Wish> page = rest.subList(0, Math.min(pageSize, rest.size()));
		return page(q, all, page, (all.size() - rest.size()) / pageSize + 1, rest.size() > page.size());
	}

	/** The most liked first, by page from 1. */
	static JsonElement best(Req q) {
		List<Wish> all = of(q, false);
		all.sort(Comparator.comparingInt((Wish w) -> w.good).reversed().thenComparing(Comparator.comparingInt((Wish w) -> w.no).reversed()));
		int pageSize = data().get("pageSize").getAsInt(), pageNo = Math.max(1, q.p("page", 1)), from = Math.min(all.size(), (pageNo - 1) * pageSize);
		List<Wish> page = all.subList(from, Math.min(all.size(), from + pageSize));
		return page(q, all, page, pageNo, from + page.size() < all.size());
	}

	/** A member's wish on a title. */
	static JsonElement write(Req q) throws Fail {
		Account a = q.user();
		if (a.guest) throw new Fail(401, "Please register to post a wish.");
		String text = q.p("wish").trim();
		if (text.isEmpty()) throw new Fail(400, "Please write your wish.");
		TitleRoutes.title(q);
		data();
		Wish w = new Wish();
		w.no = wishes.stream().mapToInt(x -> x.no).max().orElse(0) + 1;
		w.tid = q.p("titleNo", 0);
		w.userNo = a.userNo;
		w.nickname = a.nickname;
		w.text = text;
		w.date = LocalDateTime.now();
		wishes.add(w);
		return obj("wishNo", w.no);
	}

	static Wish find(Req q) throws Fail {
		data();
		for (Wish w : wishes) if (w.no == q.p("wishNo", 0)) return w;
		throw new Fail(404, "The wish was deleted.");
	}

	static JsonElement delete(Req q) throws Fail {
		Account a = q.user();
		Wish w = find(q);
		if (w.userNo != a.userNo) throw new Fail(403, "Only your own wishes can be deleted.");
		wishes.remove(w);
		return new JsonObject();
	}

	/** A like counts once per user; a repeated one is answered without goodCnt, so the app shows no change. */
	static JsonElement good(Req q) throws Fail {
		Account a = q.user();
		Wish w = find(q);
		if (!w.goods.add(a.userNo)) return new JsonObject();
		return obj("goodCnt", ++w.good);
	}

	/** result 0: the report page may open; 1: this user had reported it already. */
	static JsonElement report(Req q) throws Fail {
		Account a = q.user();
		return obj("result", find(q).reports.add(a.userNo) ? 0 : 1);
	}
}
