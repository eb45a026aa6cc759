/*
 * Wraps VideoView so an ad movie is opened in two steps: setVideo stores path, start position and
 * listener, and openVideo attaches the player listeners and then the path. Each start()
 * reschedules a single 200 ms tick that reports position and duration to the IVideoTimedText while
 * playing; completion, error and destroy() stop the tick. The prepared MediaPlayer is kept so
 * setMute can change its volume.
 */
package jp.drasavia.plus.ad.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays one local ad movie file. Reports loading, completion and errors to an ADVideoListener and
 * the play position every 200 ms to an IVideoTimedText.
 */
public class ADVideoView extends VideoView {
    public interface ADVideoListener {
        void onLoaded();
        void onComplete();
        void onError();
    }

    public interface IVideoTimedText {
        void onTimedText(long currentTime, long totalTime);
        void onStart();
        void onComplete();
    }

    private String mPath = null;
    /**
     * Milliseconds; zero or less plays from the beginning.
     */
    private int mSeek = 0;
    private ADVideoListener mListener = null;
    private IVideoTimedText mTimedText = null;
    /**
     * Null until prepared and after destroy(), which turns setMute into a no-op.
     */
    private MediaPlayer mPlayer = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mTimedText != null && isPlaying()) {
                mTimedText.onTimedText(getCurrentPosition(), getDuration());
            }
            // Reschedules itself even while paused, so a resumed movie reports again without a new
            // post.
            mHandler.postDelayed(this, 200);
        }
    };

    public ADVideoView(Context context) {
        super(context);
    }

    public ADVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeTextListener(IVideoTimedText listener) {
        mTimedText = listener;
    }

    /** Remembers the file and the start position (ms); openVideo() hands it to the player. */
    public void setVideo(String path, int seek, ADVideoListener listener) {
        mPath = path;
        mSeek = seek;
        mListener = listener;
    }

    public void openVideo() {
        // Without setVideo() first, nothing is opened and no listener fires.
        if (mPath == null) {
            return;
        }
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer = mp;
                // Seeking here, before playback, makes the movie start at mSeek.
                if (mSeek > 0) {
                    seekTo(mSeek);
                }
                if (mListener != null) {
                    mListener.onLoaded();
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mTick);
                if (mTimedText != null) {
                    mTimedText.onComplete();
                }
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.removeCallbacks(mTick);
                if (mListener != null) {
                    mListener.onError();
                }
                // Returning true marks the error handled, so MediaPlayer does not call the
                // completion listener after it and the ad is not reported complete.
                return true;
            }
        });
        // Set last, so all three listeners are in place before preparing begins.
        setVideoPath(mPath);
    }

    @Override
    public void start() {
        super.start();
        if (mTimedText != null) {
            mTimedText.onStart();
        }
        // Removing first keeps repeated starts from running two tick loops at once.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    /** Mutes or restores the sound once the player is prepared. */
    public void setMute(boolean mute) {
        // A mute set before preparing is not remembered; it must be set again after onLoaded.
        if (mPlayer != null) {
            float volume = mute ? 0f : 1f;
            try {
                mPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        mHandler.removeCallbacks(mTick);
        stopPlayback();
        mPlayer = null;
        mListener = null;
        mTimedText = null;
    }
}
