/*
 * A navigation-drawer view. It shows a header with the user's profile, coin and point counts,
 * followed by a list that holds a fixed menu and then app banners. initView builds the list with
 * the header and a MenuListAdapter. initData refreshes the header and fetches the banner list,
 * which the adapter appends after the fixed rows. Row clicks go through onItemClick: fixed rows
 * are dispatched by selectMenuItem and muneItemstartActivity, and banner rows open a URL scheme,
 * an app or a browser. Every start call casts the context to Activity, so the view must be hosted
 * by one. destory must be called to undo the event registration made in initView.
 */
package jp.drasavia.plus.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.SettingItemListVO;
import jp.drasavia.plus.data.SettingItemVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.plus.ui.bookshelf.activity.BookshelfMainActivity;
import jp.drasavia.plus.ui.comment.CommentHistoryActivity;
import jp.drasavia.plus.ui.common.base.BaseDrawerActivity;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.ui.download.activity.ArticleListDownLoadListActivity;
import jp.drasavia.plus.ui.inbox.InboxActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.notice.DashboardActivity;
import jp.drasavia.plus.ui.setting.AboutDrasaviaActivity;
import jp.drasavia.plus.ui.setting.AccountSettingActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.PersonalInfoActivity;
import jp.drasavia.plus.ui.setting.RegistrationActivity;
import jp.drasavia.plus.ui.setting.SettingActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.UrlSchemeUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.StringUtil;

public class DrawerView extends NavigationView implements AdapterView.OnItemClickListener, EventManager.IEventListener {

	
	/**
	 * Visibility classes used by fillComment. TYPE_1 rows always show, TYPE_2 rows only for a
	 * logged-in user, and TYPE_3 rows (sign-up and login) only for a guest.
	 */
	private static final int TYPE_1  = 1;
	private static final int TYPE_2  = 2;
	private static final int TYPE_3  = 3;

	/**
	 * メニューの種類
	 * <p>ユーザ情報の状態によってローカル上のMenuListも変えてしまう</p>
	 */
	private enum MenuList {
			/**
			 * Arguments, in order: title string, normal icon, selected icon (used when the row's
			 * target is the current activity), visibility type, activity to open, and the area
			 * name logged through NClickUtil.
			 */
			SIGN(R.string.drawer_menu_sign,R.drawable.signin_navi,R.drawable.signin_navi, TYPE_3, RegistrationActivity.class, "tw.Other.Join"),
			LOGIN(R.string.drawer_menu_login,R.drawable.ic_login,R.drawable.ic_login, TYPE_3, LoginActivity.class, "tw.Other.Login"),
			BOOKSHELFG(R.string.drawer_menu_bookshelf,R.drawable.ic_bookshelfg_gray,R.drawable.ic_bookshelfg_gray,TYPE_1, BookshelfMainActivity.class, "tw.BookshelfMain"),
			INBOX(R.string.drawer_menu_inbox,R.drawable.inbox_nav,R.drawable.inbox_nav,TYPE_1, InboxActivity.class, "tw.Home.inBox"),
			COMMNET(R.string.drawer_menu_comment_history,R.drawable.nav_menu_comment,R.drawable.nav_menu_comment,TYPE_2, CommentHistoryActivity.class, "tw.Other.comment"),
			COIN_HIST(R.string.drawer_menu_coin_hist,R.drawable.passbook,R.drawable.passbook,TYPE_1, PurchaseHistActivity.class, "tw.Other.PurchaseHistory"),
			LIMIT_LIST(R.string.drawer_menu_period_item_list,R.drawable.limit,R.drawable.limit,TYPE_1, PurchaseHistActivity.class, "tw.Other.MasterTicketValidity"),
			DOWNLOAD(R.string.drawer_menu_download_history,R.drawable.download_navi,R.drawable.download_navi,TYPE_1, ArticleListDownLoadListActivity.class, "tw.Other.DLlist"),
			SETTING(R.string.drawer_menu_setting,R.drawable.setting,R.drawable.setting,TYPE_1, SettingActivity.class, "tw.Other.Setting"),
			DIVIDER(-1, -1, -1, TYPE_1, null, null),
			NOTICE(R.string.drawer_menu_notice, R.drawable.transparent_bg, R.drawable.transparent_bg, TYPE_1, DashboardActivity.class, "tw.Other.Info"),
			ABOUT(R.string.drawer_menu_drasavia_about, R.drawable.transparent_bg, R.drawable.transparent_bg, TYPE_1, AboutDrasaviaActivity.class, "tw.Other.About");
				
