/*
 * List adapter for one ranking page over a list of TitleVO. getView reuses cells through a
 * ViewHolder tag and fills title, synopsis, date, thumbnail, author, good count and the up badge.
 * In default-layout orders a cell shows new or complete ribbons; in other orders it shows a rank
 * marker from its position. The first-episode and latest-episode buttons open DetailMainActivity
 * for a result. addTitleVO appends without notifying; clearList clears and notifies.
 */
package jp.drasavia.ui.main.challenge;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.challenge.BestChallengeRankFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;

import tw.drasavia.R;

public class BestChallengeRankAdapter extends BaseAdapter {

    private Context mContext;
    private Activity mActivity;
    private List<TitleVO> mList;
    private BestChallengeRankFragment.DeviceType mDeviceType;
    private BestChallengeRankFragment.Order mOrder;

    public BestChallengeRankAdapter(Context ctx, List<TitleVO> list, BestChallengeRankFragment.DeviceType deviceType,
            BestChallengeRankFragment.Order order) {
        mContext = ctx;

        // ctx must be an Activity or this cast throws; it is also used to start the detail screen
        // for a result.
        mActivity = (Activity)ctx;
        // The caller's list object is kept, not copied, so addTitleVO and clearList change it in
        // place.
        mList = list;
        mDeviceType = deviceType;
        mOrder = order;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // A new cell is inflated only when none can be reused; its child views are looked up
            // once and kept in the tag.
            convertView = View.inflate(mContext, R.layout.challenge_ranking_page_cell_layout, null);

            holder = new ViewHolder();
            // ImgeView, TextViewをcacheする
            holder.mThumbnail = (ThumbnailImageView)convertView.findViewById(R.id.thumbnail_image_view);
            holder.mTitleTextView = (TextView)convertView.findViewById(R.id.title_text_view);
            holder.mNewIcon = (ImageView)convertView.findViewById(R.id.new_image_icon);
            holder.mSynopsisView = (TextView)convertView.findViewById(R.id.synopsis_text_view);
            holder.mAuthor = (TextView)convertView.findViewById(R.id.auther_text_view);
            holder.mGoodCntTextView = (TextView)convertView.findViewById(R.id.challenge_grid_cell_text_goodcount);
            // plainのレイアウトの場合は date情報を取得する
            try {
                // findViewById returns null when the layout has no date view, leaving mDate null
                // for layouts without one.
                holder.mDate = (TextView)convertView.findViewById(R.id.challenge_cell_text_date);
            } catch (Exception ex) {
            }
            convertView.setTag(holder);
        }
        // A reused cell gets back the holder stored when it was first inflated.
        holder = (ViewHolder)convertView.getTag();

        TitleVO vo = this.mList.get(position);
        holder.mTitleTextView.setText(vo.title);
        holder.mSynopsisView.setText(vo.subTitle);

        try {
            // plainのレイアウトの場合は date情報を取得する。
            // 但し厳密に表示タイプを見る必要はないので　フェールセーフ処理のみ
            if (holder.mDate != null) {
                holder.mDate.setText(vo.lastUpdate);
            }
        } catch (Exception ex) {
        }

        holder.mThumbnail.setThumbnail(vo.pathThumbnail);

        // cellが default 以上とそれ以外で表示ロジックを変える
        if (this.mOrder.isDefaultLayout()) {
            this.setBulletImage(vo, holder.mThumbnail);
        } else {
            this.setRankImage((position + 1), holder.mThumbnail);
        }

        holder.mAuthor.setText(vo.artistName);

        // Same format as the grid cell: 1234 becomes "1,234".
        holder.mGoodCntTextView.setText(String.format("%1$,3d", vo.goodcount));

        this.setIconUp(vo, holder.mNewIcon);

        // 第1話・最新話のボタン
        TextView firstContent = (TextView)convertView.findViewById(R.id.first_episode);
        TextView newContent = (TextView)convertView.findViewById(R.id.new_episode);

