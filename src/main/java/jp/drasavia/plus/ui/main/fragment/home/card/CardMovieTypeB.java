/*
 * Builds a home-screen card like the plain movie card, adding a title and subtitle from the first
 * content entry. It shows a cropped still image, or, when an "option" object is present, plays a
 * looping video whose file is cached under the MD5 hash of its URL and is downloaded first when
 * absent. setData can run more than once, because it keeps the inflated card in mCardView and
 * removes the old one first. onDestroy removes and releases the video, detaches the image view and
 * clears the view references.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.ui.views.VideoCardView;
import jp.drasavia.security.MD5;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONObject;

public class CardMovieTypeB extends BaseCardView{
	private VideoCardView mVideo = null;
	private CustomImageView mImageView;
	private RelativeLayout mLayout = null;
	/**
	 * Root of the card inflated by the latest setData call, kept so the next call can remove it.
	 */
	private View mCardView = null;
	private TextView mTvTitle;
	private TextView mTvSub;

	public CardMovieTypeB(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);

		// Without this removal a repeated setData would stack a second card under the first.
		if( mCardView != null ) mContentView.removeView( mCardView );
		View v = View.inflate( getContext(), R.layout.card_movie_b, null);
		mCardView = v;
		mLayout = (RelativeLayout)v.findViewById( R.id.card_movie_layout );
		mTvTitle = (TextView)v.findViewById( R.id.text_title );
		mTvSub = (TextView)v.findViewById( R.id.text_sub );

		mImageView = new CustomImageView( getContext() );

		mLayout.addView(mImageView);
		mContentView.addView(v);

		try {
			// Only the first entry is used; a missing entry leaves content null, and the null
			// check on "option" then throws into the catch below.
			JSONObject content = mListContent.optJSONObject( 0 );
			String thm_url = getString( content, "thm" );
			setScheme(v, content);

			// Text fields are filled before the image or video, so they still show when the media
			// part fails.
			mTvTitle.setText( getString( content, "title" ) );
			mTvSub.setText( getString( content, "subtitle" ) );

			float hrate = getFloat( content, "hrate" );
			mImageView.setRate( hrate );
			mImageView.setScaleType( ImageView.ScaleType.CENTER_CROP );

			// True for both an absent "option" key and a JSON null value; the plain "thm" image is
			// shown then.
			if( content.isNull("option") ) {
				//NONE
				DefaultImageLoader.getInstance().displayImage( thm_url, mImageView );

			} else {
				//Movie
				JSONObject option = content.optJSONObject("option");
				int loop_count = getInt( option, "loop" );
				String url = getString( option, "thm2" );
				String thm3_url = getString( option, "thm3" );
				// The cache path joins download folder 1 with the MD5 of the "thm2" URL, so the
				// existence check finds a file that an earlier download saved.
				String file_path = ApiUtil.getIns().downLoadFileSavePath(1) + "/" + MD5.getHash(url);
				File d = new File( file_path );
				if( d.exists() ) {
					startVideo( file_path, loop_count );
				} else {
					// Runs in the background; startVideo is called from the listener once the file
					// is saved.
					downloadVideo( url, loop_count );
				}
				DefaultImageLoader.getInstance().displayImage( thm3_url, mImageView );
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void	startVideo( String file_path, int loop_count ){
		if( mContentView == null ) return;
		// Unlike the plain movie card, this passes the current time itself rather than a time one
		// week ahead.
		SavedFilesInfoDAO.getIns().renewFilePath(file_path, System.currentTimeMillis());
		// The video view is created and given its file only on the first call. Later calls just
		// start it, and it is added only while it has no parent.
		if( mVideo == null ) {
			mVideo = new VideoCardView( getContext() );
			mVideo.setLayoutParams( new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
			) );
			mVideo.setVideo( file_path, loop_count );
		}
		mVideo.start();

		if( mVideo.getParent() == null ) mContentView.addView( mVideo );
	}
	public void	downloadVideo( String url, final int loop_count ){

		// Failure, progress and cancel are ignored, so a failed download leaves just the "thm3"
		// image on the card.
		ApiUtil.getIns().downloadCardMovie( url, new Api.IDownloadListener() {
			@Override
			public void onFailure(ConnectState state, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}

			@Override
			public void onComplete(String file_path) {
				startVideo( file_path, loop_count );
			}

			@Override
			public void onProgress(long totalSize, long receivedSize) {

			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if( mContentView != null ) {
			// The player is removed from the layout before it is released.
			if( mVideo != null ) mContentView.removeView( mVideo );
		}
		if( mVideo != null ) {
			mVideo.destroy();
			mVideo = null;
		}
		// Detaches the image view from its container so that container no longer holds it after
		// the card is gone.
		if( mLayout != null && mImageView != null )mLayout.removeView( mImageView );
		mTvTitle = null;
		mTvSub = null;
		mLayout = null;
		mImageView = null;
	}
}
