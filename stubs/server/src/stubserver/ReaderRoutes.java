/*
 * The stand-in server's reader endpoints (DetailMainActivity and its views): an episode's detail,
 * the pages of its rights answer, the user's status on it, likes and cheers. The rights themselves
 * (getAuth), buying, renting, wait-free keys and coins are TitleRoutes', one state for both screens.
 * Episodes come from titles.json, pages and reader settings from data/reader.json; page images are
 * the server's one-colour PNGs, and a store volume is an EPUB built from them.
 */
package stubserver;

import static stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class ReaderRoutes {
	static JsonObject reader;
	/** Likes and cheers per episode ("tid:no"), and what each account gave. */
	static final Map<String, Integer> likes = new HashMap<>(), cheers = new HashMap<>();
	static final Map<Account, Map<String, Integer>> given = new HashMap<>();

	static void register() {
		try {
			reader = read("reader.json").getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		routes.put("api/plus/article/getDetail.nhn", ReaderRoutes::detail);
		routes.put("api/plus/article/getActivityStatus.nhn", ReaderRoutes::status);
		routes.put("api/plus/article/addViewCount.nhn", q -> new JsonObject());
		routes.put("api/plus/history/update.nhn", ReaderRoutes::history);
		routes.put("api/store/article/getDetail.nhn", ReaderRoutes::book);
		routes.put("api/store/article/getActivityStatus.nhn", ReaderRoutes::status);
		routes.put("api/plus/article/good.nhn", ReaderRoutes::like);
		routes.put("api/article/goodCharge.nhn", ReaderRoutes::cheer);
	}

	static JsonObject episode(Req q) throws Fail {
		JsonObject t = titleById(q.p("titleNo", 0));
		if (t != null) for (JsonElement e : t.getAsJsonArray("episodes")) if (e.getAsJsonObject().get("no").getAsInt() == q.p("articleNo", 0)) return e.getAsJsonObject();
		throw new Fail(404, "No such episode.");
	}

	static String key(Req q) {
		return q.p("titleNo") + ":" + q.p("articleNo");
	}

	static boolean listed(String list, int tid) {
		return reader.getAsJsonArray(list).contains(GSON.toJsonTree(tid));
	}

	static int number(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	/** The episode before (-1) or after (1) this one, null at either end. */
	static JsonObject neighbour(JsonObject t, JsonObject e, int step) {
		JsonArray eps = t.getAsJsonArray("episodes");
		int i = eps.asList().indexOf(e) + step;
		return i >= 0 && i < eps.size() ? eps.get(i).getAsJsonObject() : null;
	}

	/** The page colours: the title's colour, lighter page by page. */
	static String pageColor(String color, int page) {
		int c = Integer.parseInt(color, 16), out = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int v = c >> shift & 0xff;
			out |= (v + (255 - v) * page / 6) << shift;
		}
		return String.format("%06x", out);
	}

	static JsonObject recommend(Req q, JsonObject t) {
		JsonArray its = new JsonArray();
		for (JsonObject o : titles) {
			if (o != t && s(o, "kind").equals(s(t, "kind")) && its.size() < reader.get("recommend").getAsInt()) its.add(title(o));
		}
		return obj("td", q.td(), "its", its, "label", "");
	}

	static JsonElement detail(Req q) throws Fail {
		JsonObject t = titleById(q.p("titleNo", 0)), e = episode(q), next = neighbour(t, e, 1), prev = neighbour(t, e, -1);
		int tid = t.get("tid").getAsInt(), no = e.get("no").getAsInt();
		String c = s(t, "color");
		return obj("thm", q.td(), "titleNo", tid, "articleNo", no, "titleName", s(t, "name"), "articleName", s(e, "name"),
				"titleThm", img(200, 200, c), "articleThm", q.td() + img(200, 200, pageColor(c, no)), "stl", s(t, "name"),
				"authorName", s(t, "author"), "authorComment", s(reader, "authorComment"), "authorImageUrl", q.td() + img(100, 100, c),
				"authorUserNo", tid, "fflg", TitleRoutes.flag(e), "pc", number(e, "price"), "rpc", number(e, "rental"),
				"nextNo", next == null ? -1 : next.get("no").getAsInt(), "prevNo", prev == null ? -1 : prev.get("no").getAsInt(),
				"nextArticleName", next == null ? "" : s(next, "name"), "nextArticleThm", next == null ? "" : q.td() + img(200, 200, pageColor(c, no + 1)),
				"commentCount", CommentRoutes.of(q).size(),
				"goodCnt", likes.getOrDefault(key(q), 0) + cheers.getOrDefault(key(q), 0), "goodVote", 0, "goodVoteUuid", 0,
				"goodPointPerCoin", 1, "goodUnits", reader.get("cheerUnits"), "cf", s(t, "kind").equals("challenge") ? "Y" : "N",
				"effectcheck", "N", "cmtapprove", "Y", "aidValid", "Y", "smartToon", listed("smartToon", tid) ? "Y" : "N",
				"shareUrl", shareUrl(q, tid, no), "shareWord", s(t, "name"), "titleRecommend", recommend(q, t));
	}

	/** The episode's web page on this server (the www host as the first path segment), the link that the share dialog copies and tweets. */
	static String shareUrl(Req q, int tid, int no) {
		return q.base + "/www.content-platform.example/detail.nhn?titleNo=" + tid + "&articleNo=" + no;
	}

	/** The pages of an episode the account may read, for its rights answer (TitleRoutes.auth): a store volume's EPUB, or a comic's images. */
	static void content(Req q, JsonObject t, int no, JsonObject d) throws Fail {
		int tid = t.get("tid").getAsInt();
		if (s(t, "kind").equals("store")) {
			String code = String.valueOf(tid * 1000 + no);
			d.add("epubinfo", obj("ver", "1", "cdn", encrypt(q.td() + "/epub/" + tid + "/" + no + ".epub#" + code), "imgEncrypted", 1,
					"decrypt", encrypt(bookKey(tid, no) + "#" + code), "fsize", "0"));
			d.addProperty("adIgnoreFlg", "Y");
		} else {
			d.add("imgs", pages(q, s(t, "color"), listed("onetime", tid)));
		}
	}

	/** A store volume, in the store's short keys. */
	static JsonElement book(Req q) throws Fail {
		JsonObject t = titleById(q.p("titleNo", 0)), e = episode(q), next = neighbour(t, e, 1), prev = neighbour(t, e, -1);
		int tid = t.get("tid").getAsInt(), no = e.get("no").getAsInt();
		String c = s(t, "color");
		return obj("vno", no, "vthm", q.td() + img(200, 280, pageColor(c, no)), "no", no, "itl", s(e, "name"), "thm", q.td() + img(200, 280, pageColor(c, no)),
				"artid", tid, "pid", s(t, "author"), "su", shareUrl(q, tid, no), "sw", s(t, "name"), "on", no, "mdt", millis(s(e, "date")),
				"tid", tid, "tit", s(t, "name"), "tthm", q.td() + img(200, 200, c),
				"prevvno", prev == null ? -1 : prev.get("no").getAsInt(), "prevNo", prev == null ? -1 : prev.get("no").getAsInt(),
				"nextvno", next == null ? -1 : next.get("no").getAsInt(), "nextNo", next == null ? -1 : next.get("no").getAsInt(),
				"nextvthm", next == null ? "" : q.td() + img(200, 280, pageColor(c, no + 1)), "nextArticleThm", next == null ? "" : q.td() + img(200, 280, pageColor(c, no + 1)),
				"nextArticleName", next == null ? "" : s(next, "name"), "rentedPurchase", "N", "titleRecommend", recommend(q, t));
	}

	/** The key a volume's page images are encrypted with: 16 hex digits, as the app hands it to the reader and to AES. */
	static String bookKey(int tid, int no) {
		return String.format("%016x", tid * 1000L + no);
	}

	/** images host /epub/<tid>/<no>.epub: the volume as an EPUB whose pages are the server's images, each AES-encrypted with bookKey. */
	static void epub(HttpExchange ex, String path) throws IOException {
		Matcher m = Pattern.compile("epub/(\\d+)/(\\d+)\\.epub").matcher(path);
		JsonObject t = m.matches() ? titleById(Integer.parseInt(m.group(1))) : null;
		if (t == null) {
			send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int tid = Integer.parseInt(m.group(1)), no = Integer.parseInt(m.group(2)), count = reader.get("bookPages").getAsInt();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder items = new StringBuilder(), spine = new StringBuilder();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
			zip.write(("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes());
			for (int i = 1; i <= count; i++) {
				items.append("<item id=\"p").append(i).append("\" href=\"p").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\" fallback=\"i").append(i).append("\"/>")
						.append("<item id=\"i").append(i).append("\" href=\"img/p").append(i).append(".jpg\" media-type=\"image/jpeg\"/>");
				spine.append("<itemref idref=\"p").append(i).append("\"/>");
			}
			zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
			zip.write(("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><metadata><title>" + s(t, "name")
					+ "</title></metadata><manifest>" + items + "</manifest><spine>" + spine + "</spine></package>").getBytes(StandardCharsets.UTF_8));
			for (int i = 1; i <= count; i++) {
				BufferedImage page = new BufferedImage(360, 520, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = page.createGraphics();
				g.setColor(new Color(Integer.parseInt(pageColor(s(t, "color"), i % 6), 16)));
				g.fillRect(0, 0, 360, 520);
				g.dispose();
				ByteArrayOutputStream jpg = new ByteArrayOutputStream();
				ImageIO.write(page, "jpg", jpg);
				zip.putNextEntry(new ZipEntry("OEBPS/img/p" + i + ".jpg"));
				zip.write(bookCipher(tid, no, jpg.toByteArray()));
			}
		}
		send(ex, 200, "application/epub+zip", bytes.toByteArray());
	}

	static byte[] bookCipher(int tid, int no, byte[] plain) throws IOException {
		try {
			byte[] key = bookKey(tid, no).getBytes(StandardCharsets.UTF_8);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
			return c.doFinal(plain);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The episode's pages; a one-time page URL is sent encrypted, as the app decrypts it. */
	static JsonArray pages(Req q, String color, boolean onetime) throws Fail {
		JsonObject p = reader.getAsJsonObject("pages");
		int w = p.get("w").getAsInt(), h = p.get("h").getAsInt();
		JsonArray imgs = new JsonArray();
		for (int i = 0; i < p.get("count").getAsInt(); i++) {
			String url = img(w, h, pageColor(color, i));
			if (onetime) url = encrypt(url);
			imgs.add(obj("url", url, "w", w, "h", h, "fs", 1));
		}
		return imgs;
	}

	static String encrypt(String text) throws Fail {
		try {
			return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new Fail(500, String.valueOf(e));
		}
	}

	static JsonElement status(Req q) throws Fail {
		Account a = q.user();
		String key = key(q);
		Map<String, Integer> mine = given.getOrDefault(a, Map.of());
		return obj("bookmark", 0, "favorite", a.favourites.contains(q.p("titleNo", 0)) ? 1 : 0,
				"goodVote", mine.containsKey("like " + key) ? 1 : 0, "goodVoteUuid", 0, "totalAidCnt", mine.getOrDefault(key, 0));
	}

	/** A like, once per account and episode. */
	static JsonElement like(Req q) throws Fail {
		episode(q);
		Map<String, Integer> mine = given.computeIfAbsent(q.user(), k -> new HashMap<>());
		if (mine.containsKey("like " + key(q))) throw new Fail(403, "Already liked.");
		mine.put("like " + key(q), 1);
		mine.merge(key(q), 1, Integer::sum);
		likes.merge(key(q), 1, Integer::sum);
		return new JsonObject();
	}

	/** A cheer of goodCnt coins, spent with a coin-use token as a purchase is. */
	static JsonElement cheer(Req q) throws Fail {
		JsonObject e = episode(q);
		int n = q.p("goodCnt", 0);
		Account a = TitleRoutes.account(q);
		TitleRoutes.useToken(a, q);
		TitleRoutes.spend(a, n, titleById(q.p("titleNo", 0)), "Cheered " + s(e, "name"));
		given.computeIfAbsent(a, k -> new HashMap<>()).merge(key(q), n, Integer::sum);
		cheers.merge(key(q), n, Integer::sum);
		return TitleRoutes.coins(a);
	}

	/** The episode read last goes to the end of the account's read list. */
	static JsonElement history(Req q) throws Fail {
		episode(q);
		q.user().read.remove(key(q));
		q.user().read.add(key(q));
		return new JsonObject();
	}
}
