/*
 * Hosts one fragment in a popup-style activity whose size, close button, back-key behaviour and
 * fragment source are chosen by the static starters. The starters put the fragment in a static
 * field and pass the flags as intent extras. onCreate reads the flags back, or reads them from the
 * saved state after recreation, then sizes the container and commits the fragment. A starter must
 * run before the activity is created, because the fragment is not carried in the intent. onDestroy
 * destroys and clears the static BaseFragment only when it is the one this instance showed.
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

public class PopupActivity extends BaseActivity implements View.OnClickListener {
	private final static String KEY_TITLE = "save_key_title";
	private final static String KEY_IS_FULLSIZE = "save_key_is_fullsize";
	private final static String KEY_IS_MAINTE_API = "save_key_is_mainte_api";
	private final static String KEY_IS_NEVER_CLOSE = "save_key_is_never_close";
	private final static String KEY_IS_VISIBLE_CLOSE = "save_key_is_visible_close";
	private final static String KEY_FRAGMENT = "save_key_fragment";
	private final static String KEY_SUPPORT_FRAGMENT = "save_key_support_fragment";
	public static int REQUEST_CODE_CLOSE = 1;
	private String mTitle = null;
	private boolean mIsFullsize = true;
	private boolean mIsVisibleClose = true;
	private boolean mIsNeverClose = false; // 閉じないダイアログ用
	private boolean mIsMainteApi = false;
	public FrameLayout buttonClose;
	/**
	 * Static holder that hands the BaseFragment from a starter to onCreate and is shared by every
	 * instance; a newer start destroys the previous one and replaces it.
	 */
	private static BaseFragment fragment;
	/**
	 * Static holder for the fragment shown when the mainte-api flag is set; only the overload that
	 * takes a plain Fragment assigns it.
	 */
	private static Fragment supportFragment;
	/**
	 * Optional override for the close button; while it is null, a tap simply finishes the popup.
	 */
	private View.OnClickListener clickListener;
	/**
	 * The BaseFragment this instance committed, which onDestroy compares against the static field
	 * to tell whether that fragment still belongs to this popup.
	 */
	private BaseFragment mShownFragment;

	public static void startActivity(final Activity startActivity, final Fragment _fragment, final boolean isFullsize, final boolean isVisibleClose, boolean isMaintapi) {
		// -9999 is the sentinel for "no request code", so startActivity is used rather than
		// startActivityForResult; the empty title means no toolbar title is set.
		startActivity(startActivity, "", _fragment, isFullsize, isVisibleClose, isMaintapi, -9999, false);
	}

	public static void startActivity(final Activity startActivity, final BaseFragment _fragment, final boolean isFullsize, final boolean isVisibleClose) {
		startActivity(startActivity, _fragment, isFullsize, isVisibleClose, -9999, false);
	}

	public static void startActivity(final Activity startActivity, final BaseFragment _fragment, final boolean isFullsize, final boolean isVisibleClose, int requestCode) {
		startActivity(startActivity, _fragment, isFullsize, isVisibleClose, requestCode, false);
	}

	/**
	 * @param isNeverClose 戻るボタンの動作をさせなくするときtrue
	 */
	public static void startActivity(final Activity startActivity, final BaseFragment _fragment, final boolean isFullsize, final boolean isVisibleClose, final boolean isNeverClose) {
		startActivity(startActivity, _fragment, isFullsize, isVisibleClose, -9999, isNeverClose);
	}

	public static void startActivity(final Activity startActivity, final String title, final BaseFragment _fragment, final boolean isFullsize, final boolean isVisibleClose) {
		startActivity(startActivity, title, _fragment, isFullsize, isVisibleClose, -9999, false);
	}

	public static void startActivity(final Activity startActivity, final String title, final Fragment _fragment, final boolean isFullsize, final boolean isVisibleClose, boolean isMaintApi, int requestCode, final boolean isNeverClose) {
		// Only the support-fragment holder is written and the BaseFragment holder keeps its old
		// value; the mainte-api extra is what makes onCreate pick this fragment.
		supportFragment = _fragment;
		final Intent intent = new Intent(startActivity, PopupActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
		intent.putExtra(KEY_IS_MAINTE_API, isMaintApi);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);
		if (requestCode == -9999) {
			startActivity.startActivity(intent);
		} else {
			startActivity.startActivityForResult(intent, requestCode);
		}
	}

	public static void startActivity(final Activity startActivity, final String title, final BaseFragment _fragment, final boolean isFullsize, final boolean isVisibleClose, int requestCode, final boolean isNeverClose) {
		// Destroys the previous static fragment before replacing it, and swallows failures so the
		// new popup still starts. This overload never writes the mainte-api extra, so onCreate
		// defaults it to false and shows the BaseFragment.
		if (fragment != null) {
			try {
				fragment.destroy();
			} catch (final Exception e) {}
		}
		fragment = _fragment;
		final Intent intent = new Intent(startActivity, PopupActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);
		if (requestCode == -9999) {
			startActivity.startActivity(intent);
		} else {
			startActivity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * @param isNeverClose   戻るボタンの動作をさせなくするときtrue
	 */
	public static void startActivity(final Activity startActivity, final BaseFragment _fragment, final boolean isFullsize, final boolean isVisibleClose, int requestCode, final boolean isNeverClose) {
		// A null caller or fragment returns without starting anything. No title extra is written,
		// so mTitle stays null and the toolbar title is left unchanged.
		if (startActivity == null || _fragment == null) {
			return;
		}
		try {
			if (fragment != null) fragment.destroy();
		} catch (final Exception e) {}
		fragment = _fragment;

		final Intent intent = new Intent(startActivity, PopupActivity.class);
		intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

		if (requestCode == -9999) {
			startActivity.startActivity(intent);
		} else {
			startActivity.startActivityForResult(intent, requestCode);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		try {
			// After recreation the flags come from the bundle written by onSaveInstanceState, and
			// the fragments are looked up again through the fragment manager instead of relying on
			// the static fields; each getter default matches its field's initial value.
			if (savedInstanceState != null) {
				mIsFullsize = savedInstanceState.getBoolean(KEY_IS_FULLSIZE, true);
				mIsVisibleClose = savedInstanceState.getBoolean(KEY_IS_VISIBLE_CLOSE, true);
				mTitle = savedInstanceState.getString(KEY_TITLE, null);
				mIsMainteApi = savedInstanceState.getBoolean(KEY_IS_MAINTE_API, false);
				mIsNeverClose = savedInstanceState.getBoolean(KEY_IS_NEVER_CLOSE, false);
				fragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
				supportFragment = getSupportFragmentManager().getFragment(savedInstanceState, KEY_SUPPORT_FRAGMENT);
			} else {
				// On a fresh start, any missing extra falls back to full size, a visible close
				// button, no mainte-api mode and a closable popup.
				mIsFullsize = getIntent().getBooleanExtra(KEY_IS_FULLSIZE, true);
				mIsVisibleClose = getIntent().getBooleanExtra(KEY_IS_VISIBLE_CLOSE, true);
				mTitle = getIntent().getStringExtra(KEY_TITLE);
				mIsMainteApi = getIntent().getBooleanExtra(KEY_IS_MAINTE_API, false);
				mIsNeverClose = getIntent().getBooleanExtra(KEY_IS_NEVER_CLOSE, false);
			}
		} catch (final Exception e) {
		}
		// The popup's title (the server's, for PopupManager's web popups) names it in the toolbar.
		if (mTitle != null && !mTitle.isEmpty()) setActionBarTitle(mTitle);
		buttonClose = findViewById(R.id.dialog_activity_close);
		if (mIsVisibleClose) {
			buttonClose.setVisibility(View.VISIBLE);
			buttonClose.setOnClickListener(this);
		} else {
			buttonClose.setVisibility(View.GONE);
		}

		/* フラグメント用レイアウト */
		final RelativeLayout layout = findViewById(R.id.dialog_activity_flagment_layout);
		final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
		// A full-size popup fills its container; otherwise margins of 20dp, converted to pixels
		// for this display, on every side expose the window background around the fragment.
		if (mIsFullsize) {
			margin.setMargins(0, 0, 0, 0);
		} else {
			int dpi = (int) DisplayUtil.convertDpToPixel(20.0F, getApplicationContext());
			margin.setMargins(dpi, dpi, dpi, dpi);
		}
		// The new RelativeLayout params keep the width, height and margins from the margin params.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(margin);
		layout.setLayoutParams(lp);
		try {
			final Window window = getWindow();
			if (window != null) {
				final int color;
				// Full size uses a transparent window, while the inset popup shows the dialog
				// background colour in its margins.
				if (mIsFullsize == true) {
					color = getResources().getColor(R.color.transparent);
				} else {
					color = getResources().getColor(R.color.dialog_background);
				}
				window.setBackgroundDrawable(new ColorDrawable(color));
			}
			// The mainte-api flag selects which holder is shown. Only the BaseFragment branch
			// records mShownFragment, so onDestroy's destroy applies to that branch alone. Any
			// exception in this block finishes the activity instead of leaving an empty popup.
			if (mIsMainteApi) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.dialog_activity_flagment_layout, supportFragment);
				ft.commit();
			} else {
				mShownFragment = fragment;
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.dialog_activity_flagment_layout, fragment);
				ft.commit();
			}
		} catch (final Exception e) {
			finish();
		}

		/** CHECK ACTION */
		onNewIntent(getIntent());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Each fragment is saved under its own key only for the mode in use, matching the
			// branch onCreate restores from.
			if (!mIsMainteApi && fragment != null)
				getSupportFragmentManager().putFragment(outState, KEY_FRAGMENT, fragment);
			if (mIsMainteApi && supportFragment != null)
				getSupportFragmentManager().putFragment(outState, KEY_SUPPORT_FRAGMENT, supportFragment);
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
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_MAIN)) {
			}
		} catch (final Exception e) {}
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
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 閉じないダイアログ用
				if (mIsNeverClose) {
					//戻るボタンで戻らないようにする
					return true;
				}
				// In mainte-api mode, back requests the maintenance info and consumes the key.
				// When the request completes, the main activity opens and this popup finishes; on
				// an error response the popup stays open.
				if (mIsMainteApi) {
					ApiUtil.getIns().getMainteInfo(new Api.IResponseListener() {
						@Override
						public void onError(ConnectState state, String apiName, String msg, Object obj) {
						}

						@Override
						public void onComplete(String apiName, Object data) {
							startMainActivity();
						}
					});
					return true;
				} else {
					// Back presses that the click-fast check rejects are consumed and do nothing;
					// otherwise the shared helper handles closing and supplies the return value.
					if (DrasaviaUtil.enableClickFastCheck() == false) return true;

					return DrasaviaUtil.closeBackbutton(this, keyCode, event);
				}
			default:
				break;
		}
		// Any key other than back returns false here without reaching the superclass handler.
		return false;
	}

	private void startMainActivity() {
		// Opens the main activity through the shared helper and then finishes this popup.
		ActivityUtil.startActivityMain(this, 0);
		finish();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			clickListener = null;
			// Only the fragment this instance showed is destroyed. If a later start has already
			// put a new fragment in the static field, that fragment is left for its own popup.
			if (fragment != null && fragment == mShownFragment)
				fragment.destroy();
		} catch (final NullPointerException e) {

		}
		// The static fragment, when it is this popup's, is destroyed and cleared together with the activity.
		if (fragment == mShownFragment) fragment = null;
	}

	@Override
	public void onClick(View v) {
		if (v == buttonClose) {
			// A listener set through setOnClickListener takes over the close button completely, so
			// it must finish the activity itself if the popup should close.
			if (clickListener != null) {
				clickListener.onClick(v);
			} else {
				finish();
			}
		}
	}

	/**
	 * Changes the close button's visibility after creation; before onCreate assigns buttonClose,
	 * the call does nothing.
	 */
	public void setVisibleCloseButton(boolean isVisible) {
		if (buttonClose != null) {
			buttonClose.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnClickListener(final View.OnClickListener _clickListener) {
		clickListener = _clickListener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 100 closes the popup with RESULT_OK, and request 300 passes the child's result
		// code and data unchanged to this popup's caller; any other request code leaves the popup
		// open.
		if (requestCode == 100) {
			setResult(RESULT_OK);
			finish();
		}
		else if (requestCode == 300) {
			setResult(resultCode, data);
			finish();
		}

	}
}
