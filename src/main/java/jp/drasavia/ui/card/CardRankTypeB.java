/*
 * Renders a ranking card from the inherited mListContent array, where each entry carries a "tag",
 * an "items" array ranked by "order" and, in grid mode, a "tagtitle". setData picks list mode when
 * there are exactly two entries and grid mode otherwise, then rebuilds the content view from
 * scratch. In list mode two tag buttons switch pages, and listSelectPage fills one
 * ListLayoutWrapper per column with rows. In grid mode a strip of tab tiles drives gridSelectPage,
 * which highlights the tapped tile and hands the entry's items to a ContentAdapter inside a
 * GridLayoutWrapper. The wrappers' constructors read columns, line, spacing, padding and
 * mLinearParam, so setData sets those fields before it creates any wrapper.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.core.State;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.MemoryUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRankTypeB extends BaseCardView implements View.OnClickListener {
	private int page = 0;
	/**
	 * Number of entries in mListContent, set by setData; listSelectPage compares it with columns
	 * to decide whether there is a second page.
	 */
	private int pageMax = 0;
	private int spacing = 0;
	private int padding = 0;
	/**
	 * Mode chosen by the last setData that got past the column check; onClick reads it so button
	 * taps only page in list mode.
	 */
	private boolean isTypeList = true;
	private boolean isFirstPage = true;
	private boolean isLastPage = false;
	/**
	 * Weighted MATCH_PARENT params shared by every wrapper and by the grid title; it must exist
	 * before a wrapper is built, because each constructor calls setLayoutParams with it.
	 */
	private LinearLayout.LayoutParams mLinearParam;
	private TextView mLeftButton;
	private TextView mRightButton;
	private LinearLayout mCardTabLayout;
	private LinearLayout mCardContentLayout;
	private LinearLayout mCardLayout;

	public CardRankTypeB(Context context, View view) {
		super(context, view);
	}

	@Override
	public void setData(JSONObject data) {
		super.setData(data);
		// mCardLayout is null only before the first full build, so this one-time setup of spacing
		// and content padding runs once; padding is computed from 0 dp.
		if (mCardLayout == null) {
			spacing = DisplayUtil.dpToPx(1, getContext());
			padding = (int) DisplayUtil.convertDpToPixel(0f, getContext());
			mContentView.setPadding(padding, 0, padding, 0);
		}

		try {

			// Exactly two entries select list mode; for example 2 entries give list mode, while 1
			// or 3 entries give grid mode.
			pageMax = mListContent.length();// カードの数
			boolean typeList = pageMax == 2;
			if (typeList) {
				// リスト形式
				columns = getContext().getResources().getInteger(R.integer.card_rank_b_columns);
				line = getContext().getResources().getInteger(R.integer.card_rank_b_line);
				// カードがカラム数未満の場合は表示しないように
				if (pageMax < columns) {
					view.setVisibility(View.GONE);
					return;
				}
			} else {
				// グリッド表示
				columns = getContext().getResources().getInteger(R.integer.card_rank_b_grid_columns);
				line = getContext().getResources().getInteger(R.integer.card_rank_b_grid_line);
			}

			// mCardLayout is nulled here, so the null check below always passes and every call
			// that reaches this point builds a fresh layout.
			mContentView.removeAllViews();
			MemoryUtil.clearAll(mListContent);
			mCardLayout = null;
			isTypeList = typeList;

			mLinearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
			if (mCardLayout == null) {
				// 要素構築
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout.LayoutParams params;
				if (!isTypeList) {
					// GridView タイル選択
					mCardLayout = (LinearLayout) layoutInflater.inflate(R.layout.card_rank_b_grid, null);
					mCardTabLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_tab);
					mCardContentLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_content);
					mCardContentLayout.addView(new GridLayoutWrapper(getContext()), mLinearParam);
					mCardTabLayout.removeAllViews();

					View tabItem;
					ImageView thumbImage;
					ImageView areaImage;
					TextView titleText;
					ImageView selectImage;

					// On smartphones the free width is spread between the tabs; e.g. width 1080
					// px, margin 12 px, tab 210 px and 4 tabs leave 1080-24-840 = 216 px, so the
					// gap is 216/3 = 72 px, which beats the 12 px minimum. When the tabs overflow,
					// the gap stays at the edge margin; on other devices it stays at 10 dp.
					float margin = DisplayUtil.dpToPx(getContext(), 4);// px
					float marginSum = margin * 2;
					float allWidth = DisplayUtil.getDisplayWidth(getContext());
					float tabWidth = DisplayUtil.dpToPx(getContext(), 70);
					float minTabMargin = DisplayUtil.dpToPx(getContext(), 4);
					float tabMargin = DisplayUtil.dpToPx(getContext(), 10);
					int length = mListContent.length();
					float tabsWidth = 0;
					if (State.isSmartphone) {
						// 余白が最小間隔以下なら端の余白と同じ間隔にする
						tabMargin = margin;
						tabsWidth = allWidth - marginSum;
						tabsWidth -= tabWidth * length;
						if (tabsWidth > 0) {
							// With a single tab this float division by zero yields infinity, but
							// that tab is also the last one, so the margin is never applied.
							float mg = tabsWidth / (length - 1);
							if (mg > minTabMargin) {
								tabMargin = mg;
							}
						}
					}

					// One tab per entry; its thumbnail is the "thm" of the entry's lowest-ordered
					// item, and a tap selects that entry's index.
					for (int i = 0; i < length; i++) {
						try {
							tabItem = View.inflate(getContext(), R.layout.card_rank_b_grid_tab_item, null);
							thumbImage = (ImageView) tabItem.findViewById(R.id.card_rank_b_grid_image_thum);
							areaImage = (ImageView) tabItem.findViewById(R.id.card_rank_b_grid_image_area);
							titleText = (TextView) tabItem.findViewById(R.id.card_rank_b_text);
							selectImage = (ImageView) tabItem.findViewById(R.id.crad_rank_b_select);
							final JSONObject json = mListContent.getJSONObject(i);
							final int index = i;
							JSONArray items = JSONUtil.sort(json.getJSONArray("items"), "order");
							String thumUrl = getString(items.getJSONObject(0), "thm");
							thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							DefaultImageLoader.getInstance().displayImage(thumUrl, thumbImage);
							titleText.setText(json.getString("tag"));
							tabItem.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									gridSelectPage(index);
								}
							});
							// The last tab gets no right margin, so gaps fall only between tabs.
							if (i == length - 1) {
								mCardTabLayout.addView(tabItem);
							} else {
								params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								params.setMargins(0, 0, (int) tabMargin, 0);
								mCardTabLayout.addView(tabItem, params);
							}
						} catch (Exception e) {
							// A malformed entry stops the loop, so it and every later entry get no
							// tab.
							break;
						}
					}
					// 0番目のタイルを選択
					gridSelectPage(0);
				} else {
					// リスト形式
					mCardLayout = (LinearLayout) layoutInflater.inflate(R.layout.card_rank_b_list, null);
					mCardTabLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_tab);
					mCardContentLayout = (LinearLayout) mCardLayout.findViewById(R.id.card_rank_b_content);
					mLeftButton = (TextView) mCardLayout.findViewById(R.id.card_rank_b_prev);
					mRightButton = (TextView) mCardLayout.findViewById(R.id.card_rank_b_next);

					try {
						mLeftButton.setTextColor(colorA85);
						mRightButton.setTextColor(colorA85);
						// List mode guarantees exactly two entries, so indices 0 and 1 both exist
						// here.
						mLeftButton.setText(mListContent.getJSONObject(0).getString("tag"));
						mRightButton.setText(mListContent.getJSONObject(1).getString("tag"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The page buttons get click listeners only on smartphones.
					if (State.isSmartphone) {
						mLeftButton.setOnClickListener(this);
						mRightButton.setOnClickListener(this);
					}
					// 要素
					spacing = DisplayUtil.dpToPx(1, getContext());
					for (int i = 0; i < columns; i++) {
						mCardContentLayout.addView(new ListLayoutWrapper(getContext()), mLinearParam);
					}
					// 1P目を選択
					listSelectPage(0);
				}
				mContentView.addView(mCardLayout);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (isTypeList) {
			// The left button shows page 0; any other view passed here shows page 1.
			listSelectPage(v == mLeftButton ? 0 : 1);
		}
	}

	/**
	 * Wrapper i shows entry index + i; for example with columns 1 and index 1, the single wrapper
	 * shows entry 1. When a second page exists, the button for the current page is disabled and
	 * the other one enabled, and the tab background marks the active side.
	 */
	private void listSelectPage(int index) {
		if (pageMax > columns) {
			// タブの表示
			boolean isFirstPage = index == 0;
			mLeftButton.setEnabled(!isFirstPage);
			mRightButton.setEnabled(isFirstPage);
			mCardTabLayout.setBackgroundResource(isFirstPage ? R.drawable.card_rank_b_list_tab_r : R.drawable.card_rank_b_list_tab_l);
		} else {
			// ２つ目のカードが無い
			mCardTabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		// リストモード
		for (int i = 0; i < columns; i++) {
			try {
				int pointer = index + i;
				final JSONObject json = mListContent.getJSONObject(pointer);
				final JSONArray items = JSONUtil.sort(json.getJSONArray("items"), "order");
				ListLayoutWrapper listLayout = (ListLayoutWrapper) mCardContentLayout.getChildAt(i);
				listLayout.setItems(items);
			} catch (Exception e) {
				e.printStackTrace();
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks tab index as active (orange title, active area image, visible marker) and every other
	 * tab as inactive, then shows that entry's "tagtitle" and sorted items in the grid. Any
	 * exception hides the whole card.
	 */
	private void gridSelectPage(int index) {
		try {
			for (int i = 0; i < mCardTabLayout.getChildCount(); i++) {
				View tabItem = mCardTabLayout.getChildAt(i);
				ImageView areaImage = (ImageView) tabItem.findViewById(R.id.card_rank_b_grid_image_area);
				TextView titleText = (TextView) tabItem.findViewById(R.id.card_rank_b_text);
				ImageView selectImage = (ImageView) tabItem.findViewById(R.id.crad_rank_b_select);
				if (index == i) {
					areaImage.setImageResource(R.drawable.card_rank_b_act);
					titleText.setTextColor(Color.parseColor("#ff8809"));
					selectImage.setVisibility(View.VISIBLE);
				} else {
					areaImage.setImageResource(R.drawable.card_rank_b_def);
					titleText.setTextColor(Color.parseColor("#ffffff"));
					selectImage.setVisibility(View.INVISIBLE);
				}
			}
			// GridView
			GridLayoutWrapper gridLayout = (GridLayoutWrapper) mCardContentLayout.getChildAt(0);
			JSONObject json = mListContent.getJSONObject(index);
			JSONArray items = JSONUtil.sort(json.getJSONArray("items"), "order");
			gridLayout.setTitle(json.getString("tagtitle"));
			gridLayout.setItems(items);

		} catch (Exception e) {
			e.printStackTrace();
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Vertical column holding an optional title TextView, added only on smartphones, followed by
	 * line rows inflated from card_rank_a; setItems relies on this child order.
	 */
	class ListLayoutWrapper extends LinearLayout {
		public TextView mTitleView;

		public ListLayoutWrapper(Context context) {
			super(context);
			setLayoutParams(mLinearParam);
			setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams params;

			// タイトル
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, padding / 2);
			if (State.isSmartphone) {
				mTitleView = new TextView(getContext());
				mTitleView.setSingleLine();
				Resources res = getContext().getResources();
				mTitleView.setTextColor(res.getColor(R.color.g_60));
				mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fs_14));
				mTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				mTitleView.setLayoutParams(mLinearParam);
				addView(mTitleView, params);
			}
			// 縦リスト 自動的に追加
			for (int i = 0; i < line; i++) {
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = layoutInflater.inflate(R.layout.card_rank_a, null);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.setMargins(0, 0, 0, spacing);
				addView(v, params2);
				v.setVisibility(View.GONE);
			}
		}

		public void setTitle(String _title) {
			if (State.isSmartphone && mTitleView != null) {
				mLeftButton.setTextColor(colorA85);
				mTitleView.setText(_title);
			} else {
				// When there is no smartphone title view, the title goes to the card header via
				// setHeaderTitle instead.
				setHeaderTitle(_title);
			}
		}

		public void setItems(JSONArray items) {

			int max = line > items.length() ? items.length() : line;

			for (int i = 0; i < line; i++) {
				// On smartphones child 0 is the title view, so row i sits at child i + 1.
				View v = State.isSmartphone ? getChildAt(i + 1) : getChildAt(i);
				if (i >= max) {
					v.setVisibility(View.INVISIBLE);
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					try {
						final JSONObject obj = items.getJSONObject(i);

						String thum = getString(obj, "thm");

						ImageView image = (ImageView) v.findViewById(R.id.card_rank_image);
						image.setScaleType(ImageView.ScaleType.CENTER_CROP);

						TextView rankText = (TextView) v.findViewById(R.id.card_rank_text);
						TextView titleText = (TextView) v.findViewById(R.id.text_title);
						TextView subText = (TextView) v.findViewById(R.id.text_sub);
						// Ranks are shown one-based: order 0 displays as "1".
						rankText.setText(getInt(obj, "order") + 1 + "");
						titleText.setText(getString(obj, "title"));

						String description = getString(obj, "description");
						// The separator is added only for a non-empty description: subtitle "A"
						// with description "B" gives "A | B", and with an empty description just
						// "A".
						if (!description.equals("")) {
							description = " | " + description;
						}
						subText.setText(getString(obj, "subtitle") + description);

						DefaultImageLoader.getInstance().displayImage(thum, image);

						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Tapping a bound row opens that item through the inherited
								// startScheme.
								startScheme(obj);
							}
						});
						v.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
						// A row whose item cannot be read is hidden but keeps its space.
						v.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Vertical block with a 36 dp title line above an expanded grid; setItems replaces the grid's
	 * adapter each time a tab is selected.
	 */
	class GridLayoutWrapper extends LinearLayout {
		public TextView mTitleView;
		private DrasaviaGridView mGridView;

		public GridLayoutWrapper(Context context) {
			super(context);

			removeAllViews();
			setLayoutParams(mLinearParam);
			setOrientation(LinearLayout.VERTICAL);

			// These assign the enclosing card's fields; the list branch sets spacing again before
			// building its rows.
			spacing = DisplayUtil.dpToPx(8, getContext());
			padding = (int) DisplayUtil.convertDpToPixel(0f, getContext());

			LinearLayout.LayoutParams params;

			// タイトル
			int titleHeight = (int) DisplayUtil.dpToPx(getContext(), 36);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
			params.setMargins(0, 0, 0, padding / 2);
			mTitleView = new TextView(getContext());
			mTitleView.setSingleLine();
			Resources res = getContext().getResources();
			mTitleView.setTextColor(res.getColor(R.color.g_30));
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.fs_14));
			mTitleView.setGravity(Gravity.CENTER_VERTICAL);
			mTitleView.setLayoutParams(mLinearParam);
			addView(mTitleView, params);

			// 縦リスト 自動的に追加
			mGridView = new DrasaviaGridView(getContext());
			mGridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setScrollContainer(false);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setExpanded(true);
			mGridView.setFocusable(false);
			addView(mGridView);
			// Column count and cell spacing are fixed when the wrapper is built, so columns must
			// already hold the grid value from setData.
			mGridView.setNumColumns(columns);
			mGridView.setVerticalSpacing(spacing);
			mGridView.setHorizontalSpacing(spacing);
		}

		public void setTitle(String _title) {
			if (mTitleView != null) {
				// The title is shown with a leading space.
				mTitleView.setText(" " + _title);
			}
		}

		public void setItems(JSONArray items) {
			// A fresh adapter per selection also resets the cached cell aspect rate.
			mGridView.setAdapter(new ContentAdapter(items));
		}

	}

	/**
	 * Adapts one entry's sorted items to the grid, exposing at most columns * line cells; e.g. 2
	 * columns and 3 lines cap it at 6, so 4 items give 4 cells.
	 */
	private class ContentAdapter extends BaseAdapter {
		private JSONArray items;
		/**
		 * Cell aspect rate taken from the first bound item's "hrate" and reused for every later
		 * cell; 0 means not read yet, so it is read again while it stays 0.
		 */
		private float gridContetsAspect = 0;

		public ContentAdapter(JSONArray items) {
			super();
			this.items = items;
		}

		@Override
		public int getCount() {
			try {
				int max = columns * line;
				if (max > items.length()) {
					max = items.length();
				}
				return max;
			} catch (Exception e) {
				// Any failure while counting, such as a null items array, yields an empty grid.
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			try {
				return items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returns null when the position has no JSON object.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new cell is inflated only when no convertView is passed; data is bound every time.
			if (view == null) {
				view = View.inflate(getContext(), R.layout.card_horizontal_a, null);
			}
			{
				try {
					final JSONObject json = items.getJSONObject(position);

					String thumUrl = getString(json, "thm");
					String tagUrl = getString(json, "icon");

					CustomImageView thumbnailImageView = (CustomImageView) view.findViewById(R.id.card_horizontal_image);
					ImageView tagImageView = (ImageView) view.findViewById(R.id.card_horizontal_icon);
					TextView titleText = (TextView) view.findViewById(R.id.text_title);
					TextView subText = (TextView) view.findViewById(R.id.text_sub);
					int order = getInt(json, "order") + 1;
					// Titles carry a one-based rank prefix, e.g. order 2 becomes "3.Title", cut to
					// one line with an ellipsis.
					titleText.setText(order + "." + getString(json, "title"));
					titleText.setLines(1);
					titleText.setEllipsize(TextUtils.TruncateAt.END);
					String description = getString(json, "description");
					if (!description.equals("")) {
						description = " | " + description;
					}
					subText.setText(getString(json, "subtitle") + description);

					if (gridContetsAspect == 0) {
						gridContetsAspect = getFloat(json, "hrate");
					}
					thumbnailImageView.setRate(gridContetsAspect);
					DefaultImageLoader.getInstance().displayImage(thumUrl, thumbnailImageView);
					// The icon loads only for a non-empty URL containing "http"; otherwise the
					// icon view is left untouched.
					if (tagUrl.length() > 0 && tagUrl.contains("http")) {
						DefaultImageLoader.getInstance().displayImage(tagUrl, tagImageView);
					}
					// Each bind sets a new listener, so a reused view opens the item it currently
					// shows.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startScheme(json);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return view;
		}
	}

}
