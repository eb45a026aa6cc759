package jp.drasavia.plus.ui.detail.common;

import java.util.List;

import jp.drasavia.plus.ui.detail.item.content.DetailMovieView;

/**
 * The layout that holds the detail items: items call setDetailImage when they are ready.
 */
public interface IDetailLayout {
	void setDetailImage();
	List<DetailMovieView> getDetailMovieList();
}
