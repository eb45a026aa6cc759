/*
 * Renders a ranking card in one of two forms, chosen by setData from the number of entries in
 * mListContent. Exactly two entries give a list form with two tag buttons, and any other count
 * gives a grid form with one tab per entry. In the list form, setData builds `columns`
 * ListLayoutWrapper columns of `line` rows each, listSelectPage fills column i from entry pg + i,
 * and onClick switches pg between 0 and 1. In the grid form, a single GridLayoutWrapper shows one
 * entry at a time through ContentAdapter, and each tab's click calls gridSelectPage to move the
 * highlight and swap the items. The wrappers read the card fields columns, line, spacing, padding
 * and mLinearParam while they are constructed, so setData must set these first; a failure while
 * filling a page hides the whole card view.
 */
package jp.drasavia.ui.main.fragment.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.core.AppConfig;
import jp.drasavia.analytics.DisplayUtil2;
import jp.drasavia.analytics.FacebookButtonBinder;
import jp.drasavia.analytics.ImageRecycler;
import jp.drasavia.analytics.JsonArrays;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class CardRankTypeB extends BaseCardView implements View.OnClickListener {
	private LinearLayout mCardLayout, mCardTabLayout, mCardContentLayout;
	private LinearLayout.LayoutParams mLinearParam;
	private int page = 0;
	/**
	 * Number of entries in mListContent, set by setData; the value 2 selects the list form.
	 */
	private int pageMax = 0;
	/**
	 * Pixel gap between list rows or grid cells; setData sets it, and GridLayoutWrapper's
	 * constructor overwrites it.
	 */
	private int spacing = 0;
	private int padding = 0;

	/**
	 * onClick ignores every click unless this is true.
	 */
	private boolean isTypeList = true;
	private boolean isFirstPage = true, isLastPage = false;

	private TextView mLeftButton, mRightButton;

	public CardRankTypeB(Context context, View v) {
		super(context, v);
	}

	/**
	 * Shows page pg of the list form. In the list form pageMax is 2, and setData returns early
	 * when columns exceeds it, so tab controls appear only when columns is 1; there pg 0 shows
	 * entry 0 and pg 1 shows entry 1. With columns 2, both entries show side by side (column 0
	 * gets entry 0 and column 1 gets entry 1) and the tab strip turns white.
	 */
	private void listSelectPage(int pg) {
		if (pageMax > columns) {
			boolean isFirst = (pg == 0);
			mLeftButton.setEnabled(!isFirst);
			// There are exactly two pages, so the right button is enabled only on page 0 and the
			// left button only on page 1.
			mRightButton.setEnabled(isFirst);
			mCardTabLayout.setBackgroundResource(isFirst ? R.drawable.card_rank_b_list_tab_r : R.drawable.card_rank_b_list_tab_l);
		}else{
			mCardTabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		ListLayoutWrapper listWrapper;
		JSONArray arrayData;

		int targetP;
		for (int i = 0; i < columns; i++) {
			targetP = pg + i;
			try {
				// Items are sorted by their order key before display; a missing entry or items
				// array throws here, and the catch hides the whole card view.
				arrayData = JsonArrays.sortByKey(mListContent.getJSONObject(targetP).getJSONArray("items"), "order");
				listWrapper = (ListLayoutWrapper) mCardContentLayout.getChildAt(i);
				listWrapper.setItems(arrayData);
			} catch (Exception e) {
				e.printStackTrace();
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Highlights tab pg and refills the grid with entry pg. setData adds the tabs in entry order,
	 * so a tab's index equals its entry index.
	 */
	private void gridSelectPage(int pg) {
		try {

			for (int i = 0; i < mCardTabLayout.getChildCount(); i++) {

				View v = mCardTabLayout.getChildAt(i);
				ImageView img = (ImageView) v.findViewById(R.id.card_rank_b_grid_image_area);
				TextView tt = (TextView) v.findViewById(R.id.card_rank_b_text);
				ImageView select = (ImageView) v.findViewById(R.id.crad_rank_b_select);
				if (pg == i) {
					img.setImageResource(R.drawable.card_rank_b_act);
					tt.setTextColor(Color.parseColor("#ff8809"));
					select.setVisibility(View.VISIBLE);
				}else{
					img.setImageResource(R.drawable.card_rank_b_def);
					tt.setTextColor(Color.parseColor("#ffffff"));
					// INVISIBLE keeps the indicator's space, so tabs do not shift when the
					// selection changes.
					select.setVisibility(View.INVISIBLE);
				}
			}

			// The grid form's content layout holds its single GridLayoutWrapper at index 0.
			GridLayoutWrapper gridWrapper = (GridLayoutWrapper) mCardContentLayout.getChildAt(0);
			JSONArray arrayData;

			JSONObject objData = mListContent.getJSONObject(pg);
			arrayData = JsonArrays.sortByKey(objData.getJSONArray("items"), "order");
			gridWrapper.setTitle(objData.getString("tagtitle"));
			gridWrapper.setItems(arrayData);

		} catch (Exception e) {
			e.printStackTrace();
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter over one entry's sorted items for the grid form; it shows at most columns * line
	 * cells.
	 */
	private class ContentAdapter extends BaseAdapter {
		private JSONArray items;

		public ContentAdapter(JSONArray array) {
			items = array;
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				count = columns * line;
				if (count > items.length()) {
					count = items.length();
				}
			} catch (Exception e) {
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			try {
				// Returns null when no object can be read at this position.
				obj = items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Reuses the recycled cell when one is supplied; otherwise inflates a new one.
			if (view == null) {
				view = View.inflate(getContext(), R.layout.card_horizontal_a, null);
			}
			try {
					final JSONObject json = items.getJSONObject(position);
					String thm = getString(json, "thm");
					String icon = getString(json, "icon");
					CustomImageView thmImg = (CustomImageView) view.findViewById(R.id.card_horizontal_image);
					ImageView iconImg = (ImageView) view.findViewById(R.id.card_horizontal_icon);
					TextView title = (TextView) view.findViewById(R.id.text_title);
					TextView sub = (TextView) view.findViewById(R.id.text_sub);

					// order is zero-based, so order 0 with title "Foo" shows "1.Foo".
					title.setText((getInt(json, "order") + 1) + "." + getString(json, "title"));

					String tmpTitle = getString(json, "description");
					// The description is appended after " | " only when it is non-empty: subtitle
					// "A" with description "B" gives "A | B", and an empty description gives just
					// "A".
					if (!tmpTitle.equals("")) {
						tmpTitle = " | " + tmpTitle;
					}

					sub.setText(getString(json, "subtitle") + tmpTitle);

					float rate = getFloat(json, "hrate");
					thmImg.setRate(rate);

					ImageLoader.getInstance().load(thm, thmImg);
					// The icon is loaded only for non-empty values containing "http"; otherwise
					// the icon view is left as it was.
					if (icon.length() > 0 && icon.contains("http")) {
						ImageLoader.getInstance().load(icon, iconImg);
					}

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startScheme(json);
						}
					});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * One vertical column of the list form. It holds a title on tablets, followed by exactly
	 * `line` rows inflated from card_rank_a, which setItems refills in place.
	 */
	class ListLayoutWrapper extends LinearLayout {
		public TextView mTitleView;

		public ListLayoutWrapper(Context context) {
			super(context);
			
			// mLinearParam, padding and spacing are read from the card here, so setData must set
			// them before constructing this.
			setLayoutParams(mLinearParam);
			setOrientation(LinearLayout.VERTICAL);

			LayoutParams headParam = new LayoutParams(-1, -2);
			headParam.setMargins(0, 0, 0, padding/2);

			if(AppConfig.isTablet){
				mTitleView = new TextView(getContext());
				mTitleView.setSingleLine();
				Resources res = getContext().getResources();
				mTitleView.setTextColor(res.getColor(R.color.g_60));
				mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fs_14));
				mTitleView.setGravity(Gravity.CENTER);
				mTitleView.setLayoutParams(mLinearParam);
				addView(mTitleView, headParam);
			}
			
			for (int i = 0; i < line; i++) {
				LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = mInflater.inflate(R.layout.card_rank_a, null);
				LayoutParams param = new LayoutParams(-1, -2);
				param.setMargins(0, 0, 0, spacing);
				addView(v, param);
				// Rows start hidden and take no space until setItems shows them.
				v.setVisibility(View.GONE);
			}
		}

		public void setItems(JSONArray mArray) {
			int childCount = line;
			int lCount = line > mArray.length() ? mArray.length() : line;
			
			for (int i = 0; i < childCount; i++) {
				View itemView = null;
				// on tablets the first child is the title view
				if(AppConfig.isTablet){
					itemView = getChildAt(i+1);
				}else{
					itemView = getChildAt(i);
				}
				
				if (i >= lCount) {
					// INVISIBLE keeps the row's height, so columns with fewer items stay aligned;
					// the no-op listener replaces the click handler an earlier page left on this
					// row.
					itemView.setVisibility(View.INVISIBLE);
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {}
					});
				} else {
					try {
						JSONObject obj = mArray.getJSONObject(i);
						String thm = getString(obj, "thm");
						final ImageView thmImg = (ImageView) itemView.findViewById(R.id.card_rank_image);
						thmImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
						TextView rankText = (TextView) itemView.findViewById(R.id.card_rank_text);
						TextView title = (TextView) itemView.findViewById(R.id.text_title);
						TextView sub = (TextView) itemView.findViewById(R.id.text_sub);

						// The rank number is order + 1, so order 0 shows 1.
						rankText.setText("" + (getInt(obj, "order") + 1));
						title.setText(getString(obj, "title"));

						String tmpTitle = getString(obj, "description");
						if(!tmpTitle.equals("")){
							tmpTitle = " | " + tmpTitle;
						}
						
						sub.setText(getString(obj, "subtitle") + tmpTitle);

						ImageLoader.getInstance().load(thm, thmImg);

						final JSONObject json = obj;
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View vi) {
								startScheme(json);
							}
						});
						itemView.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
						// A row whose data cannot be read is hidden but keeps its space.
						itemView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		/**
		 * On tablets that have a title view, the title goes there; otherwise it goes to the card
		 * header through setHeaderTitle.
		 */
		public void setTitle(String title){
			if(AppConfig.isTablet && mTitleView != null){
				mTitleView.setText(title);
			}else{
				setHeaderTitle(title);
			}
		}
	}

	/**
	 * Content of the grid form: a 36dp title row above a DrasaviaGridView with `columns` columns,
	 * whose cells come from ContentAdapter.
	 */
	class GridLayoutWrapper extends LinearLayout {
		private DrasaviaGridView mGridView;
		public TextView mTitleView;

		public GridLayoutWrapper(Context context) {
			super(context);
			removeAllViews();
			setLayoutParams(mLinearParam);
			setOrientation(LinearLayout.VERTICAL);

			// These lines write the card's shared spacing and padding fields; the list form sets
			// spacing to 1dp again before building its rows.
			spacing = DisplayUtil2.dpToPx(4, getContext());
			padding = (int) DisplayUtil2.dpToPxFloat(0.0F, getContext());

			int h = (int) DisplayUtil2.dipToPixels(getContext(), 36);
			LayoutParams headParam = new LayoutParams(-1, h);
			headParam.setMargins(0, 0, 0, padding/2);
			mTitleView = new TextView(getContext());
			mTitleView.setSingleLine();
			Resources res = getContext().getResources();
			mTitleView.setTextColor(res.getColor(R.color.g_30));
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fs_14));
			mTitleView.setGravity(Gravity.CENTER_VERTICAL);
			mTitleView.setLayoutParams(mLinearParam);
			addView(mTitleView, headParam);

			mGridView = new DrasaviaGridView(getContext());
			mGridView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			// Stretch mode 2 is GridView.STRETCH_COLUMN_WIDTH, so the columns widen to fill the
			// row.
			mGridView.setStretchMode(2);
			mGridView.setScrollContainer(false);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setExpanded(true);
			mGridView.setFocusable(false);
			this.addView(mGridView);

			// columns and spacing are read at this point, so setData must set columns before
			// building this wrapper.
			mGridView.setNumColumns(columns);
			mGridView.setVerticalSpacing(spacing);
			mGridView.setHorizontalSpacing(spacing);
		}

		public void setItems(JSONArray array) {
			// Each call installs a new adapter, so the grid rebuilds all its cells.
			mGridView.setAdapter(new ContentAdapter(array));
		}

		/**
		 * The title is shown with a leading space.
		 */
		public void setTitle(String title){
			if(mTitleView != null)
				mTitleView.setText(" "+title);
		}
	}

	@Override
	public void onClick(View view) {
		
		if (!isTypeList) {
			return;
		}

		// Any clicked view other than the left button selects page 1.
		if (view == mLeftButton) {
			listSelectPage(0);
		} else {
			listSelectPage(1);
		}
	}

	/**
	 * Rebuilds the card on every call. It picks the form from the entry count, loads that form's
	 * column and line counts, clears the old content, builds the tabs and wrappers, and then shows
	 * the first page.
	 */
	@Override
	public void setData(JSONObject data) {
		super.setData(data);

		// These defaults apply only on the first call; later calls keep the spacing the previous
		// build left, although the list form resets it to 1dp below.
		if (mCardLayout == null) {
			spacing = DisplayUtil2.dpToPx(1, getContext());
			padding = (int) DisplayUtil2.dpToPxFloat(0.0F, getContext());
			mContentView.setPadding(padding, 0, padding, 0);
		}

		pageMax = mListContent.length();
		// Exactly two entries select the list form; any other count, including one or three,
		// selects the grid form.
		boolean isList = pageMax == 2;
		if (isList) {
			columns = getContext().getResources().getInteger(R.integer.card_rank_b_columns);
			line = getContext().getResources().getInteger(R.integer.card_rank_b_line);

			// ページ数が列数に満たない場合は非表示
			if (pageMax < columns) {
				view.setVisibility(View.GONE);
				return;
			}
		} else {
			columns = getContext().getResources().getInteger(R.integer.card_rank_b_grid_columns);
			line = getContext().getResources().getInteger(R.integer.card_rank_b_grid_line);
		}

		// Old views are removed and the old data is passed to ImageRecycler before the rebuild.
		// Because mCardLayout is then cleared, the build block below runs on every call.
		mContentView.removeAllViews();
		ImageRecycler.recycle(mListContent);
		mCardLayout = null;

		this.isTypeList = isList;
		// Match parent in both directions with weight 1. Every wrapper shares this, so each takes
		// an equal share of the content layout's free space.
		mLinearParam = new LinearLayout.LayoutParams(-1, -1, 1);

		if (mCardLayout == null) {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isTypeList) {
				mCardLayout = (LinearLayout) mInflater.inflate(R.layout.card_rank_b_list, null);
				mCardTabLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_tab);
				mCardContentLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_content);
				mLeftButton = (TextView) mCardLayout.findViewById(R.id.card_rank_b_prev);
				mRightButton = (TextView) mCardLayout.findViewById(R.id.card_rank_b_next);

				try {
					// The button labels are the tag of entries 0 and 1; if a tag is missing, the
					// labels stay as inflated and the card still builds.
					mLeftButton.setText(mListContent.getJSONObject(0).getString("tag"));
					mRightButton.setText(mListContent.getJSONObject(1).getString("tag"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (AppConfig.isTablet) {
					FacebookButtonBinder.bind(this, mLeftButton, mRightButton);
				} else {
					mLeftButton.setOnClickListener(this);
					mRightButton.setOnClickListener(this);
				}

				// Reset to 1dp so list rows get 1dp gaps even when an earlier grid build left
				// spacing at 4dp.
				spacing = DisplayUtil2.dpToPx(1, getContext());
				for (int i = 0; i < columns; i++) {
					ListLayoutWrapper listWrapper = new ListLayoutWrapper(getContext());
					mCardContentLayout.addView(listWrapper, mLinearParam);
				}

				listSelectPage(0);

			} else {
				mCardLayout = (LinearLayout) mInflater.inflate(R.layout.card_rank_b_grid, null);
				mCardTabLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_tab);
				mCardContentLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_content);

				// This constructor sets spacing to 4dp and padding to 0 before the grid reads
				// them.
				GridLayoutWrapper mGridWrapper = new GridLayoutWrapper(getContext());
				mCardContentLayout.addView(mGridWrapper, mLinearParam);

				mCardTabLayout.removeAllViews();
				// sw is the screen width less 4dp on each side, cw an assumed 70dp tab width, mm
				// the smallest gap kept, and mx the default 10dp gap between tabs.
				float dip = DisplayUtil2.dipToPixels(getContext(), 4);
				float sw = DisplayUtil2.getScreenWidth(getContext()) - (dip * 2);
				float cw = DisplayUtil2.dipToPixels(getContext(), 70);
				float mm = DisplayUtil2.dipToPixels(getContext(), 4);
				float mx = DisplayUtil2.dipToPixels(getContext(), 10);

				JSONObject objData;
				// An exception while building tabs ends the loop silently and keeps the tabs added
				// so far; gridSelectPage(0) still runs afterwards and hides the card if entry 0
				// cannot be shown.
				try {
					final int count = mListContent.length();
					int count2 = count;

					// on tablets the tabs are spread over the remaining screen width
					if (AppConfig.isTablet) {
						// Example at density 1 with an 800px screen and 5 tabs: sw is 792,
						// targetWidth is 792 − 350 = 442, and spaceSize is 442 / 4 = 110.5, so
						// each gap is 110px. When the tabs alone overflow the width, or the even
						// gap is no more than 4dp, the gap falls to 4dp.
						float targetWidth = sw - (cw * count2);
						if (targetWidth > 0) {
							float spaceSize = targetWidth / (count2 - 1);

							mx = spaceSize > mm ? spaceSize : dip;
						} else {
							mx = dip;
						}
					}

					for (int i = 0; i < count; i++) {
						final View tabItem = View.inflate(getContext(), R.layout.card_rank_b_grid_tab_item, null);
						ImageView rankImage = (ImageView) tabItem.findViewById(R.id.card_rank_b_grid_image_thum);
						ImageView rankImage2 = (ImageView) tabItem.findViewById(R.id.card_rank_b_grid_image_area);
						TextView text = (TextView) tabItem.findViewById(R.id.card_rank_b_text);
						ImageView select = (ImageView) tabItem.findViewById(R.id.crad_rank_b_select);

						objData = mListContent.getJSONObject(i);
						JSONArray arrayData = JsonArrays.sortByKey(objData.getJSONArray("items"), "order");
						// The tab thumbnail comes from the first item after sorting by order; an
						// entry with no items throws here.
						JSONObject obj = arrayData.getJSONObject(0);
						String thumb = getString(obj, "thm");
						
						ImageLoader.getInstance().load(thumb, rankImage);
						text.setText(objData.getString("tag"));

						final int z = i;
						tabItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								gridSelectPage(z);
							}
						});
						
						// The last tab gets no right margin, so gaps fall only between tabs; with
						// a single tab, mx is never applied.
						if(i == count-1){
							mCardTabLayout.addView(tabItem);
						}else{
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							param.setMargins(0, 0, (int) mx, 0);
							mCardTabLayout.addView(tabItem, param);
						}
					}

				} catch (Exception e) {}

				// select grid
				gridSelectPage(0);
			}

			// Runs once per call, after the old content was removed.
			mContentView.addView(mCardLayout);
		}
	}
}
