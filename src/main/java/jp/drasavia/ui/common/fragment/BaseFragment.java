package jp.drasavia.ui.common.fragment;

/**
 * Base of the older version's fragments: the plus BaseFragment with the members they call.
 */
public class BaseFragment extends jp.drasavia.plus.ui.common.fragment.BaseFragment {
	/** the view is made (onCreateView ran) */
	public boolean isCreateComplete = false;
	/** the first data load has started */
	public boolean isInitComplete = false;
}
