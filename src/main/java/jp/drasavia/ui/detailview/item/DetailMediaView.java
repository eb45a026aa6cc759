package jp.drasavia.ui.detailview.item;

import android.content.Context;

import jp.drasavia.core.Constant;
import jp.drasavia.data.ContentVO;
import jp.drasavia.ui.common.base.BaseDetailEffectItemLayout;

public class DetailMediaView extends BaseDetailEffectItemLayout implements IDetailImageView {

	public DetailMediaView(Context context, ContentVO vo) {
		super(context, vo);
	}

	@Override
	public void ready(DetailContentsViewLayout view) {
		// Skipped while isReading is set, so a repeated ready call does not request the media file
		// again.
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
		// Plays only when ready and animation is enabled; otherwise it only sets isRunning.
		if(isReady  && enableAnimation) {
			super.start();
			playSound();
			isRunning = false;
			Constant.isAnimationNow = false;
		}
		else isRunning = true;
	}
}
