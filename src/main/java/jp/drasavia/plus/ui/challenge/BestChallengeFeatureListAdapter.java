/*
 * Lays out a flat list of titles as rows of 2, 3 or 4 cells, depending on whether the device type
 * is Phone, Seven or Ten. getCount turns the list size into a row count by rounding up. getView
 * inflates one row layout and caches its cell views in a ViewHolder stored in the view's tag.
 * fillContent then maps the row position to list indices and hands each index to the filler for
 * its slot. A filler either binds a title and its click handler or hides that slot. mOrder decides
 * whether each cell shows the last-update date or the first date, and clicks open the title's
 * article list.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class BestChallengeFeatureListAdapter extends BaseAdapter {

	protected Context mContext;
	/**
	 * Null unless one of the order constructors is used; null behaves the same as ModifyDtOrder
	 * when choosing the date.
	 */
	public ContestPagerAdapter.Order mOrder;
	private BestChallengeFeatureListActivity.DeviceType mDeviceType;
	/**
	 * May be null with the two order constructors until setList is called; getCount treats null as
	 * zero rows.
	 */
	public List<TitleVO> mList;

	public BestChallengeFeatureListAdapter(Context context, List<TitleVO> list, BestChallengeFeatureListActivity.DeviceType deviceType) {
		this.mContext = context;
		this.mList = list;
		this.mDeviceType = deviceType;
	}

	public BestChallengeFeatureListAdapter(Context context, BestChallengeFeatureListActivity.DeviceType deviceType, ContestPagerAdapter.Order order) {
		this.mContext = context;
		this.mDeviceType = deviceType;
		this.mOrder = order;
	}

	public BestChallengeFeatureListAdapter(Context context, ContestPagerAdapter.Order order) {
		this.mContext = context;
		this.mOrder = order;
		this.mDeviceType = BestChallengeFeatureListActivity.DeviceType.Phone;
	}

	public void setList(List<TitleVO> list) {
		// Empties the old list's contents before adopting the new reference, then asks the list
		// view to redraw.
		if(this.mList != null) {
			this.mList.clear();
		}
		this.mList = list;
		notifyDataSetChanged();
	}

	public void clearList() {
		if ( this.mList != null ) this.mList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null and empty both give zero rows, so getView is never asked for a row.
		if ( this.mList == null || this.mList.isEmpty() ) {
			return 0;
		}
		// A single title gives one row on every device type, which is the same result the rounding
		// below would give.
		if ( mList.size() == 1 ) return 1;
		int count = 0;
		switch(mDeviceType){
			case Seven:
				// Rounds up so a partly filled last row is still counted; for example, 7 titles on
				// Seven give 7 / 3 = 2 plus 1 for the remainder, which makes 3 rows.
				count = mList.size() / 3;
				if(0 < mList.size() % 3) count += 1;
				break;
			case Ten:
				count = mList.size() / 4;
				if(0 < mList.size() % 4) count += 1;
				break;
			default:
				// The Phone rows are counted the same way with two per row, so 5 titles give 5 / 2
				// + 1 = 3 rows.
				count = mList.size() / 2 + (mList.size() % 2);
				break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item lookup is provided; clicks are handled by the cells themselves, not by the
		// list's item click.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parentView) {
		if ( contentView == null ) {
			// Every device type inflates the same row layout; only the slots that device type uses
			// are looked up below.
			contentView = View.inflate(mContext, R.layout.challenge_new_page_list_cell, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.challengeLayout = (LinearLayout)contentView.findViewById(R.id.challenge_grid_cell_layout);
			viewHolder.challengeThumbnail = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_image);
			viewHolder.challengeName = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text);
			viewHolder.challengeAuthor = (TextView)contentView.findViewById(R.id.challenge_grid_cell_auther);
			viewHolder.challengeScore = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_goodcount);
			viewHolder.challengeNewFlg = (ImageView)contentView.findViewById(R.id.challenge_grid_flag_image);
			viewHolder.challengeUpIcon = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_up_icon);
			viewHolder.challengeDate = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_date);

			viewHolder.challengeLayout2 = (LinearLayout)contentView.findViewById(R.id.challenge_grid_cell_layout2);
			viewHolder.challengeThumbnail2 = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_image2);
			viewHolder.challengeName2 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text2);
			viewHolder.challengeAuthor2 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_auther2);
			viewHolder.challengeScore2 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_goodcount2);
			viewHolder.challengeNewFlg2 = (ImageView)contentView.findViewById(R.id.challenge_grid_flag_image2);
			viewHolder.challengeUpIcon2 = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_up_icon2);
			viewHolder.challengeDate2 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_date2);

			// Slot-3 views are looked up only on tablets, so on Phone these ViewHolder fields stay
			// null and are never touched by fillContent.
			if(mDeviceType == BestChallengeFeatureListActivity.DeviceType.Seven || mDeviceType == BestChallengeFeatureListActivity.DeviceType.Ten){
				viewHolder.challengeLayout3 = (LinearLayout)contentView.findViewById(R.id.challenge_grid_cell_layout3);
				viewHolder.challengeThumbnail3 = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_image3);
				viewHolder.challengeName3 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text3);
				viewHolder.challengeAuthor3 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_auther3);
				viewHolder.challengeScore3 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_goodcount3);
				viewHolder.challengeNewFlg3 = (ImageView)contentView.findViewById(R.id.challenge_grid_flag_image3);
				viewHolder.challengeUpIcon3 = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_up_icon3);
				viewHolder.challengeDate3 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_date3);
			}

			if(mDeviceType == BestChallengeFeatureListActivity.DeviceType.Ten){
				viewHolder.challengeLayout4 = (LinearLayout)contentView.findViewById(R.id.challenge_grid_cell_layout4);
				viewHolder.challengeThumbnail4 = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_image4);
				viewHolder.challengeName4 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text4);
				viewHolder.challengeAuthor4 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_auther4);
				viewHolder.challengeScore4 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_goodcount4);
				viewHolder.challengeNewFlg4 = (ImageView)contentView.findViewById(R.id.challenge_grid_flag_image4);
				viewHolder.challengeUpIcon4 = (ImageView)contentView.findViewById(R.id.challenge_grid_cell_up_icon4);
				viewHolder.challengeDate4 = (TextView)contentView.findViewById(R.id.challenge_grid_cell_text_date4);
			}

			// Caches the looked-up views so a recycled row skips the findViewById calls.
			contentView.setTag(viewHolder);
		}else {
			ViewHolder viewHolder = (ViewHolder) contentView.getTag();
		}

		// An exception while binding is printed and the row is still returned, holding whatever
		// was set before the failure.
		try {
			fillContent(position, contentView);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return contentView;
	}

	private void fillContent(int position, View contentView) {
		ViewHolder viewHolder = (ViewHolder)contentView.getTag();
		// Row position times the cells per row gives the first list index; on Seven, row 2 covers
		// indices 6, 7 and 8.
		switch(mDeviceType){
			case Seven:
				fillContentIndex1(viewHolder, position * 3);
				fillContentIndex2(viewHolder, position * 3 + 1);
				fillContentIndex3(viewHolder, position * 3 + 2);
				break;
			case Ten:
				fillContentIndex1(viewHolder, position * 4);
				fillContentIndex2(viewHolder, position * 4 + 1);
				fillContentIndex3(viewHolder, position * 4 + 2);
				fillContentIndex4(viewHolder, position * 4 + 3);
				break;
			default:
				fillContentIndex1(viewHolder, position * 2);
				fillContentIndex2(viewHolder, position * 2 + 1);
				break;
		}

	}

	private void fillContentIndex1(ViewHolder viewHolder, int index){
		// Indices past the end of the list occur only in the last row; for example, 7 titles on
		// Seven leave indices 7 and 8 empty in row 2.
		if ( mList.size() > index ) {
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, viewHolder.challengeThumbnail);
			//タイトル名
			viewHolder.challengeName.setText(vo.title);
			//作家名
			viewHolder.challengeAuthor.setText(vo.artistName);
			//グッドカウント
			String buff = String.format("%1$,3d", vo.goodcount);
			viewHolder.challengeScore.setText(buff);
			//NewMark表示非表示
			if ( vo.isIconNew ) {
				viewHolder.challengeNewFlg.setVisibility(View.VISIBLE);
			}else {
				// The badge icons use GONE, so a hidden badge frees its space inside the cell.
				viewHolder.challengeNewFlg.setVisibility(View.GONE);
			}
			//UPアイコン表示非表示
			if ( vo.isIconUp ) {
				viewHolder.challengeUpIcon.setVisibility(View.VISIBLE);
			}else {
				viewHolder.challengeUpIcon.setVisibility(View.GONE);
			}
			//選択したときのクリックイベント
			viewHolder.challengeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("tw.bcontest.slcTitle", "",String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});
			//並び順に応じて最終更新日か初回日付を表示
			if ( mOrder == null || mOrder == ContestPagerAdapter.Order.ModifyDtOrder ) {
				viewHolder.challengeDate.setText(vo.lastUpdate);
			}else {
				viewHolder.challengeDate.setText(vo.firstdate);
			}
			viewHolder.challengeLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's width, so the cells that remain
			// stay in their columns.
			viewHolder.challengeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same binding as slot 1, applied to the second cell of the row.
	 */
	private void fillContentIndex2(ViewHolder viewHolder, int index){
		if(mList.size() > index){
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, viewHolder.challengeThumbnail2);
			viewHolder.challengeName2.setText(vo.title);
			viewHolder.challengeAuthor2.setText(vo.artistName);
			String buff = String.format("%1$,3d", vo.goodcount);
			viewHolder.challengeScore2.setText(buff);

			if ( vo.isIconNew ) {
				viewHolder.challengeNewFlg2.setVisibility(View.VISIBLE);
			}else {
				viewHolder.challengeNewFlg2.setVisibility(View.GONE);
			}
			if ( vo.isIconUp ) {
				viewHolder.challengeUpIcon2.setVisibility(View.VISIBLE);
			}else {
				viewHolder.challengeUpIcon2.setVisibility(View.GONE);
			}

			viewHolder.challengeLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("tw.bcontest.slcTitle", "",String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});

			if ( mOrder == null || mOrder == ContestPagerAdapter.Order.ModifyDtOrder ) {
				viewHolder.challengeDate2.setText(vo.lastUpdate);
			}else {
				viewHolder.challengeDate2.setText(vo.firstdate);
			}
			viewHolder.challengeLayout2.setVisibility(View.VISIBLE);
		} else {
			viewHolder.challengeLayout2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same binding for the third cell; fillContent calls it only on Seven and Ten, where the
	 * slot-3 views were looked up.
	 */
	private void fillContentIndex3(ViewHolder viewHolder, int index){
		if(mList.size() > index){
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, viewHolder.challengeThumbnail3);
			viewHolder.challengeName3.setText(vo.title);
			viewHolder.challengeAuthor3.setText(vo.artistName);
			String buff = String.format("%1$,3d", vo.goodcount);
			viewHolder.challengeScore3.setText(buff);

			if ( vo.isIconNew ) {
				viewHolder.challengeNewFlg3.setVisibility(View.VISIBLE);
			}else {
				viewHolder.challengeNewFlg3.setVisibility(View.GONE);
			}
			if ( vo.isIconUp ) {
				viewHolder.challengeUpIcon3.setVisibility(View.VISIBLE);
			}else {
				viewHolder.challengeUpIcon3.setVisibility(View.GONE);
			}

			viewHolder.challengeLayout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("tw.bcontest.slcTitle", "",String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});

			if ( mOrder == null || mOrder == ContestPagerAdapter.Order.ModifyDtOrder ) {
				viewHolder.challengeDate3.setText(vo.lastUpdate);
			}else {
				viewHolder.challengeDate3.setText(vo.firstdate);
			}
			viewHolder.challengeLayout3.setVisibility(View.VISIBLE);
		} else {
			viewHolder.challengeLayout3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same binding for the fourth cell; fillContent calls it only on Ten.
	 */
	private void fillContentIndex4(ViewHolder viewHolder, int index){
		if(mList.size() > index){
			final TitleVO vo = mList.get(index);
			DefaultImageLoader.getInstance().displayImage(vo.pathThumbnail, viewHolder.challengeThumbnail4);
			viewHolder.challengeName4.setText(vo.title);
			viewHolder.challengeAuthor4.setText(vo.artistName);
			String buff = String.format("%1$,3d", vo.goodcount);
			viewHolder.challengeScore4.setText(buff);

			if ( vo.isIconNew ) {
				viewHolder.challengeNewFlg4.setVisibility(View.VISIBLE);
			}else {
				viewHolder.challengeNewFlg4.setVisibility(View.GONE);
			}
			if ( vo.isIconUp ) {
				viewHolder.challengeUpIcon4.setVisibility(View.VISIBLE);
			}else {
				viewHolder.challengeUpIcon4.setVisibility(View.GONE);
			}

			viewHolder.challengeLayout4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NClickUtil.nclick("tw.bcontest.slcTitle", "",String.valueOf(vo.titleID), "");
					startArticleActivity(vo);
				}
			});

			if ( mOrder == null || mOrder == ContestPagerAdapter.Order.ModifyDtOrder ) {
				viewHolder.challengeDate4.setText(vo.lastUpdate);
			}else {
				viewHolder.challengeDate4.setText(vo.firstdate);
			}
			viewHolder.challengeLayout4.setVisibility(View.VISIBLE);
		} else {
			viewHolder.challengeLayout4.setVisibility(View.INVISIBLE);
		}
	}

	private void startArticleActivity(TitleVO vo) {

		// When DrasaviaUtil.enableClickFastCheck returns false the click is dropped and no screen
		// is opened.
		if (!DrasaviaUtil.enableClickFastCheck())
			return;
		ActivityUtil.startActivityArticleList(mContext, vo);
	}

	/**
	 * Holds the views of up to four cells per row; a field set stays null for any slot the device
	 * type does not use.
	 */
	static class ViewHolder {
		LinearLayout challengeLayout;
		ImageView challengeThumbnail;
		TextView challengeName;
		TextView challengeAuthor;
		TextView challengeScore;
		ImageView challengeNewFlg;
		ImageView challengeUpIcon;
		TextView challengeDate;

		LinearLayout challengeLayout2;
		ImageView challengeThumbnail2;
		TextView challengeName2;
		TextView challengeAuthor2;
		TextView challengeScore2;
		ImageView challengeNewFlg2;
		ImageView challengeUpIcon2;
		TextView challengeDate2;

		LinearLayout challengeLayout3;
		ImageView challengeThumbnail3;
		TextView challengeName3;
		TextView challengeAuthor3;
		TextView challengeScore3;
		ImageView challengeNewFlg3;
		ImageView challengeUpIcon3;
		TextView challengeDate3;

		LinearLayout challengeLayout4;
		ImageView challengeThumbnail4;
		TextView challengeName4;
		TextView challengeAuthor4;
		TextView challengeScore4;
		ImageView challengeNewFlg4;
		ImageView challengeUpIcon4;
		TextView challengeDate4;
	}
}
