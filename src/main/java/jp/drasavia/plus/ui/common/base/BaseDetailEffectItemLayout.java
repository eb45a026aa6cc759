/*
 * Holds the settings of one effect item from a ContentVO and takes it from loading to ready to
 * running. The constructor copies timing, size and sound settings and works out a display height
 * that fits the screen width. ready marks the item as loading. requestMediaFile downloads any
 * sound, BGM or movie files, points the paths at the local copies, then calls readyComplete.
 * readyComplete tells the layout to show the image and starts the item if start was already
 * requested. start and stop set the shared Constant.isAnimationNow flag, which is cleared at once,
 * by the scroll-delay timer, or at stop.
 */
package jp.drasavia.plus.ui.common.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.manager.SoundManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.DisplayUtil;

public class BaseDetailEffectItemLayout extends BaseDetailItemLayout implements IDetailImageView
{
	public boolean isVisibleView = false;
	//common property
	public int type = 1;									// 種類
	public int index = 0;									// 表示順番
	public boolean enableRecycle = false;					// リサイクル許可
	public boolean isReading = false;						// 読込中
	public boolean isReady = false;							// 準備完了
	public boolean isRunning = false;						// 動作中
	public boolean enableAnimation = true;
	public boolean isRequiredDownload = false;

	//effect property
	public int currentFrame = 0;							// 現在のフレーム
	public int aglinType = 0;								// アグリンタイプ
	public long duration = 1000;
	public int sleeptimeStart = 0;								// 動作の初期化時間
	public int sleeptimeStop = 0;
	public int delayScrollTime = 0;							// スクロールのインターバル
	public int width = 0;									// 横幅
	public int height = 0;									// 縦幅
	public int realWidth = 0;								// 表示幅 
	public int realHeight = 0;								// 表示縦幅 
	public int totalHeight = 0;								// トータルの縦幅

	public boolean hasBGM = false;
	public String pathBGM = "";
	public boolean isLoopBGM = false;
	public int controllBGM = 0;

	public boolean hasSound = false;						// 音声が存在するか
	public boolean hasMovie = false;
	public String pathMovie = "";
	public boolean isStreeming = false;

	/**
	 * Files to download for this item; built in requestMediaFile and emptied once the download
	 * ends or readyComplete runs.
	 */
	private ArrayList<String> listMediaFile;				// 必要な素材の一覧

	protected final int reloadCount = 5;						// リトライ回数 (固定)
	protected int reloadCurrent = 0;							// リトライ回数 (カウント)

	public int fileDownloadCnt = 0;							// ファイルのダウンロード数

	/**
	 * Kept in the same order as frameSound: entry i is played when the animation reaches frame i.
	 * playSound removes entries from the front once played.
	 */
	public ArrayList<String> pathSound;						// 効果音のパスのリスト
	public ArrayList<Integer> frameSound;					// 効果音が流れるフレームのリスト

	private TimerManager.TimerObject timerDelayScroll;

	public BaseDetailEffectItemLayout(Context context, ContentVO contentVO)
	{
		super(context);

		this.type		= contentVO.type;
		this.index		= contentVO.index;
		this.aglinType	= contentVO.aglin;
		this.duration	= contentVO.duration;

		this.sleeptimeStart		= contentVO.sleeptimeStart;
		this.sleeptimeStop	= contentVO.sleeptimeStop;
		this.delayScrollTime = contentVO.delayScrollTime;
		this.isRequiredDownload = contentVO.isRequiredDownload;

		// 画像の幅と縦幅
		this.width			= contentVO.width;
		this.height			= contentVO.height;

		// 画像の表示幅と縦幅。
		this.realWidth = this.width;
		this.realHeight = this.height;

		// 画像の表示幅調整
		try {
			// 表示幅に伴う縦幅の計算
			this.realWidth = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());
			// Scales the height to the screen width and adds one pixel; e.g. 400x600 on a
			// 1080-wide screen gives 600*1080/400+1 = 1621.
			this.realHeight = (this.height * this.realWidth / this.width) + 1;

		} catch( ArithmeticException e ) {
			// 元の横幅がゼロ
		}

		this.totalHeight	= contentVO.totalHeight;

		// BGM
		this.hasBGM		= contentVO.hasBGM;
		this.hasSound	= contentVO.hasSound;

		try {
			if (this.hasBGM) {
				this.pathBGM	= contentVO.pathBGM;
				this.isLoopBGM	= contentVO.isLoopBGM;
				this.controllBGM = contentVO.controllBGM;
			}
		} catch (Exception e) {
			this.hasBGM = false;
		}

		// SE
		try {
			if (this.hasSound) {
				this.pathSound = contentVO.pathSound;
				this.frameSound = contentVO.frameSound;
			}
		} catch (Exception e) {
			this.hasSound = false;
		}

