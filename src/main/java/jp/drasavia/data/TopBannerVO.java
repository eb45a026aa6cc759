/*
 * One top-page banner; status holds one of the TYPE values, which TopInfoListVO uses to decide
 * whether titleNo, articleNo or webUrl get filled.
 */
package jp.drasavia.data;

public class TopBannerVO {

	public int status = -1;
	public String imageUrl = "";
	public String webUrl = "";

	/* タイトルNO */
	public int titleNo = -1;
	/* エピソードNO */
	public int articleNo = -1;
	/* SNO */
	public String sno = "";
	/* タイトル */
	public String title = "";

	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_CONTENT = 2;
	public static final int TYPE_WEBVIEW = 3;
	public static final int TYPE_BROWSER = 4;
	public static final int TYPE_BESTCHALLENGE = 5;
	
}
