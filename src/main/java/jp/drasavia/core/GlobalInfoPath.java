/*
 * Maps the environment selector serverState to the endpoint address strings the rest of the
 * program requests. Most methods compare serverState with three GlobalInfo constants (alpha, beta,
 * real server) and join a scheme prefix, one of three parallel host sets and a fixed path. A few
 * also append caller values or the access token held in GlobalInfoUser. When serverState matches
 * none of the three, each method applies its own fallback: the empty string, the real-server
 * address, or a fixed mock JSON address. The class holds no instance state; serverState and
 * APP_SHARE_PARAM are the only mutable shared values, and both are read each time a URL is built.
 */
package jp.drasavia.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.utils.DebugUtil;

public class GlobalInfoPath
{
	/**
	 * Both scheme prefixes already end in "//", so each can be joined straight to a bare host
	 * constant. Which one a method picks decides whether its requests go over TLS, and the choice
	 * differs from method to method even on the same host.
	 */
	public static final String SCHEME_HTTP		= "http://";
	public static final String SCHEME_HTTPS	= "https://";

	/**
	 * First of three parallel host sets, one per environment. Methods choose a set by serverState
	 * and append the same path in every branch, so a path change has to be copied into all three
	 * branches of that method.
	 */
	public static final String ALPHA_API_HOST					= "alpha-api.drasavia.com.tw";
	public static final String ALPHA_ID_HOST					= "alpha-id.drasavia.com.tw";
	public static final String ALPHA_WWW_HOST					= "alpha-www.drasavia.com.tw";
	/**
	 * The static and image hosts sit under a different domain from the API, ID and web hosts, so
	 * they cannot be obtained by swapping a subdomain on those.
	 */
	public static final String ALPHA_STATIC_HOST 			= "alpha-static.drasavia.tw";
	public static final String ALPHA_IMAGE_HOST  			= "alpha-images.drasavia.tw";

	public static final String BETA_API_HOST					= "beta-api.drasavia.com.tw";
	public static final String BETA_ID_HOST					= "beta-id.drasavia.com.tw";
	public static final String BETA_WWW_HOST					= "beta-www.drasavia.com.tw";	
	/**
	 * The beta static and image hosts hold the same strings as the real-server ones, so any
	 * static-page or image URL built for beta equals the one built for the real server.
	 */
	public static final String BETA_STATIC_HOST			= "static.drasavia.tw";
	public static final String BETA_IMAGE_HOST			= "images.drasavia.tw";

	/**
	 * Besides serving the real-server branch, these hosts feed the URL local that many methods
	 * build before branching, and that local doubles as a fallback in a few of them.
	 */
	public static final String REAL_API_HOST					= "api.drasavia.com.tw";
	public static final String REAL_ID_HOST					= "id.drasavia.com.tw";
	public static final String REAL_WWW_HOST					= "www.drasavia.com.tw";
	public static final String REAL_STATIC_HOST			= "static.drasavia.tw";
	public static final String REAL_IMAGE_HOST				= "images.drasavia.tw";
		
	/**
	 * Starts at the real-server value and is read at call time by almost every method, so
	 * assigning it redirects all URLs built afterwards, while strings already returned keep the
	 * old host. Any value other than the three GlobalInfo constants sends each method into its own
	 * fallback branch.
	 */
	public static int serverState = GlobalInfo.SERVER_REAL_SERVER;
	
	/**
	 * Appended by the share-page builders after an existing "?titleNo=" parameter, which is why it
	 * begins with "&" and not "?". It is a mutable static, so a new value affects every later
	 * share URL.
	 */
	public static String APP_SHARE_PARAM = "&f=a";

	/**
	 * Returns a plain HTTP address chosen by environment; the beta and real branches return the
	 * same string and only alpha differs. The local URL is the empty string, which is what an
	 * unrecognised serverState gets.
	 */
	public static String getURLofLSC()
	{
		final String URL = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return "http://10.32.14.85/m";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return "http://lcs.drasavia.jp/m";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return "http://lcs.drasavia.jp/m";
		}
		
