/*
 * Shows a coin-spending "cheer" panel over an episode and runs the purchase flow for it. Taps on
 * the three amount buttons first check the network and the cached coin balance in GlobalInfoUser.
 * A confirmed amount then goes through two chained API calls: the first fetches a coin-use token,
 * and the second spends the coins with that token. A successful spend broadcasts
 * "cheercoincomplete" through EventManager, and this same view receives it and plays the support
 * effect. The constructor registers four EventManager listeners, so destroy() must be called to
 * remove them.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.detail.item.tail.DetailSupportEffectView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailCheerView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, EventManager.IEventListener{
	/**
	 * Title and article numbers sent with each spend. They start as the hosting Activity's
	 * "titleNo"/"articleNo" intent extras (-1 when absent), and setData() overwrites them.
	 */
	private int titleIndex = 0;
	private int articleIndex = 0;
	/**
	 * Default amounts of 1, 10 and 100 coins apply only until setData() copies the per-content
	 * values from ContentListVO.
	 */
	public int cheerValue1 = 1;
	public int cheerValue2 = 10;
    public int cheerValue3 = 100;

	private TextView		mCarryCoinText, mCheerBtn1, mCheerBtn2, mCheerBtn3, mCheerTxt1, mCheerTxt2, mCheerTxt3;
    private RelativeLayout  mLayoutDimbox;
    private LinearLayout    mLayoutMain;
	private DetailSupportEffectView mSupportEffectView;

	public DetailCheerView(Context context, AttributeSet attrs){
		super(context, attrs);
		// The view is kept GONE while the child layout is inflated and bound, then set VISIBLE
		// again at the end of the constructor.
		this.setVisibility(View.GONE);

		// Only an Activity context carries an intent, so other contexts leave both indexes at 0.
		if(context instanceof Activity){
			Activity act = (Activity)context;
			titleIndex = act.getIntent().getIntExtra("titleNo", -1);
			articleIndex = act.getIntent().getIntExtra("articleNo", -1);
		}

		View layout = View.inflate(getContext(), R.layout.detail_cheer_view, null);
		addView(layout);
        mLayoutDimbox = (RelativeLayout)findViewById(R.id.detail_cheer_dimbox);
		mLayoutDimbox.setOnTouchListener(this);
        mLayoutMain = (LinearLayout)findViewById(R.id.detail_cheer_main_layout);

		mSupportEffectView = (DetailSupportEffectView)layout.findViewById(R.id.detail_cheer_effect_view);

		mCarryCoinText = (TextView)findViewById(R.id.detail_cheer_carry_coin);
		mCheerBtn1 = (TextView)findViewById(R.id.detail_cheer_btn1);
		mCheerTxt1 = (TextView)findViewById(R.id.detail_cheer_txt1);
		mCheerBtn2 = (TextView)findViewById(R.id.detail_cheer_btn2);
		mCheerTxt2 = (TextView)findViewById(R.id.detail_cheer_txt2);
		mCheerBtn3 = (TextView)findViewById(R.id.detail_cheer_btn3);
		mCheerTxt3 = (TextView)findViewById(R.id.detail_cheer_txt3);

		EffectUtil.addButtonClickEffect(this, mCarryCoinText, mCheerBtn1, mCheerBtn2, mCheerBtn3);

		// These four registrations are paired one-for-one with the removals in destroy(). Without
		// that call, EventManager keeps delivering to this view.
		EventManager.instance.addEventListener("settingpointcountforuserinfo", this);
		EventManager.instance.addEventListener("cheercoinviewopen", this);
		EventManager.instance.addEventListener("cheercoincomplete", this);
		EventManager.instance.addEventListener("cheerfreecomplete", this);

		setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
        // The network check runs before every branch, so even a tap on the coin counter does
        // nothing while offline.
        if(!NetworkState.getIns().isNetworkConnected()){
            ToastUtil.show(R.string.network_connect_err_msg);
            return;
        }

        int cheerCoin = 0;

		// A tap on the coin counter only reloads purchase data and never spends anything.
		if(v == mCarryCoinText){
            GlobalInfoUser.loadPurchaseData();
            return;
        } else if(v == mCheerBtn1){
			cheerCoin = cheerValue1;
		} else if(v == mCheerBtn2){
			cheerCoin = cheerValue2;
        } else if(v == mCheerBtn3){
            cheerCoin = cheerValue3;
        }

        // cheerCoin stays 0 for any other clicked view, and also when setData() set that amount to
        // 0, so no dialog is shown.
        if(cheerCoin > 0){

            // The balance must cover the amount, and an equal balance passes. For example, a
            // balance of 50 with the 100-coin button opens the purchase prompt instead of the
            // confirmation.
            if(cheerCoin > GlobalInfoUser.totalCoinCnt){

                PopupDialog.create(getContext()).setEnableCancel(false, true, true)
                    .setContentText(R.string.detail_popup_notice_open)
                    .setButton(R.string.detail_popup_button_open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtil.startActivityWebviewForPurchase(getContext());
                        }
                    })
                    .setButtonCancle(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();

                return;
            }

            // The amount is formatted once with the default locale's grouping and fills both
            // placeholders of the confirmation text. requestCheer is a final copy so the nested
            // listeners can read it.
            final String displayCheerCount = NumberFormat.getInstance().format(cheerCoin);
            final int requestCheer = cheerCoin;

            PopupDialog.create(getContext()).setEnableCancel(false, true, true)
                .setContent(getResources().getString(R.string.support_popup_choice, displayCheerCount, displayCheerCount))
                .setButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The spend runs in two steps: this request must return result 200 with
                        // data.coinUseToken before addGoodCharge is called. Any other result ends
                        // the flow with no feedback.
                        ApiUtil.getIns().getPurchasePublishInfo(new Api.IResponseListener() {

                            @Override
                            public void onError(ConnectState state, String message, String title, Object obj) {

                            }

                            @Override
                            public void onComplete(String response, Object obj) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    if (json.getInt("result") == 200) {
                                        JSONObject data = json.getJSONObject("data");

                                        // The token from the first response is passed straight
                                        // through. The spend uses the title and article indexes
                                        // current at the time the response arrives.
                                        ApiUtil.getIns().addGoodCharge(titleIndex, articleIndex, requestCheer, data.getString("coinUseToken"), new Api.IResponseListener(){

                                            @Override
                                            public void onError(ConnectState state, String message, String title, Object obj) {
                                                try{
                                                    // The dialog is wrapped in a try block because the
                                                    // view's context may no longer accept a dialog when
                                                    // the callback arrives. Any exception is dropped so
                                                    // the panel can still be hidden below.
                                                    PopupDialog.create(DetailCheerView.this.getContext())
                                                            .setContent(message)
                                                            .setEnableCancel(false, true, true).show();
                                                }catch(Exception e){
                                                }
                                                visible(false);
                                            }

                                            @Override
                                            public void onComplete(String jsonString, Object obj) {
                                                try {
                                                    JSONObject json = new JSONObject(jsonString);
                                                    // Only a 200 result triggers the follow-up steps.
                                                    // The coin reload and the completion event both
                                                    // depend on it.
                                                    if (json.getInt("result") == 200) {

                                                        // The label embeds the amount. For example, a
                                                        // 10-coin cheer logs "tw.Detail.Cheer10BT".
                                                        NClickUtil.nclick("tw.Detail.Cheer" + requestCheer + "BT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");

                                                        IAPServiceProvider.setConsumeResult(jsonString);

                                                        GlobalInfoUser.loadPurchaseData();
                                                        // This dispatch reaches this view's own listener,
                                                        // which hides the panel and plays the effect for
                                                        // requestCheer coins.
                                                        EventManager.instance.dispatcher("cheercoincomplete", requestCheer);
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                        });
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }


                        });
                    }
                })
                .show();
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event on the dimmed backdrop, starting with ACTION_DOWN, closes the panel and
		// is consumed.
		if(v == mLayoutDimbox){
			visible(false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed only while the panel is open; otherwise it falls through to
			// the default handling.
			if (mLayoutDimbox.getVisibility() == View.VISIBLE) {
				visible(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEventListener(String key, Object obj) {
		// This event refreshes the displayed balance from GlobalInfoUser.totalCoinCnt. Failures
		// are ignored so that a late event cannot crash the screen.
		if(key == "settingpointcountforuserinfo"){
			try{
				mCarryCoinText.setText(NumberFormat.getInstance().format(GlobalInfoUser.totalCoinCnt));
			} catch (Exception e) {
			}
		} else if(key == "cheercoinviewopen"){
			visible(true);
		} else if(key == "cheercoincomplete"){
			// Both completion events must carry an Integer amount. A null payload would throw when
			// it is unboxed for cheerComplete.
			cheerComplete((Integer)obj);
		} else if(key == "cheerfreecomplete"){
			cheerComplete((Integer)obj);
		}
	}

	/**
	 * contentVO must be non-null. The button and caption texts and the amounts used by onClick all
	 * come from its three cheerValue fields, so the labels and the charged amounts stay in step.
	 */
	public void setData(int titleNo, int articleNo, ContentListVO contentVO){
		titleIndex = titleNo;
		articleIndex = articleNo;
		mCarryCoinText.setText(NumberFormat.getInstance().format(GlobalInfoUser.totalCoinCnt));
		mCheerBtn1.setText(NumberFormat.getInstance().format(contentVO.cheerValue1));
		mCheerBtn2.setText(NumberFormat.getInstance().format(contentVO.cheerValue2));
        mCheerBtn3.setText(NumberFormat.getInstance().format(contentVO.cheerValue3));
		mCheerTxt1.setText(NumberFormat.getInstance().format(contentVO.cheerValue1));
		mCheerTxt2.setText(NumberFormat.getInstance().format(contentVO.cheerValue2));
        mCheerTxt3.setText(NumberFormat.getInstance().format(contentVO.cheerValue3));
		cheerValue1 = contentVO.cheerValue1;
		cheerValue2 = contentVO.cheerValue2;
        cheerValue3 = contentVO.cheerValue3;

		// Requests fresh purchase data so the balance text is brought up to date after the cached
		// value shown above.
		GlobalInfoUser.loadPurchaseData();
	}

	/**
	 * The panel counts as open when the dim box is visible, regardless of this view's own
	 * visibility.
	 */
	public boolean getVisible(){
		if(mLayoutDimbox.getVisibility() == View.VISIBLE){
			return true;
		}
		return false;
	}

 	/**
 	 * Opening reloads purchase data first so the balance check in onClick works on current
 	 * numbers. Closing hides the dim box, the main panel and the view itself.
 	 */
 	public void visible(boolean flag){
		if(flag){
            GlobalInfoUser.loadPurchaseData();
            mLayoutDimbox.setVisibility(View.VISIBLE);
            mLayoutMain.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
		}else{
            mLayoutDimbox.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.GONE);
            setVisibility(View.GONE);
		}
	}

 	/**
 	 * The dim box and main panel are hidden, but the root stays VISIBLE so the effect view inside
 	 * it can play the given coin amount.
 	 */
 	public void cheerComplete(int value){
        mLayoutDimbox.setVisibility(View.GONE);
        mLayoutMain.setVisibility(View.GONE);
		this.setVisibility(View.VISIBLE);
 		mSupportEffectView.playEffect(value);
 	}

 	/**
 	 * Call this when the screen is torn down. It stops the effect view and removes exactly the
 	 * four listeners added in the constructor.
 	 */
 	public void destroy(){
 		if(mSupportEffectView != null){
 			mSupportEffectView.destroy();
 		}
		EventManager.instance.removeEventListener("settingpointcountforuserinfo", this);
		EventManager.instance.removeEventListener("cheercoinviewopen", this);
		EventManager.instance.removeEventListener("cheercoincomplete", this);
		EventManager.instance.removeEventListener("cheerfreecomplete", this);
 	}
}
