/*
 * Shows a horizontal card whose cells are inflated card_horizontal_a layouts, each with a
 * thumbnail, an optional icon, a title and a subtitle. setData gives the card JSON to the base
 * class, then builds the grid with ContentAdapter using the card_horizontal_a column and line
 * resources. The adapter takes its cells from the inherited mListContent and loads both images
 * through DefaultImageLoader.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import jp.drasavia.common.R;

public class CardHorizontalTypeA extends BaseCardView implements AdapterView.OnItemClickListener
{
	public CardHorizontalTypeA(Context context, View contentbody)
	{
		super(context, contentbody);
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);

		createContentView(new ContentAdapter(), R.integer.card_horizontal_a_columns, R.integer.card_horizontal_a_line, 8, 4);
	}

	private class ContentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The count is capped by the item count: 3 columns by 1 line give 3, but 2 items give
			// 2.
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

			// Views are inflated and bound only when none is recycled; a recycled convertView
			// keeps its earlier content.
			if (convertView == null)
			{
				try
				{
					view = View.inflate(getContext(), R.layout.card_horizontal_a, null);

					JSONObject data = mListContent.getJSONObject(position);

					String thumUrl = getString(data, "thm");
					String iconUrl = getString(data, "icon");

					CustomImageView thum = ((CustomImageView) view.findViewById(R.id.card_horizontal_image));

					ImageView icon = (ImageView) view.findViewById(R.id.card_horizontal_icon);

					TextView title = (TextView) view.findViewById(R.id.text_title);
					TextView subTitle = (TextView) view.findViewById(R.id.text_sub);

					title.setText(getString(data, "title"));
					subTitle.setText(getString(data, "subtitle"));

					// hrate is set on the thumbnail before its image is requested.
					thum.setRate(getFloat(data, "hrate"));

					DefaultImageLoader.getInstance().displayImage(thumUrl, thum);

					// The icon loads only when its URL is non-empty and contains "http"; an empty
					// string leaves the icon view untouched.
					if (iconUrl.length() > 0 && iconUrl.contains("http"))
					{
						DefaultImageLoader.getInstance().displayImage(iconUrl, icon);
					}
				}
				catch (JSONException e)
				{
					// The layout is inflated before the item is read, so a missing or malformed
					// item yields an empty inflated cell.
					e.printStackTrace();
				}
			}

			return view;
		}
	}

}
