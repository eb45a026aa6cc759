/*
 * Overlay that shows two short-lived notices over a store detail page. One is a direction notice,
 * an icon rotated to -90 for vertical or 0 for horizontal plus a label. The other is a current/max
 * page counter. Each notice fades in and out through TweenManager alpha tweens, and the run* flags
 * record which phase is in progress. A request that arrives mid-animation rotates, reverses or
 * restarts what is running instead of starting over. The direction notice goes fade-in, a hold on
 * a TimerManager timer, then fade-out. The page counter acts only when the requested open state
 * differs from the last one. init builds all tweens once and destory releases them.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;

public class StoreDetailNoticeLayout extends RelativeLayout {
    /**
     * Durations are passed to setDuration for the fade tweens and to the hold timer's start.
     */
    private static final int DURATION_DIRECTION_NOTICE_IN_OUT = 300;
    private static final int DURATION_DIRECTION_NOTICE_STOP = 600;
    private static final int DURATION_CURRENT_PAGE_IN_OUT = 300;


    private TweenManager.TweenObject  mTweenDirectionNoticeIn = null;
    private TweenManager.TweenObject  mTweenDirectionNoticeOut = null;
    private TimerManager.TimerObject mTimerDirectionNoticeStop = null;
    private RelativeLayout mLayoutDirectionNotice = null;
    private ImageView mImgDirectionNotice = null;
    private TextView mTvDirectionNotice = null;

    private TweenManager.TweenObject  mTweenPageIn = null;
    private TweenManager.TweenObject  mTweenPageOut = null;
    private TweenManager.TweenObject  mTweenChangeDirectionVertical = null;
    private TweenManager.TweenObject  mTweenChangeDirectionHorizontal = null;
    private RelativeLayout mLayoutPage = null;
    private TextView mTvCurrentPage = null;
    private TextView mTvMaxPage = null;
    private int mCountMaxPage = 0;
    
    /**
     * Each run flag is set when its phase starts and cleared in that phase's completion callback.
     * changeDirectionView tests them in the order open, close, stop.
     */
    private boolean runDirectionViewOpen = false;
    private boolean runDirectionViewClose = false;
    private boolean runDirectionViewStop = false;
    /**
     * Set once the running fade-out has been reversed, so it is reversed at most once per fade-out.
     */
    private boolean mIsDirectionCloseReversed = false;
    private boolean runCureentPageViewOpen = false;
    private boolean runCureentPageViewClose = false;
    /**
     * Last requested state of the page counter, not its current visibility. It starts false, so a
     * first changeCurrentPager(false) does nothing.
     */
    private boolean mIsCurrentOpen = false;
    private boolean mIsVerticalMode = false;

    /**
     * Every constructor ends in init, so the children and tweens exist whichever way the view is
     * created.
     */
    public StoreDetailNoticeLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StoreDetailNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoreDetailNoticeLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to this view, so the lookups
        // below find them.
        View view = View.inflate(getContext(), R.layout.layout_book_detail_notice, this);
        mLayoutPage = (RelativeLayout) view.findViewById(R.id.layout_book_detail_notice_layout_page);
        mTvCurrentPage = (TextView) view.findViewById(R.id.layout_book_detail_notice_tv_page);
        mTvMaxPage = (TextView) view.findViewById(R.id.layout_book_detail_notice_tv_max_page);

        mTweenPageIn = TweenManager.instance.create(true).setTarget(mLayoutPage).setInterpolator(new Tween.QuintEaseIn())
            .setDuration(DURATION_CURRENT_PAGE_IN_OUT).setAlpha(0f, 1f).setListener(
                new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String tweenId, float value) {
                        runCureentPageViewOpen = false;
                        // A completion value of 0.0f is treated as fully faded, so the layout is
                        // also set to GONE and stops taking space.
                        if (value == 0.0f && mLayoutPage != null) mLayoutPage.setVisibility(GONE);
                        return super.onComplete(tweenId, value);
                    }
                });
        mTweenPageOut = TweenManager.instance.create(true).setTarget(mLayoutPage).setInterpolator(new Tween.QuintEaseIn())
            .setDuration(DURATION_CURRENT_PAGE_IN_OUT).setAlpha(1f, 0f).setListener(
                new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String tweenId, float value) {
                        runCureentPageViewClose = false;
                        if (value == 0.0f && mLayoutPage != null) mLayoutPage.setVisibility(GONE);
                        return super.onComplete(tweenId, value);
                    }
                });

        mLayoutDirectionNotice = (RelativeLayout) view.findViewById(R.id.layout_book_detail_notice_layout_direction);
        mImgDirectionNotice = (ImageView) view.findViewById(R.id.layout_book_detail_notice_img_direction);
        mTvDirectionNotice = (TextView) view.findViewById(R.id.layout_book_detail_notice_tv_direction);

        // Fade-in completion hands over to the hold timer rather than closing directly.
        mTweenDirectionNoticeIn = TweenManager.instance.create(true).setTarget(mLayoutDirectionNotice).setInterpolator(new Tween.QuintEaseIn())
            .setDuration(DURATION_DIRECTION_NOTICE_IN_OUT).setAlpha(0f, 1f).setListener(
                new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String tweenId, float value) {
                        runDirectionViewOpen = false;
                        startTimerDirectionStop();
                        return super.onComplete(tweenId, value);
                    }
                });
        mTweenDirectionNoticeOut = TweenManager.instance.create(true).setTarget(mLayoutDirectionNotice).setInterpolator(new Tween.QuintEaseIn())
            .setDuration(DURATION_DIRECTION_NOTICE_IN_OUT).setAlpha(1f, 0f).setListener(
                new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String tweenId, float value) {
                        runDirectionViewClose = false;
                        // Ending at 0.0f hides the notice. Ending at 1.0f means the fade-out was
                        // reversed by changeDirectionView, so the hold starts again and the notice
                        // stays visible.
                        if (value == 0.0f) {
                            if (mLayoutDirectionNotice != null) mLayoutDirectionNotice.setVisibility(GONE);
                        }else if (value == 1.0f) {
                            startTimerDirectionStop();
                        }
                        return super.onComplete(tweenId, value);
                    }
                });

        // When the hold ends, the fade-out starts.
        mTimerDirectionNoticeStop = TimerManager.instance.create().setListener(
            new TimerManager.TimerListener() {
                @Override
                public void onComplete(int count) {
                    super.onComplete(count);
                    runDirectionViewStop = false;
                    closeDirectionNotice();
                }
            });

        // Rotates the icon from 0 to -90; the label switches to the vertical text only when the
        // rotation completes.
        mTweenChangeDirectionVertical = TweenManager.instance.create(true).setTarget(mImgDirectionNotice).setInterpolator(new Tween.QuintEaseIn())
            .setDuration(100).setRotate(0f, -90f).setListener(
                new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String tweenId, float value) {
                        if (mTvDirectionNotice != null) mTvDirectionNotice.setText(R.string.store_vertical_mode);
                        return super.onComplete(tweenId, value);
                    }
                });
        mTweenChangeDirectionHorizontal = TweenManager.instance.create(true).setTarget(mImgDirectionNotice).setInterpolator(new Tween.QuintEaseIn())
            .setDuration(100).setRotate(-90f, 0f).setListener(
                new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String tweenId, float value) {
                        if (mTvDirectionNotice != null) mTvDirectionNotice.setText(R.string.store_horizontal_mode);
                        return super.onComplete(tweenId, value);
                    }
                });
    }

    /**
     * Example: a horizontal notice is in its hold and changeDirectionView(true) arrives. The icon
     * rotates to -90 and the hold timer starts again, so the notice stays up for a full hold after
     * the change. With no phase running, the notice is opened already set to the requested
     * direction.
     */
    public void changeDirectionView(boolean isVertical) {
        if (runDirectionViewOpen) {
            startChangeDirectionAnimation(isVertical);
        }else if (runDirectionViewClose) {
            startChangeDirectionAnimation(isVertical);
            // The fade-out is reversed at most once per fade-out. A second request during the same
            // fade-out only rotates the icon. closeDirectionNotice clears the flag for the next
            // one.
            if (mTweenDirectionNoticeOut != null && !mIsDirectionCloseReversed) {
                mTweenDirectionNoticeOut.reverse();
                mIsDirectionCloseReversed = true;
            }
        }else if (runDirectionViewStop) {
            startChangeDirectionAnimation(isVertical);
            startTimerDirectionStop();
        }else {
            openDirectionNotice(isVertical);
        }
    }

    /**
     * Example: the fade-in is running and false arrives. mIsCurrentOpen becomes false and the
     * fade-in is reversed. Another false is then ignored. The run flag stays set until the tween
     * completes.
     */
    public void changeCurrentPager(boolean isOpen) {
        if (runCureentPageViewOpen) {
            if (mIsCurrentOpen != isOpen) {
                mIsCurrentOpen = isOpen;
                if (mTweenPageIn != null) mTweenPageIn.reverse();
            }
        }else if (runCureentPageViewClose) {
            if (mIsCurrentOpen != isOpen) {
                mIsCurrentOpen = isOpen;
                if (mTweenPageOut != null) mTweenPageOut.reverse();
            }
        }else {
            if (mIsCurrentOpen != isOpen) {
                mIsCurrentOpen = isOpen;
                if (isOpen) {
                    openCurrentPage();
                } else {
                    closeCurrentPage();
                }
            }
        }
    }

    /**
     * Marks the hold phase before starting the timer; start is called anew each time the hold is
     * requested.
     */
    private void startTimerDirectionStop() {
        runDirectionViewStop = true;
        if (mTimerDirectionNoticeStop != null) mTimerDirectionNoticeStop.start(DURATION_DIRECTION_NOTICE_STOP);
    }

    private void startChangeDirectionAnimation(boolean isVertical) {
        if (isVertical) {
            // Nothing happens if the icon already sits at the target angle or the same rotation
            // tween is running.
            if (mImgDirectionNotice.getRotation() == -90f || (mTweenChangeDirectionVertical != null && mTweenChangeDirectionVertical.isRunning)) {
                return;
            }else {
                if (mTweenChangeDirectionVertical != null) mTweenChangeDirectionVertical.start();
            }
        }else {
            if (mImgDirectionNotice.getRotation() == 0f || (mTweenChangeDirectionHorizontal != null && mTweenChangeDirectionHorizontal.isRunning)) {
                return;
            }else {
                if (mTweenChangeDirectionHorizontal != null) mTweenChangeDirectionHorizontal.start();
            }
        }
    }

    /**
     * Sets label and angle directly without animation, since it is called only from
     * openDirectionNotice before the fade-in starts.
     */
    private void initDirectionNotice(boolean isVertical) {
        if (mTvDirectionNotice != null && mImgDirectionNotice != null) {
            if (isVertical) {
                mTvDirectionNotice.setText(R.string.store_vertical_mode);
                mImgDirectionNotice.setRotation(-90f);
            }else {
                mTvDirectionNotice.setText(R.string.store_horizontal_mode);
                mImgDirectionNotice.setRotation(0f);
            }
        }
    }

    private void openDirectionNotice(boolean isVertical) {
        if (mTweenDirectionNoticeIn != null && mLayoutDirectionNotice != null) {
            initDirectionNotice(isVertical);
            // Made visible before the fade-in starts so the alpha change can be seen.
            mLayoutDirectionNotice.setVisibility(VISIBLE);
            mTweenDirectionNoticeIn.start();
            runDirectionViewOpen = true;
        }
    }

    private void closeDirectionNotice() {
        if (mTweenDirectionNoticeOut != null && mLayoutDirectionNotice != null) {
            mTweenDirectionNoticeOut.start();
            // Clears the reversal guard for this new fade-out.
            mIsDirectionCloseReversed = false;
            runDirectionViewClose = true;
        }
    }

    private void openCurrentPage() {
        if (mLayoutPage != null && mTweenPageIn != null) {
            // Made visible before the fade-in starts so the alpha change can be seen;
            // closeCurrentPage leaves hiding to the tween callbacks.
            mLayoutPage.setVisibility(VISIBLE);
            mTweenPageIn.start();
            runCureentPageViewOpen = true;
        }
    }

    private void closeCurrentPage() {
        if (mLayoutPage != null && mTweenPageOut != null) {
            mTweenPageOut.start();
            runCureentPageViewClose = true;
        }
    }

    public void setCountMaxPage(int maxPage) {
        mCountMaxPage = maxPage;
        if (mTvMaxPage != null) mTvMaxPage.setText(String.valueOf(maxPage));
    }

    public void setCurrentPage(int page) {
        // The page index is zero-based, and the label shows it one-based: 0 shows "1".
        if (mTvCurrentPage != null) mTvCurrentPage.setText(String.valueOf(page+1));
    }

    /**
     * Destroys each tween and nulls its field. Methods that null-check these fields then skip the
     * animations instead of touching released tweens.
     */
    public void destory() {
        if (mTweenPageIn != null) {
            mTweenPageIn.destroy();
            mTweenPageIn = null;
        }
        if (mTweenPageOut != null) {
            mTweenPageOut.destroy();
            mTweenPageOut = null;
        }

        if (mTweenDirectionNoticeIn != null) {
            mTweenDirectionNoticeIn.destroy();
            mTweenDirectionNoticeIn = null;
        }
        if (mTweenDirectionNoticeOut != null) {
            mTweenDirectionNoticeOut.destroy();
            mTweenDirectionNoticeOut = null;
        }
        if (mTweenChangeDirectionVertical != null) {
            mTweenChangeDirectionVertical.destroy();
            mTweenChangeDirectionVertical = null;
        }
        if (mTweenChangeDirectionHorizontal != null) {
            mTweenChangeDirectionHorizontal.destroy();
            mTweenChangeDirectionHorizontal = null;
        }
    }
}