			/**
			 * Positions index the arr list, not ordinal(), because DIVIDER appears twice in it.
			 */
			public static MenuList get(int position){
				return arr.get(position);
			}
			
			public static int size(){
				return arr.size();
			}
			
			/**
			 * This order is the row order of the fixed menu, 13 rows in all. Adapter positions 0
			 * to 12 map directly onto it, and currentMenuMovePosition relies on NOTICE sitting at
			 * index 10 and ABOUT at index 11.
			 */
			private static ArrayList<MenuList> arr = new ArrayList<MenuList>();
			static{
				arr.add(SIGN);
				arr.add(LOGIN);
				arr.add(BOOKSHELFG);
				arr.add(INBOX);
				arr.add(COMMNET);
				arr.add(COIN_HIST);
				arr.add(LIMIT_LIST);
				arr.add(DOWNLOAD);
				arr.add(SETTING);
				arr.add(DIVIDER);
				arr.add(NOTICE);
				arr.add(ABOUT);
				arr.add(DIVIDER);
			}
			
			private MenuList(int idResStrName, int idResImgNormal, int idResImgSelected, int type, Class<?> clsTarget, String lcsArea){
				this.idResStrName = idResStrName;
				this.idResImgNormal = idResImgNormal;
				this.idResImgSelected = idResImgSelected;
				this.type = type;
				this.clsTarget = clsTarget;
				this.lcsArea = lcsArea;
            }
			
			int idResStrName = -1;
			int idResImgNormal = -1;
			int idResImgSelected = -1;
			int type = -1;
			Class<?> clsTarget = null;
			String lcsArea = "";
	}

	TextView mTvCoin;
	TextView mTvPoint;
	TextView mTvFreePoint;
	TextView mMyCoinCntTextView;
	TextView mMyFreeCoinCntTextView;
	TextView mNickName = null;
	TextView purchaseBtn = null;
	TextView purchasehitBtn = null;
    View mHeaderLayout;
	private ImageView mProfileImage = null;
	/**
	 * Only released in destory; nothing here assigns it.
	 */
	private TimerManager.TimerObject mTimerGacha = null;

	ListView mDrawerList;
	
	MenuListAdapter mMenuAdapter;
	Context mContext;
	LayoutInflater mInflater;
	
