/*
 * Renders a card from the first entry of the list content held by BaseCardView. The card has a
 * header block with thumbnail, icon, title, subtitle and description. When the entry has both an
 * "items" array and an "option" object, it also gets a horizontally scrolling row of item tiles.
 * setData inflates the card layout once and reuses it on later calls, computing a tile width and
 * an image aspect ratio from the option before building ScreenContentLayout, whose constructor
 * reads those two fields of the enclosing card. An exception anywhere in the build is printed and
 * leaves the content view empty.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.common.R;
import jp.drasavia.core.State;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardScreenTypeA extends BaseCardView{
	private int spacing = 0;
	private int padding = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * Ratio of tile image height to width, taken from the option's itemheight/itemwidth; it is
	 * multiplied by contentWidth to size each tile image.
	 */
	private float listContetsAspect = 0;

	public CardScreenTypeA(Context context, View layout) {
		super(context, layout);
	}

	private LinearLayout mCardLayout;

	/**
	 * Only the first entry of mListContent is rendered; with an empty list nothing is removed, so
	 * the previous content stays in place.
	 */
	public void setData(final JSONObject obj){
		super.setData(obj);
		// Padding is applied only on the first call, before the card layout has been inflated.
		if(mCardLayout == null){
			spacing = DisplayUtil.dpToPx( 1, getContext());
			padding = (int)DisplayUtil.convertDpToPixel( 0f, getContext());
			mContentView.setPadding( padding, 0, padding, 0);
		}
		if(this.mListContent.length()>0){
			// Clearing first detaches the reused mCardLayout from mContentView, so it can be added
			// again at the end without already having a parent; the cached sizes are reset so they
			// are recomputed from this entry's option.
			this.mContentView.removeAllViews();
			listContetsAspect = 0;
			contentWidth = 0;
			contentHeight = 0;

			if(mCardLayout == null){
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mCardLayout = (LinearLayout)inflater.inflate(R.layout.card_screen_a, null);
			}

			try {
				JSONObject item = this.mListContent.getJSONObject(0);

				LinearLayout maintView = (LinearLayout) mCardLayout.findViewById(R.id.card_screen_maintview);

				ImageView imageView = (ImageView) mCardLayout.findViewById(R.id.card_screen_image);
				ImageView iconView = (ImageView) mCardLayout.findViewById(R.id.card_screen_icon);
				TextView titleView = (TextView) mCardLayout.findViewById(R.id.card_screen_title);
				TextView subView = (TextView) mCardLayout.findViewById(R.id.card_screen_sub);
				TextView descView = (TextView) mCardLayout.findViewById(R.id.card_screen_desc);

				String thm = getString( item,"thm");
				// A missing or empty thumbnail hides the whole header block, including title,
				// subtitle and description.
				if(thm.isEmpty()){
					maintView.setVisibility(View.GONE);
				}else{
					maintView.setVisibility(View.VISIBLE);


					DefaultImageLoader.getInstance().displayImage(thm, imageView);
					titleView.setTextColor(this.colorA85);
					subView.setTextColor(this.colorA70);
					descView.setTextColor(this.colorA60);

					titleView.setText(this.getString( item,"title"));
					subView.setText(this.getString( item,"subtitle"));
					descView.setText(this.getString( item,"description"));

					String icon = this.getString( item,"icon");
					// The icon is loaded only when its value contains "http"; otherwise the icon
					// view's visibility is left as it was.
					if(icon.length()>0){
						if(icon.contains("http")){
							iconView.setVisibility(View.VISIBLE);
							DefaultImageLoader.getInstance().displayImage(icon, iconView);
						}
					}

				}
				setScheme( mCardLayout, item);


				JSONArray jaItems		= item.optJSONArray("items");
				JSONObject joOption	= item.optJSONObject("option");
				// The tile row is rebuilt only when the entry has a non-empty "items" array and an
				// "option" object; otherwise the content area keeps whatever tiles it held from an
				// earlier call.
				if(jaItems!=null && jaItems.length()>0 && joOption!=null){
					TextView optionText = (TextView) mCardLayout.findViewById(R.id.card_screen_optiontext);
					String tempString = getString( joOption,"text1");
					if(tempString.isEmpty()){
						optionText.setVisibility(View.GONE);
					}else{
						optionText.setVisibility(View.VISIBLE);
						optionText.setTextColor(this.colorA70);
						optionText.setText(tempString);
					}


					RelativeLayout contentLayout = (RelativeLayout) mCardLayout.findViewById(R.id.card_screen_content);

					// Removes tiles from a previous call, since the card layout is reused.
					contentLayout.removeAllViews();

					if(contentWidth == 0){
						// An absent scale defaults to 0.3; a scale of 0 means derive it from item
						// shape, so wider-than-tall items get 0.6 of the display and others 0.3.
						float scale = JSONUtil.get(joOption, "scale", 0.3f);

						if(scale == 0){
							float itemheight = JSONUtil.get(joOption, "itemheight", 1.0f);
							float itemwidth = JSONUtil.get(joOption, "itemwidth", 1.0f);

							if ( itemwidth > itemheight){
								scale = 0.6f;
							}
							else{
								scale = 0.3f;
							}
						}

						// Tile width is display width times scale, halved when State.isSmartphone
						// is false; a 1080 px display with scale 0.3 gives 324 px on a smartphone
						// and 162 px otherwise.
						int discplayWidth = DisplayUtil.getDiscplayWidth(getContext());
						if(State.isSmartphone){
							contentWidth = (int)(discplayWidth*scale);
						}else{
							contentWidth = (int)((discplayWidth*scale)/2);
						}
					}

					if(listContetsAspect==0){
						// Missing sizes default to 1.0, giving a square ratio; itemheight 9 and
						// itemwidth 16 give 0.5625, so a 324 px tile gets a 182 px tall image.
						listContetsAspect	= JSONUtil.get(joOption, "itemheight", 1.0f) / JSONUtil.get(joOption, "itemwidth", 1.0f);
					}
					// Must follow the setting of contentWidth and listContetsAspect, because the
					// constructor reads both.
					ScreenContentLayout scrollContentLayout = new ScreenContentLayout(getContext(), jaItems);
					contentLayout.addView(scrollContentLayout);
				}



				// Reached only when nothing above threw, so a failing entry leaves mContentView
				// empty after the earlier clear.
				this.mContentView.addView(mCardLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Horizontal scroller holding one tile per JSON item in a single horizontal LinearLayout; each
	 * tile is sized from the enclosing card's contentWidth and listContetsAspect.
	 */
	public class ScreenContentLayout  extends HorizontalScrollView {
		private GestureDetector mGestureDetector;
        /**
         * Minimum fling distance in pixels and minimum horizontal velocity in pixels per second
         * checked by MyGestureDetector.
         */
        private static final int SWIPE_MIN_DISTANCE = 5;
        private static final int SWIPE_THRESHOLD_VELOCITY = 300;
        private ArrayList mItems = null;
        /**
         * Index of the tile MyGestureDetector scrolls to.
         */
        private int mActiveFeature = 0;

		public ScreenContentLayout(Context context, JSONArray items) {
			super(context);

			try {
	      setHorizontalScrollBarEnabled(false);

				LinearLayout contentLayout = new LinearLayout(getContext());
				contentLayout.setLayoutParams(new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				contentLayout.setOrientation(LinearLayout.HORIZONTAL);
				this.addView(contentLayout);

				for(int i=0; i< items.length(); i++){
					JSONObject item = items.getJSONObject(i);
					LinearLayout itemLayout = (LinearLayout) LinearLayout.inflate(getContext(), R.layout.include_card_screen, null);


					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Only the first tile gets 16 dp left and 4 dp right padding, insetting the
					// start of the row.
					if(i == 0){
						itemLayout.setPadding((int)DisplayUtil.convertDpToPixel( 16f, getContext()), 0, (int)DisplayUtil.convertDpToPixel( 4f, getContext()), 0);
					}
					itemLayout.setLayoutParams(params);

					int itemWidth = contentWidth;
					RelativeLayout contentLayout2 = (RelativeLayout) itemLayout.findViewById(R.id.card_screen_content_layout);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
					contentLayout2.setLayoutParams(params2);

					ImageView imageView = (ImageView) itemLayout.findViewById(R.id.card_screen_content_image);
					TextView titleView = (TextView) itemLayout.findViewById(R.id.card_screen_content_title);
					String thm = getString( item,"thm");
					if(thm.isEmpty()){
						imageView.setVisibility(View.GONE);
					}else{
						imageView.setVisibility(View.VISIBLE);
						// Image height is the tile width times the aspect ratio, while its width
						// fills the tile.
						imageView.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, (int)(itemWidth * listContetsAspect)));
						DefaultImageLoader.getInstance().displayImage( thm, imageView);

					}

					RelativeLayout contentLayout3 = (RelativeLayout) itemLayout.findViewById(R.id.card_screen_content_bottom_layout);

					String  title =  getString( item,"title");
					if ( title.isEmpty())
					{
						titleView.setVisibility(View.GONE);
					}
					else
					{
						titleView.setVisibility(View.VISIBLE);
						titleView.setTextColor(CardScreenTypeA.this.colorA70);
						titleView.setText(title);
					}


					String  subtitle =  getString( item,"subtitle");
					RelativeLayout contentLayout4 = (RelativeLayout) itemLayout.findViewById(R.id.card_screen_content_button_border);
					TextView contentButton = (TextView) itemLayout.findViewById(R.id.card_screen_content_button);
					// A non-empty subtitle shows the button; its border and text colour come from
					// option.text2, written as hex digits without the leading '#'.
					if ( subtitle.isEmpty())
					{
						contentLayout4.setVisibility(View.GONE);
					}
					else
					{
						if ( JSONUtil.has( item, "option")){

							JSONObject option = item.optJSONObject("option");

							if ( JSONUtil.isPossibleString(option, "text2")){
								// Color.parseColor throws IllegalArgumentException on a value it
								// cannot parse; the catch below then ends the loop, keeping tiles
								// already added.
								int color3 = Color.parseColor( "#" + getString( option ,"text2"));
								contentLayout4.setBackgroundColor(color3);
								contentButton.setTextColor(color3);
							}


							if ( JSONUtil.has( option , "url2")){

								String url2 = getString( option, "url2");
								// With url2 present but empty, the button uses the item's own
								// scheme; otherwise it targets url2.
								if ( url2.isEmpty()){
									setScheme( contentLayout4, item);
								}else{
									setScheme( contentLayout4, url2, "");
								}

							}

						}
						contentLayout4.setVisibility(View.VISIBLE);
						contentButton.setText(subtitle);
					}


          // The bottom area collapses only when both the title and the button are hidden.
          if ( titleView.getVisibility() == View.GONE  && contentLayout4.getVisibility() == View.GONE){
            contentLayout3.setVisibility(View.GONE);
          }
          else{
            contentLayout3.setVisibility(View.VISIBLE);
          }

					// The whole tile gets the item's scheme, in addition to the button's own.
					setScheme( itemLayout, item);

					contentLayout.addView(itemLayout);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}


		public ScreenContentLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public ScreenContentLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
		{
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				try {
					// A leftward fling (start x exceeds end x by over 5 px, faster than 300 px/s)
					// advances the index, capped at the last item, and a rightward one steps back,
					// floored at 0; the scroll offset is index times this view's measured width,
					// so index 2 on a 400 px view scrolls to 800.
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
					// Errors are logged and control falls through to return false, so the fling is
					// reported unhandled.
					Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
				}
				return false;
			}
		}
	}
}
