/*
 * Stand-in backend, account part: member registration and login, profile and settings, the inbox
 * with its rewards and its daily video reward, the drawer's settings items, notices and help, the daily login bonus.
 * Registered in StubServer's routes; data in stubs/server/data/account.json and login_bonus.json, state (the bonus
 * and video reward days too) in StubServer.Account.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static stubserver.StubServer.*;

class AccountRoutes {
	static JsonObject data, bonus;

	static void register() {
		routes.put("id/rpc/regist.nhn", q -> member(q, new Account()));
		routes.put("id/rpc/guest/convert.nhn", q -> member(q, q.user()));
		routes.put("id/rpc/login.nhn", AccountRoutes::login);
		routes.put("id/rpc/modifycredential.nhn", AccountRoutes::modifyPassword);
		routes.put("id/rpc/passwordreminder.nhn", AccountRoutes::remindPassword);
		routes.put("id/rpc/modifynickname.nhn", q -> { q.user().nickname = nickname(q.p("newNickName")); return StubServer.login(q.user); });
		routes.put("id/rpc/registerprofile.nhn", q -> profile(q, true));
		routes.put("id/rpc/modifyprofile.nhn", q -> profile(q, false));
		routes.put("id/rpc/profileimageupload.nhn", AccountRoutes::uploadImage);
		routes.put("id/rpc/profileimagedelete.nhn", q -> { q.user().profileImage = ""; return StubServer.login(q.user); });
		routes.put("id/rpc/changeMailsend.nhn", q -> { q.user().mailsend = q.p("mailsend").equals("Y"); return new JsonObject(); });
		routes.put("id/rpc/policyAgree.nhn", q -> { q.user().policyAgree = 1; return new JsonObject(); });
		routes.put("api/plus/setting/get.nhn", AccountRoutes::settingItems);
		routes.put("api/plus/notice/get.nhn", AccountRoutes::notices);
		routes.put("api/plus/help/get.nhn", q -> data.get("help"));
		// the Home menu card's badges: one entry per button (its contenturl as key), the inbox's unread count
		routes.put("api/message/count/get.nhn", q -> { JsonArray a = new JsonArray(); a.add(obj("key", "comicotw://postbox", "entryCount", counts(q.user()).get("noReceiveCount"), "openDate", "")); return a; });
		routes.put("api/message/list/get.nhn", AccountRoutes::messages);
		routes.put("api/message/incentive/get.nhn", q -> { q.message = receive(TitleRoutes.account(q), message(q.user, q.p("messageId", 0))); return counts(q.user); });
		routes.put("api/message/incentive/all.nhn", AccountRoutes::receiveAll);
		routes.put("api/message/delete/get.nhn", q -> { q.user().deleted.add(message(q.user, q.p("messageId", 0)).get("messageId").getAsInt()); return counts(q.user); });
		routes.put("api/ad/loginbonus/bonus.nhn", AccountRoutes::takeBonus);
		routes.put("api/ad/loginbonus/cancel.nhn", q -> { openBonus(q).bonusDeclined = LocalDate.now(); return new JsonObject(); });
		routes.put("api/ad/loginbonus/day.nhn", AccountRoutes::takeVideoReward);
		try {
			data = read("account.json").getAsJsonObject();
			bonus = read("login_bonus.json").getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (JsonElement e : data.getAsJsonArray("members")) {
			JsonObject m = e.getAsJsonObject();
			Account a = new Account();
			a.userNo = ++lastUserNo;
			a.neoIdNo = "n" + a.userNo;
			a.token = newId();
			a.guest = false;
			a.email = s(m, "email");
			a.password = s(m, "password");
			a.nickname = s(m, "nickname");
			a.sex = s(m, "sex");
			a.birthday = s(m, "birthday");
			a.mailAuth = true;
			a.policyAgree = 1;
			TitleRoutes.grant(a, 0, m.get("free").getAsInt(), null, "Starting coins");
			byToken.put(a.token, a);
		}
	}

	static String decoded(String value) {
		// the registration and login screens encode their fields once before the client encodes them again
		try {
			return java.net.URLDecoder.decode(value, java.nio.charset.StandardCharsets.UTF_8);
		} catch (IllegalArgumentException notEncoded) {
			return value;
		}
	}

	static String nickname(String value) throws Fail {
		String name = decoded(value).trim();
		if (name.isEmpty()) throw new Fail(210, s(data, "emptyNickname"));
		return name;
	}

	static String password(String value) throws Fail {
		String pw = decoded(value);
		if (pw.length() < 8) throw new Fail(210, s(data, "shortPassword"));
		return pw;
	}

	/** The app sends yyyyMMdd and reads yyyy.MM.dd. */
	static String birthday(String value) {
		String d = value.replaceAll("\\D", "");
		return d.length() == 8 ? d.substring(0, 4) + "." + d.substring(4, 6) + "." + d.substring(6) : "";
	}

	static Account byMail(String email) {
		for (Account a : byToken.values()) if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
		return null;
	}

	/** Registration: a new member, or the guest that asks turned into one (same user number, same coins). */
	static JsonElement member(Req q, Account a) throws Fail {
		String email = decoded(q.p("email"));
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(210, s(data, "badMail"));
		if (byMail(email) != null) throw new Fail(210, s(data, "takenMail"));
		String pw = password(q.p("password")), nick = nickname(q.p("nickname"));
		if (a.token == null) {
			a.userNo = ++lastUserNo;
			a.neoIdNo = "n" + a.userNo;
			a.uuid = q.p("uuid");
			a.token = newId();
			byToken.put(a.token, a);
		}
		a.guest = false;
		a.rtoken = "";
		a.email = email;
		a.password = pw;
		a.nickname = nick;
		a.sex = q.p("gender");
		a.birthday = birthday(q.p("birthday"));
		a.mailsend = q.p("mailsendplus").equals("Y");
		a.policyAgree = 1;
		q.user = a;
		return StubServer.login(a);
	}

	static JsonElement login(Req q) throws Fail {
		Account a = byMail(decoded(q.p("loginid")));
		if (a == null || !a.password.equals(decoded(q.p("password")))) throw new Fail(210, s(data, "wrongLogin"));
		q.user = a;
		return StubServer.login(a);
	}

	static JsonElement modifyPassword(Req q) throws Fail {
		Account a = q.user();
		if (!a.password.equals(decoded(q.p("oldPassword")))) throw new Fail(210, s(data, "wrongPassword"));
		a.password = password(q.p("newPassword"));
		return new JsonObject();
	}

	/** The reminder mail (a link to set a new password) goes to a registered address only. */
	static JsonElement remindPassword(Req q) throws Fail {
		if (byMail(decoded(q.p("email"))) == null) throw new Fail(210, s(data, "unknownMail"));
		return new JsonObject();
	}

	/** registerprofile sends all three fields; modifyprofile one of gender or birthday. */
	static JsonElement profile(Req q, boolean all) throws Fail {
		Account a = q.user();
		if (all) a.nickname = nickname(q.p("nickname"));
		if (all || q.p.containsKey("gender")) a.sex = q.p("gender");
		if (all || q.p.containsKey("birthday")) a.birthday = birthday(q.p("birthday"));
		return StubServer.login(a);
	}

	/** The uploaded picture becomes the profile image, served back in the picture's centre colour. */
	static JsonElement uploadImage(Req q) throws Fail {
		Account a = q.user();
		BufferedImage img = null;
		try {
			byte[] file = q.files.get("profilePhoto");
			if (file != null) img = ImageIO.read(new ByteArrayInputStream(file));
		} catch (IOException e) {
			// not a picture: refused below
		}
		if (img == null) throw new Fail(210, s(data, "badImage"));
		a.profileImage = q.td() + img(160, 160, String.format("%06x", img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xffffff));
		return StubServer.login(a);
	}

	// ---- drawer, notices, help ----

	static JsonElement settingItems(Req q) {
		String noticeDate = "";
		for (JsonElement n : home.getAsJsonArray("notices")) noticeDate = max(noticeDate, s(n.getAsJsonObject(), "date"));
		String messageDate = "";
		for (JsonObject m : visible(q.user)) messageDate = max(messageDate, sent(m));
		return obj("td", q.td(), "appBanner", new JsonArray(), "squareMenu", new JsonArray(),
				"noticeMaxDispStartDt", stamp(noticeDate), "eventMaxDispStartDt", "", "shopNewiconRefreshDt", "",
				"messageLastDistDt", stamp(messageDate));
	}

	static String max(String a, String b) { return a.compareTo(b) >= 0 ? a : b; }

	static String stamp(String date) { return date.isEmpty() ? "" : date + " 00:00:00"; }

	/** home.json's notices, newest first, of one category (empty: all), after docno (0: from the start). */
	static JsonElement notices(Req q) {
		JsonArray list = new JsonArray(), categories = new JsonArray();
		categories.add(obj("cate", s(data, "allNotices"), "catekey", ""));
		int after = q.p("docno", 0), last = 0;
		for (JsonElement e : home.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			JsonObject cate = obj("cate", s(n, "category"), "catekey", s(n, "category"));
			if (!categories.contains(cate)) categories.add(cate);
			if (!q.p("cate").isEmpty() && !q.p("cate").equals(s(n, "category"))) continue;
			if (after > 0 && n.get("no").getAsInt() >= after) continue;
			list.add(obj("cate", s(n, "category"), "docno", n.get("no"), "title", s(n, "title"), "dispStartDt", s(n, "date").replace("-", ",") + ",00,00,00"));
			last = n.get("no").getAsInt();
		}
		return obj("list", list, "lastDocno", last, "categoryList", categories);
	}

	// ---- inbox ----

	/** The messages an account sees: all of account.json's but those it deleted. */
	static List<JsonObject> visible(Account a) {
		List<JsonObject> out = new ArrayList<>();
		if (a == null) return out;
		for (JsonElement e : data.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (!a.deleted.contains(m.get("messageId").getAsInt())) out.add(m);
		}
		return out;
	}

	/** A message goes out "ago" days before today, and can be received for "days" days. */
	static String sent(JsonObject m) {
		return LocalDate.now().minusDays(m.get("ago").getAsInt()).toString();
	}

	static JsonObject message(Account a, int id) throws Fail {
		for (JsonObject m : visible(a)) if (m.get("messageId").getAsInt() == id) return m;
		throw new Fail(210, s(data, "noMessage"));
	}

	static boolean open(Account a, JsonObject m) {
		return m.has("reward") && !a.received.contains(m.get("messageId").getAsInt());
	}

	static JsonObject counts(Account a) {
		int open = 0;
		for (JsonObject m : visible(a)) if (open(a, m)) open++;
		return obj("noReceiveCount", open, "noReceiveCountWithEntry", open, "entryCount", visible(a).size());
	}

	static String receive(Account a, JsonObject m) throws Fail {
		if (!open(a, m)) throw new Fail(210, s(data, "received"));
		String message = give(a, m.getAsJsonObject("reward"), "Inbox reward", s(data, "receivedMessage"));
		a.received.add(m.get("messageId").getAsInt());
		return message;
	}

	/**
	 * A reward ({kind, amount}) adds to the account's coins, free coins (both with their coin record "what", as
	 * TitleRoutes.grant writes it) or points; gives the message with its amount and unit.
	 */
	static String give(Account a, JsonObject r, String what, String message) {
		int n = r.get("amount").getAsInt();
		switch (s(r, "kind")) {
			case "coin": TitleRoutes.grant(a, n, 0, null, what); break;
			case "point": a.point += n; break;
			default: TitleRoutes.grant(a, 0, n, null, what);
		}
		return String.format(message, n, s(data.getAsJsonObject("units"), s(r, "kind")));
	}

	static JsonElement messages(Req q) throws Fail {
		Account a = q.user();
		JsonArray items = new JsonArray();
		long day = 24L * 3600 * 1000;
		for (JsonObject m : visible(a)) {
			boolean reward = m.has("reward");
			items.add(obj("messageId", m.get("messageId"), "messageText", s(m, "text"), "messageThumbnail", q.td() + img(120, 120, s(m, "color")),
					"schema", s(m, "schema"), "incentiveStatus", open(a, m) ? "Y" : "N", "hasIncentive", reward ? 1 : 0,
					"isRewardType", false, "buttonText", s(m, "button"), "expireDate", millis(sent(m)) + m.get("days").getAsInt() * day));
		}
		// the video reward row (InboxActivity plays the video, then claims it with the page's rewardKey), last, until taken today
		JsonObject v = data.getAsJsonObject("videoReward");
		boolean video = !LocalDate.now().equals(a.videoTaken);
		if (video) items.add(obj("messageId", 0, "messageText", s(v, "text"), "messageThumbnail", q.td() + img(120, 120, s(v, "color")),
				"isRewardType", true, "buttonText", s(v, "button")));
		JsonObject out = counts(a);
		out.addProperty("rewardKey", video ? dayKey("video") : "");
		out.add("messages", q.p("page").equals("2") ? new JsonArray() : items);
		out.add("banner", obj("td", q.td(), "items", banner(titleById(data.get("inboxBanner").getAsInt()))));
		return out;
	}

	static JsonElement receiveAll(Req q) throws Fail {
		Account a = TitleRoutes.account(q);
		int n = 0;
		for (JsonObject m : visible(a)) if (open(a, m)) { receive(a, m); n++; }
		if (n == 0) throw new Fail(210, s(data, "received"));
		q.message = String.format(s(data, "receivedAll"), n);
		return StubServer.login(a);
	}

	// ---- login bonus ----

	/** Today's key of the login bonus ("bonus") or the inbox's video reward ("video"): a key of another day is unknown. */
	static String dayKey(String kind) {
		return kind + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** A login info (StubServer.envelope) carries the day's bonus (GlobalInfoUser reads loginBonus) while its account has neither taken nor declined it. */
	static void offerBonus(Req q, JsonObject info) {
		if (LocalDate.now().equals(q.user.bonusTaken) || LocalDate.now().equals(q.user.bonusDeclined)) return;
		info.add("loginBonus", obj("rewardKey", dayKey("bonus"), "infoImageURL", q.td() + img(280, 360, s(bonus, "infoColor")),
				"iconImageURL", q.td() + img(40, 40, s(bonus, "iconColor")), "iconBaseImageURL", q.td() + img(56, 56, s(bonus, "baseColor"))));
	}

	/** The account whose request names today's bonus, still open: not taken nor declined (the popup's close declines it). */
	static Account openBonus(Req q) throws Fail {
		Account a = TitleRoutes.account(q);
		if (!q.p("rewardKey").equals(dayKey("bonus"))) throw new Fail(210, s(bonus, "unknown"));
		if (LocalDate.now().equals(a.bonusTaken)) throw new Fail(210, s(bonus, "taken"));
		if (LocalDate.now().equals(a.bonusDeclined)) throw new Fail(210, s(bonus, "declined"));
		return a;
	}

	/** The bonus, once a day: the weekday's of login_bonus.json (Monday first) to the account; the prize image and message. */
	static JsonElement takeBonus(Req q) throws Fail {
		Account a = openBonus(q);
		a.bonusTaken = LocalDate.now();
		JsonObject r = bonus.getAsJsonArray("days").get(LocalDate.now().getDayOfWeek().getValue() - 1).getAsJsonObject();
		return obj("prizeImageURL", q.td() + img(280, 280, s(bonus, "prizeColor")), "message", give(a, r, s(bonus, "record"), s(bonus, "received")));
	}

	/** The inbox's video reward, once a day with today's key: account.json's videoReward to the account, with its coin record; the prize image and message. */
	static JsonElement takeVideoReward(Req q) throws Fail {
		Account a = TitleRoutes.account(q);
		if (!q.p("rewardKey").equals(dayKey("video"))) throw new Fail(210, s(data, "noMessage"));
		if (LocalDate.now().equals(a.videoTaken)) throw new Fail(210, s(data, "received"));
		a.videoTaken = LocalDate.now();
		JsonObject v = data.getAsJsonObject("videoReward");
		return obj("prizeImageURL", q.td() + img(280, 280, s(v, "color")), "message", give(a, v.getAsJsonObject("reward"), s(v, "record"), s(data, "receivedMessage")));
	}
}
