/*
 * Builds each tile of a grid card from one element of mListContent, showing its thumbnail, title
 * and subtitle. setData first passes the JSON to the base class, then builds the content view with
 * the ContentAdapter, the card_horizontal_b column and line counts, and spacing of 8 and 8. The
 * adapter reads mListContent and the columns and line fields whenever the grid asks for counts,
 * items or views, and getString and getFloat pull each tile's fields from its item.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import jp.drasavia.common.R;

public class CardHorizontalTypeB extends BaseCardView
{
	public CardHorizontalTypeB(Context context, View contentbody)
	{
		super(context, contentbody);
	}

	@Override
	public void setData(JSONObject data)
	{
		super.setData(data);

		// Same layout as CardHorizontalTypeA but spacing 8, 8, and no icon is loaded.
		createContentView(new ContentAdapter(), R.integer.card_horizontal_b_columns, R.integer.card_horizontal_b_line, 8, 8);
	}

	private class ContentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Cell count is the smaller of columns × line and the number of items.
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
			// If the position holds no JSON object, the exception is only logged, so callers get
			// null.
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
			// Every position reports id 0, so ids cannot tell tiles apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			// A recycled convertView is returned without rebinding it to this position.
			if (convertView == null)
			{
				try
				{
					// Built from card_horizontal_a; its icon view is left untouched.
					view = View.inflate(getContext(), R.layout.card_horizontal_a, null);

					// If this throws, the catch below still returns the inflated layout, with no
					// text, rate or image set.
					JSONObject data = mListContent.getJSONObject(position);

					String thumUrl = getString(data, "thm");

					CustomImageView thum = ((CustomImageView) view.findViewById(R.id.card_horizontal_image));

					TextView title = (TextView) view.findViewById(R.id.text_title);
					TextView subTitle = (TextView) view.findViewById(R.id.text_sub);

					title.setText(getString(data, "title"));
					subTitle.setText(getString(data, "subtitle"));

					// The item's "hrate" value goes to setRate before the image load starts.
					thum.setRate(getFloat(data, "hrate"));

					DefaultImageLoader.getInstance().displayImage(thumUrl, thum);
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
