/*
 * Defines the base for ad views that fade in and out, tracking a display phase and a user-clicked
 * flag for each view. show() stores the listener, the animation flag and the impression request,
 * then calls the subclass's showImpl; only if that returns true does the view enter SHOWING and
 * animate, or go straight to SHOWN and arm the auto-close timer. close() ignores views already
 * closed or closing, stops the timer, and either animates (CLOSING, then CLOSED) or closes at
 * once, and in both paths ends in the subclass's closeImpl. onPostCloseImpl resets the view after
 * a close: it requests a cache refill unless disabled, clears the request, notifies the listener
 * once and resets the statuses.
 */
package com.veldetix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFPhase;
import com.veldetix.sdk.etc.AFStatuses;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.util.AFResourceUtil;
import com.veldetix.sdk.util.AFTimer;

import java.util.EnumSet;
import java.util.TimerTask;

public abstract class AFView extends RelativeLayout {
    private AFImpressionRequest impressionRequest = null;
    private boolean useAnimation = true;
    protected AFTimer autoCloseTimer = null;
    private Animation showAnimation = null;
    private Animation closeAnimation = null;
    /**
     * Starts in CLOSED, so close() before any show() returns at once.
     */
    protected Phase phase = new Phase(this);
    protected Statuses statuses = new Statuses(this);
    private AFShowListener showListener = null;

    public AFView(Context context) {
        super(context);
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        AFActivityManager.getInstance().setActivity((Activity) context);
        init();
    }

