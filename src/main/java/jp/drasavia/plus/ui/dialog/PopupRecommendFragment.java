/*
 * Shows a recommendation dialog built from the static RecommendPopupVO. visiblePopupDetail always
 * tries to open it, visiblePopupFromArticle tries only once after isArticleActivityOpen was set,
 * and visiblePopupBack tries only while isDetailActivityOpen is false. All three go through
 * visiblePopup, which checks the VO and launches this fragment in a DialogActivity. onCreateView
 * adds one item view per title, and each item's button and image route to clickListener.
 */
package jp.drasavia.plus.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.RecommendPopupVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class PopupRecommendFragment extends BaseFragment
{
	/**
	 * Shared source of the popup; visiblePopup does nothing while it is null, and onCreateView
	 * reads its title list.
	 */
	public static RecommendPopupVO vo;
	public static boolean isDetailActivityOpen = false;
	public static boolean isArticleActivityOpen = false;
	private LinearLayout scrollLayout;
	private ImageView btnClose;

	public static boolean visiblePopupDetail(Activity activity)
	{
		try
		{
			return visiblePopup(activity, "DT");
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public static boolean visiblePopupFromArticle(Activity activity)
	{
		try
		{
			if(isArticleActivityOpen)
			{
				// The flag is cleared before the attempt, so it allows one try even if the popup
				// does not open.
				isArticleActivityOpen = false;
				return visiblePopup(activity, "WL");
			}
		}
		catch(Exception e){}
		return false;
	}

	public static boolean visiblePopupBack(Activity activity)
	{
		try
		{
			if(!isDetailActivityOpen) return visiblePopup(activity, "BC");
		}
		catch(Exception e){}
		return false;
	}

	/**
	 * Returns true only when the dialog was launched, so callers can tell the popup took over;
	 * where is passed to the log call unchanged.
	 */
	public static boolean visiblePopup(Activity activity, String where)
	{
		try
		{
			if(vo != null && vo.enableRecommendPopup())
			{
				NClickUtil.lcsRecommendPopup(where);
				DialogActivity.startActivity(activity, new PopupRecommendFragment(), true, false);
				return true;
			}
		}
		catch(Exception e) {}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.dialog_fragment_popuprecommend, container, false);
		scrollLayout = (LinearLayout)v.findViewById(R.id.popup_recommend_scroll_layout);
		btnClose = (ImageView)v.findViewById(R.id.popup_recommend_close);
		try
		{
			// An exception while building items is swallowed, leaving the dialog with the items
			// added so far.
			ArrayList<TitleVO> vos = vo.getListTitleVO();
			int nCount = vos.size();
			for(int i = 0; i < nCount; i++)
			{
				PopupRecommendItemView itemView = new PopupRecommendItemView(getActivity(), vos.get(i), i, vo.getLabel());
				scrollLayout.addView(itemView);
			}

			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						getActivity().finish();
					}
					catch(Exception e){}
				}
			});
		}
		catch(Exception e){}
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Clearing the flag here keeps a stale article flag from opening the popup later through
		// visiblePopupFromArticle.
		isArticleActivityOpen = false;
	}

	public class PopupRecommendItemView extends LinearLayout
	{
		/**
		 * Inside this class, vo is the TitleVO parameter, which shadows the static
		 * RecommendPopupVO field.
		 */
		public PopupRecommendItemView(Context context, final TitleVO vo, int num, String label)
		{
			super(context);
			// The cast needs the hosting activity to be a DialogActivity; otherwise the
			// ClassCastException ends in onCreateView's catch.
			final DialogActivity mContext = (DialogActivity)context;
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.popup_recommend_cell, this);
			TextView labeltext = (TextView)mView.findViewById(R.id.popup_recommend_cell_text);
			if(labeltext != null) labeltext.setText(label);

			ImageView image = (ImageView)mView.findViewById(R.id.popup_recommend_cell_image);
			if(image != null)
			{
				DefaultImageLoader.getInstance().displayImage(vo.pathThumbnailFull, image);
			}

			ImageView icon = (ImageView)mView.findViewById(R.id.popup_recommend_cell_icon);
			// The icon is optional; an empty pathIcon leaves the view as inflated.
			if(icon != null && !vo.pathIcon.isEmpty())
			{
				EmptyImageLoader.getInstance().displayImage(vo.pathIcon, icon);
			}

			TextView title = (TextView)mView.findViewById(R.id.popup_recommend_cell_title);
			if(title != null) title.setText(vo.title);

			TextView name = (TextView)mView.findViewById(R.id.popup_recommend_cell_sub);
			if(name != null) name.setText(vo.artistName);

			TextView button = (TextView)mView.findViewById(R.id.popup_recommend_cell_button);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					clickListener(mContext, vo);
				}
			});

			image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					clickListener(mContext, vo);
				}
			});
		}
	}

	private void clickListener(DialogActivity mContext, final TitleVO vo)
	{
		// Taps that come too soon after the last one are dropped before logging.
		if(!DrasaviaUtil.enableClickFastCheck()) return;
		NClickUtil.nclick(NClickUtil.RECOMMEND_POPUP_CLICK, "", "" + vo.titleID, "", "");
		// Titles flagged isAppignoreflg are not opened in the app. Without a webUrl, a notice with
		// one button is shown; with one, the right button opens the relay URL that GlobalInfoPath
		// builds from it.
		if(vo.isAppignoreflg)
		{
			if(TextUtils.isEmpty(vo.webUrl))
			{
				// アプリでは購読できないタイトル
				PopupDialog.create(getActivity())
						.setContentText(R.string.web_limited_title_popup)
						.setEnableCancel(true, true, false)
						.setButton(R.string.web_limited_title_popup_button)
						.show();
			}
			else
			{
				PopupDialog.create(getActivity())
						.setContentText(R.string.web_limited_title_popup_web)
						.setEnableCancel(true, true, true)
						.setButtonRight(R.string.web_limited_title_popup_web_button, new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), GlobalInfoPath.getURLtoRelayAppToWeb(vo.webUrl));
							}
						})
						.show();
			}
		}
		else
		{
			// Any other title opens through its own onTitleClick, with the dialog activity as
			// context.
			vo.onTitleClick(mContext);
		}
	}
}
