/*
 * Stand-in backend, the sale package (PurchasePackageFragment): the paid episodes of a title that the account does
 * not own yet, sold together for their prices less the title's sale discount, and bought with coins at once.
 * Data: sale.json (the titles on sale, "off" the percent taken off). Coins, tokens and records are the title page's
 * (TitleRoutes).
 */
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.routes;
import static stubserver.StubServer.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Account;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class PackageRoutes {
	static JsonObject data;

	static void register() {
		for (String kind : new String[] {"", "store/"}) {
			routes.put("api/" + kind + "salepurchase/article.nhn", PackageRoutes::article);
			routes.put("api/" + kind + "salepurchase/bulk.nhn", PackageRoutes::bulk);
		}
		try {
			data = StubServer.read("sale.json").getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The title's discount in percent; a title not on sale has no package. */
	static int off(JsonObject t) throws Fail {
		for (JsonElement e : data.getAsJsonArray("packages"))
			if (e.getAsJsonObject().get("titleNo").equals(t.get("tid"))) return e.getAsJsonObject().get("off").getAsInt();
		throw new Fail(404, "This title has no sale package.");
	}

	/** What the package holds for the account: the title's episodes with a price that it has not bought. */
	static List<JsonObject> episodes(JsonObject t, Account a) throws Fail {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : t.getAsJsonArray("episodes"))
			if (e.getAsJsonObject().has("price") && !a.bought.contains(t.get("tid") + ":" + e.getAsJsonObject().get("no"))) out.add(e.getAsJsonObject());
		if (out.isEmpty()) throw new Fail(400, "You own every episode of this package.");
		return out;
	}

	static int originPrice(List<JsonObject> episodes) {
		return episodes.stream().mapToInt(e -> e.get("price").getAsInt()).sum();
	}

	/** The episodes' prices less the title's discount, the discount cut down to whole coins: the price rounds up (6 coins at 20% off cost 5). */
	static int salePrice(int originPrice, int off) {
		return originPrice - originPrice * off / 100;
	}

	/** The package as displayPopup reads it, with the coin-use token that its purchase brings back. */
	static JsonElement article(Req q) throws Fail {
		JsonObject t = TitleRoutes.title(q);
		Account a = TitleRoutes.account(q);
		int off = off(t);
		List<JsonObject> episodes = episodes(t, a);
		int origin = originPrice(episodes);
		return obj("coinusetoken", TitleRoutes.publish(q).getAsJsonObject().get("coinUseToken"), "balancecoin", a.coin + a.free,
				"originprice", origin, "eventprice", salePrice(origin, off), "articlecount", episodes.size(),
				"thumnail", q.td() + StubServer.img(640, 400, s(t, "color")));
	}

	/** Buys what the package holds now, at its sale price, all or none. */
	static JsonElement bulk(Req q) throws Fail {
		JsonObject t = TitleRoutes.title(q);
		Account a = TitleRoutes.account(q);
		int off = off(t);
		List<JsonObject> episodes = episodes(t, a);
		List<String> names = new ArrayList<>();
		for (JsonObject e : episodes) names.add(s(e, "name"));
		TitleRoutes.useToken(a, q);
		TitleRoutes.spend(a, salePrice(originPrice(episodes), off), t, "Bought " + String.join(", ", names) + " (sale package)");
		for (JsonObject e : episodes) a.bought.add(t.get("tid") + ":" + e.get("no"));
		return TitleRoutes.coins(a);
	}
}
