package jp.drasavia.core;

import jp.drasavia.plus.core.GlobalInfoPath;

/**
 * The older version's server addresses (hosts api., id. and www.drasavia.com.tw) and its web pages.
 */
public class ServerUrls {
	public static final String API = "https://api.drasavia.com.tw";
	public static final String ID = "https://id.drasavia.com.tw";
	public static final String WWW = "https://www.drasavia.com.tw";

	public static String api(String path) {
		return API + path;
	}

	public static String id(String path) {
		return ID + path;
	}

	public static String getGuideUrl() {
		return GlobalInfoPath.getURLtoGuidePage();
	}

	public static String getPolicyUrl() {
		return GlobalInfoPath.getURLtoPolicyPage();
	}

	/** the help page on recommending titles */
	public static String getRecommendUrl() {
		return WWW + "/sp/help/recommend.nhn";
	}

	/** the help page on sharing titles */
	public static String getShareRecommendUrl() {
		return WWW + "/sp/help/share.nhn";
	}
}
