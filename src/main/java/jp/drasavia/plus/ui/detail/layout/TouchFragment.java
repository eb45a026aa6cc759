/*
 * Runs the touch, page-by-page reading mode of the detail screen, showing each ContentVO of a
 * ContentListVO as one pager page plus an extra tail page. setData is deferred until onCreateView
 * has bound the views. It fills the menu bar, tail layout and read popup, starts one download for
 * the BGM and sound files, reverses the pages for right-to-left content and installs a new
 * TouchComicAdapter at the start page. The pager listener then plays BGM and sound for each
 * selected page and sets swipe hold by page type, while swipes, tap zones and the menu scroll bar
 * turn pages. onPause saves the current page index through ArticleDAO.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.SoundManager;
import jp.drasavia.network.Api;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.item.content.DetailWebView;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.ui.detail.layout.touch.DetailTouchMenuBar;
import jp.drasavia.plus.ui.detail.layout.touch.DetailTouchTailLayout;
import jp.drasavia.security.MD5;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.MemoryUtil;

/**
 * 詳細画面タッチモードFragment
 */
public class TouchFragment extends BaseFragment implements EventManager.IEventListener, IDetailFragment {
    /**
     * Set in onCreateView and nulled first in destroy; the download callback checks it for null
     * before use.
     */
    private DetailMainActivity mDetailMainActivity;
    private int mTitleNo;
    private int mArticleNo;

    public DrasaviaViewPager mSmartPager;
    private DetailTouchTailLayout mTailLayout;
    private RelativeLayout mClickMenuLayout;
    private RelativeLayout mClickLeftLayout;
    private RelativeLayout mClickRightLayout;

    public DetailTouchMenuBar mMenuView;
    public DetailReadPopupView mReadPopup;
    private float mPosition = 0;
    public TouchComicAdapter mTouchComicAdapter;
    /**
     * Pages in display order: the VO's content list, reversed when isDirectionRTL is set.
     */
    private ContentVO[] mListContent;

    /**
     * Read from the VO in setData; adapter lookups, pager indices and scroll-bar values are all
     * mirrored on it.
     */
    private boolean isDirectionRTL = true;
    private boolean isInitView = false;
    private boolean isInitData = false;

    /**
     * Local folder of downloaded media; while it is empty, BGM and sound play from their original
     * paths.
     */
    private String mediaLocalPath = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view  = null;
        _view = inflater.inflate(R.layout.detail_smart_fragment, container, false);
        mDetailMainActivity = (DetailMainActivity)getActivity();

        mSmartPager = (DrasaviaViewPager) _view.findViewById(R.id.detail_smart_pager);
        // Swipe hold is on from the start, so onSwipe turns pages until a page clears it.
        mSmartPager.setSwipeHold(true);
        mSmartPager.setOnListener(pagerListener);

        mReadPopup = (DetailReadPopupView) _view.findViewById(R.id.read_view);
        mReadPopup.setDetailReadPopupCallBackLitener(mDetailMainActivity);

        LinearLayout uiButton = (LinearLayout) _view.findViewById(R.id.detail_smart_ui_button_view);
        mClickMenuLayout = (RelativeLayout) _view.findViewById(R.id.detail_smart_button_menu);
        mClickLeftLayout = (RelativeLayout) _view.findViewById(R.id.detail_smart_button_left);
        mClickRightLayout = (RelativeLayout) _view.findViewById(R.id.detail_smart_button_right);

        mMenuView = (DetailTouchMenuBar) _view.findViewById(R.id.detail_smart_menu_view);
        // One tail layout is built here and reused as the page for every out-of-range position.
        mTailLayout = new DetailTouchTailLayout(getActivity(), DisplayUtil.getScreenWidthForPortrateLandscape(getActivity()));

