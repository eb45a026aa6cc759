/*
 * Builds a notice card of image-and-text cells: each cell shows one JSON item's thumbnail, title
 * and subtitle and passes the item to setScheme. setData installs a ContentAdapter limited to
 * columns * line cells and then turns the content's bottom margin off through
 * setVisibleContentBottomMargin(false).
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

public class CardNoticeTypeB extends BaseCardView {

    public CardNoticeTypeB(Context context, View view) {
        super(context, view);
    }

    @Override
    public void setData(JSONObject mInfo) {
        super.setData(mInfo);
        createContentView(new ContentAdapter(), R.integer.card_notice_b_columns, R.integer.card_notice_b_line, 0, 16);
        setVisibleContentBottomMargin(false);
    }

    private class ContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Cell count is the smaller of columns * line and the list length, so a short list
            // never asks for missing entries.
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
            // A view is inflated only when none is recycled; either way it is bound to this
            // position's item.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.card_notice_b, null);
            }
            try {
                // A bad position or non-object entry throws JSONException, which is logged; a
                // recycled view is then returned still showing its earlier item.
                JSONObject info = mListContent.getJSONObject(position);
                String thm = CardNoticeTypeB.this.getString(info, "thm");

                final ImageView mIV_image = (ImageView) convertView.findViewById(R.id.card_notice_image);
                // Field names and keys differ here: the view named type shows "title" and the one
                // named title shows "subtitle".
                final TextView mTV_type = (TextView) convertView.findViewById(R.id.card_notice_title_text);
                final TextView mTV_title = (TextView) convertView.findViewById(R.id.card_notice_sub_text);

                mTV_type.setText(getString(info, "title"));
                mTV_title.setText(getString(info, "subtitle"));

                // The image load is requested on every bind, recycled views included, using this
                // item's "thm".
                ImageLoader.getInstance().load(thm, (ImageView) mIV_image);
                setScheme(convertView, info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
