/*
 * A detail item that plays media without drawing its own image. ready passes the layout to the
 * base class and requests the media file, and start plays the sound only when the item is ready
 * and animation is enabled.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.content.Context;

import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;

public class DetailMediaView extends BaseDetailEffectItemLayout implements IDetailImageView {

	public DetailMediaView(Context context, ContentVO vo) {
		super(context, vo);
	}

	@Override
	public void ready(IDetailLayout view) {
		// isReading stops a repeated ready call from requesting the media file a second time.
		if(!isReading) {
			super.ready(view);
			requestMediaFile(view);

		}
	}

	@Override
	public void setVisible(boolean isVisible) {
		if(isVisible != isVisibleView) {
			isVisibleView = isVisible;
			if(isVisibleView) {
			}
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void start() {
		if(isReady  && enableAnimation) {
			super.start();
			playSound();
			// After a real start, isRunning and the global Constant.isAnimationNow are both
			// cleared. Otherwise only isRunning is set.
			isRunning = false;
			Constant.isAnimationNow = false;
		}
		else isRunning = true;
	}
}
