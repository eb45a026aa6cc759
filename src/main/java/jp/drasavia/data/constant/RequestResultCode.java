/*
 * Int codes named for requests and results. The values are not unique: LIBRARY and TUTORIAL are
 * both 0, and REGISTRATION and BANNER are both 1. Code comparing a returned value cannot tell
 * either pair apart, and neither pair can appear as separate case labels in one switch.
 */
package jp.drasavia.data.constant;

public class RequestResultCode {

	public static final int LIBRARY       = 0;
	public static final int REGISTRATION  = 1;
	public static final int BANNER        = 1;

	public static final int FAVORITY      = 2;
	public static final int TUTORIAL      = 0;
	public static final int SETTING       = 3;
	public static final int MAINMENU      = 4;
	public static final int BOOKMARK      = 5;
	public static final int GOOD          = 6;
	public static final int REMOVE_COMMENT = 7;
	public static final int WRITE_COMMENT  = 8;
	public static final int BAD_COMMENT = 9;
	public static final int SHARE_IMAGE = 10;
	public static final int MARK_BOX = 11;
	public static final int COMMENT_LIST = 12;
	public static final int SCORE_BOX = 13;


	public static final int DETAIL_VIEW   = 20;

	public static final int BOOKSHELF_DELETE_VIEW = 99;

	public static final int REGRISTRATION	=30;
	public static final int SNS_REGRISTRATION = 31;
	public static final int WRITE_NICKNAME = 32;
	public static final int WEBVIEW = 33;
}
