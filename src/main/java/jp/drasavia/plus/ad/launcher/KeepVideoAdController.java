/*
 * Plays a launcher video ad inside a FrameLayout, drawing ads from a queue built from a JSON list.
 * setData sorts the entries by orderNo into parallel path/type queues and starts asynchronous
 * campaign-id lookups for type-1 entries. The host first passes in the ViewPager, the app bar and
 * the menu view, then passes the activity, context and container through bringInFragment. check()
 * then decides from a stored next-allowed time whether to pop the next entry and play its cached
 * movie through an ADVideoLayout. Playback pauses and resumes with paging, app-bar callbacks and
 * menu selection, reports progress through NClickUtil, and destory() tears down the views, timer,
 * queues and listener.
 */
package jp.drasavia.plus.ad.launcher;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.ad.views.ADVideoLayout;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalConfig;
import jp.drasavia.plus.manager.MovieFileCacheManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.main.fragment.home.AdAppBarController;
import jp.drasavia.plus.ui.main.view.GlobalMenuView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeepVideoAdController {
    private static final String TAG = "##LauncherAD## KeepVideoAdController";
    /**
     * Campaign last resolved by showCustomAD; the pause/resume paths use it to rebuild the player,
     * and checkPercent uses its campaignid for quartile reports.
     */
    private MovieFileCacheManager.CampaignVO mCampaignData = null;
    private Activity mActivity = null;
    private Context mContext = null;
    private ADVideoLayout mVideoLayout = null;
    private FrameLayout mLayout = null;
    /**
     * mPath and mType are parallel queues: index i of each describes the same entry, and both show
     * overloads read or remove index 0 from both together.
     */
    private ArrayList<String> mPath;
    private ArrayList<Integer> mType;
    /**
     * Maps each adTagAos value to the campaign id returned by loadCampaignId; an entry with no
     * mapping yet at show time is skipped in favour of the next one.
     */
    private HashMap<String, String> mCampaignId = null;
    /**
     * Minutes between automatic shows; zero makes checkInterval always refuse.
     */
    private int mInterval = 0;
    private TimerManager.TimerObject mTimerCheck = null;
    /**
     * "N" or "Y" string sent as the last argument of every ad report; onVideoReplay sets it to "Y"
     * and each new player built by showVideo resets it to "N".
     */
    private String isDoReplay = "N";
    private boolean isDidSkip = false;
    private ViewPager mViewPager = null;
    /**
     * The first bringInFragment call sets showed, and any later call sets replay, so the next
     * resume rebuilds the player at the saved position instead of resuming it.
     */
    private boolean showed = false;
    private boolean replay = false;
    /**
     * True after onVideoComplete; cleared again when a video starts or replays.
     */
    public boolean isCompleteAD = false;
    /**
     * Set only when the user closes the ad; both check overloads then refuse to show anything for
     * the rest of this instance's life, because destory does not clear it.
     */
    private boolean isClosedAD = false;
    private String mAdId = null;

    /**
     * The state field makes repeated pause or resume calls no-ops. Example: pausing at playback
     * position 4200 stores 4200; if bringInFragment has since been called again, adResume calls
     * showVideo(mAdId, mCampaignData, 4200), building a fresh player seeked to that point.
     */
    AdAppBarController.AdPlayCallback callbackListener = new AdAppBarController.AdPlayCallback() {
        private static final int STATE_PAUSE = 1;
        private static final int STATE_RESUME = 2;
        int state = STATE_RESUME;
        int position = 0;

        @Override
        public void adResume() {
            if (mVideoLayout != null && state == STATE_PAUSE) {
                state = STATE_RESUME;

                // A rebuild needs the replay flag, a position past zero and a known ad; clearing
                // replay limits it to one rebuild per re-entry, and every other case simply
                // resumes the existing player.
                if (replay && position > 0 && mCampaignData != null && mAdId != null) {
                    replay = false;
                    showVideo(mAdId, mCampaignData, position);
                } else {
                    mVideoLayout.resume();
                }
            }
        }

        @Override
        public void adPause() {
            if (mVideoLayout != null && state == STATE_RESUME) {
                state = STATE_PAUSE;
                position = mVideoLayout.pause();
            }
        }
    };

    /**
     * Result of the last show attempt; cleared by destory.
     */
    boolean isActive = false;

    /**
     * Keeps its own state and position, separate from callbackListener's, so paging and app-bar
     * events each pause and resume the player without tracking the other.
     */
    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        private static final int STATE_PAUSE = 1;
        private static final int STATE_RESUME = 2;
        int state = STATE_RESUME;
        int position = 0;

        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
            DebugUtil.v("##LauncherAD##", "onPageScrolled", page, offset, offsetPixels);
            if (mVideoLayout == null) {
                return;
            }

            // Only a fully settled first page counts as the ad being on screen. Dragging away from
            // page 0 reports page 0 with, say, offset 0.3, which takes the else branch and pauses
            // once; returning to exactly 0/0/0 resumes.
            if (page == 0 && offset == 0 && offsetPixels == 0) {
                if (state == STATE_PAUSE) {
                    state = STATE_RESUME;
                    if (replay && position > 0 && mCampaignData != null && mAdId != null) {
                        replay = false;
                        showVideo(mAdId, mCampaignData, position);
                    } else {
                        mVideoLayout.resume();
                    }
                }
            } else {
                if (state == STATE_RESUME) {
                    state = STATE_PAUSE;
                    position = mVideoLayout.pause();
                }
            }
        }

        @Override
        public void onPageSelected(int page) {
            DebugUtil.v("##LauncherAD##", "onPageSelected", page);
        }

        @Override
        public void onPageScrollStateChanged(int scrollState) {
            DebugUtil.v("##LauncherAD##", "onPageScrollStateChanged", scrollState);
        }
    };

    /**
     * An empty string or a zero interval leaves the earlier queues and interval untouched. Any
     * other call replaces the queues, dropping entries whose adTagAos or adType is null or whose
     * adTagAos is empty. On a JSON error the entries parsed so far stay queued.
     */
    public void setData(String data, int interval) {
        DebugUtil.v(TAG, "setData() interval = " + interval + ", json = " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (interval == 0) {
            return;
        }
        mInterval = interval;

        try {
            JSONArray list = new JSONArray(data);
            // The order matters because show() always takes the front entry.
            list = JSONUtil.sort(list, "orderNo");

            JSONObject item = null;
            mPath = new ArrayList<>();
            mType = new ArrayList<>();
            mCampaignId = new HashMap<>();
            for (int i = 0; i < list.length(); i++) {
                item = list.optJSONObject(i);
                if (item.isNull("adTagAos") || item.isNull("adType")) {
                    continue;
                }
                String path = item.optString("adTagAos");
                int type = item.optInt("adType");
                if (!path.isEmpty()) {
                    mPath.add(path);
                    mType.add(type);

                    //If the video ad is campaign
                    if (type == 1) {
                        // Only type-1 entries get a campaign lookup, matching show(), which plays
                        // only type 1.
                        loadCampaignId(path);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both queues must be non-empty for an entry to be available.
     */
    public boolean isHasData() {
        if (mPath != null && mPath.size() > 0 && mType != null && mType.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * adid must parse as an integer. The response must have the shape {"data":{"campaignid":...}};
     * any parse failure, or a transport error, leaves the id unmapped, so that entry is later
     * skipped.
     */
    private void loadCampaignId(final String adid) {
        DebugUtil.v(TAG, "loadCampaignId() adid = " + adid);
        ApiUtil.getIns().getADCampaignId(Integer.valueOf(adid), new Api.IResponseListener() {
            @Override
            public void onComplete(String result, Object extra) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    String campaignid = data.getString("campaignid");

                    mCampaignId.put(adid, campaignid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String status, String description, Object extra) {
                DebugUtil.d(status);
            }
        });
    }

    /**
     * Stores the ViewPager that showCustomAD attaches onPageChangeListener to; it must be set
     * before a campaign video is shown.
     */
    public void bringInMainFragmentOfCreateView(TabLayout tabLayout, ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void homeAdPlayController(AdAppBarController adAppBarController) {
        adAppBarController.setCallback(callbackListener);
    }

    /**
     * On menu selection, index 0 resumes playback and any other index pauses it. Once the end
     * image is showing, any selection instead dispatches "launcheradcloseformviewpager" and tears
     * the ad down.
     */
    public void bringInMainOfCreate(GlobalMenuView globalMenuView) {
        globalMenuView.addListener((i -> {
            DebugUtil.v(TAG, "setView() mViewPager onPageSelected() position = " + i);
            if (mVideoLayout == null) {
                return;
            }
            if (!mVideoLayout.isShowEndImage()) {
                if (i == 0) {
                    mVideoLayout.resume();
                } else {
                    mVideoLayout.pause();
                }
            } else {
                EventManager.instance.dispatcher("launcheradcloseformviewpager");
                destory();
            }
        }));
    }

    /**
     * Must run before check, since showing needs mLayout and mContext.
     */
    public void bringInFragment(Activity activity, Context context, FrameLayout layout) {
        DebugUtil.v(TAG, "setFragment()");
        mActivity = activity;
        mContext = context;
        mLayout = layout;


        if (showed) {
            replay = true;
        }
        showed = true;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public ADVideoLayout getmVideoLayout() {
        return mVideoLayout;
    }

    /**
     * Shows only when the ad has not been closed, the interval has elapsed, and the container
     * exists and is GONE, meaning no ad is already visible. The interval is reset before show, so
     * even a failed attempt pushes the next one out by mInterval minutes.
     */
    public boolean check() {
        DebugUtil.v(TAG, "check()");

        boolean ret = false;
        if (isClosedAD == false && checkInterval() && mLayout != null && mLayout.getVisibility() == FrameLayout.GONE) {
            resetInterval();
            ret = show();
        }

        DebugUtil.v(TAG, "check() ret = " + ret);

        return ret;
    }

    /**
     * Unlike check(), this skips the interval and visibility tests but still resets the interval,
     * then passes the seek position on.
     */
    public boolean check(int seek) {
        DebugUtil.v(TAG, "check() seekPosition");

        boolean ret = false;
        if (isClosedAD == false && mLayout != null) {
            resetInterval();
            ret = show(seek);
        }

        DebugUtil.v(TAG, "check() seekPosition ret = " + ret);

        return ret;
    }

    /**
     * Pops the front entry whether or not it plays; an entry of any type other than 1 is discarded
     * and the result is false.
     */
    private boolean show() {
        DebugUtil.v(TAG, "show()");

        boolean ret = false;
        if (isHasData()) {
            int type = mType.get(0).intValue();
            String path = mPath.get(0);
            mType.remove(0);
            mPath.remove(0);

            if (type == 1) {
                ret = showCustomAD(path, -1);
            }
        }

        isActive = ret;
        DebugUtil.v(TAG, "show() ret = " + ret);

        return ret;
    }

    private boolean show(int seek) {
        DebugUtil.v(TAG, "show()");

        boolean ret = false;
        if (isHasData()) {
            int type = mType.get(0).intValue();
            String path = mPath.get(0);

            // With the scroll setting enabled, the front entry stays queued, so a later seek call
            // plays the same ad again; otherwise it is consumed as in show().
            if (GlobalConfig.getIns().isEnableLaunchScrennADScroll(mContext) == false) {
                mType.remove(0);
                mPath.remove(0);
            }

            if (type == 1) {
                ret = showCustomAD(path, seek);
            }
        }
        isActive = ret;
        DebugUtil.v(TAG, "show() ret = " + ret);

        return ret;
    }

    /**
     * The "homeadinterval" value in setting.dat is the earliest time another show is allowed; this
     * returns true once the current time is past it.
     */
    private boolean checkInterval() {
        DebugUtil.v(TAG, "checkInterval()");

        final long checkTime = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(),
                "setting.dat").getLong("homeadinterval");
        final long currentTime = System.currentTimeMillis();

        if (mInterval == 0) {
            return false;
        }

        DebugUtil.v(TAG, "checkInterval() checkTime = " + checkTime);
        DebugUtil.v(TAG, "checkInterval() currentTime = " + currentTime);
        DebugUtil.v(TAG, "checkInterval() currentTime - checkTime = " + (currentTime - checkTime));

        return (currentTime > checkTime);
    }

    private void resetInterval() {
        DebugUtil.v(TAG, "resetInterval()");

        // Example: an mInterval of 30 adds 30*60*1000 = 1,800,000 ms to now.
        final long savetime = System.currentTimeMillis() + (mInterval * 60 * 1000);
        PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(),
                "setting.dat").setLong("homeadinterval", savetime).save();
    }


    //	////////////////////////////////////////////////////////////////////////////////////////////
    //
    //		DrasaviaAD
    //
    //	////////////////////////////////////////////////////////////////////////////////////////////

    private boolean showVideo(final String adid, final MovieFileCacheManager.CampaignVO campaignData, int seek) {
        // Plays only if the cache manager reports the local movie as valid; the end image is
        // optional. Without a valid movie it returns false and leaves the views as they were.
        final String campaignId = campaignData.campaignid;
        String localPathVideo = null;
        String localPathEndImage = null;
        if (MovieFileCacheManager.getIns().isCorrectMovieFile(campaignData)) {
            localPathVideo = campaignData.localmovie;
        }

        if (MovieFileCacheManager.getIns().isExistMovieEndFile(campaignData)) {
            localPathEndImage = campaignData.localmovieendimage;
        }

        DebugUtil.v(TAG, "showCustomAD() localPathVideo = " + localPathVideo);
        DebugUtil.v(TAG, "showCustomAD() localPathEndImage = " + localPathEndImage);

        boolean ret = false;
        if (localPathVideo != null) {
            isDoReplay = "N";
            // The old timer and player are torn down first so that a rebuild at a saved position
            // never leaves two players in the container.
            if (mTimerCheck != null) {
                mTimerCheck.destroy();
            }
            if (mVideoLayout != null) {
                mLayout.removeView(mVideoLayout);
                mVideoLayout.destroy();
            }
            // When this timer completes it sends the view report and calls the launcher counter
            // API; onVideoStart starts it with 1000.
            mTimerCheck = TimerManager.instance.create().setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int index) {
                    //ログ 動画ADの視聴回数をカウント
                    NClickUtil.nclick("twApp.AD.VIMP", "" + adid, campaignId, isDoReplay);
                    ApiUtil.getIns().counterLauncherAD(Integer.valueOf(adid), campaignId);
                    super.onComplete(index);
                }
            });

            mLayout.setVisibility(View.VISIBLE);
            mVideoLayout = new ADVideoLayout(mContext);
            mVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mVideoLayout.setSkipAbleSeconds(campaignData.skippablesecs);
            mVideoLayout.setVideo(localPathVideo, localPathEndImage);
            mVideoLayout.setVisibility(View.VISIBLE);

            mVideoLayout.setVideoListener(new ADVideoLayout.OnVideoListener() {
                @Override
                public void onVideoStart() {
                    //動画再生を開始したとき
                    isCompleteAD = false;

                    if(campaignData != null) {
                        NClickUtil.nclick("twApp.AD.IMP", "" + adid, campaignData.campaignid, isDoReplay);
                    }

                    if (mTimerCheck != null) {
                        mTimerCheck.start(1000);
                    }

                    isDidSkip = false;

                    // The quartile flags are reset on every start, including after a replay, so
                    // checkPercent reports each quartile again for the new playback.
                    isCalledNClick1Q = false;
                    isCalledNClick2Q = false;
                    isCalledNClick3Q = false;
                }
                @Override
                public void onVideoClose() {
                    //カスタムADビデオの[CLOSE]を測定
                    EventManager.instance.dispatcher("customadcomplete", false);
                    EventManager.instance.dispatcher("customadclose", true);
                    isClosedAD = true;
                    destory();
                    return;
                }
                @Override
                public void onVideoSkip() {
                    //カスタムADビデオの [SKIP] を測定
                    isDidSkip = true;
                    //ログ スキップ回数をカウント
                    if(campaignData != null) {
                        NClickUtil.nclick("twApp.AD.SK", "" + adid, campaignData.campaignid, isDoReplay);
                    }
                }
                @Override
                public void onVideoReady() {
                    // A seek of -1 means starting from the beginning; the video always starts
                    // muted.
                    if (mVideoLayout != null) {
                        mVideoLayout.openVideo();
                        if (seek != -1) {
                            mVideoLayout.startVideo(seek);
                        } else {
                            mVideoLayout.startVideo();
                        }
                        mVideoLayout.setMute(true);
                        EventManager.instance.dispatcher("homeapplovinadstart");
                    }
                }
                @Override
                public void onVideoClick() {
                    if (campaignData != null && !TextUtils.isEmpty(campaignData.contenturl)) {
                        //カスタムADビデオの [CLICK] 測定
                        //ログ クリック回数をカウント
                        NClickUtil.nclick("twApp.AD.CL", "" + adid, campaignData.campaignid, isDoReplay);
                        ActivityUtil.startScheme(mContext, campaignData.contenturl);

                    }
                }
                @Override
                public void onVideoError() {
                    //カスタムADビデオ読み込みを失敗
                    EventManager.instance.dispatcher("keepvideonotshow");
                }
                @Override
                public void onVideoReplay() {
                    //カスタムADビデオリプレイ
                    isCompleteAD = false;
                    isDoReplay = "Y";
                }
                @Override
                public void onVideoComplete() {
                    //カスタムADビデオ再生整復
                    isCompleteAD = true;
                    // The full-view report is sent only if no skip happened since the last start.
                    if (isDidSkip == false) {
                        //ログ 完全動画再生回数をカウント
                        NClickUtil.nclick("twApp.AD.VT", "" + adid, campaignData.campaignid, isDoReplay);
                    }
                }
                @Override
                public void onTimedText(long msec, long duration) {
                    // Forwards playback progress so checkPercent can report the quartiles.
                    checkPercent(adid, msec, duration);
                }
            });

            // The result is true as soon as the player is added, before the video is ready; a
            // later load failure only dispatches "keepvideonotshow".
            mLayout.addView(mVideoLayout);
            ret = true;
        }
        return ret;
    }


    /**
     * Needs the container and context. If the campaign id has not arrived yet, or the campaign is
     * not in the file cache, this falls back to show(), which pops the next entry; the chain
     * continues until one plays or the queue is empty.
     */
    private boolean showCustomAD(String adid, int seek) {
        mAdId = adid;
        DebugUtil.v(TAG, "showCustomAD() path = " + mAdId);

        boolean ret = false;
        if (mLayout == null || mContext == null) {
            return ret;
        }

        //ログ 動画ADのリクエスト回数をカウント
        NClickUtil.nclick("twApp.Home.AD.Request", "", "", "", "DAC");

        String campaignId = null;
        if(mCampaignId != null) {
            campaignId = mCampaignId.get(mAdId);
        }

        if (TextUtils.isEmpty(campaignId)) {
            return show();
        }

        final MovieFileCacheManager.CampaignVO campaignData = MovieFileCacheManager.getIns().getCampaignVOFromFile(campaignId);
        mCampaignData = campaignData;
        if (campaignData == null) {
            return show();
        }

        // Removing before adding keeps the listener attached exactly once across repeated shows.
        mViewPager.removeOnPageChangeListener(onPageChangeListener);
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        // If the movie is not cached, the next queued entry is tried through show().
        if (showVideo(mAdId, campaignData, seek) || show()) {
            ret = true;
        }

        return ret;
    }

    private boolean isCalledNClick1Q = false;
    private boolean isCalledNClick2Q = false;
    private boolean isCalledNClick3Q = false;
    private float playedRatio = 0;
    /**
     * Each callback reports at most the highest band reached, and each flag fires once per start.
     * Example: 3000 / 10000 = 0.3 reports 1Q. If the first callback already gives 0.8, only 3Q is
     * reported; the lower bands fire only if a later ratio falls into them. msec at or beyond
     * duration is ignored, which also covers a zero duration with msec 0.
     */
    private void checkPercent(String adId, float msec, float duration) {
        if (msec < duration) {
            playedRatio = msec / duration;
            if (playedRatio >= 0.75) {
                if (isCalledNClick3Q == false) {
                    isCalledNClick3Q = true;
                    if (mCampaignData != null) {
                        NClickUtil.nclick("twApp.AD.3Q", adId, mCampaignData.campaignid, isDoReplay);
                    }
                }
            } else if (playedRatio >= 0.5) {
                if (isCalledNClick2Q == false) {
                    isCalledNClick2Q = true;
                    if (mCampaignData != null) {
                        NClickUtil.nclick("twApp.AD.2Q", adId, mCampaignData.campaignid, isDoReplay);
                    }
                }
            } else if (playedRatio >= 0.25) {
                if (isCalledNClick1Q == false) {
                    isCalledNClick1Q = true;
                    if (mCampaignData != null) {
                        NClickUtil.nclick("twApp.AD.1Q", adId, mCampaignData.campaignid, isDoReplay);
                    }
                }
            }
        }
    }


    /**
     * After this call, check() fails until bringInFragment supplies a container again, and
     * isHasData is false until setData runs again. isClosedAD, showed, mCampaignId, mCampaignData
     * and mAdId are kept as they are.
     */
    public void destory() {
        DebugUtil.v(TAG, "destory()");

        isActive = false;
        mActivity = null;
        mContext = null;

        // The player is detached before the container is hidden and released, because the
        // container reference is cleared just below.
        if (mLayout != null && mVideoLayout != null) {
            mLayout.removeView(mVideoLayout);
        }

        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
            mLayout = null;
        }

        if (mVideoLayout != null) {
            mVideoLayout.setVisibility(View.GONE);
            mVideoLayout.destroy();
            mVideoLayout = null;
        }

        if (mPath != null) {
            mPath.clear();
            mPath = null;
        }

        if (mType != null) {
            mType.clear();
            mType = null;
        }

        if (mTimerCheck != null) {
            mTimerCheck.destroy();
            mTimerCheck = null;
        }

        // Detaching the page listener stops later scroll events from touching the player, which is
        // now null.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(onPageChangeListener);
            mViewPager = null;
        }
    }
}
