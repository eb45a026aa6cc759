/*
 * Shows a fixed bar with a share button and a Facebook button, inflated once on the first setData
 * call. Each click first passes a fast-click check, then logs an event through NClickUtil. The
 * share button opens the share dialog with the app redirect URL and every share type; the Facebook
 * button opens the official Facebook page in a browser.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;

import org.json.JSONObject;

public class CardShareBottom extends BaseCardView implements View.OnClickListener{
	private View mShareView;
	private ImageView mButtonShare;
	private ImageView mButtonFacebook;

	public CardShareBottom(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject json) {
		super.setData(json);
		// Later setData calls leave the bar already added as it is.
		if( mShareView == null ) {
			mShareView = View.inflate(getContext(), R.layout.card_share_bottom, null);
			mContentView.addView( mShareView );
			((LinearLayout.LayoutParams)mContentView.getLayoutParams()).setMargins(0, 0, 0, 0);
			mButtonShare = (ImageView) mShareView.findViewById(R.id.card_share_share);
			mButtonFacebook = (ImageView) mShareView.findViewById(R.id.card_share_fb);
			EffectUtil.addButtonClickEffect( this, mButtonShare, mButtonFacebook );
		}
	}

	@Override
	public void onClick(View v) {
		// Any click is dropped whenever enableClickFastCheck returns false.
		if( !DrasaviaUtil.enableClickFastCheck() ) return;
		if( v == mButtonShare ) {
			NClickUtil.nclick( "tw.Home.shrButton", "", "", "" );
			// Only the redirect URL, the share type and the tag prefix are given; the other text
			// arguments are empty and the number is 0.
			DrasaviaUtil.showShareDialogFragment(
				getContext(),
				"",
				0,
				"",
				"",
				GlobalInfoPath.getURLtoAppRedirectUrl(),
				"",
				DrasaviaUtil.ShareType.ALL,
				NClickUtil.SHARE_TAG_PREFIX_HOME_BUNNER
			);
		} else if( v == mButtonFacebook ) {
			NClickUtil.nclick( "tw.Home.ofbButton", "", "", "" );
			ActivityUtil.startActivityBrowser( getContext(), GlobalInfoPath.getURLFacebookOfficial() );
		}
	}
}