        // first/newの処理
        if (firstContent != null) {
            // The listener is replaced on every bind and captures this bind's position, so a
            // reused cell opens the title it shows now; enableClickFastCheck filters repeat taps.
            firstContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 連打で誤クリックする場合があるのでここでのクリックは連打を一回クリックにする
                    if (DrasaviaUtil.enableClickFastCheck()) {
                        TitleVO titleVo = (TitleVO)BestChallengeRankAdapter.this.getItem(position);
                        Intent intent = new Intent(mContext, DetailMainActivity.class);
                        // directFirst asks for the first episode and directNew for the latest; the
                        // result comes back to the activity with the DETAIL_VIEW request code.
                        intent.putExtra( "directShow", "directFirst" );
                        intent.putExtra( "titleNo", titleVo.titleID );
                        ((Activity)mContext).startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
                    }
                }
            });

        }
        if (newContent != null) {
            newContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 連打で誤クリックする場合があるのでここでのクリックは連打を一回クリックにする
                    if (DrasaviaUtil.enableClickFastCheck()) {
                        TitleVO titleVo = (TitleVO)BestChallengeRankAdapter.this.getItem(position);
                        Intent intent = new Intent(mContext, DetailMainActivity.class);
                        intent.putExtra( "directShow", "directNew" );
                        intent.putExtra( "titleNo", titleVo.titleID );
                        ((Activity)mContext).startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * icn_upをdrawableから付ける
     *
     * @param newImg
     */
    @SuppressWarnings("deprecation")
    private void setIconUp(TitleVO vo, ImageView newImg) {

        if (vo.isIconUp) {// icn up

            newImg.setImageResource(R.drawable.common_title_icon_up);
            newImg.setVisibility(View.VISIBLE);
        } else {
            newImg.setVisibility(View.GONE);
        }
    }

    /**
     * bulletのためのinvisibleとvisibleの設定
     *
     * @param thumbnailImageView
     */
    @SuppressWarnings("deprecation")
    private void setBulletImage(TitleVO vo, ThumbnailImageView thumbnailImageView) {

        // When a title is both new and complete, the new ribbon wins.
        if (vo.isIconNew)// icn new
        {
            thumbnailImageView.setBulletImageResource(R.drawable.common_ribbon_new);
            thumbnailImageView.setBulletImageVisiblity(true);
        } else if (vo.isIconComplete)// icn complete
        {
            thumbnailImageView.setBulletImageResource(R.drawable.common_ribbon_end);
            thumbnailImageView.setBulletImageVisiblity(true);
        } else {
            thumbnailImageView.setBulletImageVisiblity(false);
        }

        // ランキング関係のビューを非表示にする
        thumbnailImageView.setRankingIndexVisiblity(false);
    }

    /**
     * ランキング設定をする
     *
     * @param pos
     * @param thumbnailImageView
     */
    private void setRankImage(int pos, ThumbnailImageView thumbnailImageView) {
        // Ranks 1 to 3 get their own background and an empty index text. Ranks 4 to 999 get the
        // shared background and their number (rank 25 shows 25). From 1000 on, rank and bullet are
        // both hidden and the method returns early.
        switch (pos) {
            case 1:// 1位
                thumbnailImageView.setRankingBackgGroundImageResource(R.drawable.challenge_rank_1);
                thumbnailImageView.setRankingIndexString("");
                break;
            case 2:// 2位
                thumbnailImageView.setRankingBackgGroundImageResource(R.drawable.challenge_rank_2);
                thumbnailImageView.setRankingIndexString("");
                break;
            case 3:// 3位
                thumbnailImageView.setRankingBackgGroundImageResource(R.drawable.challenge_rank_3);
                thumbnailImageView.setRankingIndexString("");
                break;
            default:
                if (pos >= 1000) {
                    thumbnailImageView.setRankingIndexVisiblity(false);
                    thumbnailImageView.setBulletImageVisiblity(false);
                    return;
                }// 4位以下
                thumbnailImageView.setRankingBackgGroundImageResource(R.drawable.challenge_other_rank);
                thumbnailImageView.setRankingIndex(pos);
                break;
        }// switchここまで

        // ランキング関係のビューを表示する
        thumbnailImageView.setRankingIndexVisiblity(true);
        // Bulletを非表示にする
        thumbnailImageView.setBulletImageVisiblity(false);

    }

    public void addTitleVO(List<TitleVO> titleVO) {
        // Does not call notifyDataSetChanged, so rows refresh only when the adapter is notified
        // elsewhere.
        this.mList.addAll(titleVO);
    }

    public void clearList() {
        this.mList.clear();
        // Notifies right away so the list view drops its rows.
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        ThumbnailImageView mThumbnail;
        TextView mTitleTextView;
        ImageView mNewIcon;
        TextView mSynopsisView;
        TextView mAuthor;
        /**
         * Stays null for cell layouts without a date view; getView checks this before setting
         * text.
         */
        TextView mDate;
        TextView mGoodCntTextView;// good数
    }
}
