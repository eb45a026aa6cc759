/*
 * Shows the lock popup over a comic or store article the user cannot read yet. It offers ticket
 * rental, point rental, coin rental, coin purchase and a reward banner, and reports outcomes back
 * to the host activity. setData decides from the content record whether the popup is needed,
 * copies prices and rental state into fields and configures each section. It then calls
 * displayPopup, which recomputes the buttons from those fields and the global coin and point
 * counts. Coin purchase and coin rental clicks first refresh the coin balance from the server, and
 * coin rental fetches a one-use token before the purchase call. Purchase and point events, a
 * one-second recharge timer and the reward-video callback feed back into displayPopup or the host,
 * and destroy releases the timers and listeners.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.reward.VideoReward;
import jp.drasavia.plus.ad.reward.VideoRewardUtil;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.singular.SingularEventLogKeyEnum;
import jp.drasavia.plus.singular.SingularEventUtillsKt;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.view.BannerImageView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.type.EnumContentType;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.StringUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch, click, event and reward-video listener, so one instance is registered
 * with the rental, purchase and reward views, with EventManager and with VideoRewardUtil. The
 * rental and price fields it reads but does not declare come from DetailReadPopupController.
 */
public class DetailReadPopupView extends DetailReadPopupController implements View.OnTouchListener, View.OnClickListener, EventManager.IEventListener, VideoReward.OnEndListener {

    /**
     * Public ad-rental timer handle; this class only stops it in destroy, when it is non-null.
     */
    public TimerManager.TimerObject tmAdRentalUse;
    /**
     * Epoch milliseconds when wait-rental tickets recharge, set in setData as now plus leftTime
     * seconds; the timer listener treats zero as no recharge pending and asks the activity to
     * certify instead.
     */
    private long rechargeDate = 0L;
    /**
     * Reset to -1 whenever setData shows the popup.
     */
    private int state = -1;
    /**
     * Coin balance, purchased plus free, from the latest coin-rental check; compared against the
     * chosen rental price before any coin is spent.
     */
    private int userCoin = 0;
    /**
     * Regular coin rental price; zero or less hides the coin rental button in setData.
     */
    private int rentalPrice = 0;
    /**
     * True for wait-for-free content; it controls the ticket and point rows in displayPopup and
     * picks which help text setData shows.
     */
    private boolean enableWaitRental = false;
    /**
     * Coin rental price used instead of rentalPrice while isEventFlg is set, both in the labels
     * and in the purchase request.
     */
    private int eventCoinRentalPrice = 0;
    /**
     * Chooses what a tap on the reward banner does: play a rental reward video when true,
     * otherwise open bannerRewardAppLink through a URL scheme.
     */
    private boolean rewardTypeVod = false;
    private String bannerRewardAppLink = "";
    /**
     * Released and cleared in destroy.
     */
    private TweenManager.TweenObject tweenObject = null;

    /**
     * Host callbacks; within this class useAdvertisement is sent after a reward video closes and
     * requestContent after a purchasecomplete event.
     */
    public interface DetailReadPopupCallBackListener {

        //認証依頼
        void requestCertification();

        //認証依頼理由説明表示
        void requestCertification(String desc);

        //コンテンツデータ更新
        void requestContent();

        //広告利用
        void useAdvertisement();
    }


    /**
     * Set by casting the constructor's context, so the view must be inflated inside a
     * DetailMainActivity or construction throws ClassCastException.
     */
    private DetailMainActivity mActivity;
    private ImageView mImageView;
    private ImageView mSaleImageView;
    private TextView mTextHistory;
    private TextView mNoticeTopRentalText;
    private TextView mNoticeTopPointText;
    private TextView mNoticeTopCoinText;
    private RelativeLayout mTitleRentalLayout;
    private TextView mTitleRentalText;
    private RelativeLayout mCoinRentalLayout;
    private TextView mCoinRentalText;
    private RelativeLayout mPointRentalLayout;
    private TextView mPointRentalText;
    private RelativeLayout mPurchaseLayout;
    private TextView mPurchaseText;
    private FrameLayout mRentalButtonMargin;
    private FrameLayout mCoinButtonMargin;
    private BannerImageView mBannerView;
    private BannerImageView mBannerDiscount;
    private TextView mTextHelp;
    private LinearLayout mRewardLayout;
    private RelativeLayout mRewardBannerBg;
    private ImageView mRewardBannerImage;
    private ImageView mRewardClose;


