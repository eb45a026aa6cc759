/*
 * Adapts an AppItemListVO to list rows: the count and items come straight from the object, and
 * each row's child views are looked up once and cached in a ViewHolder stored as the view's tag.
 * fillContent binds the banner image, the two texts and the download icon for a position,
 * resetting every one of them each time, so a recycled row shows nothing from its previous
 * position.
 */
package jp.drasavia.plus.ui.applist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.AppItemListVO;
import jp.drasavia.plus.data.SettingItemVO;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class AppListAdapter extends BaseAdapter
{
	private AppItemListVO mVO;
	private Context mContext;
	public AppListAdapter(Context context, AppItemListVO vo )
	{
		mContext = context;
		mVO = vo;
	}
	@Override
	public int getCount()
	{
		return mVO.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return mVO.getItem( position );
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	public class ViewHolder
	{
		ImageView mImageView;
		TextView mTitleTextView;
		TextView mDescTextView;
		ImageView mDownloadIconView;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a new row is inflated and searched; a recycled convertView already carries its
		// ViewHolder in its tag, so findViewById runs once per row view.
		if(convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.applist_cell_layout, null);

			ViewHolder hold = new ViewHolder();
			hold.mImageView = (ImageView) convertView.findViewById(R.id.appbanner_image);
			hold.mTitleTextView = (TextView) convertView.findViewById(R.id.appbanner_title);
			hold.mDescTextView = (TextView) convertView.findViewById(R.id.appbanner_desc);
			hold.mDownloadIconView = (ImageView) convertView.findViewById(R.id.appbanner_download);
			convertView.setTag(hold);
		}

		ViewHolder hold = (ViewHolder) convertView.getTag();

		fillContent(hold, position);

		return convertView;
	}
	/**
	 * Runs on every bind, so whether the app is installed is checked again each time a row is
	 * drawn.
	 */
	private void fillContent(ViewHolder hold, int position){
		SettingItemVO vo = mVO.getItem(position);

		DefaultImageLoader.getInstance().displayImage(vo.bannerImgUrl, hold.mImageView);
		hold.mTitleTextView.setText(vo.memo);
		hold.mDescTextView.setText(vo.memo2);


		// Hide the download icon when the app is already installed
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( vo.memo3 + "execute" ));
		if(ActivityUtil.isIntentRecieve(i))
		{
			// INVISIBLE keeps the icon's space in the row, unlike GONE; the else branch must set
			// VISIBLE because a recycled row may still be invisible from an installed app.
			hold.mDownloadIconView.setVisibility(View.INVISIBLE);
		}
		else
		{
			hold.mDownloadIconView.setVisibility(View.VISIBLE);
		}
	}
}
