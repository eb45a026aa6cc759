/*
 * Binds a list of TitleVO records to title cells in a RecyclerView and styles each cell for one of
 * three modes fixed at construction: store, best-challenge, or neither. Callers fill the list with
 * addContentList, which appends, or setContesntList, which replaces. clearList empties it, and
 * each of these three calls ends with notifyDataSetChanged so the view redraws. onCreateViewHolder
 * makes a CellListTitleViewHolder for each cell, and onBindViewHolder writes one TitleVO into it.
 * After clear drops the context and the list, getItemCount reports 0 and the add and set calls no
 * longer store anything.
 */
package jp.drasavia.plus.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.utils.DisplayUtil;

public class ResultAdapter extends RecyclerView.Adapter{

	private Context    mContext;         //인플레이터 만들기 위한 컨텍스트
	private LayoutInflater mInflater;     //래이아웃 객체화
	private List<TitleVO> mContentList;  //타이틀 목록
	/**
	 * When the thumbnail is chosen, isStore takes priority over isBestCallenge. Both flags are
	 * also passed to every view holder this adapter creates.
	 */
	private boolean isStore;
	private boolean isBestCallenge;
	private String mTitleClickNclickKey;  //이동할 엔 클릭 키

	//생성자
	public ResultAdapter(Context context, boolean isStoreParam, boolean isBestCallengeParam, String pTitleClickNclickKey) {
		mContext    = context;
		mInflater   = LayoutInflater.from(context);
		isStore = isStoreParam;
		isBestCallenge =  isBestCallengeParam;
		mContentList = new ArrayList<TitleVO>();
		mTitleClickNclickKey =  pTitleClickNclickKey;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CellListTitleViewHolder(mContext, mInflater.inflate(R.layout.cell_list_title, parent, false), isStore, isBestCallenge);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates CellListTitleViewHolder. Any
		// exception while binding is caught and printed, and the cell keeps whatever it showed
		// before.
		CellListTitleViewHolder kViewHolder = (CellListTitleViewHolder) holder;
		try{
			if(mContentList != null && mContentList.size() > 0){
				kViewHolder.setRankTitleVisible(false);
				TitleVO vo = (TitleVO) mContentList.get(position);
				kViewHolder.setTitle(vo.title);
				if (!isStore) {
					kViewHolder.setSynopsis(vo.subTitle);
					kViewHolder.setSynopsisVisible(true);
				}
				else{
					kViewHolder.setSynopsisVisible(false);
				}
				kViewHolder.setAuther(vo.artistName);


				// The store mode shows pathThumbnail at a fixed 70x100 dp. Otherwise, titles that
				// are not best-challenge use the square pathThumbnailSq stretched with FIT_XY, and
				// best-challenge titles use pathThumbnail at its default size.
				if (isStore) {
					//Store
					kViewHolder.setThumbnailSize(DisplayUtil.dpToPx(70, mContext), DisplayUtil.dpToPx(100, mContext));
					kViewHolder.setThumbnail(vo.pathThumbnail);
				} else if (!isBestCallenge){
					//베스트 도전 만화 아닌경우 sq
					kViewHolder.setThumbnail(vo.pathThumbnailSq, ImageView.ScaleType.FIT_XY);
				} else {
					kViewHolder.setThumbnail(vo.pathThumbnail);
				}


				// The rest, up, genre and thumbnail new/complete markers are switched off on every
				// bind. The new or complete state is shown through the rank label set below
				// instead.
				kViewHolder.setIconRest(false);
				kViewHolder.setIconUp(false);
				kViewHolder.setGenreTextVisiblity(false);
				kViewHolder.setThumbnailIconNew(false);
				kViewHolder.setThumbnailIconComplete(false);



				if(!isBestCallenge) {
					kViewHolder.setGoodCountVisible(false);
				}
				else{
					kViewHolder.setGoodCount(vo.goodcount);
				}

				// isIconNew wins over isIconComplete, and a complete title gets OneShot only when
				// isIconOneShot is also set. For example, new=false, complete=true, oneShot=true
				// gives OneShot, while new=true with the same other flags gives New.
				if(vo.isIconNew) {
					kViewHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.New, null);
				}else if (vo.isIconComplete) {
					if (vo.isIconOneShot) {
						kViewHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.OneShot, null);
					}else{
						kViewHolder.setTitleRank(mContext, CellListTitleViewHolder.CellType.Complete, null);
					}
				} else {
					kViewHolder.setTitleRank(mContext,  CellListTitleViewHolder.CellType.Default, null);
				}
				kViewHolder.setGoodCountView(mContext, !isStore, !isBestCallenge);

				kViewHolder.setOnClick(mContext, vo, mTitleClickNclickKey, isStore);


			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		int size = 0;
		// After clear sets the list to null, this returns 0 rather than failing.
		if(mContentList != null){
			size = mContentList.size();
		}
		return size;
	}


	public void addContentList(List<TitleVO> titleListVO) {
		if (mContentList != null) {
			mContentList.addAll(titleListVO);
		}
		notifyDataSetChanged();
	}




	public void setContesntList(List<TitleVO> titleList){
		if(mContentList!=null){
			mContentList.clear();
			mContentList.addAll(titleList);
		}
		notifyDataSetChanged();
	}

	public void clear () {
		mContext = null;
		mContentList.clear();
		mContentList = null;
	}

	public void clearList(){
		if(mContentList!=null){
			mContentList.clear();
		}
		notifyDataSetChanged();
	}

}
