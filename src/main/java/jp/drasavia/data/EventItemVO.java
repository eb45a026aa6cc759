package jp.drasavia.data;

/**
 * One event of the top page (TopInfoListVO "eventitems"); status takes TopBannerVO's TYPE_ values.
 */
public class EventItemVO {
	public int status = -1;
	public String imageUrl = "";
	public String webUrl = "";
	public String title = "";
	public String summary = "";
	public String during = "";
	public int newFlag = 0;
	public String sno = "";
	public int titleNo = -1;
	public int articleNo = -1;
}
