/*
 * Binds one card's JSON description into a reused RecyclerView row made of a header, a grid of
 * content cells and a row of footer buttons, and sends each tap to one registered listener. The
 * constructor looks up the layout's fixed views and hides every optional area. setData then resets
 * those areas, reads colors, sorted contents, header entries, footer entries and grid size from
 * the object, and reveals what the data fills. Subclasses call createContentView afterwards with
 * an adapter to build the grid, which relies on mListContent, columns and line as set by setData.
 * Header, footer, grid and onItemClick taps all end in startScheme(String, String), which passes
 * the content URL and sno to the OnCardClickListener when one is set.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.AnnotationTypeMismatchException;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ColorUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メインのカードビュー操作
 */
public class BaseCardView extends RecyclerView.ViewHolder implements OnItemClickListener {

    /**
     * Root item view handed to the ViewHolder; the constructor hides it, and each setData call
     * with a non-null object shows it again at the end.
     */
    protected View view;

    private Context context;

    /**
     * Contents array after JSONUtil.sort by "order". Grid cell clicks and onItemClick look up
     * items here by position, so an adapter must present items in this same sorted order.
     * onDestroy clears it.
     */
    protected JSONArray mListContent = null;

    //how to contentsaspect: contentsaspect > hrate > thm(wh) > 1:1
    protected float contentsAspect = 1.0f;

    /**
     * -1 means not set. setData fills it from option.column, otherwise createContentView reads it
     * from the resource id it is given. setData never puts -1 back, so a value set once stays for
     * later binds of this holder.
     */
    protected int columns = -1;//ページ当たりのcolumns(ex:2) > デバイス依存リソースをoverrideして設定可能
    protected int line = -1;//ページ当たりのlines(ex:4)

    /**
     * 背景カラー
     */
    protected int colorCard = 1;
    /**
     * 文字カラー
     */
    protected int colorFont = 1;

    /**
     * Font color variants built by ColorUtil.getAlphaColor with the factors in their names. They
     * start from Color.TRANSPARENT and setData rebuilds them from the parsed font color. colorA85
     * colors the header title, colorA60 the header text and colorA50 the footer text.
     */
    protected int colorA85 = ColorUtil.getAlphaColor(Color.TRANSPARENT,0.85f);
    protected int colorA70 = ColorUtil.getAlphaColor(Color.TRANSPARENT,0.7f);
    protected int colorA60 = ColorUtil.getAlphaColor(Color.TRANSPARENT,0.6f);
    protected int colorA50 = ColorUtil.getAlphaColor(Color.TRANSPARENT,0.5f);

    /**
     * Card background that setData paints with colorCard.
     */
    protected LinearLayout mCardLayout;

    public boolean isStoreType = false;

    //ヘッダーのsno
    public String sno = "";

    //カードヘッダー/コンテントの余白の設定
    protected RelativeLayout mContentTopMarginView;
    protected RelativeLayout mContentBottomMarginView;

    //ベースカードヘッダー/コンテントの範囲レイアウト
    protected RelativeLayout mHeaderView;
    private ImageView mHeaderIcon;
    private TextView mHeaderTitle;
    private TextView mHeaderText;
    /**
     * Right-hand header button; setHeaderRight makes it visible only when a content URL is given.
     */
    private TextView mHeaderButton;//headerのボタンスペース
    /**
     * The label text is drawn in the card color over the label's own color taken from the header
     * option.
     */
    private TextView mHeaderLabel;//headerの右上ラベルスペース

    protected RelativeLayout mContentView;

    //ベースカードフッターの範囲レイアウト
    protected RelativeLayout mFooterView;
    //フッターボタンを並べるレイアウト
    private LinearLayout mLayoutFooterButton;

    //コンテント部分のレイアウト
    protected LinearLayout mContentLayout;
    //コンテントグリッドのカスタム
    protected DrasaviaGridView mContentGridView;

    //カード下の余白スペースと境界線余白
    protected RelativeLayout mCardBottomMarginView;
    /**
     * The constructor and setData leave this border as it is; only setVisibleCardBottomBorder
     * changes it.
     */
    protected RelativeLayout mCardBottomBorder;

