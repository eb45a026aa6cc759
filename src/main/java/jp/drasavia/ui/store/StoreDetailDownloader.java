/*
 * A full-screen RelativeLayout overlay that shows a download's progress, an ad and, at the end, a
 * clickable completion panel. The progress value is the sum of two shares. A timer fills up to
 * PERSENT_DELAY_WEIGHT (20) points, and the download fills up to the remaining 80. Callers run
 * initStartDownload, then startDownload, then feed setProgress(long, long) while bytes arrive, and
 * finally call completeDownload. The completion panel appears either at once, if the timer share
 * is already full, or from the timer's onComplete once completeDownload has set isSuccessDownload.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.ad.five.FiveADView;
import jp.drasavia.common.R;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.utils.DebugUtil;

/**
 * Detailed View
 * 다운로드 중 화면
 */
public class StoreDetailDownloader extends RelativeLayout implements View.OnClickListener{

    /**
     * Duration handed to the delay timer, which fills the timer share of the bar.
     */
    private static final long MILLS_DELAY_TIME = 2800;
    /**
     * Points of the 100-point bar reserved for the timer, also used as the timer's count. The
     * download share is 100 minus this, i.e. 80.
     */
    private static final int PERSENT_DELAY_WEIGHT = 20;

    private TextView mTvMent = null;
    private FrameLayout mLayoutProgress = null;
    private TextView mTvProgress = null;
    private FrameLayout mLayoutComplete = null;
    private ProgressBar mProgressBar = null;
    private View mRootView = null;

    private FiveADView mFiveAdView;

    /**
     * Set by completeDownload when the download ends before the timer share is full; the timer's
     * onComplete reads it to show the completion panel at that later moment.
     */
    private boolean isSuccessDownload = false;
    private TimerManager.TimerObject timerDefaultDelay = null;
    /**
     * Timer share, written directly from the timer's count in onUpdate and onComplete.
     */
    private int perDelayWeight = 0;
    /**
     * Download share, 0 to 80 while the reported progress does not exceed the file size.
     */
    private int perDownloadWeight = 0;
    int weight = 0;

    public StoreDetailDownloader(Context context) {
        super(context);
        init();
    }

    public StoreDetailDownloader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoreDetailDownloader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mRootView = View.inflate(getContext(), R.layout.layout_book_detail_downloader,this);

