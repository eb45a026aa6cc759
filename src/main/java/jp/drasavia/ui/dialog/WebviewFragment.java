/*
 * An empty fragment type that adds no members to BaseFragment.
 */
package jp.drasavia.ui.dialog;

import jp.drasavia.ui.common.fragment.BaseFragment;

public class WebviewFragment extends BaseFragment {
}
