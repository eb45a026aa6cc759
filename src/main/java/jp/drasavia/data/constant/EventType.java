/*
 * Collects the string constants that identify event types, so the code raising an event and the
 * code matching it share one literal. Every value is distinct and all lower case. Anything that
 * compares these strings sees only the value, so editing a value, not renaming a constant, is what
 * changes which events match.
 */
package jp.drasavia.data.constant;

public class EventType{
	public static final String MAIN_PAGE_SELECTED = "mainpageselected";
	public static final String BADGE_PUSH         = "badgepush";
	public static final String BADGE_SHOW         = "badgeshow";
	public static final String BADGE_HIDE         = "badgehide";
	public static final String LIST_CHANGE_CHECKED = "listchangechecked";
	public static final String MAIN_SEARCH         = "mainsearch";
	public static final String MAIN_SEARCH_BUTTON  = "mainsearchbutton";
	public static final String ACTION_BAR_CLICK  = "actionbarclick";
	public static final String GO_TODAY            = "gotoday";
	public static final String MAIN_SCROLL_STATE_DRAGGING = "mainscrollstatedragging";
	public static final String LOGIN = "login";
	public static final String LOGOUT = "logout";
	public static final String STAMP_IMAGE = "stampimage";
	public static final String NETWORK_STATE_CHANGE = "networkstatechange";

	/**
	 * Values in this group are "response" followed by the lowercased rest of the name. The
	 * exceptions are RESPONSE_FAVORITE and RESPONSE_BEST_FAVORITE, whose values use "favirite", so
	 * search by the exact value.
	 */
	public static final String RESPONSE_RECOMMEND = "responserecommend";
	public static final String RESPONSE_BOOKMARK = "responsebookmark";
	public static final String RESPONSE_RANKING = "responseranking";
	public static final String RESPONSE_FAVORITE = "responsefavirite";
	public static final String RESPONSE_HISTORY = "responsehistory";
	public static final String RESPONSE_CATEGORY = "responsecategory";
	public static final String RESPONSE_BEST_CHALLENGE = "responsebestchallenge";
	public static final String RESPONSE_BEST_FAVORITE = "responsebestfavirite";
	public static final String RESPONSE_BEST_BOOKMARK = "responsebestbookmark";
	public static final String RESPONSE_BEST_CHALLENGE_CATEGORY_CLOSE = "responsebestchallengecategoryclose";
	public static final String RESPONSE_BOOKSHELF = "responsebookshelf";
	public static final String RESPONSE_CONTEST = "responsecontest";
	public static final String RESPONSE_EVENT = "responseevent";
	public static final String RESPONSE_DATE = "responsedate";
	public static final String RESPONSE_DRWERBANNER = "responsedrwerbanner";
	public static final String RESPONSE_HOME = "responsehome";

	/**
	 * Values in this group start with "new" and leave out the NEW_ICON part of the name.
	 * CHALLENGE_MAIN_GENRE and CHALLENGE_SEARCH_TEXT_CLEAR below also add "new", so a value cannot
	 * be rebuilt from its constant name.
	 */
	public static final String CHALLENGE_FEATURE_NEW_ICON_SHOW = "newchallengefeatureshow";
	public static final String CHALLENGE_FEATURE_NEW_ICON_HIDE = "newchallengefeaturehide";

	public static final String EVENT_NEW_ICON_SHOW = "neweventshow";
	public static final String EVENT_NEW_ICON_HIDE = "neweventhide";

	public static final String CHALLENGE_SEARCH            = "challengesearch";
	public static final String CHALLENGE_MAIN_GENRE        = "newchallengemaingenre";
	public static final String CHALLENGE_SEARCH_TEXT_CLEAR = "newchallengesearchtextclear";
}
