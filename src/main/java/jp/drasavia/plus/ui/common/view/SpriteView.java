package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import jp.drasavia.ui.common.view.SequenceView;

/**
 * A SequenceView whose sprite sheet, duration and grid are given together, and which plays
 * repeatCount times when it does not loop.
 */
public class SpriteView extends SequenceView {
	public int repeatCount = 0;
	private int playedCount = 0;

	public SpriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(int res, int duration, int pieceWidthCount, int pieceHeightCount) {
		setBitmap(BitmapFactory.decodeResource(getResources(), res), duration, pieceWidthCount, pieceHeightCount);
	}

	public void setBitmap(Bitmap sprite, int duration, int pieceWidthCount, int pieceHeightCount) {
		this.duration = duration;
		this.pieceWidthCount = pieceWidthCount;
		this.pieceHeightCount = pieceHeightCount;
		setBitmap(sprite);
	}

	@Override
	public void play() {
		playedCount = 0;
		if (!isLoop && repeatCount > 1 && !(listener instanceof RepeatListener)) {
			listener = new RepeatListener(listener);
		}
		super.play();
	}

	/** Starts the run again from frame 1 until repeatCount runs are done, then hands over. */
	private class RepeatListener extends SequenceViewListener {
		private final SequenceViewListener next;

		RepeatListener(SequenceViewListener next) {
			this.next = next;
		}

		@Override
		public void onComplete() {
			if (++playedCount < repeatCount) {
				post(() -> play(1));
				return;
			}
			listener = next;
			if (next != null) next.onComplete();
		}

		@Override
		public void onError(String message) {
			if (next != null) next.onError(message);
		}
	}
}
