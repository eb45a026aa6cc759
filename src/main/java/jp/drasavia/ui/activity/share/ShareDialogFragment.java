/*
 * Shows a share popup with Facebook, Twitter, LINE and copy-URL buttons plus a cancel area, for
 * the share data packed by newInstance. onCreateDialog unpacks the arguments into fields and
 * routes every button to onClick. onClick sends an NClick tag chosen by the hosting activity's
 * type, and on the detail screen also by nclickState. It then records a GA event and starts the
 * share action. The share buttons leave the dialog open, while the cancel area and any other
 * clicked view dismiss it.
 */
package jp.drasavia.ui.activity.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.ui.main.MainActivity;
import jp.drasavia.ui.main.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.ui.setting.SettingActivity;
import jp.drasavia.ui.wishevent.WishEventActivity;
import jp.drasavia.utils.ActivityUtil;
import jp.drasavia.utils.DrasaviaUtil;
import jp.drasavia.utils.DrasaviaUtil.ShareType;
import jp.drasavia.utils.GaUtil;
import jp.drasavia.utils.NClickUtil;
import jp.drasavia.utils.NetworkUtil;

import tw.drasavia.R;

@SuppressLint("ValidFragment")
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

	private ImageView btnFacebook, btnTwitter, btnLine, btnUrl;
	private LinearLayout mLinearLayoutCancel;
	private String pathThumnail;
	private ShareType shareType;
	private String titleName, articleName;
	private String shareUrl, shareWord;
	private Context context;
	private String nClickTagPrefix;
	private int titleNo;
	private int articleId = -1;
	private int nclickState = -1;

	/**
	 * The enum shareType is stored as its int ordinal and rebuilt with ShareType.getEnum in
	 * onCreateDialog. The articleid and nclickstate keys are not written here.
	 */
	public static final ShareDialogFragment newInstance(String pathThumbnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, ShareType shareType,
			String nClickTagPrefix) {
		final ShareDialogFragment fragment = new ShareDialogFragment();
		final Bundle args = new Bundle();
		args.putString("pathThumnail", pathThumbnail);
		args.putInt("titleNo", titleNo);
		args.putString("titleName", titleName);
		args.putString("articleName", articleName);
		args.putString("shareUrl", shareUrl);
		args.putString("shareWord", shareWord);
		args.putInt("shareType", shareType.ordinal());
		args.putString("nClickTagPrefix", nClickTagPrefix);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Adds the article id and the NClick state to the arguments. In onClick, state 0 picks the
	 * Detail footer tags and 1 picks the Detail header tags. Any other value sends no Detail tag
	 * for the four share buttons.
	 */
	public static final ShareDialogFragment newInstance(String pathThumbnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, ShareType shareType,
			String nClickTagPrefix, int articleId, int state) {
		final ShareDialogFragment fragment = new ShareDialogFragment();
		final Bundle args = new Bundle();
		args.putString("pathThumnail", pathThumbnail);
		args.putInt("titleNo", titleNo);
		args.putString("titleName", titleName);
		args.putString("articleName", articleName);
		args.putString("shareUrl", shareUrl);
		args.putString("shareWord", shareWord);
		args.putInt("shareType", shareType.ordinal());
		args.putString("nClickTagPrefix", nClickTagPrefix);
		args.putInt("articleid", articleId);
		args.putInt("nclickstate", state);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// This context is used for GA screen tracking, for building the share intents and for
		// starting the LINE intent.
		context = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		GaUtil.screenTrackForUser(context, getClass().getName());
	}

	// 用户进入不同页面跳转标记
	@Override
	public void onStop() {
		super.onStop();
		GaUtil.screenTrackForUser(context, getClass().getName());
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The fields are reloaded from the arguments whenever the dialog is built, so they match
		// what newInstance stored.
		pathThumnail = getArguments().getString("pathThumnail");
		titleNo = getArguments().getInt("titleNo");
		titleName = getArguments().getString("titleName");
		articleName = getArguments().getString("articleName");
		shareUrl = getArguments().getString("shareUrl");
		shareWord = getArguments().getString("shareWord");
		final int tempShare = getArguments().getInt("shareType");
		shareType = ShareType.getEnum(tempShare);
		nClickTagPrefix = getArguments().getString("nClickTagPrefix");
		// Bundle.getInt returns 0 for an absent key. With the eight-argument newInstance, both
		// articleId and nclickState therefore become 0 here, replacing their initial -1.
		articleId = getArguments().getInt("articleid");
		nclickState = getArguments().getInt("nclickstate");

		final Dialog dialog = new Dialog(getActivity());
		// The feature request has to come before setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.share_dialog_layout);

		btnFacebook = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_facebook);
		btnTwitter = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_twitter);
		btnLine = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_line);
		btnUrl = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_url);
		// This layout serves as the cancel button and is handled in onClick like the image
		// buttons.
		mLinearLayoutCancel = (LinearLayout) dialog.findViewById(R.id.text_area_linear);

		btnFacebook.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnLine.setOnClickListener(this);
		btnUrl.setOnClickListener(this);
		mLinearLayoutCancel.setOnClickListener(this);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.setCanceledOnTouchOutside(true);
		// 平台按钮Nclick事件点击
		final Activity activity = getActivity();
		if (activity instanceof ArticleListActivity || activity instanceof BestChallengeArticleListActivity) {
			NClickUtil.nclick("tw.EPList.ShareBT", "", "", "");
		}

		return dialog;
	}

	@Override
	public void onClick(final View v) {

		// The host activity is used only to choose which NClick tag to send.
		final Activity activity = getActivity();

		if (v == btnFacebook) {
			// Hosts outside this chain send no NClick tag, but the GA event and the share still
			// run. For example, a DetailMainActivity with nclickState 1, articleId 12 and titleNo
			// 34 sends "tw.Detail.ShareFacebook" with "12" and "34".
			if (activity instanceof ArticleListActivity || activity instanceof BestChallengeArticleListActivity) {
				NClickUtil.nclick("tw.EPList.ShareFacebook", "", "", "");
			} else if (activity instanceof DetailMainActivity) {
				if (nclickState == 0) {
					// footer的分享Nclick
					NClickUtil.nclick("tw.Detail.Footer.ShareFacebook", articleId + "", titleNo + "", "");
				} else if (nclickState == 1) {
					// 头部的分享Nclick
					NClickUtil.nclick("tw.Detail.ShareFacebook", articleId + "", titleNo + "", "");
				}
			} else if (activity instanceof SettingActivity) {
				NClickUtil.nclick("tw.Config.ShareFacebook", "", "", "");
			} else if (activity instanceof WishEventActivity) {
				NClickUtil.nclick("tw.AskEvent.ShareFacebook", "", "", "");
			}
			GaUtil.eventTrack(DrasaviaApplication.instance, "share", "listSelect", "shareFb", 1L);
			ActivityUtil.startActivityFacebook(context, shareUrl, false);
		} else if (v == btnTwitter) {
			// In this branch GA is recorded first and the NClick tag just before the intent
			// starts, unlike the other buttons, which tag first.
			GaUtil.eventTrack(DrasaviaApplication.instance, "share", "listSelect", "shareTw", 1L);

			// The tweet report goes out only for a logged-in user sharing an article or a title.
			// The listener overrides nothing, so its result is not acted on here.
			if (DrasaviaState.isLogin && (shareType == ShareType.ARTICLE || shareType == ShareType.TITLE)) {
				NetworkUtil.sendReportTweet(titleNo, new EventListener.EventCommonListener() {});
			}

			// The message built here is passed to makeTwitterIntent together with the URL, word
			// and type.
			final String shareMessage = DrasaviaUtil.makeTwitterShareString(context, titleName, articleName, shareUrl, shareWord, shareType);

			final Intent intent = DrasaviaUtil.makeTwitterIntent(shareMessage, context, shareUrl, shareWord, shareType);
			if (activity instanceof ArticleListActivity || activity instanceof BestChallengeArticleListActivity) {
				NClickUtil.nclick("tw.EPList.ShareTwitter", "", "", "");
			} else if (activity instanceof DetailMainActivity) {
				if (nclickState == 0) {
					// footer的分享Nclick
					NClickUtil.nclick("tw.Detail.Footer.ShareTwitter", articleId + "", titleNo + "", "");
				} else if (nclickState == 1) {
					// 头部的分享Nclick
					NClickUtil.nclick("tw.Detail.ShareTwitter", articleId + "", titleNo + "", "");
				}
			} else if (activity instanceof SettingActivity) {
				NClickUtil.nclick("tw.Config.ShareTwitter", "", "", "");
			} else if (activity instanceof WishEventActivity) {
				NClickUtil.nclick("tw.AskEvent.ShareTwitter", "", "", "");
			}
			startActivity(intent);
		} else if (v == btnLine) {
			if (activity instanceof ArticleListActivity || activity instanceof BestChallengeArticleListActivity) {
				NClickUtil.nclick("tw.EPList.ShareLINE", "", "", "");
			} else if (activity instanceof DetailMainActivity) {
				if (nclickState == 0) {
					// footer的分享Nclick
					NClickUtil.nclick("tw.Detail.Footer.ShareLINE", articleId + "", titleNo + "", "");
				} else if (nclickState == 1) {
					// 头部的分享Nclick
					NClickUtil.nclick("tw.Detail.ShareLINE", articleId + "", titleNo + "", "");
				}
			} else if (activity instanceof SettingActivity) {
				NClickUtil.nclick("tw.Config.ShareLINE", "", "", "");
			} else if (activity instanceof WishEventActivity) {
				NClickUtil.nclick("tw.AskEvent.ShareLINE", "", "", "");
			}
			// The LINE intent is started through the context captured in onAttach, not through the
			// fragment.
			GaUtil.eventTrack(DrasaviaApplication.instance, "share", "listSelect", "shareLine", 1L);
			final Intent intent = DrasaviaUtil.makeLineShareIntent(context, shareWord, shareUrl, shareType);
			context.startActivity(intent);
		} else if (v == btnUrl) {
			if (activity instanceof ArticleListActivity || activity instanceof BestChallengeArticleListActivity) {
				NClickUtil.nclick("tw.EPList.ShareURL", "", "", "");
			} else if (activity instanceof DetailMainActivity) {
				if (nclickState == 0) {
					// footer的分享Nclick
					NClickUtil.nclick("tw.Detail.Footer.ShareURL", articleId + "", titleNo + "", "");
				} else if (nclickState == 1) {
					// 头部的分享Nclick
					NClickUtil.nclick("tw.Detail.ShareURL", articleId + "", titleNo + "", "");
				}
			} else if (activity instanceof SettingActivity) {
				NClickUtil.nclick("tw.Config.ShareURL", "", "", "");
			} else if (activity instanceof WishEventActivity) {
				NClickUtil.nclick("tw.AskEvent.ShareURL", "", "", "");
			}
			GaUtil.eventTrack(DrasaviaApplication.instance, "share", "listSelect", "shareUrl", 1L);
			// This copies the URL to the clipboard without starting any activity, and the dialog
			// stays open.
			DrasaviaUtil.setClipBoardURL(context, shareUrl);
		} else if (v == mLinearLayoutCancel) {
			// The cancel chain also checks MainActivity, which the share buttons do not. Its
			// Detail tag ignores nclickState.
			if (activity instanceof ArticleListActivity || activity instanceof BestChallengeArticleListActivity) {
				NClickUtil.nclick("tw.EPList.ShareCancell", "", "", "");
			} else if (activity instanceof MainActivity) {
				NClickUtil.nclick("tw.Home.shrCancell", "", "", "");
			} else if (activity instanceof DetailMainActivity) {
				NClickUtil.nclick("tw.Detail.ShareCancell", articleId + "", titleNo + "", "");
			} else if (activity instanceof SettingActivity) {
				NClickUtil.nclick("tw.Config.ShareCancell", "", "", "");
			} else if (activity instanceof WishEventActivity) {
				NClickUtil.nclick("tw.AskEvent.ShareCancell", "", "", "");
			}
			this.dismiss();
		} else {
			// A click on any view other than those matched above also closes the dialog.
			this.dismiss();
		}
	}
}
