/*
 * Shows an inbox card only when the server reports pending entries. setData requests the message
 * count; on success with entryCount above zero, visibleCard fills the card from the first content
 * item and shows the count. The view is inflated once and reused on later calls. Tapping the card
 * or its close button hides it, sends a homecardremove event with its position and stores the
 * unread count under mailbox in card.dat. A homecardreinboxmove event sends the same removal.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.inbox.InboxActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONObject;

public class CardMailBoxTypeA extends BaseCardView implements View.OnClickListener, EventManager.IEventListener {
	private FrameLayout mRootLayout;
	private View mMailBoxView;
	private ImageView mImageIcon;
	private TextView mTextView;
	private TextView mCountView;
	private FrameLayout mImageClose;
	private String contenturl = "";
	private int noReadCount = 0;
	private int entryCount = 0;

	public CardMailBoxTypeA(Context context, View v) {
		super(context, v);
		// The listener is registered at construction, so the removal event works even if the card
		// never becomes visible.
		EventManager.instance.addEventListener("homecardreinboxmove", this, true);
	}

	@Override
	public void setData(final JSONObject object) {
		// super.setData is deferred to visibleCard, so on an error, null data or zero entries the
		// card is never populated.
		ApiUtil.getIns().getMessageCountUrl(new Api.IResponseListener() {
			@Override
			public void onComplete(String responseText, Object resultData) {
				try {
					JSONObject job = new JSONObject(responseText);
					JSONObject internalObj = null;
					if (!job.isNull("data")) {
						internalObj = job.getJSONObject("data");
						// noReadCount is what gets saved on dismissal, while entryCount drives
						// visibility and the shown count.
						noReadCount = internalObj.optInt("noReceiveCountWithEntry");
						entryCount =  internalObj.optInt("entryCount");
						if (entryCount > 0 ) {
							visibleCard(object, entryCount);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String internalMessage, Object resultData) {
			}
		});
	}

	private void visibleCard(JSONObject object, int entryCount){
		super.setData(object);
		// Inflation and click wiring happen once; later calls reuse the same views and only
		// refresh icon, text and count.
		if (mMailBoxView == null) {
			mMailBoxView = View.inflate(getContext(), R.layout.card_mailbox_a, null);
			mRootLayout = (FrameLayout) mMailBoxView.findViewById(R.id.card_mailbox_layout);

			mContentView.addView(mMailBoxView);

			mImageIcon = (ImageView) mMailBoxView.findViewById(R.id.card_mailbox_icon);

			mTextView = (TextView) mMailBoxView.findViewById(R.id.card_mailbox_text);
			mCountView = (TextView) mMailBoxView.findViewById(R.id.card_mailbox_count);
			mImageClose = (FrameLayout) mMailBoxView.findViewById(R.id.card_mailbox_close);
			mRootLayout.setOnClickListener(this);
			mImageClose.setOnClickListener(this);
		}

		if (!object.isNull("contents")) {
			try {
				// mListContent becomes the contents sorted by order, but icon, title and URL are
				// read from the first element of the unsorted array.
				mListContent = JSONUtil.sort(object.getJSONArray("contents"), "order");
				if (mListContent != null && mListContent.length() > 0) {
					JSONObject contentsObject = object.getJSONArray("contents").getJSONObject(0);

					// Missing or empty fields keep the previous value; while contenturl stays
					// empty, a tap opens InboxActivity instead.
					if (!contentsObject.isNull("contenturl") && !contentsObject.optString("contenturl").isEmpty()) {
						contenturl = contentsObject.optString("contenturl");
					}

					if (!contentsObject.isNull("thm") && !contentsObject.optString("thm").isEmpty()) {
						EmptyImageLoader.getInstance().displayImage(contentsObject.optString("thm"), mImageIcon);
					}

					if (!contentsObject.isNull("title") && !contentsObject.optString("title").isEmpty()) {
						mTextView.setText(contentsObject.optString("title"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Shows entryCount, not noReadCount, for example (4).
			mCountView.setText("(" + entryCount + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setVisibleContentBottomMargin(false);
		setVisibleCardBottomMargin(false);
	}

	@Override
	public void onClick(View view) {
		// Ignores taps that fail the shared fast-click check.
		if (!DrasaviaUtil.enableClickFastCheck()) {
			return;
		}
		if (view == mImageClose) {
			this.view.setVisibility(View.GONE);

			// A position of -1 means the card is not bound to the list, so no removal is
			// requested.
			if (getAdapterPosition() != -1) {
				EventManager.instance.dispatcher("homecardremove", getAdapterPosition());
			}
			PreferenceManager.instance.pref("card.dat").setInt("mailbox", noReadCount).save();
		} else if (view == mRootLayout) {
			if (contenturl.isEmpty()) {
				ActivityUtil.startActivity(DrasaviaApplication.getIns(), InboxActivity.class);
			} else {
				try {
					// A failing URL scheme is swallowed, but the card is still hidden and removed
					// below.
					ActivityUtil.startUrlScheme(getContext(), contenturl);
				} catch (Exception e) {
				}
			}
			this.view.setVisibility(View.GONE);
			if (getAdapterPosition() != -1) {
				EventManager.instance.dispatcher("homecardremove", getAdapterPosition());
			}
			PreferenceManager.instance.pref("card.dat").setInt("mailbox", noReadCount).save();
		}
	}

	@Override
	public void onEventListener(String eventType, Object obj) {
		if (TextUtils.equals("homecardreinboxmove", eventType)) {
			if (getAdapterPosition() != -1) {
				EventManager.instance.dispatcher("homecardremove", getAdapterPosition());
			}
		}
	}
}
