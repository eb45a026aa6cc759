/*
 * Keeps a SparseArray of the page fragments the pager currently holds, keyed by position. getItem
 * stores each new page made by createItem, instantiateItem stores whatever fragment the base class
 * hands back, and destroyItem drops the entry before the base class lets the fragment go.
 */
package jp.drasavia.plus.ui.common.view.observablescrollview;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter that keeps the fragment shown at each position until the pager
 * destroys it. Subclasses make pages in createItem.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private SparseArray<Fragment> mPages = new SparseArray<>();

	public CacheFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		// The base class may return a fragment it already holds without calling getItem, so the
		// entry is stored here as well.
		mPages.put(position, f);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPages.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = createItem(position);
		mPages.put(position, f);
		return f;
	}

	protected abstract Fragment createItem(int position);
}
