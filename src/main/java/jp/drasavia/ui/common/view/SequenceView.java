/*
 * Plays a frame animation in an image view by cutting one sprite sheet into a grid of equal
 * frames, numbered from 1 row by row. initData works out the grid, allocates a lazy frame cache
 * and creates a timer whose ticks call nextFrame or prevFrame. Every frame change goes through
 * draw, which clamps the index, handles looping and completion, crops and caches the frame, and
 * re-arms the timer while playing. Playback calls do nothing until initData has set isReady, so a
 * sprite must be supplied first.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.drasavia.common.R;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.utils.BitmapUtil;
import jp.drasavia.utils.MemoryUtil;

public class SequenceView extends AppCompatImageView {
	/**
	 * Index of the frame on screen; 0 means no frame has been drawn yet.
	 */
	public int currentframe = 0;
	private TimerManager.TimerObject timerFrame;
	private Bitmap sprite;
	/**
	 * Length of one full pass over all frames; the timer gets this value divided by the frame
	 * count.
	 */
	protected int duration = 500;
	protected int pieceWidthCount = -1;
	protected int pieceHeightCount = -1;
	/**
	 * Size of one frame, used only when isNotKnowCount is set, to derive the grid from the sprite
	 * size.
	 */
	private int basePxWidthImage = -1;
	private int basePxHeightImage = -1;

	public SequenceViewListener listener;
	public boolean isLoop = false;
	public boolean isLoopReverse = false;
	public boolean isPlaying = false;
	public boolean isReverse = false;
	private boolean isReady = false;
	private int pieceWidthSize = 0;
	private int pieceHeightSize = 0;
	private int totalframe = 0;
	/**
	 * Lazily filled cache of cropped frames, indexed by frame number.
	 */
	Bitmap[] bitmap = null;
	private boolean isNotKnowCount = false;

	public SequenceView(final Context context, final Bitmap sprite, final int duration, final int pieceWidthCount, final int pieceHeightCount){
		super(context);
		this.sprite = sprite;
		this.duration = duration;
		this.pieceWidthCount = pieceWidthCount;
		this.pieceHeightCount = pieceHeightCount;
		initData();
	}
	public SequenceView(final Context context, final Bitmap sprite, final int duration, final boolean isNotKnowCount, final int basePxWidthImage, final int basePxHeightImage){
		super(context);
		this.sprite = sprite;
		this.duration = duration;
		this.pieceWidthCount = -1;
		this.pieceHeightCount = -1;
		this.isNotKnowCount = isNotKnowCount;
		this.basePxWidthImage = basePxWidthImage;
		this.basePxHeightImage = basePxHeightImage;
		initData();
	}
	public SequenceView(final Context context, final AttributeSet attrs){
		super(context, attrs);
		if(attrs != null) {
			// The android background attribute is read by hand: a resource reference wins,
			// otherwise only a literal starting with # is parsed as a colour.
			int color = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
			if(color != -1){
				setBackgroundResource(color);
			} else {
				String hex = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
				if(hex != null && hex.startsWith("#")){
					setBackgroundColor(Color.parseColor(hex));
				}
			}

			TypedArray configTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SequenceView);
			duration = configTypedArray.getInteger(R.styleable.SequenceView_duration, duration);
			currentframe = configTypedArray.getInteger(R.styleable.SequenceView_currentframe, currentframe);
			pieceWidthCount = configTypedArray.getInteger(R.styleable.SequenceView_pieceWidthCount, -1);
			pieceHeightCount = configTypedArray.getInteger(R.styleable.SequenceView_pieceHeightCount, -1);
			isNotKnowCount = configTypedArray.getBoolean(R.styleable.SequenceView_isNotKnowCount, false);
			basePxWidthImage = configTypedArray.getInteger(R.styleable.SequenceView_basePxWidthImage, -1);
			basePxHeightImage = configTypedArray.getInteger(R.styleable.SequenceView_basePxHeightImage, -1);

			// The sprite attribute is decoded only above HONEYCOMB, and initData runs only if
			// decoding gave a bitmap, so otherwise the view stays not ready.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				int srcResource = configTypedArray.getResourceId(R.styleable.SequenceView_sequenceImage, -1);
				if(srcResource != -1){
					sprite = BitmapFactory.decodeResource(getResources(), srcResource);
					if(sprite != null){
						initData();
					}
				}
			}
		}
	}

	public void setSprite(final Bitmap sprite){
		this.sprite = sprite;
		initData();
	}

	public void setBitmap(final int res){
		sprite = BitmapFactory.decodeResource(getResources(), res);
		if(sprite != null)
			initData();
	}

	public void setBitmap(final Bitmap sprite){
		this.sprite = sprite;
		if(sprite != null)
			initData();
	}

	private void initData(){
		// Without given counts the sheet is taken as one row of square frames: a 400x100 sprite
		// gives 400/100 = 4 columns and 1 row, so 4 frames of 100 px. With base sizes 100x50 the
		// same sprite gives a 4x2 grid.
		if(isNotKnowCount && basePxWidthImage > 0 && basePxHeightImage > 0){
			pieceWidthCount = sprite.getWidth() / this.basePxWidthImage;
			pieceHeightCount = sprite.getHeight() / this.basePxHeightImage;
		} else {
			if (pieceWidthCount == -1 || pieceHeightCount == -1) {
				pieceWidthCount = sprite.getWidth() / sprite.getHeight();
                pieceHeightCount = 1;
			}
		}

		// frames are 1-based, so slot 0 stays unused
		bitmap = new Bitmap[pieceWidthCount * pieceHeightCount + 1];

		pieceWidthSize = sprite.getWidth() / pieceWidthCount;
		pieceHeightSize = sprite.getHeight() / pieceHeightCount;
		totalframe = (pieceWidthCount * pieceHeightCount);

		if(sprite != null && totalframe > 0 && duration > 0){
			timerFrame = TimerManager.instance.create();
			// Integer division: 500 over 4 frames ticks every 125, and a duration smaller than the
			// frame count yields 0.
			timerFrame.setDuration(duration / totalframe);
			timerFrame.setListener(new TimerManager.TimerListener() {
				@Override
				public void onComplete(int time) {
					if (isReverse) {
						prevFrame();
					} else {
						nextFrame();
					}
				}});

			isReady = true;
			// The index is cleared so draw shows the new sprite's frame at it; currentframe starts
			// at 0, which draw clamps to 1, so the first frame is shown as soon as the view is ready.
			int frame = currentframe;
			currentframe = 0;
			gotoAndStop(frame);
		}
	}

	private void draw(int idx){
		boolean isComplete = false;
		// Stepping past either end clamps to that end and halts. It counts as completion only when
		// leaving in the current direction, so prevFrame at frame 1 during forward play just
		// stops.
		if(idx < 1){
			idx = 1;
			isPlaying = false;
			isComplete = isReverse;
		} else if(idx > totalframe){
			idx = totalframe;
			isPlaying = false;
			isComplete = !isReverse;
		}

		if(!isPlaying && isComplete){
			// isLoop jumps back to the start of the current direction, while isLoopReverse flips
			// the direction and keeps playing from the clamped end. The listener is told on every
			// completion either way.
			if(isLoop){
				isPlaying = true;
				idx = isReverse?totalframe:1;
			}
			if(isLoopReverse){
				isReverse = !isReverse;
				isPlaying = true;
			}
			if(listener != null){
				listener.onComplete();
			}
		}

		// Drawing the same index again is skipped, so the cache and the image update only when the
		// frame changes.
		if(currentframe != idx){
			currentframe = idx;
			try {
				if (bitmap[currentframe] == null) {
					// Row-major lookup: with 4 columns, frame 6 is row (6-1)/4 = 1 and column
					// (6-1)%4 = 1, so its top-left is one frame width right and one frame height
					// down.
					int y = (currentframe - 1) / pieceWidthCount;
					int x = ((currentframe - 1) % pieceWidthCount) * pieceWidthSize;
					y *= pieceHeightSize;

					bitmap[currentframe] = BitmapUtil.cropBitmap(sprite, x, y, pieceWidthSize, pieceHeightSize);
				}
				this.setImageBitmap(bitmap[currentframe]);
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}

		// Re-arming after each tick keeps playback going; once clamping clears isPlaying the timer
		// is not started again.
		if(isPlaying){
			timerFrame.start();
		}
	}

	public void play(){
		play(currentframe);
	}
	/**
	 * Ignored while already playing. Resets the direction to forward before drawing the start
	 * frame; play() from the initial frame 0 clamps to 1 without reporting completion.
	 */
	public void play(final int frame){
		if(isReady){
			if(!isPlaying){
				isPlaying = true;
				isReverse = false;
				draw(frame);
				timerFrame.start();
			}
		}
	}

	public void reverse(){
		reverse(currentframe);
	}
	public void reverse(final int frame){
		if(isReady){
			if(!isPlaying){
				isPlaying = true;
				isReverse = true;
				draw(frame);
				timerFrame.start();
			}
		}
	}

	public void stop(){
		stop(true);
	}
	/**
	 * The parameter shadows the field and only picks the resting frame: true goes to frame 1,
	 * false to the last frame.
	 */
	public void stop(final boolean isReverse){
		if(isReady){
			isPlaying = false;
			gotoAndStop(isReverse?1:totalframe);
		}
	}

	/**
	 * Clears isPlaying and stops the timer before drawing so draw does not re-arm it, unless the
	 * frame is clamped at a completion end with looping on.
	 */
	public void gotoAndStop(final int frame){
		if(isReady){
			isPlaying = false;
			timerFrame.stop(false);
			draw(frame);
		}
	}

	public void pause(){
		if(isReady){
			isPlaying = false;
			if(timerFrame.isRunning){
				timerFrame.stop(false);
			}
		}
	}

	/**
	 * Also the forward tick handler; steps out of range are clamped in draw.
	 */
	public void nextFrame(){
		if(isReady){
			draw(currentframe+1);
		}
	}

	public void prevFrame(){
		if(isReady){
			draw(currentframe-1);
		}
	}

	/**
	 * Default no-op callbacks; only onComplete is called here, from draw.
	 */
	public static class SequenceViewListener{
		public void onComplete(){};
		public void onError(String message){};
	}

	/**
	 * Recycles every cached frame, then drops the cache, the listener and the timer.
	 */
	public void destroy(){
		listener = null;
		if(bitmap != null){
			for(Bitmap b:bitmap)
				if(b != null) b.recycle();

			bitmap = null;
		}
		if(timerFrame != null){
			timerFrame.destroy();
		}
		MemoryUtil.clear(sprite);
		MemoryUtil.clear(this);
	}

}
