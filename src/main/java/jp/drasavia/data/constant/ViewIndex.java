/*
 * Int codes 1 to 5 that name view kinds, from ARTICLE to BESTCHALLENGE.
 */
package jp.drasavia.data.constant;

public class ViewIndex {

	public static final int ARTICLE   = 1;
	public static final int CONTENT   = 2;
	public static final int WEBVIEW   = 3;
	public static final int BROWSER   = 4;
	public static final int BESTCHALLENGE   = 5;
}
