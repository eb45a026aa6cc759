package jp.drasavia.plus.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Ad area at the top of the home card page: mVideoLayout holds the keep-video ad, and
 * createVideoView() adds the motion launcher video.
 */
public class LauncherADFragmentLayout extends FrameLayout {
    public FrameLayout mVideoLayout;
    public ADVideoView mVideo = null;

    public LauncherADFragmentLayout(Context context) {
        this(context, null);
    }

    public LauncherADFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoLayout = new FrameLayout(context);
        addView(mVideoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void createVideoView() {
        if (mVideo == null) {
            mVideo = new ADVideoView(getContext());
            addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
