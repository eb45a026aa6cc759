/*
 * Shows one still image in the detail screen, sized from content data. ready fetches the image
 * through the shared loader and notifies the layout whatever the outcome. setVisible binds or
 * cancels the actual display as the view is shown or hidden. setDisplayMode and setScaleLayout
 * resize the view from its stored dimensions.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.ui.detailview.imageloader.DetailImageLoader;
import jp.drasavia.utils.MemoryUtil;

public class DetailImageView extends ImageView implements IDetailImageView {
	public static final int IMAGE_LODING_CALL_CNT = 3;
	public boolean isVisibleView = false;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private int mImagePosY = 0;
	private int mImageHeightPort = 0;
	private int mImageHeightLand = 0;
	private String mImageUrl = null;
	private float mScaleFactor = 1.0f;

	public DetailImageView(Context context) {
		super(context);
		super.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public DetailImageView(Context context, ContentVO vo) {
		// The vertical offset is the total height minus this image's height, and the scale starts
		// at 1.
		this(context, vo.width, vo.height, vo.totalHeight - vo.height, 1.0f, vo.imagePath);
	}

	public DetailImageView(Context context, int width, int height, final int posY, final float scaleCount, String url) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		setLayoutParams(params);
		mImageWidth = width;
		mImageHeight = height;
		mImagePosY = posY;
		mScaleFactor = scaleCount;
		mImageUrl = url;
		super.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void ready(final IDetailLayout contentsViewLayout) {
		try {
			// Each outcome, whether success, failure or cancel, calls setDetailImage three times,
			// so the layout is notified even when the image cannot be loaded.
			DetailImageLoader.getInstance().loadImage(mImageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					for (int i = 0; i < IMAGE_LODING_CALL_CNT; i++) {
						contentsViewLayout.setDetailImage();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap localBitmap) {
					for (int i = 0; i < IMAGE_LODING_CALL_CNT; i++) {
						contentsViewLayout.setDetailImage();
					}
					// The fetched bitmap is not kept; drawing happens through displayImage in
					// setVisible.
					if (localBitmap != null && !localBitmap.isRecycled()) {
						localBitmap.recycle();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					for (int i = 0; i < IMAGE_LODING_CALL_CNT; i++) {
						contentsViewLayout.setDetailImage();
					}
				}
			});
		} catch (StackOverflowError e) {}
	}

	/**
	 * Hiding cancels a pending display and frees the image on low-SDK devices. A hide request
	 * while already hidden always frees it, and a repeated show does nothing.
	 */
	public void setVisible(boolean isVisible) {
		if (isVisible != isVisibleView) {
			isVisibleView = isVisible;
			if (isVisibleView) {
				DetailImageLoader.getInstance().displayImage(mImageUrl, this);
			} else {
				DetailImageLoader.getInstance().cancelDisplayTask(this);
				if (DrasaviaState.isLowSDK) {
					this.destroy();
				}
			}
		} else if(!isVisible){
			this.destroy();
		}
	}

	public void destroy(){
		MemoryUtil.clear(this);
		DetailImageLoader.getInstance().cancelDisplayTask(this);
	}

	/**
	 * Scales to a new width keeping the aspect ratio. The height for each orientation is computed
	 * on its first call and reused after that. E.g. 600x900 with posY 300 at width 1080 gives
	 * height 900*1080/600+1 = 1621 and posY 540. The stored sizes are then replaced, and
	 * mImageWidth must be non-zero.
	 */
	public int setDisplayMode(int _width, boolean _isPortate) {
		int width = _width;
		int posY = (mImagePosY * _width) / mImageWidth;
		if (_isPortate && mImageHeightPort == 0) {
			mImageHeightPort = (mImageHeight * _width) / mImageWidth + 1;
		} else if (!_isPortate && mImageHeightLand == 0) {
			mImageHeightLand = (mImageHeight * _width) / mImageWidth + 1;
		}
		int height = _isPortate ? mImageHeightPort : mImageHeightLand;
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		mImageWidth = width;
		mImageHeight = height;
		mImagePosY = posY;
		return height;
	}

	/**
	 * Applies the factor to the stored size without storing the result, so factors do not
	 * compound, e.g. 1080x1621 at 0.5 gives 540x810.
	 */
	public int setScaleLayout(float _scale) {
		mScaleFactor = _scale;
		int width = (int) (mImageWidth * mScaleFactor);
		int height = (int) (mImageHeight * mScaleFactor);
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		return height;
	}

}
