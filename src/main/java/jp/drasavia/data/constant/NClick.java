/*
 * Two int codes, 0 and 1, named for the detail menu and tail.
 */
package jp.drasavia.data.constant;

public class NClick {

	public static final int DETAIL_MENU   = 0;
	public static final int DETAIL_TAIL   = 1;
}
