/*
 * Wraps a Five SDK custom-layout ad in a vertical LinearLayout. A static, run-once `init`
 * configures the SDK with three formats, sets test mode from the debug flag, turns sound off and
 * loading on. Every `load` call invokes `init`, so callers need not initialize first. The `load`
 * overloads all reach one method, which picks a width, builds a `FiveAdCustomLayout` and requests
 * an ad. It adds that layout as a child only if it reports LOADED right after `loadAd`. `reset`
 * removes added ad views, and `FiveADListener` is a default listener that logs each callback and,
 * in debug mode, toasts on load and on error.
 */
package jp.drasavia.ad.five;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;

import java.util.EnumSet;

import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

public class FiveADView extends LinearLayout {

	/**
	 * Process-wide flag, set only after every SDK setup call returns, so an exception part-way
	 * leaves it false and the next `init` call repeats the setup.
	 */
	private static boolean initFiveAD = false;
	public static void init(String appId)
	{
		// Any exception from SDK setup is swallowed, so callers get no signal that initialization
		// failed.
		try {
			if(!initFiveAD){
			    FiveAdConfig config = new FiveAdConfig(appId);
			    // The SDK is configured for only these three formats.
			    config.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL_PORTRAIT,FiveAdFormat.CUSTOM_LAYOUT,FiveAdFormat.W320_H180 );
			    // Test mode follows the app's debug logging flag.
			    config.isTest = DebugLog.isDebugMode;
			    // Initialized with the application instance from BaseDrasaviaApplication rather
			    // than the context passed to `load`.
			    FiveAd.initialize(BaseDrasaviaApplication.getIns(), config);
			    FiveAd.getSingleton().enableSound(false);
				FiveAd.getSingleton().enableLoading(true );
			    initFiveAD = true;
			}
		} catch (Exception e) {
		}
	}

	// -----------------------------------------------------------------------------------
	// フレームワーク
	// -----------------------------------------------------------------------------------
	public FiveADView(Context context) {
		super(context);

		initView();
	}
	public FiveADView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}
	private void initView(){
		// With these params the width is MATCH_PARENT (-1), so `load` uses its display-size
		// fallback unless a parent has replaced the params with a real pixel width.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
	}

	// -----------------------------------------------------------------------------------
	// 基本メソッド
	// -----------------------------------------------------------------------------------
	public boolean load(Context context, String appId, String size)
	{
		// Empty big and middle sizes and no listener, so SDK events go unobserved.
		return load(context, appId, size , "", "", null);
	}

	public boolean load(Context context, String appId, String size, String bigSize, String middleSize)
	{
		return load(context, appId, size , bigSize, middleSize, null);
	}

	public boolean load(Context context,String appId, String size,String bigSize, String middleSize,FiveADListener l) {
		// The display width serves as the fallback ad width.
		return load(context, appId, size , DisplayUtil.getDiscplayWidth(context),bigSize, middleSize, l);
	}

	/**
	 * レイアウト幅が100より大きければその幅、そうでなければdisplaySizeで広告を読み込む
	 */
	public boolean load(Context context,String appId, String keySize , int displaySize,String bigSize, String middleSize,FiveADListener l) {
		// Any exception, including a null `getLayoutParams()`, ends here and the method returns
		// false.
		try {
			init(appId);

			// Visibility is set before the outcome is known, so the view stays visible even when
			// no ad is added.
			setVisibility(VISIBLE);

			// Examples: width 300 gives 300. Width 80, -1 (MATCH_PARENT) or -2 (WRAP_CONTENT)
			// gives `displaySize`. `bigSize` and `middleSize` are not used in this method.
			int size = getLayoutParams().width > 100 ? getLayoutParams().width : displaySize;
			FiveAdCustomLayout customLayout = new FiveAdCustomLayout(context, keySize , size);
			if(l != null){
				customLayout.setListener(l);
			}
			customLayout.loadAd();
			DebugLog.v("@@@@AD  FiveADListener " ,customLayout.getState() , keySize );

			// The state is read synchronously right after `loadAd`. A layout that is not LOADED at
			// this moment is never added, and the method returns false.
			if(customLayout.getState() == FiveAdState.LOADED){
				addView(customLayout);

				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}


	public void reset() {
		// Drops every child, including ad layouts from earlier successful loads; visibility is
		// left as it was.
		this.removeAllViews();
	}

	/**
	 * Listener handed to `load` by callers that want SDK events logged. Only load and error also
	 * show a toast, and only in debug mode.
	 */
	public static class FiveADListener implements FiveAdListener
	{

		@Override
		public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdLoad " + fiveAdInterface.getSlotId());
			if(DebugLog.isDebugMode){
				ToastUtil.show("FIVE onFiveAdLoad");
			}
		}

		@Override
		public void onFiveAdError(FiveAdInterface fiveAdInterface, ErrorCode errorCode) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdError " + fiveAdInterface.getSlotId(),errorCode );
			if(DebugLog.isDebugMode){
				ToastUtil.show("FIVE onFiveAdError " + fiveAdInterface.getSlotId() + " : "+errorCode);
			}
		}

		@Override
		public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdClick " + fiveAdInterface.getSlotId());
		}

		@Override
		public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdClose " + fiveAdInterface.getSlotId());
		}

		@Override
		public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdStart " + fiveAdInterface.getSlotId());
		}

		@Override
		public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdPause " + fiveAdInterface.getSlotId());
		}

		@Override
		public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdResume " + fiveAdInterface.getSlotId());
		}

		@Override
		public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdViewThrough " + fiveAdInterface.getSlotId());
		}

		@Override
		public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdReplay " + fiveAdInterface.getSlotId());
		}

	};

}