        mFiveAdView = (FiveADView) mRootView.findViewById(R.id.layout_book_detail_downloader_ad_view);
        mTvMent = (TextView) mRootView.findViewById(R.id.layout_book_detail_downloader_tv_ment);
        mLayoutProgress = (FrameLayout) mRootView.findViewById(R.id.layout_book_detail_downloader_layout_progress);
        mTvProgress = (TextView) mRootView.findViewById(R.id.layout_book_detail_downloader_tv_progress);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.layout_book_detail_downloader_progress);
        mLayoutComplete = (FrameLayout) mRootView.findViewById(R.id.layout_book_detail_downloader_layout_complete);

        mLayoutComplete.setOnClickListener(this);

        // Built once per view and restarted by each startDownload call. Because onUpdate redraws
        // with its count, the bar moves even before any bytes arrive.
        timerDefaultDelay = TimerManager.instance.create().setDuration(MILLS_DELAY_TIME).setCount(PERSENT_DELAY_WEIGHT).setListener(new TimerManager.TimerListener() {
            @Override
            public void onUpdate(int count) {
                super.onUpdate(count);
                perDelayWeight = count;
                setProgress();

                DebugUtil.v("###EpubDownload### timerDefaultDelay onUpdate count = " + count);
            }

            @Override
            public void onComplete(int count) {
                super.onComplete(count);

                perDelayWeight = count;

                DebugUtil.v("###EpubDownload### timerDefaultDelay onComplete count = " + count);

                if(isSuccessDownload){
                    // 다운로드 성공
                    showComplete();
                }
            }
        });

        // Returning true consumes every touch, so views behind this overlay receive none while it
        // is shown.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 광고 설정 및 화면 초기화
     * @param loadAD
     * @param unitId
     */
    public void initStartDownload(boolean loadAD, String unitId, String imgWidth, String imgHeight, String imgPath){
        // Cleared so the timer's onComplete shows nothing until completeDownload is called for
        // this download.
        isSuccessDownload = false;

        // 다시 다운로드를 하는 경우 광고를 다시 셋팅한다.
        if(mFiveAdView != null) {
            // The ad is reset even when loadAD is false, so a repeated download never keeps the
            // previous ad.
            mFiveAdView.reset();
            if (loadAD) {
                mFiveAdView.load(getContext(), unitId, imgWidth, imgHeight, imgPath);
            }
        }

        if(mTvMent != null){
            mTvMent.setText(R.string.store_detail_downloader_ment_during);
        }
        if(mLayoutProgress != null){
            mLayoutProgress.setVisibility(VISIBLE);
        }
        if(mLayoutComplete != null){
            mLayoutComplete.setVisibility(GONE);
        }

        if(mTvProgress != null){
            mTvProgress.setText("0%");
        }

        if(mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
    }

    public void completeDownload(){
        DebugUtil.v("###EpubDownload### completeDownload");

        // Example: if the timer count is 12 when the download ends, only the flag is set and
        // onComplete shows the panel later; at count 20 the panel is shown at once.
        if(perDelayWeight < PERSENT_DELAY_WEIGHT){
            // 최소 보여주는 시간 만큼의 딜레이가 종료되지않은 상태
            isSuccessDownload = true;
        } else {
            // 다운로드 성공
            showComplete();
        }
    }

    private void showComplete(){
        DebugUtil.v("###EpubDownload### showComplete");

        if(mTvMent != null){
            mTvMent.setText(R.string.store_detail_downloader_ment_complete);
        }
        if(mLayoutProgress != null){
            mLayoutProgress.setVisibility(GONE);
        }
        if(mLayoutComplete != null){
            mLayoutComplete.setVisibility(VISIBLE);
        }

        if(mTvProgress != null){
            mTvProgress.setText("100%");
        }
    }

    public void startDownload(){

        // Both shares restart at zero, so the sum shown begins from nothing on each download.
        perDelayWeight = 0;
        perDownloadWeight = 0;

        if(timerDefaultDelay != null){
            timerDefaultDelay.start();
        } else {
            // 에러 방지
            perDelayWeight = PERSENT_DELAY_WEIGHT;
        }
    }

    public void setProgress(long percent, long filseize){
        // Scales the byte ratio into the 80-point download share, e.g. 512 of 1024 bytes gives 0.5
        // × 80 = 40. A filseize of 0 makes the float quotient infinite or NaN, which the int cast
        // turns into Integer.MAX_VALUE or 0.
        float per = ((percent / (float) filseize) * (100 - PERSENT_DELAY_WEIGHT));

        weight = (int)per;

        // Only changes in the whole-number value redraw, so 40.2 and 40.9 both stay at 40 and
        // cause one update.
        if(perDownloadWeight != (int)per){
            perDownloadWeight = (int)per;
            DebugUtil.v("###EpubDownload### perDownloadWeight("+perDownloadWeight+" / 100)");
            setProgress();
        }
    }

    private void setProgress(){
        // Both shares are added, e.g. timer 10 plus download 40 shows 50%.
        int per = perDownloadWeight + perDelayWeight;
        if(mProgressBar != null) {
            mProgressBar.setProgress(per);
        }
        if(mTvProgress != null){
            mTvProgress.setText(per + "%");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the completion panel has this listener, so the event carries that panel's view id.
        EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
    }

    public void destory(){
        // Removes the touch-consuming listener before the view references are dropped.
        setOnTouchListener(null);

        mTvMent = null;
        mLayoutProgress = null;
        mTvProgress = null;
        mProgressBar = null;

        if(mLayoutComplete != null) {
            mLayoutComplete.setOnClickListener(null);
            mLayoutComplete = null;
        }

        mRootView = null;

        // The timer is destroyed and nulled, so a later startDownload takes the branch that marks
        // the delay share as full.
        if(timerDefaultDelay != null) {
            timerDefaultDelay.destroy();
            timerDefaultDelay = null;
        }
    }
}
