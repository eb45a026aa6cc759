/*
 * Builds the header shown above an article list. initView inflates one of three layouts, chosen by
 * ArticleListMainActivity.ViewType, and setView fills it from an ArticleListVO. initView must run
 * before setView, setFavority or setFastPurchase, because the widget fields stay null until a
 * layout is inflated and each layout binds only its own subset of them. Taps on the favourite and
 * purchase buttons pass a network check and a rapid-tap check before being forwarded to the
 * ArticleListMainHeaderViewCallBack.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;

/**
 * Description :
 * 작품목록 헤더 파트
    */
public class ArticleListMainHeaderView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Height in dp that setOfficialView cuts from the top of the large thumbnail on platforms
	 * older than Lollipop.
	 */
	private static int KEY_IMAGE_TOP_MARGIN_DP = 20;
	private ImageView mImageView;
	private TextView mDesc;
	private TextView mAuthor;
	private TextView mTitle;
	private TextView mPublisher;
	private TextView mGenre;
	private ImageView mPurButton;
	private ImageView mFavButton;

	private ImageView mShadowHeader;
	private ImageView mShadowFooter;

	private ThumbnailImageView mThumbnailImageView;
	private TextView mGoodCnt;

	/**
	 * Receives button taps and must be set through setCallbackListener before either button can be
	 * tapped, since onClick calls it directly.
	 */
	private ArticleListMainHeaderViewCallBack mCallback;
	public void setCallbackListener(ArticleListMainHeaderViewCallBack callback){
		mCallback = callback;
	}
	public ArticleListMainHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
	}
	public ArticleListMainHeaderView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
	}

	LayoutInflater mLayoutInflater;

	/**
	 * Inflates the layout for the given type straight into this view and binds its widgets. Store
	 * binds title, author, publisher, genre and both buttons. BestChallenge binds title, author,
	 * like count and only the favourite button. Every other type gets the official layout with the
	 * large image, shadows, author, description and both buttons. Because inflate attaches to this
	 * view and returns it, findViewById on this view and on mainView find the same widgets.
	 */
	public void initView(ArticleListMainActivity.ViewType viewType) {
		switch (viewType){
			case Store: {
				View mainView = mLayoutInflater.inflate(R.layout.activity_article_list_main_header_store, this);
				mThumbnailImageView = (ThumbnailImageView) mainView.findViewById(R.id.store_thumbnail_image);
				mTitle = (TextView) mainView.findViewById(R.id.store_title);
				mAuthor = (TextView) mainView.findViewById(R.id.store_author);
				mPublisher = (TextView) mainView.findViewById(R.id.store_publisher);
				mGenre = (TextView) mainView.findViewById(R.id.store_genre);
				mFavButton = (ImageView) findViewById(R.id.article_list_background_favbutton);
				mFavButton.setOnClickListener(this);
				mPurButton = (ImageView) findViewById(R.id.article_list_background_purbutton);
				mPurButton.setOnClickListener(this);
			}
			break;
			case BestChallenge: {
				View mainView = mLayoutInflater.inflate(R.layout.activity_article_list_main_header_challenge, this);
				mThumbnailImageView = (ThumbnailImageView) mainView.findViewById(R.id.bestchallenge_thumbnail_image);
				mTitle = (TextView) mainView.findViewById(R.id.bestchallenge_title);
				mAuthor = (TextView) mainView.findViewById(R.id.bestchallenge_author);
				mGoodCnt = (TextView) mainView.findViewById(R.id.bestchallenge_good);
				mFavButton = (ImageView) findViewById(R.id.article_list_background_favbutton);
				mFavButton.setOnClickListener(this);
			}
			break;
			default: {
				View mainView = mLayoutInflater.inflate(R.layout.activity_article_list_main_header_official, this);
				mImageView = (ImageView) mainView.findViewById(R.id.thumbnail_image);
				mShadowHeader = (ImageView) mainView.findViewById(R.id.shadow_header);
				mShadowFooter = (ImageView) mainView.findViewById(R.id.shadow_footer);

				mAuthor = (TextView) mainView.findViewById(R.id.article_list_background_author);
				mDesc = (TextView) mainView.findViewById(R.id.article_list_background_desc);
				mFavButton = (ImageView) findViewById(R.id.article_list_background_favbutton);
				mFavButton.setOnClickListener(this);
				mPurButton = (ImageView) findViewById(R.id.article_list_background_purbutton);
				mPurButton.setOnClickListener(this);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// The network is checked first, so an offline tap only shows a toast and reaches neither
		// the rapid-tap guard nor the callback.
		if(!NetworkState.getIns().isNetworkConnected()) {
			ToastUtil.show(R.string.popup_network_not_available);
			return;
		}
		if(!DrasaviaUtil.enableClickFastCheck())return;

		// Buttons are matched by identity, and a click from any other view is ignored.
		if(v == mFavButton){
			mCallback.setFav();
		}else if(v == mPurButton){
			mCallback.openPurchase();
		}
	}

	/**
	 * Dispatches to the filler that matches the layout built in initView, so the same viewType
	 * must be passed to both methods.
	 */
	public void setView(ArticleListMainActivity.ViewType viewType, ArticleListVO articleListVO){
		switch (viewType){
			case Store:{
				setStoreView(articleListVO);
				}
				break;
			case BestChallenge:
				setBestChallengeView(articleListVO);
				break;
			default:
				setOfficialView(articleListVO);
				break;
		}
	}
	/**
	 * Switches the favourite button background between its on and off drawables, and does nothing
	 * before initView has run.
	 */
	public void setFavority(boolean isFav){
		if(mFavButton==null)return;

		if(isFav){
			mFavButton.setBackgroundResource(R.drawable.articlelist_btn_fav_on);
		}else{
			mFavButton.setBackgroundResource(R.drawable.articlelist_btn_fav);
		}
	}
	/**
	 * Swaps in the fast-purchase drawable; BestChallenge headers bind no purchase button, so there
	 * this returns at once.
	 */
	public void setFastPurchase(){
		if(mPurButton==null)return;
		mPurButton.setBackgroundResource(R.drawable.fast_purchase);
	}

	public void setBestChallengeView(ArticleListVO articleListVO) {
		mThumbnailImageView.setThumbnail(articleListVO.getTitleVO().pathThumbnailSq);
		mTitle.setText(articleListVO.getTitleVO().title);
		mAuthor.setText(articleListVO.getTitleVO().artistName);
		// "%1$,3d" groups digits with the default locale's separator and pads to at least three
		// characters, so 12345 shows as "12,345" and 7 as "  7".
		mGoodCnt.setText(String.format("%1$,3d" , articleListVO.getTitleVO().goodcount));

	}
	public void setStoreView(ArticleListVO articleListVO) {
		mThumbnailImageView.setThumbnail(articleListVO.getTitleVO().pathThumbnail);

		mTitle.setText(articleListVO.getTitleVO().title);
		mAuthor.setText(articleListVO.getTitleVO().artistName);
		mPublisher.setText(articleListVO.getTitleVO().pubName);
		// Only the first entry of genreName is shown.
		mGenre.setText(articleListVO.getTitleVO().genreName[0]);
	}
	/**
	 * Uses a centre crop for challenge titles and a stretched fit otherwise, then starts an
	 * asynchronous load of pathThumbnailL. It then fills author and description, and shows both
	 * shadow images only for challenge titles. Any exception is swallowed, leaving the remaining
	 * widgets as they were.
	 */
	public void setOfficialView(ArticleListVO articleListVO) {
		try {
			if (null == mImageView) return;
			if(articleListVO.isChallenge){
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			DefaultImageLoader.getInstance().loadImage(articleListVO.getTitleVO().pathThumbnailL, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {

					// The load completes later on its own schedule, so the image view is checked
					// again before use.
					if (null == mImageView) return;
					try {
						if (DrasaviaState.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
							mImageView.setImageBitmap(loadedImage);
						}else{
							// crop off the top margin on older platforms
							int convertValue = (int) DisplayUtil.convertDpToPixel(KEY_IMAGE_TOP_MARGIN_DP, ArticleListMainHeaderView.this.getContext());
							// The cropped copy starts KEY_IMAGE_TOP_MARGIN_DP down. At a density
							// of 2.0 that is 40 px, so a 720x400 image becomes a 720x360 copy
							// taken from row 40.
							Bitmap bitmap = Bitmap.createBitmap(loadedImage,0,convertValue,loadedImage.getWidth(),loadedImage.getHeight()-convertValue,null,false);
							mImageView.setImageBitmap(bitmap);

							// The full-size original is recycled after the cropped copy has been
							// set, releasing its pixel memory.
							if (loadedImage != null) {
								if (!loadedImage.isRecycled()) {
									loadedImage.recycle();
								}
							}
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
			mAuthor.setText(articleListVO.getTitleVO().artistName);
			mDesc.setText(articleListVO.getTitleVO().subTitle);
			mShadowHeader.setVisibility(articleListVO.isChallenge?VISIBLE:GONE);
			mShadowFooter.setVisibility(articleListVO.isChallenge?VISIBLE:GONE);
		} catch (Exception e) {}
	}

	/**
	 * Implemented by the host: openPurchase runs for the purchase button and setFav for the
	 * favourite button.
	 */
	interface ArticleListMainHeaderViewCallBack{
		void openPurchase();
		void setFav();
	}

}
