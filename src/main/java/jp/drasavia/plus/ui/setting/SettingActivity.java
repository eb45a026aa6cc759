/*
 * Builds the settings screen inside a drawer activity and wires its rows to handlers for account
 * or login, personal info, low-picture mode, public push, cache clearing and sharing. Both toggles
 * save straight to the "setting.dat" preferences, and the screen reads them back to restore the
 * checkboxes. Cache clearing runs file deletions on an AsyncTask behind a progress dialog. A
 * shared deleteCancelled flag, raised through setDeleteCancelled, stops the deletion loop and
 * suppresses the completion toast. The profile area is redrawn from GlobalInfoUser on each resume
 * and on the "login" event, which the activity subscribes to in onCreate and drops in onDestroy.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.PreferenceValue;
import jp.drasavia.plus.ui.common.base.BaseDrawerActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.plus.ui.views.DrawerView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

public class SettingActivity extends BaseDrawerActivity implements View.OnClickListener, DrasaviaCheckBox.OnCheckListener{

	private LinearLayout profileLayout;
	private ImageView profileImageView;
	private TextView profileNameView;
	private TextView cacheClearTitle;

	private RelativeLayout registerMailLayout;
	private RelativeLayout userInfoLayout;
	private LinearLayout userInfoDivider;
	private RelativeLayout lowpicLayout;
	private DrasaviaCheckBox lowpicCheckBox;
	private DrasaviaCheckBox pushCheckBox;
	private RelativeLayout cacheClearLayout;
	private RelativeLayout shareLayout;
	private TextView registerTitle;
	private RelativeLayout progressLayout;
	private DrawerView drawerView;
	/**
	 * Set false at the start of each cache clear and set through setDeleteCancelled;
	 * clearDirectory polls it between files, and onPostExecute skips the dismissal and toast while
	 * it is true.
	 */
	private boolean deleteCancelled = false;
	/**
	 * Gates the toasts in onCheck; onCheck sets it true after every run, so only the first
	 * callback can be silent.
	 */
	private boolean lowpicReady = false;

	/**
	 * Looks up every view field the handlers and refreshProfile use, so it must run first;
	 * onCreate calls it right after super.onCreate.
	 */
	private void setupViews() {

		setContentView(R.layout.setting_menu);

		initDrawer(R.id.drawer_layout, R.id.drawer_view);
		drawerView = (DrawerView)findViewById(R.id.drawer_view);
		drawerView.reloadData();

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// This literal title is replaced by the action bar title set from R.string.pages_setting a
		// few lines below.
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
				ActivityUtil.startActivity(SettingActivity.this, new Intent(SettingActivity.this, PersonalInfoActivity.class));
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
		// reports through onCheck, that first callback then shows no toast, and the
		// callback itself sets lowpicReady to true.
		this.lowpicReady = !isLowPictureMode();
		if(isLowPictureMode()){
			lowpicCheckBox.setChecked(isLowPictureMode());
		}
		findViewById(R.id.push_layout).setOnClickListener(this);
		this.pushCheckBox = (DrasaviaCheckBox)findViewById(R.id.btn_push);
		// The stored value is applied before the listener is attached, so restoring it does not
		// write the preference back; later changes save each new state at once.
		this.pushCheckBox.setChecked(isPublicPush(), false);
		this.pushCheckBox.setOncheckListener(checked -> PreferenceManager.instance.pref("setting.dat").setBoolean(PreferenceValue.KEY_SETTING_PUBLIC_PUSH, checked).save());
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
		// Paired with the removal in onDestroy so the event manager stops calling onEventListener
		// once this activity is gone.
		EventManager.instance.addEventListener("login", this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		EventManager.instance.removeEventListener("login", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every resume so a login or account change made in a screen opened from here
		// shows on return.
		refreshProfile();
		drawerView.initData();
	}

	/**
	 * Deletes the direct entries of dir one by one and stops at the next entry once
	 * deleteCancelled is set, in which case dir itself is also left in place. A missing or
	 * unreadable directory gives a null list, and nothing happens. File.delete does not remove an
	 * entry that is a non-empty directory.
	 */
	private void clearDirectory(File dir, boolean delete){
		File[] fileList = dir.listFiles();
		if(fileList != null){
			for (File file : fileList) {
				if(deleteCancelled) return;
				file.delete();
			}
			if(delete){
				dir.delete();
			}
		}
	}
	/**
	 * Empties a folder under the app's external cache directory but keeps the folder itself.
	 */
	private void clearExternalCacheDir(String path) {
		File deldir = new File(this.getApplicationContext().getExternalCacheDir(), path);
		DebugUtil.v("deletedir: " + deldir.getPath());
		clearDirectory(deldir, false);
	}
	/**
	 * Resolves path through Universal Image Loader's own-cache location and removes the folder
	 * after emptying it.
	 */
	private void clearImageCacheDir(String path) {
    	File deldir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), path);
    	DebugUtil.v("deletedir: " + deldir.getPath());
    	clearDirectory(deldir, true);
	}

	/**
	 * Called only from the yes button of the confirmation dialog in onClick; each call builds a
	 * new task and a new progress dialog.
	 */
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
				// Runs on the UI thread before the background work, so a cancel left over from an
				// earlier run does not stop this one.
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

	/**
	 * Guests see the login title and no profile or personal-info rows. Signed-in users get the
	 * icon, nickname, account-setting title and a clickable personal-info row. The cache title is
	 * reset in both cases.
	 */
	private void refreshProfile() {
		cacheClearTitle.setText(getString(R.string.cacheclear_menu_insize));
		if (!GlobalInfoUser.isGuest) {
			UserIconImageLoader.getInstance().displayImage(GlobalInfoUser.getUserProfileUrl(), profileImageView);

			this.profileNameView.setText(GlobalInfoUser.userNickname);

			this.profileLayout.setVisibility(View.VISIBLE);
			this.registerTitle.setText(R.string.acount_setting);

			this.userInfoLayout.setVisibility(View.VISIBLE);
			this.userInfoDivider.setVisibility(View.VISIBLE);
			userInfoLayout.setOnClickListener(this);

		} else {
			this.profileLayout.setVisibility(View.GONE);
			this.registerTitle.setText(R.string.login);
			this.userInfoLayout.setVisibility(View.GONE);
			this.userInfoDivider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheck(boolean isChecked) {
		// The toast follows the new state: for example, checked with lowpicReady true shows
		// lowpic_message. The value is saved under "lowpic" whether or not a toast was shown.
		if(isChecked && lowpicReady){
			ToastUtil.show(R.string.lowpic_message);
		}else if(!isChecked && lowpicReady){
			ToastUtil.show(R.string.lowpic_message_off);
		}
		PreferenceManager.instance.pref("setting.dat").setBoolean("lowpic", isChecked).save();
		lowpicReady = true;
	}

	/**
	 * Raises or lowers the flag that clearDirectory and onPostExecute read.
	 */
	public void setDeleteCancelled(boolean value){
		deleteCancelled = value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the one both the account and the login launches in onClick use; the
		// data from a successful result becomes this screen's result.
		if (resultCode == RESULT_OK && requestCode==3) {
			setResult(RESULT_OK, data);
		}
	}

	/** Read by OSNotificationExtender: off, pushes are not shown. */
	private boolean isPublicPush() {
		// Defaults to true, so push stays on until the user turns the toggle off.
		return PreferenceManager.instance.pref("setting.dat").getBoolean(PreferenceValue.KEY_SETTING_PUBLIC_PUSH, true);
	}

	/** Shares the app's link. */
	@Override
	protected void openSharePopup() {
		// Only the app download URL is passed; the other text and id arguments are empty or zero.
		DrasaviaUtil.showShareDialogFragment(this, "", 0, "", "", DrasaviaState.appDownloadURL, "", DrasaviaUtil.ShareType.ALL, NClickUtil.SHARE_TAG_PREFIX_DETAILPOPUP);
	}

	/**
	 * Defaults to off when the key has never been written.
	 */
	private boolean isLowPictureMode() {
		return PreferenceManager.instance.pref("setting.dat").getBoolean("lowpic", false);
	}

	@Override
	public void onBackPressed() {
		// Leaving by back always reports RESULT_OK, with no data.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_mail_layout:
			// Signed-in users go to account settings, and guests go to the login screen with
			// ACTIVATE_MODE 1; both launches use request code 3.
			if (!GlobalInfoUser.isGuest) {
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
			ActivityUtil.startActivity(this, new Intent(this, PersonalInfoActivity.class));
			break;
		case R.id.lowpic_layout:
			// Flips relative to the stored mode rather than the checkbox's own state.
			lowpicCheckBox.setChecked(isLowPictureMode() ? false : true);
			break;
		case R.id.push_layout:
			pushCheckBox.toggle();
			break;
		case R.id.cacheclear_layout:
	    	// Asks for confirmation first; only the yes button starts clearCache.
	    	PopupDialog.create(this)
			.setTitle(getResources().getString(R.string.cacheclear_menu_dialog_title))
			.setContent(getResources().getString(R.string.cacheclear_menu_dialog_msg))
			.setButton(getString(R.string.yes), new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					clearCache();
				}
			})
			.show();
			break;

		case R.id.share_layout:
			NClickUtil.nclick("tw.Config.ShareBT", "", "", "");

			openSharePopup();
			break;
		default:

		}

	}
	/**
	 * Handles the "login" event by showing the signed-in layout without the isGuest check that
	 * refreshProfile makes. A null or empty profile URL falls back to the bundled profile_icon
	 * drawable.
	 */
	@Override
	public void onEventListener(String command, Object value) {
		DebugUtil.v("onListenerGlobalInfoUser.getUserProfileUrl()=" + GlobalInfoUser.getUserProfileUrl());
		if (GlobalInfoUser.getUserProfileUrl() != null
				&& !"".equals(GlobalInfoUser.getUserProfileUrl())) {
			UserIconImageLoader.getInstance().displayImage(GlobalInfoUser.getUserProfileUrl(), profileImageView);
		} else {
			profileImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon));
		}
		this.profileNameView.setText(GlobalInfoUser.userNickname);
		this.profileLayout.setVisibility(View.VISIBLE);

		this.registerTitle.setText(R.string.acount_setting);
		this.userInfoLayout.setVisibility(View.VISIBLE);
		this.userInfoDivider.setVisibility(View.VISIBLE);
		userInfoLayout.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Becomes the return value; true reports the key as consumed.
		boolean act = true;
		DebugUtil.v("onKeyDown:" + keyCode);
		switch (keyCode) {
			// Search, menu and D-pad keys are only logged and reported as consumed.
			case KeyEvent.KEYCODE_SEARCH:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				DebugUtil.v("onKeyDown() !!");
				break;
			case KeyEvent.KEYCODE_BACK:
				DebugUtil.v("onKeyDown() !! : KEYCODE_BACK");
				// Back first closes an open drawer and consumes the key; only with the drawer
				// closed does it leave through onBackPressed and return false.
				if (isDrawerOpen()) {
					closeDrawers();
				} else {
					act = false;
					onBackPressed();
				}
				break;
			// There is no break here: Home is logged, then handled by the default branch like any
			// other key.
			case KeyEvent.KEYCODE_HOME:
				DebugUtil.v("onKeyDown() !! : HOME BUTTON");
			default:
				act = super.onKeyDown(keyCode, event);
				break;
		}
		return act;
	}
	/**
	 * The home arrow finishes with RESULT_OK like back. Every item is also passed to the
	 * superclass, and the method always returns true.
	 */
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
		return true;
	}
}
