/*
 * Builds the absolute addresses of the server endpoints and web pages the app uses, picking alpha,
 * beta or real hosts from the static serverState. Each static getter branches on serverState when
 * it is called and joins a scheme, one of the host constants and a fixed path. Reassigning
 * serverState therefore redirects every later call without any other setup, while strings already
 * built keep their old host. States outside 1 to 3 fall to a per-method default: in many methods
 * an empty string, in others a fixed JSON file on the mock-server host or another fixed address.
 * Apart from serverState, the only shared value read is GlobalInfoUser.accessToken in the
 * app-to-web relay builder.
 */
package jp.drasavia.plus.core;

import java.net.URLEncoder;

import jp.drasavia.utils.DebugLog;

/**
 * Every member is static, so callers use the class directly and never create an instance. URLs are
 * assembled by plain string concatenation, with String.format in one method and URLEncoder in one
 * other, and no method checks that the result is well formed.
 */
public class GlobalInfoPath {
	/**
	 * Both scheme constants already end in "://", so a host constant is appended straight after
	 * them with no separator. Several methods write the same literals inline instead of using
	 * these constants, so changing a constant here does not reach those methods.
	 */
	public static final String SCHEME_HTTPS = "https://";
	public static final String SCHEME_HTTP = "http://";

	/**
	 * Hosts come in alpha, beta and real sets per service, and each getter takes one member of a
	 * set according to serverState before appending its own path.
	 */
	public static final String REAL_API_HOST = "api.content-platform.example";
	public static final String BETA_API_HOST = "beta-api.content-platform.example";
	public static final String ALPHA_API_HOST = "alpha-api.content-platform.example";

	/**
	 * Account, login, guest, social mapping and mail endpoints are built on the ID hosts, while
	 * content, comment, purchase and message endpoints go to the API hosts.
	 */
	public static final String REAL_ID_HOST = "id.content-platform.example";
	public static final String BETA_ID_HOST = "beta-id.content-platform.example";
	public static final String ALPHA_ID_HOST = "alpha-id.content-platform.example";

	/**
	 * No beta image host is defined, so the beta branches of the image-based getters use
	 * REAL_IMAGE_HOST instead.
	 */
	public static final String REAL_IMAGE_HOST = "images.content-platform.example";
	public static final String ALPHA_IMAGE_HOST = "alpha-images.content-platform.example";

	/**
	 * The www hosts serve pages meant to be opened as web content, such as report forms, notice
	 * and help details, the artist page and the redirect page.
	 */
	public static final String REAL_WWW_HOST = "www.content-platform.example";
	public static final String BETA_WWW_HOST = "beta-www.content-platform.example";
	public static final String ALPHA_WWW_HOST = "alpha-www.content-platform.example";

	public static final String REAL_STATIC_HOST = "static.content-platform.example";
	/**
	 * BETA_STATIC_HOST is the same string as REAL_STATIC_HOST, so every getter built on the static
	 * hosts returns identical strings for states 2 and 3, and changing REAL_STATIC_HOST moves both
	 * at once.
	 */
	public static final String BETA_STATIC_HOST = REAL_STATIC_HOST;
	public static final String ALPHA_STATIC_HOST = "alpha-static.content-platform.example";

	/**
	 * The value begins with '&', so it can only follow a URL that already has a query string;
	 * placed after a bare path it would not start a query.
	 */
	public static String APP_SHARE_PARAM = "&f=a";
	public static boolean appGuardFlag = true;

	// 1: alpha, 2: beta, 3: real
	public static int serverState = 3;

	/**
	 * With the starting serverState of 3 this gives the real address. Beta and real return the
	 * same string here, alpha uses a fixed numeric address over plain http, and any other state
	 * returns an empty string.
	 */
	public static String getURLofLSC() {
		if (serverState == 1) {
			return SCHEME_HTTP + "10.32.14.85/m";
		} else if (serverState == 2) {
			return SCHEME_HTTP + "lcs.jp-platform.example/m";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "lcs.jp-platform.example/m";
		} else
			return "";
	}

	/**
	 * Same shape as getURLofLSC: beta and real share one address, alpha uses the numeric address,
	 * and an unknown state gives an empty string.
	 */
	public static String getURLofNClick() {
		if (serverState == 1) {
			return SCHEME_HTTP + "10.32.14.85/cc";
		} else if (serverState == 2) {
			return SCHEME_HTTP + "cc.jp-platform.example/cc";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "cc.jp-platform.example/cc";
		} else
			return "";
	}

