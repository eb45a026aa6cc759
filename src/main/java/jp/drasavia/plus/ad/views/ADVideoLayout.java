/*
 * Stacks a video, an end image, a skip button and a close button in one frame and turns the
 * video's callbacks into OnVideoListener events. setVideo posts onVideoReady, after which
 * openVideo and startVideo play the movie; the video's play ticks drive the skip button and
 * onTimedText. Completion or skip pauses the video and swaps in the end image when one is set, and
 * startVideo afterwards counts as a replay. reset() returns to the unopened state without dropping
 * the listener or the paths.
 */
package jp.drasavia.plus.ad.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A custom video ad: the movie, the end image shown after it, a skip button that appears after
 * the skippable seconds and a close button. Reports to an OnVideoListener.
 */
public class ADVideoLayout extends FrameLayout {
    public interface OnVideoListener {
        void onVideoStart();
        void onVideoClose();
        void onVideoSkip();
        void onVideoReady();
        void onVideoClick();
        void onVideoError();
        void onVideoReplay();
        void onVideoComplete();
        void onTimedText(long msec, long duration);
    }

    private final ADVideoView mVideoView;
    private final ImageView mEndImageView;
    private final TextView mSkipButton;
    private final TextView mCloseButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnVideoListener mListener = null;
    private String mEndImagePath = null;
    /**
     * Zero or less keeps the skip button hidden for the whole movie.
     */
    private int mSkipAbleSeconds = 0;
    /**
     * Set by openVideo(), cleared by reset() and destroy(); resume() only restarts an opened
     * video.
     */
    private boolean isOpen = false;
    /**
     * True only while the end image is on screen, which needs a non-empty end image path.
     */
    private boolean isShowEndImage = false;
    /**
     * Makes onVideoStart fire once until reset(), even when the video is replayed or restarted
     * after a pause.
     */
    private boolean isStarted = false;

    public ADVideoLayout(Context context) {
        this(context, null);
    }

    public ADVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new ADVideoView(context);
        // Children are added in drawing order, so the buttons lie above the video and the end
        // image.
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mEndImageView = new ImageView(context);
        mEndImageView.setAdjustViewBounds(true);
        mEndImageView.setVisibility(GONE);
        addView(mEndImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mSkipButton = new TextView(context);
        mSkipButton.setText("SKIP");
        mSkipButton.setVisibility(GONE);
        addView(mSkipButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mCloseButton = new TextView(context);
        mCloseButton.setText("CLOSE");
        addView(mCloseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        mSkipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVideoSkip();
                }
                // Skipping reports first, then pauses and shows the end image as a natural
                // completion would, but without onVideoComplete.
                showEndImage();
            }
        });
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVideoClose();
                }
            }
        });
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVideoClick();
                }
            }
        };
        // One listener serves both the movie and the end image, so a tap on either reports
        // onVideoClick.
        mVideoView.setOnClickListener(click);
        mEndImageView.setOnClickListener(click);
    }

    public void setSkipAbleSeconds(int seconds) {
        mSkipAbleSeconds = seconds;
    }

    public void setEnableCloseBtn(boolean enable) {
        mCloseButton.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setVideoListener(OnVideoListener listener) {
        mListener = listener;
    }

    /** A missing movie file is reported as an error; the end image is optional. */
    public void setVideo(String videoPath, String endImagePath) {
        mEndImagePath = endImagePath;
        mVideoView.setOnTimeTextListener(new ADVideoView.IVideoTimedText() {
            @Override
            public void onTimedText(long currentTime, long totalTime) {
                // With 5 skippable seconds the button appears on the first tick at or after 5000
                // ms; ticks come every 200 ms while playing, so it can show up to about 200 ms
                // late.
                if (mSkipAbleSeconds > 0 && currentTime >= mSkipAbleSeconds * 1000L) {
                    mSkipButton.setVisibility(VISIBLE);
                }
                if (mListener != null) {
                    mListener.onTimedText(currentTime, totalTime);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }
        });
        mVideoView.setVideo(videoPath, 0, new ADVideoView.ADVideoListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onComplete() {
                if (mListener != null) {
                    mListener.onVideoComplete();
                }
                showEndImage();
            }

            @Override
            public void onError() {
                if (mListener != null) {
                    mListener.onVideoError();
                }
            }
        });
        // An empty path reports onVideoError at once, inside this call, and onVideoReady is never
        // posted.
        if (TextUtils.isEmpty(videoPath)) {
            if (mListener != null) {
                mListener.onVideoError();
            }
            return;
        }
        // Lets the listener open and start the video once it is set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onVideoReady();
                }
            }
        });
    }

    public void openVideo() {
        mVideoView.openVideo();
        isOpen = true;
    }

    public void startVideo() {
        startVideo(0);
    }

    public void startVideo(int seek) {
        // Zero or negative keeps the current position, so startVideo() continues where pause()
        // left off.
        if (seek > 0) {
            mVideoView.seekTo(seek);
        }
        if (isShowEndImage) {
            // Playing again after the end image is a replay.
            isShowEndImage = false;
            mEndImageView.setVisibility(GONE);
            mVideoView.setVisibility(VISIBLE);
            if (mListener != null) {
                mListener.onVideoReplay();
            }
        }
        mVideoView.start();
        // After a replay isStarted is already true, so only onVideoReplay is reported.
        if (!isStarted && mListener != null) {
            mListener.onVideoStart();
        }
        isStarted = true;
    }

    public void setMute(boolean mute) {
        mVideoView.setMute(mute);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public boolean isShowEndImage() {
        return isShowEndImage;
    }

    public void resume() {
        // Does nothing while the end image shows, so a finished ad stays on its end image.
        if (isOpen && !isShowEndImage && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    /** Pauses and returns the position reached (ms). */
    public int pause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        // Returns the position even when nothing was playing.
        return mVideoView.getCurrentPosition();
    }

    /** Back to the state before openVideo(). */
    public void reset() {
        // openVideo() must be called again before the video can play; the listener, paths and skip
        // seconds stay set.
        mVideoView.stopPlayback();
        isOpen = false;
        isStarted = false;
        isShowEndImage = false;
        mEndImageView.setVisibility(GONE);
        mSkipButton.setVisibility(GONE);
        mVideoView.setVisibility(VISIBLE);
    }

    public void destroy() {
        // Drops a still pending onVideoReady post.
        mHandler.removeCallbacksAndMessages(null);
        mVideoView.destroy();
        mListener = null;
        isOpen = false;
    }

    private void showEndImage() {
        // Without an end image path only this pause and the hidden skip button take effect: the
        // movie stays visible and isShowEndImage stays false, so resume() can start it again.
        mVideoView.pause();
        mSkipButton.setVisibility(GONE);
        if (!TextUtils.isEmpty(mEndImagePath)) {
            mEndImageView.setImageBitmap(BitmapFactory.decodeFile(mEndImagePath));
            mEndImageView.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the video's space in the layout under the image.
            mVideoView.setVisibility(INVISIBLE);
            isShowEndImage = true;
        }
    }
}