        isInitView = true;
        // Replays a deferred setData only if the activity's VO is ready; otherwise the views stay
        // empty until the next call.
        if(isInitData && mDetailMainActivity.mContentListVO != null){
            setData(mTitleNo, mArticleNo, mPosition, mDetailMainActivity.mContentListVO);
        }
        return _view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            if(mDetailMainActivity.mContentListVO != null && mDetailMainActivity.mContentListVO.getEnableContent() == true){
                // The saved position is the raw pager index times 10000, e.g. index 3 is stored as
                // 30000; in right-to-left mode the index counts in the reversed order. Any
                // exception here is ignored.
                ArticleState ns = new ArticleState(ArticleDAO.Service.Toon.getCode(), mTitleNo, mArticleNo,
                                                    0, 0,
                                                    (mSmartPager.getCurrentItem() * 10000), new Date(),
                                                    mDetailMainActivity.mContentListVO.isChallenge, mDetailMainActivity.novelEpubType);
                ArticleDAO.getInstance(getActivity()).margeArticleState(ns);
            }
        }catch (Exception e){}
    }

    @Override
    public void setData(int titleNo, int articleNo, float position, ContentListVO vo) {
        if(vo == null) return;
        // Pager visibility follows whether the content is enabled, and this runs even when the
        // rest of the call is deferred.
        if(mSmartPager != null && vo.getEnableContent()) {
            mSmartPager.setVisibility(View.VISIBLE);
        }else if(mSmartPager != null){
            mSmartPager.setVisibility(View.GONE);
        }
        isDirectionRTL = vo.isPageDirectionRTL;
        mTitleNo = titleNo;
        mArticleNo = articleNo;
        mPosition = position;

        // Before onCreateView only the arguments and direction are kept, for onCreateView to
        // replay.
        if(!isInitView || vo == null) {
            isInitData = true;
            return;
        }
        // Any exception while filling the views is swallowed, leaving the pager in whatever state
        // it reached.
        try{
            mMenuView.setData(vo, menuListener);
            mTailLayout.setData(vo);

            mReadPopup.setPopupType(false);
            mReadPopup.setData(vo);

            mListContent = vo.getContentVOAll();
            final ArrayList<String> listMediaFile = new ArrayList<>();
            //メディアファイルのダウンロード
            for(ContentVO item : mListContent){
                if(item.pathBGM != null && item.pathBGM.length() > 0) listMediaFile.add(item.pathBGM);
                if(item.pathSound != null && item.pathSound.size() > 0) listMediaFile.add(item.pathSound.get(0));
            }

            if(listMediaFile.size() > 0){
                // The progress dialog is dismissed whether or not the download succeeds; only a
                // successful one sets mediaLocalPath, so a failure keeps playback on the original
                // paths.
                ApiUtil.getIns().downloadAnimation(listMediaFile, new Api.AManyDownloadListener() {
                    @Override
                    public void onAllComplete(boolean result, String tmpFilePath, HashMap<String, Api.CompleteData> listData) {
                        if(result) mediaLocalPath = tmpFilePath;
                        if(mDetailMainActivity != null) mDetailMainActivity.progressDialogDismiss();
                        listMediaFile.clear();
                    }
                });
            }else{
                if(mDetailMainActivity != null) mDetailMainActivity.progressDialogDismiss();
            }

            // Reversing puts the first content page at the highest index. With no saved position
            // the pager starts at index length: for pages a, b, c the list becomes c, b, a, the
            // count is 4, and index 3 maps to list[2], which is a.
            if(isDirectionRTL){
                List<ContentVO> list = Arrays.asList(mListContent);
                Collections.reverse(list);
                mListContent = list.toArray(new ContentVO[list.size()]);
                if(mPosition == 0) mPosition = mListContent.length;
            }

            // A new adapter is made on each call because its page count is fixed from mListContent
            // when it is constructed.
            mTouchComicAdapter = new TouchComicAdapter();
            mSmartPager.setAdapter(mTouchComicAdapter);
            mSmartPager.setSwipeHold(true);
            mSmartPager.setCurrentItem((int)mPosition, false);

            mPosition = 0;
        }catch(Exception e){}
    }

    @Override
    public void rewardMovieComplete(){
        mReadPopup.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        mDetailMainActivity = null;
        if(mTailLayout != null) mTailLayout.destroy();
        if(mMenuView != null) mMenuView.destroy();
        if(mReadPopup != null) mReadPopup.destroy();
    }

    /**
     * Supplies one view per content page plus the tail page; the tail sits at index 0 for
     * right-to-left and at the last index otherwise.
     */
    private class TouchComicAdapter extends PagerAdapter {
        private int viewCount = 0;

        public TouchComicAdapter(){
            // One extra page for the tail layout, e.g. 5 content pages give a count of 6.
            viewCount = mListContent.length + 1;
        }

        @Override
        public int getCount() {
            return viewCount;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup parentView, int position) {
            View pageView;
            try{
                // Right-to-left lookups shift by one, so index 0 falls out of range and becomes
                // the tail; left-to-right lets index length fall out of range instead. Types 0 and
                // 1 load imagePath into an ImageView, type 4 loads a non-empty pathURL into a
                // DetailWebView, and other types show the noimg_thum drawable.
                ContentVO vo = mListContent[(isDirectionRTL) ? position - 1 : position];
                if(vo.type == 0 || vo.type == 1){
                    pageView = new ImageView(getContext());
                    ((ImageView)pageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    EmptyImageLoader.getInstance().displayImage(vo.imagePath, (ImageView)pageView);
                }else if(vo.type == 4){
                    pageView = new DetailWebView(getContext(), getActivity());
                    if(vo.pathURL != null && vo.pathURL.length() > 0) ((DetailWebView)pageView).loadUrl(vo.pathURL);
                }else{
                    pageView = new ImageView(getContext());
                    ((ImageView)pageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ((ImageView)pageView).setImageResource(R.drawable.noimg_thum);
                }
            }catch (Exception e){
                //範囲外のページは末尾レイアウト
                pageView = mTailLayout;
            }

            // The returned view itself is the key that isViewFromObject compares against.
            parentView.addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Image pages have their image memory released before removal; web and tail pages are
            // only removed.
            if(object instanceof ImageView){
                MemoryUtil.clear((ImageView)object);
            }
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the data set
            // changes.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public float getPosition(){
        // Returns the raw pager index, not the fraction that setPosition takes.
        return mSmartPager.getCurrentItem();
    }

    public void setPosition(float position){
        // The position is a fraction of the page count including the tail, truncated, e.g. 0.5
        // with 5 content pages gives index 3.
        mSmartPager.setCurrentItem((int)((mListContent.length+1) * position), false);
        mPosition = 0;
    }

    private void setCurrentPage(boolean isNext){
        // Every manual page turn stops the current sound and hides the menu first.
        SoundManager.instance.stopSound();
        mMenuView.hide();
        if(isNext) {
            mSmartPager.nextPage(false);
        }else{
            mSmartPager.prevPage(false);
        }
    }

    private DetailTouchMenuBar.IDetailMenuBarListener menuListener = new DetailTouchMenuBar.IDetailMenuBarListener() {
        @Override
        public void onScrollBarChange(int position) {
            SoundManager.instance.stopSound();
            if(isDirectionRTL){
                // Mirrors the scroll-bar value for right-to-left, e.g. with a count of 4, bar
                // value 0 becomes index 3, the first content page.
                position = mSmartPager.getCount() - position - 1;
            }
            mSmartPager.setCurrentItem(position, false);
        }
    };

    private DrasaviaViewPager.DrasaviaViewPagerListener pagerListener = new DrasaviaViewPager.DrasaviaViewPagerListener() {
        @Override
        public void onSelected(int position, boolean isSwipe) {
            // The scroll bar receives the same mirrored index that onScrollBarChange undoes.
            mMenuView.setPageScrollBar(isDirectionRTL ? mSmartPager.getCount() - position - 1 : position);
            if(mTouchComicAdapter == null || mSmartPager == null) return;
            try{
                // An out-of-range position is the tail page, handled in the catch by showing the
                // menu and releasing swipe hold.
                ContentVO vo = mListContent[(isDirectionRTL) ? position - 1 : position];
                if(vo.type == 0 || vo.type == 1){
                    mSmartPager.setSwipeHold(true);

                    // controllBGM 2 stops the BGM; any other value passes the path, control value
                    // and loop flag to SoundManager when a BGM path exists.
                    if(vo.controllBGM == 2){
                        SoundManager.instance.stopBGM();
                    }else{
                        if(vo.pathBGM != null && vo.pathBGM.length() > 0) {
                            String pathBGM = vo.pathBGM;
                            // Once the download has finished, files are looked up in
                            // mediaLocalPath under the MD5 hash of their original path.
                            if(mediaLocalPath.length() > 0) pathBGM = mediaLocalPath + "/" + MD5.getHash(vo.pathBGM);
                            SoundManager.instance.controllBGM(getContext(), pathBGM, vo.controllBGM, vo.isLoopBGM);
                        }
                    }
                    if(vo.pathSound != null && vo.pathSound.size() > 0) {
                        String pathSound = vo.pathSound.get(0);
                        if(mediaLocalPath.length() > 0) pathSound = mediaLocalPath + "/" + MD5.getHash(vo.pathSound.get(0));
                        SoundManager.instance.playSound(getContext(), pathSound);
                    }
                }else if(vo.type == 4){
                    // Web pages release swipe hold, so onSwipe ignores swipes while they are
                    // shown.
                    mSmartPager.setSwipeHold(false);
                }else{
                    mSmartPager.setSwipeHold(true);
                }
            }catch (Exception e){
                mMenuView.show();
                mSmartPager.setSwipeHold(false);
            }
        }

        @Override
        public void onDrag(int position) {
            mMenuView.hide();
        }

        @Override
        public void onDragging(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onDragEnd(int position) {
        }

        @Override
        public void onComplete(int position, boolean isSwipe) {
            try{
                // Re-applies the swipe-hold rule of onSelected once the page change completes,
                // again treating an out-of-range position as the tail.
                ContentVO vo = mListContent[(isDirectionRTL) ? position - 1 : position];
                if(vo.type == 0 || vo.type == 1){
                    mSmartPager.setSwipeHold(true);
                }else if(vo.type == 4){
                    mSmartPager.setSwipeHold(false);
                }else{
                    mSmartPager.setSwipeHold(true);
                }
            }catch (Exception e){
                mMenuView.show();
                mSmartPager.setSwipeHold(false);
            }
        }

        @Override
        public void onSwipe(DrasaviaViewPager.Swipe swipe) {
            if(!mSmartPager.isSwipeHold) return;
            // A left swipe turns to the next page and a right swipe to the previous one.
            if(swipe == DrasaviaViewPager.Swipe.LEFT){
                setCurrentPage(true);
            }else if(swipe == DrasaviaViewPager.Swipe.RIGHT) {
                setCurrentPage(false);
            }
        }

        @Override
        public void onClick(MotionEvent ev) {
            // Tap zones are tested in order: menu, left, right. The left zone goes back, the right
            // goes forward, and a tap outside all three does nothing.
            if(DisplayUtil.isTouchInside(mClickMenuLayout, ev.getX(), ev.getY())){
                mMenuView.toggle();
            }else if(DisplayUtil.isTouchInside(mClickLeftLayout, ev.getX(), ev.getY())){
                setCurrentPage(false);
            }else if(DisplayUtil.isTouchInside(mClickRightLayout, ev.getX(), ev.getY())){
                setCurrentPage(true);
            }
        }
    };

    @Override
    public void onEventListener(String eventType, Object param) {

    }
}
