/*
 * Stand-in server: the Home tab's own endpoints beside StubServer's (the Ranking menu page, the gacha draw and the
 * recommend popup), with their data in stubs/server/data/home_part.json (read at start).
 */
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {
	static JsonObject data;
	/** Per account (userNo): draws made, and when the next draw is allowed (millis). */
	static final Map<Integer, long[]> draws = new HashMap<>();

	static void register() {
		StubServer.routes.put("api/rankingofficial/getRanking.nhn", HomeRoutes::ranking);
		StubServer.routes.put("api/plus/gacha/gacha.nhn", HomeRoutes::gacha);
		StubServer.routes.put("api/plus/popup/recommend.nhn", HomeRoutes::recommend);
		try {
			data = StubServer.read("home_part.json").getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The Ranking page: the titles of that kw (all but store), most read first; startedNo counts from 0. */
	static JsonElement ranking(StubServer.Req q) {
		List<JsonObject> found = StubServer.select(q.p("kw").isEmpty() ? obj("sort", "views") : obj("kw", q.p("kw"), "sort", "views"));
		JsonArray ttl = new JsonArray();
		for (int i = Math.max(0, q.p("startedNo", 0)); i < found.size() && ttl.size() < q.p("count", 20); i++) {
			JsonObject t = StubServer.title(found.get(i));
			t.addProperty("rk1", i + 1);
			ttl.add(t);
		}
		return obj("td", q.td(), "ttl", ttl);
	}

	/** The recommend popup: its interval (minutes), labels and the titles its selector picks (as a Home list selects), each with its full-size image. */
	static JsonElement recommend(StubServer.Req q) {
		JsonObject r = data.getAsJsonObject("recommend");
		JsonArray its = new JsonArray();
		for (JsonObject t : StubServer.select(r)) {
			JsonObject it = StubServer.title(t);
			it.addProperty("thm_full", q.td() + s(it, "thm_l"));
			its.add(it);
		}
		return obj("td", q.td(), "im", r.get("im"), "label", r.get("label"), "its", its);
	}

	/** One draw a day per account: the items take turns; the prize goes to the account's free coins or points. */
	static JsonElement gacha(StubServer.Req q) throws StubServer.Fail {
		StubServer.Account a = q.user();
		JsonObject g = data.getAsJsonObject("gacha");
		long now = System.currentTimeMillis(), wait = g.get("wait").getAsLong();
		long[] d = draws.computeIfAbsent(a.userNo, k -> new long[2]);
		if (now < d[1]) throw new StubServer.Fail(409, "Come back when the timer runs out.");
		JsonArray items = g.getAsJsonArray("items");
		JsonObject it = items.get((int) (d[0]++ % items.size())).getAsJsonObject();
		d[1] = now + wait;
		if (it.has("free")) a.free += it.get("free").getAsInt();
		if (it.has("point")) a.point += it.get("point").getAsInt();
		return obj("remainTime", wait, "itemName", s(it, "name"), "itemDetail", s(it, "detail"), "itemImgFrameNum", 1, "itemImgRepeatCnt", 1,
				"frameImg", q.td() + StubServer.img(250, 250, "ffffff"), "itemImg", q.td() + StubServer.img(125, 125, s(it, "color")), "scheme", s(it, "scheme"));
	}
}
