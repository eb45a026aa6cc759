/*
 * Plays a frame-by-frame animation for one detail item, with optional sound, vibration and shake
 * effects. ready starts a chain that fetches each frame image one at a time through the shared
 * loader. A one-second timeout timer retries the current frame during that chain. When the chain
 * ends, requestMediaFile is called once. During playback, play shows a frame and the frame timer
 * calls nextFrame on each tick, which fires the effects tied to currentFrame, advances it and
 * stops after the last frame.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.manager.VibrationManager;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.ui.detailview.imageloader.DetailImageLoader;

@SuppressLint("NewApi")
public class DetailAnimationImageView extends BaseDetailEffectItemLayout implements IDetailImageView {
    /**
     * Looping shake tween: its onComplete restarts it, so it keeps running until nextFrame stops
     * it at a range end or the animation ends.
     */
    private TweenManager.TweenObject twShake;
    private ImageView imageView;
    private String mImageUrl = "";
    /**
     * frameImagePath is the ordered list nextFrame displays; frameImagePathTemp is a copy the
     * preload chain consumes from the front and then clears and nulls.
     */
    private ArrayList<String> frameImagePath, frameImagePathTemp;
    /**
     * Pending shake ranges as {startFrame, stopFrame} pairs, consumed from the front;
     * frameShakeSource keeps the full list so play can refill it for a replay.
     */
    public ArrayList<Integer[]> frameShake;
    private ArrayList<Integer[]> frameShakeSource;
    private boolean hasFrame = false;
    private boolean hasVibration = false;
    private int vibrationStart = 0;
    private int vibrationStop = 0;
    private boolean hasShake = false;
    private IDetailLayout contentsViewLayout;
    private TimerManager.TimerObject timerFrame;
    /**
     * Makes requestMediaFile run at most once, even if imageLoadComplete is reached again.
     */
    private boolean isImageLoadComplete = false;

    public DetailAnimationImageView(Context context, ContentVO vo) {
        super(context, vo);
        mImageUrl = vo.imagePath;
        imageView = createImageView();
        hasFrame = vo.hasFrame && vo.frameImagePath != null;
        if (hasFrame) {
            frameImagePath = vo.frameImagePath;
            // Copied so the preload chain can remove entries without touching the list used for
            // display.
            frameImagePathTemp = (ArrayList<String>) frameImagePath.clone();
            // Each frame gets an equal share of the total duration, e.g. 2000 over 10 frames gives
            // 200 per tick; the cast truncates any remainder.
            int frameByTime = (int) (duration / frameImagePath.size());
            timerFrame = TimerManager.instance.create();
            timerFrame.setDuration(frameByTime);
            timerFrame.setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int count) {
                    nextFrame();
                }
            });
            // If a fetch gives no callback within a second, the same frame is retried and the
            // timeout counts against the retry limit.
            timerImageLoad = TimerManager.instance.create();
            timerImageLoad.setDuration(1000);// 1秒待つ
            timerImageLoad.setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int count) {
                    // contentsViewLayout is null before ready and after destroy, so a timeout
                    // outside that window does nothing.
                    if (contentsViewLayout != null) {
                        reloadCurrent++;
                        imageLoadListener(contentsViewLayout);
                    }
                }
            });
        }
        hasVibration = vo.hasVibration;
        if (hasVibration) {
            vibrationStart = vo.frameVibrationStart;
            vibrationStop = vo.frameVibrationStop;
            // Falls back to the last frame index, e.g. start 3 and stop 2 with 10 frames gives
            // stop 9. Without frames nextFrame never runs, so the stop is left as given.
            if (vibrationStart >= vibrationStop && hasFrame) {
                vibrationStop = frameImagePath.size() - 1;
            }
        }
        hasShake = vo.hasShake && vo.frameShake != null;
        if (hasShake) {
            frameShakeSource = vo.frameShake;
            frameShake = new ArrayList<Integer[]>(frameShakeSource);
            // The random offset, up to 10 either way on each axis, is drawn once when the tween is
            // built, so every shake cycle moves to the same point.
            twShake = TweenManager.instance.create(true).setListener(new TweenManager.TweenListener() {
                @Override
                public boolean onComplete(String category, float value) {
                    twShake.start();
                    return super.onComplete(category, value);
                }
            }).setDuration(50).setTranslate((float) ((Math.random() * 20) - 10 + imageView.getLeft()), (float) ((Math.random() * 20) - 10 + imageView.getTop()))
                    .setTarget(imageView);
        }
    }

    private TimerManager.TimerObject timerImageLoad;
    private int imageLoadGeneration = 0;

    /**
     * Fetches the head of frameImagePathTemp and calls itself again from every callback. Success
     * drops the head and moves on, while failure, cancel or timeout increments reloadCurrent and
     * retries the same head. The chain ends in imageLoadComplete when the list is empty or gone,
     * or when reloadCurrent reaches 5. That limit counts failures over all frames, so e.g. three
     * failures on frame 2 and two on frame 7 end preloading there.
     */
    private void imageLoadListener(final IDetailLayout contentsViewLayout) {
        // The pending timeout is stopped first so an attempt never runs with two timers.
        if (timerImageLoad != null) {
            timerImageLoad.stop(false);
        }
        // Each attempt gets a new generation number, and callbacks from a superseded attempt are
        // ignored, e.g. a load finishing after its timeout already retried.
        final int generation = ++imageLoadGeneration;
        if (frameImagePathTemp != null && frameImagePathTemp.size() > 0 && reloadCurrent < 5) {
            if (timerImageLoad != null) {
                timerImageLoad.start();
            }
            try {
                DetailImageLoader.getInstance().loadImage(frameImagePathTemp.get(0), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap localBitmap) {
                        if (generation != imageLoadGeneration) return;
                        if (frameImagePathTemp != null && frameImagePathTemp.size() > 0) {
                            frameImagePathTemp.remove(0);
                        }
                        localBitmap.recycle();
                        imageLoadListener(contentsViewLayout);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (generation != imageLoadGeneration) return;
                        reloadCurrent++;
                        imageLoadListener(contentsViewLayout);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (generation != imageLoadGeneration) return;
                        reloadCurrent++;
                        imageLoadListener(contentsViewLayout);
                    }
                });
            } catch (Exception e) {
                // If starting a load throws, preloading is abandoned and handled as finished.
                imageLoadComplete(contentsViewLayout);
            }
        } else {
            imageLoadComplete(contentsViewLayout);
        }
    }

    /**
     * Ends the preload chain by tearing down the timeout timer and the pending list, then requests
     * media only on the first call.
     */
    private void imageLoadComplete(IDetailLayout contentsViewLayout) {
        if (timerImageLoad != null) {
            timerImageLoad.destroy();
            timerImageLoad = null;
        }
        if (frameImagePathTemp != null) {
            frameImagePathTemp.clear();
            frameImagePathTemp = null;
        }
        if (!isImageLoadComplete) {
            isImageLoadComplete = true;
            requestMediaFile(contentsViewLayout);
        }
    }

    @Override
    public void ready(IDetailLayout contentsViewLayout) {
        // When isReading is true the call is skipped, so no second preload chain is started.
        if (!isReading) {
            // Stored before the chain starts because the timeout callback reads it.
            this.contentsViewLayout = contentsViewLayout;
            super.ready(contentsViewLayout);
            imageLoadListener(contentsViewLayout);
        }
    }

    /**
     * Only a change of visibility acts: showing loads the still image when animation is enabled
     * and a path exists, while hiding only records the state.
     */
    public void setVisible(boolean visible) {
        if (visible != isVisibleView) {
            isVisibleView = visible;
            if (isVisibleView && enableAnimation) {
                if (!mImageUrl.equals("")) {
                    DetailImageLoader.getInstance().displayImage(mImageUrl, imageView);
                }
            }
        }
    }

    /**
     * Delegates to the base start only when ready and animation is enabled; otherwise it just sets
     * isRunning.
     */
    public void start() {
        if (isReady && enableAnimation)
            super.start();
        else
            isRunning = true;
    }

    @Override
    public void play() {
        // The shake ranges are refilled from the source so a replay sees every range again;
        // without frames only the sound plays before stopping.
        if (hasFrame && frameImagePath != null) {
            if (hasShake) frameShake = new ArrayList<Integer[]>(frameShakeSource);
            nextFrame();
            timerFrame.start();
        } else {
            playSound();
            stop();
        }
    }

    public void nextFrame() {
        // An index past the last frame ends playback and halts the frame timer and the shake.
        if (currentFrame >= frameImagePath.size()) {
            stop();
            if (timerFrame != null)
                timerFrame.stop(false);
            if (twShake != null) {
                twShake.clear();
                twShake.stop();
            }
        } else {
            playSound();
            if (hasVibration) {
                // Vibration starts at the start frame for the whole duration and is cut at the
                // stop frame, e.g. start 2 and stop 5 vibrate from the third tick to the sixth.
                if (vibrationStart == currentFrame) {
                    VibrationManager.getInstance().vibe(getContext(), duration);
                } else if (vibrationStop == currentFrame) {
                    VibrationManager.getInstance().stop(getContext());
                }
            }
            // Only the first pending range is checked, and it is removed at its stop frame, so
            // ranges must be in ascending order with start before stop.
            if (hasShake && frameShake.size() > 0) {
                if (currentFrame == frameShake.get(0)[0]) {
                    twShake.start();
                } else if (currentFrame == frameShake.get(0)[1]) {
                    twShake.stop();
                    frameShake.remove(0);
                }
            }
            if (hasFrame) {
                try {
                    // A display error for one frame is swallowed so the timer keeps advancing.
                    DetailImageLoader.getInstance().displayImage(frameImagePath.get(currentFrame), imageView);
                } catch (Exception e) {}
            }
            currentFrame++;
            // Restarting the one-shot timer schedules the next tick.
            timerFrame.start();
        }
    }

    @Override
    public void destroy() {
        // Releases both timers and the shake tween and drops the layout reference.
        if (timerFrame != null) timerFrame.destroy();
        if (timerImageLoad != null) {
            timerImageLoad.destroy();
            timerImageLoad = null;
        }
        if (twShake != null) {
            twShake.clear();
        }
        if (contentsViewLayout != null) {
            contentsViewLayout = null;
        }
    }
}
