/*
 * Shows a list of titles as a grid in which each list row holds two, three or four title cells
 * side by side, chosen by the device type. getCount turns the title count into a row count.
 * getView inflates one of two row layouts, chosen by the order, and caches its child views in a
 * ViewHolder. fillContent then maps the row position to list indices and hands each slot to a
 * per-slot filler, which binds the thumbnail, texts, either badges or a rank, and a click that
 * opens the article list. The title list is shared with the caller and grows or empties through
 * addTitleVO and clearList.
 */
package jp.drasavia.ui.main.challenge;
import jp.drasavia.plus.ui.challenge.BestChallengeRankFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.challenge.BestChallengeRankFragment.DeviceType;
import jp.drasavia.plus.ui.challenge.BestChallengeRankFragment.Order;
import jp.drasavia.ui.main.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class BestChallengeRankAdapter_ extends BaseAdapter
{
	/**
	 * Used for inflating rows and loading ribbon drawables; the constructor also casts it to
	 * mActivity, so it must be an Activity or construction throws ClassCastException.
	 */
	private Context mContext;
	private Activity mActivity;
	/**
	 * The caller's own list instance, not a copy, so appends and clears made here are seen by the
	 * caller and the reverse.
	 */
	private List<TitleVO> mList;
	/**
	 * Fixes how many cells each row holds (Phone 2, Seven 3, Ten 4), and so drives getCount, the
	 * ViewHolder lookups and fillContent alike.
	 */
	private DeviceType mDeviceType;
	/**
	 * Picks both the row layout and whether cells show new/up badges (default layout) or a rank
	 * number (the other layout).
	 */
	private Order mOrder;

	public BestChallengeRankAdapter_(Context context, List<TitleVO> list, DeviceType deviceType, Order order)
	{
		super();

		mContext = context;
		mActivity = (Activity) mContext;
		
		mList = list;
		mDeviceType = deviceType;
		mOrder = order;
	}

	@Override
	public int getCount()
	{
		int count = 1;
		// A single title always makes exactly one row, whatever the device type.
		if (mList.size() == 1)
		{
			count = 1;
		}
		else
		{
			switch (mDeviceType)
			{
			case Seven:
				count = mList.size() / 3 + (mList.size() % 3 > 0 ? 1 : 0);
				break;
			case Ten:
				count = mList.size() / 4 + (mList.size() % 4 > 0 ? 1 : 0);
				break;
			case Phone:
			default:
				// For a divisor of 2 the remainder is 0 or 1, so adding it equals rounding up.
				count = mList.size() / 2 + mList.size() % 2;
				break;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A reused convertView keeps the layout it was inflated with; this is consistent only
		// because mOrder and mDeviceType never change after construction.
		if (convertView == null)
		{
			if (mOrder.isDefaultLayout()) {
				convertView = View.inflate(mContext, R.layout.challenge_new_page_list_cell, null);	
			} else {
				convertView = View.inflate(mContext, R.layout.challenge_rank_page_list_cell, null);
			}
			
			ViewHolder vh = new ViewHolder();
			vh.mCellLayout = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout);
			vh.mTitleImg = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image);
			vh.mFlg = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image);
			vh.mRankTextView = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_ranking);
			vh.mTitleTextView = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text);
			vh.mAutherTextView = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther);
			vh.mGoodCntTextView = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount);
			vh.mDateTextView = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date);
			vh.mUp = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon);
			
			vh.mCellLayout2 = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout2);
			vh.mTitleImg2 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image2);
			vh.mFlg2 = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image2);
			vh.mRankTextView2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_ranking2);
			vh.mTitleTextView2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text2);
			vh.mAutherTextView2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther2);
			vh.mGoodCntTextView2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount2);
			vh.mDateTextView2 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date2);
			vh.mUp2 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon2);

			// Slot 3 and 4 views are looked up only when the device type uses them; on Phone those
			// ViewHolder fields stay null, which is safe only because fillContent never fills
			// slots 3 or 4 for Phone.
			if (mDeviceType == DeviceType.Seven || mDeviceType == DeviceType.Ten)
			{
				vh.mCellLayout3 = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout3);
				vh.mTitleImg3 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image3);
				vh.mFlg3 = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image3);
				vh.mRankTextView3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_ranking3);
				vh.mTitleTextView3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text3);
				vh.mAutherTextView3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther3);
				vh.mGoodCntTextView3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount3);
				vh.mDateTextView3 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date3);
				vh.mUp3 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon3);
			}

			if (mDeviceType == DeviceType.Ten)
			{
				vh.mCellLayout4 = (LinearLayout) convertView.findViewById(R.id.challenge_grid_cell_layout4);
				vh.mTitleImg4 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_image4);
				vh.mFlg4 = (ImageView) convertView.findViewById(R.id.challenge_grid_flag_image4);
				vh.mRankTextView4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_ranking4);
				vh.mTitleTextView4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text4);
				vh.mAutherTextView4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_auther4);
				vh.mGoodCntTextView4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_goodcount4);
				vh.mDateTextView4 = (TextView) convertView.findViewById(R.id.challenge_grid_cell_text_date4);
				vh.mUp4 = (ImageView) convertView.findViewById(R.id.challenge_grid_cell_up_icon4);
			}
			
			// The holder is stored as the tag so fillContent can read it back from the view alone.
			convertView.setTag(vh);
		}
		else
		{
			ViewHolder vh = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is caught and printed, so the row view is still returned,
		// possibly only partly bound.
		try {
			fillContent(position, convertView);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * Row position p covers list indices p*k to p*k+k-1 for k cells per row, e.g. row 2 on Ten
	 * fills indices 8, 9, 10 and 11; indices past the list end hide their cell instead of failing.
	 */
	public void fillContent(int position, View convertView)
	{
		ViewHolder vh = (ViewHolder) convertView.getTag();
		switch (mDeviceType)
		{
		case Seven:
			int index1 = position * 3;
			int index2 = position * 3 + 1;
			int index3 = position * 3 + 2;

			fillContentIndex1(vh, index1);
			fillContentIndex2(vh, index2);
			fillContentIndex3(vh, index3);
			break;
		case Ten:
			index1 = position * 4;
			index2 = position * 4 + 1;
			index3 = position * 4 + 2;
			int index4 = position * 4 + 3;

			fillContentIndex1(vh, index1);
			fillContentIndex2(vh, index2);
			fillContentIndex3(vh, index3);
			fillContentIndex4(vh, index4);
			break;
		case Phone:
		default:
			index1 = position * 2;
			index2 = position * 2 + 1;

			fillContentIndex1(vh, index1);
			fillContentIndex2(vh, index2);
			break;
		}
	}
	
	/**
	 * Ranks 1 to 3 show a dedicated background with empty text; any other rank shows its number on
	 * a shared background, e.g. rank 4 shows "4".
	 */
	public void setRank(int rank, TextView mRankTextView2) {
		switch (rank) {
		case 1:
			// The text is cleared because a recycled cell may still show a number from an earlier
			// bind.
			mRankTextView2.setText("");
			mRankTextView2.setBackgroundResource(R.drawable.challenge_rank_1);
			break;
		case 2:
			mRankTextView2.setText("");
			mRankTextView2.setBackgroundResource(R.drawable.challenge_rank_2);
			break;
		case 3:
			mRankTextView2.setText("");
			mRankTextView2.setBackgroundResource(R.drawable.challenge_rank_3);
			break;
		default:
			mRankTextView2.setText(String.valueOf(rank));
			mRankTextView2.setBackgroundResource(R.drawable.challenge_other_rank);
			break;
		}
	}

	/**
	 * Fills the first cell of a row from mList[index], or hides it when the index is past the list
	 * end.
	 */
	private void fillContentIndex1(ViewHolder vh, int index)
	{
		if (mList.size() > index)
		{
			final TitleVO vo = mList.get(index);

			// The thumbnail loads through the shared image loader into the cell's image view.
			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.mTitleImg);
			
			vh.mTitleTextView.setText(vo.title);
			vh.mAutherTextView.setText(vo.artistName);
			// Formats the count with grouping separators and a minimum width of 3, e.g. 1234
			// becomes "1,234" and 5 becomes "  5", using the default locale.
			vh.mGoodCntTextView.setText(String.format("%1$,3d", vo.goodcount));
			vh.mCellLayout.setVisibility(View.VISIBLE);
			vh.mDateTextView.setText(vo.lastUpdate);
			
			// Only one of the two branches runs, so in the default layout the rank view is never
			// touched, and in the rank layout the flag and up icons keep whatever state their
			// layout gives them.
			if (mOrder.isDefaultLayout()) {
				setIconNew(vh.mFlg, vo);
				setIconUp(vh.mUp, vo);
			} else {
				// Ranks are 1-based from the list index and shown only up to 999; index 999 (rank
				// 1000) and beyond hide the rank view.
				if (index + 1 < 1000) {
					setRank(index + 1, vh.mRankTextView);
					vh.mRankTextView.setVisibility(View.VISIBLE);
				} else {
					vh.mRankTextView.setVisibility(View.INVISIBLE);
				}
			}
			
			// The listener is replaced on every bind, so a recycled cell opens the title it now
			// shows; vo is final so the anonymous class can capture it.
			vh.mCellLayout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					DebugUtil.d("///////onClick!!!");
					startArticleActivity(vo);	
				}
			});
			
			vh.mCellLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE, not GONE, keeps the empty cell's space so the remaining cells in a short
			// last row keep their column widths and positions.
			vh.mCellLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same binding as the first cell, applied to the slot-2 views.
	 */
	private void fillContentIndex2(ViewHolder vh, int index)
	{
		if (mList.size() > index)
		{
			final TitleVO vo = mList.get(index);

			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.mTitleImg2);
			
			vh.mTitleTextView2.setText(vo.title);
			vh.mAutherTextView2.setText(vo.artistName);
			vh.mGoodCntTextView2.setText(String.format("%1$,3d", vo.goodcount));
			vh.mDateTextView2.setText(vo.lastUpdate);
			
			if (mOrder.isDefaultLayout()) {
				setIconNew(vh.mFlg2, vo);
				setIconUp(vh.mUp2, vo);
			} else {
				if (index + 1 < 1000) {
					setRank(index + 1, vh.mRankTextView2);
					vh.mRankTextView2.setVisibility(View.VISIBLE);
				} else {
					vh.mRankTextView2.setVisibility(View.INVISIBLE);
				}
			}
			
			vh.mCellLayout2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startArticleActivity(vo);
				}
			});

			vh.mCellLayout2.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.mCellLayout2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same binding applied to the slot-3 views; called only for Seven and Ten, where those views
	 * were looked up.
	 */
	private void fillContentIndex3(ViewHolder vh, int index)
	{
		if (mList.size() > index)
		{
			final TitleVO vo = mList.get(index);

			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.mTitleImg3);
			
			vh.mTitleTextView3.setText(vo.title);
			vh.mAutherTextView3.setText(vo.artistName);
			vh.mGoodCntTextView3.setText(String.format("%1$,3d", vo.goodcount));
			vh.mDateTextView3.setText(vo.lastUpdate);
			
			if (mOrder.isDefaultLayout()) {
				setIconNew(vh.mFlg3, vo);
				setIconUp(vh.mUp3, vo);
			} else {
				if (index + 1 < 1000) {
					setRank(index + 1, vh.mRankTextView3);
					vh.mRankTextView3.setVisibility(View.VISIBLE);
				} else {
					vh.mRankTextView3.setVisibility(View.INVISIBLE);
				}
			}
			
			vh.mCellLayout3.setVisibility(View.VISIBLE);
			
			vh.mCellLayout3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startArticleActivity(vo);
				}
			});
			
			vh.mCellLayout3.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.mCellLayout3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same binding applied to the slot-4 views; called only for Ten, the only type whose holder
	 * has them.
	 */
	private void fillContentIndex4(ViewHolder vh, int index)
	{
		if (mList.size() > index)
		{
			final TitleVO vo = mList.get(index);
			
			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.mTitleImg4);

			vh.mTitleTextView4.setText(vo.title);
			vh.mAutherTextView4.setText(vo.artistName);
			vh.mGoodCntTextView4.setText(String.format("%1$,3d", vo.goodcount));
			vh.mDateTextView4.setText(vo.lastUpdate);
			
			if (mOrder.isDefaultLayout()) {
				setIconNew(vh.mFlg4, vo);
				setIconUp(vh.mUp4, vo);
			} else {
				if (index + 1 < 1000) {
					setRank(index + 1, vh.mRankTextView4);
					vh.mRankTextView4.setVisibility(View.VISIBLE);
				} else {
					vh.mRankTextView4.setVisibility(View.INVISIBLE);
				}
			}
			
			vh.mCellLayout4.setVisibility(View.VISIBLE);
			
			vh.mCellLayout4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startArticleActivity(vo);
				}
			});
			
			vh.mCellLayout4.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.mCellLayout4.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The new ribbon wins over the complete ribbon when both flags are set; with neither flag the
	 * view is GONE and takes no space.
	 */
	private void setIconNew(ImageView flgView, TitleVO vo)
	{
		if (vo.isIconNew)
		{
			// The drawable is set each time because a recycled view may hold the other ribbon.
			flgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_new));
			flgView.setVisibility(View.VISIBLE);
		}
		else if (vo.isIconComplete)
		{
			flgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_end));
			flgView.setVisibility(View.VISIBLE);
		}
		else
		{
			flgView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the up icon only when the title's flag is set, hiding it otherwise so recycled cells
	 * don't keep a stale icon.
	 */
	private void setIconUp(ImageView upView, TitleVO vo)
	{
		if (vo.isIconUp)
		{
			upView.setVisibility(View.VISIBLE);
		}
		else
		{
			upView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the article list for one title, passing the title object and a rankIgnore flag of true
	 * as extras.
	 */
	private void startArticleActivity(TitleVO vo)
	{
		Intent intent = new Intent(mActivity, BestChallengeArticleListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("rankIgnore", true);
		intent.putExtra("TITLE_INFO", vo);
		mActivity.startActivity(intent);
	}

	/**
	 * Appends to the end of the shared list without notifying; the grid shows the new rows only
	 * once notifyDataSetChanged is called, because getCount reads the list size at that time.
	 */
	public void addTitleVO(List<TitleVO> vo)
	{
		mList.addAll(mList.size(), vo);
	}
	
	/**
	 * Empties the shared list and notifies at once, so the grid redraws with zero rows (getCount
	 * returns 0 for an empty list).
	 */
	public void clearList()
	{
		mList.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the child views found once per inflated row, so later binds skip findViewById;
	 * unsuffixed fields are slot 1, and suffixes 2 to 4 are the later slots, whose 3 and 4 fields
	 * are set only for device types that use them.
	 */
	public class ViewHolder
	{
		/**
		 * {@link ViewHolder#mCellLayout2} 第2項目レイアウト。
		 * */
		public LinearLayout mCellLayout2;
		/**
		 * {@link ViewHolder#mTitleImg2} サムネイル画像インターフェイス。
		 * */
		public ImageView mTitleImg2;
		/**
		 * {@link ViewHolder#mFlg2} 新規・完結リボン画像インターフェイス
		 * */
		public ImageView mFlg2;
		/**
		 * {@link ViewHolder#mRankTextView2} ランキングテキストインターフェイス。
		 * */
		public TextView mRankTextView2;
		/**
		 * {@link ViewHolder#mTitleTextView2} タイトルテキストインターフェイス。
		 * */
		public TextView mTitleTextView2;
		/**
		 * {@link ViewHolder#mAutherTextView2} 著者テキストインターフェイス。
		 * */
		public TextView mAutherTextView2;
		/**
		 * {@link ViewHolder#mGoodCntTextView2} いいね数テキストインターフェイス。
		 * */
		public TextView mGoodCntTextView2;
		/**
		 * {@link ViewHolder#mDateTextView2} 更新日テキストインターフェイス。
		 * */
		public TextView mDateTextView2;
		/**
		 * {@link ViewHolder#mUp2} UP画像インターフェイス。
		 * */
		public ImageView mUp2;
		/**
		 * {@link ViewHolder#mCellLayout3} 第3項目レイアウト。
		 * */
		public LinearLayout mCellLayout3;
		/**
		 * {@link ViewHolder#mTitleImg3} サムネイル画像インターフェイス。
		 * */
		public ImageView mTitleImg3;
		/**
		 * {@link ViewHolder#mFlg3} 新規・完結リボン画像インターフェイス
		 * */
		public ImageView mFlg3;
		/**
		 * {@link ViewHolder#mRankTextView3} ランキングテキストインターフェイス。
		 * */
		public TextView mRankTextView3;
		/**
		 * {@link ViewHolder#mTitleTextView3} タイトルテキストインターフェイス。
		 * */
		public TextView mTitleTextView3;
		/**
		 * {@link ViewHolder#mAutherTextView3} 著者テキストインターフェイス。
		 * */
		public TextView mAutherTextView3;
		/**
		 * {@link ViewHolder#mGoodCntTextView3} いいね数テキストインターフェイス。
		 * */
		public TextView mGoodCntTextView3;
		/**
		 * {@link ViewHolder#mDateTextView3} 更新日テキストインターフェイス。
		 * */
		public TextView mDateTextView3;
		/**
		 * {@link ViewHolder#mUp3} UP画像インターフェイス。
		 * */
		public ImageView mUp3;
		/**
		 * {@link ViewHolder#mCellLayout4} 第4項目レイアウト。
		 * */
		public LinearLayout mCellLayout4;
		/**
		 * {@link ViewHolder#mTitleImg4} サムネイル画像インターフェイス。
		 * */
		public ImageView mTitleImg4;
		/**
		 * {@link ViewHolder#mFlg4} 新規・完結リボン画像インターフェイス
		 * */
		public ImageView mFlg4;
		/**
		 * {@link ViewHolder#mRankTextView4} ランキングテキストインターフェイス。
		 * */
		public TextView mRankTextView4;
		/**
		 * {@link ViewHolder#mTitleTextView4} タイトルテキストインターフェイス。
		 * */
		public TextView mTitleTextView4;
		/**
		 * {@link ViewHolder#mAutherTextView4} 著者テキストインターフェイス。
		 * */
		public TextView mAutherTextView4;
		/**
		 * {@link ViewHolder#mGoodCntTextView4} いいね数テキストインターフェイス。
		 * */
		public TextView mGoodCntTextView4;
		/**
		 * {@link ViewHolder#mDateTextView4} 更新日テキストインターフェイス。
		 * */
		public TextView mDateTextView4;
		/**
		 * {@link ViewHolder#mUp4} UP画像インターフェイス。
		 * */
		public ImageView mUp4;
		/**
		 * {@link ViewHolder#mCellLayout} 第1項目レイアウト
		 * */
		public LinearLayout mCellLayout;
		/**
		 * {@link ViewHolder#mTitleImg} サムネイル画像インターフェイス。
		 * */
		public ImageView mTitleImg;
		/**
		 * {@link ViewHolder#mFlg} 新規・完結リボン画像インターフェイス
		 * */
		public ImageView mFlg;
		/**
		 * {@link ViewHolder#mRankTextView} ランキングテキストインターフェイス。
		 * */
		public TextView mRankTextView;
		/**
		 * {@link ViewHolder#mTitleTextView} タイトルテキストインターフェイス。
		 * */
		public TextView mTitleTextView;
		/**
		 * {@link ViewHolder#mAutherTextView} 著者テキストインターフェイス。
		 * */
		public TextView mAutherTextView;
		/**
		 * {@link ViewHolder#mGoodCntTextView} いいね数テキストインターフェイス。
		 * */
		public TextView mGoodCntTextView;
		/**
		 * {@link ViewHolder#mDateTextView} 更新日テキストインターフェイス。
		 * */
		public TextView mDateTextView;
		/**
		 * {@link ViewHolder#mUp} UP画像インターフェイス。
		 * */
		public ImageView mUp;
	}
}
