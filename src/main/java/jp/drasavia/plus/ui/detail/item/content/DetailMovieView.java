/*
 * A detail item that shows an image and, when the content has a movie, plays it on a SurfaceView
 * sized to the screen width. Movie views share a list taken from the layout as a queue, and only
 * its head builds a surface. play pops the head and makes the next view build its surface.
 * Building the surface triggers surfaceChanged, which creates and prepares a MediaPlayer. The
 * player's listeners seek to the start, pause, mark the movie ready and count down replays.
 * Stopping shows the image again and releases the player.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.List;

import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.ui.detailview.imageloader.DetailImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class DetailMovieView extends BaseDetailEffectItemLayout implements SurfaceHolder.Callback, IDetailImageView {

	private int screenWidth = 0;

	private String mImageUrl = "";
	private String mPathLastImage = "";

	private MediaPlayer mPlayer;

	private int mPlayCount = 1;

	private boolean isMovieReady = false;

	private RelativeLayout mLayoutSurfaceView;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceholder;

    private ImageView imageView;

	private List<DetailMovieView> mDetailMovieViewList;

	public DetailMovieView(Context context, ContentVO vo) {
		super(context, vo);

		this.screenWidth = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());

        try{
        	// This keeps the content's aspect ratio at screen width, multiplying before dividing
        	// so precision is kept. For example, 1080 * 600 / 800 + 1 = 811. A width of 0 throws,
        	// and realHeight then keeps its earlier value.
        	realHeight = screenWidth * height / width + 1;
        }catch(ArithmeticException e){}

        // The same params size both this view and the surface container, so the movie covers the
        // item exactly.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, realHeight);

    	setLayoutParams(lp);

    	this.hasMovie = vo.hasMovie;

    	// The surface container exists only for movie content, so mLayoutSurfaceView stays null
    	// otherwise. clearSurfaceView checks for that.
    	if(this.hasMovie) {
    		pathMovie = vo.pathMovie;
			mPathLastImage = vo.pathMovieStopImage;
    		mPlayCount = vo.countMoviePlay;
    		isStreeming = vo.isMovieStreeming;

    		mLayoutSurfaceView = new RelativeLayout(getContext());
        	mLayoutSurfaceView.setLayoutParams(lp);

        	addView(mLayoutSurfaceView);
    	}
    	mImageUrl = vo.imagePath;

    	imageView = createImageView();
	}
	/**
	 * This must run before readyComplete and play, or the queue stays null and no surface is ever
	 * built from them.
	 */
	public void setDetailContentLayout(IDetailLayout layout) {
		mDetailMovieViewList = layout.getDetailMovieList();
	}

	@Override
	public void ready(IDetailLayout view) {
		if(isReading) return;
		super.ready(view);

		// Both images are preloaded. Empty paths are skipped inside requestImageFile.
		requestImageFile(mImageUrl);
		requestImageFile(mPathLastImage);
		requestMediaFile(view);
	}
	@Override
	public void readyComplete(IDetailLayout view) {
		super.readyComplete(view);
		// Only the head of the queue builds its surface here; later movies wait until play hands
		// over.
		if(mDetailMovieViewList != null
				&& mDetailMovieViewList.size() >0)
			if(mDetailMovieViewList.get(0) == this)
				readyMovie();
	}

	@Override
	public void setVisible(boolean isVisible) {
		if(isVisible == isVisibleView) return;

		isVisibleView = isVisible;

		if(isVisibleView) {
			// When the item becomes visible with animation enabled, the main image is loaded into
			// the view.
			if(enableAnimation) {
				if(!mImageUrl.equals(""))
					DetailImageLoader.getInstance().displayImage(mImageUrl, imageView);
			}

		}else {
			// When the item is hidden with animation disabled, the player and surface are released
			// at once.
			if(enableAnimation == false) {
				clearMediaPlayer();
				clearSurfaceView();
			}
		}
	}

	@Override
	public void destroy() {
		clearMediaPlayer();
		clearSurfaceView();
	}

	@Override
	public void start() {
		if(isReady  && enableAnimation)
			super.start();
		else isRunning = true;
	}
	@Override
	public void play() {
		// hand the surface over to the next movie in the queue
		if(mDetailMovieViewList != null
				&& mDetailMovieViewList.size() >0
				&& mDetailMovieViewList.get(0) == this) {
			mDetailMovieViewList.remove(0);
			if(mDetailMovieViewList.size() >0)
				mDetailMovieViewList.get(0).readyMovie();
		}
		// The stop image is loaded into the hidden view while the movie plays, so it is ready when
		// stop makes the view visible.
		if(hasMovie
				&& isMovieReady) {
			mPlayer.start();
			imageView.setVisibility(View.GONE);
			DetailImageLoader.getInstance().displayImage(mPathLastImage, imageView);
		}else {
			// Without a prepared movie any stop image is shown and the item stops at once.
			if(!mPathLastImage.equals(""))
				DetailImageLoader.getInstance().displayImage(mPathLastImage, imageView);
				stop();
		}
	}

	@Override
	public void stop() {
		// stop shows the image again and releases the player.
		super.stop();
		imageView.setVisibility(View.VISIBLE);
		clearMediaPlayer();
	}

	private void readyMovie() {
		mSurfaceView = new SurfaceView(getContext());
	    mSurfaceholder = mSurfaceView.getHolder() ;
	    // The surface uses the same width and height as its container.
	    mSurfaceholder.setFixedSize(screenWidth, realHeight);
	    // The callback is registered before the view is added, so the surfaceChanged call that
	    // follows creation builds the player.
	    mSurfaceholder.addCallback(this);
	    mLayoutSurfaceView.addView(mSurfaceView);
	}

	// preloads the image into the loader's cache
	private void requestImageFile(final String url) {
		if(!url.equals(""))
			DetailImageLoader.getInstance().loadImage(url, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadedImage.recycle();
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
	    	});
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

		// surfaceChanged can fire more than once, so each call replaces and releases any earlier
		// player.
		if(mPlayer != null) mPlayer.release();
		mPlayer = new MediaPlayer();

	    mPlayer.setDisplay(mSurfaceholder);
		try {

			mPlayer.setDataSource(pathMovie);
			// prepare is synchronous. An IOException is swallowed and leaves isMovieReady false,
			// so play falls back to the stop image and stops.
			mPlayer.prepare();

			 mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				 @Override
			        public void onSeekComplete(MediaPlayer arg0) {

					// Starting and at once pausing leaves the player held at the start.
					// isMovieReady then lets play start it.
					mPlayer.start();
					mPlayer.pause();
					isMovieReady = true;
			    }
			 });
			 mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer arg0) {
					 mPlayer.seekTo(0);
				}
			});

			 mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				 @Override
				public void onCompletion(MediaPlayer arg0) {
					 // Playback repeats until the count is used up. With a count of 2, the first
					 // completion leaves 1 and restarts, and the second leaves 0 and stops. A
					 // count of 0 or less stops after one play.
					 mPlayCount--;

					 if(mPlayCount <= 0) stop();
					 else mPlayer.start();
				}
			});

		} catch (IOException e) {}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	private void clearMediaPlayer() {
		if(mPlayer != null) {
			// The field is nulled after release, so later calls skip a player that is already
			// freed.
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	private void clearSurfaceView() {
		// Removing the SurfaceView destroys its surface. A new one is only made by readyMovie.
		if(mLayoutSurfaceView != null)
			mLayoutSurfaceView.removeAllViews();
	}
}
