/*
 * Adapts a StoreRecommendListVO to a RecyclerView. The first headerCount positions show the list's
 * name, description and background colour through GeneralTitleListHeaderViewHolder. Each later
 * position shows one TitleVO through GeneralTitleListCellViewHolder. Nothing is bound until
 * setContent supplies data, because getItemCount returns 0 while mContent is null.
 */
package jp.drasavia.plus.ui.title;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.StoreRecommendListVO;
import jp.drasavia.plus.data.TitleVO;

/**
 * The first headerCount positions are headers. Data rows follow them, offset by headerCount.
 */
public class GeneralTitleListAdapter extends RecyclerView.Adapter {

	private Context mContext;

	private StoreRecommendListVO mContent;

	private LayoutInflater mInflater;

	private int ITEM_TYPE_NORMAL = 0;
	private int ITEM_TYPE_HEADER = 1;

	/**
	 * Added to the list size in getItemCount and subtracted in getTitleVO. getItemViewType
	 * marks positions below it as header.
	 */
	private int headerCount = 1;

	public GeneralTitleListAdapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the whole content and redraws every row; there is no partial update.
	 */
	public void setContent(StoreRecommendListVO vo){
		this.mContent = vo;
		notifyDataSetChanged();
	}

	/**
	 * This does not call notifyDataSetChanged, so set it before setContent, or the visible rows
	 * keep the old offset.
	 */
	public void setHeaderCount(int count){
		headerCount = count;
	}

	private TitleVO getTitleVO(int pos){
		// Example: with headerCount 1, position 3 reads list index 2. The list elements are cast
		// to TitleVO.
		return (TitleVO) (mContent.getStoreRecommendList()).get(pos - headerCount);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The view type comes from getItemViewType, so headers and cells get separate layouts and
		// separately recycled holders.
		if (viewType == ITEM_TYPE_HEADER) {
			return new GeneralTitleListHeaderViewHolder(mContext, mInflater.inflate(R.layout.general_title_list_header, viewGroup, false));
		}

		return new GeneralTitleListCellViewHolder(mContext, mInflater.inflate(R.layout.cell_list_store_recommend, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int pos) {
		if (viewHolder.getItemViewType() == ITEM_TYPE_HEADER) {
			((GeneralTitleListHeaderViewHolder)viewHolder).setContent(mContent.getListName(), mContent.getListContent(), mContent.getBgcolor());
		} else {
			GeneralTitleListCellViewHolder cellViewHolder = (GeneralTitleListCellViewHolder) viewHolder;
			TitleVO vo = getTitleVO(pos);
			cellViewHolder.setThumbnail(vo.pathThumbnail);
			cellViewHolder.setTitle(vo.title);
			cellViewHolder.setSub(vo.synopsis);
			cellViewHolder.setAuthor(vo.artistName);
			cellViewHolder.setOnclick(mContext, vo, true);
		}
	}

	@Override
	public int getItemCount() {
		// With 5 titles and the default headerCount of 1 this returns 6; an empty list still shows
		// the header row.
		if(mContent != null)
			return mContent.getStoreRecommendList().size() + headerCount;
		else
			return 0;
	}

	@Override
	public int getItemViewType(int pos) {
		if(pos < headerCount){
			return ITEM_TYPE_HEADER;
		}
		return ITEM_TYPE_NORMAL;
	}

	/**
	 * Called from the activity's onDestroy. Afterwards mContent is null, so the list reports no
	 * items.
	 */
	public void destory(){
		mContext = null;
		mContent = null;
	}
}
