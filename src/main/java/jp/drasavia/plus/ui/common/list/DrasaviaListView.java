package jp.drasavia.plus.ui.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list of rows split into sections. Each row is a DrasaviaListItem whose type tells a section
 * header (ITEM_SECTION_TYPE) from a common row (ITEM_COMMON_TYPE); the adapter keeps the two types
 * apart when views are recycled and indexes the section headers it is given.
 */
public class DrasaviaListView extends ListView {

	public DrasaviaListView(Context context) {
		super(context);
	}

	public DrasaviaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrasaviaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * One row. section is the row's text; sectionPosition is the index of the section it belongs
	 * to and listPosition its index in the list.
	 */
	public static class DrasaviaListItem {
		public final int type;
		public final String section;
		public int sectionPosition;
		public int listPosition;

		public DrasaviaListItem(int type, String section) {
			this.type = type;
			this.section = section;
		}

		@Override
		public String toString() {
			return section;
		}
	}

	/**
	 * Rows are added with add(); prepareSections(count) then onSectionAdded(header, index) record
	 * the section headers.
	 */
	public static abstract class DrasaviaListAdapter extends ArrayAdapter<DrasaviaListItem> implements SectionIndexer {
		public static final int ITEM_COMMON_TYPE = 0;
		public static final int ITEM_SECTION_TYPE = 1;

		private DrasaviaListItem[] mSections = new DrasaviaListItem[0];

		public DrasaviaListAdapter(Context context) {
			super(context, 0);
		}

		public void prepareSections(int sectionsNumber) {
			mSections = new DrasaviaListItem[sectionsNumber];
		}

		public void onSectionAdded(DrasaviaListItem section, int sectionPosition) {
			if (sectionPosition >= 0 && sectionPosition < mSections.length) {
				mSections[sectionPosition] = section;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type == ITEM_SECTION_TYPE ? ITEM_SECTION_TYPE : ITEM_COMMON_TYPE;
		}

		@Override
		public Object[] getSections() {
			return mSections;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			if (sectionIndex >= mSections.length) {
				sectionIndex = mSections.length - 1;
			}
			return sectionIndex < 0 || mSections[sectionIndex] == null ? 0 : mSections[sectionIndex].listPosition;
		}

		@Override
		public int getSectionForPosition(int position) {
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			return position < 0 ? 0 : getItem(position).sectionPosition;
		}
	}
}
