/*
 * Hosts a single fragment inside an activity styled as a dialog, with an optional close button, a
 * fullsize or inset layout and optional blocking of the back key. Callers go through the static
 * startActivity overloads, which park the fragment in a static field (fragment, or supportFragment
 * for the maintenance case) and pass the display flags as intent extras. onCreate then reads the
 * flags, lays out the container and commits the parked fragment. Because the fragments live in
 * static fields, the activity must be created after the matching startActivity call, and a later
 * call replaces what an earlier one parked.
 */
package jp.drasavia.plus.ui.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DisplayUtil;

public class DialogActivity extends BaseActivity implements View.OnClickListener {

	public static int REQUEST_CODE_CLOSE = 0x01;

	private String mTitle = null;

	/**
	 * These defaults apply when neither the saved state nor the intent carries a flag: fullsize,
	 * with a visible close button, the back key allowed and the ordinary fragment hosted.
	 */
	private boolean mIsFullsize = true;
	private boolean mIsVisibleClose = true;
	private boolean mIsNeverClose = false;
	private boolean mIsMainteApi = false;

	private static final String KEY_SUPPORT_FRAGMENT = "save_key_support_fragment";
	private static final String KEY_FRAGMENT = "save_key_fragment";
	private static final String KEY_TITLE = "save_key_title";
	private static final String KEY_IS_FULLSIZE = "save_key_is_fullsize";
	private static final String KEY_IS_VISIBLE_CLOSE = "save_key_is_visible_close";
	private static final String KEY_IS_MAINTE_API = "save_key_is_mainte_api";
	private static final String KEY_IS_NEVER_CLOSE = "save_key_is_never_close";

	/**
	 * Static so the fragment object can be handed from the caller to the new activity instance,
	 * which an intent extra cannot carry; it is shared by all instances and holds one fragment at
	 * a time.
	 */
	private static BaseFragment fragment;
	private static Fragment supportFragment;

	public FrameLayout buttonClose;
	private View.OnClickListener clickListener;

	/**
	 * Maintenance variant: passes an empty title and the -9999 sentinel, so the activity starts
	 * without a result request and hosts supportFragment.
	 */
	public static void startActivity(Activity activity, Fragment supportFragment, boolean fullsize, boolean isCloseBtn, boolean isMainteApi) {
		startActivity(activity, "", supportFragment, fullsize, isCloseBtn, isMainteApi, -9999, false);
	}

	public static void startActivity(Activity activity, BaseFragment fragment, boolean fullsize, boolean isCloseBtn) {
		startActivity(activity, fragment, fullsize, isCloseBtn, -9999, false);
	}

	public static void startActivity(Activity activity, BaseFragment fragment, boolean fullsize, boolean isCloseBtn, int requestCode) {
		startActivity(activity, fragment, fullsize, isCloseBtn, requestCode, false);
	}

	public static void startActivity(Activity activity, BaseFragment fragment, boolean fullsize, boolean isCloseBtn, boolean isNevarClose) {
		startActivity(activity, fragment, fullsize, isCloseBtn, -9999, isNevarClose);
	}

	public static void startActivity(Activity activity, String title, BaseFragment fragment, boolean fullsize, boolean isCloseBtn) {
		startActivity(activity, title, fragment, fullsize, isCloseBtn, -9999, false);
	}

