/*
 * Carries a page change request: its source (view pager or seek bar), the target position, a page
 * count that stays 0 with the two-argument constructor, and a trans flag that is false until
 * setTrans is called.
 */
package jp.drasavia.ui.store;

public class ChangePageData {
	public static final int TYPE_AT_VIEWPAGER = 1;
	public static final int TYPE_AT_SEEKBAR = 2;

	public int typeAt = 0;
	public int position = 0;
	public boolean trans = false;
	public int maxPage = 0;

	public ChangePageData(
			int typeAt
			, int position){
		this.typeAt = typeAt;
		this.position = position;
	}

	public ChangePageData(
			int typeAt
			, int maxPage
			, int position){
		this.typeAt = typeAt;
		this.maxPage = maxPage;
		this.position = position;
	}

	public void setTrans(boolean isTrans){
		this.trans = isTrans;
	}
}