    /**
     * Inflates detail_read_popup into this view and looks up every child. The ticket, coin, point
     * and purchase buttons get this as their click listener here, while the reward banner and its
     * close button are wired only when setData shows a reward.
     */
    public DetailReadPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (DetailMainActivity) context;
        View v = inflate(getContext(), R.layout.detail_read_popup, null);
        addView(v);

        mImageView = (ImageView) v.findViewById(R.id.detail_popup_image);
        mSaleImageView = (ImageView) v.findViewById(R.id.detail_popup_sale_image);
        mTextHistory = (TextView) v.findViewById(R.id.detail_popup_renthistory_text);
        mNoticeTopRentalText = (TextView) v.findViewById(R.id.detail_popup_notice_top_titlerental);
        mNoticeTopPointText = (TextView) v.findViewById(R.id.detail_popup_notice_top_pointrental);
        mNoticeTopCoinText = (TextView) v.findViewById(R.id.detail_popup_notice_top_coin);
        mTitleRentalLayout = (RelativeLayout) v.findViewById(R.id.detail_popup_button_ticket_rental_layout);
        mTitleRentalText = (TextView) v.findViewById(R.id.detail_popup_button_rental_ticket_text);
        mTitleRentalLayout.setOnClickListener(this);
        mCoinRentalLayout = (RelativeLayout) v.findViewById(R.id.detail_popup_button_coin_rental_layout);
        mCoinRentalText = (TextView) v.findViewById(R.id.detail_popup_button_coin_rental_text);
        mCoinRentalLayout.setOnClickListener(this);
        mPointRentalLayout = (RelativeLayout) v.findViewById(R.id.detail_popup_button_point_rental_layout);
        mPointRentalText = (TextView) v.findViewById(R.id.detail_popup_button_point_rental_text);
        mPointRentalLayout.setOnClickListener(this);
        mPurchaseLayout = (RelativeLayout) v.findViewById(R.id.detail_popup_button_purchase_layout);
        mPurchaseText = (TextView) v.findViewById(R.id.detail_popup_button_purchase_text);
        mPurchaseLayout.setOnClickListener(this);

        mRentalButtonMargin = (FrameLayout) v.findViewById(R.id.detail_popup_button_margin_layout);
        // isStore holds its construction-time value here; setPopupType after construction changes
        // it, and displayPopup reapplies this visibility on each call.
        mRentalButtonMargin.setVisibility(isStore?GONE:VISIBLE);
        mCoinButtonMargin = (FrameLayout) v.findViewById(R.id.detail_popup_coin_button_margin_layout);
        mBannerView = (BannerImageView) v.findViewById(R.id.detail_banner_view);
        // Both banners start hidden; setData shows at most one of them, preferring the regular
        // banner over the discount banner.
        mBannerView.setVisibility(View.GONE);
        mBannerDiscount = (BannerImageView) v.findViewById(R.id.detail_discount_view);
        mBannerDiscount.setVisibility(View.GONE);
        mTextHelp = (TextView) v.findViewById(R.id.detail_popup_help);

        // A one-second timer whose completion runs timerListener; that field is already set here
        // because field initializers run before the constructor body. setData stops this timer
        // before reconfiguring.
        timerLeftTime = TimerManager.instance.create().setDuration(1000L).setListener(timerListener);

        mRewardLayout = (LinearLayout) v.findViewById(R.id.detail_reward_layout);
        mRewardBannerBg = (RelativeLayout) v.findViewById(R.id.detail_reward_banner_bg);
        mRewardBannerImage = (ImageView) v.findViewById(R.id.detail_reward_banner_image);
        mRewardClose = (ImageView) v.findViewById(R.id.detail_reward_close);
        mRewardLayout.setVisibility(View.GONE);

