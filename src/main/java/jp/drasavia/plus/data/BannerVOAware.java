package jp.drasavia.plus.data;

/**
 * A banner that ActivityUtil.startBannerLink can open: the status picks the target.
 */
public interface BannerVOAware {
	public String getTitle();
	public int getStatus();
	public int getTitleNo();
	public int getArticleNo();
	public String getWebUrl();
}
