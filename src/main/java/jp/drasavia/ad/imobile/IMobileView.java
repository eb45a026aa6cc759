/*
 * Shows i-mobile inline ads inside a view group that stays hidden until the SDK reports the ad has
 * finished showing. The static `showAd` method hides the target, registers and starts the spot,
 * requests display into the target and attaches a listener. That listener reveals the container on
 * completion and hides it on failure. An `IMobileView` instance remembers the activity and spot id
 * from `load`. It calls `showAd` again whenever it is re-attached to a window and the SDK says the
 * spot can show.
 */
package jp.drasavia.ad.imobile;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class IMobileView extends RelativeLayout {

	// -----------------------------------------------------------------------------------
	// 基本メソッド
	// -----------------------------------------------------------------------------------
	static public void showAd(Activity activity,String spotId,final ViewGroup viewGroup)
	{
		// Hidden first so an empty or failed spot takes no space. Only `onAdShowCompleted` makes
		// it visible again.
		viewGroup.setVisibility(View.GONE);

		/** imobile用スポット登録 */
		ImobileSdkAd.registerSpotInline(
				activity,
				"YOUR_PUBLISHER_ID",
				"YOUR_MEDIA_ID",
				spotId);

		/** サーバ情報取得開始 */
		ImobileSdkAd.start(spotId);

		/** 登録したスポットIDを指定して広告表示 */
		ImobileSdkAd.showAd(activity,  spotId, viewGroup, true);

		/** 各種リスナ */
		ImobileSdkAd.setImobileSdkAdListener(spotId,
				new ImobileSdkAdListener() {
					/** 広告表示準備に失敗した */
					@Override
					public void onFailed(FailNotificationReason reason) {
						// Failure to prepare the ad keeps the container collapsed.
						super.onFailed(reason);
						viewGroup.setVisibility(View.GONE);
					}

					/** 広告の表示が完了した */
					@Override
					public void onAdShowCompleted() {
						super.onAdShowCompleted();
						// Visible only once the SDK reports the ad fully shown.
						viewGroup.setVisibility(View.VISIBLE);
					}
				});
	}

	public IMobileView(Context context) {
		super(context);

		initView();
	}
	
	public IMobileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	private Activity mActivity;
	private String mSpotId;

	private void initView(){
		// Wraps its content and centres the ad inside.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);

		// Children of the ad view cannot take focus.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * 
	 * @brief
	 * @param spotId
	 *            imobileのスポットID
	 */
	public void load(Activity activity ,String spotId) {
		// Kept so `onAttachedToWindow` can repeat the same request after the view is detached and
		// re-attached.
		mActivity = activity;
		mSpotId = spotId;

		showAd(activity,spotId,this);
	}

	public void reset() {
		this.removeAllViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			// `mActivity` is null until `load` runs, which skips the call. Exceptions from the
			// check or from `showAd` are swallowed.
			if(mActivity != null && !mSpotId.isEmpty() && ImobileSdkAd.isShowAd(mSpotId))
			{
				showAd(mActivity, mSpotId, this);
			}
		} catch (Exception e) {
		}
	}

}
