/*
 * Builds a notice card whose grid cells each show one item's category badge, title, subtitle
 * (placed in the date field), description and image, and passes the item to setScheme. setData
 * pads the content view by 16 dp and installs a ContentAdapter that builds each cell through
 * createView. When AppConfig.showSubViews is true, createView also appends compact rows for list
 * entries 1 and 2, built by createSubView. setTypeColor colours a badge by comparing its already
 * set text with localized category names, so it must run after the badge text is bound.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.core.AppConfig;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.image.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardNoticeTypeA extends BaseCardView {

    public CardNoticeTypeA(Context context, View view) {
        super(context, view);
    }

    /**
     * @param pos           要显示内容的数据位置
     * @param bottomMargina 是否为最后一项（隐藏底部间距）
     * @return 子项 View
     */
    private View createSubView(int pos, boolean bottomMargina) {
        // The sub row is inflated fresh on every call. JSON or null-pointer failures are logged,
        // and the view is returned with whatever fields were bound before the failure.
        View convertView = View.inflate(getContext(), R.layout.include_card_notice_text, null);
        try {
            JSONObject mInfo = mListContent.getJSONObject(pos);

            final TextView mTV_type = (TextView) convertView.findViewById(R.id.card_notice_type_text);
            final TextView mTV_title = (TextView) convertView.findViewById(R.id.card_notice_title_text);
            final TextView mTV_date = (TextView) convertView.findViewById(R.id.card_notice_date_text);

            // True marks the last sub row, whose bottom-margin block is hidden so no extra gap
            // trails the rows.
            if (bottomMargina) {
                ((RelativeLayout) convertView.findViewById(R.id.include_card_notice_bottom_margin)).setVisibility(View.GONE);
            }

            mTV_type.setText(getString(mInfo, "category"));
            mTV_title.setText(getString(mInfo, "title"));
            mTV_date.setText(getString(mInfo, "subtitle"));

            // Must follow the setText calls above because setTypeColor reads the badge's text
            // back.
            setTypeColor(mTV_type);
            setScheme(convertView, mInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    // 建立项目
    private View createView(boolean debug, int pos) {
        View convertView = View.inflate(getContext(), R.layout.card_notice_a, null);

        try {
            JSONObject mInfo = mListContent.getJSONObject(pos);
            String thm = getString(mInfo, "thm");

            final CustomImageView imageView = (CustomImageView) convertView.findViewById(R.id.card_notice_image);
            final TextView mTV_type = (TextView) convertView.findViewById(R.id.card_notice_type_text);
            final TextView mTV_title = (TextView) convertView.findViewById(R.id.card_notice_title_text);
            final TextView mTV_date = (TextView) convertView.findViewById(R.id.card_notice_date_text);
            final TextView mTV_desc = (TextView) convertView.findViewById(R.id.card_notice_desc_text);

            mTV_type.setText(getString(mInfo, "category"));
            mTV_title.setText(getString(mInfo, "title"));
            mTV_date.setText(getString(mInfo, "subtitle"));
            mTV_desc.setText(getString(mInfo, "description"));

            setTypeColor(mTV_type);
            // "hrate" gives the image's height rate for CustomImageView and is applied before the
            // image load starts.
            imageView.setRate(getFloat(mInfo, "hrate"));
            ImageLoader.getInstance().load(thm, imageView);

            setScheme(convertView, mInfo);

            if (debug) {
                LinearLayout mLayout = (LinearLayout) convertView.findViewById(R.id.card_notice_desc_text_layout);

                // Sub rows cover list indices 1 up to min(length, 3) - 1, whatever pos is. A list
                // of 5 gives r = 3 and rows for items 1 and 2, with item 2 marked last. A list of
                // 2 gives one row, marked last, and a list of 1 gives none.
                int r = mListContent.length();
                if (r > 3)
                    r = 3;
                // 显示多个子项
                for (int i = 1; i < r; i++) {
                    mLayout.addView(createSubView(i, i == r - 1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void setTypeColor(TextView textView) {
        Resources res = getContext().getResources();
        String type = textView.getText().toString();
        // Each category is matched against a string resource, so the comparison follows the
        // current locale; text matching none of the five keeps the layout's default colour and
        // background.
        if (type.equals(res.getString(R.string.notice_list_notice))) {
            textView.setTextColor(Color.parseColor("#ff3c00"));
            textView.setBackgroundResource(R.drawable.border_notice);
        } else if (type.equals(res.getString(R.string.notice_list_importance))) {
            textView.setTextColor(Color.parseColor("#e60012"));
            textView.setBackgroundResource(R.drawable.border_importance);
        } else if (type.equals(res.getString(R.string.notice_list_events))) {
            textView.setTextColor(Color.parseColor("#8957a1"));
            textView.setBackgroundResource(R.drawable.border_event);
        } else if (type.equals(res.getString(R.string.notice_list_maintenance))) {
            textView.setTextColor(Color.parseColor("#30c6a8"));
            textView.setBackgroundResource(R.drawable.border_maintenance);
        } else if (type.equals(res.getString(R.string.notice_list_cartoon_introduction))) {
            textView.setTextColor(Color.parseColor("#00a8ff"));
            textView.setBackgroundResource(R.drawable.border_manga);
        }
    }

    @Override
    public void setData(JSONObject mInfo) {
        super.setData(mInfo);
        // Converts 16 dp to pixels with the display density, for example 32 px at density 2.0 and
        // 12 px at 0.75; the cast drops any fraction.
        int value = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        mContentView.setPadding(value, 0, value, 0);
        createContentView(new ContentAdapter(), R.integer.card_notice_a_columns, R.integer.card_notice_a_line, 16, 16);
    }

    private class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Bounded by both the columns * line slots and the number of items.
            return Math.min(columns * line, mListContent.length());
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
            // A recycled view is returned as it is, still showing the item it was first built for;
            // only a null convertView makes createView build this position.
            if (convertView == null) {
                convertView = createView(AppConfig.showSubViews, position);
            }
            return convertView;
        }
    }
}
