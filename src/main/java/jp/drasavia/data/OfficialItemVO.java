package jp.drasavia.data;

/**
 * One official entry of the top page (TopInfoListVO "officialitems"): a title, or an article of it.
 */
public class OfficialItemVO {
	public String state = "";
	public String author = "";
	public String title = "";
	public String imageUrl = "";
	public int tid = -1;
	public int aid = -1;

	public boolean isArticle() {
		return OfficialInfoListVO.OfficialItemVO.TYPE_ARTICLE.equals(state);
	}
}
