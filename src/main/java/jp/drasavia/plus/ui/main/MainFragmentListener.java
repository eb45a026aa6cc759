/*
 * Callback for main-screen fragments to report a color change, given as an integer type.
 */
package jp.drasavia.plus.ui.main;

public interface MainFragmentListener {
	void onColorChange(final int type);
}
