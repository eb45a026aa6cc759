/*
 * Stacks an episode's content items vertically as child views and manages their loading, scaling
 * and on-screen visibility. addImageView() builds one child per ContentVO according to its type,
 * records the children in lists, and starts setDetailImage(). That method readies items and
 * dismisses the activity's progress dialog through one of two paths, chosen by
 * Constant.isAnimationToon. As the reader scrolls, setVisibleImagePositionY() and
 * setVisibleImageScroll() compare each child's top and bottom against a window around the scroll
 * position and switch children on or off. clearImageViewAll() destroys the children and empties
 * all three lists before new content is added.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.plus.ui.detail.item.content.DetailAnimationImageView;
import jp.drasavia.plus.ui.detail.item.content.DetailImageView;
import jp.drasavia.plus.ui.detail.item.content.DetailMediaView;
import jp.drasavia.plus.ui.detail.item.content.DetailMovieView;
import jp.drasavia.utils.DisplayUtil;


public class DetailContentsViewLayout extends LinearLayout implements IDetailLayout {

	public static final int ITEM_ARTICLE_TITLE_KEY = 1000002;

	/**
	 * Each list is rebuilt in addImageView(). mDetailImageViewList follows the content order, and
	 * the effect and movie lists hold only the animated, movie and media items.
	 */
	private List<IDetailImageView>mDetailImageViewList;
	public List<DetailMovieView>mDetailMovieViewList;
	public List<BaseDetailEffectItemLayout>mDetailEffectViewList;

	/**
	 * Layout width, and the summed child height after setChangeViewMode(). Both start as the
	 * screen size from DisplayUtil.
	 */
	public int mLayoutWidth=0;
	public int mLayoutHeight=0;
	private int screenHeight=0;
	public DetailMainActivity mActivity;
	
	private float mScaleCount = 1;



    /**
     * These 500 px values are placeholders that initView() replaces with screen-height multiples.
     * On a 1920 px screen, the top gap becomes 4 × 1920 = 7680 and the bottom gap 7 × 1920 =
     * 13440.
     */
    private int visibleCheckGapT = 500;
    private int visibleCheckGapB = 500;
    private int visibleCheckCountT = 4;
    private int visibleCheckCountB = 7;


	public DetailContentsViewLayout(Context context) {
		super(context);
		// The context must be a DetailMainActivity. The attribute constructor leaves mActivity
		// null, so setDetailImage() needs the public field assigned before it dismisses the
		// dialog.
		mActivity = (DetailMainActivity)context;
		initView();
	}

	public DetailContentsViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);

		// The background is a repeating tiled bitmap. For AniToon content, addImageView() recycles
		// this bitmap and replaces it with a solid color.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.toonview_bg);
		BitmapDrawable bmpdraw= new BitmapDrawable(bmp);
		bmpdraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(bmpdraw);
		bmpdraw.setCallback(null);
		mLayoutWidth = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());
		mLayoutHeight = DisplayUtil.getScreenHeightForPortrateLandscape(getContext());

        screenHeight = DisplayUtil.getScreenHeightForPortrateLandscape(getContext());

        visibleCheckGapT = visibleCheckCountT * screenHeight;
        visibleCheckGapB = visibleCheckCountB * screenHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 
	 * 見開き/縦の表示切替
	 * 
	 */
	public void setChangeViewMode(int width, int height){
		// The height is reset to 0 so the loop below can add up each image's height for the new
		// mode.
		mLayoutWidth = width;
		mLayoutHeight = 0;
		screenHeight = height;

		boolean flag = false;

		// A square or taller area counts as the vertical reading mode, which is the flag passed to
		// every DetailImageView.
		if(height >= width){
			flag = true;
		}

		for (int i=0; i<getChildCount(); i++) {
			View view = getChildAt(i);

			if(view instanceof DetailImageView){
				mLayoutHeight += ((DetailImageView) view).setDisplayMode(mLayoutWidth, flag);
			}
		}

		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = mLayoutWidth;

        // The visibility gaps follow the new height. For example, a height of 1080 gives gaps of
        // 4320 above and 7560 below.
        visibleCheckGapT = visibleCheckCountT * screenHeight;
        visibleCheckGapB = visibleCheckCountB * screenHeight;
	}



	/**
	 * 表示サイズを設定
	 * @param scale
	 */


	public void setScale(int width, float scale){
		mScaleCount = scale;
		// Only the width is written into the existing params object. Children are rescaled only
		// when the scale is above 0.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		if(mScaleCount > 0 && getChildCount() >= 0){
			for (int i=0; i<getChildCount(); i++) {
				View view = getChildAt(i);
				if(view instanceof DetailImageView){
					((DetailImageView) view).setScaleLayout(mScaleCount);
				}
			}
		}
	}

	/**
	 * ImageViewLayout単体を追加
	 * @param contentListVO
	 */
	public void addImageView(final ContentListVO contentListVO) {

		//アニトゥーンの場合は背景の表示をセットする
		if (contentListVO.isAniToon) {
			// The tiled bitmap is recycled before the switch to a solid color, so its memory is
			// released instead of waiting for collection.
			Drawable drawable = getBackground();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable != null) {
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				bitmapDrawable.setCallback(null);
			}

			// backColor must be a string that Color.parseColor accepts, such as "#RRGGBB";
			// otherwise it throws IllegalArgumentException.
			setBackgroundColor(Color.parseColor(contentListVO.backColor));
			drawable.setCallback(null);
		}

		// 自動読込用のImageViewリストを作成
		mDetailImageViewList = new ArrayList<IDetailImageView>();
		// 再生停止エフェクト用のViewリストを作成
		mDetailEffectViewList = new ArrayList<BaseDetailEffectItemLayout>();
		//ムービーViewリストを作成
		mDetailMovieViewList = new ArrayList<DetailMovieView>();
		// 画像をループで読み込む
		for (final ContentVO content : contentListVO.getContentVOAll()) {
			View view = null;
			if(content != null) {
				// Viewを取得
				if(content.type == 0) {
					view = new DetailImageView(getContext(), content);
				} else if(content.type == 1) {
					view = new DetailAnimationImageView(getContext(), content);
					// アニメーション表示用ViewをリストViewリストに保持
					mDetailEffectViewList.add((DetailAnimationImageView)view);
				} else if(content.type == 2) {
					view = new DetailMovieView(getContext(), content);
					// アニメーション表示用ViewをリストViewリストに保持
					mDetailEffectViewList.add((DetailMovieView)view);
					// ムービー用Viewをリストに保持
					mDetailMovieViewList.add((DetailMovieView)view);
					//コンテンツViewを設定
					((DetailMovieView)view).setDetailContentLayout(this);
				}else if(content.type == 3) {
					view = new DetailMediaView(getContext(), content);
					// アニメーション表示用ViewをリストViewリストに保持
					mDetailEffectViewList.add((DetailMediaView)view);
				}

				// ViewをLayoutに張り付け
				if(view != null) {
					this.addView(view, -1);
				}
				// 自動読込用のImageViewリストにも保持
				mDetailImageViewList.add((IDetailImageView)view);
			}
		}

		// Resetting the index makes the next setDetailImage() call start again by readying only
		// the first image.
		mCurrentIndex = 0;

		setDetailImage();
	}

	private int mCurrentIndex = 0;
	private int mLoadingIndex = 0;
	@Override
	public synchronized void setDetailImage() {
		// Animated content readies effect items in batches. Plain content readies the first image
		// on the first call and all the rest on the second.
		if(Constant.isAnimationToon) {
			int currentEffectCount = 0;
			int currentLoadingCount = 0;

			boolean isCompleteDldAll = true;

			for(BaseDetailEffectItemLayout detailEffectView : mDetailEffectViewList) {

				if (detailEffectView.isReady) {
					// セットされた数
					currentEffectCount++;
				} else {
					currentLoadingCount++;
					if (detailEffectView.isRequiredDownload) {
						isCompleteDldAll = false;
					}
					// Within one pass, only the first three non-ready items are counted for
					// readying, and an item already reading is not started twice.
					if (currentLoadingCount <= 3 && !detailEffectView.isReading) {
						detailEffectView.ready(this);
					}
				}
			}

			// The dialog waits for at most six ready items and for every non-ready item that
			// requires a download. For example, with 10 items, 6 ready and none pending download
			// dismisses the dialog.
			int effectListCount = mDetailEffectViewList.size() > 6 ? 6 : mDetailEffectViewList.size();
			if (currentEffectCount >= effectListCount && isCompleteDldAll) {
				//Loading画面解除
				mActivity.progressDialogDismiss();
			}
		} else {
			// Loading Dismiss の基準を作る
			Integer countDismiss = mDetailImageViewList.size();
			int countBaseDismiss = 0;
			// The threshold is the number of calls needed before dismissal. 3 images give 2, so
			// the third call dismisses; 8 images give 5, so the sixth call does. An empty list
			// gives -1, so the first call dismisses.
			if(countDismiss < 5){
				countBaseDismiss = countDismiss - 1;
			} else {
				countBaseDismiss = 5;
			}

			if(mCurrentIndex == 0) {
				// 縦読み表示、1枚目の画像セット
				try {
					// On an empty list, get(0) throws, and the empty catch lets the dismissal
					// check still run.
					final IDetailImageView detailImageView = mDetailImageViewList.get(0);
					detailImageView.ready(this);
				} catch(Exception e) {
				}
			} else if(mCurrentIndex == 1) {
				// 縦読み表示、1枚目以外の画像セット
				for(int i = 1; i<mDetailImageViewList.size(); i++) {
					try {
						final IDetailImageView detailImageView = mDetailImageViewList.get(i);
						detailImageView.ready(this);
					} catch(Exception e) {
					}
				}
			}
			if (mCurrentIndex >= countBaseDismiss) {
				//Loading画面解除
				mActivity.progressDialogDismiss();
			}
			// The counter keeps growing after the second call, and later calls only re-check the
			// dismissal threshold.
			mCurrentIndex++;
		}
	}


	@Override
	public List<DetailMovieView> getDetailMovieList() {
		return mDetailMovieViewList;
	}


	/**
	 * Scroll position at which the last hide pass ran in setVisibleImageScroll(). It is used to
	 * space out hide checks during auto-scroll.
	 */
	private int tempDestrotY = 0;
	/**
	 *
	 * 表示されているイメージをセット
	 *
	 * @param y
	 */
	public void setVisibleImagePositionY(final int y){
		if(getChildCount() >= 0){
			// The work is posted so it runs on the UI thread after any pending layout, giving
			// getTop()/getBottom() settled values.
			post(new Runnable() {
				@Override
				public void run() {
                    // With a 1920 px screen and y = 5000, the window runs from 5000 − 7680 = −2680
                    // to 5000 + 1920 + 13440 = 20360.
                    int top = y - visibleCheckGapT;
                    int bottom = y + screenHeight + visibleCheckGapB;

					for (int i=0; i<getChildCount(); i++) {
						View view = getChildAt(i);
						boolean flag = false;

                        if(view instanceof IDetailImageView){
							if(top < view.getBottom() && bottom > view.getTop()) {
								flag = true;
							}
							if(flag){
								((IDetailImageView)view).setVisible(flag);
							} else {
								// At y = 0, children outside the window are left as they are and
								// are never hidden.
								if(y != 0){
									((IDetailImageView)view).setVisible(flag);
								}
							}
						}
					}

				}
			});
		}
	}

	public void setVisibleImageScroll(final int y, final boolean isUnder, final boolean isAutoScroll){
		// 子Viewが無い場合は処理しない
		if(getChildCount() >= 0){

			// UIで処理するためにpost
			post(new Runnable() {
				@Override
				public void run() {
					try {
						// 最大高
						int maxHeight = screenHeight;

						// スクロールした位置からMax高さ分画面上と画面下分を追加して画像が表示されているかどうかを判定する
						int top = y - maxHeight;
						// The window is widened again in the test below, so pages within 2 ×
						// screen height of the viewport are shown. For y = 5000 with a 1920px
						// screen, that is from 1160 to 10760.
						int bottom = y + screenHeight + maxHeight;

						boolean flag = false;
						// 自動スクロール時は4 * 最大高以上に動かした場合のみ非表示チェックを行う
						if(!isAutoScroll || (Math.abs(y - tempDestrotY) > (maxHeight * 4))  ) {
							flag = true;
						}

						for (int i=0; i<getChildCount(); i++) {
							// 子Viewを取得
							View view = getChildAt(i);

							if(view instanceof IDetailImageView){
								// Viewが表示対象か判定
								if(top-maxHeight < view.getBottom() && bottom+maxHeight > view.getTop()) {
									// 表示対象の場合は画像表示
									((IDetailImageView)view).setVisible(true);
								} else {
									// 非表示対象の場合
									if((top > view.getBottom() && isUnder || bottom < view.getTop() && !isUnder)  && y != 0) {
										// Hiding happens only during auto-scroll, so manual
										// scrolling shows children but never hides them.
										if(isAutoScroll && flag){
											((IDetailImageView)view).setVisible(false);
										}
									}
								}
							}
						}
						// The reference point moves only when a hide pass was enabled, so the
						// 4-screen distance is measured from that pass.
						if(flag){
							tempDestrotY = y;
						}

					} catch(Exception e) {
					}
				}
			});
		}
	}

	/**
	 * 読み込みを中止
	 */
	public void stopImageRequest() {
		// Children are destroyed but stay in the layout and in the lists, unlike in
		// clearImageViewAll().
		for (int i=0; i<getChildCount(); i++) {
			View view = getChildAt(i);
			if(view instanceof IDetailImageView){
				((IDetailImageView)view).destroy();
			}
		}
	}

	/**
	 * ImageView全クリアする
	 */
	public void clearImageViewAll() {
		for (int i=0; i<getChildCount(); i++) {
			View view = getChildAt(i);
			if(view instanceof IDetailImageView){
				((IDetailImageView)view).destroy();
			}
		}
		removeAllViews();
		// New params replace the width set by setScale() or setChangeViewMode(), and the scale is
		// reset to 1 to match.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mScaleCount = 1;

		try{
			// The lists stay null until the first addImageView(), so each one is checked before it
			// is cleared.
			if(mDetailImageViewList != null){
				mDetailImageViewList.clear();
			}
		}catch(Exception e){

		}

		try {
			if(mDetailEffectViewList != null){
				mDetailEffectViewList.clear();
			}
		} catch(Exception e){

		}

		try {
			if(mDetailMovieViewList != null){
				mDetailMovieViewList.clear();
			}
		} catch(Exception e){

		}

	}
}
