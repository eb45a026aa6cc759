/*
 * Binds a list of favorite titles to bookshelf rows, each with a select checkbox and a bell that
 * asks the server to turn alerts for that title on or off. setContentListAll loads the rows and
 * resets a parallel array of checked flags, one per position. getView then builds each cell, wires
 * its listeners, records its wrapper and fills it through fillContentAll. Checkbox listeners and
 * setAllChecked write the flags, which getCheckedCount and getCheckedList read to turn the
 * selection into title IDs. Rows marked isGenreTab are drawn as section headers and counted in
 * tabCount.
 */
package jp.drasavia.ui.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.core.BaseVO;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.core.EventListener;
import jp.drasavia.data.FavoriteListVO;
import jp.drasavia.data.TitleVO;
import jp.drasavia.ui.adaptor.wrapper.FavListItemWrapper;
import jp.drasavia.ui.main.bookshelf.BookShelfPageFragment;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class FavorityListAdapter extends BaseAdapter implements BookShelfPageFragment.IBookShelfAdapter {
	Context mContext;
	private FavoriteListVO mConetentList = null;
	private List<BaseVO> mConetentAllList = null;
	public boolean checkBoxVisible = false;

	// checkbox check확인용
	private boolean[] isCheckedConfrim;

	private ArrayList<FavListItemWrapper> mContentsViewList = new ArrayList<FavListItemWrapper>();

	// genletab 카운트plus해야 한다
	private int tabCount = 0;

	public FavorityListAdapter(Context content) {
		mContext = content;
	}

	/**
	 * Favorite data setup
	 * 
	 * @param list
	 */
	public void setContentListAll(ArrayList<BaseVO> list) {
		mConetentAllList = list;
		// Index i of this array is the checked flag of list position i; it is rebuilt on every
		// load, so no selection survives a reload.
		isCheckedConfrim = new boolean[mConetentAllList.size()];
		// checkbox flag clear
		tabCount = 0;
		for(int i = 0; i < mConetentAllList.size(); i++) {
			isCheckedConfrim[i] = false;
			// Every element is cast to TitleVO, so any other BaseVO subtype in the list throws
			// ClassCastException here.
			TitleVO contentItem = (TitleVO)mConetentAllList.get(i);
			if(contentItem.isGenreTab)
				tabCount++;
		}
	}

	public void setContentList(BaseVO list) {
		mConetentList = (FavoriteListVO)list;
		// Sizes the same flag array from a FavoriteListVO, but getCount, getItem and getView read
		// mConetentAllList, so the rows shown come from setContentListAll.
		isCheckedConfrim = new boolean[mConetentList.getTotalCount()];
		// checkbox flag clear
		tabCount = 0;
		for(int i = 0; i < mConetentList.getTotalCount(); i++) {
			isCheckedConfrim[i] = false;
			TitleVO contentItem = mConetentList.getTitleVO(i);
			if(contentItem.isGenreTab)
				tabCount++;
		}
	}
	public void clear(){
		// With the list null, getCount returns 0 and fillContentAll does nothing; the checked
		// flags are left as they were.
		mConetentAllList = null;
		if(mContentsViewList != null){
			mContentsViewList.clear();
		}
	}

	/**
	 * checkbox check management
	 * 
	 * @param position
	 * @param isChecked
	 */
	private void setChecked(int position, boolean isChecked) {
		// No bounds check: a position outside the array from the last load throws
		// ArrayIndexOutOfBoundsException.
		isCheckedConfrim[position] = isChecked;
	}

	/**
	 * getChildView 띄울 셀 레이아웃 설정
	 * 
	 * @return
	 */
	public View getChildGenericView() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellLayout = inflater.inflate(R.layout.bookshelf_fav_cell_layout, null);
		return cellLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = getChildGenericView();
		}
		// A new wrapper is made on every call, even for a reused convertView, and every call
		// appends it to mContentsViewList, so the list grows with each bind until clear().
		final FavListItemWrapper wrapper = new FavListItemWrapper(convertView);
		// This listener is replaced in fillContentAll while checkboxes are visible; both write the
		// flag at this row's position.
		wrapper.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setChecked(position, isChecked);
			}
		});
		// 알람버튼 클릭시 server 요청
		wrapper.getBellLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugUtil.v("BookMarkActivity bell click");
				String toast = "";
				// The title is looked up when the bell is tapped, using the position captured when
				// the row was bound.
				final TitleVO contentItem = (TitleVO)mConetentAllList.get(position);
				String bell = "";
				// The request sends the opposite of the current flag: push "Y" sends "N" with the
				// off toast, anything else sends "Y" with the on toast.
				if(contentItem.push.equals("Y")) {
					bell = "N";
					toast = DrasaviaApplication.instance.getString(R.string.favorite_bell_toast_off);
				} else {
					bell = "Y";
					toast = DrasaviaApplication.instance.getString(R.string.favorite_bell_toast_on);
				}

				final String toast1 = toast;
				final String bell1 = bell;
				// The callback is posted to the UI thread before it touches views, which requires
				// mContext to be an Activity or the cast fails.
				NetworkUtil.setFavoriteBell(contentItem.titleID, bell, new EventListener.EventCommonListener() {
					public void onComplete() {
						// 서버전송 성공 , bell 상태 변경
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The bell icon is set from the flag before it is overwritten, so
								// it shows the new state. The title tapped is the one updated, even
								// when the list was cleared or replaced meanwhile.
								wrapper.setBellView(!contentItem.push.equals("Y"));
								contentItem.push = bell1;
								ToastUtil.show(toast1);
							}
						});
					}
				});

			}
		});
		// The tag must be set before fillContentAll, which reads the wrapper back from it.
		convertView.setTag(wrapper);
		// 체크박스 상태값 변경을 위해 wrapper 받음
		mContentsViewList.add(wrapper);
		// Any exception while filling is printed and the cell is returned partly filled rather
		// than failing the whole list.
		try {
			fillContentAll(position, convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public ArrayList<FavListItemWrapper> getContentsViewList() {
		return mContentsViewList;
	}

	/**
	 * 즐겨찾기 리스트를 셀에 목록 넣기
	 * 
	 * @param pos
	 * @param view
	 */
	public void fillContentAll(final int pos, View view) {
		// A null or empty list leaves the cell exactly as inflated or recycled.
		if(mConetentAllList != null && mConetentAllList.size() > 0) {
			FavListItemWrapper contentView = (FavListItemWrapper)view.getTag();
			TitleVO contentItem = (TitleVO)mConetentAllList.get(pos);
			if(contentItem.isGenreTab) {
				// Genre tab rows get only their header text; title, thumbnail, date and bell are
				// not set.
				contentView.setSearchTabMode(contentItem.genreTabText, true);
			} else {
				contentView.setSearchTabMode(contentItem.genreTabText, false);
				contentView.setTitle(contentItem.title);
				contentView.setArtistName(contentItem.artistName);
				// Both visibilities are set each time because recycled cells may carry the other
				// mode: cf "Y" shows the best thumbnail from pathThumbnailm, otherwise the normal
				// one from pathThumbnail.
				if(contentItem.cf.equals("Y")) {
					contentView.getThumbnailBest().setVisibility(View.VISIBLE);
					contentView.getThumbnail().setVisibility(View.GONE);

					contentView.setThumbnailBest(contentItem.pathThumbnailm);
				} else {
					contentView.getThumbnail().setVisibility(View.VISIBLE);
					contentView.getThumbnailBest().setVisibility(View.GONE);

					contentView.setThumbnail(contentItem.pathThumbnail);
				}
				contentView.setDate(contentItem.modifyDate);
				contentView.setBellView(contentItem.push.equals("Y"));
			}

			// 이벤트 적용 업데이트 갱신 등 중 하나 display
			if(contentItem.isIconRest) {
				contentView.setIconReset(contentItem.isIconRest);
			} else if(contentItem.isIconHoliday) {
				contentView.setIconHoliday(contentItem.isIconHoliday);
			} else {
				contentView.setIconUp(contentItem.isIconUp);
			}

			// Check Box Visibility Set
			if(checkBoxVisible) {
				contentView.checkBoxVisible(View.VISIBLE);
				// The listener is replaced before setChecked below, so the programmatic change
				// writes to this row's flag and not to a row the recycled cell showed earlier.
				contentView.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setChecked(pos, isChecked);
					}
				});
				// Restores the stored flag so a recycled cell shows this row's state.
				contentView.setChecked(isCheckedConfrim[pos]);
			} else {
				contentView.checkBoxVisible(View.GONE);
			}
		}
	}

	/**
	 * 즐겨찾기 리스트를 셀에 목록 넣기
	 * 
	 * @param pos
	 * @param view
	 */
	public void fillContent(final int pos, View view) {
		// Unlike fillContentAll, reads from the FavoriteListVO, always uses the normal thumbnail,
		// and has no genre tab or holiday handling; getView does not call it.
		FavListItemWrapper contentView = (FavListItemWrapper)view.getTag();
		TitleVO contentItem = mConetentList.getTitleVO(pos);
		contentView.setTitle(contentItem.title);
		contentView.setArtistName(contentItem.artistName);
		contentView.setThumbnail(contentItem.pathThumbnail);
		contentView.setDate(contentItem.modifyDate);
		// item is bell
		contentView.setBellView(contentItem.push.equals("Y"));
		// 이벤트 적용 업데이트 갱신 등 중 하나 display
		if(contentItem.isIconRest) {
			contentView.setIconReset(contentItem.isIconRest);
		} else
		// 즐겨찾기 휴재 나 업데이트 둘 중 하나 만
		{
			contentView.setIconUp(contentItem.isIconUp);
		}
		// Check Box Visibility Set
		if(checkBoxVisible) {
			contentView.checkBoxVisible(View.VISIBLE);
			contentView.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setChecked(pos, isChecked);
				}
			});
			contentView.setChecked(isCheckedConfrim[pos]);
		} else {
			contentView.checkBoxVisible(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return mConetentAllList!=null ? mConetentAllList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mConetentAllList!=null && mConetentAllList.size() > position ? mConetentAllList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * 이미지 변경 처리  선택 삭제 로 들어갈때
	 * 
	 * @param visible
	 */
	public void setCheckVisible(boolean visible) {
		// Stores the flag for later binds and updates every recorded wrapper at once; the checked
		// flags themselves are untouched.
		checkBoxVisible = visible;
		if(mContentsViewList != null) {
			if(mContentsViewList.size() > 0) {
				for(FavListItemWrapper fav : mContentsViewList) {
					fav.checkBoxVisible(visible ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
	
	/**
	 * 전체 선택
	 * 
	 * @param ischeked
	 */
	@Override
	public void setAllChecked(boolean ischeked) {
		// Only the flag array is written; checkboxes already on screen change when their rows are
		// rebound.
		if(mConetentAllList != null) {
			if(mConetentAllList.size() != 0) {
				for(int i = 0; i < mConetentAllList.size(); i++) {
					setChecked(i, ischeked);
				}
			}
		}
	}
	@Override
		public int getCheckedCount() {
			// Counts true entries across the whole array, including any checked genre tab rows.
			int count = 0;
			if(isCheckedConfrim != null) {
				for(int i = 0; i < isCheckedConfrim.length; i++) {
					if(isCheckedConfrim != null) {
						if(isCheckedConfrim[i])
							count++;
					}
				}
			}
			return count;
		}

	/**
	 * 체크된 항목의 titleID를 채운다
	 * 
	 * @param checkedId
	 */
	@Override
	public void getCheckedList(int[] checkedId) {
		// 목록에 item이 있는경우들만
		if(mConetentAllList != null) {
			if(mConetentAllList.size() != 0) {
				// checkedId must have at least getCheckedCount() slots; IDs are packed from index
				// 0 in list order, e.g. flags F,T,F,T over titles 10,11,12,13 give
				// checkedId[0]=11, checkedId[1]=13.
				int j = 0;
				for(int i = 0; i < mConetentAllList.size(); i++) {
					if(isCheckedConfrim[i]) {
						checkedId[j] = ((TitleVO)mConetentAllList.get(i)).titleID;
						j++;
					}

				}
			}
		}
	}

	/**
	 * Not used by this adapter; the array is left unchanged.
	 */
	@Override
	public void getCheckedTitleList(int[] checkedTitle) {
	}

	@Override
	public void getCheckedArticleList(int[] checkedArticle) {
	}

}
