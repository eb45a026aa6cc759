/*
 * Base ViewHolder for a home-screen card built from fixed sections: top margin, header, content,
 * content bottom margin, footer and bottom margin. The constructor looks up each section and hides
 * it together with the whole item; setData then shows only the sections its JSON fills and makes
 * the item visible. Subclasses call super.setData, read the sorted contents in mListContent and
 * add their own views to mContentView, often through createContentView, which builds one reusable
 * grid. Header, footer and content clicks all end in startScheme, which logs the click and opens
 * either a web URL or an in-app scheme.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.annotation.AnnotationTypeMismatchException;

import jp.drasavia.analytics.DimensionUtil;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.detailview.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class BaseCardView extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Contents sorted by their order key; shared with subclasses and their adapters, and indexed
     * by grid position in onItemClick.
     */
    protected JSONArray mListContent = null;
    protected RelativeLayout mContentView;
    protected RelativeLayout mTopMarginView;
    protected RelativeLayout mHeaderView;
    protected RelativeLayout mContentBottomMarginView;
    protected RelativeLayout mFooterView;
    protected RelativeLayout mBottomMarginView;
    protected View view;
    protected DrasaviaGridView mContentGridView;
    /**
     * Click tracking key; when non-empty it is logged in place of the item's sno.
     */
    private String nclick = "";

    private ImageView mHeaderIcon;
    private TextView mHeaderText;
    private TextView mHeaderButton;

    private LinearLayout mLayoutFooterButton;

    public BaseCardView(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.view = itemView;
        mTopMarginView = (RelativeLayout) view.findViewById(R.id.card_base_margin_top_layout);
        mHeaderView = (RelativeLayout) view.findViewById(R.id.card_base_header_layout);
        mHeaderIcon = (ImageView) view.findViewById(R.id.card_base_header_icon);
        mHeaderText = (TextView) view.findViewById(R.id.card_base_header_text);
        mHeaderButton = (TextView) view.findViewById(R.id.card_base_header_button_text);

        mContentView = (RelativeLayout) view.findViewById(R.id.card_base_content_layout);
        mContentBottomMarginView = (RelativeLayout) view.findViewById(R.id.card_base_content_margin_bottom_layout);

        mFooterView = (RelativeLayout) view.findViewById(R.id.card_base_footer_layout);
        mLayoutFooterButton = (LinearLayout) view.findViewById(R.id.card_base_footer_button_layout);

        mBottomMarginView = (RelativeLayout) view.findViewById(R.id.card_base_margin_layout);

        mTopMarginView.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.GONE);
        mContentBottomMarginView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
        mBottomMarginView.setVisibility(View.GONE);

        // The item stays hidden until setData receives non-null data.
        view.setVisibility(View.GONE);
    }
    public void destroy(){}

    /**
     * Grid column and row counts read from resources in createContentView; subclass adapters
     * multiply them to cap how many items they show.
     */
    protected int columns = 1;
    protected int line = 1;
    /**
     * Does nothing unless an adapter is given and contents are non-empty. The grid is created and
     * attached once and reused on later binds. horizontalSpace becomes the left and right padding
     * of mContentView, while verticalSpacing sets both the vertical and the horizontal gap between
     * cells.
     */
    protected void createContentView(BaseAdapter adapter, int columnsId, int lineId, int horizontalSpace, int verticalSpacing){
        if(adapter != null && mListContent != null && mListContent.length() > 0){
            columns = getContext().getResources().getInteger(columnsId);
            line = getContext().getResources().getInteger(lineId);
            int px = DisplayUtil.dpToPx(verticalSpacing, getContext());
            int paddint = (int)DimensionUtil.dpToPx((float) horizontalSpace, getContext());
            if(mContentGridView == null){
                mContentGridView = new DrasaviaGridView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mContentGridView.setLayoutParams(layoutParams);
                mContentGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                mContentGridView.setScrollContainer(false);
                mContentGridView.setGravity(Gravity.CENTER);
                mContentGridView.setOnItemClickListener(this);
                mContentGridView.setExpanded(true);
                mContentGridView.setFocusable(false);
                mContentView.addView(mContentGridView);
            }
            mContentView.setPadding(paddint, 0, paddint, 0);
            mContentGridView.setNumColumns(columns);
            mContentGridView.setVerticalSpacing(px);
            mContentGridView.setHorizontalSpacing(px);
            mContentGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 when the key is absent; a present value that is not numeric throws JSONException.
     */
    protected float getFloat(JSONObject json, String colmun) throws JSONException {
        float retval = 0;
        if(json.has(colmun)) retval = (float)json.getDouble(colmun);
        return retval;
    }

    protected int getHeightSize(JSONObject json) {
        return getHeightSize(json, DisplayUtil.getDisplayWidth(getContext()));
    }

    // Height for the given width, from "hrate" or else from "height" / "width"
    protected int getHeightSize(JSONObject json, int width) {
        float rate = 1;
        try {
            rate = getFloat(json, "hrate");
            // A missing or non-positive hrate falls back to height / width. Example: no hrate,
            // height 150 and width 300 give 0.5, so a width of 1080 yields 540.
            if (rate <= 0) {
                rate = (float) getInt(json, "height") / getInt(json, "width");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If getFloat throws, rate keeps its initial 1 and the height equals the width.
        return (int) (rate * width);
    }

	/**
	 * Gives an empty string when the key is absent.
	 */
	protected String getString(JSONObject json, String colmun) throws JSONException {
		String retval = "";
		try {
			if (json.has(colmun))
				retval = json.getString(colmun);
		} catch (NullPointerException e) {
		}
		return retval;
	}
	/**
	 * Returns 0 when the key is absent.
	 */
	protected int getInt(JSONObject json, String colmun) throws JSONException {
		int retval = 0;
		if (json.has(colmun))
			retval = json.getInt(colmun);
		return retval;
	}
    /**
     * Like getString, but returns def when the key is absent.
     */
    protected String getString(JSONObject json, String colmun, String def) throws JSONException {
        String retval = def;
        try {
            if (json.has(colmun))
                retval = json.getString(colmun);
        } catch (NullPointerException e) {
        }
        return retval;
    }
	public Context getContext() {
		return context;
	}
	public View getView() {
		return view;
	}

	/**
	 * Each bind first hides every section, because a reused holder can still show sections from
	 * the card it held before.
	 */
	public void setData(JSONObject data) {
        mTopMarginView.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.GONE);
        mContentBottomMarginView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
        mBottomMarginView.setVisibility(View.GONE);

		if (data != null) {
            // Content
            if (!data.isNull("contents")) {
                // mListContent is replaced only here, so when contents is missing or null, the
                // list from an earlier bind stays in place.
                try {
                    // The list is sorted on its order key; a non-empty result turns on the content
                    // bottom margin.
                    mListContent = DisplayUtil.sortByKey(data.getJSONArray("contents"), "order");
                    if(mListContent != null && mListContent.length() > 0){
                        mContentBottomMarginView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | AnnotationTypeMismatchException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Header
            if (!data.isNull("header")) {
                try {
                    JSONArray list= data.getJSONArray("header");
                    int length = list.length();

                    // The first header entry supplies the title, the link and the sno, while the
                    // icon URL comes from the card-level thm, not from the entry.
                    if(length > 0){
                        JSONObject obj = list.getJSONObject(0);
                        setHeader(getString(obj, "title", ""), getString(obj, "contenturl", ""),
                                getString(obj, "sno", ""), getString(data, "thm"));
                    }
                    // A second header entry becomes the right-hand header button; further entries
                    // are ignored.
                    if(length > 1){
                        JSONObject obj = list.getJSONObject(1);
                        setHeaderRight(getString(obj, "title", ""), getString(obj, "contenturl", ""),
                                getString(obj, "sno", ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Footer
            if (!data.isNull("footer")) {
                try {
                    // Old footer buttons are removed first, so each bind shows exactly one
                    // equal-weight cell per footer entry.
                    mLayoutFooterButton.removeAllViews();
                    JSONArray list = data.getJSONArray("footer");
                    int length = list.length();
                    if(length > 0){
                        for(int i = 0; i < length; i++){
                            RelativeLayout newLayout = new RelativeLayout(getContext());
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            newLayout.setLayoutParams(param);
                            newLayout.setGravity(Gravity.CENTER);
                            mLayoutFooterButton.addView(newLayout);
                            TextView textView = new TextView(getContext());
                            textView.setSingleLine();
                            Resources res = getContext().getResources();
                            textView.setTextColor(res.getColor(R.color.g_60));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fs_12));
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            newLayout.addView(textView);
                            JSONObject obj = list.getJSONObject(i);
                            final JSONObject itemOBJ = obj;
                            String strTitle = getString(obj, "title", "");
                            // A title that is empty or the literal text null leaves the button
                            // without text.
                            if(strTitle.length() > 0 && !strTitle.equals("null")){
                                textView.setText(strTitle);
                            }
                            newLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startScheme(itemOBJ);
                                }
                            });
                        }
                        mFooterView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The outer bottom margin shows when the content margin, the header or the footer is
            // shown.
            if(mContentBottomMarginView.getVisibility() == View.VISIBLE || mHeaderView.getVisibility() == View.VISIBLE || mFooterView.getVisibility() == View.VISIBLE){
                mBottomMarginView.setVisibility(View.VISIBLE);
            }
            // The item becomes visible whenever data is non-null, even if no section was filled.
            view.setVisibility(View.VISIBLE);

		}
	}

    /**
     * Empty or "null" text keeps the previous header text. An empty iconUrl leaves the icon's
     * visibility unchanged, and an empty scheme adds no click listener. The header and the top
     * margin are shown in every case.
     */
    public void setHeader(String text, final String scheme, final String sno, String iconUrl){
        if(text.length() > 0 && !text.equals("null")){
            mHeaderText.setText(text);
        }
        if(iconUrl.length() > 0){
            ImageLoader.getInstance().load(iconUrl, mHeaderIcon);
            mHeaderIcon.setVisibility(View.VISIBLE);
        }

        if(scheme.length() > 0){
            mHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScheme(scheme, sno);
                }
            });
        }
        mHeaderView.setVisibility(View.VISIBLE);
        mTopMarginView.setVisibility(View.VISIBLE);
    }

    public void setHeaderTitle(String title){
        mHeaderText.setText(title);
    }

    /**
     * Unlike setHeader, this does not show mHeaderView; the button becomes visible only when a
     * scheme is given.
     */
    public void setHeaderRight(String text, final String scheme, final String sno){
        if(text.length() > 0 && !text.equals("null")){
            mHeaderButton.setText(text);
        }

        if(scheme.length() > 0){
            mHeaderButton.setVisibility(View.VISIBLE);
            mHeaderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScheme(scheme, sno);
                }
            });
        }
    }

    /**
     * Appends one more footer cell without removing existing ones, so repeated calls add
     * equal-weight cells side by side.
     */
    public void setFooter(String text, final String scheme, final String sno){
        RelativeLayout newLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        newLayout.setLayoutParams(param);
        newLayout.setGravity(Gravity.CENTER);
        mLayoutFooterButton.addView(newLayout);
        TextView textView = new TextView(getContext());
        textView.setSingleLine();
        Resources res = getContext().getResources();
        textView.setTextColor(res.getColor(R.color.g_60));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fs_12));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        newLayout.addView(textView);

        String strTitle = text;
        if(strTitle.length() > 0 && !strTitle.equals("null")){
            textView.setText(strTitle);
        }
        newLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScheme(scheme, sno);
            }
        });
        mFooterView.setVisibility(View.VISIBLE);
    }

    protected void setScheme(View button, final JSONObject json){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScheme(json);
            }
        });
    }
	/**
	 * contenturl defaults to an empty string when absent, and then the two-argument startScheme
	 * does nothing.
	 */
	public void startScheme(JSONObject json) {
		try {
			String scheme = getString(json, "contenturl");
            String sno = json.optString("sno");
	        startScheme(scheme, sno);
        } catch (JSONException e) {
	        e.printStackTrace();
        }
	}

	public void startScheme(String scheme, String sno) {
		if (scheme.length() > 0 && DisplayUtil.canStartScheme()) {
            if(!TextUtils.isEmpty(nclick)){
                TrackingLogger.logClick(nclick);
            } else if(!TextUtils.isEmpty(sno)){
                TrackingLogger.logContentClick("tw.Home.cardContent", "", "", sno);
            }
            if(scheme.startsWith("http://") || scheme.startsWith("https://")){
				Navigator.openUrl(getContext(), scheme);
            } else {
				Navigator.openScheme(getContext(), scheme);
			}
		}
	}

	public void setVisiblTopMargin(boolean isVisible) {
		mTopMarginView.setVisibility((isVisible ? View.VISIBLE : View.GONE));
	}
	public void setVisibleBottomMargin(boolean isVisible) {
		mBottomMarginView.setVisibility((isVisible ? View.VISIBLE : View.GONE));
	}
	public void setVisibleContentBottomMargin(boolean isVisible) {
		mContentBottomMarginView.setVisibility((isVisible ? View.VISIBLE : View.GONE));
	}

	/**
	 * The grid position is used directly as an index into mListContent, which matches because
	 * CardBannerTypeA's adapter shows items in list order from 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long e) {
		try {
			startScheme(mListContent.getJSONObject(position));
        } catch (JSONException e1) {
	        e1.printStackTrace();
		}
    }
    /**
     * Once set to a non-empty value, every startScheme call on this card logs this key instead of
     * the item's sno.
     */
    public void setNclick(String val){
        nclick = val;
    }
}
