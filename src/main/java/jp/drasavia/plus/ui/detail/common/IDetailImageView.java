/*
 * Contract for detail items: prepare against a layout, switch visibility, then release.
 */
package jp.drasavia.plus.ui.detail.common;

public interface IDetailImageView {

	void ready(IDetailLayout view);
	void setVisible(boolean isVisible);
	void destroy();
}
