/*
 * Builds a home-screen card from the first entry of the card's content list: a cropped still image
 * and, when the entry carries an "option" object, a looping video added to the card's content
 * area. The video is looked up in a local download folder under the MD5 hash of its URL; a cached
 * file plays at once, otherwise it is downloaded and startVideo runs from the download callback.
 * onDestroy takes the video and the inflated card out of the content area and releases the player.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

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

public class CardMovieTypeA extends BaseCardView{
	private VideoCardView mVideo = null;
	private CustomImageView mImageView = null;
	private RelativeLayout mLayout = null;

	public CardMovieTypeA(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);

		// Inflated with no parent, so it is attached to mContentView by hand below.
		View v = View.inflate( getContext(), R.layout.card_movie_a, null);
		mLayout = (RelativeLayout)v.findViewById( R.id.card_movie_layout );

		mImageView = new CustomImageView( getContext() );

		mLayout.addView(mImageView);
		mContentView.addView(v);

		try {
			// Only the first entry is used; if it is missing, content is null and content.isNull
			// throws at the latest, which the catch below absorbs.
			JSONObject content = mListContent.optJSONObject( 0 );
			String thm_url = getString( content, "thm" );
			setScheme(v, content);
			float hrate = getFloat( content, "hrate" );
			mImageView.setRate( hrate );
			mImageView.setScaleType( ImageView.ScaleType.CENTER_CROP );

			// isNull is true both for a missing "option" key and for an explicit JSON null, and
			// either case shows the still "thm" image.
			if( content.isNull("option") ) {
				//NONE
				DefaultImageLoader.getInstance().displayImage( thm_url, mImageView );
			} else {
				//Movie
				JSONObject option = content.optJSONObject("option");
				int loop_count = getInt( option, "loop" );
				String url = getString( option, "thm2" );
				String thm3_url = getString( option, "thm3" );
				// The "thm2" URL is both the download source and, hashed with MD5, the cached file
				// name, so one URL always maps to the same file.
				String file_path = ApiUtil.getIns().downLoadFileSavePath(1) + "/" + MD5.getHash(url);
				File d = new File( file_path );
				if( d.exists() ) {
					startVideo( file_path, loop_count );
				} else {
					// Asynchronous; playback begins later in the listener's onComplete.
					downloadVideo( url, loop_count );
				}
				DefaultImageLoader.getInstance().displayImage( thm3_url, mImageView );
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so it still runs when parsing fails.
		setVisibleContentBottomMargin( false );
	}
	public void	startVideo( String file_path, int loop_count ){
		if( mContentView == null ) return;
		// Renews the saved file's record with the current time plus 604800000 ms, one week ahead,
		// on every playback.
		SavedFilesInfoDAO.getIns().renewFilePath(file_path, System.currentTimeMillis() + 604800000);//7 * 24 * 60 * 60 * 1000		
		// The player is built and given its file only once; later calls only restart it.
		if( mVideo == null ) {
			mVideo = new VideoCardView( getContext() );
			mVideo.setLayoutParams( new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
			) );
			mVideo.setVideo( file_path, loop_count );
		}
		mVideo.start();
		// Adding a view that already has a parent throws, so a restart must not add it a second
		// time.
		if( mVideo.getParent() == null ) mContentView.addView( mVideo );
	}
	public void	downloadVideo( String url, final int loop_count ){
		ArrayList<String> urls = new ArrayList<String>();
		urls.add( url );

		// Only onComplete acts; on failure, progress or cancel nothing happens, and the card keeps
		// the "thm3" image.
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
			if( mVideo != null ) mContentView.removeView( mVideo );
			// Removes mLayout's parent view, the container holding the image, before the player is
			// released below.
			if( mLayout != null ) mContentView.removeView( (View)mLayout.getParent() );
		}
		if( mVideo != null ) {
			mVideo.destroy();
			mVideo = null;
		}
		mImageView = null;
	}
}
