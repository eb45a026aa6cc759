/*
 * Stand-in for the app's backend, which cannot be had: the hosts api., static-api., id. and
 * images.content-platform.example and the analytics hosts lcs. and cc.jp-platform.example.
 * It keeps its own data (stubs/server/data/*.json, read at start) and state (guest and member accounts with
 * their tokens, devices, analytics hits) and computes every answer from them, in the envelope the
 * app parses: {result, data, message, common:{accessToken}, isMainte}; result 200 is success.
 * The app reaches it through the system property drasavia.server (jp.drasavia.network.Api.toServer),
 * which keeps the host a request was meant for as the first path segment:
 * http://127.0.0.1:8787/api.content-platform.example/plus/title/get.nhn.
 * It runs from the project folder: it reads data/ from there and the app's R.string.aes_key from
 * src/main/res/values, the key of the cheader header (AES as jp.drasavia.security.Aes128CryptUtil).
 * Only the JDK and Gson.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
	static final String APP_ID = "10021", OLDER_KEY = "YOUR_16_BYTE_KEY";
	static final String IMAGE_HOST = "/images.content-platform.example";
	static final Path DATA = Paths.get("stubs/server/data"), RES = Paths.get("src/main/res/values");
	static final Gson GSON = new Gson();

	/** LCS and NClick hits, oldest first, as "lcs <query>" or "cc <query>". */
	public static final List<String> hits = Collections.synchronizedList(new ArrayList<>());

	static HttpServer server;
	static JsonObject app, home, genres;
	static List<JsonObject> titles = new ArrayList<>();
	static String aesKey;
	static boolean mainte;
	static int lastUserNo = 1000;
	static final Map<String, Account> byToken = new HashMap<>();
	static final Map<String, JsonObject> devices = new HashMap<>();
	static final Map<String, Handler> routes = new HashMap<>();

	static class Account {
		int userNo, policyAgree;
		String neoIdNo, uuid, rtoken, token, email = "", nickname = "", birthday = "", sex = "", password = "", profileImage = "";
		boolean guest = true, mailAuth, mailsend;
		/** Inbox messages received and deleted (messageId). */
		final Set<Integer> received = new HashSet<>(), deleted = new HashSet<>();
		/** Coins bought, free coins, points; what the parts' endpoints grant and spend. */
		int coin, free, point;
		/** Favourite titles (tid), episodes bought and read ("tid:episodeNo", latest last), rentals ("tid:episodeNo" to their end in millis). */
		final Set<Integer> favourites = new LinkedHashSet<>();
		final Set<String> bought = new LinkedHashSet<>(), read = new LinkedHashSet<>();
		final Map<String, Long> rentals = new HashMap<>();
		/** The days the account last took and last declined its login bonus, and last took the inbox's video reward. */
		LocalDate bonusTaken, bonusDeclined, videoTaken;
	}

	static class Fail extends Exception {
		final int code;
		/** What the refusal carries as its "data" (none: null). */
		JsonElement data;
		Fail(int code, String message) { super(message); this.code = code; }
	}

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		String base, uuid, neoId, message = "";
		Account user;
		String p(String key) { return p.getOrDefault(key, ""); }
		int p(String key, int def) { try { return Integer.parseInt(p(key)); } catch (NumberFormatException e) { return def; } }
		String td() { return base + IMAGE_HOST; }
		Account user() throws Fail {
			if (user == null) throw new Fail(401, "Please log in again.");
			return user;
		}
		/** The older requests carry no token: their user is the account whose neoId the cheader names. */
		void userByNeoId() {
			if (user == null && neoId != null) user = byToken.values().stream().filter(a -> neoId.equals(a.neoIdNo)).findFirst().orElse(null);
		}
	}

	interface Handler { JsonElement run(Req q) throws Fail; }

	static {
		routes.put("api/appinfo/config.nhn", q -> app.get("config"));
		routes.put("api/plus/mainte/get.nhn", q -> new JsonObject());
		routes.put("api/plus/init/meta.nhn", q -> obj("popup_info", popupInfo(q)));
		routes.put("api/appinfo/get.nhn", q -> { appId(q); return app.get("app"); });
		routes.put("id/appinfo/get.nhn", q -> { appId(q); return q.user == null ? obj("neoIdNo", "") : login(q.user); });
		routes.put("id/rpc/snslist.nhn", q -> q.user == null ? obj("neoIdNo", "") : login(q.user));
		routes.put("id/rpc/guest/regist.nhn", StubServer::registGuest);
		routes.put("api/plus/userattr/get.nhn", q -> obj("userattr", userAttr(q.user()), "userattrkey", s(app, "userattrkey")));
		routes.put("api/plus/popup/review.nhn", q -> app.get("review"));
		routes.put("api/plus/popup/get.nhn", StubServer::popupBanners);
		routes.put("api/plus/device/add.nhn", StubServer::addDevice);
		routes.put("api/home/menu/get.nhn", q -> home.get("menu"));
		routes.put("api/plus/home/card/get.nhn", StubServer::homeCards);
		routes.put("api/plus/title/get.nhn", StubServer::titleList);
		routes.put("api/plus/rankingofficial/get.nhn", StubServer::ranking);
		routes.put("api/featuretitlelist/get.nhn", StubServer::featureList);
		HomeRoutes.register();
		PushRoutes.register();
		AccountRoutes.register();
		ShelfRoutes.register();
		ReaderRoutes.register();
		TabsRoutes.register();
		TitleRoutes.register();
		CommentRoutes.register();
		OlderRoutes.register();
		WishRoutes.register();
		OlderAccountRoutes.register();
		OlderPageRoutes.register();
		PackageRoutes.register();
	}

	/** Starts the server on 127.0.0.1 (port 0: any free port) and returns its port; a second call returns the running one. */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			if (app == null) load();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		return server.getAddress().getPort();
	}

	/** Stops the server (as when the device has no connection); start() serves again on the same port, with the state kept. */
	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
		System.out.println("StubServer: -Ddrasavia.server=http://127.0.0.1:" + port);
	}

	/** Puts the whole backend into maintenance (every api/id answer says isMainte "Y") or back. */
	public static synchronized void setMainte(boolean on) { mainte = on; }

	/** The notice the server gives while in maintenance. */
	public static synchronized String mainteMessage() { return s(app.getAsJsonObject("mainte"), "message"); }

	/** The lowest app versionCode that may run without the forced update. */
	public static synchronized void setMinVersion(int versionCode) {
		app.getAsJsonObject("app").addProperty("minVersion", String.valueOf(versionCode));
	}

	static void load() throws IOException {
		app = read("app.json").getAsJsonObject();
		home = read("home.json").getAsJsonObject();
		JsonObject t = read("titles.json").getAsJsonObject();
		genres = t.getAsJsonObject("genres");
		titles.clear();
		for (JsonElement e : t.getAsJsonArray("titles")) titles.add(e.getAsJsonObject());
		mainte = app.getAsJsonObject("mainte").get("on").getAsBoolean();
		CommentRoutes.load();
		WishRoutes.load();
		aesKey = null;
		try (DirectoryStream<Path> files = Files.newDirectoryStream(RES, "*.xml")) {
			for (Path f : files) {
				Matcher m = Pattern.compile("<string name=\"aes_key\">([^<]*)</string>").matcher(Files.readString(f));
				if (m.find()) aesKey = m.group(1);
			}
		}
		if (aesKey == null) throw new IOException("no <string name=\"aes_key\"> in " + RES.toAbsolutePath());
	}

	static JsonElement read(String name) throws IOException {
		return JsonParser.parseString(Files.readString(DATA.resolve(name)));
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		try {
			String[] part = ex.getRequestURI().getRawPath().split("/", 3);
			String host = part.length > 1 ? part[1] : "", path = part.length > 2 ? part[2] : "";
			String service = host.replaceFirst("^static-", "").replaceFirst("\\..*", "");
			Req q = new Req();
			q.base = "http://" + ex.getRequestHeaders().getFirst("Host");
			params(q.p, ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.contains("multipart")) params(q.p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			else multipart(q, type, ex.getRequestBody().readAllBytes());
			if (service.equals("ad")) {
				AdRoutes.handle(ex, path, q);
			} else if (service.equals("images")) {
				if (path.startsWith("epub/")) ReaderRoutes.epub(ex, path);
				else image(ex, path);
			} else if (service.equals("lcs") || service.equals("cc")) {
				hits.add(service + " " + ex.getRequestURI().getRawQuery());
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				if (service.equals("lcs") && (cookie == null || cookie.isEmpty())) ex.getResponseHeaders().add("Set-Cookie", "bcookie=" + newId() + "; path=/");
				send(ex, 200, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/json;charset=UTF-8", envelope(ex, service + "/" + path, q).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static JsonObject envelope(HttpExchange ex, String key, Req q) {
		JsonObject out = obj("result", 200, "message", "", "isMainte", "N");
		synchronized (StubServer.class) {
			try {
				if (mainte) {
					out.addProperty("isMainte", "Y");
					throw new Fail(503, s(app.getAsJsonObject("mainte"), "message"));
				}
				Handler h = routes.get(key);
				if (h == null) throw new Fail(404, "Unknown API " + key);
				if (ex.getRequestMethod().equals("POST")) {
					String[] c = certification(ex.getRequestHeaders().getFirst("cheader"));
					q.uuid = c[0];
					q.neoId = c[4].isEmpty() ? null : c[4];
				}
				q.user = byToken.get(q.p("accessToken"));
				JsonElement data = h.run(q);
				// a login info (the account's own) also carries the day's login bonus
				if (q.user != null && data.isJsonObject() && data.getAsJsonObject().has("neoIdNo")) AccountRoutes.offerBonus(q, data.getAsJsonObject());
				out.add("data", data);
				out.addProperty("message", q.message);
				if (q.user != null) out.add("common", obj("accessToken", q.user.token));
			} catch (Fail f) {
				out.addProperty("result", f.code);
				out.addProperty("message", f.getMessage());
				if (f.data != null) out.add("data", f.data);
			}
		}
		return out;
	}

	/**
	 * The cheader the app puts on each POST: AES of "uuid;A;timestamp;versionCode;neoId;appId"; the older screens' posts
	 * (ConnectManager) carry "uuid;A;timestamp;1;neoId" under the key ConnectManager.encrypt names. Gives its fields.
	 */
	static String[] certification(String cheader) throws Fail {
		for (String key : new String[] {aesKey, OLDER_KEY}) {
			try {
				String[] f = new String(aes(key, Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cheader)), StandardCharsets.UTF_8).split(";", -1);
				if (key.equals(aesKey) ? f.length == 6 && f[5].equals(APP_ID) : f.length == 5) return f;
			} catch (Exception e) {
				// not readable with this key: the next, or refused below
			}
		}
		throw new Fail(403, "Bad request header.");
	}

	static byte[] aes(int mode, byte[] in) throws Exception {
		return aes(aesKey, mode, in);
	}

	/** AES/CBC/PKCS5Padding with the key's UTF-8 bytes as key and IV, as Aes128CryptUtil. */
	static byte[] aes(String keyText, int mode, byte[] in) throws Exception {
		byte[] key = keyText.getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return c.doFinal(in);
	}

	static void params(Map<String, String> p, String form) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** A multipart/form-data body: text parts go to the parameters, file parts to q.files. */
	static void multipart(Req q, String type, byte[] body) {
		String all = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "");
		for (String part : all.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find()) continue;
			byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) q.files.put(name.group(1), value);
			else q.p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** images host: /img/<w>x<h>/<rrggbb>.png is a PNG of that size in that one colour (covers, banners, pages). */
	static void image(HttpExchange ex, String path) throws IOException {
		Matcher m = Pattern.compile("img/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png").matcher(path);
		int w = m.matches() ? Integer.parseInt(m.group(1)) : 0, h = m.matches() ? Integer.parseInt(m.group(2)) : 0;
		if (w == 0 || h == 0 || w * h > 4_000_000) {
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, Integer.parseInt(m.group(3), 16));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	// ---- accounts ----

	static void appId(Req q) throws Fail {
		if (!APP_ID.equals(q.p("appid"))) throw new Fail(400, "Unknown app.");
	}

	static JsonElement registGuest(Req q) {
		Account a = new Account();
		a.userNo = ++lastUserNo;
		a.neoIdNo = "n" + a.userNo;
		a.uuid = q.uuid;
		a.rtoken = newId();
		a.token = newId();
		byToken.put(a.token, a);
		q.user = a;
		JsonObject data = login(a);
		data.addProperty("rtoken", a.rtoken);
		return data;
	}

	/** The login info GlobalInfoUser.setLoginInfo reads. */
	static JsonObject login(Account a) {
		return obj("neoIdNo", a.neoIdNo, "userNo", a.userNo, "guest", a.guest ? "Y" : "N", "smsAuth", "N", "phoneNo", "",
				"email", a.email, "nickname", a.nickname, "birthday", a.birthday, "sex", a.sex, "urlProfileImage", a.profileImage,
				"mailAuth", a.mailAuth ? "Y" : "N", "mailsend", a.mailsend ? "Y" : "N", "isPolicyAgree", a.policyAgree, "snsList", new JsonArray());
	}

	/** sex_agegroup_member, paired with app.json's userattrkey. */
	static String userAttr(Account a) {
		int age = a.birthday.length() >= 4 ? (LocalDate.now().getYear() - Integer.parseInt(a.birthday.substring(0, 4))) / 10 * 10 : 0;
		return (a.sex.isEmpty() ? "N" : a.sex) + "_" + age + "_" + (a.guest ? "G" : "M");
	}

	static JsonElement addDevice(Req q) {
		devices.put(q.uuid, obj("devicetoken", q.p("devicetoken"), "devicetype", q.p("devicetype"), "registrationid", q.p("registrationid"),
				"adid", q.p("adid"), "userNo", q.user == null ? 0 : q.user.userNo));
		return new JsonObject();
	}

	// ---- popups ----

	static JsonObject popupInfo(Req q) {
		Map<String, Map<String, JsonArray>> shown = new LinkedHashMap<>();
		JsonArray banners = new JsonArray();
		for (JsonElement e : home.getAsJsonArray("popups")) {
			JsonObject p = e.getAsJsonObject();
			shown.computeIfAbsent(s(p, "display"), k -> new LinkedHashMap<>()).computeIfAbsent(s(p, "referer"), k -> new JsonArray()).add(p.get("sno"));
			banners.add(obj("sno", p.get("sno"), "type", p.get("type"), "title", s(p, "title"), "display_url", q.td() + img(640, 800, s(p, "color")),
					"link_url", s(p, "link"), "reset", s(p, "reset"), "repeat", s(p, "repeat")));
		}
		JsonArray index = new JsonArray();
		shown.forEach((display, referers) -> {
			JsonArray info = new JsonArray();
			referers.forEach((referer, snos) -> info.add(obj("referer_lcs", referer, "visible_sno", snos)));
			index.add(obj("display_lcs", display, "lcs_info", info));
		});
		return obj("lcs_index", index, "banner_info", banners);
	}

	static JsonElement popupBanners(Req q) {
		JsonArray items = new JsonArray();
		for (JsonElement e : popupInfo(q).getAsJsonArray("banner_info")) {
			JsonObject b = e.getAsJsonObject();
			items.add(obj("sno", b.get("sno"), "sort", items.size() + 1, "url", b.get("display_url"), "title", b.get("title"), "reset", b.get("reset"), "repeat", b.get("repeat")));
		}
		return obj("items", items);
	}

	// ---- titles ----

	static String img(int w, int h, String color) {
		return "/img/" + w + "x" + h + "/" + color + ".png";
	}

	static long millis(String date) {
		return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	static String lastDate(JsonObject t) {
		JsonArray eps = t.getAsJsonArray("episodes");
		return s(eps.get(eps.size() - 1).getAsJsonObject(), "date");
	}

	static JsonObject titleById(int tid) {
		for (JsonObject t : titles) if (t.get("tid").getAsInt() == tid) return t;
		return null;
	}

	static String scheme(JsonObject t) {
		return "comicotw://articlelist?titleno=" + t.get("tid") + (s(t, "kind").equals("challenge") ? "&cf=Y" : "");
	}

	/** A title in the short keys of TitleVO and OfficialRankingListVO.RankingTitleVO; image paths go after "td". */
	static JsonObject title(JsonObject t) {
		String c = s(t, "color");
		JsonArray tg = new JsonArray();
		for (JsonElement g : t.getAsJsonArray("genres")) tg.add(obj("genreNo", g, "genreName", genres.get(g.getAsString()), "mainFlg", tg.size() == 0 ? "Y" : "N"));
		int views = t.get("views").getAsInt(), male = t.get("male").getAsInt();
		return obj("tid", t.get("tid"), "itl", s(t, "name"), "syp", s(t, "synopsis"), "pid", s(t, "author"),
				"stit", s(t, "synopsis"), "genreName", tg.get(0).getAsJsonObject().get("genreName"),
				"thm", img(200, 200, c), "thm_sq", img(200, 200, c), "thm_m", img(320, 200, c), "thm_l", img(640, 400, c), "thm_vl", img(240, 320, c),
				"ds", t.get("days"), "tg", tg, "rg", t.get("genres"), "vc", views, "gc", t.get("likes"), "tgc", t.get("weekLikes"),
				"fdt", millis(s(t, "start")), "mdt", millis(lastDate(t)), "lad", lastDate(t), "cf", s(t, "kind").equals("challenge") ? "Y" : "N",
				"fs", t.has("complete") && t.get("complete").getAsBoolean() ? "Y" : "N", "ns", t.has("isNew") && t.get("isNew").getAsBoolean() ? "Y" : "N",
				"gender", obj("male", male, "female", 100 - male));
	}

	/** A banner as BannerVO reads it (status 1: opens the title). */
	static JsonObject banner(JsonObject t) {
		return obj("imgUrl", img(720, 300, s(t, "color")), "title", s(t, "name"), "sno", "banner_" + t.get("tid"), "status", 1,
				"detail", obj("tid", t.get("tid")), "w", 720, "h", 300);
	}

	/** The titles a list of home.json selects: by kind (default: all but store), kw, genre; sorted by a number field, highest first. */
	static List<JsonObject> select(JsonObject list) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject t : titles) {
			if (list.has("kind") ? !s(t, "kind").equals(s(list, "kind")) : s(t, "kind").equals("store")) continue;
			if (list.has("kw") && !s(t, "kw").equals(s(list, "kw"))) continue;
			if (list.has("genre") && !t.getAsJsonArray("genres").contains(list.get("genre"))) continue;
			out.add(t);
		}
		String sort = s(list, "sort");
		if (sort.equals("start")) out.sort(Comparator.comparing((JsonObject t) -> s(t, "start")).reversed());
		else if (!sort.isEmpty()) out.sort(Comparator.comparingInt((JsonObject t) -> t.get(sort).getAsInt()).reversed());
		return out;
	}

	static List<JsonObject> official() {
		return select(obj("kind", "official"));
	}

	static JsonElement titleList(Req q) {
		JsonArray its = new JsonArray();
		String lbd = "";
		List<JsonObject> all = official();
		for (JsonObject t : all) {
			// rk1, rk2, rk3: the title's place by all, male and female readers (1: most read); rk5: its likes.
			JsonObject r = title(t);
			r.addProperty("rk1", place(all, t, 50));
			r.addProperty("rk2", place(all, t, 100));
			r.addProperty("rk3", place(all, t, 0));
			r.addProperty("rk5", t.get("likes").getAsInt());
			its.add(r);
			if (lastDate(t).compareTo(lbd) > 0) lbd = lastDate(t);
		}
		JsonObject wb = new JsonObject();
		for (int day = 1; day <= 8; day++) wb.add(String.valueOf(day), new JsonArray());
		for (JsonElement tid : home.getAsJsonArray("banners")) {
			JsonObject t = titleById(tid.getAsInt());
			for (JsonElement day : t.getAsJsonArray("days")) wb.getAsJsonArray(day.getAsString()).add(banner(t));
			if (t.has("complete") && t.get("complete").getAsBoolean()) wb.getAsJsonArray("8").add(banner(t));
		}
		return obj("lbd", lbd, "td", q.td(), "tot", its.size(), "its", its, "wbtd", q.td(), "wb", wb, "autoorder", q.user != null && !q.user.sex.isEmpty() ? "Y" : "N");
	}

	/** 1 + the titles read more by readers weighted male% : (100-male)% as given (50: all readers alike). */
	static int place(List<JsonObject> all, JsonObject t, int maleWeight) {
		java.util.function.ToLongFunction<JsonObject> readers = o -> o.get("views").getAsLong() * (o.get("male").getAsLong() * maleWeight + (100 - o.get("male").getAsLong()) * (100 - maleWeight));
		return 1 + (int) all.stream().filter(o -> readers.applyAsLong(o) > readers.applyAsLong(t)).count();
	}

	/** Ranking keys: rk1 all readers, rk3 male, rk7 female, rk9 new titles, rk8 every official series (the Original tab, grouped by the Genre tab); -1 leaves a title out. */
	static JsonElement ranking(Req q) {
		JsonArray ttl = new JsonArray();
		JsonArray groups = new JsonArray();
		for (JsonObject t : official()) {
			JsonObject r = title(t);
			int views = t.get("views").getAsInt(), male = views * t.get("male").getAsInt() / 100;
			r.addProperty("rk1", views);
			r.addProperty("rk3", male);
			r.addProperty("rk7", views - male);
			r.addProperty("rk9", t.has("isNew") && t.get("isNew").getAsBoolean() ? views : -1);
			r.addProperty("rk8", views);
			ttl.add(r);
		}
		for (String no : genres.keySet()) groups.add(obj("groupNo", Integer.parseInt(no), "groupName", genres.get(no), "orderNo", Integer.parseInt(no), "genreNos", new int[]{Integer.parseInt(no)}));
		return obj("td", q.td(), "ttl", ttl, "ggroup", groups);
	}

	/** A list of home.json's "lists", startedNo counting from 1. */
	static JsonElement featureList(Req q) throws Fail {
		JsonObject list = home.getAsJsonObject("lists").getAsJsonObject(q.p("listId"));
		if (list == null) throw new Fail(404, "No such list.");
		List<JsonObject> found = select(list);
		int from = Math.max(1, q.p("startedNo", 1)) - 1, to = Math.min(found.size(), from + q.p("count", 20));
		JsonArray its = new JsonArray();
		for (int i = from; i < to; i++) its.add(title(found.get(i)));
		JsonObject banner = list.has("banner") ? banner(titleById(list.get("banner").getAsInt())) : new JsonObject();
		return obj("bgColor", s(list, "bgColor"), "listName", s(list, "listName"), "listContent", s(list, "listContent"),
				"titleList", obj("td", q.td(), "tot", found.size(), "its", its), "banner", banner);
	}

	// ---- home cards ----

	static JsonObject item(Req q, int order, int w, int h, String color, String title, String subtitle, String url, String sno) {
		return obj("order", order, "thm", q.td() + img(w, h, color), "thmw", w, "thmh", h, "hrate", (float) h / w, "title", title, "subtitle", subtitle, "contenturl", url, "sno", sno);
	}

	/** A title as a card's content, in the order given. */
	static JsonObject titleItem(Req q, int order, JsonObject t) {
		return item(q, order, 240, 320, s(t, "color"), s(t, "name"), s(t, "author"), scheme(t), "title_" + t.get("tid"));
	}

	/**
	 * The cards of home.json in order, their contents made from the titles, ranking, genres and notices ("data": as written,
	 * "thm" a colour; "history": none, the app fills it from what was read); card types above cardcnt are left out.
	 */
	static JsonElement homeCards(Req q) {
		JsonArray cards = new JsonArray();
		for (JsonElement e : home.getAsJsonArray("cards")) {
			JsonObject c = e.getAsJsonObject();
			int type = c.get("cardtype").getAsInt(), count = c.has("count") ? c.get("count").getAsInt() : 10;
			if (type > q.p("cardcnt", Integer.MAX_VALUE)) continue;
			String source = s(c, "source"), arg = source.replaceFirst("^\\w+:", "");
			JsonArray contents = new JsonArray();
			if (source.equals("banners")) {
				for (JsonElement tid : home.getAsJsonArray("banners")) {
					JsonObject t = titleById(tid.getAsInt());
					contents.add(item(q, contents.size(), 720, 300, s(t, "color"), s(t, "name"), s(t, "author"), scheme(t), "banner_" + t.get("tid")));
				}
			} else if (source.equals("notices")) {
				for (JsonElement n : home.getAsJsonArray("notices")) {
					JsonObject o = n.getAsJsonObject(), it = item(q, contents.size(), 320, 200, s(o, "color"), s(o, "title"), s(o, "date"), "comicotw://noticelist", "notice_" + o.get("no"));
					it.addProperty("category", s(o, "category"));
					it.addProperty("description", s(o, "text"));
					contents.add(it);
				}
			} else if (source.equals("data") && c.has("contents")) {
				for (JsonElement d : c.getAsJsonArray("contents")) {
					JsonObject it = d.getAsJsonObject().deepCopy();
					it.addProperty("order", contents.size());
					if (it.has("thm")) it.addProperty("thm", q.td() + img(120, 120, s(it, "thm")));
					contents.add(it);
				}
			} else if (source.equals("tags")) {
				for (String no : genres.keySet()) contents.add(obj("order", contents.size(), "title", genres.get(no), "contenturl", "comicotw://genre?genreno=" + no + "&genrename=" + genres.get(no).getAsString(), "sno", "tag_" + no));
			} else if (source.startsWith("tabs:")) {
				// CardRankTypeB: one tab per ranking key or genre, each with its own items
				List<String> tabs = arg.equals("genres") ? new ArrayList<>(genres.keySet()) : Arrays.asList(arg.split(","));
				for (String tab : tabs) {
					List<JsonObject> found = arg.equals("genres") ? select(obj("kind", "official", "genre", Integer.parseInt(tab), "sort", "weekLikes")) : official();
					// the readers' tabs rank as the Ranking screen's rk3 and rk7: by male and by female readers
					if (!arg.equals("genres")) found.sort(Comparator.comparingLong((JsonObject t) -> TabsRoutes.sortValue(t, tab.equals("rk3") ? "maleViews" : "femaleViews")).reversed());
					JsonArray items = new JsonArray();
					for (JsonObject t : found) if (items.size() < count) items.add(titleItem(q, items.size(), t));
					String name = arg.equals("genres") ? genres.get(tab).getAsString() : tab.equals("rk3") ? "Male" : "Female";
					if (items.size() > 0) contents.add(obj("order", contents.size(), "tag", name, "tagtitle", name + " ranking", "items", items));
				}
			} else if (source.startsWith("screen:")) {
				// CardScreenTypeA: one entry, a list's header and its titles as items
				JsonObject list = home.getAsJsonObject("lists").getAsJsonObject(arg);
				JsonObject it = item(q, 0, 720, 300, s(list, "bgColor"), s(list, "listName"), s(list, "listContent"), "comicotw://collectlist?listid=" + arg, "screen_" + arg);
				JsonArray items = new JsonArray();
				for (JsonObject t : select(list)) if (items.size() < count) items.add(titleItem(q, items.size(), t));
				it.add("items", items);
				it.add("option", obj("scale", 0.3, "itemwidth", 3, "itemheight", 4));
				contents.add(it);
			} else if (source.startsWith("ranking") || source.startsWith("list:")) {
				// "ranking": this week's likes; "ranking:<field>": by that field (likes: all likes)
				String key = source.startsWith("ranking:") ? arg : "weekLikes";
				List<JsonObject> found = source.startsWith("ranking") ? select(obj("kind", "official", "sort", key)) : select(home.getAsJsonObject("lists").getAsJsonObject(arg));
				for (JsonObject t : found) {
					JsonObject it = titleItem(q, contents.size(), t);
					if (source.startsWith("ranking")) it.addProperty("description", t.get(key).getAsString());
					else it.addProperty("description", s(t, "synopsis")); // the list card's text line
					contents.add(it);
				}
			}
			while (contents.size() > count) contents.remove(contents.size() - 1);
			JsonObject card = obj("cardtype", type, "cardorder", cards.size(), "cardno", cards.size() + 1, "contents", contents);
			if (c.has("header")) {
				JsonArray header = new JsonArray();
				header.add(obj("title", s(c, "header"), "contenturl", s(c, "more")));
				card.add("header", header);
			}
			cards.add(card);
		}
		return obj("cards", cards);
	}

	// ---- JSON helpers ----

	static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
		return o;
	}

	static String s(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
