/*
 * Builds a vertical column of TextViews inside a ScrollView and rebuilds it from scratch on each
 * init call. The UseType picks which list CategoryListVO returns; section entries become bold
 * headers and genre entries become tappable rows. The listener field is read at tap time, so
 * setOnGenreClickListener works whether it is called before or after init.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.drasavia.plus.data.CategoryListVO;

/**
 * Scrolling genre picker. init fills it from a category list; a tap on a genre calls
 * OnGenreClickListener.onSelectGenre.
 */
public class GenreLayoutView extends ScrollView {

	public enum UseType {
		/** section 2 only, starting with the "All" genre */
		Challenge,
		/** every genre under its section header */
		OfficialSearch,
	}

	public interface OnGenreClickListener {
		void onSelectGenre(CategoryListVO.CategoryVO vo);
	}

	private LinearLayout mContainer;
	private OnGenreClickListener mListener;

	public GenreLayoutView(Context context) {
		super(context);
		initView();
	}

	public GenreLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Both constructors call this; a ScrollView holds only one direct child, so every row goes
	 * into this LinearLayout.
	 */
	private void initView() {
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnGenreClickListener(OnGenreClickListener listener) {
		mListener = listener;
	}

	public void init(CategoryListVO category, UseType type) {
		// Clears the rows of an earlier call, so a second init replaces the list instead of
		// appending to it.
		mContainer.removeAllViews();
		// Challenge asks for the Section2 list; any other UseType, including OfficialSearch, asks
		// for Default.
		CategoryListVO.Type listType = type == UseType.Challenge ? CategoryListVO.Type.Section2 : CategoryListVO.Type.Default;
		for (final CategoryListVO.CategoryVO vo : category.getCategoryList(listType)) {
			TextView text = new TextView(getContext());
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			text.setPadding(pad, pad, pad, pad);
			text.setGravity(Gravity.CENTER_VERTICAL);
			if (vo.type == CategoryListVO.TYPE_SECTION) {
				// Section rows take their text from a string resource id and get no click
				// listener, so tapping a header does nothing.
				text.setText(vo.sectionStringId);
				text.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				text.setText(vo.genreName);
				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// vo is final so each row's listener captures its own entry; with no
						// listener set, the tap is ignored.
						if (mListener != null) mListener.onSelectGenre(vo);
					}
				});
			}
			mContainer.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
