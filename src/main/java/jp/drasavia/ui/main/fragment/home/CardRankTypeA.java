/*
 * Builds a ranking card in which each cell shows one JSON item's rank number, image, title,
 * subtitle and, when present, a formatted count. setData installs a ContentAdapter limited to
 * columns * line cells. getView inflates card_rank_a only when no view is recycled and rebinds
 * every field for the position it is given.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.ui.detailview.image.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardRankTypeA extends BaseCardView {

    public CardRankTypeA(Context context, View view) {
        super(context, view);
    }

    @Override
    public void setData(JSONObject mInfo) {
        super.setData(mInfo);

        createContentView(new ContentAdapter(), R.integer.card_rank_a_columns, R.integer.card_rank_a_line, 16, 1);
    }

    private class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the cells at columns * line, or fewer when the list is shorter.
            int r = columns * line;
            if (r > mListContent.length()) {
                return mListContent.length();
            }
            return r;
        }

        @Override
        public Object getItem(int position) {
            JSONObject mRet = null;
            try {
                mRet = mListContent.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mRet;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // A view is inflated only when none is recycled; either way it is bound to this
                // position's item.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.card_rank_a, null);
                }
                JSONObject info = mListContent.getJSONObject(position);
                String thm = CardRankTypeA.this.getString(info, "thm");

                ImageView mIV_image;
                TextView mTV_rank;
                TextView mTV_title;
                TextView mTV_comment;
                TextView mTV_count;

                mIV_image = (ImageView) convertView.findViewById(R.id.card_rank_image);
                mIV_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mTV_rank = (TextView) convertView.findViewById(R.id.card_rank_text);
                mTV_title = (TextView) convertView.findViewById(R.id.text_title);
                mTV_comment = (TextView) convertView.findViewById(R.id.text_sub);
                mTV_count = (TextView) convertView.findViewById(R.id.card_rank_count);
                // The count is hidden first on every bind so a recycled view never keeps a
                // previous item's count; it becomes visible only after a successful parse below.
                mTV_count.setVisibility(View.GONE);

                mTV_title.setText(getString(info, "title"));
                mTV_comment.setText(getString(info, "subtitle"));

                // "order" is zero-based, so order 0 is shown as rank "1".
                mTV_rank.setText(String.valueOf(CardRankTypeA.this.getInt(info, "order") + 1));

                String count = CardRankTypeA.this.getString(info, "description");
                // An empty "description" leaves the count hidden; a non-integer one is caught
                // below and also stays hidden.
                if (!count.equals("")) {
                    try {
                        Integer i = Integer.parseInt(count);
                        // The format pads to at least 3 characters and inserts the default
                        // locale's grouping separators: 5 becomes "  5" and 1234567 becomes
                        // "1,234,567" in an English locale.
                        count = String.format("%1$,3d", i);

                        mTV_count.setText(count);
                        mTV_count.setVisibility(View.VISIBLE);
                    } catch (NumberFormatException e) {
                        mTV_count.setVisibility(View.GONE);
                    }
                }

                ImageLoader.getInstance().load(thm, (ImageView) mIV_image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
