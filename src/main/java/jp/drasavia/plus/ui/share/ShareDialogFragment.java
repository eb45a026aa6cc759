/*
 * Shows a full-screen sharing dialog for a title, an episode or a web page, with Facebook,
 * Twitter, copy-URL and cancel controls. The static factories pack the share data into the
 * argument bundle. onCreateDialog copies that bundle into fields and wires the four controls, so
 * onClick relies on onCreateDialog having run first. onClick logs an nclick tag chosen by the host
 * activity's class and, on the detail screen, by nclickState. It then passes shareUrl to the
 * chosen share action. onAttach keeps the host activity as the context that the share helpers
 * receive.
 */
package jp.drasavia.plus.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import jp.drasavia.plus.utils.DrasaviaUtil.ShareType;
import jp.drasavia.plus.utils.NClickUtil;

/***********************************************************
 * 共有用のダイアログ用フラグメント
 ***********************************************************/
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener{
	/**
	 * Title number, used in nclick parameters and in the share and tweet API calls; the WEBVIEW
	 * factory never sets it, so it reads as 0 there.
	 */
	private int			titleNo;
	private int			articleId =-1;
	/**
	 * Selects which detail-screen nclick tag is logged: 0 is the footer tag, 1 the plain detail
	 * tag, and 2 the store footer tag.
	 */
	private int 		nclickState = -1;
	private String		titleName;
	private String		articleName;
	private String		shareUrl;
	private String		shareWord;
	private String		pathThumnail;
	private String		nClickTagPrefix;
	private ShareType	shareType;
	private Context		context;
	private LinearLayout mLinearLayoutCancel;
	private ImageView	btnFacebook;
	private ImageView	btnTwitter;
	private ImageView  	btnUrl;

	/***********************************************************
	 * [静的]ダイアログインスタンス取得
	 * @param pathThumnail	サムネイルパス
	 * @param titleNo		タイトル番号
	 * @param titleName		タイトル名
	 * @param articleName	話タイトル
	 * @param shareUrl		共有URL
	 * @param shareWord		共有テキスト
	 * @param shareType		共有タイプ(列挙子)
	 * @param nClickTagPrefix nclickタグの接頭語
	 ***********************************************************/
	public static final ShareDialogFragment newInstance(String pathThumnail, int titleNo, String titleName ,String articleName, String shareUrl, String shareWord, ShareType shareType, String nClickTagPrefix ){
		ShareDialogFragment dlg = new ShareDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(		"pathThumnail",	pathThumnail );
		bundle.putInt(			"titleNo",		titleNo );
		bundle.putString(		"titleName",	titleName );
		bundle.putString(		"articleName",	articleName );
		bundle.putString(		"shareUrl",		shareUrl );
		bundle.putString(		"shareWord",	shareWord );
		// The enum is stored as its ordinal and mapped back in onCreateDialog, so reordering
		// ShareType constants changes how existing bundles are read.
		bundle.putInt(			"shareType",	shareType.ordinal() );
		bundle.putString(		"nClickTagPrefix",	nClickTagPrefix );
		dlg.setArguments(bundle);
		return dlg;
	}
	/***********************************************************
	 * [静的]ダイアログインスタンス取得
	 * @param pathThumnail	サムネイルパス
	 * @param titleNo		タイトル番号
	 * @param titleName		タイトル名
	 * @param articleName	話タイトル
	 * @param shareUrl		共有URL
	 * @param shareWord		共有テキスト
	 * @param shareType		共有タイプ(列挙子)
	 * @param nClickTagPrefix nclickタグの接頭語
	 * @param articleId		話のID
	 * @param nclickstate	nclick送信時の状態
	 ***********************************************************/
	public static final ShareDialogFragment newInstance(String pathThumnail, int titleNo, String titleName ,String articleName, String shareUrl, String shareWord, ShareType shareType, String nClickTagPrefix, int articleId ,int nclickstate) {
		ShareDialogFragment dlg = new ShareDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(		"pathThumnail",	pathThumnail );
		bundle.putInt(			"titleNo",		titleNo );
		bundle.putString(		"titleName",	titleName );
		bundle.putString(		"articleName",	articleName );
		bundle.putString(		"shareUrl",		shareUrl );
		bundle.putString(		"shareWord",	shareWord );
		bundle.putInt(			"shareType",	shareType.ordinal() );
		bundle.putString(		"nClickTagPrefix",	nClickTagPrefix );
		// Only this factory writes "articleid" and "nclickstate"; for the other factories
		// Bundle.getInt returns 0, which overwrites the -1 field defaults with 0.
		bundle.putInt(			"articleid",	articleId );
		bundle.putInt(			"nclickstate",	nclickstate );
		dlg.setArguments(bundle);
		return dlg;
	}
	/***********************************************************
	 * [静的]WebView共有用のダイアログインスタンス取得
	 * @param shareUrl		共有URL
	 * @param shareWord		共有テキスト
	 ***********************************************************/
	public static final ShareDialogFragment newInstance(String shareUrl, String shareWord){
		ShareDialogFragment dlg = new ShareDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(		"shareUrl",					shareUrl );
		bundle.putString(		"shareWord",					shareWord );
		// Only the URL, text and type are stored, so title names, the thumbnail path and the tag
		// prefix are null, and titleNo is 0.
		bundle.putInt(			"shareType",				ShareType.WEBVIEW.ordinal() );
		dlg.setArguments( bundle );
		return dlg;
	}

	/***********************************************************
	 * フラグメントのアタッチ処理
	 ***********************************************************/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the context for the Facebook, Twitter and clipboard helpers in onClick.
		this.context = (Context)activity;
	}

	/***********************************************************
	 * ダイアログの生成処理
	 ***********************************************************/
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		pathThumnail	= getArguments().getString("pathThumnail");
		titleNo			= getArguments().getInt("titleNo");
		titleName		= getArguments().getString("titleName");
		articleName		= getArguments().getString("articleName");
		shareUrl		= getArguments().getString("shareUrl");
		shareWord		= getArguments().getString("shareWord");
		// ShareType.getEnum turns the stored ordinal back into the enum value that decides the
		// Twitter text and the tweet report.
		shareType		= ShareType.getEnum( getArguments().getInt("shareType") );
		nClickTagPrefix = getArguments().getString("nClickTagPrefix");
		// A missing key yields 0, so a detail-screen dialog from the eight-argument factory logs
		// the footer tags of state 0.
		articleId   	= getArguments().getInt("articleid");
		nclickState     = getArguments().getInt("nclickstate");

		Dialog dlg = new Dialog(getActivity());
		// A window feature must be requested before content is added, so this call has to stay
		// ahead of setContentView.
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		dlg.setContentView(R.layout.share_dialog_layout);
		btnFacebook	= (ImageView)dlg.findViewById(R.id.c_share_popup_btn_facebook);
		btnTwitter	= (ImageView)dlg.findViewById(R.id.c_share_popup_btn_twitter);
		btnUrl		= (ImageView)dlg.findViewById(R.id.c_share_popup_btn_url);
		mLinearLayoutCancel = (LinearLayout)dlg.findViewById(R.id.text_area_linear);

		btnFacebook.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnUrl.setOnClickListener(this);
		mLinearLayoutCancel.setOnClickListener(this);

		// Replaces the default dialog frame so that only the layout's own drawing shows.
		dlg.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		// An outside tap closes the dialog without going through onClick, so no cancel tag is
		// logged for it.
		dlg.setCanceledOnTouchOutside( true );
		FragmentActivity activity = getActivity();
		if(activity instanceof ArticleListMainActivity) {
			// Logs that the dialog opened from the episode list, with the store variant of the tag
			// when the list is in store mode.
			NClickUtil.nclick( ((ArticleListMainActivity)activity).isStore() ? "tw.storeApp.EPList.ShareBT" : "tw.EPList.ShareBT", "","","");
		}
		return dlg;
	}
	/***********************************************************
	 * クリックイベント処理
	 ***********************************************************/
	@Override
	public void onClick(View v) {
		// If the fragment is detached, getActivity returns null, which matches no instanceof
		// branch, so only the share action runs.
		FragmentActivity activity = getActivity();
		if (v == btnFacebook) {
			if (activity instanceof ArticleListMainActivity) {
				NClickUtil.nclick( ((ArticleListMainActivity)activity).isStore() ? "tw.storeApp.EPList.ShareFacebook" : "tw.EPList.ShareFacebook", "","","");
				ApiUtil.getIns().sendEventShare( titleNo );
			} else if (activity instanceof DetailMainActivity) {
				// nclickState picks the tag; any value other than 0, 1 or 2 logs nothing but still
				// sends the share event below.
				if (nclickState ==0) {
					NClickUtil.nclick("tw.Detail.Footer.ShareFacebook", articleId + "", titleNo + "", "");
				}
				else if(nclickState==1) {
					NClickUtil.nclick("tw.Detail.ShareFacebook", articleId + "", titleNo + "", "");
				}
				else if(nclickState==2){
					NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareFacebook", articleId + "", titleNo + "", "");
				}
				ApiUtil.getIns().sendEventShare( titleNo );
			} else if (activity instanceof SettingActivity){
				NClickUtil.nclick( "tw.Config.ShareFacebook","","","");
			}
			// Runs for every host activity; this branch does not dismiss the dialog, and neither
			// do the Twitter and URL branches.
			ActivityUtil.startActivityFacebook(context, shareUrl, false );
		} else if (v == btnTwitter) {
			// The tweet report and the share event are sent only for logged-in users sharing an
			// ARTICLE or TITLE, whichever activity hosts the dialog.
			if (DrasaviaState.isLogin && (shareType == ShareType.ARTICLE || shareType == ShareType.TITLE)) {
				ApiUtil.getIns().sendReportTweet(titleNo);
				ApiUtil.getIns().sendEventShare(titleNo);
			}
			// The share text is built from the names, URL and text before the intent, and
			// makeTwitterIntent receives both.
			String shareStr =DrasaviaUtil.makeTwitterShareString(context, titleName, articleName, shareUrl, shareWord, shareType);
			final Intent intent = DrasaviaUtil.makeTwitterIntent(shareStr, context, shareUrl, shareWord, shareType );
			if (activity instanceof ArticleListMainActivity) {
				NClickUtil.nclick( ((ArticleListMainActivity)activity).isStore() ? "tw.storeApp.EPList.ShareTwitter" : "tw.EPList.ShareTwitter","","","");
			} else if (activity instanceof DetailMainActivity) {
				if (nclickState==0) {
					NClickUtil.nclick("tw.Detail.Footer.ShareTwitter", articleId + "", titleNo + "", "");
				}
				else if(nclickState==1) {
					NClickUtil.nclick("tw.Detail.ShareTwitter", articleId + "", titleNo + "", "");
				}
				else if(nclickState==2) {
					NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareTwitter", articleId + "", titleNo + "", "");
				}
			} else if (activity instanceof SettingActivity){
				NClickUtil.nclick( "tw.Config.ShareTwitter","","","");
			}
			startActivity(intent);
		} else if (v == btnUrl) {
			if (activity instanceof ArticleListMainActivity) {
				NClickUtil.nclick( ((ArticleListMainActivity)activity).isStore() ? "tw.storeApp.EPList.ShareURL" : "tw.EPList.ShareURL","","","");
			} else if (activity instanceof DetailMainActivity) {
				if (nclickState == 0) {
					NClickUtil.nclick("tw.Detail.Footer.ShareURL", articleId + "", titleNo + "", "");
				}
				else if(nclickState==1) {
					NClickUtil.nclick("tw.Detail.ShareURL", articleId + "", titleNo + "", "");
				}
				else if(nclickState==2) {
					NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareURL", articleId + "", titleNo + "", "");
				}
			} else if (activity instanceof SettingActivity){
				NClickUtil.nclick( "tw.Config.ShareURL","","","");
			}
			// Copies shareUrl through the helper using the stored activity context; nothing else
			// is launched.
			DrasaviaUtil.setClipBoardURL(context, shareUrl);
		} else if (v == mLinearLayoutCancel) {
			if (activity instanceof ArticleListMainActivity) {
				NClickUtil.nclick( ((ArticleListMainActivity)activity).isStore() ? "tw.storeApp.EPList.ShareCancell" : "tw.EPList.ShareCancell","","","");
			} else if (activity instanceof DetailMainActivity) {
				// Unlike the other buttons, only state 2 gets a separate tag; 0, 1 or any other
				// value logs the plain detail cancel tag.
				if (nclickState==2) {
					NClickUtil.nclick("tw.storeApp.Detail.Footer.ShareCancell", articleId + "", titleNo + "", "");
				}
				else {
					NClickUtil.nclick("tw.Detail.ShareCancell", articleId + "", titleNo + "", "");
				}
			} else if (activity instanceof SettingActivity){
				NClickUtil.nclick( "tw.Config.ShareCancell","","","");
			}
			dismiss();
		} else {
			// Views other than the four wired controls only close the dialog.
			dismiss();
		}
	}
}
