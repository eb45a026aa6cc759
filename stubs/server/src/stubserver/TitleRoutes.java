/*
 * Stand-in backend, the title page's part: a title's episodes and the account's rights to them
 * (bought, rented, wait-free keys), favourites, and the coins (balance, one-time use tokens,
 * spending, the store's coin grant and the records of each). Data: titles.json (price, rental,
 * wait, waitHours, and pointRental: a title's rental episodes' price in points) and title.json
 * (rental length, coin packages, welcome coins).
 */
package stubserver;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.routes;
import static stubserver.StubServer.s;
import static stubserver.StubServer.titleById;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Account;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

public class TitleRoutes {
	static final long HOUR = 3600_000L;
	static JsonObject data;
	/** Per account: when each title's wait-free key was last used, the unused coin-use tokens, the coin records. */
	static final Map<Account, Map<Integer, Long>> keyUsed = new HashMap<>();
	static final Map<Account, List<String>> tokens = new HashMap<>();
	static final Map<Account, List<JsonObject>> records = new HashMap<>();
	/** The clock the rentals and keys run on; a test may move it. */
	static long now() { return System.currentTimeMillis() + shift; }
	public static long shift;

	static void register() {
		for (String kind : new String[] {"plus", "store"}) {
			routes.put("api/" + kind + "/article/get.nhn", TitleRoutes::articleList);
			routes.put("api/" + kind + "/article/getAuth.nhn", TitleRoutes::auth);
			routes.put("api/" + kind + "/favorite/add.nhn", q -> favourite(q, true));
			routes.put("api/" + kind + "/favorite/delete.nhn", q -> favourite(q, false));
			routes.put("api/" + kind + "/purchase/bulk.nhn", TitleRoutes::bulk);
			routes.put("api/" + kind + "/purchase/article.nhn", q -> buy(q, false));
			routes.put("api/" + kind + "/key/useKey.nhn", TitleRoutes::useKey);
		}
		routes.put("api/plus/rental/article.nhn", q -> buy(q, true));
		routes.put("api/store/purchase/rental.nhn", q -> buy(q, true));
		routes.put("api/point/rental.nhn", TitleRoutes::pointRental);
		routes.put("api/plus/purchase/rentedArticle.nhn", TitleRoutes::buyRented);
		routes.put("api/coin/userinfo/get.nhn", q -> coins(account(q)));
		routes.put("api/coin/use/publish.nhn", TitleRoutes::publish);
		routes.put("api/coin/hist/get.nhn", TitleRoutes::history);
		routes.put("api/coin/purchase/check.nhn", q -> { account(q); coinPackage(q); return new JsonObject(); });
		routes.put("api/plus/coin/purchase/consume.nhn", TitleRoutes::consume);
	}

