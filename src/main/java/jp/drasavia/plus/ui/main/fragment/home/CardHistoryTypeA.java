/*
 * Builds a home card of recently read titles from the local database instead of server-supplied
 * contents. setData queries ArticleDAO for the Toon or STORE service, depending on isStoreType. It
 * rewrites the incoming JSON with a generated "contents" array and a two-entry "header" array,
 * passes it to the base card, then lays out a horizontal grid through ContentAdapter. If there are
 * fewer records than the column resource, or any step throws, neither super.setData nor
 * createContentView runs, and the exception is swallowed silently.
 */
package jp.drasavia.plus.ui.main.fragment.home;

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

public class CardHistoryTypeA extends BaseCardView implements AdapterView.OnItemClickListener{

    public CardHistoryTypeA(Context context, View view) {
        super(context, view);
    }

    @Override
    public void setData(JSONObject obj) {
        try {
            ArticleDAO.Service eType = ArticleDAO.Service.Toon;
            if(isStoreType) eType = ArticleDAO.Service.STORE;
            List<ArticleState> array = ArticleDAO.getInstance(getContext()).selectLastReadArticleListForCard(eType);
            int nCount = array.size();

            // With 3 columns and 2 history records nothing is built, so the card shows no content.
            if (nCount >= getContext().getResources().getInteger(R.integer.card_horizontal_a_columns)) {
                // oldJsonObj is the same object as obj, so every put below modifies the caller's
                // JSON in place.
                JSONObject oldJsonObj = obj;
                // getInt throws if cardtype, cardorder or cardno is missing; the empty catch then
                // leaves the card unset.
                int cardtype = oldJsonObj.getInt("cardtype");
                int cardorder = oldJsonObj.getInt("cardorder");
                int cardno = oldJsonObj.getInt("cardno");

                JSONObject objData;
                JSONArray objContentList = new JSONArray();
                // Creates one entry per record, in the order the DAO returned them, including
                // records beyond the grid size.
                for (int i = 0; i < nCount; i++) {
                    objData = new JSONObject();
                    ArticleState ecs = array.get(i);
                    objData.put("icon", "");
                    objData.put("title", ecs.getTitleName());
                    objData.put("thm", ecs.getTitleThumbnailPath());
                    // The sno format is cardno_cardorder_i_i_cardtype; cardno 5, order 2, third
                    // record and type 7 give "5_2_2_2_7".
                    objData.put("sno", cardno + "_" + cardorder + "_" + i + "_" + i + "_" + cardtype);
                    objData.put("order", i);
                    // Store thumbnails are 480x684 with hrate of about 684/480 = 1.425. Toon
                    // thumbnails are square 360x360 with hrate 1.
                    if (isStoreType) {
                        objData.put("thmw", 480);
                        objData.put("thmh", 684);
                        objData.put("hrate", 1.4249999523162842);
                    } else {
                        objData.put("thmw", 360);
                        objData.put("thmh", 360);
                        objData.put("hrate", 1);
                    }
                    if (isStoreType) {
                        // Store entries link to the store article list by title number. Toon
                        // entries add cf=Y or cf=N from isBcFlg.
                        objData.put("contenturl", "comicoplus://storearticlelist?titleno=" + ecs.getTitleNo());
                    } else {
                        objData.put("contenturl", "comicoplus://articlelist?titleno=" + ecs.getTitleNo() + "&cf="+(ecs.isBcFlg() ? "Y" : "N"));
                    }
                    objData.put("subtitle", ecs.getAuthorName());
                    objContentList.put(objData);
                }

                oldJsonObj.put("contents", objContentList);

                // Header index 0 carries the history title. Index 1 is the "more" link to the
                // bookshelf history, and the store variant adds page=2.
                JSONArray objHeaderList = new JSONArray();
                objData = new JSONObject();
                objData.put("title", getContext().getResources().getString(R.string.tab_bookshelf_history));
                // Header sno values put "H" where item entries put their index.
                objData.put("sno", cardno + "_" + cardorder + "_H_0_" + cardtype);
                objData.put("order", 0);
                objHeaderList.put(objData);
                objData = new JSONObject();
                objData.put("title", getContext().getResources().getString(R.string.more_view));
                objData.put("sno", cardno + "_" + cardorder + "_H_1_" + cardtype);
                objData.put("order", 1);
                if (isStoreType) {
                    objData.put("contenturl", "comicoplus://bookshelf?type=history&page=2");
                } else {
                    objData.put("contenturl", "comicoplus://bookshelf?type=history");
                }

                objHeaderList.put(objData);
                oldJsonObj.put("header", objHeaderList);

                // The base card must get the rewritten object so that it reads the generated
                // contents and header rather than server data.
                super.setData(oldJsonObj);

                createContentView(new ContentAdapter(), R.integer.card_horizontal_a_columns, R.integer.card_horizontal_a_line, 8, 4);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns the full grid size, columns * line, without comparing it to the list length;
            // getItem and getView look each position up in mListContent.
            return columns * line;
        }

        @Override
        public Object getItem(int position) {
            JSONObject item = null;
            try {
                item = mListContent.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // As in other cards, a recycled view is returned as is, without rebinding.
            if (convertView == null) {
                try {
                    convertView = View.inflate(getContext() ,R.layout.card_horizontal_a,null);

                    final JSONObject jsonObject = mListContent.getJSONObject(position);
                    String pathThm = getString(jsonObject, "thm");
                    String pathIcon = getString(jsonObject, "icon");

                    CustomImageView imageView = (CustomImageView) convertView.findViewById(R.id.card_horizontal_image);
                    ImageView iconImage = (ImageView) convertView.findViewById(R.id.card_horizontal_icon);
                    TextView tvTitle = (TextView) convertView.findViewById(R.id.text_title);
                    TextView tvSub = (TextView) convertView.findViewById(R.id.text_sub);

                    tvTitle.setTextColor(colorA85);
                    tvSub.setTextColor(colorA50);

                    tvTitle.setText(getString(jsonObject, "title"));
                    tvSub.setText(getString(jsonObject, "subtitle"));

                    // Uses the inherited card-level contentsAspect, not this entry's hrate.
                    imageView.setRate(contentsAspect);
                    DefaultImageLoader.getInstance().displayImage(pathThm, imageView);

                    // The icon loads only when the path is non-empty and contains "http"; history
                    // entries are generated with an empty icon, so it never loads for them.
                    if(pathIcon.length() > 0 && pathIcon.contains("http")){
                        DefaultImageLoader.getInstance().displayImage(pathIcon, iconImage);
                    }
                } catch (JSONException e) {
                    // A JSONException leaves the inflated view partly filled but still returned.
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }

}
