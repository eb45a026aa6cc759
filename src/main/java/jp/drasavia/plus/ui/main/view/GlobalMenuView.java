/*
 * Bottom navigation bar with home, official and bookshelf buttons and a bookshelf badge. Taps
 * become the ids 0, 1 and 4, which go to every registered GlobalMenuViewListener in the order they
 * were added. changeColor takes the same ids and highlights one button while greying the others.
 * The highlighted icon and text are remembered so setSelectedViewColor can retint them later. The
 * official icon shows the current weekday.
 */
package jp.drasavia.plus.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.DebugLog;

public class GlobalMenuView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Set by changeColor to the last highlighted icon and label, and retinted by
	 * setSelectedViewColor.
	 */
	public ImageView selectedIcon = null;
	public TextView selectedTextView = null;

	RelativeLayout mHomeButton;
	RelativeLayout mOfficialButton;
	RelativeLayout mStoreButton;
	RelativeLayout mBookShelfButton;

	ImageView mHomeImageView;
	ImageView mOfficialImageView;
	ImageView mBookShelfImageView;
	TextView mHomeTextView;
	TextView mOfficialTextView;
	TextView mBookShelfTextView;
	TextView mBookShelfBadge;
	List<ImageView> mButtonList;
	List<TextView> mTextList;
	/**
	 * Optional. Only isOfficialNovel is consulted, to decide whether the official button uses the
	 * novel color.
	 */
	private GlobalMenuViewStatusListener mStatusListener;

	public interface GlobalMenuViewStatusListener{
		boolean isOfficialNovel();
		boolean isBestChallengeNovel();
	}

	public interface GlobalMenuViewListener{
		void onClickButtion(int button);
	}

	/**
	 * addListener never checks for duplicates, so a listener added twice is called twice per tap.
	 */
	private final ArrayList<GlobalMenuViewListener> mListeners = new ArrayList<GlobalMenuViewListener>();


	/**
	 * This constructor does not call initView, so every view field stays null until initView is
	 * called; the XML constructor calls it itself.
	 */
	public GlobalMenuView(Context context) {
		super(context);
	}

	public GlobalMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public void addListener(GlobalMenuViewListener listener){
		mListeners.add(listener);
	}

	public void setStatusListener(GlobalMenuViewStatusListener listener){
		mStatusListener = listener;
	}

	public void onClickButtion(int button){
		for(GlobalMenuViewListener listener:mListeners){
			listener.onClickButtion(button);
		}
	}


	public void initView(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.global_menu_view, this);

		mHomeButton = (RelativeLayout)findViewById(R.id.button_home);
		mHomeButton.setOnClickListener(this);
		mHomeImageView = (ImageView)findViewById(R.id.button_image_home);
		mHomeTextView = (TextView)findViewById(R.id.button_text_home);

		mOfficialButton = (RelativeLayout)findViewById(R.id.button_official);
		mOfficialButton.setOnClickListener(this);
		mOfficialImageView = (ImageView)findViewById(R.id.button_image_official);
		mOfficialTextView = (TextView)findViewById(R.id.button_text_official);
		// The weekday icon is picked once, at inflation, and is not refreshed later.
		mOfficialImageView.setImageResource(getDateImageResouceId());

		mBookShelfButton = (RelativeLayout)findViewById(R.id.button_bookshelf);
		mBookShelfButton.setOnClickListener(this);
		mBookShelfImageView = (ImageView)findViewById(R.id.button_image_bookshelf);
		mBookShelfTextView = (TextView)findViewById(R.id.button_text_bookshelf);
		mBookShelfBadge = (TextView)findViewById(R.id.button_badge_bookshelf);
		// Hidden until setBookShelfBadgeVisible(true) is called.
		mBookShelfBadge.setVisibility(View.GONE);

		// Both lists hold home, official and bookshelf in the same order, and changeColor walks
		// them to grey every unselected entry.
		mButtonList = new ArrayList<ImageView>();
		mButtonList.add(mHomeImageView);
		mButtonList.add(mOfficialImageView);
		mButtonList.add(mBookShelfImageView);

		mTextList = new ArrayList<TextView>();
		mTextList.add(mHomeTextView);
		mTextList.add(mOfficialTextView);
		mTextList.add(mBookShelfTextView);
	}

	private int getDateImageResouceId() {
		int resource;
		// 1 to 6 map to Tuesday through Sunday; any other value, including 0, falls to the Monday
		// icon.
		switch(Utility.getWeek()){
		case 1:
			resource = R.drawable.global_menu_official_tue;
			break;
		case 2:
			resource = R.drawable.global_menu_official_wed;
			break;
		case 3:
			resource = R.drawable.global_menu_official_thu;
			break;
		case 4:
			resource = R.drawable.global_menu_official_fri;
			break;
		case 5:
			resource = R.drawable.global_menu_official_sat;
			break;
		case 6:
			resource = R.drawable.global_menu_official_sun;
			break;
		default:
			resource = R.drawable.global_menu_official_mon;
		}
		return resource;
	}

	@Override
	public void onClick(View view){
		// Only 0, 1 and 4 are sent; changeColor handles the same three ids and ignores any other.
		if(view == mHomeButton){
			onClickButtion(0);
		}else if(view == mOfficialButton){
			onClickButtion(1);
		}else if(view == mBookShelfButton){
			onClickButtion(4);
		}
	}

	public void changeMangaNovelColor(boolean isManga){
		if(isManga){
			// Manga selects the official button, id 1.
			changeColor(1);
		}else{
			changeColor(2);
		}
	}

	public void changeColor(int selectedId){
        DebugLog.v("##Memory## ", "GlobalMenuView", "changeColor position = " + selectedId);
		switch (selectedId){
		case 0:
			changeColor(mHomeImageView, mHomeTextView, false);
			break;
		case 1:
			// Without a status listener the official button always uses the primary color.
			changeColor(mOfficialImageView, mOfficialTextView, (mStatusListener != null) ? mStatusListener.isOfficialNovel() : false);
			break;
		case 4:
			changeColor(mBookShelfImageView, mBookShelfTextView, false);
			break;
		}
	}

	/**
	 * The selected icon gets the primary or novel tint and a 4 dp top margin, and the others get
	 * g_40 and 6 dp. Labels get 12 dip and 10 dip text in the same way. If selectedImage is not in
	 * the list, everything is greyed and selectedIcon keeps its old value. The lists must not be
	 * null, so this must not run after destory.
	 */
	public void changeColor(ImageView selectedImage, TextView selectedText, boolean isNovel){
		for(ImageView image : mButtonList){
			if(image == selectedImage){
				selectedIcon = selectedImage;
				image.setColorFilter(ContextCompat.getColor(getContext(), isNovel ? R.color.novel_common : R.color.primary));

				((ViewGroup.MarginLayoutParams)image.getLayoutParams()).setMargins(0, DisplayUtil.dpToPx(4, getContext()), 0, 0);
			}else{
				image.setColorFilter(ContextCompat.getColor(getContext(), R.color.g_40));

				((ViewGroup.MarginLayoutParams)image.getLayoutParams()).setMargins(0, DisplayUtil.dpToPx(6, getContext()), 0, 0);
			}
		}

		for(TextView text : mTextList){
			if(text == selectedText){
				selectedTextView = selectedText;
				text.setTextColor(ContextCompat.getColor(getContext(), isNovel ? R.color.novel_common : R.color.primary));
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}else{
				text.setTextColor(ContextCompat.getColor(getContext(), R.color.g_40));
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
		}
	}


	public void setBookShelfBadgeVisible(boolean visible){
		mBookShelfBadge.setVisibility(visible ? VISIBLE : GONE);
	}

    public void setStoreBadgeVisible(boolean visible) {
    }

	public void setBookShelfBadgeText(String text){
		mBookShelfBadge.setText(text);
	}

	/**
	 * Does nothing until changeColor has picked an icon or label.
	 */
	public void setSelectedViewColor( int color ){
		if (selectedIcon != null){
			selectedIcon.setColorFilter( color );
		}
		if (selectedTextView != null){
			selectedTextView.setTextColor( color );
		}
	}

	/**
	 * Empties and nulls both lists and drops every listener; changeColor must not be called
	 * afterwards.
	 */
	public void destory(){
		if(mButtonList != null){
			mButtonList.clear();
			mButtonList = null;
		}
		if(mTextList != null){
			mTextList.clear();
			mTextList = null;
		}
		mListeners.clear();
		mStatusListener = null;
	}
}
