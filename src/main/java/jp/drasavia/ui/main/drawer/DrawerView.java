/*
 * Builds a navigation drawer: a ListView whose header shows either login and sign-up buttons or
 * the logged-in profile, whose rows come from resource arrays through DrawerAdapter, and whose
 * footer holds app banners fetched by AccountApi.requestAppList. A row tap goes onItemClick →
 * onMenuItemSelected → launchScreen. Screens started for a result use request codes 100, 101 and
 * 30, and the host activity must pass results to onActivityResultCode so updateLoginState can
 * redraw the header and rows. The global flags AppConfig.isLogin and AppConfig.isLowMode decide
 * which header and rows appear. Dismissal timestamps saved in setting.dat are compared with the
 * app list's updateTime to show row badges. The context is cast to Activity throughout, so the
 * view must live in one.
 */
package jp.drasavia.ui.main.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.OtherUtil;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.common.Preferences;
import jp.drasavia.common.Refresher;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.UserInfo;
import jp.drasavia.data.AppItem;
import jp.drasavia.data.AppListData;
import jp.drasavia.ui.detailview.image.DetailImageLoader;
import jp.drasavia.ui.download.activity.ArticleListDownLoadListActivity;
import jp.drasavia.ui.notice.DashboardActivity;
import jp.drasavia.ui.setting.AboutDrasaviaActivity;
import jp.drasavia.ui.setting.LoginActivity;
import jp.drasavia.ui.setting.PersonalInfoGeneralListActivity;
import jp.drasavia.ui.setting.RegistrationActivity;
import jp.drasavia.ui.setting.SettingActivity;
import jp.drasavia.ui.wishevent.image.ImageLoader;

import tw.drasavia.R;

