/*
 * Plays one video URL into a TextureView through a MediaPlayer, sizes itself to the display width
 * times a given ratio, and starts or pauses playback as the view scrolls on or off screen or its
 * window shows or hides. Two states drive it: currentState records what the player is doing, and
 * targetState records what callers last asked for. Requests made before the player is prepared or
 * before a surface exists are carried out later by the prepared and surface-available callbacks.
 * The Surface wrapping the SurfaceTexture reaches the player through setSurface, which parks it in
 * waitingSurface while no player exists. Registered listeners are told of state and volume
 * changes.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.DebugLog;

public class VideoPlayerView extends TextureView {
	
	
	/**
	 * Null until play(url, ...) runs and again after release(); most methods check it or
	 * isInPlaybackState() before touching the player.
	 */
	private MediaPlayer mediaPlayer;
	private SurfaceTexture currentSurfaceTexture;
	/**
	 * Volatile because the setFrame thread polls it while the UI thread assigns it.
	 */
	private volatile Surface currentSurface;
	/**
	 * Surface created while no player existed; it is attached once one does, in play(url, ...) or
	 * onPrepared.
	 */
	private Surface waitingSurface;
	
	/**
	 * targetState is read when the player becomes prepared or a surface becomes available, to
	 * decide whether to start or stay paused.
	 */
	private VideoPlayerState currentState, targetState;
	
	private final SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
		
		@Override
		public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
			
		}
		
		@Override
		public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
			
			DebugLog.v("!@@@@@@@@@@@@@@@@@@@@@ onSurfaceTextureSizeChanged", width, height);
			
			// A resize restarts playback only if it was requested and the new size is non-zero;
			// see playVideo.
			playVideo(width, height);
		}
		
		@Override
		public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
			
			DebugLog.v("!@@@@@@@@@@@@@@@@@@@@@ onSurfaceTextureAvailable", width, height);
			
			// Only the first texture is kept; later callbacks leave the stored texture and surface
			// as they are.
			if (currentSurfaceTexture == null) {
				currentSurfaceTexture = surface;
				mightSetSurface(currentSurfaceTexture);
				
				playVideo(width, height);
			}
		}
		
		@Override
		public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
			
			DebugLog.v("!@@@@@@@@@@@@@@@@@@@@@ onSurfaceTextureDestroyed");
			
			// Returning true tells TextureView to release the SurfaceTexture itself after this
			// callback.
			return true;
		}
	};
	
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			
			// On screen it starts unless already playing or finished, so a completed video does
			// not restart on every layout pass; off screen it pauses unless already paused.
			if (DisplayUtil.isViewHitScreen(VideoPlayerView.this, getContext())) {
				if (currentState != VideoPlayerState.PLAYING && currentState != VideoPlayerState.RESUME && currentState != VideoPlayerState.COMPLETED) {
					DebugLog.v("!@@@@@@@@@@@@@@@@@@@@@ onGlobalLayout", DisplayUtil.isViewInsideScreen(VideoPlayerView.this, getContext()), currentState);
					play();
				}
			} else {
				if (currentState != VideoPlayerState.PAUSED) {
					DebugLog.v("!@@@@@@@@@@@@@@@@@@@@@ onGlobalLayout", DisplayUtil.isViewInsideScreen(VideoPlayerView.this, getContext()), currentState);
					pause();
				}
			}
		}
	};
	
	/**
	 * Copy-on-write lets a listener register or unregister during a callback without disturbing
	 * the loops in setState or setVolume.
	 */
	private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
	
	public static enum VideoPlayerState {
		ERROR, IDLE, PREPARING, PREPARED, PLAYING, RESUME, PAUSED, COMPLETED
	}
	
	public interface EventListener {
		public void onChangeVolume(final float volume);
		
		public void onChangeState(final VideoPlayerState state);
	}
	
	@Override
	protected void onAttachedToWindow() {
		
		super.onAttachedToWindow();
		
		getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}
	
	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		
		super.onWindowVisibilityChanged(visibility);
		
		// Ignored until a player exists; INVISIBLE leaves playback as it is, and only VISIBLE and
		// GONE act.
		if (mediaPlayer != null) {
			if (visibility == View.VISIBLE) {
				DebugLog.v("!@@@@@@@@@@@@@@@@@@@@@ onWindowVisibilityChanged", visibility);
				play();
			} else if (visibility == View.GONE) {
				DebugLog.v("!@@@@@@@@@@@@@@@@@@@@@ onWindowVisibilityChanged", visibility);
				pause();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		
		// removeOnGlobalLayoutListener exists from Jelly Bean on; older versions only have the
		// deprecated removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
		} else {
			getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}
		
		// The player's surface is detached before the texture it draws into is released, and the
		// player is freed last.
		if (currentSurfaceTexture != null) {
			mightSetSurface((SurfaceTexture) null);
			currentSurfaceTexture.release();
			currentSurfaceTexture = null;
		}
		
		release();
	}
	
	/**
	 * Wraps the texture in a new Surface, or passes null, then relayouts and redraws.
	 */
	private void mightSetSurface(final SurfaceTexture surfaceTexture) {
		
		setSurface(surfaceTexture != null ? new Surface(surfaceTexture) : null);
		
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		// Video dimensions are queried only once prepared; before that, or for a zero size or an
		// invalid VideoPlayerSize result, the default measurement is used.
		int videoWidth = 0, videoHeight = 0;
		if (isInPlaybackState()) {
			videoWidth = mediaPlayer.getVideoWidth();
		}
		if (isInPlaybackState()) {
			videoHeight = mediaPlayer.getVideoHeight();
		}
		if (videoWidth > 0 && videoHeight > 0) {
			final VideoPlayerSize videoPlayerSize = VideoPlayerSize.measureMediaSize(widthMeasureSpec, heightMeasureSpec, videoWidth, videoHeight);
			if (videoPlayerSize.invalid()) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				setMeasuredDimension(videoPlayerSize.width, videoPlayerSize.height);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
	}
	
	/**
	 * Acts only on playback that was requested: with targetState PLAYING but width 0, nothing
	 * happens.
	 */
	private void playVideo(final int width, final int height) {
		
		boolean playing = targetState == VideoPlayerState.PLAYING || targetState == VideoPlayerState.RESUME;
		playing &= width > 0 && height > 0;
		
		if (playing) {
			play();
		}
	}
	
	public VideoPlayerView(final Context context) {
		
		super(context);
		init();
	}
	
	public VideoPlayerView(final Context context, final AttributeSet attrs) {
		
		super(context, attrs);
		init();
	}
	
	private void init() {
		
		currentState = VideoPlayerState.IDLE;
		targetState = VideoPlayerState.IDLE;
		
		setSurfaceTextureListener(surfaceTextureListener);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		if (currentSurfaceTexture != null) {
			mightSetSurface(currentSurfaceTexture);
		}
	}
	
	public void registerEventListener(final EventListener listener) {
		
		// Duplicates are ignored, so a listener is called once per event however often it
		// registers.
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}
	
	public void unregisterEventListener(final EventListener listener) {
		
		if (eventListeners.contains(listener)) {
			eventListeners.remove(listener);
		}
	}
	
	/**
	 * Replays left before completion is reported; a loopCount of 0 instead loops inside
	 * MediaPlayer.
	 */
	private int mLoopCount = 1;
	/**
	 * The closing play() only records PLAYING as the target, because the state is still PREPARING;
	 * onPrepared does the actual start.
	 */
	public void play(final String url, final float ratio, final int loopCount) {
		try {
			if (mediaPlayer != null) {
				release();
			}
			mediaPlayer = new MediaPlayer();
			// If a surface is already waiting, onPrepared attaches it instead of a second one
			// being created here.
			if (currentSurfaceTexture != null && waitingSurface == null) {
				setSurface(new Surface(currentSurfaceTexture));
			}
			
			int w = DisplayUtil.getDisplayWidth(getContext());
			// Height follows the display width: width 1080 and ratio 0.5625 give 607 after
			// truncation.
			int h = (int) (w * ratio);

			// A zero size abandons setup after the new player exists but before it has a data
			// source.
			if(w == 0 || h == 0)
			{
				return;
			}
			
			try {
				ViewGroup.LayoutParams params = getLayoutParams();
				if(params == null)
				{
					// AbsListView params are used when the view has none yet.
					params  = new AbsListView.LayoutParams(w, h);
					setLayoutParams(params);
				}
				else
				{
					params.width = w;
					params.height = h;
					setLayoutParams(params);
				}
				
			} catch(Exception e) {
				
			}
			try {
				// Failures while building or applying the transform are ignored, so playback setup
				// continues.
				VideoPlayerSize videoPlayerSize = new VideoPlayerSize(w, h);
				VideoPlayerSize previewSize = new VideoPlayerSize(w, h);
				VideoPlayerSize.ScaleManager sm = new VideoPlayerSize.ScaleManager(videoPlayerSize, previewSize);
				Matrix matrix = sm.getScaleMatrix(VideoPlayerSize.ScaleType.LEFT_TOP);
				
				if (matrix != null) {
					setTransform(matrix);
				}
			} catch(Exception e) {
				
			}
			
			mLoopCount = loopCount;
			// With 0 the player loops itself, so the completion listener sees isLooping() true and
			// does nothing.
			mediaPlayer.setLooping(loopCount == 0);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				
				@Override
				public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
					
					DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ onVideoSizeChanged", width, height);
				}
			});
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(final MediaPlayer mp) {
					
					DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ setOnCompletionListener", mp.getCurrentPosition(), mp.getDuration(), mLoopCount, DisplayUtil.getDisplayWidth(getContext()));
					
					// With loopCount 2, the first two completions replay (count 2 to 1, then 1 to
					// 0) and the third reports COMPLETED, so the video plays three times; a
					// negative count plays once.
					if (!mp.isLooping()) {
						if(mLoopCount > 0) {
							mLoopCount--;
							// stop() seeks to 0 and pauses into PAUSED, so the following play()
							// reports RESUME.
							stop();
							play();
						} else {
							if (isInPlaybackState()) {
								targetState = VideoPlayerState.COMPLETED;
								setState(VideoPlayerState.COMPLETED);
							}
						}
					}
				}
			});
			
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(final MediaPlayer mp) {
					
					DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ onPrepared", targetState.ordinal());
					
					// PREPARED makes isInPlaybackState() true, so the play() and pause() calls
					// below act on the player instead of only recording a target.
					setState(VideoPlayerState.PREPARED);
					
					// Attaches a surface parked while no player existed; play() will not start
					// without a surface.
					if (waitingSurface != null) {
						setSurface(waitingSurface);
					}
					if (targetState != VideoPlayerState.PAUSED) {
						play();
					}
					switch (targetState) {
						case PLAYING:
						case RESUME:
							play();
							break;
						case PAUSED:
							pause();
							break;
					}
				}
			});
			
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				
				@Override
				public void onSeekComplete(final MediaPlayer mp) {
					
					DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ onSeekComplete", mp.getCurrentPosition(), mp.getDuration());
				}
			});
			
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(final MediaPlayer mp, final int what, final int extra) {
					
					DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ setOnErrorListener", what, extra);
					
					// Returning false makes MediaPlayer also call the completion listener.
					targetState = VideoPlayerState.ERROR;
					setState(VideoPlayerState.ERROR);
					
					return false;
				}
			});
			
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			
			setState(VideoPlayerState.PREPARING);
		} catch(Exception e) {
			e.printStackTrace();
			targetState = VideoPlayerState.ERROR;
			setState(VideoPlayerState.ERROR);
			return;
		}
		
		play();
	}
	
	/**
	 * Without a player, the surface is parked, and a different surface parked earlier is released.
	 * With a player, any attached surface is detached and released before the new one, or none, is
	 * attached.
	 */
	private void setSurface(final Surface surface) {
		
		DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ setSurface", surface);
		
		if (mediaPlayer == null) {
			if (waitingSurface != null && waitingSurface != surface) {
				waitingSurface.release();
			}
			waitingSurface = surface;
		} else {
			waitingSurface = null;
			if (surface == null) {
				if (currentSurface != null) {
					mediaPlayer.setSurface((Surface) null);
					currentSurface.release();
				}
				currentSurface = null;
			} else {
				if (currentSurface != null) {
					mediaPlayer.setSurface((Surface) null);
					currentSurface.release();
				}
				mediaPlayer.setSurface(surface);
				currentSurface = surface;
			}
		}
	}
	
	private boolean isInPlaybackState() {
		// True only with a player and a state of PREPARED, PLAYING, RESUME, PAUSED or COMPLETED;
		// duration, size and seek calls are made only then.
		return !(mediaPlayer == null || currentState == VideoPlayerState.ERROR || currentState == VideoPlayerState.IDLE || currentState == VideoPlayerState.PREPARING);
	}
	
	private boolean isPlayedLeastOnce() {
		
		// PAUSED or COMPLETED means the video has run before, so play() reports RESUME rather than
		// PLAYING.
		return mediaPlayer == null ? false : currentState == VideoPlayerState.PAUSED || currentState == VideoPlayerState.COMPLETED;
	}
	
	private void setState(final VideoPlayerState state) {
		
		// The log reads the player's position and duration only while in a playback state.
		DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ setState", state, currentState, isInPlaybackState() ? mediaPlayer.getCurrentPosition() : -1, getDuration());
		
		// Listeners and relayout fire only on an actual change; requestLayout lets onMeasure pick
		// up the video size once prepared.
		if (currentState != state) {
			currentState = state;
			for (final EventListener l : eventListeners) {
				l.onChangeState(state);
			}
			requestLayout();
		}
	}
	
	public void setVolume(final float volume) {
		// Without a player the call is dropped and listeners are not told.
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
			for (final EventListener l : eventListeners) {
				l.onChangeVolume(volume);
			}
		}
	}
	
	public void setFrame(final int _timeMs) {
		
		if(_timeMs >= 0 && isInPlaybackState()) {
			// Requests too near the end are pulled back: with duration 10000, 12000 becomes 9904
			// (10000 − 16 − 80), while 5000 stays 5000; negative times are ignored.
			final int timeMsDur = getDuration() - 16;
			final int timeMs = timeMsDur < _timeMs ? timeMsDur - 80 : _timeMs;
			// waits up to about a second for a surface, then briefly plays to show the frame
			new Thread(new Runnable() {
				@Override
				public void run() {
					for(int i=-5; i<0 && currentSurface==null; i++){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Holds the same monitor as release(), so the player cannot be freed between
					// the checks and the seek, start and pause; the 16 ms run renders the frame
					// without changing currentState.
					synchronized (VideoPlayerView.this) {
						if(isInPlaybackState()) {
							mediaPlayer.seekTo(timeMs);
							mediaPlayer.start();
							
							try {
								Thread.sleep(16);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(isInPlaybackState()) {
								mediaPlayer.pause();
							}
						}
					}
				}
			}).start();
		}
	};
	
	public int getDuration() {
		
		// -1 before preparation and after release.
		return !isInPlaybackState() ? -1 : mediaPlayer.getDuration();
	}
	
	public boolean isPlaying() {
		
		boolean isPlaying;
		
		isPlaying = mediaPlayer != null && (currentState == VideoPlayerState.PLAYING || currentState == VideoPlayerState.RESUME);
		
		DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ isPlaying", isPlaying);
		
		return isPlaying;
	}
	
	public void seekTo(final int msec) {
		
		if (isInPlaybackState()) {
			// Seeking out of COMPLETED moves both states to PAUSED directly, without notifying
			// listeners, so the layout listener may start playback again.
			if (targetState == VideoPlayerState.COMPLETED) {
				targetState = VideoPlayerState.PAUSED;
			}
			if (currentState == VideoPlayerState.COMPLETED) {
				currentState = VideoPlayerState.PAUSED;
			}
			mediaPlayer.seekTo(msec);
		}
	}
	
	public void play() {
		
		DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ play", isInPlaybackState());
		
		// Shadows the field. PLAYING is recorded even when the player cannot start yet, so
		// onPrepared or a new surface starts it later.
		VideoPlayerState targetState = VideoPlayerState.PLAYING;
		
		if (isInPlaybackState() && currentSurface != null) {
			mediaPlayer.start();
			
			targetState = isPlayedLeastOnce() ? VideoPlayerState.RESUME : VideoPlayerState.PLAYING;
			
			setState(targetState);
		}
		this.targetState = targetState;
	}
	
	public void pause() {
		
		DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ pause", currentState, VideoPlayerState.COMPLETED);
		
		// A completed player is paused without touching either state, so targetState keeps its
		// value.
		if (currentState == VideoPlayerState.COMPLETED && mediaPlayer != null) {
			mediaPlayer.pause();
			return;
		}
		
		boolean isPlaying;
		isPlaying = mediaPlayer != null && (currentState == VideoPlayerState.PLAYING || currentState == VideoPlayerState.RESUME);
		
		DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ pause!", isPlaying);
		
		if (isPlaying) {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				setState(VideoPlayerState.PAUSED);
			}
		}
		
		// Recorded even when nothing was playing, so a pending preparation ends paused rather than
		// started.
		targetState = VideoPlayerState.PAUSED;
	}
	
	public void stop() {
		
		DebugLog.v("@@@@@@@@@@@@@@@@@@@@@@ stop", isInPlaybackState());
		
		// Rewinds, then pauses; outside a playback state it does nothing.
		if (isInPlaybackState()) {
			seekTo(0);
			pause();
		}
	}
	
	public void release() {
		
		// Synchronized with the setFrame thread; states drop to IDLE first, so isInPlaybackState()
		// is false before the player is freed.
		synchronized ( this ) {
			currentState = VideoPlayerState.IDLE;
			targetState = VideoPlayerState.IDLE;
			
			// The attached surface is released here, so a later play(url, ...) wraps the texture
			// in a new one.
			if (currentSurface != null) {
				setSurface(null);
			}
			
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
}
