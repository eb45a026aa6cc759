/*
 * Renders a banner card from the card JSON. setData fills the base card's content list and hides
 * the card on non-smartphone layouts when there are fewer items than one row of columns. Otherwise
 * it builds a grid through createContentView, backed by ContentAdapter. The adapter caps its count
 * at columns times lines and builds each cell once. For each item it chooses an iMobile ad view,
 * an empty frame for ad-tagged items, or a center-cropped thumbnail, all sized from the item's
 * height rate.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.ad.imobile.IMobileView;
import jp.drasavia.core.State;
import jp.drasavia.plus.R;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBannerTypeA extends BaseCardView {
	View adView;

	public CardBannerTypeA(Context context, View v) {
		super(context, v);
	}

	@Override
	public void setData(JSONObject object) {

		super.setData(object);
		// The check reads mListContent, so super.setData must run first; if the column resource
		// were 3, a tablet with 2 items would hide the card.
		if (!State.isSmartphone && mListContent.length() < getContext().getResources().getInteger(R.integer.card_banner_a_columns)) {
			setVisibleGone();
			return;
		}
		createContentView(new ContentAdapter(), R.integer.card_banner_a_columns, R.integer.card_banner_a_line, 0, 0);
		((LinearLayout.LayoutParams) mContentView.getLayoutParams()).setMargins(0, 0, 0, 0);
		setVisibleContentBottomMargin(false);
		setVisibleCardBottomBorder(false);
	}

	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: 2 columns by 1 line with 5 items gives 2, and with 1 item gives 1, so the
			// grid never asks for a missing index.
			int totalCount = columns * line;
			if (totalCount > mListContent.length()) {
				totalCount = mListContent.length();
			}
			return totalCount;
		}

		@Override
		public Object getItem(int position) {
			try {
				return mListContent.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Cells are built only when there is no recycled view; a recycled convertView is
			// returned as is, with its earlier content.
			if(convertView==null&&mListContent!=null){
				try{
					convertView = new FrameLayout(getContext());
					((FrameLayout) convertView).setForeground(DrasaviaUtil.getResDrawable(getContext(), R.drawable.list_selector_default));
					JSONObject object = mListContent.getJSONObject(position);
					float rate = getFloat(object, "hrate");
					// Height scales the full display width, not the cell width: a 1080-pixel
					// display with hrate 0.25 gives 270.
					int height = (int) (DisplayUtil.getDisplayWidth(getContext())*rate);
					FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
					setScheme(convertView, object);
					((FrameLayout) convertView).removeAllViews();

					String imobileTag = JSONUtil.get(object, "imbltaga", "");
					String adTag = JSONUtil.get(object, "adtaga", "");
					// iMobile ads load only on smartphones; on other layouts items with either tag
					// fall through to the thumbnail branch.
					if (!imobileTag.isEmpty() && State.isSmartphone) {
						NClickUtil.nclick("tw.Home.AD.Request", "", "", sno, "iMobile");
						IMobileView mIMobileView = new IMobileView(getContext());
						((FrameLayout) convertView).addView(mIMobileView, imageLayout);
						// The context is cast to Activity, so the card needs an Activity context;
						// a failure here is caught below and leaves a partly built cell.
						mIMobileView.load((Activity)getContext(), imobileTag);
					} else if (!adTag.isEmpty() && State.isSmartphone) {
						// banners with an ad tag get no content here
					} else {
						CustomImageView imageView = new CustomImageView(getContext());
						imageView.setRate(getFloat(object, "hrate"));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						String image = getString(object, "thm");
						((FrameLayout) convertView).addView(imageView, imageLayout);
						DefaultImageLoader.getInstance().displayImage(image, imageView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return convertView;
		}
		
	}
}
