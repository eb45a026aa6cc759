/*
 * Keeps the pages and their tab titles in two parallel lists that addFragment fills together, so
 * index i of both lists always describes the same page, and the pager reads them by position.
 */
package jp.drasavia.plus.ui.tag;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the tag screen, in the order addFragment was called, each with its tab title.
 */
public class TagPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments = new ArrayList<>();
	private final List<String> mTitles = new ArrayList<>();

	public TagPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	/**
	 * Both lists grow in one step, which keeps them the same length and makes getPageTitle(i)
	 * match getItem(i).
	 */
	public void addFragment(Fragment fragment, String title) {
		mFragments.add(fragment);
		mTitles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
