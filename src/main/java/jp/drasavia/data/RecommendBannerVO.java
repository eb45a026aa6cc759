package jp.drasavia.data;

/**
 * One recommended title of a RecommendBannerListVO.
 */
public class RecommendBannerVO {
	public String title = "";
	public String author = "";
	public String imageUrl = "";
	public int titleId = -1;
}
