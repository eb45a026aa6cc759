/*
 * The stand-in server's bookshelf endpoints (BookshelfListFragment, BookShelfEditModeActivity):
 * the account's favourites, bookmarks, read and bought episodes as the shelf's lists, their deletes,
 * the favourites' notice bells and adding bookmarks. Favourites, bought and read live in
 * StubServer.Account; bookmarks and bells here. Titles and episodes come from titles.json.
 * Deleting favourites is the title page's endpoint (TitleRoutes); the download screens read the
 * title page's and the reader's endpoints (episode list, rights and pages, details).
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShelfRoutes {
	/** Bookmarks per account: "tid:episodeNo" to the place in the episode (scroll position or page), latest last. */
	static final Map<Account, Map<String, Number>> bookmarks = new HashMap<>();
	/** Favourite titles whose notice bell is on, per account. */
	static final Map<Account, Set<Integer>> bells = new HashMap<>();

	static void register() {
		routes.put("api/plus/bookshelf/get.nhn", ShelfRoutes::shelf);
		routes.put("api/store/favorite/get.nhn", q -> favourites(q, true));
		routes.put("api/store/bookmark/get.nhn", q -> bookmarkList(q, true));
		routes.put("api/plus/history/purchase.nhn", q -> purchases(q, false));
		routes.put("api/store/history/purchase.nhn", q -> purchases(q, true));
		for (String service : new String[]{"plus", "store"}) {
			routes.put("api/" + service + "/bookmark/delete.nhn", ShelfRoutes::deleteBookmarks);
			routes.put("api/" + service + "/bookmark/add.nhn", ShelfRoutes::addBookmark);
			routes.put("api/" + service + "/favorite/push.nhn", ShelfRoutes::bell);
		}
	}

	/** The official (cf N) and best-challenge (cf Y) shelves; each list is a whole answer of its own, as the app parses it. */
	static JsonElement shelf(Req q) throws Fail {
		JsonObject out = new JsonObject();
		for (boolean challenge : new boolean[]{false, true}) {
			String kind = challenge ? "challenge" : "official", tab = challenge ? "c" : "p";
			out.add("flit" + tab, obj("result", 200, "data", favourites(q, kind)));
			out.add("blit" + tab, obj("result", 200, "data", bookmarks(q, kind)));
		}
		JsonArray its = new JsonArray();
		List<String> read = new ArrayList<>(q.user().read);
		for (int i = read.size() - 1; i >= 0; i--) its.add(article(q, read.get(i), null));
		out.add("hislit", obj("result", 200, "data", obj("td", q.td(), "tot", its.size(), "its", its)));
		return out;
	}

	static JsonElement favourites(Req q, boolean store) throws Fail {
		return favourites(q, store ? "store" : "official");
	}

	static JsonObject favourites(Req q, String kind) throws Fail {
		Account a = q.user();
		JsonArray its = new JsonArray();
		for (int tid : a.favourites) {
			JsonObject t = titleById(tid);
			if (t == null || !s(t, "kind").equals(kind)) continue;
			JsonObject it = title(t);
			it.addProperty("push", bells.getOrDefault(a, Set.of()).contains(tid) ? "Y" : "N");
			its.add(it);
		}
		return obj("td", q.td(), "tot", its.size(), "its", its);
	}

	static JsonElement bookmarkList(Req q, boolean store) throws Fail {
		return bookmarks(q, store ? "store" : "official");
	}

	static JsonObject bookmarks(Req q, String kind) throws Fail {
		JsonArray its = new JsonArray();
		List<Map.Entry<String, Number>> marks = new ArrayList<>(bookmarks.getOrDefault(q.user(), Map.of()).entrySet());
		for (int i = marks.size() - 1; i >= 0; i--) {
			JsonObject t = titleById(Integer.parseInt(marks.get(i).getKey().split(":")[0]));
			if (t != null && s(t, "kind").equals(kind)) its.add(article(q, marks.get(i).getKey(), marks.get(i).getValue()));
		}
		return obj("td", q.td(), "tot", its.size(), "its", its);
	}

	/** An episode "tid:no" in ArticleVO's keys; the image paths go after "td", a store one's vertical cover is a whole URL. */
	static JsonObject article(Req q, String key, Number place) {
		String[] k = key.split(":");
		JsonObject t = titleById(Integer.parseInt(k[0]));
		int no = Integer.parseInt(k[1]);
		String name = "";
		for (JsonElement e : t.getAsJsonArray("episodes")) if (e.getAsJsonObject().get("no").getAsInt() == no) name = s(e.getAsJsonObject(), "name");
		JsonObject it = obj("tid", t.get("tid"), "no", no, "itl", name, "tit", s(t, "name"), "pid", s(t, "author"), "thm", img(200, 200, s(t, "color")),
				"vthm", q.td() + img(150, 200, s(t, "color")), "cf", s(t, "kind").equals("challenge") ? "Y" : "N");
		if (place != null) {
			it.addProperty("bmp", place.floatValue());
			it.addProperty("page", place.intValue());
		}
		return it;
	}

	/** The titles with bought episodes, their count; an official title's square cover goes after "td", a store one's is a whole URL. */
	static JsonElement purchases(Req q, boolean store) throws Fail {
		Map<Integer, Integer> count = new LinkedHashMap<>();
		for (String key : q.user().bought) count.merge(Integer.parseInt(key.split(":")[0]), 1, Integer::sum);
		JsonArray list = new JsonArray();
		count.forEach((tid, n) -> {
			JsonObject t = titleById(tid);
			if (t == null || s(t, "kind").equals("store") != store) return;
			list.add(obj("tid", tid, "itl", s(t, "name"), "pid", s(t, "author"), "pcnt", n, "thm_sq", img(200, 200, s(t, "color")),
					"thm", q.td() + img(150, 200, s(t, "color")), "regdt", millis(lastDate(t))));
		});
		return store ? obj("titleList", list) : obj("td", q.td(), "titleList", list);
	}

	/** targetStr: "tid,episodeNo" pairs joined by '#'. */
	static JsonElement deleteBookmarks(Req q) throws Fail {
		Map<String, Number> marks = bookmarks.getOrDefault(q.user(), new HashMap<>());
		if (q.p("targetStr").isBlank()) throw new Fail(400, "No bookmark chosen.");
		int before = marks.size();
		for (String pair : q.p("targetStr").split("#")) marks.remove(pair.replace(',', ':'));
		return obj("deleted", before - marks.size());
	}

	/** titleNo, articleNo and the place: position (scroll) or page (store). */
	static JsonElement addBookmark(Req q) throws Fail {
		JsonObject t = titleById(q.p("titleNo", 0));
		if (t == null) throw new Fail(404, "No such title.");
		String key = q.p("titleNo") + ":" + q.p("articleNo");
		Map<String, Number> marks = bookmarks.computeIfAbsent(q.user(), k -> new LinkedHashMap<>());
		marks.remove(key);
		marks.put(key, q.p.containsKey("page") ? (Number) q.p("page", 0) : (Number) Float.parseFloat(q.p.getOrDefault("position", "0")));
		return new JsonObject();
	}

	/** notice Y turns a favourite's bell on, N off. */
	static JsonElement bell(Req q) throws Fail {
		Account a = q.user();
		int tid = q.p("titleNo", 0);
		if (!a.favourites.contains(tid)) throw new Fail(404, "Not a favourite.");
		Set<Integer> on = bells.computeIfAbsent(a, k -> new LinkedHashSet<>());
		if (q.p("notice").equals("Y")) on.add(tid);
		else on.remove(tid);
		return new JsonObject();
	}
}
