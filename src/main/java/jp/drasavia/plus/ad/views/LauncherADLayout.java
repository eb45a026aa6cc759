/*
 * Builds the full-screen ad view in code. It is a white RelativeLayout holding three children: the
 * ad video, the ad image and a full-size logo layer, added in that order. The logo layer is added
 * last, so it draws over the other two while it is visible. Callers switch the children on and off
 * through the public fields. destory tears everything down and leaves the fields null.
 */
package jp.drasavia.plus.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.library.display.ImageView;

/**
 * Full-screen launcher ad over the main screen: a logo layer, and under it the ad image or the ad
 * video that FadeAdController shows. Both start hidden.
 */
public class LauncherADLayout extends RelativeLayout {
    public RelativeLayout mLayoutLogo;
    public ImageView mImageView;
    public ADVideoView mAdVideoView;

    public LauncherADLayout(Context context) {
        this(context, null);
    }

    public LauncherADLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Both ad views are centred at full width. The image gets its own copy built from these
        // params.
        LayoutParams center = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        mAdVideoView = new ADVideoView(context);
        mAdVideoView.setVisibility(View.GONE);
        addView(mAdVideoView, center);
        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        mImageView.setVisibility(View.GONE);
        addView(mImageView, new LayoutParams(center));
        mLayoutLogo = new RelativeLayout(context);
        mLayoutLogo.setBackgroundColor(Color.WHITE);
        addView(mLayoutLogo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The root and the logo layer are set together, so the colour holds whether or not the logo
     * layer is showing.
     */
    public void setCustomBackgroundColor(int color) {
        setBackgroundColor(color);
        mLayoutLogo.setBackgroundColor(color);
    }

    /**
     * Releases the video first, then detaches every child and nulls the fields. After this, any
     * caller that reads mAdVideoView, mImageView or mLayoutLogo gets null.
     */
    public void destory() {
        if (mAdVideoView != null) {
            mAdVideoView.destroy();
        }
        removeAllViews();
        setVisibility(View.GONE);
        mAdVideoView = null;
        mImageView = null;
        mLayoutLogo = null;
    }
}
