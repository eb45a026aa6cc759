/*
 * Adapter that shows a BestChallengeFeatureListVO in a ListView. Count and items come straight
 * from the list object. getView inflates a cell only when no recycled view is given and keeps its
 * child views in a ViewHolder stored as the view's tag. Every call then rebinds the thumbnail, new
 * badge, title and description. ViewHolder is public so that the activity can clear a cell's badge
 * directly.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

public class BestChallengeFeatureAdapter extends BaseAdapter
{
	private BestChallengeFeatureListVO mListvo;
	private Context mContext;

    public BestChallengeFeatureAdapter(Context context, BestChallengeFeatureListVO listvo)
    {
		mContext  = context;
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View currentView = null;
        ViewHolder viewHolder = null;
        if( convertView == null )
        {
        	currentView = View.inflate(mContext, R.layout.challenge_feature_page_cell_layout, null);
        	viewHolder = new ViewHolder();
        	viewHolder.mFeatureThumbnailView = (ThumbnailImageView)currentView.findViewById(R.id.thumbnail_image_view);
        	viewHolder.mTitleTextView = (TextView)currentView.findViewById(R.id.title_text_view);
        	viewHolder.mSynopsisTextView = (TextView)currentView.findViewById(R.id.synopsis_text_view);

            currentView.setTag(viewHolder);
        }
        else
        {
        	currentView = convertView;
        	viewHolder = (ViewHolder)currentView.getTag();
        }

        BestChallengeFeatureVO vo = mListvo.getItem(position);

        viewHolder.mFeatureThumbnailView.setThumbnail(vo.bannerLargePath);

        // Both branches set the badge, so a recycled cell does not keep the previous row's state.
        if( vo.isNew )
        {
        	viewHolder.mFeatureThumbnailView.setIconNew(true);
        }
        else
        {
        	viewHolder.mFeatureThumbnailView.setIconNew(false);
        }

        viewHolder.mTitleTextView.setText(vo.title);
        viewHolder.mSynopsisTextView.setText(vo.desc);

        return currentView;
    }

    /**
     * Cached child views of one cell, found once when the cell is inflated.
     */
    public static class ViewHolder
    {
    	public ThumbnailImageView mFeatureThumbnailView;
    	TextView mTitleTextView;
    	TextView mSynopsisTextView;
    }
}
