/*
 * Adapts a list of ArticleVO bookmarks to rows for the bookshelf edit screen, through
 * IBookShelfAdapter. Each row shows a title, an article title, a thumbnail and an optional
 * checkbox. setData stores the list and resets mChildCheckStates to one false flag per item, so it
 * must run before getCount, getView or any check method. getView ties each row's checkbox to the
 * flag at its position, and fillContentAll fills in the text and thumbnail. getCheckedCount and
 * getCheckedTitleList read the flags back to report the selection.
 */
package jp.drasavia.plus.ui.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.ui.adaptor.wrapper.BookmarkListItemWrapper;
import jp.drasavia.plus.ui.bookshelf.BookShelfEditModeActivity;

public class BookmarkListAdapter extends BaseAdapter implements BookShelfEditModeActivity.IBookShelfAdapter {
	Context mContext;
	private List<ArticleVO> items;
	private boolean checkBoxVisible = false;
	/**
	 * Chooses the thumbnail in fillContentAll: 0 or 1 uses pathThumbnail, 2 uses vThumbnail, and
	 * any other value sets no thumbnail.
	 */
	private int mPosition = 0;
	/**
	 * One flag per item, indexed like items; it is replaced whenever setData runs, so earlier
	 * checks are lost.
	 */
	public boolean[] mChildCheckStates;

	/**
	 * Constructor of BookmarkListAdapter
	 * 
	 * @param context
	 * @param position
	 *            (0 or 1 shows the normal thumbnail, 2 the store thumbnail)
	 */
	public BookmarkListAdapter(Context context, int position) {
		super();

		this.mContext = context;
		this.mPosition = position;
	}

	@Override
	public void setData(List<?> items) {

		this.items = (List<ArticleVO>) items;
		setInitCheckStatus();
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	public void setInitCheckStatus() {

		// A new array starts all false, so three items give {false, false, false}.
		mChildCheckStates = new boolean[this.items.size()];
	}

	/**
	 * Function to call the View of each row
	 */

	public View getChildGenericView() {

		LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return infalInflater.inflate(R.layout.bookshelf_bookmark_cell_layout, null);
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Function to select all on/off
	 * 
	 * @param isChecked
	 */
	public void setAllChecked(boolean isChecked) {

		if (getCount() != 0) {

			for (int i = 0; i < getCount(); i++) {

				mChildCheckStates[i] = isChecked;
			}
		}
	}

	/**
	 * Function to return the checked line array
	 * 
	 * @param titleNos
	 * @param articleNos
	 */
	public void getCheckedTitleList(int[] titleNos, int[] articleNos) {

		// Copies the checked rows into both arrays in list order, packed from index 0; both arrays
		// need at least getCheckedCount() slots. For example, flags {true, false, true} write
		// items 0 and 2 into indexes 0 and 1.
		if (items.size() != 0) {

			int titleList = 0;
			for (int i = 0; i < mChildCheckStates.length; i++) {

				if (this.mChildCheckStates[i]) {

					titleNos[titleList] = items.get(i).titleNo;
					articleNos[titleList] = items.get(i).no;
					titleList++;
				}
			}
		}
	}

	public void getCheckedTitleList(int[] titleNos) {
		
	}
	
	public void clear() {
		
	}
	
	/**
	 * Number of check lines
	 */
	@Override
	public int getCheckedCount() {

		int count = 0;
		boolean[] list = this.mChildCheckStates;
		for (int i = 0; i < this.getCount(); i++) {

			if (list[i]) {

				count++;
			}
		}

		return count;
	}

	/**
	 * Combine checkbox element and parts of title from getChildGenericView
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {

			v = this.getChildGenericView();
		}

		BookmarkListItemWrapper holder = new BookmarkListItemWrapper(v);
		// Clearing the listener first keeps setChecked on a recycled view from firing the previous
		// row's listener and writing into another position's flag.
		holder.getCheckBox().setOnCheckedChangeListener(null);

		holder.getCheckBox().setOnCheckedChangeListener(null);
		holder.setChecked(this.mChildCheckStates[position]);

		// position is final and captured here, so each user toggle updates only this row's flag.
		holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				BookmarkListAdapter.this.mChildCheckStates[position] = isChecked;
			}
		});

		// fillContentAll reads the holder back from the tag, so the tag must be set before the
		// fill.
		v.setTag(holder);

		// An exception while filling one row is printed and the view is still returned, so the
		// list keeps drawing.
		try {
			this.fillContentAll(position, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Fills the row views with the item at the given position
	 */
	public void fillContentAll(int position, View v) {

		if (items.size() > 0) {

			BookmarkListItemWrapper holder = ((BookmarkListItemWrapper) v.getTag());

			ArticleVO vo = items.get(position);
			holder.setTitle(vo.titleTitle);
			holder.setArticleTitle(vo.title);
			
			switch (mPosition) {
			case 0:
			case 1:
				holder.setThumbnail(vo.pathThumbnail);
				break;
			case 2:
				holder.setStoreThumbnail(vo.vThumbnail);
				break;
			}
			
			// When checkboxes are hidden the flags are left as they are, so the selection survives
			// switching the checkbox mode off and on.
			if (this.checkBoxVisible) {

				holder.checkBoxVisible(View.VISIBLE);
				holder.setChecked(this.mChildCheckStates[position]);
			} else {

				holder.checkBoxVisible(View.GONE);
			}
		}
	}

	public void setCheckVisible(boolean show) {

		this.checkBoxVisible = show;
	}
}
