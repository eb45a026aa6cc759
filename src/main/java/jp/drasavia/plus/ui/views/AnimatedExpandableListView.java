/*
 * Extends ExpandableListView and adds an adapter base whose final getChildView and
 * getChildrenCount forward to abstract "real" versions, so the list view's calls reach only what
 * subclasses put in getRealChildView and getRealChildrenCount. destory undoes the list's wiring by
 * clearing both click listeners and the adapter.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose adapters give their children through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Drops the adapter and the listeners, so the list holds no reference to its fragment.
	 */
	public void destory() {
		setOnGroupClickListener(null);
		setOnChildClickListener(null);
		// The cast is needed to pick between the ListAdapter and ExpandableListAdapter overloads
		// of setAdapter when passing null.
		setAdapter((ExpandableListAdapter) null);
	}

	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * Final, so a subclass cannot override this and bypass getRealChildView; the same holds
		 * for getChildrenCount below.
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
