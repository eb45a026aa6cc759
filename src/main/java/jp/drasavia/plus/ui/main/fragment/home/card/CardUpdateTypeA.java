package jp.drasavia.plus.ui.main.fragment.home.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONObject;

/**
 * Update card: shown only when a newer app version exists, the user has not closed the card for
 * that version, and there are no new mailbox messages.
 */
public class CardUpdateTypeA extends BaseCardView implements View.OnClickListener{
	private View mUpdateView;
	private FrameLayout mRootLayout = null;
	private FrameLayout mImageClose;
	private ImageView mImageIcon;
	private TextView mUpdateTitle;
	private TextView mUpdateDesc;
	private int appMaxVersionCode;
	private String title = "";
	private String contenturl = "";
	
	public CardUpdateTypeA(Context context, View view) {
		super(context, view);
	}

	//新着メッセージ件数をアップデートよりも優先的に取得
	@Override
	public void setData(final JSONObject json) {

		// Nothing is bound until the message count returns. If the card is never made visible,
		// super.setData is never called for it.
		ApiUtil.getIns().getMessageCountUrl(new Api.IResponseListener() {

			@Override
			public void onError(ConnectState error, String noticeText, String response, Object option) {
				checkVisible(json);
			}

			@Override
			public void onComplete(String response, Object option) {
				try {
					JSONObject responseJson = new JSONObject(response);
					if(!responseJson.isNull("data")) {
						JSONObject jsonData = responseJson.getJSONObject("data");
						int newMsgCnt = jsonData.optInt("noReceiveCountWithEntry");
						int beforeMsgCnt =PreferenceManager.instance.pref("card.dat").getInt("mailbox", -1);
						// The update card shows only when there are no unread messages or the
						// count equals the stored "mailbox" value. Otherwise the card stays empty.
						if (newMsgCnt<=0 || beforeMsgCnt==newMsgCnt) {
							checkVisible(json);
						}
					}
				} catch (Exception e) {
					checkVisible(json);
				}
			}

		});
	}
	
	
	private void checkVisible(JSONObject json) {
		appMaxVersionCode = Integer.parseInt( DrasaviaState.appMaxVersionCode );
		int oldVersionCode = PreferenceManager.instance.pref( "card.dat" ).getInt("update", -1);

		// Shows the card only while the installed version is below the max version and that max
		// version has not been dismissed. The stored value -1 means nothing has been dismissed
		// yet.
		if( DrasaviaState.appVersionCode < appMaxVersionCode && oldVersionCode != appMaxVersionCode ) {
			visibleCard(json);
		}
	}
	
	private void visibleCard(JSONObject json){
		super.setData(json);
		if( mUpdateView == null ) {
			mUpdateView = View.inflate(getContext(), R.layout.card_update_a, null);

			mRootLayout = (FrameLayout) mUpdateView.findViewById( R.id.card_update_view_layout );
			mImageIcon = (ImageView) mUpdateView.findViewById( R.id.card_update_icon );
			mImageClose = (FrameLayout) mUpdateView.findViewById( R.id.card_update_close );
			mUpdateTitle = (TextView) mUpdateView.findViewById( R.id.card_update_title );
			mUpdateDesc = (TextView) mUpdateView.findViewById( R.id.card_update_desc );

			mContentView.addView(mUpdateView);

			mRootLayout.setOnClickListener(this);
			mImageClose.setOnClickListener(this);
		}
		
		// When "contents" is missing or empty, the card keeps the layout's default text and icon.
		if (!json.isNull("contents")) {

			try {
				mListContent = JSONUtil.sort( json.getJSONArray( "contents" ), "order" );

				if (mListContent != null && mListContent.length() > 0) {
					JSONObject task = json.getJSONArray("contents").getJSONObject(0);

					if (!task.isNull("contenturl") && !task.optString("contenturl").isEmpty()) {
						contenturl = task.optString("contenturl");
					}

					if (!task.isNull("thm") && !task.optString("thm").isEmpty()) {
						// The icon stays hidden until its image finishes loading, so a failed load
						// leaves it invisible.
						mImageIcon.setVisibility(View.INVISIBLE);
						EmptyImageLoader.getInstance().displayImage(task.optString("thm"), mImageIcon, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mImageIcon.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
					}

					if (!task.isNull("title") && !task.optString("title").isEmpty()) {
						title = task.optString("title");
						mUpdateTitle.setText(task.optString("title"));
					}

					if (!task.isNull("subtitle") && !task.optString("subtitle").isEmpty()) {
						mUpdateDesc.setText(task.optString("subtitle"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setVisibleContentBottomMargin( false );
		setVisibleCardBottomMargin( false );
	}

	@Override
	public void onClick(View v) {
		if( !DrasaviaUtil.enableClickFastCheck() ) return;
		// Closing hides the card, asks the list to remove it, and records the max version. The
		// card then stays hidden until a higher max version arrives.
		if( v == mImageClose ) {
			view.setVisibility( View.GONE );
			EventManager.instance.dispatcher( "homecardremove", getAdapterPosition() );
			PreferenceManager.instance.pref( "card.dat" ).setInt("update", appMaxVersionCode).save();
		} else if( v == mRootLayout ) {		
			// With no content URL, a tap opens the app market.
			if(contenturl.isEmpty()) {
				ActivityUtil.startActivityMarket(DrasaviaApplication.getIns());
			} else {
				try {
					// The cast and the dialog can throw, for example when the context is not an
					// Activity. In that case the URL opens in the web view activity.
					DialogActivity.startActivity( (Activity)getContext(), title, WebViewDialogFragment.newInstance( contenturl, true ), false, true  );
				} catch ( Exception e ) {
					ActivityUtil.startActivityWebview(
						DrasaviaApplication.getIns(),
						contenturl,
						title
					);
				}
			}
		}
	}
}
