/*
 * A RelativeLayout that shows one status badge, chosen by the type passed to initView. Each badge
 * is built on first use and cached in its own field, so switching types reuses views that already
 * exist. initView removes all children, adds only the chosen badge, aligns it right, and either
 * centres it vertically (isStore) or pins it to the bottom. Badges with a variable text part point
 * mTextView at that part, so setText can fill it after initView. initView writes this view's own
 * LayoutParams, so they must already exist, as they do when the view is inflated from XML.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.drasavia.plus.R;
import jp.drasavia.utils.DisplayUtil;

public class ArticleStatusBtnView extends RelativeLayout
{
	/**
	 * Set whenever a LimitedFree, Rental or Sell badge is shown. setText writes to
	 * whichever of those was shown last, and does nothing while none has been shown.
	 */
	public TextView mTextView;
	
	private RelativeLayout	mBuylayout;
	private RelativeLayout	mSelllayout;
	private RelativeLayout	mFreelayout;
	private LinearLayout	mRentallayout;
	private LinearLayout	mLimitedFreelayout;
	private ImageView		mRentalFreeView;
	private RelativeLayout	mPriorSelllayout;
	private RelativeLayout	mPriorBuylayout;
	private RelativeLayout	mNovelPriorSelllayout;
	private RelativeLayout	mNovelSelllayout;
	private RelativeLayout	mAdlayout;
	
	/**
	 * Read from the isStore XML attribute; it stays false when the one-argument constructor is
	 * used.
	 */
	private boolean isStore;
	
	/**
	 * Sizes in dp, converted to pixels with DisplayUtil.dpToPx. The text sizes go to
	 * TextView.setTextSize(float), which treats them as sp.
	 */
	public static final int AREA_MAX_WIDTH = 78;
	public static final int AREA_MAX_HEIGHT = 32;
	public static final int BTN_WIDTH  = 36;
	public static final int BTN_WIDTH2 = 60;
	public static final int BTN_HEIGHT = 24;
	
	public static final int BTN_TEXTSIZE = 12;
	public static final int BTN_TEXTSIZE2 = 9;
	
	public static enum Type {
		Free, LimitedFree, RentalFree, Rental, Sell, Buy, Ad
	};

	public ArticleStatusBtnView(Context context) {
		super(context);
	}
	
	public ArticleStatusBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Read from the theme with no default style. recycle releases the TypedArray once the
		// single value has been read.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArticleStatusBtnView, 0, 0);		
		isStore = typedArray.getBoolean(R.styleable.ArticleStatusBtnView_isStore, false);
		typedArray.recycle();
	}
	
	public void setText(String stext)
    {
        if(mTextView == null) return;

        mTextView.setText(stext);        
    }

	/**
	 * Requires this view to have LayoutParams already, since it sets this.getLayoutParams().width
	 * and height.
	 */
	public void initView(Type type){
		View layout;
		switch(type){
		case Free:
			// Each case builds its view only while the cached field is null, so repeated calls
			// with the same type reuse the same child views.
			if(mFreelayout == null){
				mFreelayout = makeRelativeLayout((int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH), (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.btn_shape_green);
				
				TextView textView = makeCenterTextView(getContext().getString(R.string.articlelist_status_icon_free), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE);
				mFreelayout.addView(textView);
			}
			layout = mFreelayout;
			break;
		case LimitedFree:
			if(mLimitedFreelayout == null){
				// Two TextViews stacked in a vertical LinearLayout: the fixed label first and the
				// variable text second. That is why child 1 is later read back into mTextView.
				mLimitedFreelayout = makeLinearLayout((int)DisplayUtil.dpToPx(getContext(), AREA_MAX_WIDTH), (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_HEIGHT), R.drawable.btn_shape_green);
				
				TextView free = getTextView(getContext().getString(R.string.articlelist_status_icon_free), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				TextView date = getTextView("", ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				
				mTextView = date;
				
				// The constructor's weight of 15 is overwritten with 1. Both children share this
				// params object, so they get equal weight and split any leftover height equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 15);
				params.gravity = Gravity.CENTER;
				params.weight = 1;
				
				// With the multiplier at 0 and the extra spacing equal to the text size, each
				// line's height equals the text size in pixels alone.
				free.setLineSpacing(1*free.getTextSize(), 0);
				date.setLineSpacing(1*date.getTextSize(), 0);
				
				free.setLayoutParams(params);
				date.setLayoutParams(params);
				
				mLimitedFreelayout.addView(free);
				mLimitedFreelayout.addView(date);
			}
			// Reassigned on every call, not only on creation, so switching back to LimitedFree
			// from another badge points setText at this badge's date field again.
			mTextView = (TextView)mLimitedFreelayout.getChildAt(1);
			layout = mLimitedFreelayout;
			break;
		case RentalFree:
			// Image-only badge. mTextView keeps whatever it pointed to before.
			if(mRentalFreeView == null){
				mRentalFreeView = makeImageView((int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH), (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.articlelist_status_icon_rentalfree);
			}
			layout = mRentalFreeView;
			break;
		case Rental:	
			if(mRentallayout==null){
				mRentallayout = makeLinearLayout((int)DisplayUtil.dpToPx(getContext(), AREA_MAX_WIDTH), (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_HEIGHT), R.drawable.btn_shape_orange);

				TextView left = getTextView(getContext().getString(R.string.articlelist_status_icon_rental), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				TextView right = getTextView("", ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE2);
				
				mTextView = right;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 15);
				params.gravity = Gravity.CENTER;
				params.weight = 1;

				left.setLineSpacing(1*left.getTextSize(), 0);
				right.setLineSpacing(1*right.getTextSize(), 0);
				
				left.setLayoutParams(params);
				right.setLayoutParams(params);
				
				mRentallayout.addView(left);
				mRentallayout.addView(right);
			}
			mTextView = (TextView)mRentallayout.getChildAt(1);
			layout = mRentallayout;
			break;
		case Sell:
			if(mSelllayout == null){
				// The width wraps the text, and 5 dp of padding on each side is applied on every
				// call, so the grey box grows with the text set later through setText.
				mSelllayout = makeRelativeLayout(LayoutParams.WRAP_CONTENT, (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.btn_shape_lightgray);
				mTextView = makeCenterTextView("", ContextCompat.getColor(getContext(), R.color.comic), BTN_TEXTSIZE);
				mSelllayout.addView(mTextView);
			}
			mSelllayout.setPadding((int)DisplayUtil.dpToPx(getContext(), 5), 0, (int)DisplayUtil.dpToPx(getContext(), 5), 0);
			// Child 0 is the only child, the centred TextView created with this layout.
			mTextView = (TextView)mSelllayout.getChildAt(0);
			layout = mSelllayout;
			break;
		case Buy:
			if(mBuylayout == null){
				mBuylayout = makeRelativeLayout((int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH2), (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.btn_shape_gray);
				TextView textView = makeCenterTextView(getContext().getString(R.string.articlelist_status_icon_buy), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE);
				mBuylayout.addView(textView);
			}
			layout = mBuylayout;
			break;
			
		// Ad repeats the common alignment but sizes this view to BTN_WIDTH (36 dp) instead of
		// AREA_MAX_WIDTH (78 dp). It returns early so the shared code below cannot reset the
		// width.
		case Ad:
			if(mAdlayout == null){
				mAdlayout = makeRelativeLayout((int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH), (int)DisplayUtil.dpToPx(getContext(), BTN_HEIGHT), R.drawable.btn_shape_gray);
				TextView textView = makeCenterTextView(getContext().getString(R.string.articlelist_status_icon_ad), ContextCompat.getColor(getContext(), R.color.white), BTN_TEXTSIZE);
				mAdlayout.addView(textView);
			}
			layout = mAdlayout;
			// The cast holds because each badge is created with RelativeLayout.LayoutParams.
			// addRule sets a rule on the existing params, so repeated calls set the same rules
			// again.
			LayoutParams childParam = (LayoutParams)layout.getLayoutParams();
			childParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			if(isStore)
				childParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			else
				childParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layout.setLayoutParams(childParam);
			this.getLayoutParams().width = (int)DisplayUtil.dpToPx(getContext(), BTN_WIDTH);
			this.getLayoutParams().height = (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_HEIGHT);
			this.removeAllViews();
			this.addView(layout);
			return;
	
		default:
			layout = null;
			break;
		}
		
		// Common path for every type except Ad: align the badge right, centre it vertically in
		// store layouts or pin it to the bottom otherwise, then size this view to 78x32 dp.
		LayoutParams childParam = (LayoutParams)layout.getLayoutParams();
		childParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if(isStore)
			childParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		else
			childParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layout.setLayoutParams(childParam);
		
		this.getLayoutParams().width = (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_WIDTH);
		this.getLayoutParams().height = (int)DisplayUtil.dpToPx(getContext(), AREA_MAX_HEIGHT);
		// This detaches the previous badge before the new one is added. The cached badges stay
		// referenced by their fields and have no parent, so they can be added again later.
		this.removeAllViews();
		this.addView(layout);
	}
	
	/**
	 * Gives the view RelativeLayout.LayoutParams, which initView relies on when it casts them and
	 * adds alignment rules.
	 */
	public ImageView makeImageView(int width, int height, int resid){
		ImageView imageView = new ImageView(getContext());
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
		imageView.setLayoutParams(param);
		imageView.setImageResource(resid);
		return imageView;
	}
	
	public LinearLayout makeLinearLayout(int width, int height, int resid){
		LinearLayout linearlayout = new LinearLayout(getContext());
		linearlayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		// Vertical orientation stacks the fixed label above the variable text.
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setBackgroundResource(resid);
		
		return linearlayout;
	}
	
	public RelativeLayout makeRelativeLayout(int width, int height, int resid){
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		layout.setBackgroundResource(resid);
		
		return layout;
	}
	
	/**
	 * Centred in its RelativeLayout parent; used for badges with a single line of text.
	 */
	private TextView makeCenterTextView(String string, int color, float size){
		TextView textView = getTextView(string, color, size);
		
		RelativeLayout.LayoutParams rparam2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rparam2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		textView.setLayoutParams(rparam2);
		
		return textView;
	}

	/**
	 * Shared base for all badge text: size in sp, colour, text and centred gravity.
	 */
	private TextView getTextView(String string, int color, float size){
		TextView textView = new TextView(getContext());
		textView.setTextSize(size);
		textView.setTextColor(color);
		textView.setText(string);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
}
