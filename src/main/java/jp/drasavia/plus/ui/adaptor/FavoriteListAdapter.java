/*
 * Adapts a list of TitleVO favorites to rows for the bookshelf edit screen, through
 * IBookShelfAdapter. Each row shows a title, artist, thumbnail, date, bell and one status icon,
 * plus an optional checkbox. setData stores the list and resets mChildCheckStates to one false
 * flag per title, so it has to run before getCount, getView or the check methods. getView binds
 * each row's checkbox to its flag and then fillContentAll fills in the content. getCheckedCount
 * and getCheckedTitleList read the flags back to report which titles are selected.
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
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.adaptor.wrapper.FavListItemWrapper;
import jp.drasavia.plus.ui.bookshelf.BookShelfEditModeActivity;

public class FavoriteListAdapter extends BaseAdapter implements BookShelfEditModeActivity.IBookShelfAdapter {
	private Context mContext;
	private List<TitleVO> titleItems;
	private boolean checkBoxVisible = false;
	/**
	 * 0 or 1 shows pathThumbnailSq, 2 shows pathThumbnail, and any other value sets no thumbnail.
	 */
	private int mPosition = 0;
	/**
	 * Parallel to titleItems by index; rebuilt all false on every setData.
	 */
	public boolean[] mChildCheckStates;

	/**
	 * Constructor of FavoriteListAdapter
	 * 
	 * @param context
	 * @param position
	 *            (0 or 1 shows the square thumbnail, 2 the store thumbnail)
	 */
	public FavoriteListAdapter(Context context, int position) {
		super();

		this.mContext = context;
		this.mPosition = position;
	}

	@Override
	public void setData(List<?> items) {

		this.titleItems = (List<TitleVO>) items;
		setInitCheckStatus();
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	public void setInitCheckStatus() {

		mChildCheckStates = new boolean[titleItems.size()];
	}

	/**
	 * Function to call the View of each row
	 */

	public View getChildGenericView() {

		LayoutInflater infalInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return infalInflater.inflate(R.layout.bookshelf_fav_cell_layout, null);
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public int getCount() {

		return titleItems.size();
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

		// Loops up to getCount(), which relies on setData having sized the flag array to the same
		// list.
		if (getCount() != 0) {

			for (int i = 0; i < getCount(); i++) {

				mChildCheckStates[i] = isChecked;
			}
		}
	}

	/**
	 * Function to fill the given array with the checked title ids
	 * 
	 * @param titleList
	 */
	public void getCheckedTitleList(int[] titleList) {

		// Writes each checked title's titleID in list order, packed from index 0, so titleList
		// must hold at least getCheckedCount() entries. Flags {false, true, true} put titles 1 and
		// 2 at indexes 0 and 1.
		if (titleItems.size() != 0) {

			int titleIdxList = 0;
			for (int i = 0; i < mChildCheckStates.length; i++) {

				if (this.mChildCheckStates[i]) {

					titleList[titleIdxList] = titleItems.get(i).titleID;
					titleIdxList++;
				}
			}
		}
	}

	@Override
	public void getCheckedTitleList(int[] titleNos, int[] articleNos) {
		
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

		FavListItemWrapper holder = new FavListItemWrapper(v);
		// Detaching the old listener before setChecked stops a recycled row from writing this
		// state into the position it showed before.
		holder.getCheckBox().setOnCheckedChangeListener(null);

		holder.setChecked(this.mChildCheckStates[position]);

		holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				FavoriteListAdapter.this.mChildCheckStates[position] = isChecked;
			}
		});

		// fillContentAll gets the holder from this tag, so the tag is set before the fill.
		v.setTag(holder);

		// A failure in one row is printed, and the partly filled view is returned instead of
		// breaking the list.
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

		if (titleItems.size() > 0) {

			FavListItemWrapper holder = ((FavListItemWrapper) v.getTag());

			TitleVO vo = titleItems.get(position);
			holder.setTitle(vo.title);
			holder.setArtistName(vo.artistName);
			
			switch (mPosition) {
			case 0:
			case 1:
				holder.setThumbnail(vo.pathThumbnailSq);
				break;
			case 2:
				holder.setStoreThumbnail(vo.pathThumbnail);
				break;
			}

			holder.setDate(vo.modifyDate);
			// The bell is on only when push equals "Y". A null push throws here, and getView's
			// catch then leaves the row partly filled.
			holder.setBellView(vo.push.equals("Y"));
			// Only one status icon setter runs, with priority rest, then holiday, then up. A title
			// with isIconRest and isIconUp both true gets only setIconReset(true).
			if (vo.isIconRest)
				holder.setIconReset(vo.isIconRest);
			else if (vo.isIconHoliday)
				holder.setIconHoliday(vo.isIconHoliday);
			else
				holder.setIconUp(vo.isIconUp);

			// Hiding the checkboxes keeps the flags, so leaving the mode does not clear the
			// selection.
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
