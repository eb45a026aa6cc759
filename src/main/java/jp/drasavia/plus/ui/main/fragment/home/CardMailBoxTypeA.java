package jp.drasavia.plus.ui.main.fragment.home;

import android.content.Context;
import android.support.annotation.Nullable;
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

/**
 * Mailbox card shown only when the server reports entries. Tapping the body or close removes it
 * and stores the unread count.
 */
public class CardMailBoxTypeA extends BaseCardView implements View.OnClickListener, EventManager.IEventListener {

    private View mMailBoxView;
    private FrameLayout mRootLayout;
    private ImageView mImageIcon;
    private TextView mTextView;
    private TextView mCountView;
    private FrameLayout mImageClose;
    private String contenturl = "";
    private int noReadCount = 0;
    private int entryCount = 0;


    public CardMailBoxTypeA(Context context, View view) {
        super(context, view);
        // On this event the card asks the list to remove it.
        EventManager.instance.addEventListener("homecardreinboxmove", this, true);
    }

    @Override
    public void setData(final JSONObject obj) {

        // Nothing is shown until the count arrives. With zero entries or an error, the base
        // setData is never called.
        ApiUtil.getIns().getMessageCountUrl(new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    if(!jsonObject.isNull("data")) {
                        noReadCount = jsonObject.getJSONObject("data").optInt("noReceiveCountWithEntry");
                        entryCount = jsonObject.getJSONObject("data").optInt("entryCount");
                        if (entryCount > 0) {
                            visibleCard(obj, entryCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String error, String msg, @Nullable Object data) {

            }
        });
    }


    private void visibleCard(JSONObject obj, int nCount){

        super.setData(obj);

        // Views are inflated once; later calls reuse them.
        if (mMailBoxView == null) {
            mMailBoxView = View.inflate(getContext(), R.layout.card_mailbox_a,null);
            mRootLayout = (FrameLayout) mMailBoxView.findViewById(R.id.card_mailbox_layout);
            mContentView.addView(mMailBoxView);

            mImageIcon = (ImageView) mMailBoxView.findViewById(R.id.card_mailbox_icon);
            mTextView = (TextView) mMailBoxView.findViewById(R.id.card_mailbox_text);
            mCountView = (TextView) mMailBoxView.findViewById(R.id.card_mailbox_count);
            mImageClose = (FrameLayout) mMailBoxView.findViewById(R.id.card_mailbox_close);

            mRootLayout.setOnClickListener(this);
            mImageClose.setOnClickListener(this);
        }

        if(!obj.isNull("contents")) {
            try {
                // The list is sorted by order, but the item shown below is index 0 of the unsorted
                // array.
                mListContent = JSONUtil.sort(obj.getJSONArray("contents"), "order");
                if(mListContent != null && mListContent.length() > 0) {

                    JSONObject item = obj.getJSONArray("contents").getJSONObject(0);

                    // Each field is applied only when present and non-empty; otherwise the
                    // previous or layout value stays.
                    if (!item.isNull("contenturl") && !item.optString("contenturl").isEmpty()) {
                        contenturl = item.optString("contenturl");
                    }

                    if (!item.isNull("thm") && !item.optString("thm").isEmpty()) {
                        EmptyImageLoader.getInstance().displayImage(item.optString("thm"), mImageIcon);
                    }

                    if (!item.isNull("title") && !item.optString("title").isEmpty()) {
                        mTextView.setText(item.optString("title"));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            // For example, 3 entries show as "(3)".
            mCountView.setText("("+nCount+")");
        }catch (Exception e){
            e.printStackTrace();
        }

        setVisibleContentBottomMargin(false);
        setVisibleCardBottomMargin(false);
    }

    @Override
    public void onClick(View v) {

        // Rapid repeated taps are ignored.
        if(DrasaviaUtil.enableClickFastCheck()) {
            // 閉じるボタン
            if(v == mImageClose){
                view.setVisibility(View.GONE);
                // -1 means the card has no list position, so no removal is dispatched.
                if(getAdapterPosition() != -1) {
                    EventManager.instance.dispatcher("homecardremove", getAdapterPosition());
                }
                // Both taps store the unread count under "mailbox" in card.dat.
                PreferenceManager.instance.pref("card.dat").setInt("mailbox", noReadCount).save();
            }else if(v == mRootLayout) {
                // 箱アイコン
                if (contenturl.isEmpty()) {
                    // Without a contenturl, the inbox opens from the application context.
                    ActivityUtil.startActivity(DrasaviaApplication.getIns(), InboxActivity.class);
                }else{
                    try {
                        // A scheme that cannot be opened is ignored, and the card is still hidden
                        // below.
                        ActivityUtil.startUrlScheme(getContext(), contenturl);
                    }catch (Exception e){
                    }
                }
                view.setVisibility(View.GONE);
                if(getAdapterPosition() != -1) {
                    EventManager.instance.dispatcher("homecardremove", getAdapterPosition());
                }
                PreferenceManager.instance.pref("card.dat").setInt("mailbox", noReadCount).save();
            }
        }
    }

    @Override
    public void onEventListener(String eventType, Object eventData) {
        if (TextUtils.equals("homecardreinboxmove", eventType)) {
            if(getAdapterPosition() != -1) {
                EventManager.instance.dispatcher("homecardremove", getAdapterPosition());
            }
        }
    }
}