	/**
	 * Only this overload sets KEY_IS_MAINTE_API. The BaseFragment overloads leave it absent, so
	 * onCreate reads false and commits fragment instead. A requestCode of -9999 means no result is
	 * wanted; any other value, e.g. 100, goes to startActivityForResult.
	 */
	public static void startActivity(Activity activity, String title, Fragment supportFragment, boolean fullsize, boolean isCloseBtn, boolean isMainteApi, int requestCode, boolean isNeverClose) {
		DialogActivity.supportFragment = supportFragment;
		Intent intent = new Intent(activity, DialogActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_IS_FULLSIZE, fullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isCloseBtn);
		intent.putExtra(KEY_IS_MAINTE_API, isMainteApi);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

		if (requestCode == -9999) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public static void startActivity(Activity activity, String title, BaseFragment fragment, boolean fullsize, boolean isCloseBtn, int requestCode, boolean isNeverClose) {
		// Calls destroy() on the previously parked fragment before overwriting the static
		// reference; any exception from it is ignored so the new dialog still starts.
		if (DialogActivity.fragment != null) {
			try {
				DialogActivity.fragment.destroy();
			} catch (Exception e) {
			}
		}
		DialogActivity.fragment = fragment;
		Intent intent = new Intent(activity, DialogActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_IS_FULLSIZE, fullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isCloseBtn);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

		if (requestCode == -9999) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Does nothing when the activity or the fragment is null. Unlike the titled overload it puts
	 * no KEY_TITLE, so mTitle ends up null.
	 */
	public static void startActivity(Activity activity, BaseFragment fragment, boolean fullsize, boolean isCloseBtn, int requestCode, boolean isNeverClose) {
		if (activity == null || fragment == null) {
			return;
		}
		if (DialogActivity.fragment != null) {
			try {
				DialogActivity.fragment.destroy();
			} catch (Exception e) {
			}
		}
		DialogActivity.fragment = fragment;
		Intent intent = new Intent(activity, DialogActivity.class);
		intent.putExtra(KEY_IS_FULLSIZE, fullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isCloseBtn);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

		if (requestCode == -9999) {
			activity.startActivity(intent);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_activity);
		// Any exception while reading the flags is swallowed, leaving the field defaults in place.
		try {
			// After recreation the flags and fragments come from the saved bundle, because
			// onDestroy nulls the static fragment.
			if (null != savedInstanceState) {
				mIsFullsize = savedInstanceState.getBoolean(KEY_IS_FULLSIZE, true);
				mIsVisibleClose = savedInstanceState.getBoolean(KEY_IS_VISIBLE_CLOSE, true);
				mTitle = savedInstanceState.getString(KEY_TITLE, null);
				mIsMainteApi = savedInstanceState.getBoolean(KEY_IS_MAINTE_API, false);
				mIsNeverClose = savedInstanceState.getBoolean(KEY_IS_NEVER_CLOSE, false);
				// getFragment returns the instance the fragment manager restored under the key
				// written in onSaveInstanceState.
				DialogActivity.fragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
				DialogActivity.supportFragment = getSupportFragmentManager().getFragment(savedInstanceState, KEY_SUPPORT_FRAGMENT);
			} else {
				mIsFullsize = getIntent().getBooleanExtra(KEY_IS_FULLSIZE, true);
				mIsVisibleClose = getIntent().getBooleanExtra(KEY_IS_VISIBLE_CLOSE, true);
				mTitle = getIntent().getStringExtra(KEY_TITLE);
				mIsMainteApi = getIntent().getBooleanExtra(KEY_IS_MAINTE_API, false);
				mIsNeverClose = getIntent().getBooleanExtra(KEY_IS_NEVER_CLOSE, false);
			}
		} catch (Exception e) {
		}

		buttonClose = (FrameLayout) findViewById(R.id.dialog_activity_close);
		if (mIsVisibleClose) {
			buttonClose.setVisibility(View.VISIBLE);
			buttonClose.setOnClickListener(this);
		} else {
			buttonClose.setVisibility(View.GONE);
		}

		RelativeLayout flagmentLayout = (RelativeLayout) findViewById(R.id.dialog_activity_flagment_layout);
		// Copies the existing params so only the margins change: zero when fullsize, otherwise
		// 20dp converted to pixels on every side.
		ViewGroup.MarginLayoutParams layoutPrams = new ViewGroup.MarginLayoutParams(flagmentLayout.getLayoutParams());
		if (mIsFullsize) {
			layoutPrams.setMargins(0, 0, 0, 0);
		} else {
			int margin = (int) DisplayUtil.convertDpToPixel(20, getApplicationContext());
			layoutPrams.setMargins(margin, margin, margin, margin);
		}

		flagmentLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutPrams));

		try {
			Window window = getWindow();
			if (window != null) {
				// Fullsize uses a transparent window background; the inset layout shows the dialog
				// background colour around the 20dp margins.
				int color = getResources().getColor(mIsFullsize ? R.color.transparent : R.color.dialog_background);
				window.setBackgroundDrawable(new ColorDrawable(color));
			}

			// Any exception here, such as from replace or commit, finishes the activity instead of
			// leaving an empty dialog open.
			if (mIsMainteApi) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.dialog_activity_flagment_layout, supportFragment);
				ft.commit();
			} else {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.dialog_activity_flagment_layout, fragment);
				ft.commit();
			}
		} catch (Exception e) {
			finish();
		}

		onNewIntent(getIntent());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		try {
			if (DialogActivity.fragment != null) {
				getSupportFragmentManager().putFragment(outState, KEY_FRAGMENT, DialogActivity.fragment);
			}
			if (mIsMainteApi && DialogActivity.supportFragment != null) {
				getSupportFragmentManager().putFragment(outState, KEY_SUPPORT_FRAGMENT, DialogActivity.supportFragment);
			}
			outState.putString(KEY_TITLE, mTitle);
			outState.putBoolean(KEY_IS_FULLSIZE, mIsFullsize);
			outState.putBoolean(KEY_IS_MAINTE_API, mIsMainteApi);
			outState.putBoolean(KEY_IS_NEVER_CLOSE, mIsNeverClose);
			outState.putBoolean(KEY_IS_VISIBLE_CLOSE, mIsVisibleClose);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if (intent.getAction().equals(Intent.ACTION_MAIN)) {
			} else {
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// バックキーキャンセル
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In never-close mode the back key is consumed and ignored entirely.
			if (mIsNeverClose) {
				return true;
			}
			if (mIsMainteApi) {
				// In maintenance mode, back fetches the maintenance info and, once that completes,
				// opens the main activity and finishes this one. On error nothing happens and the
				// dialog stays open.
				ApiUtil.getIns().getMainteInfo(new Api.IResponseListener() {

					@Override
					public void onError(ConnectState errorCode, String serverResult, String msg, Object extraObject) {
					}

					@Override
					public void onComplete(String serverResult, Object extraObject) {
						startMainActivity();
					}
				});
				return true;
			} else if (DrasaviaUtil.enableClickFastCheck() == false) {
				return true;
			} else if (DrasaviaUtil.closeBackbutton(DialogActivity.this, keyCode, event)) {
				return true;
			}
		}
		return false;
	}

	private void startMainActivity() {
		ActivityUtil.startActivityMain(this, 0);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Destroys the parked fragment and clears the static reference, so a later startActivity
		// call does not destroy it a second time; the custom close listener is dropped as well.
		try {
			clickListener = null;
			if (fragment != null) {
				fragment.destroy();
			}
		} catch (NullPointerException e) {
		}
		fragment = null;
	}

	@Override
	public void onClick(View v) {
		// A listener registered through setOnClickListener replaces the default close action,
		// which is finish().
		if (v == buttonClose) {
			if (clickListener != null) {
				clickListener.onClick(v);
			} else {
				finish();
			}
		}
	}

	/**
	 * Meant for use once onCreate has found buttonClose; before that it does nothing.
	 */
	public void setVisibleCloseButton(boolean isVisible) {
		if (buttonClose != null) {
			buttonClose.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 100 finishes this dialog with RESULT_OK regardless of the child's result.
		// Request 300 passes the child's result code and data through unchanged to this activity's
		// caller.
		if (requestCode == 100) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == 300) {
			setResult(resultCode, data);
			finish();
		}
	}
}
