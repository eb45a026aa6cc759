/*
 * Plays stacked frame-animation bursts over a background image that fills the screen. Each
 * playEffect call takes an ImageViewStack from a pool or makes a new one, picks one of three
 * animations by level, rotates it randomly and inserts it at the bottom of the effect layer. A
 * timer set to the animation's length then removes the topmost effect, returns it to the pool and
 * notifies the listener. destroy releases the pooled views and the three preset image views.
 */
package jp.drasavia.plus.ui.detail.item.tail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Random;

import jp.drasavia.manager.TimerManager;
import jp.drasavia.plus.R;
import jp.drasavia.utils.MemoryUtil;

public class DetailSupportEffectView extends FrameLayout {
	
	public interface IEffectListener{
		public void onEffectComplete();
	}
	
	/** エフェクト終了のリスナー */
	public IEffectListener listener;
	/**
	 * The listener is called each time the timer created by a playEffect call completes.
	 */
	public void setOnEffectListener(IEffectListener listener){
		this.listener = listener;
	}
	
	
	/** ステージサイズ */
	protected int stageWidth = 0;
	/**
	 * Taken from the display metrics in the constructor, so these are screen pixels, not this
	 * view's measured size.
	 */
	protected int stageHeight = 0;
	
	
	/**
	 * 描画ViewのClass
	 */
	class ImageViewBlended extends AppCompatImageView{
		
		/** 背景Bitmap */
		private Bitmap mBitmap;
		/** Paint */
		private Paint mPaint	= new Paint();
		/** 矩形範囲 */
		private Rect mRect;
		/** アニメーション */
		private AnimationDrawable animation;
		
		/**
		 * コンストラクタ
		 * @param context 
		 * @param mode　合成モード
		 */
		public ImageViewBlended(Context context, PorterDuff.Mode mode) {
			super(context);
			mPaint.setXfermode(new PorterDuffXfermode(mode));
			// Until setImageResource runs, the drawing rect is a square with stageWidth on both
			// sides.
			mRect	= new Rect(0, 0, stageWidth, stageWidth);}
		
		@Override
		protected void onDraw(Canvas canvas){
			// While an animation background is set, each draw uses the bitmap of its current
			// frame; otherwise it uses the bitmap from setImageResource. The bitmap is drawn into
			// mRect with the paint's blend mode.
			if(animation!=null)	mBitmap	= ((BitmapDrawable)animation.getCurrent()).getBitmap();
			canvas.drawBitmap(mBitmap, null, mRect, mPaint);
		}
		
		@Override
		@Deprecated
		public void setBackgroundDrawable(Drawable background) {
			// The cast requires the background to be an AnimationDrawable.
			animation	= (AnimationDrawable) background;
			super.setBackgroundDrawable(background);
		}
		
		@Override
		public void setImageResource(int resId) {
			super.setImageResource(resId);
			mBitmap	= ((BitmapDrawable)getDrawable()).getBitmap();	
			// Resizes the drawing rect to the bitmap's own pixel size.
			mRect	= new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
	}
	/**
	 * 描画ViewのClass
	 */
	class ImageViewStack extends AppCompatImageView{
		/** エフェクトのタイプ */
		public int type = 0;
		
		/**
		 * コンストラクタ
		 * @param context
		 */
		public ImageViewStack(Context context) {
			super(context);
		}
		
		/**
		 * タイプ設定
		 * @param type タイプ
		 */
		public void setType(int type){this.type = type;}
	}
	
	
	
	private ImageView imageEffectA;
	private ImageView imageEffectB;
	private ImageView imageEffectC;
	private RelativeLayout mLayoutEffect;
	private RelativeLayout mLayoutText;
	
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public DetailSupportEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        stageWidth	= outMetrics.widthPixels;
		stageHeight	= outMetrics.heightPixels;
        
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		imageEffectA	= new ImageView(getContext());
		imageEffectB	= new ImageView(getContext());
		imageEffectC	= new ImageView(getContext());
		imageEffectA.setBackgroundResource(R.anim.support_effect_a);
		imageEffectB.setBackgroundResource(R.anim.support_effect_b);
		imageEffectC.setBackgroundResource(R.anim.support_effect_c);
		
