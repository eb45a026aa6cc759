/*
 * Shows a single ad image with a close button in the top-right corner on a transparent AFView.
 * showImpl puts the request's image and AdInfo into the image view. closeImpl hides the view,
 * resets the image to its default and clears the AdInfo before onPostCloseImpl. Tapping the image
 * records a click and closes unless the ad's viewData sets isOverridingCloseMode; tapping the
 * close button always closes.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.request.AFImpressionRequest;
import com.veldetix.sdk.util.AFResourceUtil;

public final class AFFloatingView extends AFView {
	private AFAdImageView adImageView = null;
	private CloseButton closeButton = null;

	public AFFloatingView(Context context) {
		super(context);
		init();
		initAdImageView(context);
		initCloseButton(context);
	}

	public AFFloatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// XML attributes are read before the children exist and are applied once they have been
		// built.
		TypedArray typedArray = getTypedArray(context, attrs);
		init();
		initAdImageView(context);
		initCloseButton(context);
		
		setCloseButtonImage(AFResourceUtil.getCloseButtonImageFromXml(context, typedArray));
		
		final int imageSizeIndex = AFResourceUtil.getImageSizeIndex(context, typedArray);
		// A size index of -1 means none was given, so the current size is kept.
		if(imageSizeIndex != -1) {
			this.setImageSizeIndex(imageSizeIndex);
		}

		// The typed array is recycled only outside the layout editor.
		if (isInEditMode() == false) {
            typedArray.recycle();
        }
	}

	/**
	 * defStyle is ignored; construction goes through the two-argument constructor.
	 */
	public AFFloatingView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}
	
	private void init() {
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void initAdImageView(Context context) {
		this.adImageView = new AFAdImageView(context);
		this.adImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AFImpressionRequest impressionRequest = getImpressionRequest();
				// With no current request, taps on the image do nothing.
				if(impressionRequest != null) {
					AdInfo adInfo = impressionRequest.getAdInfo();
					statuses.clicked();
					if(!adInfo.viewData.isOverridingCloseMode){
						close();
					}
				}
			}
		});

		RelativeLayout.LayoutParams getAdImageViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(this.adImageView, getAdImageViewLayout);
	}
	
	private void initCloseButton(Context context) {
		this.closeButton = new CloseButton(context);
		this.closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(this.closeButton, closeButtonLayout);
	}

	@Override
	protected void closeImpl() {
		this.setVisibility(View.GONE);
		// The image view is reset so a later show starts from the default image with no AdInfo.
		this.adImageView.setAdImage(this.adImageView.getDefaultAdImage());
		this.adImageView.setAdInfo(null);
		this.onPostCloseImpl();
	}
	
	public void setCloseButtonImage(Drawable closeButtonImage) {
		this.closeButton.setImage(closeButtonImage);
	}
	
	@Override
	protected boolean showImpl(AFImpressionRequest impressionRequest) {
		this.setVisibility(View.VISIBLE);
		this.adImageView.setAdImage(impressionRequest.getAdImage());
		this.adImageView.setAdInfo(impressionRequest.getAdInfo());
		super.bringToFront();
		this.bringToFront();
		return true;
	}

	@Override
	protected void startCloseAnimation() {
		this.startAnimation(this.getCloseAnimation());
	}

	@Override
	protected void startShowAnimation() {
		this.startAnimation(this.getShowAnimation());
	}
}
