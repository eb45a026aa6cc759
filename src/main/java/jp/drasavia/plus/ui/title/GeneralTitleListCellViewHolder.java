/*
 * Holds the views of one title row and fills them through setters that the adapter calls on each
 * bind. Each setter returns early if its view was not found in the inflated layout. setOnclick
 * attaches a tap handler to the row root; once DrasaviaUtil.enableClickFastCheck allows the tap,
 * it calls onTitleClick on the TitleVO. The adapter calls setOnclick on every bind, so a recycled
 * row's listener is replaced with one for its new title.
 */
package jp.drasavia.plus.ui.title;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class GeneralTitleListCellViewHolder extends RecyclerView.ViewHolder {

	private View mView;

	private FrameLayout mWrapperLayout;
	private ThumbnailImageView mThumbnail;
	private TextView mStoreRecommendTitle;
	private TextView mStoreRecommendSub;
	private TextView mStoreRecommendAuthor;

	private Context mContext;

	public View getView() {
		return mView;
	}

	public GeneralTitleListCellViewHolder(Context context, View itemView) {
		super(itemView);
		this.mContext = context;
		this.mView = itemView;

		mWrapperLayout = itemView.findViewById(R.id.cell_list_store_recommend_layout_root);
		mThumbnail = itemView.findViewById(R.id.cell_list_store_recommend_thumbnail);
		mStoreRecommendTitle = itemView.findViewById(R.id.cell_list_store_recommend_title);
		mStoreRecommendSub = itemView.findViewById(R.id.cell_list_store_recommend_sub);
		mStoreRecommendAuthor = itemView.findViewById(R.id.cell_list_store_recommend_author);
	}

	/**
	 * Each call replaces the previous listener on mWrapperLayout. The anonymous listener captures
	 * the context, TitleVO and flag passed in that call.
	 */
	public void setOnclick(final Context context, final TitleVO titleVO, final boolean isStoreRecommend){
		mWrapperLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is ignored whenever DrasaviaUtil.enableClickFastCheck returns false.
				if(!DrasaviaUtil.enableClickFastCheck()){
					return;
				}
				// A NullPointerException or IndexOutOfBoundsException from onTitleClick is printed
				// and swallowed, so the tap does not end the app; any other exception still
				// propagates.
				try {
					titleVO.onTitleClick(context, isStoreRecommend);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setThumbnail(String thumbnail){
		if(mThumbnail == null){
			return;
		}
		mThumbnail.setThumbnail(thumbnail);
	}

	public void setTitle(String title){
		if(mStoreRecommendTitle == null){
			return;
		}
		mStoreRecommendTitle.setText(title);
	}

	public void setSub(String sub){
		if(mStoreRecommendSub == null){
			return;
		}
		mStoreRecommendSub.setText(sub);
	}

	public void setAuthor(String author){
		if(mStoreRecommendAuthor == null){
			return;
		}
		mStoreRecommendAuthor.setText(author);
	}
}
