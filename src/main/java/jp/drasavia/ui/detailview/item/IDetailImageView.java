package jp.drasavia.ui.detailview.item;

/**
 * Lifecycle shared by detail items: prepare, show or hide, and free resources.
 */
public interface IDetailImageView {

	void ready(DetailContentsViewLayout view);
	void setVisible(boolean isVisible);
	void destroy();
}
