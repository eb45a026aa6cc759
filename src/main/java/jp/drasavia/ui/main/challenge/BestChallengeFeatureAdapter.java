/*
 * Adapts a BestChallengeFeatureListVO to a ListView, reading the count and items directly from it.
 * getView reuses recycled rows through the ViewHolder stored in each row's tag and fills in the
 * thumbnail, new icon, title and description.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

import tw.drasavia.R;

public class BestChallengeFeatureAdapter extends BaseAdapter {

    private Context mContext;
    private BestChallengeFeatureListVO mListvo;

    public BestChallengeFeatureAdapter(Context ctx,BestChallengeFeatureListVO listvo) {
        mContext = ctx;
        mListvo = listvo;
    }

    @Override
    public int getCount() {
        return mListvo.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mListvo.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; BestChallengeFeatureActivity finds items by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.challenge_feature_page_cell_layout, null);
            holder = new ViewHolder();
            holder.mFeatureThumbnailView = (ThumbnailImageView)convertView.findViewById(R.id.thumbnail_image_view);
            holder.mTitleTextView = (TextView)convertView.findViewById(R.id.title_text_view);
            holder.mSynopsisTextView = (TextView)convertView.findViewById(R.id.synopsis_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BestChallengeFeatureVO vo = mListvo.getItem(position);
        holder.mFeatureThumbnailView.setThumbnail(vo.bannerLargePath);
        // Sets the icon in both cases because a recycled row keeps the previous item's state.
        if(vo.isNew){
            holder.mFeatureThumbnailView.setIconNew(true);
        }else{
            holder.mFeatureThumbnailView.setIconNew(false);
        }
        holder.mTitleTextView.setText(vo.title);
        holder.mSynopsisTextView.setText(vo.desc);

        return convertView;
    }

    /**
     * Caches the row's child views; BestChallengeFeatureActivity reads it from the clicked view's
     * tag to clear the new icon.
     */
    static public class ViewHolder {
        ThumbnailImageView mFeatureThumbnailView;
        TextView mTitleTextView;
        TextView mSynopsisTextView;
    }
}
