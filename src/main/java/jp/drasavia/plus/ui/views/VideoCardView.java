/*
 * Wraps VideoView with a loop counter. setVideo stores the loop limit, resets the played count and
 * installs listeners that mute the player once it is prepared and restart it after each completion
 * until the limit is reached. destroy stops playback and drops both listeners.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Silent movie of a home movie card: plays a local file loop_count times, or without end when
 * loop_count is 0 or less.
 */
public class VideoCardView extends VideoView {
    private int mLoopCount = 0;
    private int mPlayed = 0;

    public VideoCardView(Context context) {
        super(context);
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(String filePath, int loopCount) {
        mLoopCount = loopCount;
        mPlayed = 0;
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0f, 0f);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayed++;
                // With loopCount 3, the first two completions raise mPlayed to 1 and 2 and
                // restart; the third stops. A loopCount of 0 or less restarts every time.
                if (mLoopCount <= 0 || mPlayed < mLoopCount) {
                    seekTo(0);
                    VideoCardView.super.start();
                }
            }
        });
        setVideoPath(filePath);
    }

    public void destroy() {
        stopPlayback();
        setOnPreparedListener(null);
        setOnCompletionListener(null);
    }
}
