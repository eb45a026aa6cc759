/*
 * Provides the base view for one timed effect item on a detail screen, configured from the timing,
 * size and media fields of a ContentVO. ready() marks the item as reading. requestMediaFile()
 * downloads its sound, BGM and non-streaming movie files and rewrites their paths to local hashed
 * files, and readyComplete() then marks the item ready, refreshes the contents layout and starts
 * the item if start() was already requested. start() and stop() set and clear the shared
 * Constant.isAnimationNow flag, with a timer clearing it when delayScrollTime is positive.
 * Subclasses supply play(), and playSound() fires queued sounds as currentFrame advances.
 */
package jp.drasavia.ui.common.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.manager.ConnectManager;
import jp.drasavia.manager.SoundManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.ui.detailview.item.DetailContentsViewLayout;
import jp.drasavia.plus.ui.detail.item.content.DetailMovieView;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.SecurityUtil;

public class BaseDetailEffectItemLayout extends BaseDetailItemLayout implements IDetailImageView{

	public boolean isVisibleView = false;
	public int type = 1;
	public int index = 0;
	public boolean isReading = false;
	public boolean isReady = false;
	public boolean isRunning = false;
	public boolean enableAnimation = true;
	public boolean isRequiredDownload = false;
	public int currentFrame = 0;

	public int aglinType = 0;

	public long duration = 1000;
	public int sleeptimeStart = 0;
	public int sleeptimeStop = 0;
	public int delayScrollTime = 0;
	public int width = 0;
	public int height = 0;
	public int totalHeight = 0;
	public int realHeight = 0;

	public boolean hasBGM = false;
	public String pathBGM = "";
	public boolean isLoopBGM = false;
	public int controllBGM = 0;

	public boolean hasSound = false;
	public boolean hasMovie = false;
	public String pathMovie = "";
	public boolean isStreeming = false;

	protected final int reloadCount = 5;
	protected int reloadCurrent = 0;
	public int fileDownloadCnt = 0;
	public ArrayList<String> pathSound;
	public ArrayList<Integer> frameSound;

	private TimerManager.TimerObject timerDelayScroll;

	private ArrayList<String> listMediaFile;

	public static List<DetailMovieView> mDetailMovieViewList;


	public BaseDetailEffectItemLayout(Context context, ContentVO vo) {
		super(context);
		type = vo.type;
		index = vo.index;
		aglinType = vo.aglin;
		duration = vo.duration;
		sleeptimeStart = vo.sleeptimeStart;
		sleeptimeStop = vo.sleeptimeStop;
		delayScrollTime = vo.delayScrollTime;
		isRequiredDownload = vo.isRequiredDownload;
		width = vo.width;
		height = vo.height;
		realHeight = height;
		totalHeight = vo.totalHeight;
		hasBGM = vo.hasBGM;
		hasSound = vo.hasSound;

		// Any exception while copying the BGM fields turns BGM off for this item; the sound block
		// below works the same way.
		try{
			if(hasBGM){
				pathBGM = vo.pathBGM;
				isLoopBGM = vo.isLoopBGM;
				controllBGM = vo.controllBGM;
			}
		}catch(Exception e){ hasBGM = false; }
		try{
			if(hasSound){
				pathSound = vo.pathSound;
				frameSound = vo.frameSound;
			}
		}catch(Exception e){ hasSound = false; }

		// A timer exists only for a positive delay. When it completes it clears
		// Constant.isAnimationNow, which start() set.
		if(delayScrollTime > 0){
			timerDelayScroll = TimerManager.instance.create();
			timerDelayScroll.setDuration(delayScrollTime);
			timerDelayScroll.setListener(new TimerManager.TimerListener(){
				public void onComplete(int count) {
					Constant.isAnimationNow = false;
				}});
		}
	}

	@Override
	public void setVisible(boolean visible) {}

	@Override
	public void ready(final DetailContentsViewLayout contentsViewLayout){
		isReading = true;
	}

	@Override
	public void destroy(){
		if(timerDelayScroll != null)
			timerDelayScroll.destroy();
		if(pathSound != null)
			pathSound.clear();
		if(frameSound != null)
			frameSound.clear();
	}

