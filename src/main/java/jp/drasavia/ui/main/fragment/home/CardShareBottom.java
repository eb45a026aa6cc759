/*
 * Shows a bottom card with share, shop and social buttons. setData inflates the button layout only
 * on the first call, detected by mShareView being null, and passes the buttons together with this
 * listener to FacebookButtonBinder. onClick logs a tracking event for the tapped button, then
 * opens either the share sheet or the matching URL from ServerUrls.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.FacebookButtonBinder;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.TrackingLogger;

import org.json.JSONObject;

import tw.drasavia.R;

public class CardShareBottom extends BaseCardView implements View.OnClickListener {
	private View mShareView;
	private ImageView mButtonShare, mButtonShop,mButtonTwitter,mButtonGoogle;
	private LinearLayout mButtonFacebook;

	public CardShareBottom(Context context, View v) {
		super(context, v);
	}
	
	@Override
	public void onClick(View view) {
		// When sharing is disabled, every button is ignored, not only the share button, and no
		// event is logged.
		if (!DisplayUtil.isShareEnabled()) {
			return;
		}

		if (view == mButtonShare) {
			TrackingLogger.logEvent("tw.Home.shrButton", "", "", "");
			DisplayUtil.share(getContext(), "", 0, "", "", ServerUrls.getShareUrl(), "", DisplayUtil.ShareType.ALL, TrackingLogger.screenName);
		} else if (view == mButtonShop) {
			TrackingLogger.logEvent("tw.Home.shpButton", "", "", "");
			// The shop URL is opened with the application instance as its context, while the other
			// buttons use the card's context.
			Navigator.openUrl(DrasaviaApplication.instance, ServerUrls.getShopUrl());
		} else if(view == mButtonFacebook){
			TrackingLogger.logEvent("tw.Home.ofbButton", "", "", "");
			Navigator.openUrl(getContext(), ServerUrls.getFacebookUrl());
		} else if(view == mButtonTwitter){
			TrackingLogger.logEvent("tw.Home.otwButton", "", "", "");
			Navigator.openUrl(getContext(), ServerUrls.getTwitterUrl());
		} else if(view == mButtonGoogle){
			TrackingLogger.logEvent("tw.Home.ogpButton", "", "", "");
			Navigator.openUrl(getContext(), ServerUrls.getGooglePlusUrl());
		}
	}
	
	@Override
	public void setData(JSONObject data) {
		super.setData(data);
		
		// The layout is built only on the first call; later calls keep the existing buttons.
		if(mShareView == null){
			mShareView = View.inflate(getContext(), R.layout.card_share_bottom, null);
			mContentView.addView(mShareView);

			// The cast requires mContentView's layout params to be LinearLayout params; its
			// margins are zeroed on all sides.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			
			mButtonShare = (ImageView) mShareView.findViewById(R.id.card_share_share);
			mButtonShop = (ImageView) mShareView.findViewById(R.id.card_share_shop);
			mButtonFacebook = (LinearLayout) mShareView.findViewById(R.id.card_share_fb);
			mButtonTwitter = (ImageView) mShareView.findViewById(R.id.card_share_tw);
			mButtonGoogle = (ImageView) mShareView.findViewById(R.id.card_share_gp);
			FacebookButtonBinder.bind(this, mButtonShare, mButtonShop, mButtonFacebook,mButtonTwitter,mButtonGoogle);
		}
	}
}
