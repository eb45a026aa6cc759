/*
 * Shows a video by rendering a MediaPlayer into a TextureView held inside a RelativeLayout, with
 * an optional placeholder image behind it. Playback needs three things: a data source, a prepared
 * player and an available surface. play() records the request, and whichever of onPrepared or
 * onSurfaceTextureAvailable happens last calls play() again. A state field tracks play, pause,
 * stop and end, and a repeating poll pauses the video while it is off screen and resumes it when
 * it comes back. MatrixCalculator builds the texture transform from the view size, the video size
 * and the ScaleType whenever the video size or scale type changes.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import jp.drasavia.task.DelayedTask;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.Logger;

public class TextureVideoView extends RelativeLayout {

	private VideoTextureView textureView;
	private MediaPlayer mediaPlayer;

    private PlaybackListener listener;

	private PlaybackState state;
	/**
	 * Re-arms itself after each check while the state is not END or STOP. play() starts it and a
	 * window GONE event deactivates it.
	 */
	private DelayedTask.Timer pollTask;

	/**
	 * playRequested remembers a play() call made too early, so onPrepared or
	 * onSurfaceTextureAvailable can start playback once all three flags hold.
	 */
	private boolean dataSourceSet;
	private boolean playRequested;
	private boolean prepared;
	private boolean surfaceReady;

	/**
	 * Kept from the size-change callback. The transform is computed from the callback arguments.
	 */
	private float videoHeight;
	private float videoWidth;

	private ScaleType scaleType;

    private CustomImageView placeholderView;
	/**
	 * Number of plays left. 0 means the player loops natively, and a positive n plays the video n
	 * times through onCompletion.
	 */
	private int loopCount = 1;
    private String imageUrl;
	/**
	 * Loaded into the placeholder once the player is prepared, so the poster is what shows when
	 * the placeholder returns at the end.
	 */
	private String posterUrl;


    public TextureVideoView(Context context) {
        super(context);
        initView();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * A zero video dimension means the size is still unknown, and it would put a zero divisor in
     * the calculator's ratios, so the transform is left unchanged.
     */
    private void updateVideoTransform(int videoW, int videoH) {
		if (videoW == 0 || videoH == 0) {
			return;
		}

		Size newSize = new Size(getWidth(), getHeight());
		Size videoSize = new Size(videoW, videoH);
		MatrixCalculator calculator = new MatrixCalculator(newSize, videoSize);
		Matrix matrix = calculator.computeMatrix(scaleType);
		if (matrix != null && textureView != null) {
			textureView.setTransform(matrix);
		}
	}

    private void initView() {

		// Each tick checks on-screen visibility. For example, if the view is scrolled off while in
		// PLAY it is paused, and on a later tick after it scrolls back the PAUSE state makes it
		// play again.
		pollTask = DelayedTask.TimerBuilder.create().setDelay(100L).build(new DelayedTask.CompleteListener() {
			@Override
			public void onComplete(int index) {

				// Returning without start() ends the polling chain; play() restarts it.
				if (state == PlaybackState.END || state == PlaybackState.STOP) {
					return;
				}

				boolean isVisible = DisplayUtil2.isVisibleOnScreen(TextureVideoView.this, getContext());

				if (isVisible && state == PlaybackState.PAUSE) {
					play();
				} else if (!isVisible && state == PlaybackState.PLAY) {
					pause();
				}

				pollTask.start();
			}
		});

		// The player must exist before setScaleType, which reads the video size from it. A fresh
		// player reports a zero size, so the transform is skipped here and the texture view may
		// still be null.
		resetPlayer();

		// scale type.
		setScaleType(ScaleType.CENTER_CROP);

		// add texture.
		textureView = new VideoTextureView(getContext());
		addView(textureView);
	}

	/**
	 * Puts the player back to its idle state so a new data source can be set. It clears prepared
	 * and playRequested, but leaves dataSourceSet and surfaceReady as they are.
	 */
	private void resetPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}

		prepared = false;
		playRequested = false;
		state = PlaybackState.UNINITIALIZED;
	}

	/**
	 * Registers size, completion and prepared callbacks and starts asynchronous preparation. It is
	 * called only after setDataSource has succeeded.
	 */
	private void setupPlayer() {
		try {
			mediaPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					videoWidth = width;
					videoHeight = height;
					updateVideoTransform(width, height);
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
					if (!mediaPlayer.isLooping()) {
						// END stops the polling and makes pause() and stop() no-ops.
						state = PlaybackState.END;
						// Counts down repeat plays. With loopCount 3, the first two completions
						// call play(), which seeks back to 0 from END, and the third completion
						// brings it to 0, shows the placeholder and notifies the listener. A
						// negative count ends after one play.
						loopCount--;
						if (loopCount <= 0) {
							if (placeholderView != null) {
								placeholderView.setVisibility(VISIBLE);
							}
							Logger.debug("Video has ended.");
							if (listener != null) listener.onCompletion();
						} else {
							play();
						}
					}
                }
            });

			mediaPlayer.prepareAsync();

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// Playback starts here only if the surface is also ready. Otherwise
					// onSurfaceTextureAvailable starts it later.
					prepared = true;

					if (playRequested && surfaceReady) {
						Logger.debug("Player is prepared and play() was called.");
						play();
					}

					if (listener != null) {
						listener.onPrepared();
					}

					if(placeholderView != null) {
						if(!TextUtils.isEmpty(posterUrl)) {
							ListImageLoader.getInstance().displayImage(posterUrl, placeholderView);
						}
						placeholderView.setVisibility(GONE);
					}
				}
			});

		} catch (Exception e) {
			// Failures are only logged, so prepared stays false and play() keeps waiting.
			Logger.debug(e.getMessage());
		}
	}

	/**
	 * Every early return after playRequested is set leaves the request pending, so a later prepare
	 * or surface callback can finish it.
	 */
	public void play() {
		if (!dataSourceSet) {
			Logger.debug("play() was called but data source was not set.");
			return;
		}

		playRequested = true;

		if (!prepared) {
			Logger.debug("play() was called but video is not prepared yet, waiting.");
			return;
		}

		if (!surfaceReady) {
			Logger.debug("play() was called but view is not available yet, waiting.");
			return;
		}

		if (state == PlaybackState.PLAY) {
			Logger.debug("play() was called but video is already playing.");
			return;
		}

		if (mediaPlayer != null) {
			// From PAUSE the player resumes where it stopped. From END or STOP it rewinds to 0
			// first, because stop() only rewinds when the player was actually playing.
			if(state == PlaybackState.PAUSE) {
} else if(state == PlaybackState.END || (mediaPlayer != null && state == PlaybackState.STOP)) {
				mediaPlayer.seekTo(0);
			}
		    state = PlaybackState.PLAY;
			pollTask.start();
			mediaPlayer.start();
        } else {
		    state = PlaybackState.PLAY;
			mediaPlayer.start();
        }
	}

	/**
	 * Uses AbsListView layout params, the type a list or grid parent expects for its item views.
	 */
	public void setLayoutSize(int width, int height) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
		setLayoutParams(params);
	}

	/**
	 * The placeholder is inserted at child index 0, so it is drawn before the texture view. Each
	 * call adds a new placeholder view.
	 */
	public void setImageSources(String url, String poster, float rate) {

		this.imageUrl = url;
		this.posterUrl = poster;

		placeholderView = new CustomImageView(getContext());
		placeholderView.setRate(rate);
		placeholderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(!TextUtils.isEmpty(imageUrl)) {
			ListImageLoader.getInstance().displayImage(imageUrl, placeholderView);
		}

		addView(placeholderView, 0);
	}

	/**
	 * From UNINITIALIZED this still marks PAUSE, so the poller or window visibility can later call
	 * play(). The player is paused only if it is actually playing.
	 */
	public void pause() {
		if (state == PlaybackState.PAUSE) {
			Logger.debug("pause() was called but video already paused.");
			return;
		}

		if (state == PlaybackState.STOP) {
		    Logger.debug("pause() was called but video already stopped.");
		    return;
        }

        if (state == PlaybackState.END) {
		    Logger.debug("pause() was called but video already ended.");
		    return;
        }

		state = PlaybackState.PAUSE;

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
        }
	}

	/**
	 * Pauses and rewinds only a playing player. From other states it just marks STOP, and play()
	 * does the rewind later.
	 */
	public void stop() {
		if (state == PlaybackState.STOP) {
			Logger.debug("stop() was called but video already stopped.");
			return;
		}

		if (state == PlaybackState.END) {
			Logger.debug("stop() was called but video already ended.");
			return;
		}

		state = PlaybackState.STOP;

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	public int getVideoHeight() {
		return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
	}

	public int getVideoWidth() {
		return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		try {
			if (visibility == View.GONE) {
				pollTask.setActive(false);
				if (state == PlaybackState.PLAY) {
					pause();
				}
			} else if (visibility == View.VISIBLE) {
				if (state == PlaybackState.PAUSE) {
					play();
				}
			}
		}catch(Exception e) {}
	}


	/*=============================================================================================
	 * public
	 ===============================================================================================
	 */

	public void setAssetData(String asset) {
		// Opens the named asset as a file descriptor. A missing asset only prints the stack trace
		// and leaves the previous data source state.
		AssetManager manager = this.getContext().getAssets();
		try {
			AssetFileDescriptor fd = manager.openFd(asset);
			setDataSource(fd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Set source of the video file. */
	public void setDataSource(AssetFileDescriptor afd) {
		// Reset comes first because a player that already has a source must return to idle before
		// setDataSource. The descriptor's offset and length select the media inside a packed asset
		// or raw resource.
		resetPlayer();
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			dataSourceSet = true;
			setupPlayer();
			afd.close();
		} catch (IOException e) {
			Logger.debug(e.getMessage());
		}
	}

	/** Set source of the video file. */
	public void setDataSource(String path) {
		// The path is passed to MediaPlayer as given, and failures are only logged, so play() will
		// then refuse with dataSourceSet unchanged.
		resetPlayer();
		try {
			mediaPlayer.setDataSource(path);
			dataSourceSet = true;
			setupPlayer();
		} catch (IOException e) {
			Logger.debug(e.getMessage());
		}
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	/**
	 * For example, setLooping(0) turns on native looping, and setLooping(2) turns it off and lets
	 * onCompletion replay once.
	 */
	public void setLooping(int loopCount) {
		this.loopCount = loopCount;
		setLooping(this.loopCount == 0);
	}

	public void setLooping(boolean loop) {
		// Must follow a setDataSource call only if a reset would otherwise undo it, because
		// resetPlayer returns the player to its defaults.
		mediaPlayer.setLooping(loop);
	}

	public void setRawData(int res) {
		AssetFileDescriptor afd = getResources().openRawResourceFd(res);
		setDataSource(afd);
	}

	/**
	 * Reapplies the transform at once when the video size is already known, otherwise it waits for
	 * the size callback.
	 */
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		updateVideoTransform(getVideoWidth(), getVideoHeight());
	}

	/**
	 * Height is the screen width times rate, truncated. A 1080 px wide screen and rate 0.5625 give
	 * 1080 x 607.
	 */
	public void setSize(float rate) {
		int w = DisplayUtil2.getScreenWidth(getContext());
		int h = (int)(w * rate);

		setLayoutSize(w, h);
	}


	/*=============================================================================================
	 * inner class
	 ===============================================================================================
	 */

	public enum PlaybackState {
		/**
		 * UNINITIALIZED is set on each reset. pause() moves it to PAUSE, so a later visibility
		 * event can start playback.
		 */
		UNINITIALIZED,
		PLAY,
		STOP,
		PAUSE,
		END
	}

	/**
	 * onPrepared fires after each preparation, and onCompletion only once all counted plays have
	 * finished.
	 */
	public interface PlaybackListener {
		public void onPrepared();
		public void onCompletion();
	}

	/**
	 * calculate matrix that transform video to app screen.
	 */
	public class MatrixCalculator {

		private Size newSize;
		private Size videoSize;

		public MatrixCalculator(Size newSize, Size videoSize) {
			this.newSize = newSize;
			this.videoSize = videoSize;
		}

		private Matrix unscaledMatrix() {
			// Undoes the default stretch, so the video shows at its own pixel size from the
			// top-left corner, the same as stretchMatrix at LEFT_TOP.
			float sx = (float) videoSize.getWidth() / (float) newSize.getWidth();
			float sy = (float) videoSize.getHeight() / (float) newSize.getHeight();
			return pivotMatrix(sx, sy, PivotPoint.LEFT_TOP);
		}

		private Matrix scaledMatrix(float sx, float sy, float px, float py) {
			Matrix matrix = new Matrix();
			matrix.setScale(sx, sy, px, py);
			return matrix;
		}

		/**
		 * The pivot is the view point that stays fixed while scaling, so it decides which edge or
		 * center the scaled video is anchored to.
		 */
		private Matrix pivotMatrix(float sx, float sy, PivotPoint point) {
			Matrix matrix;
			switch (point) {
				case LEFT_TOP:
					matrix = scaledMatrix(sx, sy, 0, 0);
					break;
				case LEFT_CENTER:
					matrix = scaledMatrix(sx, sy, 0, (float) newSize.getHeight() / 2);
					break;
				case LEFT_BOTTOM:
					matrix = scaledMatrix(sx, sy, 0, newSize.getHeight());
					break;
				case CENTER_TOP:
					matrix = scaledMatrix(sx, sy, (float) newSize.getWidth() / 2, 0);
					break;
				case CENTER:
					matrix = scaledMatrix(sx, sy, (float) newSize.getWidth() / 2, (float) newSize.getHeight() / 2);
					break;
				case CENTER_BOTTOM:
					matrix = scaledMatrix(sx, sy, (float) newSize.getWidth() / 2, newSize.getHeight());
					break;
				case RIGHT_TOP:
					matrix = scaledMatrix(sx, sy, newSize.getWidth(), 0);
					break;
				case RIGHT_CENTER:
					matrix = scaledMatrix(sx, sy, newSize.getWidth(), (float) newSize.getHeight() / 2);
					break;
				case RIGHT_BOTTOM:
					matrix = scaledMatrix(sx, sy, newSize.getWidth(), newSize.getHeight());
					break;
				default:
					throw new IllegalArgumentException("Illegal PivotPoint");
			}
			return matrix;
		}

		private Matrix fitInsideMatrix(PivotPoint point) {
			// The scale that would fit each axis alone is compared and the smaller one is kept.
			// For a 1920x1080 video in a 1080x1080 view, sxi 0.5625 and syi 1 give sx 1 and sy
			// 0.5625, so the picture is letterboxed with correct aspect.
			float sxi = (float) newSize.getWidth() / (float) videoSize.getWidth();
			float syi = (float) newSize.getHeight() / (float) videoSize.getHeight();

			float sxy = Math.min(sxi, syi);
			float sx = sxy / sxi;
			float sy = sxy / syi;

			return pivotMatrix(sx, sy, point);
		}

		private Matrix fitXyMatrix() {
			// The identity matrix leaves the default stretch, which fills the view and ignores
			// aspect ratio.
			return pivotMatrix(1f, 1f, PivotPoint.LEFT_TOP);
		}

		private Matrix stretchMatrix(PivotPoint point) {
			// Shows the video at its native pixel size. A 640x360 video in a 1080x1080 view gets
			// sx 0.593 and sy 0.333, anchored at the pivot.
			float sx = (float) videoSize.getWidth() / (float) newSize.getWidth();
			float sy = (float) videoSize.getHeight() / (float) newSize.getHeight();
			return pivotMatrix(sx, sy, point);
		}

		private Matrix fitStartMatrix() {
			return fitInsideMatrix(PivotPoint.LEFT_TOP);
		}

		private Matrix cropMatrix(PivotPoint point) {
			// Same as fitInsideMatrix but keeps the larger scale. For 1920x1080 in 1080x1080, sx
			// becomes 1.78 and sy 1, so the width overflows and the sides are cut off around the
			// pivot.
			float sxi = (float) newSize.getWidth() / (float) videoSize.getWidth();
			float syi = (float) newSize.getHeight() / (float) videoSize.getHeight();

			float sxy = Math.max(sxi, syi);
			float sx = sxy / sxi;
			float sy = sxy / syi;

			return pivotMatrix(sx, sy, point);
		}

		private Matrix fitCenterMatrix() {
			return fitInsideMatrix(PivotPoint.CENTER);
		}

		private Matrix fitEndMatrix() {
			return fitInsideMatrix(PivotPoint.RIGHT_BOTTOM);
		}

		private Matrix startInsideMatrix() {
			// A video that fits inside the view is shown at native size. A larger one is shrunk to
			// fit with its aspect ratio kept.
			if (videoSize.getWidth() <= newSize.getWidth() && videoSize.getHeight() <= newSize.getHeight()) {
				return stretchMatrix(PivotPoint.LEFT_TOP);
			} else {
				return fitStartMatrix();
			}
		}

		private Matrix centerInsideMatrix() {
			if (videoSize.getWidth() <= newSize.getWidth() && videoSize.getHeight() <= newSize.getHeight()) {
				return stretchMatrix(PivotPoint.CENTER);
			} else {
				return fitCenterMatrix();
			}
		}

		private Matrix endInsideMatrix() {
			if (videoSize.getWidth() <= newSize.getWidth() && videoSize.getHeight() <= newSize.getHeight()) {
				return stretchMatrix(PivotPoint.RIGHT_BOTTOM);
			} else {
				return fitEndMatrix();
			}
		}

		/**
		 * Returns null only if a ScaleType has no case here. The caller then leaves the current
		 * transform.
		 */
		public Matrix computeMatrix(ScaleType scaleType) {
			Matrix transform = null;

			switch (scaleType) {
				case NONE: transform = unscaledMatrix(); break;
				case FIT_XY: transform = fitXyMatrix(); break;
				case FIT_START: transform = fitStartMatrix(); break;
				case FIT_CENTER: transform = fitCenterMatrix(); break;
				case FIT_END: transform = fitEndMatrix(); break;
				case LEFT_TOP: transform = stretchMatrix(PivotPoint.LEFT_TOP); break;
				case LEFT_CENTER: transform = stretchMatrix(PivotPoint.LEFT_CENTER); break;
				case LEFT_BOTTOM: transform = stretchMatrix(PivotPoint.LEFT_BOTTOM); break;
				case CENTER_TOP: transform = stretchMatrix(PivotPoint.CENTER_TOP); break;
				case CENTER: transform = stretchMatrix(PivotPoint.CENTER); break;
				case CENTER_BOTTOM: transform = stretchMatrix(PivotPoint.CENTER_BOTTOM); break;
				case RIGHT_TOP: transform = stretchMatrix(PivotPoint.RIGHT_TOP); break;
				case RIGHT_CENTER: transform = stretchMatrix(PivotPoint.RIGHT_CENTER); break;
				case RIGHT_BOTTOM: transform = stretchMatrix(PivotPoint.RIGHT_BOTTOM); break;
				case LEFT_TOP_CROP: transform = cropMatrix(PivotPoint.LEFT_TOP); break;
				case LEFT_CENTER_CROP: transform = cropMatrix(PivotPoint.LEFT_CENTER); break;
				case LEFT_BOTTOM_CROP: transform = cropMatrix(PivotPoint.LEFT_BOTTOM); break;
				case CENTER_TOP_CROP: transform = cropMatrix(PivotPoint.CENTER_TOP); break;
				case CENTER_CROP: transform = cropMatrix(PivotPoint.CENTER); break;
				case CENTER_BOTTOM_CROP: transform = cropMatrix(PivotPoint.CENTER_BOTTOM); break;
				case RIGHT_TOP_CROP: transform = cropMatrix(PivotPoint.RIGHT_TOP); break;
				case RIGHT_CENTER_CROP: transform = cropMatrix(PivotPoint.RIGHT_CENTER); break;
				case RIGHT_BOTTOM_CROP: transform = cropMatrix(PivotPoint.RIGHT_BOTTOM); break;
				case START_INSIDE: transform = startInsideMatrix(); break;
				case CENTER_INSIDE: transform = centerInsideMatrix(); break;
				case END_INSIDE: transform = endInsideMatrix(); break;
			}

			return transform;
		}

	}

	/**
	 * Pivot point for scale or cropping.
	 */
	public enum PivotPoint {
		LEFT_TOP,
		LEFT_CENTER,
		LEFT_BOTTOM,
		CENTER_TOP,
		CENTER,
		CENTER_BOTTOM,
		RIGHT_TOP,
		RIGHT_CENTER,
		RIGHT_BOTTOM,
	}

	/**
	 * Plain width and height pair used only as MatrixCalculator input.
	 */
	public class Size {
		private int width;
		private int height;
		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
	}

	public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

		/**
		 * Wraps the SurfaceTexture and is kept so it can be released when the texture is
		 * destroyed.
		 */
		private Surface playerSurface;

		public VideoTextureView(Context context) {
			super(context);
			setSurfaceTextureListener(this);
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// Playback starts here if play() was already requested and the player is prepared.
			Surface surface2 = new Surface(surface);
			playerSurface = surface2;

			if (mediaPlayer != null) {
				mediaPlayer.setSurface(surface2);
				surfaceReady = true;

				if (dataSourceSet && playRequested && prepared) {
					Logger.debug("View is available and play() was called.");
					play();
				}
			} else {
				// Creates a player when none exists. surfaceReady stays false on this path.
				resetPlayer();
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Pauses before detaching, so the player is never left playing into a released
			// surface.
			pause();
			surfaceReady = false;
			if (mediaPlayer != null) {
				mediaPlayer.setSurface(null);
			}
			if (playerSurface != null) {
				playerSurface.release();
				playerSurface = null;
			}
			// Returning true lets TextureView release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();

			// stop() also rewinds, so playback restarts from the start after reattaching.
			if (mediaPlayer != null && isPlaying()) {
				stop();
			}
		}

	}

	/**
	 * Type of scaling or cropping.
	 */
	public enum ScaleType {
		/**
		 * Same result as LEFT_TOP: native size at the top-left corner.
		 */
		NONE,

		FIT_XY,
		/**
		 * These keep the aspect ratio and shrink or grow the video to fit inside the view,
		 * anchored at the start, center or end.
		 */
		FIT_START,
		FIT_CENTER,
		FIT_END,

		/**
		 * These show the video at native pixel size, anchored at the named point.
		 */
		LEFT_TOP,
		LEFT_CENTER,
		LEFT_BOTTOM,
		CENTER_TOP,
		CENTER,
		CENTER_BOTTOM,
		RIGHT_TOP,
		RIGHT_CENTER,
		RIGHT_BOTTOM,

		/**
		 * These scale the video to cover the whole view with its aspect ratio kept and crop the
		 * overflow around the named point.
		 */
		LEFT_TOP_CROP,
		LEFT_CENTER_CROP,
		LEFT_BOTTOM_CROP,
		CENTER_TOP_CROP,
		CENTER_CROP,
		CENTER_BOTTOM_CROP,
		RIGHT_TOP_CROP,
		RIGHT_CENTER_CROP,
		RIGHT_BOTTOM_CROP,

		/**
		 * Native size when the video fits, otherwise the matching FIT type.
		 */
		START_INSIDE,
		CENTER_INSIDE,
		END_INSIDE
	}

}
