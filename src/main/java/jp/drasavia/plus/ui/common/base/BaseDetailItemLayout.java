package jp.drasavia.plus.ui.common.base;

import android.content.Context;
import android.widget.FrameLayout;

import jp.drasavia.plus.ui.detail.common.IDetailImageView;

/**
 * A frame that holds one item of the comic viewer; subclasses load, show and free it.
 */
public abstract class BaseDetailItemLayout extends FrameLayout implements IDetailImageView {

	public BaseDetailItemLayout(Context context) {
		super(context);
	}
}