    /**
     * コンストラクター
     * @param context
     * @param view
     */
    public BaseCardView(Context context, View view) {
        super(view);

        this.context = context;
        this.view = view;

        mCardLayout = (LinearLayout) view.findViewById(R.id.card_base_card_layout);
        mHeaderView = (RelativeLayout) view.findViewById(R.id.card_base_header_layout);
        mHeaderIcon = (ImageView) view.findViewById(R.id.card_base_header_icon);
        mHeaderLabel = (TextView) view.findViewById(R.id.card_base_header_label);
        mHeaderTitle = (TextView) view.findViewById(R.id.card_base_header_title);
        mHeaderText = (TextView) view.findViewById(R.id.card_base_header_text);
        mHeaderButton = (TextView) view.findViewById(R.id.card_base_header_button_text);

        mContentView = (RelativeLayout) view.findViewById(R.id.card_base_content_layout);
        mContentTopMarginView = (RelativeLayout) view.findViewById(R.id.card_base_content_margin_top_layout);
        mContentBottomMarginView = (RelativeLayout) view.findViewById(R.id.card_base_content_margin_bottom_layout);
        mFooterView = (RelativeLayout) view.findViewById(R.id.card_base_footer_layout);
        mLayoutFooterButton = (LinearLayout) view.findViewById(R.id.card_base_footer_button_layout);
        mCardBottomMarginView = (RelativeLayout) view.findViewById(R.id.card_base_margin_layout);
        mCardBottomBorder = (RelativeLayout) view.findViewById(R.id.card_base_margin_border);

        // Every optional area and the root start GONE, so an unbound holder takes no space until
        // setData shows it.
        mHeaderView.setVisibility(View.GONE);
        mHeaderLabel.setVisibility(View.GONE);
        mHeaderButton.setVisibility(View.GONE);
        mHeaderText.setVisibility(View.GONE);
        mContentTopMarginView.setVisibility(View.GONE);
        mContentBottomMarginView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
        mCardBottomMarginView.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    /**
     * カードクリック検知するためのリスナーインターフェース
     */
    public interface OnCardClickListener {
        /**
         * contentUrl and sno come from the tapped header, footer or content record;
         * startScheme(JSONObject) passes "" for a missing or null contenturl.
         */
        void onClick(String contentUrl, String sno);
    }

    /**
     * カードクリックを検出するリスナー
     */
    private OnCardClickListener mCallbackListener;

    /**
     * Replaces any earlier listener; with none set, startScheme drops taps.
     */
    public void setOnCardClickListener(OnCardClickListener listener) {
        mCallbackListener = listener;
    }

    /**
     * データのセッティング
     * @param jo
     */
    public void setData(JSONObject jo) {
        // Holders are reused, so the visibility left by the previous card is cleared first. A null
        // object leaves every area hidden and returns before the root view's visibility is
        // touched.
        mHeaderView.setVisibility(View.GONE);
        mHeaderLabel.setVisibility(View.GONE);
        mHeaderButton.setVisibility(View.GONE);
        mHeaderText.setVisibility(View.GONE);
        mContentTopMarginView.setVisibility(View.GONE);
        mContentBottomMarginView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
        mCardBottomMarginView.setVisibility(View.GONE);

        if(jo == null){
            return;
        }

        // 0 means "not given" and starts the fallback chain below once contents are known.
        this.contentsAspect = JSONUtil.get(jo, "contentsaspect", 0.0f);

        // A color without '#' gets one prepended, e.g. "FF0000" becomes "#FF0000". If
        // Color.parseColor rejects the text, colorCard keeps its previous value.
        String backgroundColor = JSONUtil.get(jo, "backgroundcolor", "FFFFFF");
        if(TextUtils.isEmpty(backgroundColor)) {
            //default
            backgroundColor = "#FFFFFF";//White
        }
        if(!backgroundColor.contains("#")) backgroundColor = "#" + backgroundColor;
        try {
            this.colorCard = Color.parseColor(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same '#' handling as the background; an empty value falls back to "#FFFFFF". If
        // parsing fails, none of the alpha variants are rebuilt and they keep their previous
        // values.
        String fontColor = JSONUtil.get(jo, "fontcolor", "000000");
        if(TextUtils.isEmpty(fontColor)) {
            //default
            fontColor = "#FFFFFF";
        }
        if(!fontColor.contains("#")) fontColor = "#" + fontColor;
        try {
            this.colorFont = Color.parseColor(fontColor);
            this.colorA85 = ColorUtil.getAlphaColor(this.colorFont,0.85f);
            this.colorA70 = ColorUtil.getAlphaColor(this.colorFont,0.7f);
            this.colorA60 = ColorUtil.getAlphaColor(this.colorFont,0.6f);
            this.colorA50 = ColorUtil.getAlphaColor(this.colorFont,0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mCardLayout.setBackgroundColor(this.colorCard);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or JSON-null contents key leaves mListContent from the previous bind in place.
        if (!jo.isNull("contents")) {
            try {
                mListContent = JSONUtil.sort(jo.getJSONArray("contents"), "order");
                // Only a non-empty array reveals the content bottom margin and settles
                // contentsAspect. Example: contentsaspect absent, the first sorted record has no
                // hrate, and thmw 320 with thmh 240 gives 240/320 = 0.75. Without a usable
                // thumbnail size the ratio is 1. With an empty array, contentsAspect keeps the
                // value read above, which may be 0.
                if (mListContent != null && mListContent.length() > 0) {
                    mContentBottomMarginView.setVisibility(View.VISIBLE);
                    if (contentsAspect == 0.0f) {
                        //四角のアスペクトデフォルト
                        JSONObject record = mListContent.getJSONObject(0);
                        contentsAspect = JSONUtil.get(record, "hrate", 0.0f);
                        if (contentsAspect == 0.0f) {
                            int thumbWidth =  JSONUtil.get(record, "thmw", 0);
                            int thumbHeight =  JSONUtil.get(record, "thmh", 0);
                            if (thumbWidth > 0 && thumbHeight > 0) {
                                contentsAspect = (float)thumbHeight/thumbWidth;
                            } else {
                                //1:1
                                contentsAspect = 1.0f;
                            }
                        }
                    }
                }
            } catch (JSONException | NullPointerException | AnnotationTypeMismatchException e) {
                e.printStackTrace();
            }
        }

        // Only the first two header entries are read. Entry 0 fills the title, icon, text and
        // label through setHeader, entry 1 fills the right button through setHeaderRight, and the
        // break ends the loop. Any exception stops header processing but keeps what was already
        // set.
        if (!jo.isNull("header")) {
            try {
                JSONArray ar = jo.getJSONArray("header");
                int size = ar.length();
                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        JSONObject record = ar.getJSONObject(0);
                        String headTitle = JSONUtil.get(record, "title", "");
                        String contentUrl = JSONUtil.get(record, "contenturl", "");
                        // The first header record's sno is also kept in the public sno field.
                        sno = JSONUtil.get(record, "sno", "");

                        // The header icon comes from the card's top-level "thm", not from the
                        // header record. An absent or null key gives "", and no icon is loaded.
                        String thFallback = getString(jo, "thm");
                        setHeader(headTitle, contentUrl, sno, thFallback);

                        if(JSONUtil.isPossibleString(record, "text")){
                            String headText = JSONUtil.get(record, "text", "");
                            mHeaderText.setText(headText);
                            mHeaderText.setTextColor(colorA60);
                            mHeaderText.setVisibility(View.VISIBLE);
                        }

                        if (JSONUtil.has(record, "option")) {
                            JSONObject option = record.optJSONObject("option");
                            // The label is shown only when both text and color pass the check; its
                            // text uses the card color and its background the label color. An
                            // unparsable label color leaves the background as it was, and the
                            // label is still shown.
                            if (JSONUtil.isPossibleString(option, "text", "color")) {
                                String labelText = JSONUtil.get(option, "text", "");
                                String labelColor = JSONUtil.get(option, "color", "FFFFFF");
                                if(!labelColor.contains("#")) labelColor = "#" + labelColor;

                                //card color
                                mHeaderLabel.setText(labelText);
                                mHeaderLabel.setTextColor(colorCard);
                                try {
                                    mHeaderLabel.setBackgroundColor(Color.parseColor(labelColor));
                                } catch (Exception e) {
                                    //*** 処理しない ***
                                }
                                mHeaderLabel.setVisibility(View.VISIBLE);
                            }
                        }


                    } else if (i == 1) {
                        JSONObject record = ar.getJSONObject(1);
                        String title = JSONUtil.get(record, "title", "");
                        String contentUrl = JSONUtil.get(record, "contenturl", "");
                        String headerSno = JSONUtil.get(record, "sno", "");
                        setHeaderRight(title, contentUrl, headerSno);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!jo.isNull("footer")) {
            try {
                // Buttons from the previous bind are removed first because this holder is reused.
                // An empty footer array then leaves the footer hidden.
                mLayoutFooterButton.removeAllViews();
                JSONArray records = jo.getJSONArray("footer");
                int size = records.length();
                if(size > 0) {
                    for (int i = 0; i<size; i++) {
                        // Each button is a cell with weight 1.0, so n buttons share the row width
                        // equally, e.g. three buttons take a third each.
                        RelativeLayout rel = new RelativeLayout(this.getContext());
                        rel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        rel.setGravity(Gravity.CENTER);
                        mLayoutFooterButton.addView(rel);

                        TextView footerText = new TextView(getContext());
                        footerText.setSingleLine();
                        Resources resources = getContext().getResources();
                        footerText.setTextColor(colorA50);
                        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fs_12));
                        footerText.setLines(1);
                        footerText.setEllipsize(TextUtils.TruncateAt.END);
                        footerText.setGravity(Gravity.CENTER_VERTICAL);
                        // 16dp of padding on both sides keeps the single-line, end-ellipsized
                        // title off the cell edges.
                        int rightSpaceWidth = DisplayUtil.dpToPx(16, getContext());
                        footerText.setPadding(rightSpaceWidth,0,rightSpaceWidth, 0);
                        footerText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        rel.addView(footerText);

                        // Kept final so the click listener captures this record; a tap passes its
                        // contenturl and sno through startScheme.
                        final JSONObject footer = records.getJSONObject(i);
                        String tittle = JSONUtil.get(footer, "title","");
                        // A lone footer button gets " >" appended, so it shows " >" even when its
                        // title is empty.
                        if(size == 1) {
                            tittle = tittle + " >";
                        }
                        // An empty title, or the literal text "null", leaves the TextView blank,
                        // but the cell stays tappable.
                        if (tittle.length() > 0 && !tittle.equals("null")) {
                            footerText.setText(tittle);
                        }
                        rel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startScheme(footer);
                            }
                        });
                    }
                    mFooterView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // column and row override the resource values that createContentView would otherwise use,
        // with 1 passed to JSONUtil.get as the default.
        try {
            if(JSONUtil.has(jo, "option")) {
                JSONObject option = JSONUtil.getJSONObject(jo, "option");
                if (JSONUtil.has(option, "column")) {
                    columns = JSONUtil.get(option, "column", 1);
                }
                if (JSONUtil.has(option, "row")) {
                    line = JSONUtil.get(option, "row", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The space under the card appears when contents, the header or the footer is shown; a
        // card with none of them gets no bottom margin.
        if(mContentBottomMarginView.getVisibility() == View.VISIBLE
                || mHeaderView.getVisibility() == View.VISIBLE
                || mFooterView.getVisibility() == View.VISIBLE) {
            mCardBottomMarginView.setVisibility(View.VISIBLE);
        }

        //コンテントヘッダーがある場合、コンテント上の余白スペースが必要ない
        if (mHeaderView.getVisibility()== View.VISIBLE) {
            mContentTopMarginView.setVisibility(View.GONE);
        }

        // The root is revealed even when no area received content.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * コンテントヘッダービュー タイトル/カラー/アイコン/ボタン のセット
     * @param title
     * @param nextUrl
     * @param sno
     * @param fbThUrl
     */
    public void setHeader(String title, final String nextUrl, final String sno, String fbThUrl) {
        final String scheme = nextUrl;
        String imageUrl = fbThUrl;

        // The title, icon and click are each set only when their value is non-empty, but the
        // header is shown in every case. An empty title keeps the text from the previous bind.
        if (title.length() > 0 && !title.equals("null")) {
            mHeaderTitle.setTextColor(colorA85);
            mHeaderTitle.setText(title);
        }

        if (imageUrl.length() > 0) {
            DefaultImageLoader.getInstance().displayImage(imageUrl, mHeaderIcon);
            mHeaderIcon.setVisibility(View.VISIBLE);
        }

        // Only a tap on the title, not on the whole header, fires startScheme with nextUrl and
        // sno.
        if (scheme.length() > 0) {
            mHeaderTitle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startScheme(scheme, sno);
                }
            });
        }

        mHeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * コンテントヘッダービュー 右のボタンのセット
     * @param title
     * @param nextUrl
     * @param sno
     */
    public void setHeaderRight(String title, final String nextUrl, final String sno) {

        final String scheme = nextUrl;

        // The title is set even when the button stays hidden; the button appears only with a
        // non-empty nextUrl.
        if (title.length() > 0 && !title.equals("null")) {
            mHeaderButton.setText(title);
        }

        if (scheme.length() > 0) {
            mHeaderButton.setVisibility(View.VISIBLE);
            mHeaderButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startScheme(scheme, sno);
                }
            });
        }
    }

    /**
     * フッタービューの作成
     * @param footerTitle
     * @param nextUrl
     * @param sno
     */
    public void setFooter(String footerTitle, final String nextUrl, final String sno) {
        // Appends one button without clearing existing ones and shows the footer. Unlike the
        // buttons built in setData, it has no side padding, no ellipsis and no " >" suffix, and it
        // fires even for an empty nextUrl.
        final String scheme = nextUrl;
        final String title = footerTitle;

        RelativeLayout rel = new RelativeLayout(this.getContext());
        rel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        rel.setGravity(Gravity.CENTER);
        mLayoutFooterButton.addView(rel);

        TextView footerText = new TextView(getContext());
        footerText.setSingleLine();
        Resources resources = getContext().getResources();
        footerText.setTextColor(colorA50);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.fs_12));

        footerText.setGravity(Gravity.CENTER_VERTICAL);

        footerText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rel.addView(footerText);

        if (title.length() > 0 && !title.equals("null")) {
            footerText.setText(title);
        }
        rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startScheme(scheme, sno);
            }
        });

