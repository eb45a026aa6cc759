/*
 * Shows a list of TitleVO entries as a grid built from list rows, placing 2, 3 or 4 cells in each
 * row depending on the device type. getCount turns the list size into a row count. getView
 * inflates one row layout and caches its subviews in a ViewHolder stored as the row's tag.
 * fillContent then maps the row position to list indices and calls one fillContentIndexN per cell
 * slot, which either binds an entry or hides the slot. Tapping a bound cell opens the article list
 * screen for that entry, and the sort order decides which date each cell shows.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.data.TitleVO;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.ui.main.challenge.BestChallengeFeatureListActivity.DeviceType;
import jp.drasavia.ui.main.challenge.ContestPagerAdapter.Order;
import jp.drasavia.ui.main.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.utils.DrasaviaUtil;

import tw.drasavia.R;

/**
 * Because each row holds several entries, list positions are rows, not entries. Every method that
 * indexes mList has to use the same cells-per-row value: 2 for Phone, 3 for Seven, 4 for Ten.
 */
public class BestChallengeFeatureListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stays null until setList is called when the first constructor is used; getCount treats null
     * as empty.
     */
    private List<TitleVO> mList;
    /**
     * Read by a switch in getCount and fillContent, so it must not be null, because switching on a
     * null enum throws NullPointerException.
     */
    private DeviceType mDeviceType;
    /**
     * Stays null when the second constructor is used, and then every cell shows lastUpdate as its
     * date.
     */
    private Order mOrder;

    /********************************************************************************
     * コンストラクタ 引数にはContesetと表示するリスト情報、この画面の表示形式を持つ
     ********************************************************************************/
    public BestChallengeFeatureListAdapter(Context context, DeviceType deviceType, Order order) {
        // Leaves mList null, so the adapter reports zero rows until setList supplies data.
        mContext = context;
        mDeviceType = deviceType;
        mOrder = order;
    }

    /**
     * Leaves mOrder null, so dates always come from lastUpdate for adapters built this way.
     */
    public BestChallengeFeatureListAdapter(Context context, List<TitleVO> list, DeviceType deviceType) {
        mContext = context;
        mList = list;
        mDeviceType = deviceType;
    }

    /********************************************************************************
     * setter
     ********************************************************************************/
    public void setList(List<TitleVO> list) {
        // Clearing the previous list empties the caller's object as well. If the same instance is
        // passed back in, it is emptied before being kept.
        if (mList != null) {
            mList.clear();
        }
        mList = list;
        // Makes the attached list view ask again for getCount and getView, so the rows are rebuilt
        // from the new list.
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the same list object but empties it, so getCount falls back to zero rows.
     */
    public void clearList() {
        if (mList != null) {
            mList.clear();
        }

        this.notifyDataSetChanged();
    }

    /********************************************************************************
     * ListAdapterオーバーライド
     ********************************************************************************/
    @Override
    public int getCount() {
        int count;
        // A null or empty list yields no rows, and nothing later in the adapter touches mList.
        if (mList == null || mList.isEmpty()) {
            count = 0;
        } else if (mList.size() == 1) {
            count = 1;
        } else {
            switch (mDeviceType) {
                case Seven:
                    // Three entries per row, rounded up: the remainder test adds a row only when
                    // mList.size() % 3 is not zero. For 7 entries that gives 7/3 = 2, plus 1 for
                    // the remainder of 1, so 3 rows.
                    count = (mList.size() / 3) + ((mList.size() % 3 < 1) ? 0 : 1);
                    break;

                case Ten:
                    // Four entries per row, rounded up the same way. For 10 entries that gives
                    // 10/4 = 2, plus 1 for the remainder of 2, so 3 rows.
                    count = (mList.size() / 4) + ((mList.size() % 4 < 1) ? 0 : 1);
                    break;

                case Phone:
                default:
                    // With two per row the remainder is only ever 0 or 1, so it can be added
                    // directly. For 5 entries that gives 2 + 1 = 3 rows.
                    count = (mList.size() / 2) + (mList.size() % 2);
                    break;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // A row holds several entries, so no single item or id stands for it. Clicks are handled
        // per cell inside fillContent instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        // Inflation and view lookup happen only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            // Every device type inflates the same layout. Slots 3 and 4 are looked up only where
            // they are used, so their holder fields stay null on Phone, and slot 4 stays null on
            // Seven.
            rowView = View.inflate(mContext, R.layout.challenge_new_page_list_cell, null);
            ViewHolder holder = new ViewHolder();

            holder.challengeLayout = (LinearLayout)rowView.findViewById(R.id.challenge_grid_cell_layout);
            holder.challengeThumbnail = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_image);
            holder.challengeName = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text);
            holder.challengeAuthor = (TextView)rowView.findViewById(R.id.challenge_grid_cell_auther);
            holder.challengeScore = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_goodcount);
            holder.challengeNewFlg = (ImageView)rowView.findViewById(R.id.challenge_grid_flag_image);
            holder.challengeUpIcon = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_up_icon);
            holder.challengeDate = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_date);

            holder.challengeLayout2 = (LinearLayout)rowView.findViewById(R.id.challenge_grid_cell_layout2);
            holder.challengeThumbnail2 = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_image2);
            holder.challengeName2 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text2);
            holder.challengeAuthor2 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_auther2);
            holder.challengeScore2 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_goodcount2);
            holder.challengeNewFlg2 = (ImageView)rowView.findViewById(R.id.challenge_grid_flag_image2);
            holder.challengeUpIcon2 = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_up_icon2);
            holder.challengeDate2 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_date2);

            if (mDeviceType == DeviceType.Seven || mDeviceType == DeviceType.Ten) {
                holder.challengeLayout3 = (LinearLayout)rowView.findViewById(R.id.challenge_grid_cell_layout3);
                holder.challengeThumbnail3 = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_image3);
                holder.challengeName3 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text3);
                holder.challengeAuthor3 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_auther3);
                holder.challengeScore3 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_goodcount3);
                holder.challengeNewFlg3 = (ImageView)rowView.findViewById(R.id.challenge_grid_flag_image3);
                holder.challengeUpIcon3 = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_up_icon3);
                holder.challengeDate3 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_date3);
            }

            if (mDeviceType == DeviceType.Ten) {
                holder.challengeLayout4 = (LinearLayout)rowView.findViewById(R.id.challenge_grid_cell_layout4);
                holder.challengeThumbnail4 = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_image4);
                holder.challengeName4 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text4);
                holder.challengeAuthor4 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_auther4);
                holder.challengeScore4 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_goodcount4);
                holder.challengeNewFlg4 = (ImageView)rowView.findViewById(R.id.challenge_grid_flag_image4);
                holder.challengeUpIcon4 = (ImageView)rowView.findViewById(R.id.challenge_grid_cell_up_icon4);
                holder.challengeDate4 = (TextView)rowView.findViewById(R.id.challenge_grid_cell_text_date4);
            }

            // Storing the holder as the tag is what fillContent relies on; it reads the tag back
            // rather than taking the holder as a parameter.
            rowView.setTag(holder);
        } else {
            // This local is unused, since fillContent reads the tag itself.
            ViewHolder holder = (ViewHolder)convertView.getTag();

            rowView = convertView;
        }

        try
        {
            // Any exception while binding is printed and swallowed. The row is still returned,
            // possibly only partly updated.
            fillContent(position,rowView);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }


    /********************************************************************************
     * View の contentを設定する
     ********************************************************************************/
    private void fillContent(int position,View ViewHolder) {
        // The view passed in must be a row from getView, whose tag is a ViewHolder; any other view
        // makes this cast fail.
        ViewHolder viewholder = (ViewHolder)ViewHolder.getTag();

        switch (mDeviceType) {
            case Seven: {
                // A row position maps to consecutive entries. For example, row 2 on Seven covers
                // indices 6, 7 and 8.
                final int index1 = position * 3;
                final int index2 = position * 3 + 1;
                final int index3 = position * 3 + 2;
                fillContentIndex1(viewholder,index1);
                fillContentIndex2(viewholder,index2);
                fillContentIndex3(viewholder,index3);
                break;
            }
            case Ten: {
                // Row 1 on Ten covers indices 4 to 7, and slot 4 is bound only here, where its
                // holder fields were looked up.
                final int index1 = position * 4;
                final int index2 = position * 4 + 1;
                final int index3 = position * 4 + 2;
                final int index4 = position * 4 + 3;
                fillContentIndex1(viewholder,index1);
                fillContentIndex2(viewholder,index2);
                fillContentIndex3(viewholder,index3);
                fillContentIndex4(viewholder,index4);
                break;
            }
            case Phone:
            default:{
                // Row 2 on Phone covers indices 4 and 5. Only slots 1 and 2 are touched, matching
                // the fields set for Phone.
                final int index1 = position * 2;
                final int index2 = position * 2 + 1;
                fillContentIndex1(viewholder,index1);
                fillContentIndex2(viewholder,index2);
                break;
            }
        }
    }

    private void fillContentIndex1(ViewHolder viewholder,final int index){
        // Indices past the end occur only in the last, partial row. The slot is then set INVISIBLE
        // rather than GONE, so it keeps its space and the cells that are shown stay in their
        // column positions.
        if(mList.size() > index ){

            final TitleVO vo = (TitleVO) mList.get(index);

            //cell thumbnail image
            ListImageLoader.getInstance().displayImage(vo.pathThumbnail, viewholder.challengeThumbnail);

            //cell text
            viewholder.challengeName.setText(vo.title);

            //cell auther text
            viewholder.challengeAuthor.setText(vo.artistName);


            //cell point text
            final long score = vo.goodcount;
            // Formats with grouping separators and a minimum width of three, padded with spaces.
            // For example, 1234567 becomes "1,234,567" and 5 becomes "  5"; the separator follows
            // the default locale.
            final String strScore = String.format("%1$,3d",score);
            viewholder.challengeScore.setText(strScore);

            //new image
            if(vo.isIconNew){
                // GONE removes the badge from the layout, so a hidden badge takes up no space in
                // the cell.
                viewholder.challengeNewFlg.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeNewFlg.setVisibility(View.GONE);
            }

            //up image
            if(vo.isIconUp){
                viewholder.challengeUpIcon.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeUpIcon.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so that a recycled cell opens the entry it now
            // shows; the final vo is captured per call.
            viewholder.challengeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     startArticleActivity(vo);
                }
            });
            // Firstdate is shown only when an order is set and it is not ModifyDtOrder. A null
            // order and ModifyDtOrder both show lastUpdate.
            if(mOrder != null && mOrder != Order.ModifyDtOrder ){
                viewholder.challengeDate.setText(vo.firstdate);
            }else{
                viewholder.challengeDate.setText(vo.lastUpdate);
            }
            // Visibility must be restored here because a recycled row may have been hidden while
            // it served as an earlier partial row.
            viewholder.challengeLayout.setVisibility(View.VISIBLE);
        }else{
            viewholder.challengeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the second slot with the same steps as slot 1; this slot exists on every device type.
     */
    private void fillContentIndex2(ViewHolder viewholder,final int index){
        if(mList.size() > index ){

            final TitleVO vo = (TitleVO) mList.get(index);

            //cell thumbnail image
            ListImageLoader.getInstance().displayImage(vo.pathThumbnail, viewholder.challengeThumbnail2);

            //cell text
            viewholder.challengeName2.setText(vo.title);

            //cell auther text
            viewholder.challengeAuthor2.setText(vo.artistName);

            //cell point text
            final long score = vo.goodcount;
            final String strScore = String.format("%1$,3d",score);
            viewholder.challengeScore2.setText(strScore);

            //new image
            if(vo.isIconNew){
                viewholder.challengeNewFlg2.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeNewFlg2.setVisibility(View.GONE);
            }

            //up image
            if(vo.isIconUp){
                viewholder.challengeUpIcon2.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeUpIcon2.setVisibility(View.GONE);
            }
            viewholder.challengeLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startArticleActivity(vo);
                }
            });
            // Uses the same date rule as slot 1, so all cells in a row follow one order.
            if(mOrder != null && mOrder != Order.ModifyDtOrder  ){
                viewholder.challengeDate2.setText(vo.firstdate);
            }else{
                viewholder.challengeDate2.setText(vo.lastUpdate);
            }
            viewholder.challengeLayout2.setVisibility(View.VISIBLE);

        }else{
            viewholder.challengeLayout2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the third slot. It is called only for Seven and Ten, the only types whose holder has
     * the slot-3 fields filled in.
     */
    private void fillContentIndex3(ViewHolder viewholder,final int index){
        if(mList.size() > index ){

            final TitleVO vo = (TitleVO) mList.get(index);

            //cell thumbnail image
            ListImageLoader.getInstance().displayImage(vo.pathThumbnail, viewholder.challengeThumbnail3);

            //cell text
            viewholder.challengeName3.setText(vo.title);

            //cell auther text
            viewholder.challengeAuthor3.setText(vo.artistName);

            //cell point text
            final long score = vo.goodcount;
            final String strScore = String.format("%1$,3d",score);
            viewholder.challengeScore3.setText(strScore);

            //new image
            if(vo.isIconNew){
                viewholder.challengeNewFlg3.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeNewFlg3.setVisibility(View.GONE);
            }

            //up image
            if(vo.isIconUp){
                viewholder.challengeUpIcon3.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeUpIcon3.setVisibility(View.GONE);
            }
            viewholder.challengeLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startArticleActivity(vo);
                }
            });
            if(mOrder != null && mOrder != Order.ModifyDtOrder  ){
                viewholder.challengeDate3.setText(vo.firstdate);
            }else{
                viewholder.challengeDate3.setText(vo.lastUpdate);
            }
            viewholder.challengeLayout3.setVisibility(View.VISIBLE);

        }else{
            // When the last Seven row holds 7 entries, index 8 lands here and the third cell is
            // hidden.
            viewholder.challengeLayout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the fourth slot. It is called only for Ten, the only type whose holder has the slot-4
     * fields filled in.
     */
    private void fillContentIndex4(ViewHolder viewholder,final int index){
        if(mList.size() > index ){

            final TitleVO vo = (TitleVO) mList.get(index);

            //cell thumbnail image
            ListImageLoader.getInstance().displayImage(vo.pathThumbnail, viewholder.challengeThumbnail4);

            //cell text
            viewholder.challengeName4.setText(vo.title);

            //cell auther text
            viewholder.challengeAuthor4.setText(vo.artistName);

            //cell point text
            final long score = vo.goodcount;
            final String strScore = String.format("%1$,3d",score);
            viewholder.challengeScore4.setText(strScore);

            //new image
            if(vo.isIconNew){
                viewholder.challengeNewFlg4.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeNewFlg4.setVisibility(View.GONE);
            }

            //up image
            if(vo.isIconUp){
                viewholder.challengeUpIcon4.setVisibility(View.VISIBLE);
            }else{
                viewholder.challengeUpIcon4.setVisibility(View.GONE);
            }

            viewholder.challengeLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startArticleActivity(vo);
                }
            });

            if(mOrder != null && mOrder != Order.ModifyDtOrder  ){
                viewholder.challengeDate4.setText(vo.firstdate);
            }else{
                viewholder.challengeDate4.setText(vo.lastUpdate);
            }
            viewholder.challengeLayout4.setVisibility(View.VISIBLE);
        }else{
            // For 10 entries on Ten, row 2 covers indices 8 to 11, so this hides the fourth cell
            // at index 11, and slot 3 hides index 10 the same way.
            viewholder.challengeLayout4.setVisibility(View.INVISIBLE);
        }
    }

    private void startArticleActivity(TitleVO vo){
        // The activity starts only when DrasaviaUtil.enableClickFastCheck() returns true; otherwise
        // the tap is ignored.
        if(DrasaviaUtil.enableClickFastCheck()) {
            // The intent is built on the application instance rather than mContext, so the screen
            // opens without needing an activity context.
            final Intent intent = new Intent(DrasaviaApplication.instance, BestChallengeArticleListActivity.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The whole TitleVO travels as an extra, so the receiving screen reads it back under
            // the key "TITLE_INFO".
            intent.putExtra("TITLE_INFO",vo);
            DrasaviaApplication.instance.startActivity(intent);
        }
    }

    /**
     * Holds the same eight views for up to four cell slots in a row. Groups 3 and 4 are filled in
     * only for the device types that show them, and fillContent never reads a group that was left
     * null.
     */
    static class ViewHolder {

        LinearLayout challengeLayout;
        ImageView challengeThumbnail;
        TextView challengeName;
        TextView challengeAuthor;
        TextView challengeScore;
        TextView challengeDate;
        ImageView challengeNewFlg;
        ImageView challengeUpIcon;

        LinearLayout challengeLayout2;
        ImageView challengeThumbnail2;
        TextView challengeName2;
        TextView challengeAuthor2;
        TextView challengeScore2;
        TextView challengeDate2;
        ImageView challengeNewFlg2;
        ImageView challengeUpIcon2;

        LinearLayout challengeLayout3;
        ImageView challengeThumbnail3;
        TextView challengeName3;
        TextView challengeAuthor3;
        TextView challengeScore3;
        TextView challengeDate3;
        ImageView challengeNewFlg3;
        ImageView challengeUpIcon3;

        LinearLayout challengeLayout4;
        ImageView challengeThumbnail4;
        TextView challengeName4;
        TextView challengeAuthor4;
        TextView challengeScore4;
        TextView challengeDate4;
        ImageView challengeNewFlg4;
        ImageView challengeUpIcon4;
    }
}
