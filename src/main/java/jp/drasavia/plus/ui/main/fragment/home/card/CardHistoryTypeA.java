/*
 * Builds a reading-history card from local data rather than server contents. setData loads the
 * last-read articles for the store or toon service. It then writes a contents array and a
 * two-entry header into the card JSON, hands that to the base card and lays out a horizontal grid.
 * Nothing is populated when fewer articles exist than one row of columns. ContentAdapter inflates
 * one cell per position showing thumbnail, optional icon, title and author.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardHistoryTypeA extends BaseCardView implements AdapterView.OnItemClickListener {
	public CardHistoryTypeA(Context context, View v) {
		super(context, v);
	}

	@Override
	public void setData(JSONObject object) {
		try {
			ArticleDAO.Service service = isStoreType? ArticleDAO.Service.STORE : ArticleDAO.Service.Toon;
			List<ArticleState> readList = ArticleDAO.getInstance(getContext()).selectLastReadArticleListForCard(service);
			int size = readList.size();
			// Below one full row nothing is set, not even super.setData.
			if (size >= getContext().getResources().getInteger(R.integer.card_horizontal_a_columns)) {
				int cardType = object.getInt("cardtype");
				int cardOrder = object.getInt("cardorder");
				int cardNo = object.getInt("cardno");

				JSONArray contents = new JSONArray();
				for (int index =0; index < size; index++) {
					JSONObject content = new JSONObject();
					ArticleState state = readList.get(index);
					content.put("icon", "");
					content.put("title", state.getTitleName());
					content.put("thm", state.getTitleThumbnailPath());
					// sno joins card number, order, item index twice and card type: cardNo 3,
					// cardOrder 2, index 1 and cardType 5 give 3_2_1_1_5.
					content.put("sno", cardNo + "_" + cardOrder + "_" + index + "_" + index + "_"  +cardType);
					content.put("order", index);
					// Store thumbnails are portrait at 480 by 684, so hrate is 684 / 480 = 1.425;
					// toon thumbnails are square with rate 1.
					if (isStoreType) {
						content.put("thmw", 480);
						content.put("thmh", 684);
						content.put("hrate", 1.425f);
					} else {
						content.put("thmw", 360);
						content.put("thmh", 360);
						content.put("hrate", 1);
					}
					if (isStoreType) {
						content.put("contenturl", "comicoplus://storearticlelist?titleno=" + state.getTitleNo());
					} else {
						// cf carries the article state's flag as Y or N inside the article list
						// scheme.
						content.put("contenturl", "comicoplus://articlelist?titleno=" + state.getTitleNo() + "&cf=" + (state.isBcFlg() ? "Y" : "N"));
					}
					content.put("subtitle", state.getAuthorName());
					contents.put(content);
				}

				// The passed object is changed in place, so these contents and the header below
				// replace any values sent with the card before super.setData reads them.
				object.put("contents", contents);

				JSONArray header = new JSONArray();
				JSONObject headerObj = new JSONObject();
				headerObj.put("title", getContext().getResources().getString(R.string.tab_bookshelf_history));
				// Header sno uses H and a slot number in place of the index, e.g. 3_2_H_0_5 for
				// the title and 3_2_H_1_5 for the more link.
				headerObj.put("sno", cardNo + "_" + cardOrder + "_H_0_" +cardType);
				headerObj.put("order", 0);
				header.put(headerObj);
				JSONObject moreObj = new JSONObject();
				moreObj.put("title", getContext().getResources().getString(R.string.more_view));
				moreObj.put("sno", cardNo + "_" + cardOrder + "_H_1_" +cardType);
				moreObj.put("order", 1);
				if (isStoreType) {
					moreObj.put("contenturl", "comicoplus://bookshelf?type=history&page=2");
				} else {
					moreObj.put("contenturl", "comicoplus://bookshelf?type=history");
				}
				header.put(moreObj);
				object.put("header", header);
				super.setData(object);
				// Runs after super.setData so the built contents are in place when the adapter
				// reads mListContent.
				createContentView(new ContentAdapter(), R.integer.card_horizontal_a_columns, R.integer.card_horizontal_a_line,8 , 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (columns * line);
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
			// Cells are filled only when first created; recycled views come back unchanged.
			if (convertView == null) {
				try {
					convertView = View.inflate(getContext(), R.layout.card_horizontal_a, null);

					JSONObject object = mListContent.getJSONObject(position);
					String image = getString(object, "thm");
					String icon = getString(object, "icon");

					CustomImageView imageView = (CustomImageView) convertView.findViewById(R.id.card_horizontal_image);
					ImageView imageIcon = (ImageView) convertView.findViewById(R.id.card_horizontal_icon);
					TextView textTitle = (TextView) convertView.findViewById(R.id.text_title);
					TextView textSub = (TextView) convertView.findViewById(R.id.text_sub);
					textTitle.setTextColor(colorA85);
					textSub.setTextColor(colorA50);
					textTitle.setText(getString(object, "title"));
					textSub.setText(getString(object, "subtitle"));
					imageView.setRate(contentsAspect);

					DefaultImageLoader.getInstance().displayImage(image, imageView);
					// The icon loads only when it contains http; this card's setData always sets
					// it empty, so the icon stays blank here.
					if (icon.length() > 0 && icon.contains("http")) {
						DefaultImageLoader.getInstance().displayImage(icon, imageIcon);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}
