/*
 * Holds the state of a read popup (title, article, product, prices, rental flags) and runs the
 * rental, point-rental and coin-purchase requests through ApiUtil. Its fields are protected and
 * are filled in by code outside this class before these methods are called. A successful request
 * tells the optional listener to requestCertification. A failed request shows the error message
 * and passes the server body to requestErrorCheck, which asks the listener to requestContent when
 * the result code is 440. enableRechargeTime polls once a second until the wait-rental recharge
 * time has passed, then requests certification.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;

import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.FacebookEventTrakingUtilsKt;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

public class DetailReadPopupController extends FrameLayout {

	protected boolean isComic = true;
	protected boolean isStore = false;
	protected int titleNo = 0;
	protected int articleNo = 0;
	protected int productNo = 0;
	protected int price = 0;
	protected int costPrice = 0;
	protected int eventPrice = 0;
	protected int pointPrice = 0;
	protected boolean isEventFlg = false;
	
	protected boolean hasRentalHistory = false;
	protected boolean enableWaitRental = false;
	protected int countTitleRental = 0;
	protected boolean isPrior = false;
	protected boolean isEvent = false;
	protected boolean isRewardDrasaviaAD = false;
	protected String rewardDrasaviaAdID = "";
	protected boolean isTitleRentalAD = false;
	protected boolean enableTitleRental = false;
	protected boolean enableRewardRental = false;
	protected boolean enablePointRental = false;
	protected boolean enableStorePreview = false;
	protected boolean visibleImageBanner = false;
	protected boolean visibleCAReward = false;
	protected String rewardBannerURL = "";
	protected boolean visibleDescribe = false;
	protected String describeURL = "";
	
	protected String rentalHistoryDate;
	protected long rechargeDate = 0;
	protected TimerManager.TimerObject timerLeftTime;
	
	protected DetailReadPopupView.DetailReadPopupCallBackListener mListener = null;
	
	/**
	 * The listener may stay null; every callback below checks it before use.
	 */
	public void setDetailReadPopupCallBackLitener(DetailReadPopupView.DetailReadPopupCallBackListener listner){
		mListener = listner;
	}
	
	public DetailReadPopupController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A parse failure is only printed. The toast from the raw data is still shown in every case,
	 * whether or not the JSON parsed or the code was 440.
	 */
	protected void requestErrorCheck(String data){
		try {
			JSONObject json = new JSONObject(data);
			if(JSONUtil.has(json, "result")){
				int result = json.optInt("result");
				if(result == 440 && mListener != null){
					mListener.requestContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToastUtil.showJsonMessage(data);
	}
	/**
	 * Does nothing unless enableWaitRental is set. The same timer object is created once and
	 * restarted on each tick.
	 */
	protected void enableRechargeTime(){
		if(enableWaitRental){
			final Date date = new Date();
			// Integer division truncates, so 900 ms left gives 0 and clears rechargeDate at once.
			// A rechargeDate of 0 gives a negative value and stays 0.
			int leftSec = (int)((rechargeDate - date.getTime()) / 1000);
			if(leftSec <= 0){
				rechargeDate = 0;
			}
			if(timerLeftTime == null){
				timerLeftTime = TimerManager.instance.create()
						.setDuration(1000)
						.setListener(new TimerManager.TimerListener() {
							@Override
							public void onComplete(int display_count) {
								// A rechargeDate still set means time remains, so the method
								// re-enters to re-check and restart the timer. Once it reads 0,
								// certification is requested instead.
								if(rechargeDate == 0){
									if(mListener != null){
										mListener.requestCertification();
									}
								}else{
									enableRechargeTime();
								}
							}
						});
			}
			timerLeftTime.start();
		}
	}
	
	/**
	 * Only a point rental triggers requestCertification on success. The click log is sent for both
	 * kinds. Exceptions from the listener are caught so they stay out of the network callback.
	 */
	public void rentalContent(final boolean isRentalPoint){
		ApiUtil.getIns().useKeyUrl(titleNo, articleNo, productNo, isStore, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String errMsg, String info,
					Object tag) {
				ToastUtil.show(errMsg);
				requestErrorCheck(info);
			}
			@Override
			public void onComplete(String result, Object tag) {
				NClickUtil.nclick("tw.DetailPurchase.RentalBT", titleNo+"", articleNo+"", "");
				
				if(isRentalPoint && mListener != null){
					try {
						mListener.requestCertification();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	protected void rentalPoint() {
		// With too few points no dialog appears and nothing else happens.
		if(pointPrice <= GlobalInfoUser.pointCnt) {
			PopupDialog.create(getContext()).setEnableCancel(false, true, true)
			.setContent(getResources().getString(R.string.detail_popup_notice_rental, pointPrice))
			.setButton(R.string.detail_popup_button_rental, v -> {
				// The request is sent only when the confirm button is tapped, not when the dialog
				// opens.
				ApiUtil.getIns().usePointRentalUrl(titleNo, articleNo, productNo, pointPrice, isComic, new Api.IResponseListener() {
                    @Override
					public void onError(ConnectState state, String errMsg, String info,
						Object tag) {
                        ToastUtil.show(errMsg);
                        requestErrorCheck(info);
                    }
                    @Override
					public void onComplete(String result, Object tag) {
                        if(mListener != null){
                            try {
								mListener.requestCertification();
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }
                    }
                });
			}).show();
		}
	}
	
	protected void buyContent() {
		// The event price replaces the normal one when isEventFlg is set. For example, eventPrice
		// 30, price 50 and 40 coins gives 30 ≤ 40, which leads to the buy-confirm dialog.
		int price = isEventFlg ? eventPrice : this.price;
			if(price > GlobalInfoUser.totalCoinCnt){
				// Not enough coins: the dialog leads to the purchase web view, and each button
				// logs its own click.
				PopupDialog.create(getContext()).setEnableCancel(false, true, true)
						.setContentText(R.string.detail_popup_notice_open)
						.setButton(R.string.detail_popup_button_open, new OnClickListener() {
							@Override
							public void onClick(View v) {
								NClickUtil.nclick("tw.DetailPurchase.PurchaseDialog.ToBuy", titleNo+"", articleNo+"", "");
								ActivityUtil.startActivityWebviewForPurchase(getContext());
							}
						})
						.setButtonCancle(v -> {
							NClickUtil.nclick("tw.DetailPurchase.PurchaseDialog.Cancel", titleNo+"", articleNo+"", "");
						})
					.show();
			}else{
				PopupDialog.create(getContext()).setEnableCancel(false, true, true)
				.setContent(getResources().getString(R.string.detail_popup_notice_buy, isEventFlg ? eventPrice : price))
				.setButton(R.string.detail_popup_button_buy, v -> {
					NClickUtil.nclick("tw.DetailPurchase.PurchaseBT", titleNo+"", articleNo+"", "");
					// Purchasing takes two steps: first fetch a coinUseToken, then call
					// purchaseContent with it. A failure in the first step goes straight to
					// requestContent without requestErrorCheck.
					ApiUtil.getIns().getPurchasePublishInfo(new Api.IResponseListener() {
                        @Override
						public void onError(ConnectState state, String errMsg, String info, Object tag) {
                            ToastUtil.show(errMsg);
                            if(mListener != null){
                                mListener.requestContent();
                            }
                        }
                        @Override
						public void onComplete(String result, Object tag) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // If "data" or "coinUseToken" is missing, the flow ends silently
                                // with no purchase and no message.
                                if(json.has("data")){
                                    JSONObject dataObject = json.getJSONObject("data");
                                    if(dataObject.has("coinUseToken")) {
                                        String coinUseToken = dataObject.getString("coinUseToken");
                                        // DetailReadPopupController.this.price reaches the field
                                        // because the local price above hides it.
                                        ApiUtil.getIns().purchaseContent(titleNo, articleNo, productNo, DetailReadPopupController.this.price, coinUseToken, isStore, isComic, new Api.IResponseListener() {
											@Override
                                            public void onError(ConnectState state, String errMsg, String info, Object tag) {
                                                ToastUtil.show(errMsg);
                                                requestErrorCheck(info);
                                            }
                                            @Override
                                            public void onComplete(String result, Object tag) {
                                                if(mListener != null) {
                                                    mListener.requestCertification();
                                                }
												// The cart event is logged after the listener call,
												// and it runs even when no listener is set.
												FacebookEventTrakingUtilsKt.faceBookAddedToCartEventLog(getContext(), titleNo, DetailReadPopupController.this.price);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
				}).show();
			}
	}
}