		return URL;
	}	
	/**
	 * Follows the same pattern as getURLofLSC with a different path: beta and real share one
	 * address, alpha has its own, and an unknown serverState yields the empty string held in URL.
	 */
	public static String getURLofNClick()
	{
		final String URL = "";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return "http://10.32.14.85/cc";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return "http://cc.drasavia.jp/cc";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return "http://cc.drasavia.jp/cc";
		}
		
		return URL;
	}
	
	/**
	 * The real-server address is built first into URL but returned only from the real branch; an
	 * unrecognised serverState gets "" instead, so callers see an empty string rather than a
	 * usable endpoint.
	 */
	public static String getURLtoGCMDeviceToken()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST + "/device/add.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST + "/device/add.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST + "/device/add.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}	
	/**
	 * Counterpart of getURLtoGCMDeviceToken with the remove path on the same HTTPS API hosts and
	 * the same "" fallback; keep the two in step when hosts or schemes change.
	 */
	public static String getURLtoGCMDeviceTokenRemove()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST + "/device/remove.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST + "/device/remove.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST + "/device/remove.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}	

	/**
	 * commentNo is appended by plain string concatenation, so commentNo 123 gives a query of
	 * "?commentNo=123", and a negative value keeps its minus sign. Uses HTTPS web hosts; an
	 * unknown serverState returns "".
	 */
	public static String getURLtoCommentReportWEB(int commentNo)
	{
		final String URL = SCHEME_HTTPS + REAL_WWW_HOST + "/sp/report/index.nhn?commentNo="+commentNo;
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_WWW_HOST + "/sp/report/index.nhn?commentNo="+commentNo;
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_WWW_HOST + "/sp/report/index.nhn?commentNo="+commentNo;
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}
	
	public static String getURLtoBestChallengeReportWEB(int titleNo, int articleNo)
	{
		// The separator before articleNo is written as %26, the percent-encoded ampersand, not a
		// bare "&". For titleNo 5 and articleNo 7 the query becomes "?titleNo=5%26articleNo=7".
		// The string is built once and shared by all three branches.
		String param = "?titleNo=" + titleNo + "%26articleNo=" + articleNo;
		final String URL = SCHEME_HTTPS + REAL_WWW_HOST + "/sp/report/arep.nhn"+param;
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_WWW_HOST + "/sp/report/arep.nhn"+param;
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_WWW_HOST + "/sp/report/arep.nhn"+param;
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}
	

	
	/**
	 * Static legal page fetched over plain HTTP. Because BETA_STATIC_HOST equals REAL_STATIC_HOST,
	 * beta and real return the same string and only alpha differs; an unknown serverState returns
	 * "".
	 */
	public static String getURLtoGuidePage()
	{
		final String URL = SCHEME_HTTP + REAL_STATIC_HOST + "/tw/legal/terms_sp.html";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP + ALPHA_STATIC_HOST + "/tw/legal/terms_sp.html";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP + BETA_STATIC_HOST + "/tw/legal/terms_sp.html";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}
	
	/**
	 * Ignores serverState and returns one fixed HTTP address, so the result is the same in every
	 * environment.
	 */
	public static String getURLtoLicensePage()
	{
		return SCHEME_HTTP + "www.drasavia.jp/license_android.html";
	}

	
	/**
	 * Unlike most methods here, an unrecognised serverState falls back to the real-server URL
	 * rather than "", so this method never returns an empty string.
	 */
	public static String getURLtoPopupUpdateNotice()
	{
		final String URL = SCHEME_HTTP+REAL_WWW_HOST+"/app/upinfo/android_updateinfo.json";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_WWW_HOST+"/app/upinfo/android_updateinfo.json";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_WWW_HOST+"/app/upinfo/android_updateinfo.json";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return URL;
	}	
	
	/**
	 * Same structure as getURLtoGuidePage with the privacy page path: plain HTTP static hosts,
	 * identical beta and real results, and "" for an unknown serverState.
	 */
	public static String getURLtoPolicyPage()
	{
		final String URL = SCHEME_HTTP+REAL_STATIC_HOST+"/tw/legal/privacy_sp.html";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_STATIC_HOST+"/tw/legal/privacy_sp.html";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_STATIC_HOST+"/tw/legal/privacy_sp.html";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}
	
	/**
	 * Uses HTTPS web hosts. An unrecognised serverState returns a fixed external HTTP address, not
	 * "" and not the real-server URL as the neighbouring methods do.
	 */
	public static String getURLtoInquiryPage()
	{
		final String URL = SCHEME_HTTPS+REAL_WWW_HOST+"/sp/inquiry/entry.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_WWW_HOST+"/sp/inquiry/entry.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_WWW_HOST+"/sp/inquiry/entry.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "http://m.naver.com";
	}
	
	/**
	 * Reads a status JSON file from the image hosts over HTTP, so beta and real give the same
	 * string. Any other serverState returns a fixed mock JSON address, which lets a non-standard
	 * selector point the app at canned data.
	 */
	public static String getURLtoServerState()
	{
		final String URL = SCHEME_HTTP+REAL_IMAGE_HOST+"/astroboy/service_status.json";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_IMAGE_HOST+"/astroboy/service_status.json";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_IMAGE_HOST+"/astroboy/service_status.json";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/service_status_on.json";			
		}
	}
	
	/**
	 * Plain HTTP on the API hosts; an unrecognised serverState returns a mock JSON address rather
	 * than "".
	 */
	public static String getURLtoPopupBanner()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/popup/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/popup/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/popup/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerPopup.json";
		}
	}
	
	/**
	 * HTTPS on the ID hosts, not the API hosts; an unrecognised serverState returns "".
	 */
	public static String getURLtoApplicationInfo()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/appinfo/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/appinfo/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/appinfo/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}	

	/**
	 * Registration endpoint on the HTTPS ID hosts; shares the "" fallback with the other ID-host
	 * methods.
	 */
	public static String getURLtoRegister()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/regist.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/regist.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/regist.nhn";
		}		
		
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}

	/**
	 * Same ID-host pattern as getURLtoRegister with the email registration path; "" for an unknown
	 * serverState.
	 */
	public static String getURLtoRegisterEmail()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/registeremail.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/registeremail.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/registeremail.nhn";
		}
		
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}
	
	/**
	 * The result is a bare host plus path with no scheme prefix, unlike the other ID-host
	 * builders. The beta branch returns the real-server value, so only alpha gets its own host; an
	 * unknown serverState gives "".
	 */
	public static String getURLtoSNSLogin()
	{
		final String URL = REAL_ID_HOST+"/oauth/relay.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return ALPHA_ID_HOST+"/oauth/relay.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return URL;
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}
	
	/**
	 * The query "?clientType=APP" is already part of the returned string, so a caller adding more
	 * parameters must start them with "&". An unknown serverState returns "".
	 */
	public static String getURLtoFacebookLogin()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/oauth/facebookBegin.nhn?clientType=APP";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/oauth/facebookBegin.nhn?clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/oauth/facebookBegin.nhn?clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}		

	/**
	 * Mirrors getURLtoFacebookLogin with the twitterBegin path: HTTPS ID hosts, the same built-in
	 * clientType query, and the same "" fallback.
	 */
	public static String getURLtoTwitterLogin()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/oauth/twitterBegin.nhn?clientType=APP";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/oauth/twitterBegin.nhn?clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/oauth/twitterBegin.nhn?clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}	
	
	/**
	 * Same host and path as getURLtoFacebookLogin; only the extra m=mapping parameter, placed
	 * before clientType, separates the two requests.
	 */
	public static String getURLtoFacebookMapping()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/oauth/facebookBegin.nhn?m=mapping&clientType=APP";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/oauth/facebookBegin.nhn?m=mapping&clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/oauth/facebookBegin.nhn?m=mapping&clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}	
	
	/**
	 * Twitter counterpart of getURLtoFacebookMapping: same m=mapping and clientType parameters,
	 * HTTPS ID hosts, "" for an unknown serverState.
	 */
	public static String getURLtoTwitterMapping()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/oauth/twitterBegin.nhn?m=mapping&clientType=APP";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/oauth/twitterBegin.nhn?m=mapping&clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/oauth/twitterBegin.nhn?m=mapping&clientType=APP";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";
	}
	
	/**
	 * Listing endpoint on the HTTPS ID hosts; an unknown serverState returns "".
	 */
	public static String getURLtoMappingList()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/snslist.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/snslist.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/snslist.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}
	
	/**
	 * Removal endpoint on the HTTPS ID hosts, paired with getURLtoMappingList; "" fallback.
	 */
	public static String getURLtoMappingDelete()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/removesns.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/removesns.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/removesns.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";		
	}
	
	/**
	 * Profile registration endpoint on the HTTPS ID hosts; an unknown serverState returns "".
	 */
	public static String getURLtoSetUserInfo()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+ "/rpc/registerprofile.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/registerprofile.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/registerprofile.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		return "";		
	}
	
	/**
	 * HTTPS ID hosts like its neighbours, but an unrecognised serverState returns a fixed mock
	 * address instead of "", so login can be pointed at canned data.
	 */
	public static String getURLtoLogin()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+ "/rpc/login.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/login.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/login.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/login.php";
		}
	}
	
	/**
	 * Logout endpoint on the HTTPS ID hosts; an unknown serverState returns "", unlike
	 * getURLtoLogin's mock fallback.
	 */
	public static String getURLtoLogout()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/logout.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/logout.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/logout.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}
	
	/**
	 * Email change endpoint on the HTTPS ID hosts; "" fallback.
	 */
	public static String getURLtoModifyEmail()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/modifyemail.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/modifyemail.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/modifyemail.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";	
	}
	
	/**
	 * Credential change endpoint on the HTTPS ID hosts; "" fallback.
	 */
	public static String getURLtoModifyPassword()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/modifycredential.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/modifycredential.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/modifycredential.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";	
	}
	
	/**
	 * Password reminder endpoint on the HTTPS ID hosts; an unknown serverState returns "".
	 */
	public static String getURLtoRemindPassword()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/passwordreminder.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/passwordreminder.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/passwordreminder.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";			
	}
	
	/**
	 * Nickname change endpoint on the HTTPS ID hosts; an unknown serverState returns "".
	 */
	public static String getURLtoModifyNickname()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/modifynickname.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/modifynickname.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/modifynickname.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";			
	}
		
	/**
	 * Plain HTTP on the API hosts; an unrecognised serverState returns a mock banner-list JSON
	 * address.
	 */
	public static String getURLtoBannerList()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/banner/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/banner/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/banner/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";
		}
	}
	
	/**
	 * Plain HTTP on the API hosts, with a mock title-list JSON address for an unknown serverState.
	 */
	public static String getURLtoTitleList()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/title/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/title/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/title/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/titlelist.json";
		}
	}
	
	/**
	 * Uses HTTPS, unlike getURLtoOfficialRanking just below, which uses HTTP on the same hosts; an
	 * unknown serverState returns "".
	 */
	public static String getURLtoTitleRankingList()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/ranking/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/ranking/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/ranking/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}

	/**
	 * Plain HTTP on the API hosts; "" for an unknown serverState.
	 */
	public static String getURLtoOfficialRanking()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/rankingofficial/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/rankingofficial/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/rankingofficial/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}

	/**
	 * Plain HTTP on the API hosts; "" for an unknown serverState.
	 */
	public static String getURLtoEventPageList()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/bannerevent/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/bannerevent/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/bannerevent/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}
	
	/**
	 * The returned address is the same for either isLogin value; only serverState chooses it. An
	 * unknown serverState returns a mock article-list JSON address.
	 */
	public static String getURLtoArticleList(boolean isLogin)
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/article/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/article/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/article/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/articleList.json";			
		}
	}
	
	/**
	 * Plain HTTP on the API hosts; the address depends on serverState alone, with a mock
	 * content-list JSON address as fallback.
	 */
	public static String getURLtoContentList(boolean isLogin)
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/article/getImgs.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/article/getImgs.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/article/getImgs.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/contentlist.json";
		}
	}
	
	/**
	 * Builds its result in three stages: a scheme prefix, then a per-environment image host and
	 * fixed directory, then a file name made from titleNo and articleNo.
	 */
	public static String getURLtoContentAnimationList(boolean isLogin, int titleNo, int articleNo)
	{
		String HTTP = GlobalInfoPath.SCHEME_HTTP;
		
		if(isLogin)
		{
			HTTP = GlobalInfoPath.SCHEME_HTTP;
		}
		else
		{
			HTTP = GlobalInfoPath.SCHEME_HTTP;
		}

		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			HTTP = HTTP + ALPHA_IMAGE_HOST+"/tw/event/2014/ugoku/aos_json/";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			HTTP = HTTP + BETA_IMAGE_HOST + "/tw/event/2014/ugoku/aos_json/";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			HTTP = HTTP + REAL_IMAGE_HOST + "/tw/event/2014/ugoku/aos_json/";
		}

		// The file name joins both numbers with "_". For titleNo 10 and articleNo 3 the URL ends
		// in "android_effect_10_3.json".
		HTTP = HTTP + "android_effect_" + titleNo + "_" + articleNo + ".json";
		return HTTP;
	}
	
	/**
	 * HTTPS on the API hosts; an unknown serverState falls back to the same mock article-list JSON
	 * used by getURLtoArticleList.
	 */
	public static String getURLtoCommentList()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/comment/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/comment/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/comment/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/articleList.json";			
		}
	}	
	
	/**
	 * Plain HTTP, unlike the HTTPS getURLtoCommentList; it falls back to the same mock
	 * article-list JSON.
	 */
	public static String getURLtoCommentListNewGet()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/comment/newget.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/comment/newget.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/comment/newget.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/articleList.json";			
		}		
	}
	
	/**
	 * HTTPS on the API hosts; shares the mock article-list fallback with the other comment-list
	 * builders.
	 */
	public static String getURLtoCommentGoodCntSortList() 
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/comment/getbest.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/comment/getbest.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/comment/getbest.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/articleList.json";			
		}		
	}	
	
	/**
	 * Comment write endpoint on the HTTPS API hosts; an unknown serverState returns "".
	 */
	public static String getURLtoAddComment()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/comment/write.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/comment/write.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/comment/write.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";
	}
	
	
	/**
	 * Comment delete endpoint on the HTTPS API hosts; "" fallback.
	 */
	public static String getURLtoRemoveComment()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/comment/delete.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/comment/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/comment/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;			
		}
		
		return "";		
	}
	
	/**
	 * Comment good endpoint on the HTTPS API hosts; "" fallback.
	 */
	public static String getURLtoGoodComment()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/comment/good.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/comment/good.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/comment/good.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;			
		}
		
		return "";		
	}	

	/**
	 * Points at the report area, not the comment area, on the HTTPS API hosts; "" for an unknown
	 * serverState.
	 */
	public static String getURLtoBadComment()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/report/commentCheck.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/report/commentCheck.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/report/commentCheck.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;			
		}
		
		return "";		
	}	
	/**
	 * HTTPS on the API hosts; an unknown serverState returns a mock favourite-list JSON address.
	 */
	public static String getURLtoFavoriteList()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/favorite/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/favorite/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/favorite/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/favoritelist.json";			
		}		
	}
	
	/**
	 * Favourite add endpoint on the HTTPS API hosts; "" fallback, unlike the mock fallback of
	 * getURLtoFavoriteList.
	 */
	public static String getURLtoAddFavorite()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/favorite/add.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/favorite/add.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/favorite/add.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";		
	}
	
	/**
	 * Favourite delete endpoint on the HTTPS API hosts; "" fallback.
	 */
	public static String getURLtoRemoveFavorite()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/favorite/delete.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/favorite/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/favorite/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";				
	}
	
 	/**
 	 * HTTPS on the API hosts; an unknown serverState returns the same mock favourite-list address
 	 * as getURLtoFavoriteList.
 	 */
 	public static String getURLtoFavoritePush()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/favorite/push.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/favorite/push.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/favorite/push.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/favoritelist.json";			
		}		
	}
	

	/**
	 * Vote endpoint in the article area on the HTTPS API hosts; "" fallback.
	 */
	public static String getURLtoSendScore()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/article/vote.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/article/vote.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/article/vote.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";		
	}
	/**
	 * HTTPS on the API hosts; an unknown serverState returns a mock bookmark-list JSON address.
	 */
	public static String getURLtoBookmarkList()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/bookmark/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/bookmark/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/bookmark/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bookmarklist.json";			
		}				
	}
	
	/**
	 * Bookmark add endpoint on the HTTPS API hosts; "" fallback.
	 */
	public static String getURLtoAddBookmark()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/bookmark/add.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/bookmark/add.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/bookmark/add.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";				
	}
	
	/**
	 * Bookmark delete endpoint on the HTTPS API hosts; "" fallback.
	 */
	public static String getURLtoRemoveBookmark()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/bookmark/delete.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/bookmark/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/bookmark/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";						
	}

	/**
	 * Plain HTTP on the API hosts; an unknown serverState returns a mock notice JSON address.
	 */
	public static String getURLtoNoticePageList()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/notice/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/notice/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/notice/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/notice.json";			
		}
	}
	
	/**
	 * Writes full addresses inline instead of using the host constants, so editing those constants
	 * does not change this method. docno 7 gives a query of "?no=7&app=Y"; an unknown serverState
	 * returns "".
	 */
	public static String getURLtoNoticeDetailPage(int docno)
	{
		String TARGETURL = "";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			TARGETURL = "https://alpha-www.drasavia.com.tw/sp/notice/detail.nhn?no=" + docno + "&app=Y";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			TARGETURL = "https://beta-www.drasavia.com.tw/sp/notice/detail.nhn?no=" + docno + "&app=Y";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			TARGETURL = "https://www.drasavia.com.tw/sp/notice/detail.nhn?no=" + docno + "&app=Y";
		}
		
		return TARGETURL;
	}	
		
	/**
	 * Plain HTTP on the API hosts; an unknown serverState returns a mock help JSON address.
	 */
	public static String getURLtoHelpPageList()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/help/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/help/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/help/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/help.json";			
		}
	}

	/**
	 * The alpha branch uses HTTP while beta and real use HTTPS, and the query carries only no,
	 * without the app=Y that getURLtoNoticeDetailPage adds. An unknown serverState returns "".
	 */
	public static String getURLtoHelpDetailPage(int docno)
	{
		String TARGETURL = "";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			TARGETURL = "http://alpha-www.drasavia.com.tw/sp/help/detail.nhn?no=" + docno;
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			TARGETURL = "https://beta-www.drasavia.com.tw/sp/help/detail.nhn?no=" + docno;
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			TARGETURL = "https://www.drasavia.com.tw/sp/help/detail.nhn?no=" + docno;
		}
		
		return TARGETURL;
	}	
	
	
	/**
	 * Upload endpoint on the HTTPS ID hosts, not the API hosts; "" fallback.
	 */
	public static String getURLtoAddProfileImage()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/profileimageupload.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/profileimageupload.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/profileimageupload.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";				
	}
	
	/**
	 * Delete endpoint on the HTTPS ID hosts, paired with getURLtoAddProfileImage; "" fallback.
	 */
	public static String getURLtoRemoveProfileImage()
	{
		final String URL = SCHEME_HTTPS+REAL_ID_HOST+"/rpc/profileimagedelete.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_ID_HOST+"/rpc/profileimagedelete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_ID_HOST+"/rpc/profileimagedelete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";	
	}
	
	/**
	 * Builds a shareable web page address over HTTP. With the default APP_SHARE_PARAM, titleNo 42
	 * gives "/articleList.nhn?titleNo=42&f=a" on the chosen web host. An unknown serverState
	 * returns "".
	 */
	public static String getURLPCArticleList(int titleNo)
	{
		String targetURL = "";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			targetURL = SCHEME_HTTP + ALPHA_WWW_HOST + "/articleList.nhn?titleNo=" + titleNo + GlobalInfoPath.APP_SHARE_PARAM;
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			targetURL = SCHEME_HTTP + BETA_WWW_HOST + "/articleList.nhn?titleNo=" + titleNo + GlobalInfoPath.APP_SHARE_PARAM;

		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{			
			targetURL = SCHEME_HTTP + REAL_WWW_HOST + "/articleList.nhn?titleNo=" + titleNo + GlobalInfoPath.APP_SHARE_PARAM;
			
		}
		
		return targetURL;	
	}
	
	/**
	 * Same as getURLPCArticleList with a "/challenge" path prefix; the share suffix is appended
	 * the same way.
	 */
	public static String getURLPCChallengeArticleList(int titleNo)
	{
		String targetURL = "";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			targetURL = SCHEME_HTTP + ALPHA_WWW_HOST + "/challenge/articleList.nhn?titleNo=" + titleNo + GlobalInfoPath.APP_SHARE_PARAM;
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			targetURL = SCHEME_HTTP + BETA_WWW_HOST + "/challenge/articleList.nhn?titleNo=" + titleNo + GlobalInfoPath.APP_SHARE_PARAM;

		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{			
			targetURL = SCHEME_HTTP + REAL_WWW_HOST + "/challenge/articleList.nhn?titleNo=" + titleNo + GlobalInfoPath.APP_SHARE_PARAM;
			
		}
		
		return targetURL;	
	}
	
	/**
	 * Chooses a per-environment relay base ending in "?", then appends four parameters in a fixed
	 * order, with nxtUrl last so that everything after "nxtUrl=" is exactly the caller's linkURL
	 * string.
	 */
	public static String getURLtoRelayAppToWeb(String linkURL)
	{
		String URL = "";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			URL = "https://alpha-id.drasavia.com.tw/oauth/relayAppToWeb.nhn?";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			URL = "https://beta-id.drasavia.com.tw/oauth/relayAppToWeb.nhn?";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			URL = "https://id.drasavia.com.tw/oauth/relayAppToWeb.nhn?";
		}		
		
		// The access token is read from GlobalInfoUser when this runs, so the URL reflects
		// whatever token is stored at that moment; a null token is concatenated as the text
		// "null".
		URL += "accessToken="+GlobalInfoUser.accessToken +"&";
		URL += "clientType=APP&";
		URL += "isHeader=true&";
		URL += "nxtUrl="+linkURL;
		// the full URL carries the access token, so only the target is logged
		DebugUtil.v("AppToWeb URL : ", linkURL);
		
		return URL;
	}
		
	/**
	 * Inline addresses over HTTP on the web hosts; an unknown serverState returns a mock
	 * title-list JSON address.
	 */
	public static String getURLtoAppRedirectUrl()
	{
		String URL = "";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			URL = "http://alpha-www.drasavia.com.tw/appRedirect.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			URL = "http://beta-www.drasavia.com.tw/appRedirect.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			URL = "http://www.drasavia.com.tw/appRedirect.nhn";
		}		
		else
		{
			URL = "http://mock-host.example/hangame/webtoon/titlelist.json";
		}
		
		return URL;
	}

	/**
	 * Thumbnail path built from both numbers. For titleNo 10 and articleNo 3 the path is
	 * "/up/r01/10_3_th312x232.jpg". Beta and real share an image host, so they give the same URL;
	 * an unknown serverState returns a mock JSON address.
	 */
	public static String getArticleImagePath(int titleNo, int articleNo)
	{
		final String URL = SCHEME_HTTP + REAL_IMAGE_HOST + "/up/r01/" + titleNo + "_" + articleNo +"_th312x232.jpg";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP + ALPHA_IMAGE_HOST + "/up/r01/" + titleNo + "_" + articleNo + "_th312x232.jpg";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP + BETA_IMAGE_HOST + "/up/r01/" + titleNo + "_" + articleNo +"_th312x232.jpg";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/titlelist.json";
		}
	}
	
	/**
	 * Plain HTTP on the API hosts; an unknown serverState returns the mock banner-list address.
	 */
	public static String getURLtoHomeBanner()
	{
		final String URL = SCHEME_HTTP + REAL_API_HOST + "/banner/home/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP + ALPHA_API_HOST + "/banner/home/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP + BETA_API_HOST + "/banner/home/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";
		}
	}
	
	/**
	 * Plain HTTP on the API hosts; an unknown serverState returns the mock banner-list address.
	 */
	public static String getURLtoHomeRec()
	{
		final String URL = SCHEME_HTTP + REAL_API_HOST + "/mrec/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP + ALPHA_API_HOST + "/mrec/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP + BETA_API_HOST + "/mrec/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";
		}
	}
	
	/**
	 * Fixed address independent of serverState.
	 */
	public static String getURLFacebookOfficial()
	{
		return "https://www.facebook.com/drasavia.patw";
	}
	
	/**
	 * Fixed address independent of serverState.
	 */
	public static String getURLTwitterOfficial()
	{
		return "https://twitter.com/drasavia_jp";
	}
	
	/**
	 * Percent-encodes the whole address, so ":" and "/" become %3A and %2F. The result suits use
	 * as a parameter value rather than being opened directly.
	 */
	public static String getURLGooglePlusOfficial()
	{
		String googleUrl = "https://plus.google.com/+DrasaviaJp/posts";
		try {
			googleUrl = URLEncoder.encode(googleUrl,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, the unencoded address would be returned.
			e.printStackTrace();
		}
		
		return googleUrl;
	}
	
	/**
	 * Fixed HTTPS address independent of serverState.
	 */
	public static String getURLDrasaviaShop()
	{
		return "https://shop.drasavia.jp";
	}
	
	/**
	 * HTTPS on the API hosts; an unknown serverState returns the mock banner-list address.
	 */
	public static String getURLtoHistoryList()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST+"/history/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST+"/history/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST+"/history/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";			
		}
	}
	
	/**
	 * HTTPS on the API hosts in the report area; an unknown serverState returns the mock
	 * banner-list address.
	 */
	public static String getURLtoReportTweet()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST+"/report/snsShare.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST+"/report/snsShare.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST+"/report/snsShare.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";			
		}
	}
	
	/**
	 * HTTPS on the API hosts; an unknown serverState returns the mock banner-list address.
	 */
	public static String getURLtoCommentBlock()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST+"/comment/block.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST+"/comment/block.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST+"/comment/block.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";			
		}
	}
	
	/**
	 * Inline HTTPS addresses on the API hosts; an unknown serverState leaves stampUrl as "".
	 */
	public static String getURLtoStampRally()
	{
		String stampUrl = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			stampUrl = "https://alpha-api.drasavia.com.tw/event/stamp.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			stampUrl = "https://beta-api.drasavia.com.tw/event/stamp.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			stampUrl = "https://api.drasavia.com.tw/event/stamp.nhn";
		}
		return stampUrl;
	}

	/**
	 * Plain HTTP on the API hosts; an unknown serverState returns the mock banner-list address.
	 */
	public static String getURLtoBestChallengeNew()
	{
		final String URL = SCHEME_HTTP + REAL_API_HOST+"/titlenewbest/get.nhn ";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP + ALPHA_API_HOST+"/titlenewbest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP + BETA_API_HOST+"/titlenewbest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";
		}
	}
	
	/**
	 * Plain HTTP on the API hosts; shares the mock banner-list fallback.
	 */
	public static String getURLtoBestChallengeRank()
	{
		final String URL = SCHEME_HTTP + REAL_API_HOST+"/rankingbest/get.nhn ";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP + ALPHA_API_HOST+"/rankingbest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP + BETA_API_HOST+"/rankingbest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";
		}
	}
	
	/**
	 * Plain HTTP on the API hosts; shares the mock banner-list fallback.
	 */
	public static String getURLtoBestChallengeList()
	{
		final String URL = SCHEME_HTTP + REAL_API_HOST+"/titlebest/get.nhn ";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP + ALPHA_API_HOST+"/titlebest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP + BETA_API_HOST+"/titlebest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";
		}
	}
	
	/**
	 * HTTPS on the API hosts; an unknown serverState returns the same mock favourite-list address
	 * as getURLtoFavoriteList.
	 */
	public static String getURLtoBestChallengeFavoriteList()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST+"/favoritebest/get.nhn";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST+"/favoritebest/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST+"/favoritebest/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/favoritelist.json";			
		}
	}
	
	/**
	 * HTTPS on the API hosts; an unknown serverState returns the mock bookmark-list address.
	 */
	public static String getURLtoBestBookmarkList()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST+"/bookmarkbest/get.nhn ";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST+"/bookmarkbest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST+"/bookmarkbest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bookmarklist.json";
		}
	}
	
	/**
	 * HTTPS on the API hosts; the explicit else returns "", so there is no mock data for this
	 * list.
	 */
	public static String getURLtoBookshelfList()
	{
		final String URL = SCHEME_HTTPS + REAL_API_HOST+"/bookshelf/get.nhn";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS + ALPHA_API_HOST+"/bookshelf/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS + BETA_API_HOST+"/bookshelf/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * The good endpoint in the article area on the HTTPS API hosts; "" fallback.
	 */
	public static String getURLtoVoteGood()
	{
		final String URL = SCHEME_HTTPS+REAL_API_HOST+"/article/good.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTPS+ALPHA_API_HOST+"/article/good.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTPS+BETA_API_HOST+"/article/good.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		
		return "";		
	}
	
	/**
	 * Plain HTTP on the API hosts; an unknown serverState returns the mock banner-list address.
	 */
	public static String getURLtoCategory()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/genre/get.nhn";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/genre/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/genre/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";			
		}	
	}
	
	/**
	 * Plain HTTP on the API hosts; an unknown serverState returns the mock banner-list address.
	 */
	public static String getURLtoBestChallengeCategory()
	{
		final String URL = SCHEME_HTTP+REAL_API_HOST+"/genrebest/get.nhn ";
		
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			return SCHEME_HTTP+ALPHA_API_HOST+"/genrebest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			return SCHEME_HTTP+BETA_API_HOST+"/genrebest/get.nhn ";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			return URL;
		}
		else
		{
			return "http://mock-host.example/hangame/webtoon/bannerList.json";			
		}	
	}
	
	/**
	 * Returns a base ending in "?", so the caller appends its query parameters directly after it;
	 * an unknown serverState returns "".
	 */
	public static String loginUsingFacebook()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-id.drasavia.com.tw/oauth/loginAppToApp.nhn?";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-id.drasavia.com.tw/oauth/loginAppToApp.nhn?";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://id.drasavia.com.tw/oauth/loginAppToApp.nhn?";
		}
		
		return url;
	}
	
	/**
	 * Same shape as loginUsingFacebook with the mapping path: HTTPS ID hosts, a trailing "?", and
	 * "" for an unknown serverState.
	 */
	public static String mappingWithFacebook()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-id.drasavia.com.tw/oauth/mappingAppToApp.nhn?";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-id.drasavia.com.tw/oauth/mappingAppToApp.nhn?";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://id.drasavia.com.tw/oauth/mappingAppToApp.nhn?";
		}
		
		return url;
	}
	
	/**
	 * Returns the same address as getURLtoSettingItemList in every environment, so the two methods
	 * are interchangeable as written.
	 */
	public static String chkNewNotice()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/setting/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/setting/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/setting/get.nhn";
		}
		
		return url;		
	}
	
	/**
	 * Inline HTTP address on the API hosts, identical to chkNewNotice; "" for an unknown
	 * serverState.
	 */
	public static String getURLtoSettingItemList()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/setting/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/setting/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/setting/get.nhn";
		}
		
		return url;	
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getURLtoDrwerBanner()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/drwerbanner/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/drwerbanner/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/drwerbanner/get.nhn";
		}
		
		return url;	
	}
	
	/**
	 * Shares the setting area with getURLtoSettingItemList but uses a different file name; HTTP,
	 * with a "" fallback.
	 */
	public static String getURLtoAppItemList()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/setting/app.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/setting/app.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/setting/app.nhn";
		}
		
		return url;	
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getURLtoBestChallengeFeature()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/featurearea/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/featurearea/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/featurearea/get.nhn";
		}
		
		return url;	
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getURLtoBestChallengeFeatureList()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/featurelist/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/featurelist/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/featurelist/get.nhn";
		}
		
		return url;	
	}

	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getURLtoBestChallengeSearch()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/titlebestsearch/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/titlebestsearch/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/titlebestsearch/get.nhn";
		}
		
		return url;	
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getURLtoBestChallengeCategoryList()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/titlebestgenre/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/titlebestgenre/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/titlebestgenre/get.nhn";
		}
		
		return url;	
	}
	
	/**
	 * Inline HTTPS addresses on the ID hosts; "" for an unknown serverState.
	 */
	public static String mailRegistURL()
	{
		String url ="";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-id.drasavia.com.tw/mauth/app/sendForm.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-id.drasavia.com.tw/mauth/app/sendForm.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://id.drasavia.com.tw/mauth/app/sendForm.nhn";
		}
		
		return url;
	}
	
	/**
	 * Same as mailRegistURL except for the sendFormSns page name; HTTPS ID hosts, "" fallback.
	 */
	public static String mailRegistAndApprovalURL()
	{
		String url ="";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-id.drasavia.com.tw/mauth/app/sendFormSns.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-id.drasavia.com.tw/mauth/app/sendFormSns.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://id.drasavia.com.tw/mauth/app/sendFormSns.nhn";
		}
		
		return url;
	}
	
	/**
	 * HTTPS settings page on the ID hosts; "" for an unknown serverState.
	 */
	public static String mailChangeURL()
	{
		String url ="";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-id.drasavia.com.tw/settings/mailchange/sp/index.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-id.drasavia.com.tw/settings/mailchange/sp/index.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://id.drasavia.com.tw/settings/mailchange/sp/index.nhn";
		}
		
		return url;
	}
	
	/**
	 * Fixed help document number 18 over HTTP in every environment. It matches
	 * getURLtoHelpDetailPage(18) only for alpha, because that method uses HTTPS for beta and real.
	 */
	public static String commentHelp()
	{
		String url ="";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-www.drasavia.com.tw/sp/help/detail.nhn?no=18";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-www.drasavia.com.tw/sp/help/detail.nhn?no=18";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://www.drasavia.com.tw/sp/help/detail.nhn?no=18";
		}
		
		return url;
	}
	
	/**
	 * Alpha points at notice number 308, while beta and real both use notice 114 on the real web
	 * host, so beta requests leave the beta host.
	 */
	public static String downloadHelp()
	{
		String url ="";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-www.drasavia.com.tw/sp/notice/detail.nhn?no=308";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://www.drasavia.com.tw/sp/notice/detail.nhn?no=114";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://www.drasavia.com.tw/sp/notice/detail.nhn?no=114";
		}
		
		return url;
	}
	
	/**
	 * HTTPS static pages; beta and real return the same address and only alpha differs; ""
	 * fallback.
	 */
	public static String getURLtoBestChallengeInfo()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-secure-static.drasavia.tw/about_best_challange/index_app.html";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://secure-static.drasavia.tw/about_best_challange/index_app.html";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://secure-static.drasavia.tw/about_best_challange/index_app.html";
		}
		
		return url;
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getTopInfo()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/home/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/home/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/home/get.nhn";
		}
		
		return url;
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getOfficialInfo()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/cofficial/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/cofficial/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/cofficial/get.nhn";
		}
		
		return url;
	}
	
	/**
	 * Uses HTTPS, unlike the HTTP list endpoints around it; "" for an unknown serverState.
	 */
	public static String getMyCommentHistoryInfo()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-api.drasavia.com.tw/comment/hget.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-api.drasavia.com.tw/comment/hget.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://api.drasavia.com.tw/comment/hget.nhn";
		}
		
		return url;
	}
	
	/**
	 * Uses the API hosts over HTTPS, even though the other account endpoints in the rpc area use
	 * the ID hosts; "" fallback.
	 */
	public static String changeMailSend()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-api.drasavia.com.tw/rpc/changeMailsend.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-api.drasavia.com.tw/rpc/changeMailsend.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://api.drasavia.com.tw/rpc/changeMailsend.nhn";
		}
		
		return url;
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getshopItemList()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/shopitem/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/shopitem/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/shopitem/get.nhn";
		}
		
		return url;
	}
	
	/**
	 * Reads over plain HTTP on the API hosts, like the other wish list getters; "" fallback.
	 */
	public static String getWishOfficalComment()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/wish/rget.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/wish/rget.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/wish/rget.nhn";
		}
		
		return url;
	}
	
	/**
	 * Plain HTTP on the API hosts; "" for an unknown serverState.
	 */
	public static String getWishLastesComment()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/wish/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/wish/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/wish/get.nhn";
		}
		
		return url;
	}
	
	/**
	 * Plain HTTP on the API hosts; "" for an unknown serverState.
	 */
	public static String getWishBestComment()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/wish/getbest.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/wish/getbest.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/wish/getbest.nhn";
		}
		
		return url;
	}
	
	/**
	 * The wish write, delete and good builders use HTTPS, while the wish list getters use HTTP; ""
	 * fallback.
	 */
	public static String addWishWriteComment()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-api.drasavia.com.tw/wish/write.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-api.drasavia.com.tw/wish/write.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://api.drasavia.com.tw/wish/write.nhn";
		}
		
		return url;
	}
	
	/**
	 * HTTPS on the API hosts; "" for an unknown serverState.
	 */
	public static String getWishDeleteComment()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-api.drasavia.com.tw/wish/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-api.drasavia.com.tw/wish/delete.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://api.drasavia.com.tw/wish/delete.nhn";
		}
		
		return url;
	}
	
	/**
	 * HTTPS on the API hosts; "" for an unknown serverState.
	 */
	public static String addWishGoodComment()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-api.drasavia.com.tw/wish/good.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-api.drasavia.com.tw/wish/good.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://api.drasavia.com.tw/wish/good.nhn";
		}
		
		return url;
	}
	
	/**
	 * Plain HTTP in the report area of the API hosts; "" fallback.
	 */
	public static String getWishCheckComment()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/report/wishCheck.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/report/wishCheck.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/report/wishCheck.nhn";
		}
		
		return url;
	}
	
	/**
	 * Built on the API hosts, not the web hosts used by getURLtoCommentReportWEB. wishNo 9 gives
	 * "?wishNo=9"; "" for an unknown serverState.
	 */
	public static String getURLtoWishReportWEB(int wishNo)
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "https://alpha-api.drasavia.com.tw/sp/report/wrep.nhn?wishNo="+wishNo;
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "https://beta-api.drasavia.com.tw/sp/report/wrep.nhn?wishNo="+wishNo;
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "https://api.drasavia.com.tw/sp/report/wrep.nhn?wishNo="+wishNo;
		}
		
		return url;
	}
	
	/**
	 * Script file on the static hosts over HTTP; beta and real return the same address, and an
	 * unknown serverState returns "".
	 */
	public static String getServiceStatusInfo()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-static.drasavia.tw/etc/app/service_status.js";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://static.drasavia.tw/etc/app/service_status.js";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://static.drasavia.tw/etc/app/service_status.js";
		}
		
		return url;
	}
	
	/**
	 * Ignores serverState, so every environment gets the same base. targetParameter is appended
	 * verbatim after "nexturl=", and a null argument becomes the text "null".
	 */
	public static String getDrasaviaShopUrl(String targetParameter)
	{
		String url = "";
		
		url = "https://id.drasavia.jp/consumer/shop.nhn?nexturl="+targetParameter;
		
		return url;
	}
	
	/**
	 * Inline HTTP addresses on the API hosts; "" for an unknown serverState.
	 */
	public static String getMyCustomParameter()
	{
		String url = "";
		if(serverState == GlobalInfo.SERVER_ALPHA)
		{
			url = "http://alpha-api.drasavia.com.tw/userstatus/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_BETA) 
		{
			url = "http://beta-api.drasavia.com.tw/userstatus/get.nhn";
		}
		else if(serverState == GlobalInfo.SERVER_REAL_SERVER) 
		{
			url = "http://api.drasavia.com.tw/userstatus/get.nhn";
		}
		
		return url;
	}
}