	static JsonObject data() {
		try {
			if (data == null) data = StubServer.read("title.json").getAsJsonObject();
			return data;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The request's account; a new one gets its welcome coins once. */
	static Account account(Req q) throws Fail {
		Account a = q.user();
		if (!records.containsKey(a)) {
			records.put(a, new ArrayList<>());
			grant(a, 0, data().get("welcomeFree").getAsInt(), null, "Welcome coins");
		}
		return a;
	}

	static JsonObject title(Req q) throws Fail {
		JsonObject t = titleById(q.p("titleNo", -1));
		if (t == null) throw new Fail(404, "This title is not available.");
		return t;
	}

	static JsonObject episode(JsonObject t, int no) throws Fail {
		for (JsonElement e : t.getAsJsonArray("episodes")) if (e.getAsJsonObject().get("no").getAsInt() == no) return e.getAsJsonObject();
		throw new Fail(404, "This episode is not available.");
	}

	/** A number the app sent; -1 (no such title or episode) when it is none. */
	static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static int num(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	// ---- episodes and rights ----

	/** The episode list ArticleListVO reads; fav is the account's, when the request names one. */
	static JsonElement articleList(Req q) throws Fail {
		JsonObject t = title(q);
		int tid = t.get("tid").getAsInt();
		String c = s(t, "color");
		JsonArray its = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("episodes")) {
			JsonObject ep = e.getAsJsonObject();
			int no = ep.get("no").getAsInt();
			its.add(obj("no", no, "itl", s(ep, "name"), "tid", tid, "on", no, "thm", StubServer.img(312, 232, c),
					"vthm", q.td() + StubServer.img(240, 320, c), "mdt", StubServer.millis(s(ep, "date")), "gc", num(ep, "likes"), "vc", num(ep, "views")));
		}
		return obj("tit", s(t, "name"), "tid", tid, "td", q.td(), "atd", q.td(), "af", q.td() + StubServer.img(80, 80, c),
				"fav", q.user != null && q.user.favourites.contains(tid) ? 1 : 0, "cf", s(t, "kind").equals("challenge") ? "Y" : "N",
				"dtl", StubServer.title(t), "its", its, "su", "", "sw", s(t, "name"));
	}

	/** Y free, W wait-free (the title's key opens it), N paid, R rented only (no price: the title page shows it as a rental, nothing offers to buy it). */
	static String flag(JsonObject ep) {
		return !ep.has("price") && !ep.has("rental") ? "Y" : ep.has("wait") ? "W" : ep.has("price") ? "N" : "R";
	}

	/**
	 * The account's rights: without articleNo (the title page) on each of the title's episodes, as
	 * ArticlePermissionListVO reads them; with it (the reader, the download) on that episode, as
	 * ContentListVO reads them, with its pages when it may be read.
	 */
	static JsonElement auth(Req q) throws Fail {
		JsonObject t = title(q);
		Account a = account(q);
		int tid = t.get("tid").getAsInt();
		long now = now(), recovery = num(t, "waitHours") * HOUR, used = keyUsed.getOrDefault(a, Map.of()).getOrDefault(tid, 0L);
		long left = Math.max(0, used + recovery - now);
		JsonObject kinfo = obj("kno", tid, "maxkcnt", recovery > 0 ? 1 : 0, "ekcnt", 0, "kcnt", recovery > 0 && left == 0 ? 1 : 0, "mkcnt", 0,
				"tleft", left / 1000, "rtime", recovery / 1000, "atime", data().get("rentalHours").getAsLong() * 3600);
		JsonArray ainfo = new JsonArray(), pinfo = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("episodes")) {
			JsonObject ep = e.getAsJsonObject();
			int no = ep.get("no").getAsInt();
			String key = tid + ":" + no;
			boolean bought = a.bought.contains(key);
			long end = rentalEnd(a, key);
			JsonObject right = obj("ano", no, "pflg", bought ? "Y" : "N", "kflg", end > 0 ? "Y" : "N", "mkflg", "N", "crflg", "N", "adflg", "N", "aed", end);
			JsonObject product = obj("ano", no, "pno", tid * 1000 + no, "fflg", flag(ep), "pc", num(ep, "price"), "rpc", num(ep, "rental"),
					"prior", "N", "eflg", "N", "pointRentalFlg", points(t, ep) > 0 ? "Y" : "N", "pointRentalPrice", points(t, ep));
			if (q.p.containsKey("articleNo") && q.p("articleNo", -1) == no) {
				JsonObject d = obj("oneflg", ReaderRoutes.listed("onetime", tid) ? "Y" : "N", "sellflg", ep.has("price") ? "Y" : "N", "pinfo", product,
						"khist", obj("kused", "N", "kuseddt", 0), "kinfo", kinfo, "ainfo", right);
				if (flag(ep).equals("Y") || bought || end > 0) ReaderRoutes.content(q, t, no, d);
				else if (ep.has("video")) d.add("rewardBannerInfo", PushRoutes.banner(q, a, key));
				return d;
			}
			if (bought || end > 0) ainfo.add(right);
			pinfo.add(product);
		}
		if (q.p.containsKey("articleNo")) throw new Fail(404, "This episode is not available.");
		return obj("tno", tid, "kinfo", kinfo, "ainfo", ainfo, "pinfo", pinfo);
	}

	/** The points that rent this episode: its title's pointRental for an episode with a rental, else 0 (not for points). */
	static int points(JsonObject t, JsonObject ep) {
		return ep.has("rental") ? num(t, "pointRental") : 0;
	}

	/** A rental's end in millis, 0 when there is none or it has run out (then it is dropped). */
	static long rentalEnd(Account a, String key) {
		Long end = a.rentals.get(key);
		if (end != null && end <= now()) a.rentals.remove(key);
		return end != null && end > now() ? end : 0;
	}

	/** titleNo: the titles, comma-separated; a removed favourite's notice bell goes with it. */
	static JsonElement favourite(Req q, boolean add) throws Fail {
		Account a = account(q);
		if (q.p("titleNo").isBlank()) throw new Fail(400, "No title chosen.");
		for (String no : q.p("titleNo").split(",")) {
			JsonObject t = titleById(number(no));
			if (t == null) throw new Fail(404, "This title is not available.");
			if (add) a.favourites.add(t.get("tid").getAsInt());
			else {
				a.favourites.remove(t.get("tid").getAsInt());
				ShelfRoutes.bells.getOrDefault(a, new HashSet<>()).remove(t.get("tid").getAsInt());
			}
		}
		return new JsonObject();
	}

	// ---- coins ----

	static JsonObject coins(Account a) {
		return obj("coin", obj("purchase", a.coin, "free", a.free, "point", a.point));
	}

	/** A one-time token that a spending request must bring back. */
	static JsonElement publish(Req q) throws Fail {
		String token = StubServer.newId();
		tokens.computeIfAbsent(account(q), k -> new ArrayList<>()).add(token);
		return obj("coinUseToken", token);
	}

	static void useToken(Account a, Req q) throws Fail {
		if (!tokens.getOrDefault(a, new ArrayList<>()).remove(q.p("coinUseToken"))) throw new Fail(400, "The coin request has expired. Please try again.");
	}

	/** Takes the free coins first, then the bought ones; refuses, taking none, when the balance is short. t: the title spent on, what: for what. */
	static void spend(Account a, int amount, JsonObject t, String what) throws Fail {
		if (amount <= 0) throw new Fail(400, "Not for sale.");
		if (a.free + a.coin < amount) throw new Fail(402, "You need " + (amount - a.free - a.coin) + " more coins.");
		int free = Math.min(a.free, amount);
		a.free -= free;
		a.coin -= amount - free;
		record(a, 3, -amount, t, what);
	}

	/** Adds bought and free coins (the store's grant, rewards) with their record. */
	static void grant(Account a, int bought, int free, JsonObject t, String what) {
		a.coin += bought;
		a.free += free;
		record(a, bought > 0 ? 0 : 2, bought + free, t, what);
	}

	/** A record as the coin history shows it: the title's name (itl, as PurchaseHistVO reads it) and what the coins were for (content). */
	static void record(Account a, int type, int amount, JsonObject t, String what) {
		long now = now();
		records.computeIfAbsent(a, k -> new ArrayList<>()).add(obj("histId", records.get(a).size() + 1, "type", type, "amount", amount,
				"balance", a.coin + a.free, "itl", t == null ? "" : s(t, "name"), "content", what, "regdt", now, "expireTime", now + data().get("coinExpireDays").getAsLong() * 24 * HOUR));
	}

	static final Map<String, Account> consumed = new HashMap<>();

	static JsonObject coinPackage(Req q) throws Fail {
		for (JsonElement e : data().getAsJsonArray("packages")) if (e.getAsJsonObject().get("itemSeq").getAsLong() == q.p("itemSeq", -1)) return e.getAsJsonObject();
		throw new Fail(400, "This coin package is not sold.");
	}

	/** The store's purchase of a coin package: its coins, once per paymentSeq. */
	static JsonElement consume(Req q) throws Fail {
		Account a = account(q);
		JsonObject p = coinPackage(q);
		if (q.p("paymentSeq").isEmpty() || q.p("purchaseToken").isEmpty()) throw new Fail(400, "The purchase could not be confirmed.");
		boolean first = records.get(a).stream().noneMatch(r -> r.get("type").getAsInt() == 0);
		if (consumed.putIfAbsent(q.p("paymentSeq"), a) == null) grant(a, p.get("coin").getAsInt(), 0, null, p.get("coin") + " coin package");
		else if (consumed.get(q.p("paymentSeq")) != a) throw new Fail(400, "The purchase belongs to another account.");
		JsonObject out = coins(a);
		out.addProperty("external", "");
		out.addProperty("firstPurchase", first ? "Y" : "N");
		return out;
	}

	/** Buys the episodes of purchaseParams ("no,productNo,price_..."), at the prices of the data, all or none. */
	static JsonElement bulk(Req q) throws Fail {
		JsonObject t = title(q);
		Account a = account(q);
		int tid = t.get("tid").getAsInt(), total = 0;
		List<String> keys = new ArrayList<>(), names = new ArrayList<>();
		for (String item : q.p("purchaseParams").split("_")) {
			JsonObject ep = episode(t, number(item.split(",")[0]));
			String key = tid + ":" + ep.get("no");
			if (!ep.has("price") || a.bought.contains(key) || keys.contains(key)) throw new Fail(400, "Episode " + ep.get("no") + " cannot be bought.");
			keys.add(key);
			names.add(s(ep, "name"));
			total += ep.get("price").getAsInt();
		}
		useToken(a, q);
		spend(a, total, t, "Bought " + String.join(", ", names));
		a.bought.addAll(keys);
		return coins(a);
	}

	/** One episode, bought for its price or rented for its rental price and the data's rental hours. */
	static JsonElement buy(Req q, boolean rent) throws Fail {
		JsonObject t = title(q);
		Account a = account(q);
		JsonObject ep = episode(t, q.p("articleNo", -1));
		String key = t.get("tid") + ":" + ep.get("no");
		if (!ep.has(rent ? "rental" : "price") || a.bought.contains(key) || rent && rentalEnd(a, key) > 0)
			throw new Fail(400, "This episode cannot be " + (rent ? "rented." : "bought."));
		useToken(a, q);
		spend(a, ep.get(rent ? "rental" : "price").getAsInt(), t, (rent ? "Rented " : "Bought ") + s(ep, "name"));
		if (rent) rent(a, key);
		else a.bought.add(key);
		return coins(a);
	}

	/** Starts a rental ("tid:no") of the data's rental hours. */
	static void rent(Account a, String key) {
		a.rentals.put(key, now() + data().get("rentalHours").getAsLong() * HOUR);
	}

	/** Rents an episode for its points (the reader's popup checks the balance first; short: refused, taking none). */
	static JsonElement pointRental(Req q) throws Fail {
		JsonObject t = title(q);
		Account a = account(q);
		JsonObject ep = episode(t, q.p("articleNo", -1));
		String key = t.get("tid") + ":" + ep.get("no");
		int points = points(t, ep);
		if (points == 0 || a.bought.contains(key) || rentalEnd(a, key) > 0) throw new Fail(400, "This episode cannot be rented with points.");
		if (a.point < points) throw new Fail(402, "You need " + (points - a.point) + " more points.");
		a.point -= points;
		rent(a, key);
		return coins(a);
	}

	/** Buys an episode the account has rented, as purchase/article.nhn buys it (the reader's tail offers it); the message is shown to the reader. */
	static JsonElement buyRented(Req q) throws Fail {
		JsonObject t = title(q), ep = episode(t, q.p("articleNo", -1));
		if (rentalEnd(account(q), t.get("tid") + ":" + ep.get("no")) == 0) throw new Fail(400, "This episode is not rented.");
		JsonObject out = (JsonObject) buy(q, false);
		out.addProperty("message", s(ep, "name") + " is yours to keep.");
		return out;
	}

	/** Rents a wait-free episode with the title's key, when the key has come back. */
	static JsonElement useKey(Req q) throws Fail {
		JsonObject t = title(q);
		Account a = account(q);
		JsonObject ep = episode(t, q.p("articleNo", -1));
		int tid = t.get("tid").getAsInt();
		long recovery = num(t, "waitHours") * HOUR, used = keyUsed.getOrDefault(a, Map.of()).getOrDefault(tid, 0L);
		if (!ep.has("wait")) throw new Fail(400, "This episode is not wait-free.");
		// 440: the reader's popup then asks for the episode's rights again and shows the timer
		if (used + recovery > now()) throw new Fail(440, "The next free key comes in " + ((used + recovery - now()) / 60_000 + 1) + " minutes.");
		keyUsed.computeIfAbsent(a, k -> new HashMap<>()).put(tid, now());
		rent(a, tid + ":" + ep.get("no"));
		return coins(a);
	}

	/**
	 * histType 5: the free coins and points still held, by grant, with their expiry (spending takes
	 * the oldest first); 1: every record; else the records of that type (0 bought, 2 granted, 3 used), newest first.
	 */
	static JsonElement history(Req q) throws Fail {
		Account a = account(q);
		JsonArray coin = new JsonArray(), point = new JsonArray(), list = new JsonArray();
		int type = q.p("histType", 0), free = a.free, points = a.point;
		List<JsonObject> all = records.get(a);
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject r = all.get(i);
			int amount = r.get("amount").getAsInt(), held = Math.min(amount, s(r, "content").equals("point") ? points : free);
			if (r.get("type").getAsInt() == 2 && held > 0) {
				(s(r, "content").equals("point") ? point : coin).add(obj("histId", r.get("histId"), "balance", held, "expireTime", r.get("expireTime")));
				if (s(r, "content").equals("point")) points -= held;
				else free -= held;
			}
			if (type == 1 || r.get("type").getAsInt() == type) list.add(r);
		}
		return obj("coinExpireHist", obj("list", coin), "pointExpireHist", obj("list", point), "list", list, "coin", coins(a).get("coin"));
	}
}
