/*
 * Fills each row of a list card from one element of mListContent, showing a thumbnail, title,
 * subtitle and description. setData first passes the JSON to the base class, then builds the
 * content view with the ContentAdapter, the card_list_a column and line counts, and spacing of 16
 * and 16. The adapter reads mListContent whenever the view asks for counts, items or rows. The
 * thumbnail is stretched to its view, and the three text fields come from the "title", "subtitle"
 * and "description" keys.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import jp.drasavia.common.R;

public class CardListTypeA extends BaseCardView
{
	public CardListTypeA(Context context, View contentbody)
	{
		super(context, contentbody);
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);

		createContentView(new ContentAdapter(), R.integer.card_list_a_columns, R.integer.card_list_a_line, 16, 16);
	}

	private class ContentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Capped at columns × line and the item count: 1 × 4 with 2 items gives 2.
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
			// Stays null when the position holds no JSON object, because the exception is only
			// logged.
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
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// Binding happens once, on creation; recycled rows come back unchanged.
			if (convertView == null)
			{
				try
				{
					view = View.inflate(getContext(), R.layout.card_list_a, null);

					// This read happens after inflating, so a position with no object still yields
					// a blank card_list_a row.
					JSONObject data = mListContent.getJSONObject(position);

					String thumUrl = getString(data, "thm");

					CustomImageView thum = ((CustomImageView) view.findViewById(R.id.card_list_image));

					// FIT_XY stretches the thumbnail to the view bounds without keeping its aspect
					// ratio.
					thum.setScaleType(ImageView.ScaleType.FIT_XY);

					TextView title = (TextView) view.findViewById(R.id.text_title);
					TextView subTitle = (TextView) view.findViewById(R.id.text_sub);
					TextView description = (TextView) view.findViewById(R.id.text_desc);


					title.setText(getString(data, "title"));
					subTitle.setText(getString(data, "subtitle"));
					description.setText(getString(data, "description"));

					// The image load runs last, so a failure while reading the item skips it.
					DefaultImageLoader.getInstance().displayImage(thumUrl, thum);

				}
				catch (JSONException e)
				{
					// The inflated row is returned with whatever fields were set before the
					// failure.
					e.printStackTrace();
				}
			}

			return view;
		}
	}

}