public class DrawerView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	Context context;
	LayoutInflater inflater;
	ListView listView;
	View headerView;
	DrawerAdapter adapter;
	RelativeLayout logoutLayout;
	LinearLayout loginLayout;
	private LinearLayout headerLoginLayout;
	private LinearLayout footerLayout;
	/**
	 * When true, the host activity is finished after any menu row is handled; set through
	 * setOnFinishMode.
	 */
	private boolean finishOnItemClick = false;
	public DrawerView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.initViews();
	}

	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.initViews();
	}
	
	/**
	 * Maps a screen class to how it is opened. Login, settings and registration use request codes
	 * 100, 101 and 30, which onActivityResultCode checks. The other listed screens are started
	 * without a result. A class not listed here does nothing.
	 */
	private void launchScreen(Class<?> screen){
		if( screen == LoginActivity.class ){
			Navigator.startLoginActivity((Activity) context, 100);
			TrackingLogger.send(
					"tw.Other.Login", "", "",
					"");
		}
		else if( screen == SettingActivity.class ){
			Intent intent = new Intent(context, screen);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			((Activity)context).startActivityForResult( intent, 101 );
		}
		else if( screen == RegistrationActivity.class ){
			Intent intent = new Intent((Activity) context, RegistrationActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.putExtra("ACTIVATE_MODE", 30);
			((Activity)context).startActivityForResult(intent, 30);
		}
		else if ( screen == ArticleListDownLoadListActivity.class ){
			Navigator.startActivity( context, ArticleListDownLoadListActivity.class );
		}
		else if ( screen == DashboardActivity.class ){
			Navigator.startActivity( context, DashboardActivity.class );
		}
		else if ( screen == AboutDrasaviaActivity.class ){
			Navigator.startActivity( context, AboutDrasaviaActivity.class );
		}
	}
	
	/**
	 * Stores the current time under key in setting.dat. The pattern is the same one
	 * shouldShowBadge parses, so a later server time turns the badge back on.
	 */
	private void recordDismissal(String key){
		CharSequence timestamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance());
		Preferences.DeviceStorage settings = Preferences.DeviceStorage.open("setting.dat");
		settings.put(key, timestamp.toString()).commit();
	}

	/**
	 * Clears the footer first, so repeated loads replace the banners instead of adding to them.
	 * setData then lets rows recompute badges from the new updateTime.
	 */
	private void populateAppList(AppListData res){
		footerLayout.removeAllViews();
		for(int i=0; i<res.appList.size(); i++){
			AppItem item = res.appList.get(i);
			AppBannerCell cell = new AppBannerCell(context, i, item.imageUrl, item.title, item.description, item.scheme, item.appId);
			View view = cell.getView2();
			footerLayout.addView(view);
		}
		adapter.setData(res);
	}
	
	/**
	 * One footer banner row. It decides once, at construction, whether the linked app is present:
	 * it shows the download icon when the app is absent, and a tap either opens the app or its
	 * store page.
	 */
	public static class AppBannerCell{
		private Context context;
		private View rootView;
		private LinearLayout bannerLayout;
		private ImageView bannerImage;
		private TextView titleView;
		private TextView descView;
		private ImageView downloadIcon;

		public AppBannerCell(Context context, int tag, String imgSrc, String title, String desc, String schemeUrl, final String appStoreId){
			this.context = context;
			rootView = View.inflate( context, R.layout.applist_cell_layout, null);
			bannerLayout = (LinearLayout) rootView.findViewById( R.id.appbanner_image_layout );
			bannerImage = (ImageView) rootView.findViewById( R.id.appbanner_image );
			titleView = (TextView) rootView.findViewById( R.id.appbanner_title );
			descView = (TextView) rootView.findViewById( R.id.appbanner_desc );
			downloadIcon = (ImageView) rootView.findViewById( R.id.appbanner_download );
			
			DetailImageLoader imageLoader = DetailImageLoader.getInstance();
			imageLoader.displayImage(imgSrc, bannerImage);
			
			titleView.setText(title);
			descView.setText(desc);

			// The scheme plus "execute" forms the URI used both to test for the app and to launch
			// it.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl + "execute"));
			// Fixed at construction, so installing or removing the app later has no effect until
			// the footer is rebuilt.
			final boolean installed = Navigator.isActivityAvailable(intent);

			if(installed){
				downloadIcon.setVisibility(View.INVISIBLE);
			}
			else{
				downloadIcon.setVisibility(View.VISIBLE);
			}

			bannerLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!OtherUtil.isClickAllowed()) {
						return;
					}
					if (installed) {
						// NEW_TASK lets the start work from whatever context was passed in,
						// including a non-Activity one.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						 Navigator.openStorePage(context, appStoreId);
					}
				}
			});
		}
		
		public View getView2(){
			return rootView;
		}
	}

	public void initViews(){
		// Inflated into this FrameLayout. Header and footer are detached views that the list adds
		// below.
		View view = inflater.inflate(R.layout.common_drawer_view_layout, this);
		listView = (ListView)view.findViewById(R.id.left_drawer);
		headerView = inflater.inflate(R.layout.common_nav_header, null);
		headerLoginLayout = (LinearLayout)headerView.findViewById(R.id.login_layout);
		footerLayout = (LinearLayout)inflater.inflate(R.layout.common_nav_footer_layout, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		// Exactly one header is added, and onItemClick depends on that.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerLayout);
		listView.setOnItemClickListener(this);
		// Starts with no app data, so no badges are set until loadAppList succeeds.
		adapter = new DrawerAdapter(context, R.layout.common_nav_drawer_row, null);
		listView.setAdapter(adapter);
		updateLoginState();
	}

	/**
	 * A RESULT_OK from any listed request code redraws the header and rows. Any other code, or a
	 * non-OK result, leaves the drawer unchanged.
	 */
	public void onActivityResultCode(int requestCode, int resultCode){
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 100){
				updateLoginState();
			}
			else if(requestCode == 101){
				updateLoginState();
			}
			else if(requestCode == 30){
				updateLoginState();
			}
			else if(requestCode == 3){
				updateLoginState();
			}
		}
	}
	
	/**
	 * position is a menu index with the header already removed: 0 opens the download list, 1
	 * settings, 2 the dashboard, and 3 about. Opening the dashboard also records the
	 * "drawernotice" dismissal. Other indexes do nothing.
	 */
	public void onMenuItemSelected(int position, View view){
		 DrawerAdapter.MenuItemHolder holder = (DrawerAdapter.MenuItemHolder)view.getTag();
		 switch (position) {
		 case 0:
		 		// トラッキング
				TrackingLogger.send("tw.Other.DLlist", "", "", "");

		 		launchScreen( ArticleListDownLoadListActivity.class );
		 		break;
		 case 1:
		 		launchScreen(SettingActivity.class);
		 		break;
		 case 2:

	 			// トラッキング
				TrackingLogger.send(
						"tw.Other.Info", "", "", "");
				
		 		recordDismissal("drawernotice");
		 		launchScreen(DashboardActivity.class);
		 		break;
		 case 3:
		 		// トラッキング
				TrackingLogger.send(
						"tw.Other.About", "", "", "");

		 		launchScreen( AboutDrasaviaActivity.class );
		 		break;
		}
	}
	/**
	 * A failure is ignored and the footer keeps its current banners. An exception while populating
	 * is printed and swallowed, which can leave the footer only partly filled.
	 */
	public void loadAppList(){
		AccountApi.requestAppList(new ApiCallbacks.AppListCallback() {

			@Override
			public void onFailure(String errCode) {
			}

			@Override
			public void onSuccess(AppListData res) {
				try{
					populateAppList(res);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	public void openProfile(){
		// トラッキング
		TrackingLogger.send(
				"tw.Other.Profile", "", "", "");
		Intent intent = new Intent(context, PersonalInfoGeneralListActivity.class);
		// Reuses request code 100, so an OK result from the profile screen also triggers
		// updateLoginState.
		Navigator.startActivityForResult((Activity)context,intent, 100);
	}

	public void updateLoginState(){
		// Rows are reloaded first because which of them show depends on AppConfig.isLogin.
		adapter.reloadMenuItems();
		if(AppConfig.isLogin) {
			logoutLayout = (RelativeLayout)headerView.findViewById(R.id.logout_layout);
			logoutLayout.setVisibility(View.GONE);
			loginLayout = (LinearLayout)headerView.findViewById(R.id.login_layout);
			loginLayout.setVisibility(View.VISIBLE);
			ImageView imgProfile = (ImageView)headerView.findViewById(R.id.login_profile_image_view);
			ImageLoader.getInstance().displayImage(UserInfo.getProfileImageUrl(), imgProfile);
			imgProfile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!OtherUtil.isClickAllowed()) {
						return;
					}
					openProfile();
				}
			});

			TextView txtUserNickname = (TextView) headerView.findViewById(R.id.ect_user_nickname_text_view);
			txtUserNickname.setText(UserInfo.nickname);

			// headerLoginLayout is the same login_layout view shown above, so a tap anywhere in it
			// opens the profile. Listeners are set again on each call and replace the earlier
			// ones.
			headerLoginLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!OtherUtil.isClickAllowed()) {
						return;
					}
					// トラッキング
					TrackingLogger.send(
							"tw.Other.Profile", "", "", "");
					Intent intent = new Intent(context, PersonalInfoGeneralListActivity.class);
					Navigator.startActivityForResult((Activity)context,intent,
							100);
				}
			});

			Refresher.instance.refresh(true, 0);
		}
		else{
			// Logged out: the login and sign-up buttons are shown instead of the profile.
			logoutLayout = (RelativeLayout)headerView.findViewById(R.id.logout_layout);
			logoutLayout.setVisibility(View.VISIBLE);
			loginLayout = (LinearLayout)headerView.findViewById(R.id.login_layout);
			loginLayout.setVisibility(View.GONE);
			TextView txtLogin = (TextView)headerView.findViewById(R.id.drawer_login_button);
			TextView txtSignIn = (TextView)headerView.findViewById(R.id.drawer_sign_button);
			
			txtLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!OtherUtil.isClickAllowed()){
						return;
					}
					launchScreen(LoginActivity.class);
				}
			});
			txtSignIn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!OtherUtil.isClickAllowed()){
						return;
					}
					launchScreen(RegistrationActivity.class);
				}
			});
		}
	}
	
	public void setOnFinishMode(boolean mode){
		finishOnItemClick = mode;
	}
	
	@Override
	public void onClick(View v) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(!OtherUtil.isClickAllowed()){
			return;
		}
		// Skips header taps and subtracts the single header. For example, list position 1 becomes
		// menu index 0, the download list.
		if (position >= listView.getHeaderViewsCount()) {
			onMenuItemSelected(position - 1, v);
			if(finishOnItemClick){
				((Activity)context).finish();
			}
		}
	}
	
	/**
	 * Supplies the menu rows. Titles and icons come from either the full or the low-mode resource
	 * arrays. necessitylogin hides some rows when logged out, and appData drives the badges.
	 */
	public static class DrawerAdapter extends BaseAdapter {
		private Context context;
		/**
		 * One map per row holding name, icon and necessitylogin. getCount uses titles, not this
		 * list.
		 */
		public List<HashMap> List;
		private int layoutRes;
		private String[] titles;
		private int[] iconIds;
		public AppListData appData;
		
		public DrawerAdapter(Context context, int layoutRes, AppListData appData){
			this.context = context;
			this.layoutRes = layoutRes;
			this.appData = appData;
			reloadMenuItems();
		}
		
		/**
		 * Returns true when the server time is present and either nothing is stored under key or
		 * the server time is later than the stored one. Equal times, an empty server time or a
		 * parse error give false.
		 */
		private boolean shouldShowBadge(String time, String key){
			try{
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd kk:mm:ss");
				if(time==null || "".equals(time)){
					return false;
				}
				Date serverDate = formatter.parse(time);
				Preferences.DeviceStorage settings = Preferences.DeviceStorage.open("setting.dat");
				String lastDate = settings.getString(key, null);
				if(lastDate==null || "".equals(lastDate)){
					return true;
				}
				Date localDate = formatter.parse(lastDate);
				if(serverDate.after(localDate)){
					return true;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * The loop runs over the icon array and indexes titles and necessitylogin with the same i,
		 * so those arrays must be at least as long as the icon array.
		 */
		public void reloadMenuItems(){
			TypedArray mIcons;
			
			if ( !AppConfig.isLowMode ){
				this.titles = context.getResources().getStringArray(R.array.menu_items);
				mIcons = context.getResources().obtainTypedArray(R.array.menu_icons);
			}
			else{
				this.titles = context.getResources().getStringArray(R.array.menu_items_low);
				mIcons = context.getResources().obtainTypedArray(R.array.menu_icons_low);
			}
			iconIds = new int[mIcons.length()];
			this.List = new ArrayList<HashMap>();
			for (int i = 0; i < iconIds.length; i++) {
				HashMap map = new HashMap();
				iconIds[i] = mIcons.getResourceId(i, 0);
				map.put("name",titles[i]);
				map.put("icon", iconIds[i]);
				map.put("necessitylogin", context.getResources().getIntArray(R.array.necessitylogin)[i]);
				this.List.add(map);
			}
			mIcons.recycle();
			notifyDataSetChanged();
		}
		
		/**
		 * Binds the row rather than reacting to a click. When logged out, necessitylogin 1 hides
		 * the row's content and divider, 0 binds it normally, and any other value leaves the view
		 * as it was. When logged in, every row is bound.
		 */
		public void handleItemClick(int position, View v){
			MenuItemHolder holder = (MenuItemHolder)v.getTag();
			
			if ( List != null && List.size() >= 1 ){
				
				if ( !AppConfig.isLogin ){
					switch( (Integer)List.get(position).get("necessitylogin") ){
						case 0 :
							bindMenuItem(holder, position);
							break;
						case 1 :
							holder.contents.setVisibility(v.GONE);
							holder.divider.setVisibility(v.GONE);
							break;
					}
				}
				else{
					bindMenuItem(holder, position);
				}
			}
		}
		
		public void setData(AppListData appData){
			this.appData = appData;
			notifyDataSetChanged();
		}
		
		/**
		 * Cached in each row view's tag by getView, so recycled rows skip the findViewById
		 * lookups.
		 */
		public class MenuItemHolder {
			RelativeLayout contents;
			public TextView titleView;
			public ImageView iconView;
			public ImageView badgeView;
			public View divider;
			public MenuItemHolder(View v){
				contents = (RelativeLayout) v.findViewById(R.id.menu_contents);
				titleView = (TextView) v.findViewById(R.id.nav_menu_item_text);
				iconView = (ImageView) v.findViewById(R.id.nav_menu_item_icon);
				badgeView = (ImageView) v.findViewById(R.id.nav_menu_notification_icon);
				divider = (View) v.findViewById(R.id.nav_menu_divider);
			}
		}

		/**
		 * Each branch sets visibility on content, icon and divider again. This restores a recycled
		 * view that handleItemClick hid for an earlier position.
		 */
		public void bindMenuItem(MenuItemHolder holder, int position){
			// An empty title marks a separator row: only the divider shows, and it takes no
			// clicks.
			if("".equals(titles[position])){
				holder.contents.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setClickable(false);
			}
			else{
				holder.contents.setVisibility(View.VISIBLE);
				// The transparent_bg placeholder icon and low mode both hide the icon.
				if(iconIds[position] == R.drawable.transparent_bg || AppConfig.isLowMode){
					holder.iconView.setVisibility(View.GONE);
				}
				else{
					holder.iconView.setVisibility(View.VISIBLE);
					holder.iconView.setImageResource(iconIds[position]);
				}
				holder.titleView.setText(titles[position]);
				holder.divider.setVisibility(View.GONE);
			}

			// Badges are set only with app data and outside low mode. Position 5 uses the
			// "drawernotice" time and 7 uses "drawershop". Otherwise badge visibility is left as
			// the layout or a previous binding set it.
			if(this.appData!=null && !AppConfig.isLowMode){
				switch(position){
					case 5:
							if(shouldShowBadge(this.appData.updateTime, "drawernotice")){
								holder.badgeView.setVisibility(View.VISIBLE);
							}
							else{
								holder.badgeView.setVisibility(View.GONE);
							}
							break;
					case 6:
							holder.badgeView.setVisibility(View.GONE);
							break;
					case 7:
							if(shouldShowBadge(this.appData.updateTime, "drawershop")){
								holder.badgeView.setVisibility(View.VISIBLE);
							}
							else{
								holder.badgeView.setVisibility(View.GONE);
							}
							break;
					default:
							holder.badgeView.setVisibility(View.GONE);
							break;
				}
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if(v == null){
				v = View.inflate(context.getApplicationContext(), layoutRes, null);
				v.setTag(new MenuItemHolder(v));
				v.setClickable(false);//タッチ無効にする
			}
			// A failure while binding is printed, and the row is returned as it stands.
			try {
				handleItemClick(position,v);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}
}
