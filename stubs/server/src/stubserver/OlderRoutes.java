/*
 * Stand-in server: the older version's requests (the older GlobalInfoPath's paths, which Api.toServer sends here too)
 * beside StubServer's: the episode list (newest first), the account's status, the events list and the pickup page,
 * computed from titles.json and home.json (the Home banners' titles and their newest episodes, the Home lists) and
 * the account's state (StubServer.certification reads the older requests' cheader).
 */
package stubserver;

import static stubserver.StubServer.img;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

class OlderRoutes {
	static void register() {
		StubServer.routes.put("api/article/get.nhn", OlderRoutes::articleList);
		StubServer.routes.put("api/userstatus/get.nhn", OlderRoutes::userStatus);
		StubServer.routes.put("api/plus/bannerevent/get.nhn", OlderRoutes::events);
		StubServer.routes.put("api/plus/mrec/get.nhn", OlderRoutes::pickup);
	}

	/**
	 * The episode list of TitleRoutes, newest first, as the older screens read it (their first episode is the last one),
	 * its fav for the user the cheader names; a refusal carries its message in its data too, where NetworkUtil reads an
	 * episode list's refusal.
	 */
	static JsonElement articleList(StubServer.Req q) throws StubServer.Fail {
		JsonObject list;
		q.userByNeoId();
		try {
			list = TitleRoutes.articleList(q).getAsJsonObject();
		} catch (StubServer.Fail f) {
			f.data = obj("message", f.getMessage());
			throw f;
		}
		Collections.reverse(list.getAsJsonArray("its").asList());
		return list;
	}

	/** The account's counts as CustomParameterInfoListVO reads them; modiDt: the date of its latest comment. */
	static JsonElement userStatus(StubServer.Req q) throws StubServer.Fail {
		StubServer.Account a = q.user();
		int comments = 0;
		String last = "";
		for (CommentRoutes.Comment c : CommentRoutes.comments) {
			if (c.userNo != a.userNo) continue;
			comments++;
			if (c.date.compareTo(last) > 0) last = c.date;
		}
		return obj("commentCnt", comments, "favoriteCnt", a.favourites.size(), "bookmarkCnt", ShelfRoutes.bookmarks.getOrDefault(a, Map.of()).size(),
				"userNo", a.userNo, "modiDt", last);
	}

	/** Each Home banner's title (status 1, opens the title) and its newest episode (status 2, opens it), new while the title is new. */
	static JsonElement events(StubServer.Req q) {
		JsonArray items = new JsonArray();
		for (JsonElement tid : StubServer.home.getAsJsonArray("banners")) {
			JsonObject t = StubServer.titleById(tid.getAsInt());
			JsonArray eps = t.getAsJsonArray("episodes");
			JsonObject ep = eps.get(eps.size() - 1).getAsJsonObject(), title = StubServer.title(t);
			int isNew = s(title, "ns").equals("Y") ? 1 : 0;
			items.add(obj("status", 1, "imgUrl", img(720, 300, s(t, "color")), "newFlag", isNew, "memo", s(t, "name"), "memo2", s(t, "synopsis"),
					"memo3", s(t, "author"), "detail", title));
			items.add(obj("status", 2, "imgUrl", img(312, 232, s(t, "color")), "newFlag", isNew, "memo", s(ep, "name"),
					"memo2", s(t, "name") + ", episode " + ep.get("no"), "memo3", s(ep, "date"), "detail", obj("tid", t.get("tid"), "tit", s(t, "name"), "no", ep.get("no"), "itl", s(ep, "name"))));
		}
		return obj("td", q.td(), "items", items);
	}

	/** A section for each Home list of home.json: the lists of no kind in items, the best-challenge lists in bitems. */
	static JsonElement pickup(StubServer.Req q) {
		JsonArray items = new JsonArray(), bitems = new JsonArray();
		for (Map.Entry<String, JsonElement> e : StubServer.home.getAsJsonObject("lists").entrySet()) {
			JsonObject list = e.getValue().getAsJsonObject();
			if (list.has("kind") && !s(list, "kind").equals("challenge")) continue;
			JsonArray dtl = new JsonArray();
			for (JsonObject t : StubServer.select(list)) {
				JsonObject title = StubServer.title(t);
				dtl.add(obj("typ", "title", "itl", s(t, "name"), "thm", title.get("thm_m"), "stit", title.get("stit"),
						"icn", s(title, "ns").equals("Y") ? "new" : "", "tid", t.get("tid"), "dtl", title));
			}
			(list.has("kind") ? bitems : items).add(obj("btl", s(list, "listName"), "dtl", dtl));
		}
		return obj("td", q.td(), "items", items, "bitems", bitems);
	}
}
