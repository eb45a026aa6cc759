/*
 * Shows a full-screen, title-less dialog with Facebook, Twitter, copy-URL and cancel buttons for
 * sharing a title, an article or a web page. A newInstance factory packs the share data into the
 * fragment's arguments, and onCreateDialog copies them into fields before building the views. Each
 * click sends an NClick tag that depends on the host activity (article list, detail or settings)
 * and then runs the share action. Detail-screen tags also depend on nclickState and carry the
 * article and title numbers. Only cancel, or a click on any other view, dismisses the dialog; the
 * three share buttons leave it open.
 */
package jp.drasavia.plus.ui.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.setting.SettingActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener{
	/**
	 * Set in onAttach and passed to the helpers that start the Facebook share, build the Twitter
	 * intent and write the clipboard.
	 */
	private Context context;
	private String pathThumnail;
	private int titleNo;
	private String titleName;
	private String articleName;
	private String shareUrl;
	private String shareWord;
	private String nClickTagPrefix;
	private DrasaviaUtil.ShareType shareType;

	private ImageView btnFacebook;
	private ImageView btnTwitter;
	private ImageView btnUrl;
	private LinearLayout mLinearLayoutCancel;

	private int articleId = -1;
	private int nclickState = -1;


	/**
	 * Leaves out "articleid" and "nclickstate", so onCreateDialog reads both as 0. On the detail
	 * screen that sends the footer tags (nclickState 0) with article id 0.
	 */
	public static final ShareDialogFragment newInstance(final String pathThumnail,final int titleNo, final String titleName,
			final String articleName, final String shareUrl, final String shareWord, final DrasaviaUtil.ShareType shareType, final String nClickTagPrefix)
	{
		final ShareDialogFragment f = new ShareDialogFragment();

		final Bundle args = new Bundle();
		args.putString("pathThumnail", pathThumnail);
		args.putInt("titleNo", titleNo);
		args.putString("titleName", titleName);
		args.putString("articleName", articleName);
		args.putString("shareUrl", shareUrl);
		args.putString("shareWord", shareWord);
		// The enum is stored by ordinal and turned back with ShareType.getEnum in onCreateDialog,
		// so both sides rely on the same constant order.
		args.putInt("shareType", shareType.ordinal());
		args.putString("nClickTagPrefix", nClickTagPrefix);
		f.setArguments(args);

		return f;
	}

	/**
	 * The last two values let detail-screen clicks pick a tag variant: 0 for the footer, 1 for the
	 * plain detail tag, 2 for the store footer. Any other value sends no tag for the share
	 * buttons.
	 */
	public static final ShareDialogFragment newInstance(final String pathThumnail,final int titleNo, final String titleName,
			final String articleName, final String shareUrl, final String shareWord, final DrasaviaUtil.ShareType shareType, final String nClickTagPrefix,int articleid,int nclickstate)
	{
		final ShareDialogFragment f = new ShareDialogFragment();

		final Bundle args = new Bundle();
		args.putString("pathThumnail", pathThumnail);
		args.putInt("titleNo", titleNo);
		args.putString("titleName", titleName);
		args.putString("articleName", articleName);
		args.putString("shareUrl", shareUrl);
		args.putString("shareWord", shareWord);
		args.putInt("shareType", shareType.ordinal());
		args.putString("nClickTagPrefix", nClickTagPrefix);
		args.putInt("articleid",articleid);
		args.putInt("nclickstate", nclickstate );
		f.setArguments(args);

		return f;
	}


	/**
	 * Used for sharing a web page. Only the URL, the word and type WEBVIEW are stored, so titleNo
	 * and the ids read as 0 and the names and tag prefix as null.
	 */
	public static final ShareDialogFragment newInstance(final String shareUrl, final String shareWord)
	{
		final ShareDialogFragment f = new ShareDialogFragment();

		final Bundle args = new Bundle();
		args.putString("shareUrl", shareUrl);
		args.putString("shareWord", shareWord);
		args.putInt("shareType", DrasaviaUtil.ShareType.WEBVIEW.ordinal());
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity attachedActivity) {
		super.onAttach(attachedActivity);
		context = (Context)attachedActivity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Arguments are read here and not in onCreate, so the fields are filled from the same
		// Bundle each time the dialog is rebuilt. The Bundle's getInt returns 0 for a missing key,
		// which overrides the -1 field defaults.
		pathThumnail = getArguments().getString("pathThumnail");
		titleNo = getArguments().getInt("titleNo");
		titleName = getArguments().getString("titleName");
		articleName = getArguments().getString("articleName");
		shareUrl = getArguments().getString("shareUrl");
		shareWord = getArguments().getString("shareWord");
		shareType = DrasaviaUtil.ShareType.getEnum(getArguments().getInt("shareType"));
		nClickTagPrefix = getArguments().getString("nClickTagPrefix");
		articleId = getArguments().getInt("articleid");
		nclickState = getArguments().getInt("nclickstate");

		Dialog builder = new Dialog(getActivity());

		// requestFeature must run before setContentView, or the window throws.
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


		builder.setContentView(R.layout.share_dialog_layout);

		btnFacebook = (ImageView)builder.findViewById(R.id.c_share_popup_btn_facebook);
		btnTwitter = (ImageView)builder.findViewById(R.id.c_share_popup_btn_twitter);
		btnUrl = (ImageView)builder.findViewById(R.id.c_share_popup_btn_url);
		mLinearLayoutCancel = (LinearLayout)builder.findViewById(R.id.text_area_linear);

		btnFacebook.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnUrl.setOnClickListener(this);
		mLinearLayoutCancel.setOnClickListener(this);

		// A transparent background (colour 0) lets the layout draw its own panel shape. A touch
		// outside the panel cancels the dialog without sending a tag.
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		builder.setCanceledOnTouchOutside(true);

		// An opening tag is sent only when the dialog is shown over the article list, with a store
		// variant when that screen reports isStore.
		FragmentActivity activity = getActivity();
		if(activity instanceof ArticleListMainActivity)
		{
			String tag;
			if(((ArticleListMainActivity)activity).isStore())
				tag = "tw.storeApp.EPList.ShareBT";
			else
				tag = "tw.EPList.ShareBT";
			NClickUtil.nclick(tag, "", "", "");
		}

		return builder;
	}

	@Override
	public void onClick(View v) {

		FragmentActivity activity = getActivity();

		if(v == btnFacebook)
		{
			if(activity instanceof ArticleListMainActivity)
			{
				String tag;
				if(((ArticleListMainActivity)activity).isStore())
					tag = "tw.storeApp.EPList.ShareFacebook";
				else
					tag = "tw.EPList.ShareFacebook";
				NClickUtil.nclick(tag, "", "", "");
				//시나리오
				ApiUtil.getIns().sendEventShare(titleNo);
			}
			else if(activity instanceof DetailMainActivity)
			{
				// Tags are sent before the share event is reported to the API. The settings screen
				// sends only its tag and reports no share event.
				if(nclickState == 0) NClickUtil.nclick("tw.Detail.Footer.ShareFacebook", "" + articleId, "" + titleNo, "");
				else if(nclickState == 1) NClickUtil.nclick("tw.Detail.ShareFacebook", "" + articleId, "" + titleNo, "");
				else if(nclickState == 2) NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareFacebook", "" + articleId, "" + titleNo, "");

				//시나리오
				ApiUtil.getIns().sendEventShare(titleNo);
			}
			else if(activity instanceof SettingActivity)
				NClickUtil.nclick("tw.Config.ShareFacebook", "", "", "");
			ActivityUtil.startActivityFacebook(context, shareUrl, false);
		}
		else if(v == btnTwitter)
		{
			// Tweets are reported only for logged-in users sharing an article or a title; WEBVIEW
			// shares skip both API calls but still open the Twitter intent.
			if(DrasaviaState.isLogin && (shareType == DrasaviaUtil.ShareType.ARTICLE || shareType == DrasaviaUtil.ShareType.TITLE))
			{
				//트위터
				ApiUtil.getIns().sendReportTweet(this.titleNo);
				//시나리오
				ApiUtil.getIns().sendEventShare(this.titleNo);
			}
			// The message is built from the names, URL and word, then wrapped in an intent that is
			// started only after the tag is sent.
			String message = DrasaviaUtil.makeTwitterShareString(context, titleName, articleName, shareUrl, shareWord, shareType);
			Intent localIntent = DrasaviaUtil.makeTwitterIntent(message, context, shareUrl, shareWord, shareType);

			if(activity instanceof ArticleListMainActivity)
			{
				String tag;
				if(((ArticleListMainActivity)activity).isStore())
					tag = "tw.storeApp.EPList.ShareTwitter";
				else
					tag = "tw.EPList.ShareTwitter";
				NClickUtil.nclick(tag, "", "", "");
			}
			else if(activity instanceof DetailMainActivity)
			{
				if(nclickState == 0) NClickUtil.nclick("tw.Detail.Footer.ShareTwitter", "" + articleId, "" + titleNo, "");
				else if(nclickState == 1) NClickUtil.nclick("tw.Detail.ShareTwitter", "" + articleId, "" + titleNo, "");
				else if(nclickState == 2) NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareTwitter", "" + articleId, "" + titleNo, "");
			}
			else if(activity instanceof SettingActivity)
				NClickUtil.nclick("tw.Config.ShareTwitter", "", "", "");

			startActivity(localIntent);
		}
		else if(v == btnUrl)
		{
			//URLコピー
			if(activity instanceof ArticleListMainActivity)
			{
				String tag;
				if(((ArticleListMainActivity)activity).isStore())
					tag = "tw.storeApp.EPList.ShareURL";
				else
					tag = "tw.EPList.ShareURL";
				NClickUtil.nclick(tag, "", "", "");
			}
			else if(activity instanceof DetailMainActivity)
			{
				if(nclickState == 0) NClickUtil.nclick("tw.Detail.Footer.ShareURL", "" + articleId, "" + titleNo, "");
				else if(nclickState == 1) NClickUtil.nclick("tw.Detail.ShareURL", "" + articleId, "" + titleNo, "");
				else if(nclickState == 2) NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareURL", "" + articleId, "" + titleNo, "");
			}
			else if(activity instanceof SettingActivity)
				NClickUtil.nclick("tw.Config.ShareURL", "", "", "");
			// The URL is copied to the clipboard and the dialog stays open.
			DrasaviaUtil.setClipBoardURL(context, shareUrl);
		}
		else if(v == mLinearLayoutCancel)
		{
			//キャンセル
			if(activity instanceof ArticleListMainActivity)
			{
				String tag;
				if(((ArticleListMainActivity)activity).isStore())
					tag = "tw.storeApp.EPList.ShareCancell";
				else
					tag = "tw.EPList.ShareCancell";
				NClickUtil.nclick(tag, "", "", "");
			}
			else if(activity instanceof DetailMainActivity)
			{
				// Cancel on the detail screen has only two tags: nclickState 2 sends the store
				// footer tag, and any other value, including 0, sends the plain detail tag.
				if(nclickState == 2)
					NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareCancell", "" + articleId, "" + titleNo, "");
				else
					NClickUtil.nclick("tw.Detail.ShareCancell", "" + articleId, "" + titleNo, "");
			}
			else if(activity instanceof SettingActivity)
				NClickUtil.nclick("tw.Config.ShareCancell", "", "", "");
			dismiss();
		}
		else
		{
			// Views other than the four buttons only dismiss, with no tag.
			dismiss();
		}
	}



}
