/*
 * Runs the scroll-reading mode of the detail screen. onCreateView inflates the layout and binds
 * the scroll view, joystick, read popup, menu bar and cheer view. It then replays a setData call
 * that arrived before the views existed, using the host activity's mContentListVO, so the
 * isInitView and isInitData flags let setData and onCreateView come in either order. The scroll
 * view reports top, bottom, tap and scroll events back through the ToonEventListener methods,
 * which drive the menu bar. onPause writes the reading position through ArticleDAO when the
 * content is enabled.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.common.ToonEventListener;
import jp.drasavia.plus.ui.detail.layout.comic.DetailCheerView;
import jp.drasavia.plus.ui.detail.layout.comic.DetailJoystickView;
import jp.drasavia.plus.ui.detail.layout.comic.DetailMenuBar;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.ui.detail.layout.comic.DetailScrollView;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

/**
 * コミック、小説詳細の閲覧モードFragment
 */
public class ComicFragment extends BaseFragment implements ToonEventListener, IDetailFragment {

    /**
     * Set in onCreateView and nulled in destroy, so it is only valid between the two.
     */
    private DetailMainActivity mDetailMainActivity;
    public DetailScrollView mScrollView;
    public DetailReadPopupView mReadPopup;
    public DetailMenuBar mMenuView;
    public DetailCheerView mCheerView;
    private int mTitleNo;
    private int mArticleNo;
    /**
     * Start position handed to setData. It is kept until the views apply it, then reset to 0.
     */
    private float mPosition = 0;

    private DetailJoystickView mJoystick;

    /**
     * Turns true once onCreateView has bound every view field, which setData needs before it can
     * fill anything.
     */
    private boolean isInitView = false;
    /**
     * Records that setData was called too early, or with a null VO, and must be replayed from
     * onCreateView.
     */
    private boolean isInitData = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view  = null;
        _view = inflater.inflate(R.layout.detail_comic_fragment, container, false);
        // The host must be DetailMainActivity; the cast throws ClassCastException for any other
        // activity.
        mDetailMainActivity = (DetailMainActivity)getActivity();

        mScrollView = (DetailScrollView) _view.findViewById(R.id.scroll_view);
        mJoystick = (DetailJoystickView) _view.findViewById(R.id.joystic_view);
        mReadPopup = (DetailReadPopupView) _view.findViewById(R.id.read_view);
        mMenuView = (DetailMenuBar) _view.findViewById(R.id.menu_view);
        mCheerView = (DetailCheerView) _view.findViewById(R.id.cheer_view);

        //初期化
        mCheerView.visible(false);
        mReadPopup.setVisibility(View.GONE);
        // Popup button callbacks go straight to the activity, not to this fragment.
        mReadPopup.setDetailReadPopupCallBackLitener(mDetailMainActivity);
        // Registers this fragment with the scroll view, so the ToonEventListener callbacks below
        // receive its events.
        mScrollView.setEventListener(this);

        //ジョイスティックの表示設定
        joysticViewVisible(DrasaviaState.isEnableJoystick);