	/**
	 * initView must run before currentMenuMovePosition, because the selection is applied to the
	 * list that initView creates.
	 */
	public DrawerView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
		currentMenuMovePosition();
	}

	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
		currentMenuMovePosition();
	}

	public void initView(){
		// Inflating with this as the root attaches the layout directly into the NavigationView.
		View dv = mInflater.inflate(R.layout.common_drawer_view_layout, this);
		mDrawerList = (ListView) dv.findViewById(R.id.common_drawer_view_listview);

	    mHeaderLayout = mInflater.inflate(R.layout.common_nav_header, null);
	    mHeaderLayout.setOnClickListener(null);
	    // The header becomes list position 0, which is why onItemClick ignores header positions
	    // and subtracts one from the rest.
	    mDrawerList.addHeaderView(mHeaderLayout);

	    mDrawerList.setOnItemClickListener(this);

	    initHeader(mHeaderLayout);

		mMenuAdapter = new MenuListAdapter(mContext);
		mDrawerList.setAdapter(mMenuAdapter);

		// The same action name must be used in destory and in onEventListener; otherwise the event
		// is never removed or never matched.
		EventManager.instance.addEventListener("settingpointcountforuserinfo", this);

	}
	
	/**
	 * 끊나는지점에서 메모리삭제를 해줌
	 */
	public void destory(){
		// Detaches the click listeners, stops the timer, and unregisters the event listener, so
		// later point-count events no longer call reloadData on this view.
		if(mProfileImage != null ){
			mProfileImage.setOnClickListener(null);
			mProfileImage = null;
		}
		if(purchaseBtn != null){
			purchaseBtn.setOnClickListener(null);
			purchaseBtn = null;
		}
		if(purchasehitBtn != null){
			purchasehitBtn.setOnClickListener(null);
			purchasehitBtn = null;
		}
		if(mTimerGacha != null){
			mTimerGacha.destroy();
			mTimerGacha =  null;	
		}
		EventManager.instance.removeEventListener("settingpointcountforuserinfo", this);
	}

	/**
	 * Static, so it is computed once, from the first header's top padding plus the status-bar
	 * height, and reused by every DrawerView in the process.
	 */
	private static int mPaddingTopLogin = 0;
	public void initHeader(View view){

	    /** ステータスバー処理 */
        mHeaderLayout = view.findViewById(R.id.drawer_header_layout);

	    // From LOLLIPOP on, the header's top padding is enlarged by the status-bar height, which
	    // keeps its content below the status bar.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (mPaddingTopLogin == 0) {
                mPaddingTopLogin = mHeaderLayout.getPaddingTop() + DrasaviaUtil.getStatusBarHeight(getContext());
            }
            mHeaderLayout.setPadding(mHeaderLayout.getPaddingLeft(),
                    mPaddingTopLogin,
                    mHeaderLayout.getPaddingRight(),
                    mHeaderLayout.getPaddingBottom());
        }

        mTvCoin = (TextView) findViewById(R.id.drawer_header_tv_coin);
		mTvPoint = (TextView) view.findViewById(R.id.drawer_header_tv_pt);
		mTvFreePoint = (TextView) view.findViewById(R.id.drawer_header_tv_free);

		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.login_user_profile_layout);
		mProfileImage = (ImageView) view.findViewById(R.id.drawer_header_profile);

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// Android API21だけ、ProfileImageViewにLayerTypeをSWに設定する。
		// RelativeLayoutはLayerTypeをHWに設定する。
		///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mProfileImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // initProfile repeats this load, so a later reloadData picks up a changed profile URL.
        UserIconImageLoader.getInstance().displayImage(GlobalInfoUser.getUserProfileUrl(), mProfileImage);
		mProfileImage.setOnClickListener(v -> {
			// The click is ignored when DrasaviaUtil.enableClickFastCheck returns false; the
			// purchase button and onItemClick use the same guard.
			if(!DrasaviaUtil.enableClickFastCheck()){
				return;
			}
			startActivityPersonalInfoActivityForResult();
		});
		mNickName = (TextView) view.findViewById(R.id.drawer_header_profile_nickname);
		purchaseBtn = (TextView) view.findViewById(R.id.drawer_header_btn_coin);
		purchaseBtn.setOnClickListener(v -> {
			if(!DrasaviaUtil.enableClickFastCheck()){
				return;
			}
			ActivityUtil.startActivityWebviewForPurchase(getContext());
			NClickUtil.nclick("tw.Other.Purchase", "", "", "");
		});

		// Runs last, so the nickname and count views found above are filled immediately.
		reloadData();
	}
	
	/**
	 * Refreshes only the header, from the static fields in GlobalInfoUser; the menu rows are not
	 * touched.
	 */
	public void reloadData(){
		initProfile();
        initPoint();
        initCoin();
	}
	
	public void initProfile(){
		if(mNickName != null){
			mNickName.setText(GlobalInfoUser.userNickname);
		}
		if(mProfileImage != null){
			UserIconImageLoader.getInstance().displayImage(GlobalInfoUser.getUserProfileUrl(), mProfileImage);
		}
	}
	
	public void currentMenuMovePosition(){
		//掲載メニューの移動。
		//誠に適当だが最初のほうに他のメニューとかいるなら全面的に修正必要
		int index = 0;
		// The scan starts at 9 (the first DIVIDER), so only NOTICE and ABOUT can match. Example:
		// if the host is DashboardActivity, NOTICE matches at i = 10, and index becomes 11 to
		// account for the header row. With no match, the selection stays at 0.
		for(int i = 9; i < MenuList.size(); i++){
			if(MenuList.get(i).clsTarget != null && MenuList.get(i).clsTarget.isInstance(mContext)){
				index = i + 1;
				break;
			}
		}
		
		if(mDrawerList != null)
			mDrawerList.setSelection(index);
	}
	
	public void initData(){
		reloadData();

		// Banners appear only after this succeeds. Errors are ignored, and a parse exception is
		// only printed, so in both cases the adapter keeps its previous data.
		ApiUtil.getIns().getSettingItemList(new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object reqData) {
				try {
					SettingItemListVO vo = new SettingItemListVO(response);
					if (mMenuAdapter != null) {
						// setData already calls notifyDataSetChanged, so the call below repeats
						// it.
						mMenuAdapter.setData(vo);
						mMenuAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState connectState, String responsCode, String message, Object reqData) {
			}
		});
	}

	public void startActivityPersonalInfoActivityForResult()
	{
		NClickUtil.nclick("tw.Other.Profile", "", "", "");
		final Intent  intent = new Intent(mContext, PersonalInfoActivity.class);
		// The result comes back to the host activity under DRAWER_REQUEST_CODE.
		ActivityUtil.startActivityForResult((Activity)mContext, intent, RequestResultCode.DRAWER_REQUEST_CODE);
	}

	private void muneItemstartActivity(Class<?> TargetClass){
	    // Activities are compared by simple class name. When the target is already showing, the
	    // drawer is just closed, which requires the host to be a BaseDrawerActivity.
	    if(mContext == null ){
	        return;
        }
		//すでに表示してたらリクエストしないで閉じるだけ。
		if (mContext.getClass().getSimpleName().equals(TargetClass.getSimpleName())){
			((BaseDrawerActivity)mContext).closeDrawers();
			// Each branch below chooses its own request code or extras. Registration uses mode 30
			// as both the extra and the request code, and Setting returns under
			// DRAWER_REQUEST_CODE_TO_SETTING.
			return;	
		}
		
		if(TargetClass == LoginActivity.class){
			ActivityUtil.startActivityLoginForResult((Activity)mContext, RequestResultCode.DRAWER_REQUEST_CODE);
		}else if (TargetClass == SettingActivity.class){
            final Intent  intent = new Intent(mContext, TargetClass);
            // CLEAR_TOP removes activities above an existing SettingActivity instead of stacking a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity)mContext).startActivityForResult(intent, RequestResultCode.DRAWER_REQUEST_CODE_TO_SETTING);
		}else if (TargetClass == RegistrationActivity.class){
			Intent  intent = new Intent(mContext, RegistrationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ACTIVATE_MODE", 30);
			((Activity)mContext).startActivityForResult(intent, 30);
		}else if (TargetClass == AccountSettingActivity.class){
			Intent  intent = new Intent(mContext, TargetClass);
			ActivityUtil.startActivityForResult((Activity)mContext, intent, 3);
		}else if(TargetClass == ArticleListDownLoadListActivity.class){
			// The is_navigation_drawer extra tells the download list that it was opened from the
			// drawer.
			Intent intent = new Intent(getContext(), TargetClass);
			intent.putExtra("is_navigation_drawer", true);
			ActivityUtil.startActivityForResult((Activity) getContext(), intent, RequestResultCode.DRAWER_REQUEST_CODE);
		}else{
			Intent  intent = new Intent(mContext, TargetClass);
			ActivityUtil.startActivityForResult((Activity)mContext, intent, RequestResultCode.DRAWER_REQUEST_CODE);
		}
	}

	/**
	 * Formats GlobalInfoUser.totalCoinCnt with StringUtil.getNumberFormatString. A formatting
	 * failure is printed and leaves the previous text.
	 */
	public void initCoin() {
		try {
			if (mTvCoin != null) {
				final String totalCoinText = StringUtil.getNumberFormatString(GlobalInfoUser.totalCoinCnt);
				mTvCoin.setText(totalCoinText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initPoint() {
	    try {
	        if (mTvPoint != null) {
	            mTvPoint.setText(StringUtil.getNumberFormatString(GlobalInfoUser.pointCnt));
            }
	        if (mTvFreePoint != null) {
	            // The free count is formatted first, then substituted into the free_cnt_text
	            // template.
	            String freeTPoint = getResources().getString(R.string.free_cnt_text, StringUtil.getNumberFormatString(GlobalInfoUser.freeCoinCnt));
	            mTvFreePoint.setText(freeTPoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void clearNew(String key){
		// Stores the current local time under the given key in the setting.dat preferences.
		// viewLayout passes the same keys to DrasaviaUtil.isNewFlg when deciding whether to show
		// the notification dot.
		CharSequence dateStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setString(key, dateStr.toString()).save();
	}

	public void selectMenuItem(MenuList menuitem, View view){
		// The tag is the MenuListItemWrapper that fillComment set, so this works only for
		// fixed-menu rows.
		final MenuListAdapter.MenuListItemWrapper viewWrap = (MenuListAdapter.MenuListItemWrapper) view.getTag();

        // DIVIDER has a null area, so nothing is logged for it.
        if(menuitem.lcsArea != null){
            NClickUtil.nclick(menuitem.lcsArea, "", "", "");
        }
		switch (menuitem) {
			// Only switches the tab when the host is MainActivity. Either way it returns without
			// starting BookshelfMainActivity.
			case BOOKSHELFG:
				if(getContext() instanceof MainActivity){
					((MainActivity)getContext()).goBookshelf();
				}
				return;
			case INBOX:
				// Records the visit and hides the dot at once, then falls through to start the
				// activity.
				clearNew("drawerinbox");
				viewWrap.setNotifyVisible(false);
				break;
			case NOTICE:
				clearNew("drawernotice");
                viewWrap.setNotifyVisible(false);
				break;
			case LIMIT_LIST:
				// LIMIT_LIST shares PurchaseHistActivity with COIN_HIST and is told apart only by
				// viewtype=true. It returns early, so it skips the same-activity check in
				// muneItemstartActivity.
				final Intent  intent = new Intent(getContext(), PurchaseHistActivity.class);
				intent.putExtra("viewtype", true);
				ActivityUtil.startActivity(getContext(), intent);
				return;
			default:
				break;
		}

		if(menuitem.clsTarget != null){
		    muneItemstartActivity(menuitem.clsTarget);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(!DrasaviaUtil.enableClickFastCheck()) return;

		// Clicks on the profile header, which is position 0, are dropped here.
		if (position < mDrawerList.getHeaderViewsCount()) {
            return;
        }
	    // Converts the list position to an adapter position. This assumes exactly one header.
	    position = position - 1;
		final MenuListAdapter.MenuItem menuitem = mMenuAdapter.getItem(position);
		if(menuitem.dataMenu != null){
			selectMenuItem(menuitem.dataMenu, v);
		}else if(menuitem.dataOuter != null){
			if(menuitem.dataOuter.memo3 != null && menuitem.dataOuter.memo3.startsWith("drasavia://")){
				ActivityUtil.startUrlScheme(getContext(), menuitem.dataOuter.memo3);
			}else if (menuitem.dataOuter.bannerLink1 != null && menuitem.dataOuter.bannerLink1.startsWith("drasavia://"))
			{
				ActivityUtil.startUrlScheme(getContext(), menuitem.dataOuter.bannerLink1);
			}else{
				UrlSchemeUtil.parse(getContext(), menuitem.dataOuter.memo3);
				// The area name carries the adjusted position: the first banner sits at list
				// position 14 (header plus 13 menu rows) and is logged as "tw.Other.drasaviaApps13".
				NClickUtil.nclick("tw.Other.drasaviaApps" + position, "", "", "");
				// The same memo3 + "execute" URI is checked in viewLayout to choose the download
				// icon. When the check fails here, bannerLink1 is opened in a browser instead.
				final Uri START_URL = Uri.parse(menuitem.dataOuter.memo3 + "execute");
				final Intent intent = new Intent(Intent.ACTION_VIEW, START_URL);
				if(ActivityUtil.isIntentRecieve(intent)){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}else{
					ActivityUtil.startActivityBrowser(getContext(), menuitem.dataOuter.bannerLink1);
				}
			}
		}
	}

	@Override
	public void onEventListener(String actionName, Object obj) {
		// Any point-count change broadcast under this name refreshes the header profile, points
		// and coins.
		if(TextUtils.equals("settingpointcountforuserinfo", actionName)){
			reloadData();
		}
	}

	/**
	 * Static, so it keeps no reference to DrawerView. Its positions run through the 13 fixed
	 * MenuList rows first, then through the banners.
	 */
	private static class MenuListAdapter extends BaseAdapter{

	    SettingItemListVO mSettingItemListVO = null;
	    private MenuListItemWrapper mGachaMenuView = null;
	    private Context mContext;

	    MenuListAdapter(Context mContext){
			this.mContext = mContext;
			notifyDataSetChanged();
		}
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	// A view is inflated for every call and convertView is never reused, so each row's tag
	    	// wrapper matches its own layout.
	    	MenuItem menuitem = getItem(position);
	    	View view = null;
	    	if(menuitem.dataMenu != null){
	    		view = View.inflate(mContext.getApplicationContext(), R.layout.common_nav_drawer_row, null);
	    	}else if(menuitem.dataOuter != null){
	    		view = View.inflate(mContext.getApplicationContext(), R.layout.applist_cell_layout, null);
	    	}
	    	
	    	// Layout and binding errors are printed and swallowed, so the row is still returned,
	    	// possibly half-filled.
	    	try {
	    		fillComment(position, view);
			}catch (Exception e){
				e.printStackTrace();
			}
	    	
	    	// このメニューを表示しようとしている時はselectに設定
	    	if(menuitem.dataMenu != null && menuitem.dataMenu.clsTarget != null && menuitem.dataMenu.clsTarget.isInstance(mContext)){
	    		// Marks the current screen's row. Both COIN_HIST and LIMIT_LIST target
	    		// PurchaseHistActivity, so both are marked there.
	    		if(view != null){
	    			MenuListItemWrapper itemView = (MenuListItemWrapper) view.getTag();
					view.setBackgroundColor(DrasaviaUtil.getResColor(mContext, R.color.g_94));
	    			if(itemView != null) {
						itemView.mTitle.setTextColor(DrasaviaUtil.getResColor(mContext, R.color.primary));
						itemView.mIcos.setImageResource(menuitem.dataMenu.idResImgSelected);
					}
	    		}
	    	}
	    	return view;
		}

	    void fillComment(int position, View parent){
	    	if(parent == null ){
	    	    return;
            }
	    	
			MenuItem menuitem = getItem(position);
			if(menuitem.dataMenu != null){
				// A fresh wrapper is created and set as the tag each time; selectMenuItem reads it
				// back through view.getTag.
				MenuListItemWrapper viewWrap = new MenuListItemWrapper(parent);
				parent.setTag(viewWrap);

	    		// ユーザー状態の変更
				if(GlobalInfoUser.isGuest){
					// ログアウト状態
					switch (menuitem.dataMenu.type) {
						case TYPE_1:
						case TYPE_3:
							viewLayout(viewWrap, menuitem.dataMenu);
							break;
						// Guests do not see TYPE_2 rows (comment history). Hiding both the content
						// and the divider leaves the row with no visible content.
						case TYPE_2:
							viewWrap.mMenuContents.setVisibility(View.GONE);
							viewWrap.mDivider.setVisibility(View.GONE);
							break;
					}
				}else{
					// ログイン状態
					switch (menuitem.dataMenu.type) {
						case TYPE_1:
						case TYPE_2:
							viewLayout(viewWrap, menuitem.dataMenu);
							break;
						// Logged-in users do not see TYPE_3 rows (sign-up and login).
						case TYPE_3:
							viewWrap.mMenuContents.setVisibility(View.GONE);
							viewWrap.mDivider.setVisibility(View.GONE);
							break;
					}
				}
			}else if(menuitem.dataOuter != null){
				OuterListItemWrapper viewWrap = new OuterListItemWrapper(parent);
				parent.setTag(viewWrap);
				viewLayout(viewWrap, menuitem.dataOuter);
			}
		}

		void viewLayout(MenuListItemWrapper viewWrap, MenuList data){
			// DIVIDER rows show only the divider line. Because the divider is not clickable, the
			// click is not consumed by it.
			if(data == MenuList.DIVIDER){
				viewWrap.mMenuContents.setVisibility(View.GONE);
				viewWrap.mDivider.setVisibility(View.VISIBLE);
				viewWrap.mDivider.setClickable(false);
			}else{
				viewWrap.mMenuContents.setVisibility(View.VISIBLE);
				// NOTICE and ABOUT use transparent_bg as their icon, which means they have no
				// icon, so the image view is removed from the layout.
				if(data.idResImgNormal == R.drawable.transparent_bg){
					viewWrap.mIcos.setVisibility(View.GONE);
				}else{
					viewWrap.mIcos.setImageResource(data.idResImgNormal);
				}
				viewWrap.mTitle.setText(data.idResStrName);
				viewWrap.mDivider.setVisibility(View.GONE);
			}

			// Until initData has loaded the setting list, the notification dot stays hidden on
			// every row.
			if(mSettingItemListVO != null){
				switch (data) {
					case INBOX:
						// Compares the server's latest message date with the time that clearNew
						// stored under drawerinbox when the row was last tapped.
						if(DrasaviaUtil.isNewFlg(mSettingItemListVO.messageLastDistDt, "drawerinbox")){
							viewWrap.mNotify.setVisibility(View.VISIBLE);
						}else{
							viewWrap.mNotify.setVisibility(View.GONE);	
						}
						break;
					case NOTICE:
						if(DrasaviaUtil.isNewFlg(mSettingItemListVO.noticeMaxDispStartDt, "drawernotice")){
							viewWrap.mNotify.setVisibility(View.VISIBLE);
						}else{
							viewWrap.mNotify.setVisibility(View.GONE);
						}
						break;
				}
			}else{
				if(viewWrap.mNotify != null){
					viewWrap.mNotify.setVisibility(View.GONE);
				}
			}
		}

		void viewLayout(OuterListItemWrapper viewWrap, SettingItemVO data){
			// memo holds the title and memo2 the description, while memo3 is the app link that the
			// intent check below uses.
			DefaultImageLoader.getInstance().displayImage(data.bannerImgUrl, viewWrap.mImageView);
			viewWrap.mTitleTextView.setText(data.memo);
			viewWrap.mDescTextView.setText(data.memo2);
			final Uri START_URL = Uri.parse(data.memo3 + "execute");
			final Intent intent = new Intent(Intent.ACTION_VIEW, START_URL);
			// The download icon shows only when memo3 is present and isIntentRecieve rejects the
			// memo3 + "execute" intent.
			if(TextUtils.isEmpty(data.memo3) || ActivityUtil.isIntentRecieve(intent)){
				viewWrap.mDownloadIconView.setVisibility(View.INVISIBLE);
			}else{
				viewWrap.mDownloadIconView.setVisibility(View.VISIBLE);
			}
		}

		public void setData(SettingItemListVO mSettingItemListVO){
			this.mSettingItemListVO = mSettingItemListVO;
			notifyDataSetChanged();
	    }

	    @Override
		public int getCount() {
			// Example: with 2 banners, the count is 13 + 2 = 15 adapter rows, and the ListView
			// shows 16 rows with the header.
			int count = MenuList.size();
			if(mSettingItemListVO != null){
				count = count + mSettingItemListVO.getAppBannerCount();
			}
			return count;
		}

	    @Override
		public MenuItem getItem(int position) {
			// Positions 0 to 12 map to MenuList. Later positions are shifted by 13 into the banner
			// list, so position 14 gives banner 1.
			if(position < MenuList.size()){
				return new MenuItem(MenuList.get(position), null);
			}else{
				if(mSettingItemListVO != null){
					position = position - MenuList.size();
						if(position < mSettingItemListVO.getAppBannerCount()){
							return new MenuItem(null, mSettingItemListVO.getAppBannerItem(position));
					}else{
						// Out-of-range positions give an item with both fields null. getView then
						// inflates no view, and onItemClick takes neither branch.
						return new MenuItem(null, null);
					}
				}else{
					return new MenuItem(null, null);
				}
			}
		}

	    @Override
		public long getItemId(int position) {
			return 0;
		}

	    public void clear(){
	    }
		
	    /**
	     * Exactly one of the two fields is set for a real row: dataMenu for fixed rows, dataOuter
	     * for banners.
	     */
	    private static class MenuItem{
	    	MenuList dataMenu = null;
	    	SettingItemVO dataOuter = null;
	    	public MenuItem(MenuList dataMenu, SettingItemVO dataOuter){
                this.dataMenu = dataMenu;
	    		this.dataOuter = dataOuter;
	    	}
	    }

		/**
		 * Holds the views of common_nav_drawer_row. mTimerLayout and mTimer are null-checked
		 * before use; mNotify is not null-checked in setNotifyVisible.
		 */
		class MenuListItemWrapper {
			RelativeLayout mMenuContents;
			TextView mTitle;
			ImageView mIcos;
			ImageView mNotify;
			LinearLayout mTimerLayout;
			TextView mTimer;
			View mDivider;

			MenuListItemWrapper(View base) {
				mMenuContents = (RelativeLayout) base.findViewById(R.id.menu_contents);
				mTitle = (TextView) base.findViewById(R.id.nav_menu_item_text);
				mIcos = (ImageView) base.findViewById(R.id.nav_menu_item_icon);
				mNotify = (ImageView)base.findViewById(R.id.nav_menu_notification_icon);
				mTimerLayout = (LinearLayout)base.findViewById(R.id.nav_menu_layout_timer);
				mTimer =(TextView)base.findViewById(R.id.nav_menu_timer);
				mDivider = base.findViewById(R.id.nav_menu_divider);
			}
			
			public void setNotifyVisible(boolean show){
				mNotify.setVisibility(show ? View.VISIBLE : View.GONE);
			}
			
			public void setTimerVisible(boolean show){
				if(mTimerLayout != null ){
					mTimerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
			
			public void setTime(String time){
				if(mTimer != null) mTimer.setText(time);
			}
		}


		/**
		 * Holds the views of applist_cell_layout and is filled by the SettingItemVO overload of
		 * viewLayout.
		 */
		class OuterListItemWrapper{
			ImageView mImageView;
			TextView mTitleTextView;
			TextView mDescTextView;
			ImageView mDownloadIconView;

			OuterListItemWrapper(View v) {
				mImageView = (ImageView)v.findViewById(R.id.appbanner_image);
				mTitleTextView = (TextView)v.findViewById(R.id.appbanner_title);
				mDescTextView = (TextView)v.findViewById(R.id.appbanner_desc);
				mDownloadIconView = (ImageView)v.findViewById(R.id.appbanner_download);
			}
		}
	}
}
