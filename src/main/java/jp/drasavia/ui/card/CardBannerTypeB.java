/*
 * Shows a banner card made only of images. setData hands the card JSON to the base class, then
 * builds the grid with ContentAdapter, sized by the card_banner_b integer resources, and hides the
 * bottom content margin. Each cell is a CustomImageView read from the inherited mListContent: it
 * is cropped to fill, sized by the item's hrate, wired with setScheme and loaded from its thm URL
 * through DefaultImageLoader.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import jp.drasavia.common.R;

public class CardBannerTypeB extends BaseCardView
{
	public CardBannerTypeB(Context context, View contentbody)
	{
		super(context, contentbody);
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);

		createContentView(new ContentAdapter(), R.integer.card_banner_b_columns, R.integer.card_banner_b_line, 0, 0);
		setVisibleContentBottomMargin(false);
	}

	private class ContentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The cell count is the grid capacity capped by the number of items: 2 columns by 2
			// lines give 4, but with 3 items only 3 cells are shown.
			int count = columns * line;

			if (count > mListContent.length())
			{
				count = mListContent.length();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null instead of throwing when the position holds no JSON object.
			JSONObject item = null;
			try
			{
				item = mListContent.getJSONObject(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// Cells are filled only when a new view is built; a recycled convertView is returned
			// as it is.
			if (convertView == null)
			{
				view = new CustomImageView(getContext());

				try
				{
					JSONObject data = mListContent.getJSONObject(position);

					String thumUrl = getString(data, "thm");

					((CustomImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
					((CustomImageView) view).setRate(getFloat(data, "hrate"));

					setScheme(view, data);

					DefaultImageLoader.getInstance().displayImage(thumUrl, ((ImageView) view));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			return view;
		}
	}

}