		mLayoutEffect	= new RelativeLayout(getContext());
		mLayoutEffect.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLayoutEffect.setGravity(Gravity.CENTER);
		
		mLayoutText	= new RelativeLayout(getContext());
		mLayoutText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLayoutText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView imgsp	= new ImageView(getContext());
		imgsp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		imgsp.setAdjustViewBounds(true);
		imgsp.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgsp.setImageResource(R.drawable.effect_16);
		// Children are added background first, then the effect layer, then the text layer, so
		// later ones draw on top.
		addView(imgsp);
		
		addView(mLayoutEffect);
		addView(mLayoutText);
	}
	
	public void destroy() {
		if(listEffect!=null && listEffect.size()>0){
			for (int i = 0; i < listEffect.size(); i++) {
				MemoryUtil.clear(listEffect.get(i));
			}
			listEffect.clear();
		}
		
		MemoryUtil.clear(imageEffectA);
		MemoryUtil.clear(imageEffectB);
		MemoryUtil.clear(imageEffectC);
	}
	
	/**
	 * Pool limit: playEffect reuses a pooled view only once the pool holds more than 5, that is at
	 * least 6; below that it creates a new view.
	 */
	private int maxEffectCount = 5;
	private ArrayList<ImageViewStack> listEffect	= new ArrayList<DetailSupportEffectView.ImageViewStack>();
	private Bitmap bmEffect;
	private Canvas canvas;
	
	public void playEffect(int level){
		ImageViewStack img;
		if(listEffect.size()>maxEffectCount){
			// Takes the oldest pooled view, since the timer callback appends returned views at the
			// end.
			img	= listEffect.remove(0);
		}else{
			img	= new ImageViewStack(getContext());
			img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		
		// type records which animation the view holds: 1, 2 and 3 stand for a, b and c. A new view
		// starts at type 0, so it gets c above level 20, b for levels 11 to 20, and a at 10 or
		// below.
		if(level>20 && img.type!=3){
			img.setType(3);
			img.setBackgroundResource(R.anim.support_effect_c);
		}else if(level>10 && img.type!=2){
			img.setType(2);
			img.setBackgroundResource(R.anim.support_effect_b);
		}else if(level<=10 && img.type!=1){
			img.setType(1);
			img.setBackgroundResource(R.anim.support_effect_a);
		}
		
		Random rnd = new Random();
		// nextFloat times Integer.MAX_VALUE, taken modulo 360, gives an angle from 0 up to but not
		// including 360 degrees.
		img.setRotation(rnd.nextFloat()*Integer.MAX_VALUE%360);
		// Index 0 puts the new effect beneath those already playing.
		mLayoutEffect.addView(img,0);
		@SuppressWarnings("deprecation")
		AnimationDrawable animation	= (AnimationDrawable) img.getBackground();
		// One-shot makes the animation stop on its last frame instead of looping.
		animation.setOneShot(true);
		
		// The timer length is the first frame's duration times one less than the frame count; for
		// example, 10 frames of 50 ms give 450 ms, when the last frame appears.
		TimerManager.instance.create().setListener(new TimerManager.TimerListener() {
			@Override
			public void onComplete(int p_id) {
				if(mLayoutEffect.getChildCount()>0){
					// Removes the last child, the earliest effect still attached since new ones go
					// in at index 0, and returns it to the pool for reuse.
					View frame	= mLayoutEffect.getChildAt(mLayoutEffect.getChildCount()-1);
					mLayoutEffect.removeView(frame);
					listEffect.add((ImageViewStack) frame);
				}
				if(listener!=null)	listener.onEffectComplete();
			}
		})
		.start(animation.getDuration(0)*(animation.getNumberOfFrames()-1));
			
		animation.start();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
	}
	
}