    public AFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, where the context is not an Activity.
        if (!this.isInEditMode()) {
            AFActivityManager.getInstance().setActivity((Activity) context);
        }
        init();
    }

    /**
     * Creates the timer and both animations once per view; they are reused on every show and
     * close.
     */
    private void init() {
        autoCloseTimer = new AFTimer();

        // 画面の表示時のアニメーション
        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(AFConfig.getShowAnimationDuration());
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 何もしない
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 何もしない
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view counts as SHOWN only once the fade-in ends, and only then does the
                // auto-close countdown start.
                phase.shown();
                autoClose();
            }
        });

        // 画面の閉じる時のアニメーション
        closeAnimation = new AlphaAnimation(1, 0);
        closeAnimation.setDuration(AFConfig.getCloseAnimationDuration());
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 何もしない
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 何もしない
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phase.closed();
                closeImpl();
            }
        });
    }

    private void setShowListener(AFShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Needs a non-null impression request, so it works only between show() and onPostCloseImpl.
     * The interval is in seconds: a value of 5 arms a 5000 ms timer.
     */
    protected void autoClose() {
        AFImpressionRequest impReq = getImpressionRequest();
        if (impReq.getAdInfo().useAutoClose()) {
            autoCloseTimer.start(impReq.getAdInfo().viewData.autoCloseTimeoutInterval * 1000, new TimerTask() {
                @Override
                public void run() {
                    // post() runs close() on this view's UI thread rather than on the timer's
                    // thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            });
        }
    }

    protected void close() {
        close(useAnimation());
    }

    /**
     * The flag passed in is stored, so later calls to close() with no argument reuse it.
     */
    protected void close(boolean useAnimation) {
        if (phase.isClosed() || phase.isClosing()) {
            return;
        }

        setUseAnimation(useAnimation);

        // Stopped first so a pending auto-close cannot fire after a manual close.
        autoCloseTimer.stop();
        if (useAnimation()) {
            // 画面クローズアニメーション
            phase.closing();
            startCloseAnimation();
        } else {
            phase.closed();
            closeImpl();
        }
    }

    abstract void closeImpl();

    protected Animation getCloseAnimation() {
        return closeAnimation;
    }

    public AFImpressionRequest getImpressionRequest() {
        return impressionRequest;
    }

    protected Animation getShowAnimation() {
        return showAnimation;
    }

    /**
     * Returns null when no "veldetix" styleable is found, so callers must handle null.
     */
    protected TypedArray getTypedArray(Context context, AttributeSet attrs) {
        int[] ar = AFResourceUtil.getResourceDeclareStyleableIntArray(context, "veldetix");
        if (ar == null) {
            return null;
        }
        return context.getTheme().obtainStyledAttributes(attrs, ar, 0, 0);
    }

    public boolean isDefaultView() {
        return false;
    }

    public boolean isUserClicked() {
        return statuses.isClicked();
    }

    /**
     * eventIndex is read before the request is cleared, and the listener is nulled after onFinish,
     * so it is told only once per show.
     */
    protected void onPostCloseImpl() {
        this.setEnabled(true);

        AFImpressionRequest impReq = getImpressionRequest();
        int eventIndex = impReq.getEventIndex();

        if (!impReq.isDisableCache()) {
            // キャッシュを要求
            AFRequestManager.getInstance().requestCache(eventIndex);
        }

        // clear
        setImpressionRequest(null);

        if (showListener != null) {
            showListener.onFinish(eventIndex, this);
            showListener = null;
        }

        statuses.reset();
    }

    public void setImageSizeIndex(int index) {
        AFViewManager.getInstance().matchView(index, this);
    }

    public void setImpressionRequest(AFImpressionRequest impReq) {
        this.impressionRequest = impReq;
    }

    protected void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    /**
     * The listener, flag and request are stored before showImpl runs, so the subclass can read
     * them. If showImpl returns false, the phase stays as it was and nothing animates or starts a
     * timer.
     */
    void show(AFImpressionRequest impReq, boolean useAnimation, AFShowListener showListener) {
        setShowListener(showListener);
        setUseAnimation(useAnimation);
        setImpressionRequest(impReq);

        if (showImpl(impReq)) {
            if (useAnimation()) {
                // 画面表示アニメーション
                phase.showing();
                startShowAnimation();
            } else {
                // 画面表示
                phase.shown();
                autoClose();
            }
        }
    }

    abstract boolean showImpl(AFImpressionRequest impReq);

    protected abstract void startCloseAnimation();

    protected abstract void startShowAnimation();

    protected boolean useAnimation() {
        return useAnimation;
    }

    /**
     * ユーザに表示されている画面の状態
     */
    static class Phase extends AFPhase<AFView, Phase.PhaseEnum> {
        enum PhaseEnum {
            /* 画面を閉じた状態 */
            CLOSED,
            /* 画面を閉じる途中 */
            CLOSING,
            /* 画面を表示した状態 */
            SHOWN,
            /* 画面表示途中 */
            SHOWING,
        }

        /**
         * Every view starts in the CLOSED phase.
         */
        public Phase(AFView view) {
            super(view, PhaseEnum.CLOSED);
        }

        public void closed() {
            setPhase(PhaseEnum.CLOSED);
        }

        public void closing() {
            setPhase(PhaseEnum.CLOSING);
        }

        public boolean isClosed() {
            return isPhase(PhaseEnum.CLOSED);
        }

        public boolean isClosing() {
            return isPhase(PhaseEnum.CLOSING);
        }

        public boolean isShowing() {
            return isPhase(PhaseEnum.SHOWING);
        }

        public boolean isShown() {
            return isPhase(PhaseEnum.SHOWN);
        }

        public void showing() {
            setPhase(PhaseEnum.SHOWING);
        }

        public void shown() {
            setPhase(PhaseEnum.SHOWN);
        }
    }

    /**
     * ユーザが行った操作
     */
    static class Statuses extends AFStatuses<AFView, Statuses.StatusEnum> {
        enum StatusEnum {
            /* ユーザが画面または、ボタンをクリックした */
            CLICKED,
        }

        /**
         * Starts with no status set; reset() in onPostCloseImpl clears the clicked flag for the
         * next show.
         */
        public Statuses(AFView view) {
            super(view, EnumSet.noneOf(StatusEnum.class));
        }

        public void clicked() {
            setOn(StatusEnum.CLICKED);
        }

        public boolean isClicked() {
            return isOn(StatusEnum.CLICKED);
        }
    }
}
