/*
 * Binds each entry of an AppItemListVO to a list row that shows a banner image, two text lines and
 * a download icon. getView inflates a row only when no recycled view is passed in, stores its
 * child views in a ViewHolder as the row's tag, and then fillContent writes the item at that
 * position into them. The download icon's visibility depends on whether any activity can receive a
 * VIEW intent built from the item's memo3.
 */
package jp.drasavia.ui.applist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.data.AppItemListVO;
import jp.drasavia.data.SettingItemVO;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.utils.ActivityUtil;

import tw.drasavia.R;

public class AppListAdapter extends BaseAdapter
{
	private Context mContext;
	private AppItemListVO mVO;


	public AppListAdapter( Context context, AppItemListVO ti_vo)
	{
		mContext = context;
		mVO = ti_vo;
	}
	@Override
	public int getCount()
	{
		return mVO.getCount();
	}

	@Override
	public Object getItem(int pos)
	{
		return mVO.getItem(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public class ViewHolder
	{
		ImageView	mImageView;
		TextView	mTitleTextView;
		TextView	mDescTextView;
		ImageView	mDownloadIconView;
	}


	@Override
	public View getView(int pos, View v, ViewGroup parent)
	{
		if( v == null )
		{
			 v = View.inflate( mContext, R.layout.applist_cell_layout, null );

			 ViewHolder holder = new ViewHolder();

			 holder.mImageView = (ImageView)v.findViewById( R.id.appbanner_image);
			 holder.mTitleTextView = (TextView)v.findViewById( R.id.appbanner_title);
			 holder.mDescTextView = ( TextView)v.findViewById( R.id.appbanner_desc);
			 holder.mDownloadIconView = (ImageView)v.findViewById( R.id.appbanner_download);
			 v.setTag( holder );
		}

		// New and recycled rows both carry a ViewHolder tag here, so they go through fillContent
		// the same way.
		ViewHolder Holder = (ViewHolder)v.getTag();
		fillContent( Holder, pos );

		return v;
	}

	private void fillContent(ViewHolder holder, int pos)
	{
		SettingItemVO vo = mVO.getItem( pos );
		ListImageLoader.getInstance().displayImage( vo.bannerImgUrl, holder.mImageView );
		holder.mTitleTextView.setText( vo.memo );
		holder.mDescTextView.setText( vo.memo2 );


		// Hide the download icon when the app's scheme can already be handled
		Intent schemeIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse( vo.memo3 + "execute")  );
		// Both branches set visibility explicitly because a recycled row would otherwise keep the
		// previous item's icon state.
		if( ActivityUtil.isIntentRecieve( schemeIntent ) )
			holder.mDownloadIconView.setVisibility( View.INVISIBLE );
		else
			holder.mDownloadIconView.setVisibility( View.VISIBLE );
	}
}
