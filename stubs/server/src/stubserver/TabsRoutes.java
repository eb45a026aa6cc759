/*
 * The stand-in server's endpoints of the Official, Best Challenge and Store tabs, the rankings,
 * search, tags and genre lists. Answers are computed from titles.json and data/tabs.json
 * (categories, sort orders, tags, the store's menu and cards).
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class TabsRoutes {
	static JsonObject tabs;

	static void register() {
		try {
			tabs = read("tabs.json").getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		routes.put("api/plus/genre/get.nhn", q -> genres(q, false));
		routes.put("api/store/genre/get.nhn", q -> genres(q, true));
		routes.put("api/plus/titlegenre/get.nhn", q -> page(q, sorted(find("official", q.p("genreNo", 0), ""), q.p("order", 10))));
		routes.put("api/plus/titlebestgenre/get.nhn", q -> page(q, sorted(find("challenge", q.p("genreNo", 0), ""), q.p("order", 10))));
		routes.put("api/store/titlegenre/get.nhn", q -> page(q, sorted(find("store", q.p("genreNo", 0), ""), 10)));
		routes.put("api/plus/titlesearch/get.nhn", q -> found(obj("official", its(q, find("official", 0, q.p("SearchTxt"))), "bc", its(q, find("challenge", 0, q.p("SearchTxt"))))));
		// The older best-challenge search (NetworkUtil.getChallengeSearch), whose searchTxt the app URL-encodes before the form does.
		routes.put("api/titlebestsearch/get.nhn", q -> found(its(q, find("challenge", 0, URLDecoder.decode(q.p("searchTxt"), StandardCharsets.UTF_8)))));
		routes.put("api/store/titlesearch/get.nhn", q -> found(obj("official", its(q, find("store", 0, q.p("searchTxt"))))));
		routes.put("api/plus/tag/get.nhn", q -> found(obj("drasavia", obj("official", its(q, tagged(q, "official")), "bc", its(q, tagged(q, "challenge"))))));
		routes.put("api/store/tag/get.nhn", q -> storeTag(q));
		routes.put("api/store/ranking/getMenu.nhn", q -> obj("menu", tabs.get("storeMenu")));
		routes.put("api/store/ranking/getCategory.nhn", TabsRoutes::storeCategory);
		routes.put("api/store/ranking/get.nhn", TabsRoutes::storeRanking);
		routes.put("api/store/home/card/get.nhn", TabsRoutes::storeCards);
		routes.put("api/plus/featurearea/get.nhn", q -> {
			JsonArray data = new JsonArray();
			for (JsonElement f : tabs.getAsJsonArray("features")) data.add(feature(q, f.getAsJsonObject()));
			return data;
		});
		routes.put("api/plus/featurelist/get.nhn", TabsRoutes::featureTitles);
	}

	/** The category entries first (CategoryListVO puts the first three in its first section), then the genres, with their title counts. */
	static JsonElement genres(Req q, boolean store) {
		JsonArray data = new JsonArray();
		for (JsonElement e : tabs.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			int no = c.get("genreNo").getAsInt();
			data.add(obj("genreNo", no, "genreName", s(c, "genreName"), "count", count(store, no), "genreIcon", q.td() + img(64, 64, s(c, "color"))));
		}
		for (String no : StubServer.genres.keySet()) {
			data.add(obj("genreNo", Integer.parseInt(no), "genreName", StubServer.genres.get(no).getAsString(), "count", count(store, Integer.parseInt(no)),
					"genreIcon", q.td() + img(64, 64, s(tabs, "genreColor"))));
		}
		return data;
	}

	static int count(boolean store, int genreNo) {
		return store ? find("store", genreNo, "").size() : find("official", genreNo, "").size() + find("challenge", genreNo, "").size();
	}

	/** The titles of one kind in a genre or category (0: all) whose name or author holds the word (case aside), as TitleVO.search matches. */
	static List<JsonObject> find(String kind, int genreNo, String word) {
		JsonObject category = null;
		for (JsonElement e : tabs.getAsJsonArray("categories")) if (e.getAsJsonObject().get("genreNo").getAsInt() == genreNo) category = e.getAsJsonObject();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : titles) {
			if (!s(t, "kind").equals(kind)) continue;
			if (category != null ? !(s(t, "kw").equals(s(category, "kw")) || category.has("complete") && t.has("complete") && t.get("complete").getAsBoolean())
					: genreNo != 0 && !t.getAsJsonArray("genres").contains(new JsonPrimitive(genreNo))) continue;
			String w = word.toLowerCase();
			if (!(s(t, "name").toLowerCase().contains(w) || s(t, "author").toLowerCase().contains(w))) continue;
			out.add(t);
		}
		return out;
	}

	/** Sorted by the field tabs.json gives the order code, highest or latest first. */
	static List<JsonObject> sorted(List<JsonObject> list, int order) {
		String key = tabs.getAsJsonObject("orders").has(String.valueOf(order)) ? s(tabs.getAsJsonObject("orders"), String.valueOf(order)) : "views";
		if (key.equals("start") || key.equals("update")) list.sort(Comparator.comparing((JsonObject t) -> key.equals("start") ? s(t, "start") : lastDate(t)).reversed());
		else list.sort(Comparator.comparingLong((JsonObject t) -> sortValue(t, key)).reversed());
		return list;
	}

	static long sortValue(JsonObject t, String key) {
		long views = t.get("views").getAsLong(), male = t.get("male").getAsLong();
		return key.equals("maleViews") ? views * male : key.equals("femaleViews") ? views * (100 - male) : t.get(key).getAsLong();
	}

	/** One page of a list, startedNo counting from 1; a page past the end is result 404, which ends the app's paging. */
	static JsonElement page(Req q, List<JsonObject> list) throws Fail {
		int from = Math.max(1, q.p("startedNo", 1)) - 1, to = Math.min(list.size(), from + q.p("count", 20));
		if (from >= list.size()) throw new Fail(404, "No titles.");
		JsonObject out = its(q, list.subList(from, to));
		out.addProperty("tot", list.size());
		return out;
	}

	static JsonObject its(Req q, List<JsonObject> list) {
		JsonArray its = new JsonArray();
		for (JsonObject t : list) its.add(title(t));
		return obj("td", q.td(), "its", its);
	}

	/** A search or tag answer that found no title at all is result 404, which the screens show as an empty result. */
	static JsonObject found(JsonObject data) throws Fail {
		if (titleCount(data) == 0) throw new Fail(404, "No titles found.");
		return data;
	}

	static int titleCount(JsonObject o) {
		int n = o.has("its") ? o.getAsJsonArray("its").size() : 0;
		for (String k : o.keySet()) if (o.get(k).isJsonObject()) n += titleCount(o.getAsJsonObject(k));
		return n;
	}

	static List<JsonObject> tagged(Req q, String kind) {
		List<JsonObject> out = new ArrayList<>();
		JsonArray tids = tabs.getAsJsonObject("tags").getAsJsonArray(q.p("tagName"));
		if (tids != null) for (JsonElement tid : tids) if (s(titleById(tid.getAsInt()), "kind").equals(kind)) out.add(titleById(tid.getAsInt()));
		return out;
	}

	/** A title whose image paths are whole URLs, for the store answers that carry no "td". */
	static JsonObject whole(Req q, JsonObject t) {
		JsonObject r = title(t);
		for (String k : new String[]{"thm", "thm_sq", "thm_m", "thm_l", "thm_vl"}) r.addProperty(k, q.td() + s(r, k));
		return r;
	}

	static JsonElement storeTag(Req q) throws Fail {
		JsonArray its = new JsonArray();
		for (JsonObject t : tagged(q, "store")) its.add(whole(q, t));
		if (its.size() == 0) throw new Fail(404, "No titles found.");
		return obj("tot", its.size(), "its", its);
	}

	/** A store menu tab's titles (category "kw" or "genre" with its data), most read first, one page from startedNo (from 1). */
	static JsonElement storeCategory(Req q) {
		List<JsonObject> list = q.p("category").equals("genre") ? find("store", q.p("data", 0), "") : new ArrayList<>();
		if (q.p("category").equals("kw")) for (JsonObject t : find("store", 0, "")) if (s(t, "kw").equals(q.p("data"))) list.add(t);
		sorted(list, 8);
		JsonArray ttl = new JsonArray();
		for (int i = Math.max(1, q.p("startedNo", 1)) - 1; i < list.size() && ttl.size() < q.p("count", 30); i++) ttl.add(ranked(whole(q, list.get(i)), list.get(i)));
		return obj("ttl", ttl);
	}

	/** Ranking keys as OfficialRankingListVO reads them: rk1 all readers, rk3 male, rk7 female, rk9 and rk8 left out (-1). */
	static JsonObject ranked(JsonObject r, JsonObject t) {
		r.addProperty("rk1", sortValue(t, "views"));
		r.addProperty("rk3", sortValue(t, "maleViews") / 100);
		r.addProperty("rk7", sortValue(t, "femaleViews") / 100);
		r.addProperty("rk9", -1);
		r.addProperty("rk8", -1);
		return r;
	}

	/** The store ranking of comics, or of novels with novel=Y, with one genre group per genre. */
	static JsonElement storeRanking(Req q) {
		JsonArray ttl = new JsonArray(), groups = new JsonArray();
		for (JsonObject t : find("store", 0, "")) if (s(t, "kw").equals(q.p("novel").equals("Y") ? "novel" : "comic")) ttl.add(ranked(title(t), t));
		for (String no : StubServer.genres.keySet()) groups.add(obj("groupNo", Integer.parseInt(no), "groupName", StubServer.genres.get(no), "orderNo", Integer.parseInt(no), "genreNos", new int[]{Integer.parseInt(no)}));
		return obj("td", q.td(), "ttl", ttl, "ggroup", groups);
	}

	/** The store top: one card per tabs.json storeCards entry, holding the store titles of its kw. */
	static JsonElement storeCards(Req q) {
		JsonArray cards = new JsonArray();
		for (JsonElement e : tabs.getAsJsonArray("storeCards")) {
			JsonObject c = e.getAsJsonObject();
			JsonArray contents = new JsonArray();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject t : find("store", 0, "")) if (s(t, "kw").equals(s(c, "kw"))) list.add(t);
			for (JsonObject t : sorted(list, 8)) contents.add(item(q, contents.size(), 240, 320, s(t, "color"), s(t, "name"), s(t, "author"), scheme(t), "title_" + t.get("tid")));
			JsonArray header = new JsonArray();
			header.add(obj("title", s(c, "header"), "contenturl", ""));
			cards.add(obj("cardtype", c.get("cardtype"), "cardorder", cards.size(), "cardno", cards.size() + 1, "contents", contents, "header", header));
		}
		return obj("cards", cards);
	}

	/** A Best Challenge feature or contest (one with a tag) as BestChallengeFeatureVO reads it; thm: its first three titles' covers. */
	static JsonObject feature(Req q, JsonObject f) {
		String c = s(f, "color");
		JsonArray thm = new JsonArray();
		for (JsonElement tid : f.getAsJsonArray("titles")) if (thm.size() < 3) thm.add(q.td() + img(200, 200, s(titleById(tid.getAsInt()), "color")));
		while (thm.size() < 3) thm.add(q.td() + img(200, 200, c));
		return obj("featureNo", f.get("featureNo"), "title", s(f, "title"), "desc", s(f, "desc"), "term", s(f, "term"), "sImgUrl", q.td() + img(320, 100, c),
				"lImgUrl", q.td() + img(640, 200, c), "tag", s(f, "tag"), "phase", f.has("phase") ? f.get("phase").getAsInt() : 0, "resultUrl", "",
				"pageTitle", s(f, "title"), "extraFeatureNo", 0, "novelFlg", "N", "thm", thm);
	}

	/** A feature's titles (featureNo), with the feature as its "area". */
	static JsonElement featureTitles(Req q) throws Fail {
		for (JsonElement e : tabs.getAsJsonArray("features")) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("featureNo").getAsInt() != q.p("featureNo", 0)) continue;
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement tid : f.getAsJsonArray("titles")) list.add(titleById(tid.getAsInt()));
			return obj("title", s(f, "title"), "area", feature(q, f), "items", its(q, list));
		}
		throw new Fail(404, "No such feature.");
	}
}