	// api
	public static String getURLtoGCMDeviceToken() {
		// Registration sits under /plus/device while removal in getURLtoGCMDeviceTokenRemove sits
		// under /device with no /plus prefix, so the two paths have to be changed separately.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/device/add.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/device/add.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/device/add.nhn";
		} else
			return "";
	}

	public static String getURLtoGCMDeviceTokenRemove() {
		// Uses https on the API host for all three known states; an unknown state yields an empty
		// string.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/device/remove.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/device/remove.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/device/remove.nhn";
		} else
			return "";
	}

	public static String getURLtoCommentReportWEB(int commentNo) {
		if (serverState == 1) {
			return "http://" + ALPHA_WWW_HOST
					+ "/sp/report/index.nhn?commentNo=" + commentNo;
		} else if (serverState == 2) {
			return "http://" + BETA_WWW_HOST
					+ "/sp/report/index.nhn?commentNo=" + commentNo;
		} else if (serverState == 3) {
			return "http://" + REAL_WWW_HOST + "/sp/report/index.nhn?commentNo="
					+ commentNo;
		} else
			return "";
	}

	public static String getURLtoBestChallengeReportWEB(int titleNo,
			int articleNo) {
		// The query is built once before the state check and shared by the three branches; titleNo
		// 10 and articleNo 3 give ?titleNo=10&articleNo=3. It is built even when the unknown-state
		// branch returns an empty string.
		String targetURL = "?titleNo=" + titleNo + "&articleNo=" + articleNo;
		if (serverState == 1) {
			return "http://" + ALPHA_WWW_HOST + "/sp/report/arep.nhn"
					+ targetURL;
		} else if (serverState == 2) {
			return "http://" + BETA_WWW_HOST + "/sp/report/arep.nhn"
					+ targetURL;
		} else if (serverState == 3) {
			return "http://" + REAL_WWW_HOST + "/sp/report/arep.nhn"
					+ targetURL;
		} else
			return "";
	}

	public static String getURLtoGuidePage() {
		// Static-host pages are served over plain http here; because BETA_STATIC_HOST equals
		// REAL_STATIC_HOST, states 2 and 3 return the same terms page.
		if (serverState == 1) {
			return "http://" + ALPHA_STATIC_HOST
					+ "/tw/legal/terms_sp.html";
		} else if (serverState == 2) {
			return "http://" + BETA_STATIC_HOST + "/tw/legal/terms_sp.html";
		} else if (serverState == 3) {
			return "http://" + REAL_STATIC_HOST + "/tw/legal/terms_sp.html";
		} else
			return "";
	}

	public static String getURLtoPolicyPage() {
		// Same host choice as the terms page, so beta and real return an identical privacy page
		// address.
		if (serverState == 1) {
			return "http://" + ALPHA_STATIC_HOST
					+ "/tw/legal/privacy_sp.html";
		} else if (serverState == 2) {
			return "http://" + BETA_STATIC_HOST + "/tw/legal/privacy_sp.html";
		} else if (serverState == 3) {
			return "http://" + REAL_STATIC_HOST + "/tw/legal/privacy_sp.html";
		} else
			return "";
	}

	public static String getURLtoInquiryPage() {
		// Unlike most getters, an unknown state does not give an empty string but a fixed http
		// address of an external mobile portal, so this method never returns an empty string.
		if (serverState == 1) {
			return "https://" + ALPHA_WWW_HOST
					+ "/sp/inquiry/entry.nhn?apptype=drasavia";
		} else if (serverState == 2) {
			return "https://" + BETA_WWW_HOST
					+ "/sp/inquiry/entry.nhn?apptype=drasavia";
		} else if (serverState == 3) {
			return "https://" + REAL_WWW_HOST
					+ "/sp/inquiry/entry.nhn?apptype=drasavia";
		} else
			return "http://m.naver.com";
	}

	public static String getURLtoLicensePage() {
		// Shares the inquiry page's fallback: every branch returns a non-empty address, and the
		// license page for beta and real is one and the same because of the aliased static host.
		if (serverState == 1) {
			return "http://" + ALPHA_STATIC_HOST
					+ "/tw/legal/license_android.html";
		} else if (serverState == 2) {
			return "http://" + BETA_STATIC_HOST
					+ "/tw/legal/license_android.html";
		} else if (serverState == 3) {
			return "http://" + REAL_STATIC_HOST
					+ "/tw/legal/license_android.html";
		} else
			return "http://m.naver.com";
	}

	public static String getURLtoPopupBanner() {
		// Only the alpha branch uses https; beta and real use plain http. An unknown state returns
		// the bannerPopup JSON file on the mock-server host instead of an empty string.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/popup/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/popup/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/popup/get.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerPopup.json";
	}

	public static String getURLtoPopupUpdateNotice() {
		// Never returns an empty string: every state except 1, including out-of-range values,
		// resolves to the real image host, because no beta image host exists.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_IMAGE_HOST
					+ "/tw/app/upinfo/android_updateinfo.json";
		} else if (serverState == 2) {
			return SCHEME_HTTP + REAL_IMAGE_HOST
					+ "/tw/app/upinfo/android_updateinfo.json";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_IMAGE_HOST
					+ "/tw/app/upinfo/android_updateinfo.json";
		} else
			return SCHEME_HTTP + REAL_IMAGE_HOST
					+ "/tw/app/upinfo/android_updateinfo.json";
	}

	public static String getURLtoApplicationInfo() {
		// Shares the path /appinfo/get.nhn with getURLtoApplicationAndLoginInfo, but this one
		// targets the API host over http while that one targets the ID host over https.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/appinfo/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/appinfo/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/appinfo/get.nhn";
		} else
			return "";
	}

	public static String getURLtoApplicationAndLoginInfo() {
		// Same path as getURLtoApplicationInfo on the ID host and over https in every known state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/appinfo/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/appinfo/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/appinfo/get.nhn";
		} else
			return "";
	}

	public static String getURLtoGuestRegist() {
		// The guest account calls for register, convert and recover all sit under /rpc/guest/ on
		// the ID host over https, and all three return an empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/guest/regist.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/guest/regist.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/guest/regist.nhn";
		} else
			return "";
	}

	public static String getURLtoGuestConvert() {
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/guest/convert.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/guest/convert.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/guest/convert.nhn";
		} else
			return "";
	}

	public static String getURLtoGuestRecover() {
		// Third member of the guest group; same host and scheme rules as register and convert.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/guest/recover.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/guest/recover.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/guest/recover.nhn";
		} else
			return "";
	}

	public static String getURLtoUserStatus() {
		// Account status lives under /rpc/ on the ID host, not on the API host used by the user
		// attribute call below.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/status.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/status.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/status.nhn";
		} else
			return "";
	}

	public static String getURLtoUserAttribute() {
		// User attributes come from the API host under /plus/, while account status comes from the
		// ID host, so the two calls change hosts independently.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/userattr/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/userattr/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/userattr/get.nhn";
		} else
			return "";
	}

	public static String getURLtoReviewInfo() {
		// Review information shares the /plus/popup/ folder with the popup banner, but this call
		// uses https in every known state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/popup/review.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/popup/review.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/popup/review.nhn";
		} else
			return "";
	}

	public static String getURLtoRegister() {
		// Sign-up and the e-mail registration call below both use /rpc/ on the ID host over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/regist.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/regist.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/regist.nhn";
		} else
			return "";
	}

	public static String getURLtoRegisterEmail() {
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/registeremail.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/registeremail.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/registeremail.nhn";
		} else
			return "";
	}

	public static String getURLtoSNSLogin() {
		// Returns host and path with no scheme, and the beta branch uses REAL_ID_HOST rather than
		// BETA_ID_HOST, so states 2 and 3 give the same string. A caller has to prepend a scheme
		// before the value works as an absolute URL.
		if (serverState == 1) {
			return ALPHA_ID_HOST + "/oauth/relay.nhn";
		} else if (serverState == 2) {
			return REAL_ID_HOST + "/oauth/relay.nhn";
		} else if (serverState == 3)
			return REAL_ID_HOST + "/oauth/relay.nhn";
		else
			return "";
	}

	public static String getURLtoFacebookLogin() {
		// The returned address already carries clientType=APP, so any further parameter must be
		// joined with '&' rather than '?'.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/oauth/facebookBegin.nhn?clientType=APP";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/oauth/facebookBegin.nhn?clientType=APP";
		} else if (serverState == 3)
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/oauth/facebookBegin.nhn?clientType=APP";
		else
			return "";
	}

	public static String getURLtoTwitterLogin() {
		// Same query shape as the method above, on the other begin path, again with clientType=APP
		// already present.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/oauth/twitterBegin.nhn?clientType=APP";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/oauth/twitterBegin.nhn?clientType=APP";
		} else if (serverState == 3)
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/oauth/twitterBegin.nhn?clientType=APP";
		else
			return "";
	}

	public static String getURLtoFacebookMapping() {
		// Differs from the login start URL only by m=mapping placed before clientType=APP, which
		// selects linking to an existing account in the same flow.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/oauth/facebookBegin.nhn?m=mapping&clientType=APP";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/oauth/facebookBegin.nhn?m=mapping&clientType=APP";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/oauth/facebookBegin.nhn?m=mapping&clientType=APP";
		} else
			return "";
	}

	public static String getURLtoTwitterMapping() {
		// Mapping counterpart of the second login start URL, with the same m=mapping and
		// clientType=APP query.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/oauth/twitterBegin.nhn?m=mapping&clientType=APP";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/oauth/twitterBegin.nhn?m=mapping&clientType=APP";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/oauth/twitterBegin.nhn?m=mapping&clientType=APP";
		} else
			return "";
	}

	public static String getURLtoMappingDelete() {
		// Removing a social link is an /rpc/ call on the ID host, unlike the two mapping starts
		// above which use /oauth/.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/removesns.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/removesns.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/removesns.nhn";
		} else
			return "";
	}

	// 회원가입용
	public static String getURLtoSetUserInfo() {
		if (serverState == 1) {
			// Profile registration uses /rpc/registerprofile.nhn, while getModifyprofileUrl points
			// at the separate /rpc/modifyprofile.nhn on the same host.
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/rpc/registerprofile.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/rpc/registerprofile.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/rpc/registerprofile.nhn";
		} else
			return "";
	}

	public static String getURLtoLogin() {
		// An unknown state falls back to a PHP login script on the mock-server host instead of an
		// empty string.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/login.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/login.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/login.nhn";
		} else
			return "http://mock-server.example/hangame/webtoon/login.php";
	}

	public static String getURLtoModifyPassword() {
		// Password change and the reminder below share the ID host and https in every known state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/rpc/modifycredential.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/rpc/modifycredential.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/rpc/modifycredential.nhn";
		} else
			return "";
	}

	public static String getURLtoRemindPassword() {
		// Reminder requests use the same host choice as password change and return an empty string
		// for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/rpc/passwordreminder.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/rpc/passwordreminder.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/rpc/passwordreminder.nhn";
		} else
			return "";
	}

	// 플러스 로그인후에 닉네임 수정용
	public static String getURLtoModifyNickname() {
		if (serverState == 1) {
			// Nickname changes are sent to the ID host over https, separate from the profile
			// registration path.
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/rpc/modifynickname.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/rpc/modifynickname.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/rpc/modifynickname.nhn";
		} else
			return "";
	}

	public static String getURLtoTitleList() {
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/title/get.nhn?os=A";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/title/get.nhn?os=A";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "static-" + REAL_API_HOST
					+ "/plus/title/get.nhn?os=A";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/titlelist.json";
	}

	public static String getURLtoEventPageList() {
		// Event banners are read over http in every known state; an unknown state gives an empty
		// string.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST
					+ "/plus/bannerevent/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST
					+ "/plus/bannerevent/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST
					+ "/plus/bannerevent/get.nhn";
		} else
			return "";
	}

	public static String getURLtoOfficialRanking() {
		// Like the title list, the real branch uses the "static-" host while alpha and beta do
		// not, and all branches carry os=A.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/rankingofficial/get.nhn?os=A";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/rankingofficial/get.nhn?os=A";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "static-" + REAL_API_HOST + "/plus/rankingofficial/get.nhn?os=A";
		} else
			return "";
	}

	public static String getURLtoStoreRanking() {
		// Also uses the "static-" host in state 3, but with no query, so the first parameter a
		// caller adds needs '?'.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/ranking/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/ranking/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "static-" + REAL_API_HOST + "/store/ranking/get.nhn";
		} else
			return "";
	}

	public static String getURLtoPurchaseList() {
		// Purchase history uses https in every known state; an unknown state returns the
		// articleList JSON on the mock-server host.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/history/purchase.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/history/purchase.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/history/purchase.nhn";
		} else
			return SCHEME_HTTP
					+ "mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoArticleList() {
		// Only the real branch uses https; alpha and beta use http. All three carry os=A, and an
		// unknown state gives the articleList JSON on the mock-server host.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/article/get.nhn?os=A";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/article/get.nhn?os=A";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/article/get.nhn?os=A";
		} else
			return SCHEME_HTTP
					+ "mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoStoreArticleList() {
		// State 3 uses the "static-" host over http, and the unknown-state fallback is the same
		// articleList JSON used by the plus article list.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/article/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/article/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "static-" + REAL_API_HOST + "/store/article/get.nhn";
		} else
			return SCHEME_HTTP
					+ "mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoArticleStatus() {
		// Activity status for plus articles; the store counterpart below differs only in the
		// /store/ prefix.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/article/getActivityStatus.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/article/getActivityStatus.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/article/getActivityStatus.nhn";
		} else
			return "";
	}

	public static String getURLtoStoreArticleStatus() {
		// Store counterpart of the activity status call, over https on the API host.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/article/getActivityStatus.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/article/getActivityStatus.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/article/getActivityStatus.nhn";
		} else
			return "";
	}

	public static String getURLtoArticlePermission() {
		// Returns the same string as getAuthUrl in every state, including the empty string for an
		// unknown one, so the two must be changed together to stay equal.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/article/getAuth.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/article/getAuth.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/article/getAuth.nhn";
		} else
			return "";
	}

	public static String getURLtoStoreArticlePermission() {
		// Returns the same string as getStoreAuthUrl in every state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/article/getAuth.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/article/getAuth.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/article/getAuth.nhn";
		} else
			return "";
	}

	public static String getURLtoContentList() {
		// Article details carry os=A in each known state; an unknown state returns the contentlist
		// JSON on the mock-server host.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST
					+ "/plus/article/getDetail.nhn?os=A";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST
					+ "/plus/article/getDetail.nhn?os=A";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST
					+ "/plus/article/getDetail.nhn?os=A";
		} else
			return SCHEME_HTTP
					+ "mock-server.example/hangame/webtoon/contentlist.json";
	}

	public static String getStoreContentList() {
		// Store details use the "static-" host in state 3 and carry no query, unlike the plus
		// details which carry os=A.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST
					+ "/store/article/getDetail.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST
					+ "/store/article/getDetail.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "static-" + REAL_API_HOST + "/store/article/getDetail.nhn";
		} else
			return "";
	}

	public static String getURLtoContentListViewCount() {
		// View counts are sent over http in every known state.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/article/addViewCount.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/article/addViewCount.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/article/addViewCount.nhn";
		} else
			return "";
	}

	public static String getURLtoContentAnimationList(boolean isBaseFile,
			int effectNum, int frameNum) {
		String url = "http://";
		if (serverState == 1) {
			url += ALPHA_IMAGE_HOST;
			url += "/tw/event/2014/ugoku/aos_json/";
		} else if (serverState == 2) {
			url += REAL_IMAGE_HOST;
			url += "/tw/event/2014/ugoku/aos_json/";
		} else if (serverState == 3) {
			url += REAL_IMAGE_HOST;
			url += "/tw/event/2014/ugoku/aos_json/";
		}

		// String.valueOf writes both numbers in decimal with no padding, so frame 5 becomes _5,
		// not _05, and the server file names must follow that form.
		url += "android_effect_" + String.valueOf(effectNum) + "_"
				+ String.valueOf(frameNum) + ".json";
		return url;

	}

	public static String getURLtoCommentListNewGetSSL() {
		// The newest-first comment list uses https; an unknown state returns the articleList JSON
		// on the mock-server host.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/comment/newget.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/comment/newget.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/comment/newget.nhn";
		} else
			return SCHEME_HTTP
					+ "mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoCommentGoodCntSortListSSL() {
		// Best comments sorted by like count share the comment folder and the same articleList
		// fallback as the newest-first list.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/comment/getbest.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/comment/getbest.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/comment/getbest.nhn";
		} else
			return SCHEME_HTTP
					+ "mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoAddComment() {
		// Writing, deleting and liking comments all go to /plus/comment/ over https and return an
		// empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/comment/write.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/comment/write.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/comment/write.nhn";
		} else
			return "";
	}

	public static String getURLtoRemoveComment() {
		// Deletion path in the same comment folder as write.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/comment/delete.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/comment/delete.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/comment/delete.nhn";
		} else
			return "";
	}

	public static String getURLtoGoodComment() {
		// Like action for a comment; the opposite action below lives in a different folder.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/comment/good.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/comment/good.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/comment/good.nhn";
		} else
			return "";
	}
	
	public static String getURLtoBadComment() {
		// Flagging a comment goes to /plus/report/ rather than /plus/comment/, so it moves
		// separately from the other comment calls.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/report/commentCheck.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/report/commentCheck.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/report/commentCheck.nhn";
		} else
			return "";
	}

	public static String getURLtoAddFavorite() {
		// Adding and removing plus favorites use https on the API host; the store variants use
		// /store/favorite/.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/favorite/add.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/favorite/add.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/favorite/add.nhn";
		} else
			return "";
	}

	public static String getURLtoRemoveFavorite() {
		// Plus favorite removal; getURLtoStoreRemoveFavorite is the /store/ counterpart.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/favorite/delete.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/favorite/delete.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/favorite/delete.nhn";
		} else
			return "";
	}
	
	public static String getURLtoStoreRemoveFavorite() {
		// Store favorite removal, parallel to the plus method above.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/store/favorite/delete.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/store/favorite/delete.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/store/favorite/delete.nhn";
		} else
			return "";
	}

	public static String getURLtoFavoritePush() {
		// Favorite push settings use https; an unknown state returns the favoritelist JSON on the
		// mock-server host.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/favorite/push.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/favorite/push.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/favorite/push.nhn";
		} else
			return SCHEME_HTTP
					+ "mock-server.example/hangame/webtoon/favoritelist.json";
	}

	public static String getURLtoAddBookmark() {
		// Bookmark add and remove for plus content; the store variants are
		// getStoreURLtoAddBookmark and getStoreURLtoRemoveBookmark.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/bookmark/add.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/bookmark/add.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/bookmark/add.nhn";
		} else
			return "";
	}

	public static String getURLtoRemoveBookmark() {
		// Plus bookmark removal over https; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/bookmark/delete.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/bookmark/delete.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/bookmark/delete.nhn";
		} else
			return "";
	}

	public static String getURLtoNoticePageList() {

		// The notice list uses http; an unknown state returns the notice JSON on the mock-server
		// host.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST
					+ "/plus/notice/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST
					+ "/plus/notice/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST
					+ "/plus/notice/get.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/notice.json";
	}

	public static String getURLtoNoticeDetailPage(int no) {
		if (serverState == 1) {
			return "http://" + ALPHA_WWW_HOST
					+ "/notice/detail.nhn?no=" + no + "&app=Y";

		} else if (serverState == 2) {
			return "http://" + BETA_WWW_HOST
					+ "/notice/detail.nhn?no=" + no + "&app=Y";
		} else if (serverState == 3) {
			return "http://" + REAL_WWW_HOST
					+ "/notice/detail.nhn?no=" + no + "&app=Y";
		} else
			return "";
	}

	public static String getURLtoHelpPageList() {

		// The help list uses http; an unknown state returns the help JSON on the mock-server host.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/help/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/help/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/help/get.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/help.json";
	}

	public static String getURLtoHelpDetailPage(int no) {
		if (serverState == 1) {
			return "https://" + ALPHA_WWW_HOST
					+ "/help/detail.nhn?no=" + no;
		} else if (serverState == 2) {
			return "https://" + BETA_WWW_HOST
					+ "/help/detail.nhn?no=" + no;
		} else if (serverState == 3) {
			return "https://" + REAL_WWW_HOST
					+ "/help/detail.nhn?no=" + no;
		} else
			return "";
	}

	public static String getURLtoAddProfileImage() {

		// Profile image upload goes to the ID host over https; the delete call below uses the
		// sibling profileimagedelete path.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/rpc/profileimageupload.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/rpc/profileimageupload.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/rpc/profileimageupload.nhn";
		} else {
			return "";
		}
	}

	public static String getURLtoRemoveProfileImage() {

		// Profile image removal; same host and scheme rules as upload.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/rpc/profileimagedelete.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST
					+ "/rpc/profileimagedelete.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST
					+ "/rpc/profileimagedelete.nhn";
		} else
			return "";
	}


	public static String getURLtoRelayAppToWeb(String nxtUrl) {

		// Every known-state prefix ends with '?', so the first parameter appended below needs no
		// separator.
		String url = "";
		if (serverState == 1) {
			url = SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/oauth/relayAppToWeb.nhn?";
		} else if (serverState == 2) {
			url = SCHEME_HTTPS + BETA_ID_HOST
					+ "/oauth/relayAppToWeb.nhn?";
		} else if (serverState == 3) {
			url = SCHEME_HTTPS + REAL_ID_HOST
					+ "/oauth/relayAppToWeb.nhn?";
		}
		// Reads GlobalInfoUser.accessToken at the moment of the call and inserts it as given, so
		// the returned string carries the user's token and should not be logged or shared.
		url = url + "accessToken="+ GlobalInfoUser.accessToken + "&";

		// clientType and isHeader are fixed values, each followed by '&', which keeps nxtUrl as
		// the last parameter of the query.
		url = url + "clientType=APP&";
		url = url + "isHeader=true&";

		// Starts from the raw value so that, if encoding throws, the unencoded target is appended
		// instead.
		String nxtUrlEncode = nxtUrl;


		try {
			nxtUrlEncode = URLEncoder.encode(nxtUrl, "UTF-8");
		}
		catch(Exception e){}

		url = url + "nxtUrl="+nxtUrlEncode;

		return url;
	}

	public static String getSmartLoginEmailRegist(String nextUrl, String swapToken) {

		// Builds the same relay prefix and fixed parameters as getURLtoRelayAppToWeb, but takes
		// the token from swapToken instead of the stored user token.
		String url = "";
		if (serverState == 1) {
			url = SCHEME_HTTPS + ALPHA_ID_HOST
					+ "/oauth/relayAppToWeb.nhn?";
		} else if (serverState == 2) {
			url = SCHEME_HTTPS + BETA_ID_HOST
					+ "/oauth/relayAppToWeb.nhn?";
		} else if (serverState == 3) {
			url = SCHEME_HTTPS + REAL_ID_HOST
					+ "/oauth/relayAppToWeb.nhn?";
		}
		// swapToken goes into the accessToken parameter exactly as passed.
		url = url + "accessToken="+ swapToken + "&";

		url = url + "clientType=APP&";
		url = url + "isHeader=true&";

		// nextUrl goes in as passed with no encoding step, so a target containing '&' or '?' must
		// already be percent-encoded or its parts would read as extra outer parameters.
		String nxtUrlEncode = nextUrl;

		url = url + "nxtUrl="+nxtUrlEncode;

		// the built URL carries the token, so only the target is logged
		DebugLog.v("getSmartLoginEmailRegist", nextUrl);
		return url;
	}

	public static String getURLtoAppRedirectUrl() {

		// The redirect page is on the www host over http; an unknown state returns the titlelist
		// JSON on the mock-server host.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_WWW_HOST
					+ "/appRedirect.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_WWW_HOST
					+ "/appRedirect.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_WWW_HOST
					+ "/appRedirect.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/titlelist.json";
	}

	public static String getURLNoviceCheck() {

		// Novice checks use https; an unknown state gives the bannerList JSON on the mock-server
		// host, the same fallback used by several getters below.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/appinfo/novice.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/appinfo/novice.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/appinfo/novice.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getQuestClearCheck() {

		// Quest checks share the /plus/appinfo/ folder and the bannerList fallback with the novice
		// check.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/appinfo/quest.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/appinfo/quest.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/appinfo/quest.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerList.json";
	}

	//Coin 대여권 사용
	public static String purchaseRentedArticle() {

		// Using a rental ticket goes to /plus/purchase/ over https; an unknown state gives an
		// empty string.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/purchase/rentedArticle.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/purchase/rentedArticle.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/purchase/rentedArticle.nhn";
		} else {
			return "";
		}
	}

	// 기타

	public static String getURLtoHomeRec() {
		// Home recommendations use http, with the bannerList JSON as the unknown-state fallback.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/mrec/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/mrec/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/mrec/get.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoHistoryUpdate() {
		// History updates are written over https; unknown state gives the bannerList JSON.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/history/update.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/history/update.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/history/update.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoReportTweet() {
		// Share reports live under /plus/report/, while getURLtoEventShare uses /plus/event/ with
		// the same file name.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/report/snsShare.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/report/snsShare.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/report/snsShare.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerList.json";

	}

	public static String getURLtoEventShare() {
		// Has no separate state-3 branch: every value other than 1 and 2, including out-of-range
		// ones, resolves to the real API host, so this getter never returns an empty string. It
		// also uses http, unlike the share report above.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/event/snsShare.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/event/snsShare.nhn";
		} else
			return SCHEME_HTTP + REAL_API_HOST + "/plus/event/snsShare.nhn";
	}

	public static String getURLtoCommentBlock() {
		// Comment blocking uses https; the unknown-state fallback is the bannerList JSON.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/comment/block.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/comment/block.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/comment/block.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerList.json";
	}


	//북셀프리스트
	public static String getURLtoBookshelfList() {
		// The plus bookshelf list is read over http; the store bookshelf lists are split into
		// favorite, bookmark and purchase getters further down.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST
					+ "/plus/bookshelf/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST
					+ "/plus/bookshelf/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST
					+ "/plus/bookshelf/get.nhn";
		} else
			return "";
	}

	public static String getURLtoVoteGood() {
		// Votes for an article use https in every known state and an empty string otherwise.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST
					+ "/plus/article/good.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST
					+ "/plus/article/good.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST
					+ "/plus/article/good.nhn";
		} else {
			return "";
		}
	}

	//장르리스트
	public static String getURLtoCategory() {
		// Genre lists use http; an unknown state gives the bannerList JSON on the mock-server
		// host.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/genre/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/genre/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/genre/get.nhn";
		} else
			return SCHEME_HTTP + "mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoStoreCategory() {
		// The store genre list's unknown-state fallback is the bannerList JSON over https, while
		// the plus genre list uses http for the same fallback.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/genre/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/genre/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/genre/get.nhn";
		} else
			return "https://mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoStoreRecommend() {
		// Same path as getURLtoGeneralTitleList with a fixed type and listId query appended in
		// every known state, so more parameters must be joined with '&'.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/featuretitlelist/get.nhn?type=store&listId=5";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/featuretitlelist/get.nhn?type=store&listId=5";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/featuretitlelist/get.nhn?type=store&listId=5";
		} else
			return "";
	}

	public static String getURLtoHomeMenu() {
		// Home menu and home ranking paths have no /plus or /store prefix.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/home/menu/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/home/menu/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/home/menu/get.nhn";
		} else
			return "";
	}


	public static String getURLtoHomeRanking() {
		// Uses /rankingofficial/getRanking.nhn on the plain API host, unlike
		// getURLtoOfficialRanking, which uses /plus/rankingofficial/get.nhn and the "static-" host
		// in state 3.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/rankingofficial/getRanking.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/rankingofficial/getRanking.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/rankingofficial/getRanking.nhn";
		} else
			return "";
	}

	public static String getURLtoHomeStoreRanking() {
		// Store ranking categories; getStoreRankingMenu and getURLtoStoreRanking cover the menu
		// and the list.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/ranking/getCategory.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/ranking/getCategory.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/ranking/getCategory.nhn";
		} else
			return "";
	}

	public static String getURLtoGeneralTitleList() {
		// Feature title lists without a query; callers add their own parameters after '?'.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/featuretitlelist/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/featuretitlelist/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/featuretitlelist/get.nhn";
		} else
			return "";
	}

	public static String loginUsingFacebook() {
		// The result ends with '?', so callers append parameters directly with no leading
		// separator.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/oauth/loginOnlyAppToApp.nhn?";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/oauth/loginOnlyAppToApp.nhn?";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/oauth/loginOnlyAppToApp.nhn?";
		} else {
			return "";
		}
	}

	public static String getURLtoSettingItemList() {
		// Setting items and the app list below share /plus/setting/ over http.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/setting/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/setting/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/setting/get.nhn";
		} else
			return "";
	}
	public static String getURLtoAppItemList() {
		// App list under the settings folder; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/setting/app.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/setting/app.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/setting/app.nhn";
		} else
			return "";
	}

	//베스트 챌린지
	public static String getURLtoBestChallengeFeature() {
		// Feature area for the best challenge section; the feature list below uses the sibling
		// featurelist path.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/featurearea/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/featurearea/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/featurearea/get.nhn";
		} else
			return "";
	}
	public static String getURLtoBestChallengeFeatureList() {
		// Feature list over http; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/featurelist/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/featurelist/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/featurelist/get.nhn";
		} else
			return "";
	}
	public static String getURLtoBestChallengeCategoryList() {
		if (serverState == 1) {
			// Returns the same string as getURLtoGenreBestChallengeTitleList in every state.
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/titlebestgenre/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/titlebestgenre/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/titlebestgenre/get.nhn";
		} else
			return "";
	}
	
	
	public static String mailRegistURL() {
		// The mail sign-up form and the social variant below both live under /mauth/app/ on the ID
		// host.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/mauth/app/sendForm.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/mauth/app/sendForm.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/mauth/app/sendForm.nhn";
		} else {
			return "";
		}
	}
	public static String mailRegistAndApprovalURL() {
		// Social variant of the mail form; the next method adds plus=Y to this same path.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/mauth/app/sendFormSns.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/mauth/app/sendFormSns.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/mauth/app/sendFormSns.nhn";
		} else {
			return "";
		}
	}

	public static String mailRegistAndApprovalURLForStamrt() {
		// Same address as mailRegistAndApprovalURL with plus=Y as the first query parameter, so
		// further parameters need '&'.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/mauth/app/sendFormSns.nhn?plus=Y";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/mauth/app/sendFormSns.nhn?plus=Y";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/mauth/app/sendFormSns.nhn?plus=Y";
		} else {
			return "";
		}
	}

	public static String sendMailAppSnsURLForStamrt() {
		// Mail sending for the social flow; same host and scheme rules as the forms above.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/mauth/app/sendMailAppSns.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/mauth/app/sendMailAppSns.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/mauth/app/sendMailAppSns.nhn";
		} else {
			return "";
		}
	}

	public static String mailChangeURL() {
		// The mail change settings page uses https on the ID host.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/settings/mailchange/sp/index.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/settings/mailchange/sp/index.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/settings/mailchange/sp/index.nhn";
		} else {
			return "";
		}
	}

	public static String commentHelp(){
		// Points at one fixed help article over http, whereas getURLtoHelpDetailPage builds the
		// same path over https with a number the caller supplies.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_WWW_HOST + "/help/detail.nhn?no=454";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_WWW_HOST + "/help/detail.nhn?no=454";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_WWW_HOST + "/help/detail.nhn?no=454";
		} else {
			return "";
		}
	}

	public static String getHomeCardInfo(){
		// Home cards use the "static-" host in state 3 and carry os=A in all known states.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/home/card/get.nhn?os=A";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/home/card/get.nhn?os=A";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "static-" + REAL_API_HOST + "/plus/home/card/get.nhn?os=A";
		} else {
			return "";
		}
	}

	public static String getStoreCardInfo(){
		// Store counterpart of the home cards, with the same "static-" host rule and os=A query.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/home/card/get.nhn?os=A";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/home/card/get.nhn?os=A";
		} else if (serverState == 3) {
			return SCHEME_HTTP + "static-" + REAL_API_HOST + "/store/home/card/get.nhn?os=A";
		} else {
			return "";
		}
	}

	public static String getOfficialInfo(){
		// Official information over http; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/cofficial/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/cofficial/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/cofficial/get.nhn";
		} else {
			return "";
		}
	}

	public static String getMyCommentHistoryInfo(){
		// A user's own comment history is read from /plus/common/comment/, not from the
		// /plus/comment/ folder used for writing.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/common/comment/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/common/comment/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/common/comment/get.nhn";
		} else {
			return "";
		}
	}

	public static String changeMailSend(){
		// Mail change sending is an /rpc/ call on the ID host over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/changeMailsend.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/changeMailsend.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/changeMailsend.nhn";
		} else {
			return "";
		}
	}

	public static String getURLtoGenreTitleList() {
		// Plus genre titles; the store variant below differs only in the /store/ prefix.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/titlegenre/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/titlegenre/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/titlegenre/get.nhn";
		} else
			return "";
	}
	public static String getURLtoStoreGenreTitleList() {
		// Store genre titles over http; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/titlegenre/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/titlegenre/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/titlegenre/get.nhn";
		} else
			return "";
	}

	public static String getURLtoSearchTitleList() {
		// Plus title search; the store variant below uses /store/titlesearch/.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/titlesearch/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/titlesearch/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/titlesearch/get.nhn";
		} else
			return "";
	}

	public static String getURLtoStoreSearchTitleList() {
		// Store title search over http.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/titlesearch/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/titlesearch/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/titlesearch/get.nhn";
		} else
			return "";
	}

	// 베스트 챌린지 장르별 작품 리스트
	public static String getURLtoGenreBestChallengeTitleList() {
		// Returns the same string as getURLtoBestChallengeCategoryList in every state.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/titlebestgenre/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/titlebestgenre/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/titlebestgenre/get.nhn";
		} else
			return "";
	}

	public static String getServantPattern() {
		// Tutorial patterns over http; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/tutorial/aget.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/tutorial/aget.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/tutorial/aget.nhn";
		} else {
			return "";
		}
	}

	// 보유한 Coin 및 포인트 정보.
	public static String getPurchasedCoinInfo() {
		// Coin balance calls use /coin/ on the API host without a /plus prefix.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/coin/userinfo/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/coin/userinfo/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/coin/userinfo/get.nhn";
		} else {
			return "";
		}
	}

	// 유저의 결재 가능 여부에 따른 Check.
	public static String getPurchasedUserCheck() {
		// Purchase eligibility checks share the /coin/purchase/ folder with recovery.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/coin/purchase/check.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/coin/purchase/check.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/coin/purchase/check.nhn";
		} else {
			return "";
		}
	}

	// Coin Purchase History Info
	public static String getPurchasedHistoryInfo() {
		// Coin history over https; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/coin/hist/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/coin/hist/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/coin/hist/get.nhn";
		} else {
			return "";
		}
	}

	// Purchase Token
	public static String getPurchasePublishInfo() {
		// Returns the same string as getCoinTokenUrl in every state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/coin/use/publish.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/coin/use/publish.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/coin/use/publish.nhn";
		} else {
			return "";
		}
	}

	public static String getPolicyAgreeUrl() {
		// Policy agreement is an /rpc/ call on the ID host over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/policyAgree.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/policyAgree.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/policyAgree.nhn";
		} else {
			return "";
		}
	}

	public static String getPurchaseConsumeUrl() {
		// Each known branch carries the same three fixed query parameters, so extra parameters
		// must be joined with '&'.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/coin/purchase/consume.nhn?deviceType=A&serviceId=100&version=3";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/coin/purchase/consume.nhn?deviceType=A&serviceId=100&version=3";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/coin/purchase/consume.nhn?deviceType=A&serviceId=100&version=3";
		} else {
			return "";
		}
	}

	public static String getModifyprofileUrl() {
		// Profile modification on the ID host, separate from the registerprofile path used at
		// sign-up.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/rpc/modifyprofile.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/rpc/modifyprofile.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/rpc/modifyprofile.nhn";
		} else {
			return "";
		}
	}

	public static String getAuthUrl() {
		// Same string as getURLtoArticlePermission in every state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/article/getAuth.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/article/getAuth.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/article/getAuth.nhn";
		} else {
			return "";
		}
	}

	public static String getStoreAuthUrl() {
		// Same string as getURLtoStoreArticlePermission in every state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/article/getAuth.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/article/getAuth.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/article/getAuth.nhn";
		} else {
			return "";
		}
	}

	public static String useKeyUrl() {
		// Key use for plus articles; the store variant below differs only in the /store/ prefix.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/key/useKey.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/key/useKey.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/key/useKey.nhn";
		} else {
			return "";
		}
	}

	public static String useStoreKeyUrl() {
		// Store key use over https; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/key/useKey.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/key/useKey.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/key/useKey.nhn";
		} else {
			return "";
		}
	}

	public static String purchaseArticleUrl() {
		// Plus article purchase; the store purchase below uses /store/purchase/.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/purchase/article.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/purchase/article.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/purchase/article.nhn";
		} else {
			return "";
		}
	}

	public static String purchaseStoreArticleUrl() {
		// Store article purchase over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/purchase/article.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/purchase/article.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/purchase/article.nhn";
		} else {
			return "";
		}
	}

	public static String purchaseArticleUseCoinRentalUrl() {
		// Coin rental for plus articles is under /plus/rental/, while the store rental in
		// purchaseStoreCoinRentallUrl is under /store/purchase/.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/rental/article.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/rental/article.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/rental/article.nhn";
		} else {
			return "";
		}
	}

	public static String getCoinTokenUrl() {
		// Same string as getPurchasePublishInfo in every state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/coin/use/publish.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/coin/use/publish.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/coin/use/publish.nhn";
		} else {
			return "";
		}
	}

	// Notification Feature Effect
	public static String getMessageCountUrl() {
		// Message count, list, incentive and delete calls all sit under /message/ on the API host
		// over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/message/count/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/message/count/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/message/count/get.nhn";
		} else {
			return "";
		}
	}

	// Notification Feature Effect
	public static String getMessageListUrl() {
		// Message list; same host and scheme as the count call.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/message/list/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/message/list/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/message/list/get.nhn";
		} else {
			return "";
		}
	}

	public static String getMessageIncentiveUrl() {
		// Incentive for a single message; the next method claims them all.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/message/incentive/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/message/incentive/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/message/incentive/get.nhn";
		} else {
			return "";
		}
	}

	//모두 수령
	public static String getMessageIncentiveAllUrl() {
		// Claim-all counterpart of the incentive call.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/message/incentive/all.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/message/incentive/all.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/message/incentive/all.nhn";
		} else {
			return "";
		}
	}

	public static String getMessageDeleteUrl() {
		// Message deletion under /message/delete/.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/message/delete/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/message/delete/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/message/delete/get.nhn";
		} else {
			return "";
		}
	}

	public static String getCoinItems() {
		// Only the alpha branch uses http; beta and real use https. The fixed deviceType and
		// serviceId query means extra parameters need '&'.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_ID_HOST + "/coin/list.nhn?deviceType=A&serviceId=100";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/coin/list.nhn?deviceType=A&serviceId=100";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/coin/list.nhn?deviceType=A&serviceId=100";
		} else {
			return "";
		}
	}

	public static String getWebCoinItems() {
		// Every known branch ends with an empty nextUrl parameter, so the caller appends the
		// encoded target straight after it; appending https%3A%2F%2Fx gives
		// ...&nextUrl=https%3A%2F%2Fx.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/settings/plus/coin/payment/entry.nhn?deviceType=A&serviceId=100&outbrowser=Y&nextUrl=";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/settings/plus/coin/payment/entry.nhn?deviceType=A&serviceId=100&outbrowser=Y&nextUrl=";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/settings/plus/coin/payment/entry.nhn?deviceType=A&serviceId=100&outbrowser=Y&nextUrl=";
		} else {
			return "";
		}
	}

	public static String getAbountRentalTicket() {
		// Rental ticket help page on the static host over http; beta and real return the same
		// address.
		if (serverState == 1) {
			return "http://" + ALPHA_STATIC_HOST + "/tw/extra/about_rental_ticket/index.html";
		} else if (serverState == 2) {
			return "http://" + BETA_STATIC_HOST + "/tw/extra/about_rental_ticket/index.html";
		} else if (serverState == 3) {
			return "http://" + REAL_STATIC_HOST + "/tw/extra/about_rental_ticket/index.html";
		} else {
			return "";
		}
	}

	public static String getURLDrasaviaShop(){
		// Ignores serverState and returns one fixed address in every state.
		return "https://shop.jp-platform.example";
	}

	public static String getURLtoArtistPage(long userNo) {
		if (serverState == 1) {
			return "http://" + ALPHA_WWW_HOST + String.format("/user/%d/article/?app=Y", userNo);
		} else if (serverState == 2) {
			return "http://" + BETA_WWW_HOST + String.format("/user/%d/article/?app=Y", userNo);
		} else if (serverState == 3) {
			return "http://" + REAL_WWW_HOST + String.format("/user/%d/article/?app=Y", userNo);
		} else {
			return "";
		}
	}

	public static String getMainteInfo(){
		if (serverState == 1) {
			// Maintenance information is read over http; empty string for an unknown state.
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/mainte/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/mainte/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/mainte/get.nhn";
		} else {
			return "";
		}
	}

	public static String getURLToTagList(){
		if (serverState == 1) {
			// Plus tag list; the store tag list below differs only in the /store/ prefix.
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/tag/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/tag/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/tag/get.nhn";
		} else {
			return "";
		}
	}

	public static String getURLToStoreTagList(){
		if (serverState == 1) {
			// Store tag list over http.
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/tag/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/tag/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/tag/get.nhn";
		} else {
			return "";
		}
	}

	public static String getURLToGachaImage(){
		if (serverState == 1) {
			// Gacha images are read over http while the gacha result below uses https.
			return SCHEME_HTTP + ALPHA_API_HOST + "/plus/gacha/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/plus/gacha/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/plus/gacha/get.nhn";
		} else {
			return "";
		}
	}

	public static String getURLToGachaResult(){
		if (serverState == 1) {
			// Gacha draw results use https in every known state.
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/gacha/gacha.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/gacha/gacha.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/gacha/gacha.nhn";
		} else {
			return "";
		}
	}

	public static String getURLToInvitedFriend() {
		if (serverState == 1) {
			// Friend invitation event under /plus/event/ over https.
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/event/evtInvite.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/event/evtInvite.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/event/evtInvite.nhn";
		} else {
			return "";
		}
	}

	public static String getURLtoSmsPhoneMsgConfirm() {
		if (serverState == 1) {
			// SMS confirmation page on the ID host over https.
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/consumer/sms/index.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_ID_HOST + "/consumer/sms/index.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/consumer/sms/index.nhn";
		} else {
			return "";
		}
	}

	public static String mappingWithFacebook() {
		if (serverState == 1) {
			// The beta branch uses REAL_ID_HOST, so states 2 and 3 return the same address; only
			// alpha differs.
			return SCHEME_HTTPS + ALPHA_ID_HOST + "/oauth/mappingAppToApp.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/oauth/mappingAppToApp.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_ID_HOST + "/oauth/mappingAppToApp.nhn";
		} else {
			return "";
		}
	}
	public static String useAdvertisement() {
		if (serverState == 1) {
			// Advertisement key use shares /plus/key/ with useKeyUrl.
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/key/useAdvertisement.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/key/useAdvertisement.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/key/useAdvertisement.nhn";
		} else {
			return "";
		}
	}

	public static String getURLFacebookOfficial(){
		// Ignores serverState and returns one fixed external page in every state.
		return "https://www.facebook.com/content.platform.official";
	}


	public static String getLoginRewardBonus() {
		if (serverState == 1) {
			// Login bonus calls sit under /ad/loginbonus/ over http, including the cancel and
			// daily calls below.
			return SCHEME_HTTP + ALPHA_API_HOST + "/ad/loginbonus/bonus.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/ad/loginbonus/bonus.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/ad/loginbonus/bonus.nhn";
		} else {
			return "";
		}
	}
	public static String setLoginRewardCancel() {
		if (serverState == 1) {
			// Cancel call in the login bonus folder over http.
			return SCHEME_HTTP + ALPHA_API_HOST + "/ad/loginbonus/cancel.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/ad/loginbonus/cancel.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/ad/loginbonus/cancel.nhn";
		} else {
			return "";
		}
	}

	public static String getInboxRewardBonus() {
		if (serverState == 1) {
			// Daily bonus call in the same folder; empty string for an unknown state.
			return SCHEME_HTTP + ALPHA_API_HOST + "/ad/loginbonus/day.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/ad/loginbonus/day.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/ad/loginbonus/day.nhn";
		} else
			return "";
	}

	// 북셀프
	// 1.즐겨찾기
	public static String getURLToFavoriteBookshelf(){
		// Store bookshelf lists are split into favorites, bookmarks and purchase history, each
		// under /store/ over http.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/favorite/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/favorite/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/favorite/get.nhn";
		} else
			return "";
	}
	// 2.북마크
	public static String getURLToBookmarkBookshelf(){
		// Store bookmark list over http.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/bookmark/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/bookmark/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/bookmark/get.nhn";
		} else
			return "";
	}
	// 3.구매이력
	public static String getURLToPurchasesHistoryBookshelf(){
		// Store purchase history over http, whereas the plus purchase history in
		// getURLtoPurchaseList uses https.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/store/history/purchase.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/store/history/purchase.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/store/history/purchase.nhn";
		} else
			return "";
	}

	//- 즐겨찾기
	public static String getURLtoStoreFavoritePush(){
		// Store favorite push settings use https; empty string for an unknown state, unlike the
		// plus variant with its mock fallback.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/favorite/push.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/favorite/push.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/favorite/push.nhn";
		} else
			return "";
	}
	//- 북마크 삭제
	public static String getStoreURLtoRemoveBookmark(){
		// Store bookmark removal over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/bookmark/delete.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/bookmark/delete.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/bookmark/delete.nhn";
		} else
			return "";
	}
	//- 북마크 추가
	public static String getStoreURLtoAddBookmark(){
		// Store bookmark addition over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/bookmark/add.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/bookmark/add.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/bookmark/add.nhn";
		} else
			return "";
	}

	//- 즐겨찾기 추가
	public static String getStoreURLtoAddFavorite(){
		// Store favorite addition over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/favorite/add.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/favorite/add.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/favorite/add.nhn";
		} else
			return "";
	}

	public static String getURLtoConfig() {
		// App configuration is read over http from /appinfo/ on the API host.
		if (serverState == 1) {
			return SCHEME_HTTP + ALPHA_API_HOST + "/appinfo/config.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTP + BETA_API_HOST + "/appinfo/config.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTP + REAL_API_HOST + "/appinfo/config.nhn";
		} else {
			return "";
		}
	}

	// 구매목록
	public static String getURLCheckPurchase() {
		// Bulk purchase check for plus articles; the store variant below uses
		// /store/purchase/bulk.nhn.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/purchase/bulk.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/purchase/bulk.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/purchase/bulk.nhn";
		} else {
			return "";
		}
	}

	// 구매목록
	public static String getURLStoreCheckPurchase() {
		// Store bulk purchase check over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/purchase/bulk.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/purchase/bulk.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/purchase/bulk.nhn";
		} else {
			return "";
		}
	}

	// Purchase Recovery
	public static String recovery() {
		// Purchase recovery under /coin/purchase/ over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/coin/purchase/recovery.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/coin/purchase/recovery.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/coin/purchase/recovery.nhn";
		} else {
			return "";
		}
	}

	public static String purchaseStoreCoinRentallUrl() {
		// Store coin rental under /store/purchase/ over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/purchase/rental.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/purchase/rental.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/purchase/rental.nhn";
		} else {
			return "";
		}
	}

	// App Status Log Collect
	public static String registAppAttribute() {
		// App attribute logging under /appinfo/ over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/appinfo/registAppAttribute.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/appinfo/registAppAttribute.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/appinfo/registAppAttribute.nhn";
		} else {
			return "";
		}
	}

	//포인트 사용
	public static String usePointUrl() {
		// Point use goes to /point/ with no /plus prefix.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/point/rental.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/point/rental.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/point/rental.nhn";
		} else {
			return "";
		}
	}

	public static String purchasePackageData() {
		// Package sale paths have no /plus prefix, while the store variants add /store/.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/salepurchase/article.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/salepurchase/article.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/salepurchase/article.nhn";
		} else {
			return "";
		}
	}
	public static String storePurchasePackageData() {
		// Store package data over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/salepurchase/article.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/salepurchase/article.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/salepurchase/article.nhn";
		} else {
			return "";
		}
	}

	public static String purchasePackage() {
		// Package bulk purchase; store variant below.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/salepurchase/bulk.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/salepurchase/bulk.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/salepurchase/bulk.nhn";
		} else {
			return "";
		}
	}
	public static String storePurchasePackage() {
		// Store package bulk purchase over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/salepurchase/bulk.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/salepurchase/bulk.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/salepurchase/bulk.nhn";
		} else {
			return "";
		}
	}

	public static String getURLtoMetaData(){
		// Initial metadata under /plus/init/ over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/init/meta.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/init/meta.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/init/meta.nhn";
		} else {
			return "";
		}
	}

	public static String getURLtoRecommendPopup(){
		// Recommendation popup under /plus/popup/ over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/plus/popup/recommend.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/plus/popup/recommend.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/plus/popup/recommend.nhn";
		} else {
			return "";
		}
	}

	public static String getStoreRankingMenu(){
		// Store ranking menu over https, unlike the store ranking list which uses http.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/store/ranking/getMenu.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/store/ranking/getMenu.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/store/ranking/getMenu.nhn";
		} else {
			return "";
		}
	}

	public static String addGoodCharge(){
		// Uses /article/ with no /plus or /store prefix.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/article/goodCharge.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/article/goodCharge.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/article/goodCharge.nhn";
		} else {
			return "";
		}
	}

	public static String downloadHelp(){
		// The alpha branch uses REAL_STATIC_HOST rather than ALPHA_STATIC_HOST, and
		// BETA_STATIC_HOST equals REAL_STATIC_HOST, so all three known states return one identical
		// address; only an unknown state differs, giving an empty string.
		if (serverState == 1) {
			return "http://" + REAL_STATIC_HOST + "/tw/extra/about_download/android.html";
		} else if (serverState == 2) {
			return "http://" + BETA_STATIC_HOST + "/tw/extra/about_download/android.html";
		} else if (serverState == 3) {
			return "http://" + REAL_STATIC_HOST + "/tw/extra/about_download/android.html";
		} else {
			return "";
		}
	}

	public static String getSplashMovieCacheInfo(){
		// Campaign lookup, countup and check all sit under /ad/campaign/ over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/ad/campaign/get.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/ad/campaign/get.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/ad/campaign/get.nhn";
		} else {
			return "";
		}
	}

	// Launch AD performance measure
	public static String getURLtoCounterLauncherAD() {
		// Countup call in the campaign folder; empty string for an unknown state.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/ad/campaign/countup.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/ad/campaign/countup.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/ad/campaign/countup.nhn";
		} else {
			return "";
		}
	}

	public static String getLauncherCampaignId(){
		// Check call in the campaign folder over https.
		if (serverState == 1) {
			return SCHEME_HTTPS + ALPHA_API_HOST + "/ad/campaign/check.nhn";
		} else if (serverState == 2) {
			return SCHEME_HTTPS + BETA_API_HOST + "/ad/campaign/check.nhn";
		} else if (serverState == 3) {
			return SCHEME_HTTPS + REAL_API_HOST + "/ad/campaign/check.nhn";
		} else {
			return "";
		}
	}

	/** the best-challenge guide page (as the older GlobalInfoPath gives it) */
	public static String getURLtoBestChallengeInfo() {
		// Uses literal https addresses instead of the host constants, so changing the host
		// constants leaves this page unchanged; states 2 and 3 share one address through the
		// combined condition.
		if (serverState == 1) {
			return "https://alpha-secure-static.drasavia.tw/about_best_challange/index_app.html";
		} else if (serverState == 2 || serverState == 3) {
			return "https://secure-static.drasavia.tw/about_best_challange/index_app.html";
		} else
			return "";
	}
}