        // Listens for purchase completion from construction on; setData adds or removes this
        // listener again depending on whether the popup is shown.
        EventManager.instance.addEventListener("purchasecomplete", this, true);
        // onTouch returns false, so touches on this view are never consumed here.
        this.setOnTouchListener(this);
    }

    //広告視聴完了後の呼び出し　
    @Override
    public void onAdClose(boolean returnState, Bundle msgParams) {
        // Called after the reward video closes: the host is told the ad was used before the
        // completion is logged, and the popup is hidden at the end.
        if (mListener != null) {

            mListener.useAdvertisement();

        }
        // The Singular event carries user, title and article numbers as strings; any exception
        // from either log is printed and swallowed, so setVisibility(false) still runs.
        try {
            JSONObject jsonObj = new JSONObject();
            SingularEventUtillsKt.makeJsonObject(jsonObj,SingularEventLogKeyEnum.USER.getKeyName(),String.valueOf(GlobalInfoUser.userNo));
            SingularEventUtillsKt.makeJsonObject(jsonObj,SingularEventLogKeyEnum.TITLE_NO.getKeyName(),String.valueOf(titleNo));
            SingularEventUtillsKt.makeJsonObject(jsonObj,SingularEventLogKeyEnum.ARTICLE_NO.getKeyName(),String.valueOf(articleNo));
            SingularEventUtillsKt.sendCM(jsonObj);
            //facebook広告報酬獲得
            logRwd_completionEvent(String.valueOf(GlobalInfoUser.userNo),String.valueOf(titleNo),String.valueOf(articleNo));
        }catch (Exception e){
            e.printStackTrace();
        }

        setVisibility(false);
    }

    //広告報酬特設
    public void logRwd_completionEvent(String user,String titleno,String articleno){
        // Logs the Facebook app event rwd_completion with user, titleno and articleno string
        // parameters through a logger bound to the activity.
        Bundle params = new Bundle();
        params.putString("user",user);
        params.putString("titleno",titleno);
        params.putString("articleno",articleno);
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent("rwd_completion",params);
    }

    //Coin使用でレンタル購入
    private void buyContentUseCoinRental() {
        // Two calls in sequence: first fetch a coin-use token, then send the rental purchase with
        // that token. If the response lacks data or coinUseToken, nothing further happens and no
        // message is shown.
        ApiUtil.getIns().getCoinTokenUrl(new Api.IResponseListener() {
            @Override
            public void onComplete(String result, Object obj) {
                try {
                    JSONObject json = new JSONObject(result);
                    String coinUseToken = "";
                    if(json.has("data")){
                        if(json.getJSONObject("data").has("coinUseToken")){
                            coinUseToken = json.getJSONObject("data").getString("coinUseToken");
                            // The price sent matches the one shown and checked in onClick:
                            // eventCoinRentalPrice while isEventFlg is set, otherwise rentalPrice.
                            ApiUtil.getIns().purchaseArticleUseCoinRentalUrl(titleNo, articleNo, productNo, isEventFlg?eventCoinRentalPrice:rentalPrice, coinUseToken, isStore, new Api.IResponseListener() {
                                @Override
                                public void onComplete(String result, Object obj) {
                                    // After a successful rental the activity is asked to
                                    // re-certify, unless it is already finishing.
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.requestCertification();
                                    }
                                }
                                @Override
                                public void onError(ConnectState state, String errorCode, String errorMessage, Object obj) {
                                    // Purchase failures are handed to requestErrorCheck with the
                                    // server message.
                                    requestErrorCheck(errorMessage);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(ConnectState state, String errorCode, String errorMessage, Object obj) {
                // A token failure makes the activity reload the content instead of showing an
                // error.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.requestContent();
                }
            }
        });
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so normal touch and click handling
        // continues.
        return false;
    }

    /**
     * 商品の購入タイプを設定する
     * TRUE -> storeContentにする
     */
    public void setPopupType(boolean isResultPopup) {
        // Only stores the flag; setData and displayPopup read it on their next call, so it takes
        // effect once setData runs after it.
        this.isStore = isResultPopup;
    }

    // 残り時間文字地を取得する
    private String getTimeFormatRentLimit(long leftSecond) {
        // Splits leftSecond into whole days and the hour, minute and second remainders, then
        // formats only the largest non-zero unit. Hours and minutes are shown one higher than the
        // remainder, so 3700 seconds (1 h 1 m) shows 2 hours and 125 seconds (2 m 5 s) shows 3
        // minutes. 90061 seconds shows 1 day, and anything under a minute, including zero, shows 1
        // minute.
        StringBuilder ret = new StringBuilder();

        long days = TimeUnit.SECONDS.toDays(leftSecond);
        // Total hours minus those in whole days; 90061 seconds gives 25 - 24 = 1.
        long hours = TimeUnit.SECONDS.toHours(leftSecond) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(leftSecond));
        long minute = TimeUnit.SECONDS.toMinutes(leftSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(leftSecond));
        long seconds = TimeUnit.SECONDS.toSeconds(leftSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(leftSecond));
        if (days > 0) {
            ret.append(getResources().getString(R.string.detail_popup_left_date_day, days));
        } else if (hours > 0) {
            ret.append(getResources().getString(R.string.detail_popup_left_date_hour, hours+1 ));
        } else if (minute > 0) {
            ret.append(getResources().getString(R.string.detail_popup_left_date_min, minute+1));
        } else {
            ret.append(getResources().getString(R.string.detail_popup_left_date_min, 1));
        }
        return ret.toString();
    }

    /**
     * クリック・タッチイベント
     */
    @Override
    public void onClick(View v) {
        // Nothing is handled unless DrasaviaUtil.enableClickFastCheck(1000) passes. After that,
        // every button requires a network connection.
        if (DrasaviaUtil.enableClickFastCheck(1000)) {
            if (!NetworkState.getIns().isNetworkConnected()) {
                ToastUtil.show(R.string.network_connect_err_msg);
                return;
            }
            // Reward banner: rewardTypeVod and bannerRewardAppLink were captured by the last
            // setData call that showed a reward.
            if (v == mRewardBannerBg) {
                if (rewardTypeVod) {
                    //リワード動画再生
                    if (NetworkState.getIns().isNetworkConnected()) {
                        // Passes this as the reward listener, so onAdClose handles the completion.
                        VideoRewardUtil.showRental(titleNo, articleNo, this);
                    } else {
                        ToastUtil.show(R.string.network_connect_err_msg);
                    }
                } else {
                    //リワードリンクをURLスキームで開く
                    ActivityUtil.startUrlScheme(getContext(), bannerRewardAppLink);
                }
            } else if (v == mTitleRentalLayout) {
                //レンタル権消費
                rentalContent(true);
            } else if (v == mPointRentalLayout && enablePointRental) {
                //ポイント消費
                rentalPoint();
            } else if (v == mPurchaseLayout) {
                //購入リスエスト
                ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String result, Object obj) {
                        // Stores the fresh coin count globally, redraws the popup with it, then
                        // starts the purchase flow; any exception is printed and the purchase is
                        // not started.
                        try {
                            GlobalInfoUser.setCoinCnt(result);
                            displayPopup();
                            buyContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ConnectState state, String errorCode, String errorMessage, Object obj) {
                        ToastUtil.show(errorCode);
                    }
                });

                ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String result, Object obj) {
                        try {
                            GlobalInfoUser.setCoinCnt(result);
                            displayPopup();
                            buyContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ConnectState state, String errorCode, String errorMessage, Object obj) {
                        ToastUtil.showJsonMessage(errorCode);
                    }
                });

            } else if (v == mCoinRentalLayout) {


                //************* API 単発で処理 ***************//
                ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String result, Object obj) {
                        try {
                            // The balance is taken from this server response rather than from
                            // GlobalInfoUser, summing purchased and free coins; a missing key
                            // unboxes null, which is caught below, so no dialog appears.
                            Map<String, Integer> ret = IAPServiceProvider.setConsumeResult(result);
                            userCoin = ret.get("purchase") + ret.get("free");
                            // With 30 purchased + 20 free = 50 coins and a price of 60, the
                            // shortage dialog opens and leads to the coin shop. With a price of 50
                            // or less, the confirm dialog shows the price and its button starts
                            // buyContentUseCoinRental.
                            if ((isEventFlg?eventCoinRentalPrice:rentalPrice) > userCoin) {
                                PopupDialog.create(getContext()).setEnableCancel(false, true, true)
                                .setContentText(R.string.detail_popup_notice_open)
                                .setButton(R.string.detail_popup_button_open, new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        NClickUtil.nclick("tw.DetailPurchase.PurchaseDialog.ToBuy", titleNo + "", articleNo + "", "");
                                        ActivityUtil.startActivityWebviewForPurchase(getContext());
                                    }
                                }).setButtonCancle(new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                NClickUtil.nclick("tw.DetailPurchase.PurchaseDialog.Cancel", titleNo + "", articleNo + "", "");
                                            }
                                        }).show();
                            } else {
                                PopupDialog.create(getContext()).setEnableCancel(false, true, true)
                                    .setContent(getResources().getString(R.string.detail_popup_notice_buy, (isEventFlg?eventCoinRentalPrice:rentalPrice)))
                                    .setButton(R.string.detail_popup_button_buy, new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            NClickUtil.nclick("tw.DetailPurchase.RentalCoinBT", titleNo + "", articleNo + "", "");
                                            buyContentUseCoinRental();
                                        }
                                    }).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ConnectState state, String errorCode, String errorMessage, Object obj) {
                        ToastUtil.showJsonMessage(errorCode);
                    }
                });
                //************* API 単発で処理 ***************//

            } else if (v == mRewardClose) {
                // Snoozes the reward banner: intervalRewardAD is multiplied by 1000 into
                // milliseconds, so 3600 stores a time one hour ahead under rewardinterval in
                // setting.dat.
                long time = System.currentTimeMillis() + 1000 * DrasaviaState.intervalRewardAD;
                PreferenceManager.instance.pref("setting.dat").setLong("rewardinterval", time).save();
                mRewardLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Boolean overload of setVisibility: true shows the view, false removes it from layout with
     * GONE.
     */
    public void setVisibility(boolean isVisibility) {
        this.setVisibility(isVisibility ? VISIBLE : GONE);
    }

    /**
     * 設定済み表示データを設定?
     */
    public void setData(ContentListVO contentData) {
        // Stops the previous article's countdown before reconfiguring; any exception is printed
        // and setup continues.
        try {
            timerLeftTime.stop(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decides whether the article is still locked. Store items check getEnableContent(),
        // comics are unlocked by getEnableContent(true) or by Constant.isDownLoadDetail, and
        // everything else by getEnableContent(false).
        boolean showPopup = true;
        if(isStore){
            //store 購入の場合
            showPopup = !contentData.getEnableContent();
        }else if(isComic){
            //コミコの場合
            if(contentData.getEnableContent(true) || Constant.isDownLoadDetail){
                showPopup = false;
            }else{
                showPopup = true;
            }
        }else{
            showPopup = !contentData.getEnableContent(false);
        }

        // Locked path: copies identifiers and every price into fields, hides the optional views,
        // then rebuilds each section before displayPopup.
        if(showPopup){
            state = -1;
            DefaultImageLoader.getInstance().displayImage(contentData.articleThm, mImageView);

            titleNo = contentData.titleNo;
            articleNo = contentData.articleNo;
            productNo = contentData.productNo;

            price = contentData.price;

            rentalPrice = contentData.purchaseRentalValue;
            isEventFlg = contentData.isEventFlg;
            eventPrice = contentData.eventPrice;
            eventCoinRentalPrice = contentData.eventCoinRentalPrice;

            pointPrice = contentData.pointPrice;

            mBannerView.setVisibility(GONE);
            mBannerDiscount.setVisibility(GONE);
            mTextHistory.setVisibility(GONE);
            mTextHelp.setVisibility(GONE);
            mRewardLayout.setVisibility(GONE);

            //レンタールフラグ設定
            if (enableWaitRental = contentData.isWaitContent) {
                // leftTime is in seconds: 3600 puts rechargeDate one hour after now, in epoch
                // milliseconds.
                rechargeDate = new Date().getTime() + (contentData.leftTime * 1000l);
                // Ticket rental is possible if either the regular or the event ticket count is
                // positive; with none, enableRechargeTime is called.
                enableTitleRental = (contentData.currentRentCount > 0 || contentData.currentEventRentCount > 0);
                enablePointRental = contentData.isRentPoint;

                if(!enableTitleRental){
                    enableRechargeTime();
                }
            }
            //チケットカウント
            countTitleRental = contentData.currentRentCount + contentData.currentEventRentCount;
            //チケット履歴フラグ設定
            hasRentalHistory = contentData.rentHistoryFlag;
            //チケット履歴の日付設定
            if (hasRentalHistory) {
                rentalHistoryDate = StringUtil.getDate(contentData.rentHistoryTime);
            }
            //チケット履歴テキスト設定
            if (hasRentalHistory) {
                mTextHistory.setText(getResources().getString(R.string.detail_popup_rent_history, rentalHistoryDate));
                mTextHistory.setVisibility(VISIBLE);
        }

            //コンテンツヘルプURL設定とテキスト設定
            describeURL = contentData.keyDescUrl;
            // keyDescUrl must not be null here; an empty value hides the help link.
            visibleDescribe = !describeURL.isEmpty();
            mTextHelp.setVisibility(GONE);
            if (!describeURL.isEmpty()) {
                // Wait-rental content gets the ticket help text and other content the coin help
                // text, underlined over its full length.
                SpannableString textHelp = new SpannableString(getResources().getString(enableWaitRental ? R.string.detail_popup_help : R.string.detail_popup_help_coin));
                textHelp.setSpan(new UnderlineSpan(), 0, textHelp.length(), 0);
                mTextHelp.setText(textHelp);
                mTextHelp.setVisibility(VISIBLE);
                // The lambda captures this contentData, so the help dialog opens the URL from the
                // call that set it.
                mTextHelp.setOnClickListener(v -> {
                   try {
                       DialogActivity.startActivity(mActivity, WebViewDialogFragment.newInstance(contentData.keyDescUrl, false), false, true);
                   }catch (Exception e){
                       e.printStackTrace();
                   }
                });
            }
            //チケット期限理設定
            mTitleRentalText.setText(getResources().getString(R.string.detail_popup_ticket_read_button, getTimeFormatRentLimit(contentData.possibleTime)));

            //購入コイン設定
            if (isEventFlg) {
                // Event articles show eventPrice with the sale badge, others show price without
                // it.
                mPurchaseText.setText(getResources().getString(R.string.detail_popup_read, eventPrice));
                mSaleImageView.setVisibility(VISIBLE);
            } else {
                mPurchaseText.setText(getResources().getString(R.string.detail_popup_read, price));
                mSaleImageView.setVisibility(GONE);
            }
            //コインレンタル
            //coinRentalPriceがゼロの場合はコインでレンタル出来ほい
            if(rentalPrice>0){
                // Visibility depends on rentalPrice even for events, while the label shows
                // eventCoinRentalPrice when isEventFlg is set.
                mCoinRentalLayout.setVisibility(VISIBLE);
                mCoinRentalText.setText(getResources().getString(R.string.event_coin_rental_price_info, isEventFlg?eventCoinRentalPrice:rentalPrice, getTimeFormatRentLimit(contentData.possibleTime)));
            }else{
                // The margin beside the coin button is removed along with the button.
                mCoinButtonMargin.setVisibility(GONE);
                mCoinRentalLayout.setVisibility(GONE);
            }
            //ポイントレンタル
            //pointPriceがゼロの場合はポイントでレンタル出来ほい
            if(pointPrice>0){
                // Shown when pointPrice is positive, labelled with that price and the rental
                // period.
                mPointRentalLayout.setVisibility(VISIBLE);
                mPointRentalText.setText(getResources().getString(R.string.detail_popup_point_read_button, pointPrice, getTimeFormatRentLimit(contentData.possibleTime)));
            }else{
                mRentalButtonMargin.setVisibility(GONE);
                mPointRentalLayout.setVisibility(GONE);
            }

            // Only one banner is shown, and the regular banner wins when both flags are set;
            // because visibility is set last, a setup failure leaves the banner hidden.
            if (contentData.visibleBanner) {
                try {
                    mBannerView.init();
                    mBannerView.setBanner(contentData.bannerUrl, "", contentData.bannerLink);
                    mBannerView.setVisibility(VISIBLE);
                }catch (Exception e){
                }
            }else if (contentData.visibleDiscountBanner) {
                //割引セール
                try {
                    mBannerDiscount.init();
                    mBannerDiscount.setBanner(contentData.bannerDiscountUrl, "", contentData.bannerDiscountLink);
                    mBannerDiscount.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Reward banners never appear on store popups.
            if(contentData.visibleRewardBanner && !isStore){
                if (contentData.rewardTypeVod) {
                    DefaultImageLoader.getInstance().displayImage(contentData.bannerRewardVodUrl, mRewardBannerImage);
                } else {
                    DefaultImageLoader.getInstance().displayImage(contentData.bannerRewardAppUrl, mRewardBannerImage);
                }
                try {
                    String rewardBgColor = contentData.rewardTypeVod?contentData.bannerRewardVodColor:contentData.bannerRewardAppColor;
                    // Accepts colours with or without a '#': 'ff8800' becomes '#ff8800'. An
                    // unparseable value is printed and the background left unchanged.
                    int bgColor = Color.parseColor(rewardBgColor.contains("#")?rewardBgColor:"#"+rewardBgColor);
                    mRewardBannerBg.setBackgroundColor(bgColor);

                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Saved for onClick, which reads them when the banner is tapped.
                rewardTypeVod = contentData.rewardTypeVod;
                bannerRewardAppLink = contentData.bannerRewardAppLink;

                mRewardBannerBg.setOnClickListener(this);
                mRewardClose.setOnClickListener(this);
                // Fades the banner in from alpha 0 to 1 while moving Y from 80 to 0 over 500 ms,
                // playing once.
                TweenManager.instance.create(true).setTarget(mRewardBannerBg)
                        .setDuration(500)
                        .setAlpha(0, 1)
                        .setY(80, 0)
                        .setOneShot(true)
                        .setInterpolator(new Tween.QuintEaseIn())
                        .start();
                // Asks whether a rental reward video is ready for this title and article, with
                // this as the listener.
                VideoRewardUtil.isPreparedRental(titleNo, articleNo, this);
                mRewardLayout.setVisibility(VISIBLE);
            }

            // Runs after all fields are set, since displayPopup reads them.
            this.displayPopup();

            // Both listeners are active only while the popup is shown; loadPurchaseData is called
            // after they are added.
            EventManager.instance.addEventListener("purchasecomplete", this);
            EventManager.instance.addEventListener("settingpointcountforuserinfo", this);
            GlobalInfoUser.loadPurchaseData();
        }else{
            // Unlocked path: stops listening, records the identifiers, logs reading history for
            // non-store content and may schedule a local push.
            EventManager.instance.removeEventListener("purchasecomplete", this);
            EventManager.instance.removeEventListener("settingpointcountforuserinfo", this);

            titleNo = contentData.titleNo;
            articleNo = contentData.articleNo;

            EnumContentType contentType = null;
            if(isStore){
                contentType = EnumContentType.STORE;
            }else{
                contentType = EnumContentType.MANGA;
                ApiUtil.getIns().setContentHistory(titleNo, articleNo);
            }
            try {
                // A push is registered only while currentRentCount is below maxRentCount and
                // leftTime is positive; the subtitle stl is used as the push title unless it is
                // empty.
                if(contentData.currentRentCount < contentData.maxRentCount && contentData.leftTime > 0){
                    String title = contentData.stl.isEmpty() ? contentData.title : contentData.stl;
                    LocalPushReceive.registerPush(titleNo, title, contentData.leftTime, contentType);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // Applied last, so both paths end with the popup shown exactly when showPopup is true.
        setVisibility(showPopup);
    }

    /**
     * Releases and clears the countdown timer and the tween, drops the host listener, stops the
     * ad-rental timer, and unregisters both event listeners.
     */
    public void destroy() {
        //イベント削除
        if(timerLeftTime != null){
            timerLeftTime.destroy();
            timerLeftTime = null;
        }
        if(tweenObject != null){
            tweenObject.destroy();
            tweenObject = null;
        }
        mListener = null;
        if (tmAdRentalUse != null) {
            tmAdRentalUse.stop(false);
        }
        if(timerLeftTime != null){
            timerLeftTime.stop(false);
        }
        // Removes both listeners whichever path setData took last.
        EventManager.instance.removeEventListener("purchasecomplete", this);
        EventManager.instance.removeEventListener("settingpointcountforuserinfo", this);
    }

    /**
     * Refreshes the popup on purchasecomplete, whose payload is the new total coin count, and on
     * settingpointcountforuserinfo. A purchasecomplete payload that is not an Integer skips the
     * refresh silently, but the host is still asked to reload content.
     */
    @Override
    public void onEventListener(String eventType, Object eventData) {
        if (eventType == "purchasecomplete") {
            try {
                GlobalInfoUser.totalCoinCnt = (Integer) eventData;
                displayPopup();
            } catch (Exception e) {

            }
            if (mListener != null) {
                mListener.requestContent();
            }

        }else if(eventType == "settingpointcountforuserinfo"){
            displayPopup();
        }
    }


    
    
	/*-----------------------------------------------

		Layout

	---------------------------------------------*/

    private TimerManager.TimerListener timerListener = new TimerManager.TimerListener() {
        // Runs when timerLeftTime completes: while rechargeDate is still zero the activity is
        // asked to re-certify; otherwise enableRechargeTime is called again.
        @Override
        public void onComplete(int repeat) {
            if (rechargeDate == 0) {
                mActivity.requestCertification();
            } else {
                enableRechargeTime();
            }
        }
    };

    /**
     * Greys a view by drawing it through a hardware layer whose paint has zero colour saturation;
     * passing false drops the layer and restores normal colours.
     */
    private void setGreyscale(View view, boolean isGreyscale) {
        if (isGreyscale) {
            // Create a paint object with 0 saturation (black and white)
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            Paint greyPaint = new Paint();
            greyPaint.setColorFilter(new ColorMatrixColorFilter(cm));
            // Create a hardware layer with the grey paint
            view.setLayerType(View.LAYER_TYPE_HARDWARE, greyPaint);
        } else {
            // Remove the hardware layer
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Recomputes the top counters and the ticket, point and purchase buttons from the current
     * fields and GlobalInfoUser, so it can run again after any balance change. Ticket and point
     * rows appear only for wait-rental, non-store content. A point button stays visible but greyed
     * and unclickable when pointPrice exceeds the user's points, e.g. 50 needed with 30 held.
     */
    private void displayPopup() {
        mNoticeTopRentalText.setVisibility(enableWaitRental ? View.VISIBLE : View.GONE);
        mNoticeTopPointText.setVisibility((enableWaitRental && !isStore) ? View.VISIBLE : View.GONE);
        // The coin total is shown in every case, formatted with the default locale's grouping,
        // e.g. 12345 as 12,345 in an English locale.
        mNoticeTopCoinText.setText(NumberFormat.getInstance().format(GlobalInfoUser.totalCoinCnt));
        mRentalButtonMargin.setVisibility(isStore?GONE:VISIBLE);
        if (enableWaitRental) {
            mNoticeTopRentalText.setText(countTitleRental + "");
            mNoticeTopPointText.setText(NumberFormat.getInstance().format(GlobalInfoUser.pointCnt));
            if (!isStore) {
                boolean pointEnable = enablePointRental;
                if (enablePointRental) {
                    mPointRentalLayout.setVisibility(VISIBLE);
                    if (enablePointRental && pointPrice > GlobalInfoUser.pointCnt) {
                        pointEnable = false;
                    }
                    mPointRentalLayout.setBackgroundResource(pointEnable ? R.drawable.btn_orange : R.drawable.btn_g80);
                    mPointRentalLayout.setClickable(pointEnable);
                    setGreyscale(mPointRentalLayout, !pointEnable);
                } else {
                    mRentalButtonMargin.setVisibility(GONE);
                    mPointRentalLayout.setVisibility(GONE);
                }

                mTitleRentalLayout.setVisibility(VISIBLE);
                // Without tickets the ticket button stays visible, with the grey background and
                // not clickable.
                mTitleRentalLayout.setBackgroundResource(enableTitleRental ? R.drawable.btn_blue : R.drawable.btn_g80);
                mTitleRentalLayout.setClickable(enableTitleRental);
            } else {
                mTitleRentalLayout.setVisibility(GONE);
                mPointRentalLayout.setVisibility(GONE);
            }

        } else {
            mTitleRentalLayout.setVisibility(GONE);
            mPointRentalLayout.setVisibility(GONE);
        }
        // As a zero rentalPrice or pointPrice hides its rental, a zero price (rented only) hides the purchase.
        mPurchaseLayout.setVisibility(price > 0 ? View.VISIBLE : View.GONE);
        mPurchaseText.setText(getResources().getString(R.string.detail_popup_read, price));
    }



    /**
     * Reward-video callbacks other than onAdClose need no action here.
     */
    @Override
    public void onAdRequest(Bundle ma_vraid) {
    }

    @Override
    public void onAdVideoStart(Bundle ma_vraid) {
    }

    @Override
    public void onAdVideoFinish(Bundle ma_vraid) {
    }

    @Override
    public void onShowClick(Bundle ma_vraid) {

    }
}