        mFooterView.setVisibility(View.VISIBLE);
    }

    /**
     * 開放ユーティリティ
     */
    public void onDestroy(){
        // After this, createContentView returns without building anything until setData sets the
        // contents again.
        if(mListContent != null){
            mListContent = null;
        }
    }

    public void onViewAttachedToWindow(){}

    public void onViewDetachedFromWindow(){}

    /**
     * cardViewを返す
     * @return
     */
    public View getView() {
        return view;
    }

    /**
     * Returns optString for a present, non-null key and "" otherwise, so callers never get a JSON
     * null; numbers come back as their text.
     */
    protected String getString(JSONObject jo, String key) throws JSONException {
        try {
            if(!jo.isNull(key)) {
                return jo.optString(key);
            }
        } catch(Exception e) {

        }
        return "";
    }

    /**
     * Returns 0 for a missing key; a present value that is not a number makes getInt throw
     * JSONException.
     */
    protected int getInt(JSONObject jo, String key) throws JSONException {
        if(jo.has(key)){
            return jo.getInt(key);
        }
        return 0;
    }

    /**
     * A missing key gives 0, and a non-numeric value gives the optDouble default of 0.
     */
    protected float getFloat(JSONObject jo, String key) throws JSONException {
        try {
            if(jo.has(key)){
                return (float) jo.optDouble(key, 0);
            }
        } catch(Exception e) {

        }
        return 0;
    }

    /**
     * Same as above, with defVal returned for a missing or non-numeric value.
     */
    protected float getFloat(JSONObject jo, String key, float defVal) throws JSONException {
        try {
            if(jo.has(key)){
                return (float) jo.optDouble(key, defVal);
            }
        } catch(Exception e) {

        }
        return defVal;
    }

    /**
     * Uses the display width as the reference width.
     */
    protected int getHeightSize(JSONObject jo) {
        return getHeightSize(jo, DisplayUtil.getDiscplayWidth(getContext()));
    }

    /**
     * The result is w * hrate, where hrate comes from "hrate" or else from height/width. Example:
     * w 1080 with hrate 0.5 gives 540; no hrate with height 300 and width 400 gives 1080 * 0.75 =
     * 810. With none of the three keys, 0/0 is NaN and the int cast returns 0.
     */
    protected int getHeightSize(JSONObject jo, int w) {
        float hrate = 1;
        try {
            hrate = getFloat(jo, "hrate");
            if(hrate <= 0) {
                hrate = (float)getInt(jo,"height") / (float)getInt(jo, "width");
            }
        } catch(JSONException e){
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return (int)(w * hrate);
    }

    /**
     * ヘッダータイトルの文字と色を設定
     * @param title タイトル名
     */
    public void setHeaderTitle(String title){
            // Sets the text and color without touching the header's visibility.
            mHeaderTitle.setTextColor(colorA85);
            mHeaderTitle.setText(title);
    }

    /**
     * 見えないセットすべてのビュー
     */
    public void setVisibleGone() {
        // Hides the same areas as the start of setData but leaves the root view and the bottom
        // border as they are.
        try {
            mHeaderView.setVisibility(View.GONE);
            mHeaderLabel.setVisibility(View.GONE);
            mHeaderButton.setVisibility(View.GONE);
            mHeaderText.setVisibility(View.GONE);
            mContentTopMarginView.setVisibility(View.GONE);
            mContentBottomMarginView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
            mCardBottomMarginView.setVisibility(View.GONE);
        }catch (Exception e){
            //*** 処理しない ***
        }
    }

    /**
     * 見えヘッダーが設定されている場合、ビューはtrueを返す
     * @return
     */
    public boolean getVisibleHeader(){
        // True once setHeader has run for the current bind.
        return mHeaderView.getVisibility() == RelativeLayout.VISIBLE;
    }

    /**
     * コンテント上部の余白の表示の設定
     * @param visible : trueの場合表示、falseの場合GONE
     */
    public void setVisibleContentTopMargin(boolean visible) {
        mContentTopMarginView.setVisibility(visible ? View.VISIBLE: View.GONE);
    }
    /**
     * コンテント下部の余白の表示の設定
     * @param visible : trueの場合表示、falseの場合GONE
     */
    public void setVisibleContentBottomMargin(boolean visible) {
        mContentBottomMarginView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * カード下のマージンスペースの表示の設定
     * @param visible : trueの場合表示、falseの場合GONE
     */
    public void setVisibleCardBottomMargin(boolean visible) {
        mCardBottomMarginView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * カード下の境界線の表示の設定
     * @param visible : trueの場合表示、falseの場合GONE
     */
    public void setVisibleCardBottomBorder(boolean visible) {
        mCardBottomBorder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * コンテント部分のリスト表示列
     * @param contentAdapter
     * @param columnsId : ページ当たりのcolumns
     * @param linesId : ページ当たりの行数
     * @param sidePadding : 左右の余白(dp)
     * @param spaceDp : 間の写真の間隔
     */
    protected void createContentView(BaseAdapter contentAdapter, int columnsId, int linesId, int sidePadding, int spaceDp) {
        // -1 means neither option data nor an earlier call set the value, so the resource integer,
        // which may differ by device configuration, fills it in.
        if(this.columns == -1) {
            this.columns = getContext().getResources().getInteger(columnsId);
        }
        if(this.line == -1) {
            this.line = getContext().getResources().getInteger(linesId);
        }
        createContentView(contentAdapter, sidePadding, spaceDp);
    }

    /**
     * Builds a grid of line rows by columns cells into mContentView and replaces its earlier
     * children. Nothing is built without an adapter or with empty contents.
     */
    protected void createContentView(BaseAdapter contentAdapter, int sidePaddingDp, int spaceDp) {
        if(contentAdapter == null) return;
        if(mListContent == null || mListContent.length() <= 0) return;

        // The gap is split so each side of a cell boundary gets half: if spaceDp 8 converts to
        // 16px, sSpace is 8.
        int space = DisplayUtil.dpToPx(spaceDp, getContext());
        int sidePadding = (int)DisplayUtil.convertDpToPixel(sidePaddingDp, getContext());

        try {
            mContentView.removeAllViews();
        } catch (Exception e) {
        }

        int sSpace = (space/2);

        mContentLayout = new LinearLayout(getContext());
        mContentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        for(int line=0 ; line < this.line ; line ++) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);

            for(int column=0 ; column < this.columns ; column ++) {
                // Cells fill row by row, so with 2 columns, row 1 column 0 is position 2.
                // Positions past getCount still go through adapter.getView, so the adapter must
                // return a view for them. They are made INVISIBLE to keep the grid shape, e.g. 5
                // items in a 2x4 grid leave positions 5 to 7 blank but sized.
                final int position =  (this.columns * line) + column;
                boolean hasItem = (position < contentAdapter.getCount());
                View rel = contentAdapter.getView(position, null, mContentLayout);
                if(hasItem) {
                    rel.setVisibility(View.VISIBLE);
                    rel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // position indexes mListContent, so adapter positions must match
                                // the sorted contents order.
                                startScheme(mListContent.getJSONObject(position));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    rel.setVisibility(View.INVISIBLE);
                }
                llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                llp2.setMargins(0, 0, 0, 0);
                // Outer edges get no margin and inner edges get half a gap each, so neighbouring
                // cells sit 2*sSpace apart; a single column gets no margins at all.
                if(this.columns > 1){
                    if(column == 0){
                        llp2.setMargins(0, 0, sSpace, 0);
                    } else if(column == (this.columns-1)) {
                        llp2.setMargins(sSpace, 0, 0, 0);
                    } else {
                        llp2.setMargins(sSpace, 0, sSpace, 0);
                    }
                }

                ll.addView(rel, llp2);
            }

            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row but the last gets 2*sSpace below it, matching the horizontal gap.
            if(this.line > 1 && line < (this.line - 1)) {
                llp1.setMargins(0, 0, 0, (sSpace * 2));
            }

            mContentLayout.addView(ll, llp1);
        }

        // Side padding is applied to the container, outside the cell margins.
        mContentView.setPadding(sidePadding, 0, sidePadding, 0);
        mContentView.addView(mContentLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long l) {
        try {
            // index is taken as a position in mListContent, the same mapping the grid cells use.
            startScheme(mListContent.getJSONObject(index));
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * コンテントビューのアイテム/コンテントヘッダービューのタッチイベントのビューの設定
     * @param view
     * @param jo : {contenturl , sno}
     */
    protected void setScheme(View view, final JSONObject jo) {
        // Replaces any click listener already set on the view.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startScheme(jo);
            }
        });
    }

    /**
     * ビューのタッチイベントを設定
     * @param view
     * @param contentUrl
     * @param sno
     */
    public void setScheme(View view, final String contentUrl, final String sno) {
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startScheme(contentUrl, sno);
            }
        });
    }

    /**
     * アイテムのcontenturlとsnoでスキームを開始
     * @param item
     */
    public void startScheme(JSONObject item){
        try {
            // contenturl goes through getString, so a null or missing value gives ""; sno uses
            // optString directly.
            startScheme(getString(item, "contenturl"), item.optString("sno"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * クリックリスナーへ通知
     * @param contentUrl : 接続文字列
     * @param sno
     */
    public void startScheme(String contentUrl, String sno) {
        // Every tap path ends here; with no listener, the tap does nothing.
        if(mCallbackListener != null) {
            mCallbackListener.onClick(contentUrl, sno);
        }
    }

}
