/*
 * Renders the card's list content as a horizontally scrolling row of tag chips, each showing "# "
 * followed by the tag title. setData rebuilds the view on each call, or hides the card when the
 * list is null or empty. TagContentLayout sorts the enclosing card's mListContent by its "order"
 * key and adds one chip per entry with a non-empty title, each wired to that entry's scheme.
 * Exceptions are swallowed, so a failure keeps whatever chips were added before it.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.common.R;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardTagTypeA extends BaseCardView{
	private int spacing = 0;
	private int padding = 0;

	public CardTagTypeA(Context context, View layout) {
		super(context, layout);
	}

	public void setData(final JSONObject obj){
		super.setData(obj);

		try {
			// Null or empty content hides the whole card via setVisibleGone rather than building
			// an empty row.
			if(this.mListContent == null || this.mListContent.length() == 0){
				this.setVisibleGone();
			}else{
				// Previous content is removed so repeated calls do not stack rows.
				this.mContentView.removeAllViews();
				spacing = DisplayUtil.dpToPx( 1, this.getContext());
				padding = (int)DisplayUtil.convertDpToPixel( 0f, this.getContext());
				this.mContentView.setPadding( padding, 0, padding, 0);
				RelativeLayout contentLayout = new RelativeLayout( this.getContext());

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The constructor reads this card's mListContent, which the check above has
				// confirmed is non-empty.
				TagContentLayout scrollContentLayout = new TagContentLayout(getContext());
				contentLayout.addView(scrollContentLayout);

				this.mContentView.addView(contentLayout, params);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Horizontal scroller that builds all its chips in its constructor from the enclosing card's
	 * content.
	 */
	public class TagContentLayout  extends HorizontalScrollView {
		private GestureDetector mGestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private ArrayList mItems = null;
    private int mActiveFeature = 0;

		public TagContentLayout(Context context) {
			super(context);

      setHorizontalScrollBarEnabled(false);


      LinearLayout contentLayout = new LinearLayout(getContext());
      contentLayout.setLayoutParams(new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      contentLayout.setOrientation(LinearLayout.HORIZONTAL);
      // Left and right insets are 12 dp and the bottom is 0; the top is 0 when getVisibleHeader()
      // is true and 12 dp otherwise.
      contentLayout.setPadding((int)DisplayUtil.convertDpToPixel( 12, this.getContext()), getVisibleHeader()? 0 : (int)DisplayUtil.convertDpToPixel( 12, this.getContext()), (int)DisplayUtil.convertDpToPixel( 12, this.getContext()), 0);
      this.addView(contentLayout);

      try {
      	// Chips follow the order JSONUtil.sort gives for the "order" key, not the stored order.
      	JSONArray jaSorted = JSONUtil.sort(CardTagTypeA.this.mListContent, "order");
      	int iLen = jaSorted.length();
      	for(int index=0; index < iLen; index++){
      		JSONObject tag = jaSorted.optJSONObject(index);
      		String aTitle = JSONUtil.get(tag, "title", "");
      		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          // 2 dp margins on each side put 4 dp between adjacent chips.
          params2.setMargins((int)DisplayUtil.convertDpToPixel( 2, this.getContext()), 0, (int)DisplayUtil.convertDpToPixel( 2, this.getContext()), 0);
      		// An entry with a missing or empty title produces no chip, and the loop moves on to
      		// the next entry.
      		if(!aTitle.isEmpty()){
        		LinearLayout textBox = new LinearLayout( this.getContext());
        		textBox.setLayoutParams(new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        		textBox.setOrientation(LinearLayout.HORIZONTAL);

        		// The "# " prefix is a separate view, using a different colour resource from the
        		// title.
        		TextView textView1 = DisplayUtil.createTextViewRes( this.getContext(), R.dimen.fs_14, R.color.g_70, 1, 1, "# ");

        		textBox.addView(textView1);
        		TextView textView2 = DisplayUtil.createTextViewRes( this.getContext(), R.dimen.fs_14, R.color.g_15, 1, 1, aTitle);

        		textBox.addView(textView2);
        		textBox.setBackgroundResource( R.drawable.card_tag_textbox);

            textBox.setPadding( (int)DisplayUtil.convertDpToPixel( 12, this.getContext()), (int)DisplayUtil.convertDpToPixel( 4, this.getContext()), (int)DisplayUtil.convertDpToPixel( 12, this.getContext()), (int)DisplayUtil.convertDpToPixel( 4, this.getContext()));

            // Tapping a chip follows that tag's scheme.
            setScheme( textBox,tag);
            contentLayout.addView(textBox, params2);
      		}
      	}
			} catch (Exception e) {
			}
		}

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
      {
        try {
          // A leftward fling over 5 px and 300 px/s advances the index, capped at the last item,
          // and a rightward one steps back, floored at 0; the scroll offset is index times the
          // measured width.
          if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
          {
            int featureWidth = getMeasuredWidth();
            mActiveFeature = (mActiveFeature < (mItems.size() - 1))? mActiveFeature + 1:mItems.size() -1;
            smoothScrollTo(mActiveFeature*featureWidth, 0);
            return true;
          }
          else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
          {
            int featureWidth = getMeasuredWidth();
            mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
            smoothScrollTo(mActiveFeature*featureWidth, 0);
            return true;
          }
        } catch (Exception e) {
          // Errors are logged under the "Fling" tag, and the event is reported unhandled.
          Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
        }
        return false;
      }
    }
	}

}
