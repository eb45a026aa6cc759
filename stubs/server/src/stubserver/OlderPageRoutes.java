/*
 * Stand-in server: the older version's pages (AccountApi), computed from titles.json: the official pages (the official
 * titles, the latest updated first, each followed by its newest episode) and an author's page (the author of a title,
 * named by the title's number as the reader's authorUserNo names it: its name, pictures in its title's colour, an
 * introduction made from its titles, and its titles).
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class OlderPageRoutes {
	static void register() {
		routes.put("api/official/page.nhn", OlderPageRoutes::officialPages);
		routes.put("api/artist/get.nhn", OlderPageRoutes::artist);
	}

	/** PageData's items: each official title, the latest updated first, and then its newest episode. */
	static JsonElement officialPages(Req q) {
		List<JsonObject> all = official();
		all.sort(Comparator.comparing(StubServer::lastDate).reversed());
		JsonArray items = new JsonArray();
		for (JsonObject t : all) {
			JsonArray eps = t.getAsJsonArray("episodes");
			JsonObject ep = eps.get(eps.size() - 1).getAsJsonObject();
			items.add(obj("type", "title", "title", title(t)));
			items.add(obj("type", "article", "article", obj("tid", t.get("tid"), "no", ep.get("no"), "itl", s(ep, "name"),
					"subtitle", s(t, "name") + ", episode " + ep.get("no"), "thm", q.td() + img(312, 232, s(t, "color")), "date", s(ep, "date"))));
		}
		return obj("items", items);
	}

	/** ArtistInfo: the author of the title artistId, with every title of that name; no such title: refused. */
	static JsonElement artist(Req q) throws Fail {
		JsonObject first = titleById(q.p("artistId", 0));
		if (first == null) throw new Fail(404, "This author is not available.");
		String name = s(first, "author"), c = s(first, "color"), since = s(first, "start");
		JsonArray list = new JsonArray();
		List<String> names = new ArrayList<>();
		Set<String> genreNames = new LinkedHashSet<>();
		for (JsonObject t : titles) {
			if (!s(t, "author").equals(name)) continue;
			list.add(obj("titleNo", t.get("tid"), "title", s(t, "name"), "thumbnailUrl", q.td() + img(240, 320, s(t, "color"))));
			names.add(s(t, "name"));
			if (s(t, "start").compareTo(since) < 0) since = s(t, "start");
			for (JsonElement g : t.getAsJsonArray("genres")) genreNames.add(genres.get(g.getAsString()).getAsString());
		}
		String introduction = name + " is the author of " + String.join(", ", names) + " (" + String.join(", ", genreNames) + "), since " + since + ".";
		return obj("artistName", name, "profileImageUrl", q.td() + img(100, 100, c), "backgroundImageUrl", q.td() + img(720, 300, c),
				"introduction", introduction, "titleList", list);
	}
}