        isInitView = true;
        // Replays a setData call that came before the views existed; if the activity's VO is still
        // null, setData only sets isInitData again.
        if(isInitData){
            setData(mTitleNo, mArticleNo, mPosition, mDetailMainActivity.mContentListVO);
        }
        return _view;
    }

    /**
     * データを各Viewへ反映する。View生成前の場合は生成後に反映する
     */
    @Override
    public void setData(int titleNo, int articleNo, float position, ContentListVO vo) {
        mTitleNo = titleNo;
        mArticleNo = articleNo;
        mPosition = position;

        // Without views there is nothing to fill, so only the arguments are kept; a null VO is
        // also deferred, even when the views exist.
        if(!isInitView || vo == null) {
            isInitData = true;
            return;
        }

        //画像キャッシュ初期化
        clearCache();

        mScrollView.setTailViewVisiblity(View.GONE);
        mScrollView.setData(vo, mPosition);

        mReadPopup.setPopupType(false);
        mReadPopup.setData(vo);
        mMenuView.setData(vo);
        mCheerView.setData(mTitleNo, mArticleNo, vo);
        mCheerView.visible(false);
        mJoystick.setJoystickDraw(false);

        // The start position is used once, so a later replay from onCreateView begins at 0.
        mPosition = 0;
    }

    @Override
    public void rewardMovieComplete(){
        mReadPopup.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Any exception from the tail view is swallowed, so onResume always reaches the menu
            // refresh.
            mScrollView.mTailView.onResume();
        }catch(Exception e){}
        if(mDetailMainActivity.mContentListVO != null) mMenuView.setData(mDetailMainActivity.mContentListVO);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMenuView.onPause();
        try{
            mScrollView.mTailView.onPause();
        }catch(Exception e){}

        try{
            if(mDetailMainActivity.mContentListVO != null){
                mMenuView.setData(mDetailMainActivity.mContentListVO);
                if(mDetailMainActivity.mContentListVO.getEnableContent()) {
                    // The scroll position is scaled by 10000 and floored before saving, e.g.
                    // 0.12345 is stored as 1234. Any exception while building or saving is caught
                    // and printed.
                    ArticleState ns = new ArticleState(ArticleDAO.Service.Toon.getCode(), mTitleNo, mArticleNo,
                            mDetailMainActivity.mContentListVO.title, mDetailMainActivity.mContentListVO.authorName,
                            mDetailMainActivity.mContentListVO.titleThm, 0,0,
                            (int) Math.floor(mScrollView.getPosition() * 10000.0F), new Date(),
                            mDetailMainActivity.mContentListVO.isChallenge, mDetailMainActivity.novelEpubType);
                    ArticleDAO.getInstance(mDetailMainActivity.getApplicationContext()).margeArticleState(ns);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //表示モード切替
        if(!Constant.isAnimationToon && !Constant.isSmartToon){
            mScrollView.setChangeViewMode();
            mMenuView.hide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if(mScrollView != null) mScrollView.destroy();
        if(mMenuView != null) mMenuView.destroy();
        if(mReadPopup != null) mReadPopup.destroy();
        if(mJoystick != null) mJoystick.destroy();
        if(mCheerView != null) mCheerView.destroy();
        // Releases the activity reference after each child view has been destroyed.
        mDetailMainActivity = null;
    }

    @Override
    public void onTop() {
        // Reaching either end of the scroll marks the last position on the menu bar and shows it.
        mMenuView.setStateLastPosition(true);
        mMenuView.show();
    }

    @Override
    public void onBottom() {
        mMenuView.setStateLastPosition(true);
        mMenuView.show();
    }

    @Override
    public void onMenuShow() {
        mMenuView.show();
    }

    @Override
    public void onMenuHide() {
        mMenuView.hide();
    }

    @Override
    public void onSingleTap() {
        // A tap toggles the menu only while the joystick is not temporarily drawn.
        if(!mJoystick.isDrawJoystickTemp){
            mMenuView.toggle();
        }
    }

    @Override
    public void onMenuShow(boolean animation) {
        mMenuView.show(animation);
    }

    @Override
    public void onScrollChanged() {
        mMenuView.scrollChange();
    }

    public void setStartAutoScroll(){
        // The three auto-scroll methods do nothing before onCreateView, while mScrollView is still
        // null.
        if(mScrollView != null) mScrollView.startAutoScroll();
    }

    public void setAutoScroll(int speed){
        if(mScrollView != null) mScrollView.setAutoScroll(speed);
    }

    public void setEndAutoScroll(){
        if(mScrollView != null) mScrollView.endAutoScroll();
    }

    @Override
    public void touchEvent(MotionEvent ev){
        // Touches reach the joystick only while the global joystick setting is on.
        if(DrasaviaState.isEnableJoystick){
            mJoystick.touchEvent(ev);
        }
    }

    public void rotationEnable(boolean enable){
        // Rotation is freed only when enabled and the content is not an animation toon; every
        // other case locks portrait.
        if(enable && !Constant.isAnimationToon){
            mDetailMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            mDetailMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void joysticViewVisible(boolean visible){
        // Before onCreateView, mJoystick is null and the call does nothing. onCreateView applies
        // DrasaviaState.isEnableJoystick itself.
        if( mJoystick != null ){
            if( visible ){
                mJoystick.start();
            }else{
                mJoystick.stop();
            }
        }
    }

    private void clearCache(){
        // Clears the shared EmptyImageLoader's memory cache and then stops the loader.
        EmptyImageLoader imageLoader = EmptyImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        imageLoader.stop();
    }

}
