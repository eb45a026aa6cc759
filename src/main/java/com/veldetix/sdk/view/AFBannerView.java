/*
 * A banner ad view that wraps one inner image view. Showing fills that view from an impression
 * request, and closing resets it to the default image. The XML constructor reads the default
 * image, an optional image size index and the aspect-ratio mode from attributes. The same mode
 * drives an identical size calculation in the banner's and the inner view's onMeasure, both based
 * on the inner view's drawable. Taps reach the parent's statuses object only through
 * AFAdImageView's gate, after the ad's click action has run.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.util.AFResourceUtil;

/**
 * バナー広告を表示するViewクラスです.
 */
public final class AFBannerView extends AFView {
	/**
	 * 広告画像のアスペクト比保持方法を表す列挙型です.
	 */
	public enum KeepAspectRatio {
		/**
		 * アスペクト比を保持しません.
		 */
		NONE, 
		/**
		 * 幅に合わせてイメージの縦幅を調整します.
		 */
		WIDTH, 
		/**
		 * 高さに合わせてイメージの横幅を調整します.
		 */
		HEIGHT;
		
		/**
		 * デフォルトのアスペクト比保持方法を返します.
		 * 現時点では{@code KeepAspectRatio.NONE} を返します.
		 * @return デフォルトのアスペクト比保持方法
		 */
		public static KeepAspectRatio DEFAULT() {
			return NONE;
		}
		/**
		 * 指定されたインデックスを {@code KeepAspectRatio} の列挙型に変換します.
		 * 変換されたインデックスに対応する列挙型が存在しない場合、 {@code KeepAspectRatio.DEFAULT() } の結果を返します.
		 * @param index 変換対象のインデックス
		 * @return インデックスに対応する {@code KeepAspectRatio} の列挙型
		 */
		public static KeepAspectRatio from(int index) {
			KeepAspectRatio result;
			try {
				// An out-of-range index, including a negative one, throws here and falls back to
				// the default; e.g. 1 gives WIDTH, 2 gives HEIGHT, 5 gives NONE.
				result = KeepAspectRatio.values()[index];
			} catch( Exception e ) {
				result = KeepAspectRatio.DEFAULT();
			}
			return result;
		}
	}
	
