/*
 * An ImageView for ad images that installs itself as its own click handler and keeps any caller's
 * listener separately. A tap runs the ad's click action and then the caller's listener, but only
 * when ad info is set and that ad has no action button.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.veldetix.ads.AdInfo;

public class AFAdImageView extends ImageView implements View.OnClickListener {
	private Drawable defaultImage = null;
	private OnClickListener onClickListener = null;
	private AdInfo adInfo = null;
	
	public AFAdImageView(Context context) {
		super(context);
		super.setOnClickListener(this);
	}
	public Drawable getDefaultAdImage() {
		return defaultImage;
	}
	@Override
	public void onClick(View view) {
		if( adInfo != null && !adInfo.hasAcitonButton() ) {
			adInfo.implClickAction();
			// ユーザが与えたイベントリスナを呼び出す
			if( onClickListener != null ) {
				onClickListener.onClick(view);
			}
		}
	}
	public void setAdImage(Bitmap image) {
		setImageBitmap(image);
	}
	public void setAdImage(Drawable image) {
		setImageDrawable(image);
	}
	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}
	public void setDefaultAdImage() {
		setImageDrawable(defaultImage);
	}
	public void setDefaultAdImage(Drawable image) {
		defaultImage = image;
	}
	/**
	 * Overriding this keeps callers from replacing the internal handler; their listener is only
	 * stored and called from onClick.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// ユーザが与えたイベントリスナを保持する
		onClickListener = listener;
	}
}
