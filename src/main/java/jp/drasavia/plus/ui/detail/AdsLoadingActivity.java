/*
 * Shows a screen that waits up to ten seconds for a movie reward ad, counting down the seconds on
 * screen. On any tick where the ad is ready it is shown. When time runs out the screen closes and
 * either shows the ad or shows a failure toast. Pausing the screen cancels the timer and sets a
 * flag. Resuming starts a new timer from the last whole second shown, and the cancel button and
 * back key both stop the timer.
 */
package jp.drasavia.plus.ui.detail;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.drasavia.ad.adfurikun.LoginRewardManager;
import jp.drasavia.plus.R;
import jp.drasavia.utils.ToastUtil;

/**
 * AdMob Activity
 */
public class AdsLoadingActivity extends Activity implements View.OnClickListener {

    /**
     * Countdown length in seconds.
     */
    private static final long COUNTER_TIME = 10L;
    /**
     * Seconds shown in the last tick, kept so onResume can restart from there.
     */
    private long mTimeRemaining;
    private TextView mRemainingTextView;
    private CountDownTimer mCountDownTimer;
    /**
     * Set only when onPause cancels a live timer, so onResume restarts just once.
     */
    private boolean mTimerPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admob_ads_loading_layout);

        TextView adsCancelTextView = (TextView) findViewById(R.id.download_ads_cancel_text);
        adsCancelTextView.setOnClickListener(this);
        mRemainingTextView = (TextView) findViewById(R.id.downloading_ads_info_text);

        startLoading(COUNTER_TIME);
    }

    /**
     * Cancels any running timer first, so two timers never call finish or the ad at the same time.
     */
    private void startLoading(final long time) {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // Ticks every 150 ms, so the text refreshes several times a second.
        mCountDownTimer = new CountDownTimer(1000L * time, 150L) {
            @Override
            public void onTick(long millisUnitFinished) {
                // Rounds up to whole seconds, for example 9850 ms gives 10 and 999 ms gives 1.
                // Because of this, a restart after a pause can run up to a second longer.
                mTimeRemaining = ((millisUnitFinished / 1000L) + 1L);
                String remainingTextString = getResources().getString(R.string.download_info_time_text) + mTimeRemaining;
                mRemainingTextView.setText(remainingTextString);
                if (LoginRewardManager.isPrepared()) {
                    LoginRewardManager.showMovieReward();
                }
            }

            @Override
            public void onFinish() {
                if (LoginRewardManager.isPrepared()) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    AdsLoadingActivity.this.finish();
                    LoginRewardManager.showMovieReward();
                } else {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    AdsLoadingActivity.this.finish();
                    ToastUtil.showShort(R.string.admob_info_failed);
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops onFinish from running after the screen is left; onResume
        // starts it again with the time that was left.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mTimerPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTimerPaused) {
            mTimerPaused = false;
            // Falls back to the full ten seconds if no tick had run before the pause.
            startLoading(mTimeRemaining > 0L ? mTimeRemaining : COUNTER_TIME);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_ads_cancel_text) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }
        // Lets default handling run after the timer is cancelled, so the back key still closes the
        // screen.
        return super.onKeyDown(keyCode, event);
    }
}