		// 表示と表示の間のインターバル
		if( delayScrollTime > 0 ) {
			// A timer is created only for a positive delay; start and stop rely on it being null
			// otherwise.
			this.timerDelayScroll = TimerManager.instance.create();
			this.timerDelayScroll.setDuration( delayScrollTime );
			this.timerDelayScroll.setListener( new TimerManager.TimerListener(){
				@Override
				public void onComplete( int flag ) {
					Constant.isAnimationNow = false;
				}
			});
		}
	}
	
	//必要なデータを取得
	@Override
	public void ready(final IDetailLayout contentsViewLayout)
	{
		isReading = true;
	}

	public void requestMediaFile(final IDetailLayout contentsViewLayout)
	{
		try {
			this.listMediaFile = new ArrayList<String>();

			if (this.hasSound) {
				// Begins with a copy of pathSound, so adding the BGM and movie paths below leaves
				// pathSound unchanged.
				this.listMediaFile= (ArrayList<String>) this.pathSound.clone();
			}

			if (this.hasBGM) {
				this.listMediaFile.add(this.pathBGM);
			}

			if (this.hasMovie && !this.isStreeming) {
				this.listMediaFile.add(this.pathMovie);
			}

			// Nothing to download, so the item is ready at once.
			if (this.listMediaFile.size() == 0) {
				readyComplete(contentsViewLayout);
				return;
			}

			ApiUtil.getIns().downloadAnimation(this.listMediaFile, new Api.AManyDownloadListener() {
				@Override
				public void onAllComplete(boolean isSuccess, String basePath, HashMap<String, Api.CompleteData> completeDataHashMap) {
					if (isSuccess) {
						// パスを設定
						if (BaseDetailEffectItemLayout.this.hasBGM) {
							BaseDetailEffectItemLayout.this.pathBGM = basePath + "/" + MD5.getHash(BaseDetailEffectItemLayout.this.pathBGM);
						}

						if (BaseDetailEffectItemLayout.this.hasSound) {
							for (int i=0; i<BaseDetailEffectItemLayout.this.pathSound.size(); i++) {
								String temp = basePath + "/" + MD5.getHash(BaseDetailEffectItemLayout.this.pathSound.get(i));
								BaseDetailEffectItemLayout.this.pathSound.set(i, temp);
							}
						}

						if (BaseDetailEffectItemLayout.this.hasMovie && !BaseDetailEffectItemLayout.this.isStreeming) {
							BaseDetailEffectItemLayout.this.pathMovie = basePath + "/" + MD5.getHash(BaseDetailEffectItemLayout.this.pathMovie);
						}
					}
					// メディアファイルの一覧を破棄
					BaseDetailEffectItemLayout.this.listMediaFile.clear();
					readyComplete(contentsViewLayout);
				}
			});
		}
		catch (StackOverflowError soe)
		{
			// Any failure still ends in readyComplete, so the item never stays in the loading
			// state.
			readyComplete(contentsViewLayout);
		}
		catch (Exception e) {
			readyComplete(contentsViewLayout);
		}
	}

	public void readyComplete(final IDetailLayout contentsViewLayout) {
		if (this.listMediaFile != null) {
			this.listMediaFile.clear();
		}
		this.isReady	= true;
		this.isReading	= false;

		// If start was called while loading, isRunning is already true and the item starts now
		// that its files are in place.
		contentsViewLayout.setDetailImage();	// 表示

		// 動作中
		if(isRunning){
			start();
		}
	}

	@Override
	public void destroy(){
		isReading	= false;
		isReady		= false;
		isRunning	= false;
		if(this.timerDelayScroll != null){
			timerDelayScroll.destroy();
		}
		if(this.pathSound != null){
			this.pathSound.clear();
		}
		if(this.frameSound != null){
			this.frameSound.clear();
		}
	}

	@Override
	public void setVisible(boolean flag)
	{
		
	}
	
	public void start()
	{
		isRunning = true;
		enableAnimation = false;

		// アニメーション処理の開始
		Constant.isAnimationNow = true;

		// Runs on the calling thread, so sleeptimeStart (milliseconds) holds up that thread before
		// the BGM and animation begin.
		System.gc();

		// 開始インターバル
		if( sleeptimeStart > 0 ) {	// あればスリープする
				try {
					Thread.sleep(sleeptimeStart);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}

		// インターバル
		if( delayScrollTime > 0 && this.timerDelayScroll != null ) {
			// A positive delay keeps isAnimationNow true until the timer ends; zero clears it now;
			// a negative delay leaves it set until stop.
			this.timerDelayScroll.start();
		} else if( delayScrollTime == 0 ){
			Constant.isAnimationNow = false;
		}

		// BGM再生
		playBGM();

		// アニメーション開始
		play();
	}

	// override
	public void play()
	{
		
	}
	
	protected void playBGM()
	{
		if (hasBGM) {
			try {
				SoundManager.instance.controllBGM(getContext(), pathBGM, controllBGM, isLoopBGM);
			} catch ( Exception e ) {
			}
		}
	}

	/**
	 * Plays at most one effect per call, when the next pending frame has been reached; e.g.
	 * frameSound [10,30] at currentFrame 12 plays the first sound and leaves [30].
	 */
	protected void playSound(){
		if( hasSound ){
			// 効果音の再生
			if( frameSound != null && frameSound.size() > 0 ) {
				try{
					if( frameSound.get(0) <= currentFrame ) {
						SoundManager.instance.playSound(getContext(), this.pathSound.get(0));
						frameSound.remove( 0 );
						pathSound.remove( 0 );
					}
				} catch ( Exception e ){
				}
			}
			// Once every effect has played, hasSound is turned off so later calls return early.
			if ( this.frameSound.size() == 0 ){
				hasSound = false;
			}
		}
	}

	public void stop()
	{
		// 停止待ち
		if( sleeptimeStop > 0 ) {
				try {
					Thread.sleep(sleeptimeStop);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}

		isRunning = false;

		// With a positive delay and a timer, the timer clears the flag instead.
		if( delayScrollTime < 0 || this.timerDelayScroll == null ) {
			Constant.isAnimationNow = false;
		}
	}

	protected ImageView createImageView()
	{
		return createImageView(this);
	}
	
	protected ImageView createImageView(ViewGroup root)
	{
		ImageView imgView				= new ImageView( getContext() );
		// Sized to the scaled display size, and FIT_XY stretches the image to fill it.
		FrameLayout.LayoutParams lp		= new FrameLayout.LayoutParams( this.realWidth, this.realHeight );
		imgView.setLayoutParams(lp);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		root.addView(imgView);

		return imgView;
	}
}
