/*
 * Lays out a flat list of challenge titles as rows of 2, 3 or 4 side-by-side cells, the number per
 * row chosen by the DeviceType given at construction (Phone, Seven or Ten). setChallengeList
 * appends titles to mList, and getCount turns the list size into a row count. getView inflates or
 * reuses a row and caches its cell views in a ViewHolder tag; fillContent then maps the row
 * position to list indices and binds each cell through the matching fillContentIndexN. Cells past
 * the end of the list are hidden but keep their space, and tapping a filled cell opens the article
 * list for that title.
 */
package jp.drasavia.ui.main.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.data.BestChallengeNewListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.ui.main.challenge.BestChallengeListFragment.DeviceType;
import jp.drasavia.ui.main.challenge.article.BestChallengeArticleListActivity;

import tw.drasavia.R;

public class BestChallengeListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Flat list of titles in display order. Row r covers indices r*n to r*n+n-1, where n is the
	 * number of cells per row.
	 */
	private List<TitleVO> mList;
	private Activity mActivity;
	private DeviceType mDeviceType;
	
	public BestChallengeListAdapter(Context context,DeviceType deviceType){
		this.mContext = context;
		// The context must be an Activity, or this cast fails; the Activity is kept to start the
		// article list screen.
		this.mActivity = (Activity)context;
		this.mList = new ArrayList<TitleVO>();
		this.mDeviceType = deviceType;
	}
	
	@Override
	public int getCount() {
		// The row count is the list size divided by the cells per row, rounded up. For example, 7
		// titles on Seven give 7/3 = 2, plus 1 for the remainder, so 3 rows. 5 titles on a phone
		// give 5/2 + 5%2 = 2 + 1 = 3. A list of exactly one title skips the switch and gives one
		// row, and an empty list gives zero.
		int count = 1;
		if(mList.size() != 1){
			switch(mDeviceType){
			case Seven:
				count = mList.size() / 3;
				if(mList.size() % 3 >= 1){
					count++;
				}
				break;
			case Ten:
				count = mList.size() / 4;
				if(mList.size() % 4 >= 1){
					count++;
				}
				break;
			default:
				count = (mList.size()/2) + (mList.size()%2);
				break;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A fresh row is inflated only when there is no recycled view to reuse. The view lookups
		// run once, and the holder travels in the view's tag, which fillContent reads back.
		if (view == null) {
			view = View.inflate(mContext, R.layout.challenge_new_page_list_cell, null);
			ViewHolder holder = new ViewHolder();
			holder.challengeLayout = (LinearLayout) view.findViewById(R.id.challenge_grid_cell_layout);
			holder.challengeThumbnail = (ImageView) view.findViewById(R.id.challenge_grid_cell_image);
			holder.challengeFlg = (ImageView) view.findViewById(R.id.challenge_grid_flag_image);
			holder.challengeName = (TextView) view.findViewById(R.id.challenge_grid_cell_text);
			holder.challengeAuthor = (TextView) view.findViewById(R.id.challenge_grid_cell_auther);
			holder.challengeScore = (TextView) view.findViewById(R.id.challenge_grid_cell_text_goodcount);
			holder.challengeUp = (ImageView) view.findViewById(R.id.challenge_grid_cell_up_icon);
			
			holder.challengeLayout2 = (LinearLayout) view.findViewById(R.id.challenge_grid_cell_layout2);
			holder.challengeThumbnail2 = (ImageView) view.findViewById(R.id.challenge_grid_cell_image2);
			holder.challengeFlg2 = (ImageView) view.findViewById(R.id.challenge_grid_flag_image2);
			holder.challengeName2 = (TextView) view.findViewById(R.id.challenge_grid_cell_text2);
			holder.challengeAuthor2 = (TextView) view.findViewById(R.id.challenge_grid_cell_auther2);
			holder.challengeScore2 = (TextView) view.findViewById(R.id.challenge_grid_cell_text_goodcount2);
			holder.challengeUp2 = (ImageView) view.findViewById(R.id.challenge_grid_cell_up_icon2);
			
			// タブレット7インチ・10インチ
			if (mDeviceType == DeviceType.Seven || mDeviceType == DeviceType.Ten) {
				holder.challengeLayout3 = (LinearLayout) view.findViewById(R.id.challenge_grid_cell_layout3);
				holder.challengeThumbnail3 = (ImageView) view.findViewById(R.id.challenge_grid_cell_image3);
				holder.challengeFlg3 = (ImageView) view.findViewById(R.id.challenge_grid_flag_image3);
				holder.challengeName3 = (TextView) view.findViewById(R.id.challenge_grid_cell_text3);
				holder.challengeAuthor3 = (TextView) view.findViewById(R.id.challenge_grid_cell_auther3);
				holder.challengeScore3 = (TextView) view.findViewById(R.id.challenge_grid_cell_text_goodcount3);
				holder.challengeUp3 = (ImageView) view.findViewById(R.id.challenge_grid_cell_up_icon3);
			}
			
			// タブレット10インチ
			if (mDeviceType == DeviceType.Ten) {
				holder.challengeLayout4 = (LinearLayout) view.findViewById(R.id.challenge_grid_cell_layout4);
				holder.challengeThumbnail4 = (ImageView) view.findViewById(R.id.challenge_grid_cell_image4);
				holder.challengeFlg4 = (ImageView) view.findViewById(R.id.challenge_grid_flag_image4);
				holder.challengeName4 = (TextView) view.findViewById(R.id.challenge_grid_cell_text4);
				holder.challengeAuthor4 = (TextView) view.findViewById(R.id.challenge_grid_cell_auther4);
				holder.challengeScore4 = (TextView) view.findViewById(R.id.challenge_grid_cell_text_goodcount4);
				holder.challengeUp4 = (ImageView) view.findViewById(R.id.challenge_grid_cell_up_icon4);
			}
			
			view.setTag(holder);
		}else{
			ViewHolder holder = (ViewHolder)view.getTag();
		}

		// Any exception while binding is printed and swallowed, so the row is still returned,
		// possibly still showing values from its previous use.
		try{
			fillContent(position, view);
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Views of up to four cells in one row. Fields without a suffix belong to the first cell, and
	 * the 3 and 4 fields are set only for device types that have that many cells.
	 */
	static class ViewHolder {
		LinearLayout challengeLayout, challengeLayout2, challengeLayout3, challengeLayout4;
		ImageView challengeThumbnail, challengeThumbnail2, challengeThumbnail3, challengeThumbnail4;
		ImageView challengeFlg, challengeFlg2, challengeFlg3, challengeFlg4;
		TextView challengeName, challengeName2, challengeName3, challengeName4;
		TextView challengeAuthor, challengeAuthor2, challengeAuthor3, challengeAuthor4;
		TextView challengeScore, challengeScore2, challengeScore3, challengeScore4;
		ImageView challengeUp, challengeUp2, challengeUp3, challengeUp4;
	}
	
	/**
	 * Row position p covers list indices p*n through p*n+n-1; for example, row 2 on Ten binds
	 * indices 8, 9, 10 and 11. In the last row an index may run past the end of the list, and the
	 * fill methods handle that by hiding the cell.
	 */
	private void fillContent(int position, View view){
		ViewHolder vh = (ViewHolder)view.getTag();
		int index1, index2, index3, index4;
		// 表示内容
		switch(mDeviceType){
		case Seven:
			index1 = ((position * 3));
			index2 = ((position * 3) + 1);
			index3 = ((position * 3) + 2);
			fillContentIndex1(vh, index1);
			fillContentIndex2(vh, index2);
			fillContentIndex3(vh, index3);
			break;
		case Ten:
			index1 = ((position * 4));
			index2 = ((position * 4) + 1);
			index3 = ((position * 4) + 2);
			index4 = ((position * 4) + 3);
			fillContentIndex1(vh, index1);
			fillContentIndex2(vh, index2);
			fillContentIndex3(vh, index3);
			fillContentIndex4(vh, index4);
			break;
		default:
			index1 = ((position * 2));
			index2 = ((position * 2) + 1);
			fillContentIndex1(vh, index1);
			fillContentIndex2(vh, index2);
			break;
		}
	}
	
	/**
	 * Binds one title into the first cell, or hides the cell when the index is past the end of the
	 * list. Rows are recycled, so every view's visibility is set in both branches; otherwise a
	 * cell would keep the previous title's ribbon, icon or hidden state.
	 */
	private void fillContentIndex1(ViewHolder vh, int index){
		if(mList.size() > index){
			final TitleVO vo = mList.get(index);
			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail);
			vh.challengeName.setText(vo.title);
			vh.challengeAuthor.setText(vo.artistName);
			long score = vo.goodcount;
			// Formats with grouping separators and a minimum width of three, so 12345 shows as
			// 12,345 in a comma-grouping locale, and 5 becomes two spaces followed by 5.
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore.setText(strScore);
			// 新着・完結リボンを表示するかどうか
			if(vo.isIconNew){
				vh.challengeFlg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_new));
				vh.challengeFlg.setVisibility(View.VISIBLE);
			}else if(vo.isIconComplete){
				vh.challengeFlg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_end));
				vh.challengeFlg.setVisibility(View.VISIBLE);
			}else{
				vh.challengeFlg.setVisibility(View.GONE);
			}
			// 上昇アイコンを表示するかどうか
			if(vo.isIconUp){
				vh.challengeUp.setVisibility(View.VISIBLE);
			}else{
				vh.challengeUp.setVisibility(View.GONE);
			}
			// The listener is replaced on each bind, so a recycled cell opens the title it now
			// shows rather than its earlier one.
			vh.challengeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startArticleActivity(vo);
				}
			});
			vh.challengeLayout.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
			vh.challengeLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same binding as fillContentIndex1, applied to the second cell, which every device type has.
	 */
	private void fillContentIndex2(ViewHolder vh, int index){
		if(mList.size() > index){
			final TitleVO vo = mList.get(index);
			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail2);
			vh.challengeName2.setText(vo.title);
			vh.challengeAuthor2.setText(vo.artistName);
			long score = vo.goodcount;
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore2.setText(strScore);
			// 新着・完結リボンを表示するかどうか
			if(vo.isIconNew){
				vh.challengeFlg2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_new));
				vh.challengeFlg2.setVisibility(View.VISIBLE);
			}else if(vo.isIconComplete){
				vh.challengeFlg2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_end));
				vh.challengeFlg2.setVisibility(View.VISIBLE);
			}else{
				vh.challengeFlg2.setVisibility(View.GONE);
			}
			// 上昇アイコンを表示するかどうか
			if(vo.isIconUp){
				vh.challengeUp2.setVisibility(View.VISIBLE);
			}else{
				vh.challengeUp2.setVisibility(View.GONE);
			}
			vh.challengeLayout2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startArticleActivity(vo);
				}
			});
			vh.challengeLayout2.setVisibility(View.VISIBLE);
		}else{
			vh.challengeLayout2.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Third cell, reached only on Seven and Ten, where getView looked up these views.
	 */
	private void fillContentIndex3(ViewHolder vh, int index){
		if(mList.size() > index){
			final TitleVO vo = mList.get(index);
			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail3);
			vh.challengeName3.setText(vo.title);
			vh.challengeAuthor3.setText(vo.artistName);
			long score = vo.goodcount;
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore3.setText(strScore);
			// 新着・完結リボンを表示するかどうか
			if(vo.isIconNew){
				vh.challengeFlg3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_new));
				vh.challengeFlg3.setVisibility(View.VISIBLE);
			}else if(vo.isIconComplete){
				vh.challengeFlg3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_end));
				vh.challengeFlg3.setVisibility(View.VISIBLE);
			}else{
				vh.challengeFlg3.setVisibility(View.GONE);
			}
			// 上昇アイコンを表示するかどうか
			if(vo.isIconUp){
				vh.challengeUp3.setVisibility(View.VISIBLE);
			}else{
				vh.challengeUp3.setVisibility(View.GONE);
			}
			vh.challengeLayout3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startArticleActivity(vo);
				}
			});
			vh.challengeLayout3.setVisibility(View.VISIBLE);
		}else{
			vh.challengeLayout3.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fourth cell, reached only on Ten.
	 */
	private void fillContentIndex4(ViewHolder vh, int index){
		if(mList.size() > index){
			final TitleVO vo = mList.get(index);
			ListImageLoader.getInstance().displayImage(vo.pathThumbnail, vh.challengeThumbnail4);
			vh.challengeName4.setText(vo.title);
			vh.challengeAuthor4.setText(vo.artistName);
			long score = vo.goodcount;
			String strScore = String.format("%1$,3d", score);
			vh.challengeScore4.setText(strScore);
			// 新着・完結リボンを表示するかどうか
			if(vo.isIconNew){
				vh.challengeFlg4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_new));
				vh.challengeFlg4.setVisibility(View.VISIBLE);
			}else if(vo.isIconComplete){
				vh.challengeFlg4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_ribbon_end));
				vh.challengeFlg4.setVisibility(View.VISIBLE);
			}else{
				vh.challengeFlg4.setVisibility(View.GONE);
			}
			// 上昇アイコンを表示するかどうか
			if(vo.isIconUp){
				vh.challengeUp4.setVisibility(View.VISIBLE);
			}else{
				vh.challengeUp4.setVisibility(View.GONE);
			}
			vh.challengeLayout4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startArticleActivity(vo);
				}
			});
			vh.challengeLayout4.setVisibility(View.VISIBLE);
		}else{
			vh.challengeLayout4.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Builds an intent for DetailMainActivity that carries the given string under directShow and
	 * the title's id under titleNo.
	 */
	private Intent getDetailActivityIntent(TitleVO titleVo,String directType){
		Intent intent = new Intent(mContext,DetailMainActivity.class);
		intent.putExtra("directShow", directType);
		intent.putExtra("titleNo", titleVo.titleID);
		return intent;
	}
	
	/**
	 * Appends each title of vo, from index 0 to getTotalCount()-1, to the end of mList; a null vo
	 * leaves the list untouched. Nothing is cleared here, so adding the same vo twice lists its
	 * titles twice unless dataReset runs in between.
	 */
	public void setChallengeList(BestChallengeNewListVO vo){
		if(vo != null){
			for(int i=0;i<vo.getTotalCount();i++){
				TitleVO titleVo = vo.getTitleArray(i);
				mList.add(titleVo);
			}
		}
	}
	
	/**
	 * Swaps in a new empty list instead of clearing the old one. The view shows the change only
	 * after notifyDataSetChanged.
	 */
	public void dataReset(){
		mList = new ArrayList<TitleVO>();
	}
	
	/**
	 * Opens the article list for one title, passing the whole TitleVO under TITLE_INFO.
	 */
	private void startArticleActivity(TitleVO vo){
		Intent intent = new Intent(mActivity, BestChallengeArticleListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("TITLE_INFO", vo);
		mActivity.startActivity(intent);
	}
}
