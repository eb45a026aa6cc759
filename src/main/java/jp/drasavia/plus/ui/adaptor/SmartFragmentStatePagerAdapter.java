/*
 * Keeps a registry of the fragments this FragmentStatePagerAdapter currently has instantiated,
 * keyed by page position, so callers can reach live pages. instantiateItem adds each page, and
 * destroyItem removes it before the base class tears it down. reload asks every registered page to
 * load its data again, and destroy empties the registry.
 */
package jp.drasavia.plus.ui.adaptor;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.utils.DebugLog;

public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private final SparseArray<BaseFragment> registeredFragments = new SparseArray<BaseFragment>();

	public SmartFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DebugLog.v("SmartFragmentStatePagerAdapter", "instantiateItem", position);
		// Subclasses must create BaseFragment pages, or this cast throws ClassCastException.
		BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		DebugLog.v("SmartFragmentStatePagerAdapter", "destroyItem", position);
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getRegisteredFragment(int position) {
		DebugLog.v("SmartFragmentStatePagerAdapter", "getRegisteredFragment", position);
		// Returns null for a position whose page is not currently instantiated.
		return registeredFragments.get(position);
	}

	public int getRegisteredFragmentsCount() {
		return registeredFragments.size();
	}
	
	public void reload() {
		DebugLog.v("##Memory## ", "SmartFragmentStatePagerAdapter reload registeredFragments = " + registeredFragments.toString());
		for(int ii = 0; ii < registeredFragments.size(); ii++) {
			int key = registeredFragments.keyAt(ii);
			if(registeredFragments.get(key) != null) {
				registeredFragments.get(key).loadData();
			}
		}
	}
	
	public <T> void setPagerList(List<T> list) {
	}

	public void destroy() {
		// Only drops the references; the fragments themselves are not destroyed here.
		registeredFragments.clear();
	}
}
