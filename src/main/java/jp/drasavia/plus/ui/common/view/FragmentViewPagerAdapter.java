package jp.drasavia.plus.ui.common.view;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Base of the tab pagers: each page is a fragment that FragmentManager keeps once created.
 */
public abstract class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	public FragmentViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