	/**
	 * 広告を表示するImageViewクラスです.
	 */
	private class AdImageView extends AFAdImageView {
		public AdImageView(Context context) {
			super(context);
		}	
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// With NONE the size chosen by super.onMeasure stands; otherwise both dimensions are
			// recomputed from the spec sizes and the drawable's intrinsic ratio.
			if( keepAspectRatio != KeepAspectRatio.NONE ) {
				// イメージが未設定の場合は何も行いません.
				Drawable image = adImageView.getDrawable();
				if( image == null ) {
					return;
				}
				int measuredWidth = 0, measuredHeight = 0;
			    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
			    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
			    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

			    switch ( keepAspectRatio ) {
			    case WIDTH: {
			    	measuredWidth = widthSize;
			    	if( heightMode == View.MeasureSpec.EXACTLY ) {
			    		// 変更の必要はありません.
			    		measuredHeight = heightSize;
			    	} else {
			    		// Example: a width of 320 and a 640x100 drawable give ceil(320*100/640) =
			    		// 50; an AT_MOST height of 40 caps it to 40, while an UNSPECIFIED height
			    		// keeps 50.
			    		measuredHeight = (int) Math.ceil( (((float)widthSize) * image.getIntrinsicHeight()) / image.getIntrinsicWidth() );
			    		if( heightMode == View.MeasureSpec.AT_MOST ) {
			    			measuredHeight = Math.min(heightSize, measuredHeight );
			    		}
			    	}
			    	break;
			    }
			    case HEIGHT: {
			    	measuredHeight = heightSize;
			    	if( widthMode == View.MeasureSpec.EXACTLY ) {
			    		measuredWidth = widthSize;
			    	} else {
			    		// Mirror of WIDTH: a height of 50 and a 640x100 drawable give
			    		// ceil(50*640/100) = 320, capped only when the width spec is AT_MOST.
			    		measuredWidth = (int) Math.ceil( (((float)heightSize) * image.getIntrinsicWidth()) / image.getIntrinsicHeight() );
			    		if( widthMode == View.MeasureSpec.AT_MOST ) {
			    			measuredWidth = Math.min(widthSize, measuredWidth );
			    		}
			    	}        	
			    	break;
			    }
			    default: {
			    	measuredWidth = widthSize;
			    	measuredHeight = heightSize;
			    	break;
			    }
			    }
				setMeasuredDimension(measuredWidth, measuredHeight);
			}
		}
	}
	/**
	 * Only child view; every constructor path creates it before measure, show or close can read
	 * it.
	 */
	private AdImageView adImageView = null;
	/**
	 * Read on every measure pass; the XML constructor overwrites it from attributes.
	 */
	private KeepAspectRatio keepAspectRatio = KeepAspectRatio.DEFAULT();    

	
	public AFBannerView(Context context) {
		super(context);
		init();
		initAdImageView(context);
	}    
	
	public AFBannerView(Context context, AttributeSet attrs, int defStyle) {
		// The style argument is not used; delegating still applies the XML attributes.
		this(context, attrs);
	}
	public AFBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The typed array stays in use until the last attribute is read and is recycled only
		// outside the layout editor.
		TypedArray typedArray = getTypedArray(context, attrs);
		init();
		initAdImageView(context);
		
		// デフォルト画像を設定
		adImageView.setDefaultAdImage( AFResourceUtil.getDefaultAdImageFromXml(context, typedArray) );
		// 初期表示の広告画像としてデフォルト画像を設定
		adImageView.setAdImage( adImageView.getDefaultAdImage() );

        // 画像サイズを設定
        int imageSizeIndex = AFResourceUtil.getImageSizeIndex(context, typedArray);
        // An index of -1 skips setImageSizeIndex, leaving whatever size the parent class already
        // has.
        if( imageSizeIndex != -1 ) {
            setImageSizeIndex(imageSizeIndex);
        }

		keepAspectRatio = AFResourceUtil.getKeepAspectRatio(context, typedArray);
		if( !isInEditMode() ) {
			typedArray.recycle();
		}
	}
	private void init() {
		setBackgroundColor(Color.TRANSPARENT);		
	}
	private void initAdImageView(Context context) {
		adImageView = new AdImageView(context);
		// This becomes AFAdImageView's stored listener, so statuses.clicked() runs only after the
		// ad's click action, and only when ad info is set without an action button.
		adImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				statuses.clicked();
			}
		});
		addView(adImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
	@Override
	protected void closeImpl() {
		// Dropping the ad info makes later taps do nothing until the next show, because
		// AFAdImageView ignores clicks without ad info.
		adImageView.setAdImage( adImageView.getDefaultAdImage() );
		adImageView.setAdInfo(null);
		
		// 後処理
		onPostCloseImpl();
	}

	/**
	 * デフォルトの広告画像を取得します.
	 * @return デフォルトの広告画像
	 */
	public Drawable getDefaultAdImage() {
		return adImageView.getDefaultAdImage();
	}
    
     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	 // Same calculation as the inner view, applied to the banner itself so the banner takes
    	 // the image's ratio; it reads the inner view's drawable, so it does nothing before an
    	 // image is set.
    	 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	 if( keepAspectRatio != KeepAspectRatio.NONE ) {
    		 // イメージが未設定の場合は何も行いません.
    		 Drawable image = adImageView.getDrawable();
    		 if( image == null ) {
    			 return;
    		 }
    		 int measuredWidth = 0, measuredHeight = 0;
    		 int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    		 int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    		 int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    		 int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    		 switch ( keepAspectRatio ) {
    		 case WIDTH: {
    			 measuredWidth = widthSize;
    			 if( heightMode == MeasureSpec.EXACTLY ) {
    				 // 変更の必要はありません.
    				 measuredHeight = heightSize;
    			 } else {
    				 measuredHeight = (int) Math.ceil( (((float)widthSize) * image.getIntrinsicHeight()) / image.getIntrinsicWidth() );
    				 if( heightMode == MeasureSpec.AT_MOST ) {
    					 measuredHeight = Math.min(heightSize, measuredHeight );
    				 }
    			 }
    			 break;
    		 }
    		 case HEIGHT: {
    			 measuredHeight = heightSize;
    			 if( widthMode == MeasureSpec.EXACTLY ) {
    				 measuredWidth = widthSize;
    			 } else {
    				 measuredWidth = (int) Math.ceil( (((float)heightSize) * image.getIntrinsicWidth()) / image.getIntrinsicHeight() );
    				 if( widthMode == MeasureSpec.AT_MOST ) {
    					 measuredWidth = Math.min(widthSize, measuredWidth );
    				 }
    			 }        	
    			 break;
    		 }
    		 default: {
    			 measuredWidth = widthSize;
    			 measuredHeight = heightSize;
    			 break;
    		 }
    		 }
    		 setMeasuredDimension(measuredWidth, measuredHeight);
    	 }
     }
     
     /**
      * デフォルトの広告画像を表示します.
      */
     public void setDefaultAdImage() {
    	 adImageView.setDefaultAdImage();
     }
     
     /**
      * デフォルトの広告画像を上書きします.
      * @param image 広告画像
      */
     public void setDefaultAdImage(Drawable image) {
    	 adImageView.setDefaultAdImage(image);
     }
     
     /**
      * 広告画像のアスペクト比保持方法を指定します.
      * @param keepAspectRatio アスペクト比保持方法
      */
     public void setKeepAspectRatio( KeepAspectRatio keepAspectRatio ) {
    	 // Null keeps the current mode; nothing here requests layout, so the new mode applies at
    	 // the next measure pass.
    	 if( keepAspectRatio != null ) {
    		 this.keepAspectRatio = keepAspectRatio;	 
    	 }
     }
     
     @Override
	protected boolean showImpl(AFImpressionRequest request) {
    	// Image and ad info are set before the view is brought forward, so a tap right after
    	// showing already sees this request's ad.
    	adImageView.setAdImage( request.getAdImage() );
    	adImageView.setAdInfo( request.getAdInfo() );
    	// 通常通りViewを表示します.
		super.bringToFront();
		bringToFront();
		return true;
	}
	@Override
	protected void startCloseAnimation() {
		// Animations run on the inner image only, so the banner's transparent background is not
		// animated.
		adImageView.startAnimation( getCloseAnimation() );
	}
	@Override
	protected void startShowAnimation() {
		adImageView.startAnimation( getShowAnimation() );
	}
}
