/*
 * Shows one title's result list: a ListView whose header is a tappable banner image and whose rows
 * come from WishEventResultListAdaptor. onCreateView reads the title number, wires the scroll and
 * click listeners, adds the header and then calls initData. initData either reuses the
 * ArticleListVO cached on the host WishEventActivity or fetches one through NetworkUtil, and both
 * paths end in setData on the UI thread. setData loads the banner and hands the list to the
 * adapter, and tapping a row opens DetailMainActivity for that article. The host must be a
 * WishEventActivity, because several methods cast getActivity() to it.
 */
package jp.drasavia.ui.wishevent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import jp.drasavia.core.EventListener;
import jp.drasavia.data.ArticleList;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.MemoryUtil;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;

import tw.drasavia.R;

public class WishEventResultFragment extends BaseFragment implements AdapterView.OnItemClickListener, EventManager.IEventListener {

    private ListView mGodEventResultListView;
    private WishEventResultListAdaptor mGodEventResultListAdaptor;

    private ImageView keyImage;

    private int mTitleNo;

    private ArticleListVO mArticleListVO;

    public TitleVO mTitleVO;
    public Bitmap mBackgroundBitMap;
    /**
     * The argument bundle carries only the title number taken from article.getTitleInfo(), which
     * onCreateView reads back under the "titleNo" key.
     */
    public static final WishEventResultFragment newInstance(Context context, ArticleList article, int titleNo){
        WishEventResultFragment fragment = new WishEventResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("titleNo", article.getTitleInfo().titleNo);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * These hold the first visible row index and its top offset from the previous onScroll call.
     * mUpdated stays false until the first call finishes, so that first event only seeds the
     * values and never toggles the FAB.
     */
    private int mPrevPosition, mPrevTop;
    private boolean mUpdated;
    /**
     * A scroll within the same first row counts only when its top moves more than this many
     * pixels, so a move of 0 or 1 is ignored and a move of 2 counts.
     */
    private static final int DIRECTION_CHANGE_THRESHOLD = 1;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // A saved state wins over the arguments, so the title survives re-creation;
        // onSaveInstanceState writes it back under the same key.
        if(savedInstanceState != null){
            mTitleNo = savedInstanceState.getInt("titleNo");
        } else {
            mTitleNo = getArguments().getInt("titleNo");
        }
        int layoutId = R.layout.wish_event_result_list;
  
        View vParent = inflater.inflate(layoutId, container, false);

        mGodEventResultListView = (ListView)vParent.findViewById(R.id.godevent_result_list);
        mGodEventResultListView.setOnItemClickListener(this);
        // With the flags false and true, the wrapped PauseOnScrollListener pauses ListImageLoader
        // only while the list flings. The super calls keep that pausing working alongside the FAB
        // logic.
        mGodEventResultListView.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true){
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
                // getChildAt(0) is null when no rows are laid out, and the top is then treated as
                // 0.
                final View topChild = listView.getChildAt(0);
                final int firstViewTop = topChild == null ? 0 : topChild.getTop();
                final boolean isToBottom;
                final boolean isSignificantDelta;

                // Determine the scroll direction and whether the movement is large enough
                if (mPrevPosition == firstVisibleItem) {
                    // For example, if the same row's top moves from -10 to -20, the delta is 10,
                    // which is above the threshold, and because -20 < -10 the list is moving
                    // toward the bottom.
                    final int topDelta = mPrevTop - firstViewTop;
                    isToBottom = firstViewTop < mPrevTop;
                    isSignificantDelta = Math.abs(topDelta) > DIRECTION_CHANGE_THRESHOLD;
                } else {
                    // Any change of the first visible row is treated as significant, and its
                    // direction comes only from comparing row indices.
                    isToBottom = firstVisibleItem > mPrevPosition;
                    isSignificantDelta = true;
                }

                if (isSignificantDelta && mUpdated) {
                	WishEventActivity parentActivity = (WishEventActivity)getActivity();
                	parentActivity.hideFab(isToBottom);
                }
                mPrevPosition = firstVisibleItem;
                mPrevTop = firstViewTop;
                mUpdated = true;
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                super.onScrollStateChanged(listView, scrollState);
            }
        });


        // The banner header is built in code. FIT_XY stretches the bitmap to whatever size
        // setKeyBannerImgeSize gives the view later.
        keyImage = new ImageView(getActivity());
        keyImage.setScaleType(ImageView.ScaleType.FIT_XY);

        keyImage.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	// Tapping the banner opens the loaded list's weurl1 page in a WebView dialog
	        	// hosted by DialogActivity.
	        	DialogActivity.startActivity(getActivity(), WebViewDialogFragment.newInstance(mArticleListVO.weurl1, false), false, true);
	        }
        });

        // The header is added before setAdapter, which older Android releases require. It also
        // shifts every row position by one, and onItemClick subtracts that offset.
        mGodEventResultListView.addHeaderView(keyImage);
        mGodEventResultListAdaptor = new WishEventResultListAdaptor();
        mGodEventResultListView.setAdapter(mGodEventResultListAdaptor);

        initData(mTitleNo);

        return vParent;
    }

    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("titleNo", mTitleNo);
	}

    public void initData(int titleNo){
    	// The host activity may already hold the list; only when it is null is a network request
    	// made.
    	if(((WishEventActivity)getActivity()).mArticleListVO == null){
	        NetworkUtil.getArticleList(titleNo, new EventListener.EventGetArticleListener() {
				@Override
				public void onComplete(final ArticleListVO artilceListvo) {
					// The result is stored before the attachment check, and setData is posted with
					// runOnUiThread because it touches views.
					mArticleListVO = artilceListvo;
					Activity activity = getActivity();
					// If the fragment has been detached by the time the response arrives, nothing
					// is drawn.
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setData();
						}
					});
				};

				@Override
				public void onError(String msg) {
					// On error only a toast is shown, so the list stays empty and the banner stays
					// blank.
					ToastUtil.show(msg);
				};
			});
    	}else{
    		mArticleListVO = ((WishEventActivity) getActivity()).mArticleListVO;
    		// Activity.runOnUiThread runs the action at once when called on the UI thread, as it
    		// is when this runs from onCreateView.
    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setData();
				}
			});
    	}

    }

    public void setData(){
    	// The list is drawn only after onCreateView has created the views, and a response flagged
    	// as a server error leaves the list unchanged.
    	if(mGodEventResultListAdaptor != null && mGodEventResultListView != null){
    		if((mArticleListVO.isServerError()) == false){
	    		// The titleID from this TitleVO becomes the adapter's key prefix for read marks.
	    		mTitleVO = mArticleListVO.getTitleVO();
	    		ListImageLoader.getInstance().loadImage(mArticleListVO.weimg1, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The bitmap kept in mBackgroundBitMap is the one shown in the header and
						// the one onDestroy releases. The header is resized from the loaded image
						// before the bitmap is set.
						mBackgroundBitMap = Bitmap.createBitmap(loadedImage , 0, 0, loadedImage.getWidth(), loadedImage.getHeight(),null,false);
						setKeyBannerImgeSize(loadedImage,keyImage);
						keyImage.setImageBitmap(mBackgroundBitMap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
	    		});
	    		// Setting the adapter again makes the ListView rebind, since setContentList does
	    		// not notify observers itself.
	    		mGodEventResultListAdaptor.setContentList(mArticleListVO, mTitleVO.titleID);
	    		mGodEventResultListView.setAdapter(mGodEventResultListAdaptor);
    		}
    	}
    }

    /**
     * Sizes the header to the full display width and keeps the image's aspect ratio. For example,
     * on a 1080-pixel-wide display a 720x240 image gives a scale of 1.5 and a 1080x360 header. A
     * null bitmap leaves the size unchanged.
     */
    private void setKeyBannerImgeSize(Bitmap bitmap, ImageView bannerView){
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE) ;
		Display disp = wm.getDefaultDisplay();
		if(bitmap != null){
			float scale = (float)disp.getWidth() / (float)bitmap.getWidth() ;
			// AbsListView.LayoutParams is used because the view is a ListView header.
			android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(disp.getWidth(),(int)(bitmap.getHeight() * scale)) ;
		    bannerView.setLayoutParams(params);
		}
	}

    @Override
    public void onEventListener(String event, Object obj){
    }

    @Override
    public void onResume(){
		super.onResume();

		// On each return to this screen the FAB is reset with hideFab(false). Read marks are
		// reloaded from the database so that rows opened in the detail screen show dimmed.
		WishEventActivity parentActivity = (WishEventActivity)getActivity();
    	parentActivity.hideFab(false);

        mGodEventResultListAdaptor.refreshReadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Teardown releases the banner bitmap through both MemoryUtil.clear and recycle, detaches
        // the adapter and scroll listener, and drops the header's drawable.
        MemoryUtil.clear(mBackgroundBitMap);
		if (mGodEventResultListView != null) {
			mGodEventResultListView.setAdapter(null);
			mGodEventResultListView.setOnScrollListener(null);
		}
		mGodEventResultListAdaptor = null;
		if (mBackgroundBitMap != null) {
			mBackgroundBitMap.recycle();
		}
		if (keyImage != null) {
			keyImage.setImageDrawable(null);
		}
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are handled only when DrasaviaUtil.enableClickFastCheck() returns true.
		if(DrasaviaUtil.enableClickFastCheck())	{
			int headerCount = mGodEventResultListView.getHeaderViewsCount();
			// The position includes header rows. With one header, position 3 maps to article index
			// 2, and position 0 is the banner, which is handled by its own click listener.
			if(position >= headerCount){			
				int articleNo = mArticleListVO.getArticleVO(position - headerCount).no;
				String pathThumbnail = mArticleListVO.getArticleVO(position - headerCount).pathThumbnail;

				onStartComicViewerActivity(articleNo,pathThumbnail);
			}
		}
	}

	/**
	 * Passes the title number, article number, thumbnail path and the list's favorite flag to
	 * DetailMainActivity, which is started for a result under RequestResultCode.DETAIL_VIEW.
	 */
	private void onStartComicViewerActivity(int articleNo,String pathThumbnail){
        Intent intent = new Intent(getActivity(), DetailMainActivity.class);
		intent.putExtra("titleNo", mTitleNo);
        intent.putExtra("articleNo", articleNo);
        intent.putExtra("pathThumbnail", pathThumbnail);
        intent.putExtra("articleFav", mArticleListVO.isFavorite);
        this.startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
	}
}