	public void requestMediaFile(final DetailContentsViewLayout contentsViewLayout){
		try{
			// Sound paths are cloned, so the later rewriting of pathSound does not change the
			// download list. The download order is sounds, then BGM, then the movie.
			listMediaFile = new ArrayList<String>();

			if(hasSound) listMediaFile = (ArrayList<String>)pathSound.clone();
			if(hasBGM) listMediaFile.add(pathBGM);
			if(hasMovie && !isStreeming) listMediaFile.add(pathMovie);

			// With nothing to download, the item becomes ready at once, without a network call.
			if(listMediaFile.size() == 0){
				readyComplete(contentsViewLayout);
			}else{
				ConnectManager.instance.asyncHttpFileDownLoadMethod(1, listMediaFile,new EventListener.FileDownLoadResponseListener(){
					@Override
					public void onComplete(String savePath) {
						// Each local path is savePath plus "/" plus the MD5 of the original URL,
						// so "dir" and a URL give "dir/<md5>". Each entry is hashed before it is
						// overwritten.
						if(hasBGM) pathBGM = savePath+"/"+SecurityUtil.getMD5Hash(pathBGM);
						if(hasSound) {
							String url;
							for(int i = 0; i < pathSound.size(); i++){
								url = savePath+"/"+SecurityUtil.getMD5Hash(pathSound.get(i));
								pathSound.set(i, url);
							}
						}

						if(hasMovie && !isStreeming){
							pathMovie = savePath+"/"+SecurityUtil.getMD5Hash(pathMovie);
						}
						readyComplete(contentsViewLayout);
					}

					@Override
					public void onFailure(String url) {
						// On failure the remote paths are kept, and the item still becomes ready
						// so the layout is not left waiting.
						listMediaFile.clear();
						readyComplete(contentsViewLayout);
					}
				});
			}
		}catch(StackOverflowError e){
			readyComplete(contentsViewLayout);
		}catch(Exception e){
			readyComplete(contentsViewLayout);
		}
	}

	/**
	 * If start() was called before the download finished (isRunning is true), the item starts here
	 * once its media paths are final.
	 */
	public void readyComplete(DetailContentsViewLayout contentsViewLayout){
		if(listMediaFile != null) listMediaFile.clear();
		isReady = true;
		isReading = false;
		contentsViewLayout.setDetailImage();

		if(isRunning) start();
	}

	public void play(){}

	protected void playBGM(){
		if(hasBGM) 
			try{ SoundManager.instance.controllBGM(getContext(), pathBGM, controllBGM, isLoopBGM); }catch(Exception e){}
	}

	/**
	 * frameSound and pathSound are parallel queues, and each call plays at most the head entry.
	 * For example, with frames [10, 30] and currentFrame 12, the first sound plays and [30]
	 * remains. Once the queue is empty, hasSound turns off.
	 */
	protected void playSound(){
		if(hasSound){
			if(frameSound != null && frameSound.size() > 0){
				try{
					if(frameSound.get(0).intValue() <= currentFrame){
						SoundManager.instance.playSound(getContext(), pathSound.get(0));
						frameSound.remove(0);
						pathSound.remove(0);
					}
				}catch(Exception e){}
			}

			if(frameSound.size() == 0)
				hasSound = false;
		}
	}

	/**
	 * The sleep blocks the calling thread for sleeptimeStart milliseconds before BGM and play()
	 * begin.
	 */
	public void start(){
		isRunning = true;
		enableAnimation = false;
		Constant.isAnimationNow = true;

		System.gc();

		if(sleeptimeStart > 0){
			try{ Thread.sleep(sleeptimeStart); }catch (InterruptedException e) { e.printStackTrace(); }
		}

		// A positive delay leaves the flag to the timer, and zero clears it at once. A negative
		// delay keeps it set until stop().
		if(delayScrollTime > 0){
			if(timerDelayScroll != null) timerDelayScroll.start();
		}else if(delayScrollTime == 0){
			Constant.isAnimationNow = false;
		}

		playBGM();
		play();
	}

	public void stop(){
		if(sleeptimeStop > 0) {
			try { Thread.sleep(sleeptimeStop);} catch (InterruptedException e) {e.printStackTrace();}
		}
		isRunning = false;

		// The flag is cleared here for a negative delay, or when no timer exists (delay zero or
		// less). With a positive delay, clearing is left to the timer.
		if(delayScrollTime < 0 || timerDelayScroll == null){
			Constant.isAnimationNow = false;
		}
	}

	protected ImageView createImageView(){
		return createImageView(this);
	}

	protected ImageView createImageView(ViewGroup parent){
		final ImageView imageView = new ImageView(getContext());

		int w = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());
		// Scales the height to the screen width using integers. For example, height 600, width 400
		// and screen 1080 give 600*1080/400+1 = 1621. If width is 0, the exception is caught and
		// realHeight keeps its previous value.
		try{ realHeight = (height*w/width)+1; }catch(ArithmeticException e){ }
		imageView.setLayoutParams(new FrameLayout.LayoutParams(w, realHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		parent.addView(imageView);
		return imageView;
	}
}
