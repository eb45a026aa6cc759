/*
 * Placeholder page fragment whose constructors and destroy do nothing, filling pager slots that
 * have no content.
 */
package jp.drasavia.ui.main;

import android.content.Context;

import jp.drasavia.ui.common.fragment.BaseFragment;

public class EmptyFragment extends BaseFragment{

	public EmptyFragment(){}
	public EmptyFragment(Context context){

	}

	@Override
	public void destroy() {
	}
}
