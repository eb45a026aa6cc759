package jp.drasavia.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.Logger;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.ToastUtil;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.data.AppPrefs.AnalyticsLogger;
import jp.drasavia.data.AppPrefs.EventListener;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.core.UserInfo;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.ui.detailview.image.ImageLoader2;
import jp.drasavia.ui.main.drawer.DrawerView;

import tw.drasavia.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, EventListener, DrasaviaCheckBox.CheckedChangeListener{

	private LinearLayout profileLayout;
	private ImageView profileImageView;
	private TextView profileNameView;
	private TextView cacheClearTitle;

	private RelativeLayout registerMailLayout;
	private RelativeLayout userInfoLayout;
	private LinearLayout userInfoDivider;
	private RelativeLayout lowpicLayout;
	private DrasaviaCheckBox lowpicCheckBox;
	private RelativeLayout cacheClearLayout;
	private RelativeLayout shareLayout;
	private TextView registerTitle;
	private RelativeLayout progressLayout;
	private DrawerLayout drawerLayout;
	private DrawerView drawerView;
	private boolean deleteCancelled = false;
	private boolean lowpicReady = false;

	private void setupViews() {

		setContentView(R.layout.setting_menu);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerView = (DrawerView)findViewById(R.id.drawer_view);
		drawerView.updateLoginState();

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("設定");
		mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(mToolbar);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		actionBar.setTitle(getResources().getString(R.string.pages_setting));
		actionBar.setDisplayHomeAsUpEnabled(true);

		this.profileLayout = (LinearLayout)findViewById(R.id.profile_layout);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.icon_layout);
		profileImageView = (ImageView)layout.findViewById(R.id.profile_image_view);
		profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.startActivity(SettingActivity.this, PersonalInfoGeneralListActivity.class);
			}
		});

		this.profileNameView = (TextView)findViewById(R.id.profile_name);

		this.registerMailLayout = (RelativeLayout)findViewById(R.id.register_mail_layout);
		this.registerMailLayout.setOnClickListener(this);
		this.userInfoLayout = (RelativeLayout)findViewById(R.id.user_info_layout);
		this.userInfoDivider = (LinearLayout)findViewById(R.id.user_info_divider);

		this.lowpicLayout = (RelativeLayout)findViewById(R.id.lowpic_layout);
		this.lowpicLayout.setOnClickListener(this);
		this.lowpicCheckBox = (DrasaviaCheckBox)findViewById(R.id.btn_lowpic);
		this.lowpicCheckBox.setOncheckListener(this);
		// lowpicReady starts false only when low-picture mode is already on. If setChecked below
		// reports through onLowpicChanged, that first callback then shows no toast, and the
		// callback itself sets lowpicReady to true.
		this.lowpicReady = !AppConfig.lowPictureMode;
		if(AppConfig.lowPictureMode){
			lowpicCheckBox.setChecked(AppConfig.lowPictureMode);
		}
		this.cacheClearLayout = (RelativeLayout)findViewById(R.id.cacheclear_layout);
		this.cacheClearLayout.setOnClickListener(this);
		this.cacheClearTitle = (TextView)findViewById(R.id.cacheclear_title);
		this.shareLayout = (RelativeLayout)findViewById(R.id.share_layout);
		this.shareLayout.setOnClickListener(this);
		this.registerTitle = (TextView)findViewById(R.id.register_title);
		this.progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
		this.progressLayout.setVisibility(View.GONE);
		setProgressBarIndeterminateVisibility(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		AnalyticsLogger.addListener("login",this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		AnalyticsLogger.removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshProfile();
		drawerView.loadAppList();
	}

	/**
	 * Deletes only the direct children of dir. File.delete fails on a non-empty subdirectory, so
	 * nested content stays. If listFiles returns null (missing dir or not a directory), nothing is
	 * deleted, not even dir.
	 */
	private void clearDirectory(File dir, boolean delete){
		File[] fileList = dir.listFiles();
		if(fileList != null){
			for (File file : fileList) {
				// Cancellation is checked between files. A cancelled run stops midway and never
				// removes dir itself.
				if(deleteCancelled) return;
				file.delete();
			}
			if(delete){
				dir.delete();
			}
		}
	}
	private void clearExternalCacheDir(String path) {
		File deldir = new File(this.getApplicationContext().getExternalCacheDir(), path);
		Logger.debug("deletedir: " + deldir.getPath());
		clearDirectory(deldir, false);
	}
	private void clearImageCacheDir(String path) {
    	// The directory comes from this call, not from getExternalCacheDir. Unlike the external
    	// variant, the directory itself is removed once emptied.
    	File deldir = com.b.a.c.e.a(getApplicationContext(), path);
    	Logger.debug("deletedir: " + deldir.getPath());
    	clearDirectory(deldir, true);
	}

	private void clearCache() {
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

    		CacheDeleteProgressDialog progressDialog = new CacheDeleteProgressDialog();

			@Override
			protected Void doInBackground(Void... params) {
				// Subdirectories are cleared and removed before "drasavia" itself, so they are
				// already gone when its children are listed.
				clearImageCacheDir("drasavia/list");
				clearImageCacheDir("drasavia/detail");
				clearImageCacheDir("drasavia/image");
				clearImageCacheDir("drasavia");
				clearImageCacheDir("drasavia/animation");
				clearExternalCacheDir("drasavia/list");
				clearExternalCacheDir("drasavia/detail");
				clearExternalCacheDir("drasavia/image");
				clearExternalCacheDir("drasavia/animation");
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Reset on every run, otherwise a cancel from an earlier run would stop this one
				// at the first file.
				deleteCancelled = false;
				progressDialog.show(getSupportFragmentManager(), "cacheDelete");
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// After a cancel the dialog is not dismissed here and no completion toast is
				// shown.
				if(!deleteCancelled){
					progressDialog.dismiss();
					ToastUtil.show(getResources().getString(R.string.cacheclear_menu_complete));
				}
			}
		};
		task.execute((Void) null);
	}

	private void refreshProfile() {
		cacheClearTitle.setText(getString(R.string.cacheclear_menu_insize));
		// The profile area, the account title and the user-info row switch together between the
		// logged-in and logged-out layouts.
		if (AppConfig.isLoggedIn == true) {
			ImageLoader2.getInstance().displayImage(UserInfo.getUserProfileUrl(), profileImageView,
					new com.b.a.b.f.a_2() {
						@Override
						public void a(String imageUri, View view) {
						}
						@Override
						public void a(String imageUri, View view,
								Bitmap loadedImage) {
							// With a null bitmap or a fail reason the view falls back to the
							// bundled profile_icon, so it never stays blank.
							if (loadedImage == null) {
								profileImageView.setImageDrawable(getResources()
										.getDrawable(R.drawable.profile_icon));
							}
						}
						@Override
						public void b(String imageUri, View view) {
						}
						@Override
						public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
							profileImageView.setImageDrawable(getResources()
									.getDrawable(R.drawable.profile_icon));
						}
					});

			this.profileNameView.setText(UserInfo.nickname);

			this.profileLayout.setVisibility(View.VISIBLE);
			this.registerTitle.setText(R.string.acount_setting);

			this.userInfoLayout.setVisibility(View.VISIBLE);
			this.userInfoDivider.setVisibility(View.VISIBLE);
			// The click listener is attached only while logged in. When logged out the row is
			// GONE.
			userInfoLayout.setOnClickListener(this);

		} else {
			this.profileLayout.setVisibility(View.GONE);
			this.registerTitle.setText(R.string.login);
			this.userInfoLayout.setVisibility(View.GONE);
			this.userInfoDivider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLowpicChanged(boolean isChecked) {
		// A toast shows only after the first callback. The mode is persisted on every call,
		// including the initial one.
		if(isChecked && lowpicReady){
			ToastUtil.show(R.string.lowpic_message);
		}else if(!isChecked && lowpicReady){
			ToastUtil.show(R.string.lowpic_message_off);
		}
		AppConfig.setLowPictureMode(isChecked);
		lowpicReady = true;
	}

	/**
	 * Lets the clear-cache loop stop early. The flag is read between file deletions on the
	 * background thread.
	 */
	public void setDeleteCancelled(boolean value){
		deleteCancelled = value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the account-setting or login screen opened from onClick. A successful
		// result from it is passed on to this activity's caller. The drawer sees every result.
		if (resultCode == RESULT_OK && requestCode==3) {
			setResult(RESULT_OK, data);
		}
		drawerView.onActivityResultCode(requestCode, resultCode);
	}

	@Override
	public void onBackPressed() {
		// Leaving this screen always reports RESULT_OK, whatever changed.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_mail_layout:
			if (AppConfig.isLoggedIn == true) {
				Intent intent = new Intent(this, AccountSettingActivity.class);
				startActivityForResult(intent, 3);
			} else {
				// drasavia login
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("ACTIVATE_MODE", 1);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.user_info_layout:
			Navigator.startActivity(this, PersonalInfoGeneralListActivity.class);
			break;
		case R.id.lowpic_layout:
			// Flips relative to the stored AppConfig mode rather than the checkbox's own state.
			lowpicCheckBox.setChecked(AppConfig.lowPictureMode ? false : true);
			break;
		case R.id.cacheclear_layout:
	    	DialogBuilder.with((Context) this)
			.setTitle(getResources().getString(R.string.cacheclear_menu_dialog_title))
			.setMessage(getResources().getString(R.string.cacheclear_menu_dialog_msg))
			.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					clearCache();
				}
			})
			.show();
			break;

		case R.id.share_layout:
			TrackingLogger.sendEvent("tw.Config.ShareBT", "", "", "");

			DisplayUtil.share(this, "", 0, "", "", ServerUrls.getShareUrl(), "", DisplayUtil.ShareType.ALL, TrackingLogger.shareCategory);
			break;
		default:

		}

	}
	@Override
	public void onEventListener(String command, Object value) {
		Logger.info("onListenerGlobalInfoUser.getUserProfileUrl()=" + UserInfo.getUserProfileUrl());
		if (UserInfo.getUserProfileUrl() != null
				&& !"".equals(UserInfo.getUserProfileUrl())) {
			ImageLoader2.getInstance().displayImage(UserInfo.getUserProfileUrl(), profileImageView);
		} else {
			profileImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon));
		}
		this.profileNameView.setText(UserInfo.nickname);
		this.profileLayout.setVisibility(View.VISIBLE);

		this.registerTitle.setText(R.string.acount_setting);
		this.userInfoLayout.setVisibility(View.VISIBLE);
		this.userInfoDivider.setVisibility(View.VISIBLE);
		userInfoLayout.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean act = true;
		Logger.debug("onKeyDown:" + keyCode);
		// Search, menu and D-pad keys are consumed (act stays true) and never reach super.
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				Logger.debug("onKeyDown() !!");
				break;
			case KeyEvent.KEYCODE_BACK:
				Logger.debug("onKeyDown() !! : KEYCODE_BACK");
				// Back closes an open drawer first. Only with the drawer closed does it leave the
				// screen.
				if (drawerLayout.isDrawerOpen(drawerView)) {
					drawerLayout.closeDrawers();
				} else {
					act = false;
					onBackPressed();
				}
				break;
			// No break: HOME is logged and then handled by super like any other key.
			case KeyEvent.KEYCODE_HOME:
				Logger.debug("onKeyDown() !! : HOME BUTTON");
			default:
				act = super.onKeyDown(keyCode, event);
				break;
		}
		return act;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_OK);
				finish();

				break;
			default:
		}
		super.onOptionsItemSelected(item);
		// Always reports the item as handled, even for ids not matched above.
		return true;
	}
}
