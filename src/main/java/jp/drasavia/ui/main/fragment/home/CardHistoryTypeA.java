/*
 * Builds a history card from a list of ArticleState rows instead of server-sent content. setData
 * turns the rows into content items and a two-entry header and writes both into the card JSON. It
 * then passes that JSON to the base class and builds the grid with the card_horizontal_a layout
 * and sizes. ContentAdapter fills each cell from the inherited mListContent, with images loaded
 * through ImageManager. Any exception inside setData ends it quietly and leaves the card unfilled.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.orm.tables.ArticleState;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.image.ImageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardHistoryTypeA extends BaseCardView implements AdapterView.OnItemClickListener
{
	public CardHistoryTypeA(Context context, View contentbody)
	{
		super(context, contentbody);
	}

	@Override
	public void setData(JSONObject data)
	{
		try
		{
			List lists = null;

			int count = lists.size();

			// With fewer entries than one row of columns, setData ends early and builds no card;
			// with 4 columns, 3 entries give nothing.
			if (count < getContext().getResources().getInteger(R.integer.card_horizontal_a_columns))
			{
				return;
			}

			// cardtype, cardorder and cardno are required: getInt throws when any is missing, and
			// the catch below then abandons the card.
			int cardType = data.getInt("cardtype");
			int cardOrder = data.getInt("cardorder");
			int cardNo = data.getInt("cardno");

			JSONArray contents = new JSONArray();

			for (int i = 0; i < count; i++)
			{
				JSONObject item = new JSONObject();
				ArticleState content = (ArticleState) lists.get(i);

				item.put("icon", "");
				// sno joins card number, card order, the index twice and card type; cardNo 5,
				// cardOrder 2, i 3 and cardType 7 give 5_2_3_3_7.
				item.put("sno", cardNo + "_" + cardOrder + "_" + i + "_" + i + "_" + cardType);
				item.put("order", i);
				// Every thumbnail is declared square, 360 by 360, with hrate 1 to match.
				item.put("thmw", 360);
				item.put("thmh", 360);
				item.put("hrate", 1);

				contents.put(item);
			}

			data.put("contents", contents);

			JSONArray headers = new JSONArray();

			JSONObject item1 = new JSONObject();

			item1.put("title", getContext().getResources().getString(R.string.tab_bookshelf_history));
			// Header snos put H in the index slot, so with the numbers above the title header is
			// 5_2_H_0_7 and the more entry 5_2_H_1_7.
			item1.put("sno", cardNo + "_" + cardOrder + "_H_0_" + cardType);
			item1.put("order", 0);
			headers.put(item1);

			item1 = new JSONObject();

			item1.put("title", getContext().getResources().getString(R.string.more_view));
			item1.put("sno", cardNo + "_" + cardOrder + "_H_1_" + cardType);
			item1.put("order", 1);
			// Only the second header carries a contenturl, which points at the history view of the
			// bookshelf.
			item1.put("contenturl", "comicoplus://bookshalf?type=history");
			headers.put(item1);

			data.put("header", headers);
			// The base class receives data only after the contents and header arrays have been
			// written into it.
			super.setData(data);

			createContentView(new ContentAdapter(), R.integer.card_horizontal_a_columns, R.integer.card_horizontal_a_line, 8, 4);
		}
		catch (Exception e)
		{
			return;
		}

	}

	private class ContentAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The count is the full capacity, columns times line, with no cap by item count;
			// setData only checks that there is at least one row of entries.
			int count = columns * line;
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

			// Cells are bound only when freshly inflated; a recycled convertView is returned
			// unchanged.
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

					thum.setRate(getFloat(data, "hrate"));

					ImageManager.getInstance().displayImage(thumUrl, thum);

					if (iconUrl.length() > 0 && iconUrl.contains("http"))
					{
						ImageManager.getInstance().displayImage(iconUrl, icon);
					}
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
