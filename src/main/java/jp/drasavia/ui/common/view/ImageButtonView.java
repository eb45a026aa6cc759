package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button with an off image, an on image and a disabled image (setImage). setOn, setOff
 * and setState switch between the first two; setEnabled(false) shows the third.
 */
public class ImageButtonView extends ImageView {
	private int mResNormal;
	private int mResSelect;
	private int mResDisable;
	private boolean mIsOn;

	public ImageButtonView(Context context) {
		super(context);
	}

	public ImageButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(int resNormal, int resSelect, int resDisable) {
		mResNormal = resNormal;
		mResSelect = resSelect;
		mResDisable = resDisable;
		updateImage();
	}

	public void setOn() {
		setState(true);
	}

	public void setOff() {
		setState(false);
	}

	public void setState(boolean isOn) {
		mIsOn = isOn;
		setSelected(isOn);
		updateImage();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateImage();
	}

	private void updateImage() {
		int res = !isEnabled() ? mResDisable : mIsOn ? mResSelect : mResNormal;
		// Buttons made from a layout without setImage keep the image the layout gave them.
		if (res != 0) setImageResource(res);
	}
}
