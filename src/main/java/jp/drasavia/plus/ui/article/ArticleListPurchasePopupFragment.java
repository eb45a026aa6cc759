/*
 * Shows a confirmation popup either for buying content with coins or for going to the coin
 * purchase page. newInstance packs the type, coin amounts, title data and flags into arguments.
 * onCreate reads them back from saved state or arguments, and onSaveInstanceState writes them out
 * again so they survive recreation. onCreateView fills the section for the type and wires the
 * buttons. For content, OK requests a coin-use token and, for comics, sends a purchase check that
 * ends in purchaseComplete. The host activity learns the outcome through result codes 1000 and
 * 1001, and an optional CallbackListener hears of cancel and OK taps.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.FacebookEventTrakingUtilsKt;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link ArticleListPurchasePopupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticleListPurchasePopupFragment extends BaseFragment {

	/**
	 * The popup types passed to newInstance; onCreateView and the OK handler act only on these two
	 * values.
	 */
	public final static String TYPE_CONTENT = "content";
	public final static String TYPE_POINT = "point";
	/**
	 * Bundle keys shared by newInstance, onCreate and onSaveInstanceState; each key must match
	 * across all three methods or the value reads back as its default.
	 */
	private static final String DATA_TYPE = "datatype";
	private static final String DATA_HASPOINT = "haspoint";
	private static final String DATA_USEPOINT = "usepoint";
	private static final String DATA_COUNT = "count";
	private static final String DATA_TITLENO = "titleno";
	private static final String DATA_TITLE = "title";
	private static final String DATA_IMAGEURL = "imageurl";
	private static final String DATA_PARAMS = "params";
	private static final String DATA_ISCOMIC = "iscomic";
	private static final String DATA_ISSTORE = "isstore";
	private FrameLayout mLayoutOk, mLayoutCancle;
	private LinearLayout mLayoutContent,mLayoutCoin;
	private TextView mTitlePopup, mButtonOk, mContentTitle, mContentCount,
			mContentHasPoint, mContentUsePoint, mCoinTextView;
	private ImageView mContentImage;

	/**
	 * Set in onAttach, used to build the completion dialog, and cleared in onDestroy.
	 */
	private Context mContext;
	private String mType;
	private String mImageUrl, mTitle, mParams;
	/**
	 * Coin amounts shown in the popup; mUsePoint minus mHasPoint is the shortfall shown on the
	 * coin page.
	 */
	private int mHasPoint, mUsePoint, mCount, mTitleNo;
	private boolean mIsComic, mIsStore;


	public ArticleListPurchasePopupFragment() {
	}
	/**
	 * Stores every value in the argument bundle so the framework can recreate the fragment through
	 * the no-argument constructor and still find them.
	 */
	public static ArticleListPurchasePopupFragment newInstance(String type, int hasPoint, int usePoint, int count, int titleNo, String title, String imageUrl, String params, boolean isComic,boolean isStore) {
		ArticleListPurchasePopupFragment fragment = new ArticleListPurchasePopupFragment();
		Bundle args = new Bundle();
		args.putString(DATA_TYPE, type);
		args.putInt(DATA_HASPOINT, hasPoint);
		args.putInt(DATA_USEPOINT, usePoint);
		args.putInt(DATA_COUNT, count);
		args.putInt(DATA_TITLENO, titleNo);
		args.putString(DATA_TITLE, title);
		args.putString(DATA_IMAGEURL, imageUrl);
		args.putString(DATA_PARAMS, params);
		args.putBoolean(DATA_ISCOMIC, isComic);
		args.putBoolean(DATA_ISSTORE, isStore);

		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Returns this so the call can be chained after newInstance. The listener lives only in a
	 * field and is not saved to the bundle, so a recreated fragment has none until it is set
	 * again.
	 */
	public ArticleListPurchasePopupFragment setCallbackListener(CallbackListener callButton){
		this.mCallbackListener = callButton;
		return this;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over arguments; when both are absent, every field keeps its
		// default of null, zero or false.
		if (savedInstanceState != null) {
			mType = savedInstanceState.getString(DATA_TYPE);
			mHasPoint = savedInstanceState.getInt(DATA_HASPOINT);
			mUsePoint = savedInstanceState.getInt(DATA_USEPOINT);
			mCount = savedInstanceState.getInt(DATA_COUNT);
			mTitleNo = savedInstanceState.getInt(DATA_TITLENO);
			mTitle = savedInstanceState.getString(DATA_TITLE);
			mImageUrl = savedInstanceState.getString(DATA_IMAGEURL);
			mParams = savedInstanceState.getString(DATA_PARAMS);
			mIsComic = savedInstanceState.getBoolean(DATA_ISCOMIC);
			mIsStore = savedInstanceState.getBoolean(DATA_ISSTORE);
		}else if (getArguments() != null) {
			mType = getArguments().getString(DATA_TYPE);
			mHasPoint = getArguments().getInt(DATA_HASPOINT);
			mUsePoint = getArguments().getInt(DATA_USEPOINT);
			mCount = getArguments().getInt(DATA_COUNT);
			mTitleNo = getArguments().getInt(DATA_TITLENO);
			mTitle = getArguments().getString(DATA_TITLE);
			mImageUrl = getArguments().getString(DATA_IMAGEURL);
			mParams = getArguments().getString(DATA_PARAMS);
			mIsComic = getArguments().getBoolean(DATA_ISCOMIC);
			mIsStore = getArguments().getBoolean(DATA_ISSTORE);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			savedInstanceState.putString(DATA_TYPE, mType);
			savedInstanceState.putInt(DATA_HASPOINT, mHasPoint);
			savedInstanceState.putInt(DATA_USEPOINT, mUsePoint);
			savedInstanceState.putInt(DATA_COUNT, mCount);
			savedInstanceState.putInt(DATA_TITLENO, mTitleNo);
			savedInstanceState.putString(DATA_TITLE, mTitle);
			savedInstanceState.putString(DATA_IMAGEURL, mImageUrl);
			savedInstanceState.putString(DATA_PARAMS, mParams);
			savedInstanceState.putBoolean(DATA_ISCOMIC, mIsComic);
			savedInstanceState.putBoolean(DATA_ISSTORE, mIsStore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.article_purchase_popup, container,
				false);
		mTitlePopup = (TextView) view
				.findViewById(R.id.purchase_popup_title);
		mButtonOk = (TextView) view
				.findViewById(R.id.purchase_popup_button_ok);
		mLayoutOk = (FrameLayout) view
				.findViewById(R.id.purchase_popup_layout_ok);
		mLayoutCancle = (FrameLayout) view
				.findViewById(R.id.purchase_popup_layout_cancle);
		mLayoutContent = (LinearLayout) view
				.findViewById(R.id.purchase_popup_content_layout);
		mContentImage = (ImageView) view.findViewById(R.id.purchase_popup_image);
		mContentTitle = (TextView) view
				.findViewById(R.id.purchase_popup_content_title);
		mContentCount = (TextView) view
				.findViewById(R.id.purchase_popup_count);
		mContentHasPoint = (TextView) view
				.findViewById(R.id.purchase_popup_has_point);
		mContentUsePoint = (TextView) view
				.findViewById(R.id.purchase_popup_use_point);
		mLayoutCoin = (LinearLayout) view
				.findViewById(R.id.purchase_popup_coin_layout);
		mCoinTextView = (TextView) view
				.findViewById(R.id.purchase_popup_coin_top);
		// Content type shows cover, title, episode count, and owned and required coins. Point type
		// hides that section and shows only how many coins are missing.
		switch (mType) {
			case TYPE_CONTENT:
				mTitlePopup.setText(getString(R.string.purchase_popup_title));
				mButtonOk.setText(getString(R.string.buy));
				mLayoutContent.setVisibility(View.VISIBLE);
				mLayoutCoin.setVisibility(View.GONE);
				DefaultImageLoader.getInstance().displayImage(mImageUrl,
						mContentImage);
				mContentTitle.setText(mTitle);
				mContentCount.setText(getString(
						R.string.purchase_popup_count,
						String.format("%1$,3d", mCount)));
				mContentHasPoint.setText(String.format("%1$,3d", mHasPoint) + "coin");
				mContentUsePoint.setText(String.format("%1$,3d", mUsePoint) + "coin");
				break;
			case TYPE_POINT:
				mTitlePopup.setText(getString(R.string.purchase_popup_coinpage_title));
				mButtonOk.setText(getString(R.string.purchase_popup_coinpage_button));
				mLayoutContent.setVisibility(View.GONE);
				mLayoutCoin.setVisibility(View.VISIBLE);
				int notice = mIsComic?R.string.purchase_popup_coinpage_notice_top_c:R.string.purchase_popup_coinpage_notice_top_n;
				// With mUsePoint 500 and mHasPoint 120, the notice receives "380coin". The comic
				// and novel strings differ, and the result is rendered as HTML.
				mCoinTextView.setText(Html.fromHtml(getResources().getString(notice,
						String.format("%1$,3d", mUsePoint-mHasPoint) + "coin")));
				break;

		}

		// Applied for both types. Comic uses the drasavia colour and red button, otherwise novel
		// colours and blue.
		mContentUsePoint.setTextColor(ContextCompat.getColor(getContext(),mIsComic?R.color.drasavia:R.color.novel_common));
		mButtonOk.setBackgroundResource(mIsComic?R.drawable.btn_red:R.drawable.btn_blue);

		mLayoutCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped before the listener is told and the host
				// activity closes.
				if (!DrasaviaUtil.enableClickFastCheck()) return;
				if (null != mCallbackListener) {
					mCallbackListener.onCancle();
				}
				getActivity().finish();
			}
		});

		mLayoutOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK guard is called with an explicit 1000L argument, and a rejected tap does
				// nothing at all.
				if (!DrasaviaUtil.enableClickFastCheck(1000L))
					return;
				if (null != mCallbackListener) {
					mCallbackListener.onPurchase();
				}
				// The button is disabled before any request so a second purchase cannot start
				// while one is pending. The token request's error path and a failure while parsing
				// its reply turn it back on.
				mLayoutOk.setEnabled(false);
				mLayoutOk.setClickable(false);
				if(mType.equals(TYPE_CONTENT)) {

					ApiUtil.getIns().getPurchasePublishInfo(new Api.IResponseListener() {
						@Override
						public void onComplete(String result, Object data) {
							try {
								// The reply must contain data.coinUseToken. That token, with the
								// title number, mParams and mIsStore, is sent to the purchase
								// check, but only when the key exists and mIsComic is true.
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("data")) {
									if (jsonObject.getJSONObject("data").has("coinUseToken")) {
										String param = jsonObject.getJSONObject("data").getString("coinUseToken");
										if (mIsComic) {
											ApiUtil.getIns().getPurchaseCheckContent(mTitleNo, mParams, param,mIsStore, new Api.IResponseListener() {
												@Override
												public void onComplete(String result, Object data) {
													// A successful check logs an add-to-cart event with
													// the title number and coin amount before handing
													// the reply to purchaseComplete.
													FacebookEventTrakingUtilsKt.faceBookAddedToCartEventLog(getContext(), mTitleNo, mUsePoint);
													purchaseComplete(result);
												}

												@Override
												public void onError(ConnectState state, String cd, String description, Object data) {
													// A failed check shows the returned code as a toast
													// and closes the host activity with result 1001.
													ToastUtil.show(cd);
													getActivity().setResult(1001);
													getActivity().finish();
												}
											});
										}

									}
								}
							} catch (Exception e) {
								mLayoutOk.setEnabled(true);
								mLayoutOk.setClickable(true);
								e.printStackTrace();
							}

						}

						@Override
						public void onError(ConnectState state, String cd, String description, Object data) {
							mLayoutOk.setEnabled(true);
							mLayoutOk.setClickable(true);
						}
					});
				}else if(mType.equals(TYPE_POINT)){
					// Point type sends no request: it opens the coin purchase web view and
					// immediately closes this popup's activity.
					ActivityUtil.startActivityWebviewForPurchase(getActivity());
					getActivity().finish();


				}
			}
		});
		return view;
	}
	/**
	 * Stores the coin count taken from the check reply, then shows a completion dialog with
	 * cancelling turned off. Its confirm button closes the host with result 1000. Any exception on
	 * the way closes the host with result 1001 instead.
	 */
	private void purchaseComplete(String result){
		try {
			GlobalInfoUser.setCoinCnt(result);
			PopupDialog.create(mContext)
					.setContent(getResources().getString(R.string.article_bulk_complete))
					.setEnableCancel(false, false, false)
					.setButtonRight(getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().setResult(1000);
							getActivity().finish();
						}
					}).show();
			// With mCount 3 and mUsePoint 150, the logged parameter string is "3&pt=150".
			String params = mCount+"&pt="+mUsePoint;
			NClickUtil.nclick("tw.PurchaseBulk.complete", "", ""+mTitleNo, params);
		} catch (Exception e) {
			getActivity().setResult(1001);
			getActivity().finish();
		}
	}
	@Override
	public void onDestroy() {
		// Both references are dropped so the destroyed fragment no longer holds the host's
		// listener or context.
		mCallbackListener = null;
		mContext = null;
		super.onDestroy();
	}

	/**
	 * Set through setCallbackListener; both click handlers check it for null before calling it.
	 */
	public CallbackListener mCallbackListener;

	public interface CallbackListener {
		void onCancle();

		void onPurchase();
	}
}
