/*
 * Runs the app's startup screen: it resolves a deferred app link on first start, makes sure the
 * account and storage permissions are granted, reads the advertising ID off the main thread, then
 * prepares login state and server data before opening MainActivity. Stages hand off through
 * SequenceHandler messages, so each step runs after the previous asynchronous result arrives.
 * Navigation races a 1.5-second timer against the application-info response, and the
 * isNetworkComplete and isNetworkTimeover flags let only the first of the two go on. Along the way
 * it records the device class, first-run preference flags and analytics events, and it may show an
 * update prompt.
 */
package jp.drasavia.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.singular.sdk.Singular;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import jp.drasavia.debug.DebugNotification;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.ad.reward.VideoRewardUtil;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalConfig;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.singular.SingularEventLogEventNameEnum;
import jp.drasavia.plus.singular.SingularEventLogKeyEnum;
import jp.drasavia.plus.singular.SingularEventUtillsKt;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class SplashActivity extends BaseActivity {

	/**
	 * Message codes that SequenceHandler switches on to run each startup stage on the main thread.
	 */
	private static final int REMOVE_ACTIVITY            = 0x03;
	private static final int START_APPLICATION_SETTING  = 0x00;
	private static final int START_MAIN_ACTIVITY        = 0x01;
	private static final int START_FORCE_UPDATE_MARKET  = 0x05;
	private static final int START_UPDATE_MARKET        = 0x04;

	/**
	 * The response path sets isNetworkComplete and the 1.5-second timer path sets
	 * isNetworkTimeover, and each checks the other's flag first. Whichever finishes first
	 * navigates, and the later one returns without doing anything.
	 */
	private boolean isNetworkComplete = false;
	private boolean isNetworkTimeover = false;

	private CompositeDisposable compositeDisposable;
	/**
	 * Created in the constructor, so the handler binds to the main looper and its messages run on
	 * the UI thread.
	 */
	private SequenceHandler mSequenceHandler;

	public SplashActivity(){
		compositeDisposable =  new CompositeDisposable();
		mSequenceHandler = new SequenceHandler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoginEventManager.getIns().isCheckedData = false;

		if(DebugUtil.isDebugMode) {
			DebugNotification.getIns().showNotification(getApplicationContext(), GlobalInfoPath.serverState, R.drawable.ic_launcher);
			DebugNotification.getIns().settingBtnClickListener(getApplicationContext());
		}

		setContentView(R.layout.splash_activity);

		getSupportActionBar().hide();

		try {
			// On first start with no deep link yet, the permission check waits until the deferred
			// app link lookup answers. A found link becomes a MainActivity intent whose extras are
			// merged later in startCategoryListActivity. Without a link, the flow carries on
			// unchanged.
			if(DrasaviaState.isFirstStart) {
				if(deepLinkIntent == null) {
					AppLinkData.fetchDeferredAppLinkData(this, (appLinkData) -> {
						if (appLinkData != null) {
							Uri args = appLinkData.getTargetUri();
							args.toString();

							this.deepLinkIntent = new Intent(SplashActivity.this, MainActivity.class);
							deepLinkIntent.putExtra("fromdeeplink", true);
							deepLinkIntent.putExtra("deeplinkurl", args.getQueryParameter("deeplinker"));

							checkPermissionProcess();
						}else {
							checkPermissionProcess();
						}
					});
				}
			}else {
				checkPermissionProcess();
			}
		}catch (Exception e) {
			// If the deferred link lookup throws, startup still goes on to the permission check,
			// so the splash screen does not stall.
			checkPermissionProcess();
		}

		PreferenceManager.PreferenceObject settingPref = PreferenceManager.instance.pref("setting.dat");
		// The default of true means only the very first launch after install sees the flag set,
		// and it is cleared right away.
		boolean isInstallInit = settingPref.getBoolean("initInstall", true);
		if(isInstallInit) {
			settingPref.setBoolean("initInstall", false).save();
			DebugUtil.v("### PREFERENCE_KEY_SETTING_INIT_INSTALL : true");
			DebugUtil.v("### start browser ###");
		}

		// Uses commit, which writes synchronously, so the flag is stored before any later screen
		// reads it.
		if(!DrasaviaState.isLogin){
			SharedPreferences.Editor editor = getSharedPreferences("StampRally", Context.MODE_PRIVATE).edit();
			editor.putBoolean("stampRallyNoLogin", true);
			editor.commit();
		}

		PreferenceManager.PreferenceObject devPref = PreferenceManager.instance.pref("device.dat");
		// Classifies the device by its smallest width in dp. For example, 411 dp gives "phone",
		// 600 dp gives "tablet7" and 800 dp gives "tablet10". Very old APIs fall back to the
		// screen-layout size bucket.
		Configuration configuration = getApplication().getResources().getConfiguration();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
			if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE){
				devPref.setString("tablet", "phone").save();
			}else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE){
				devPref.setString("tablet", "tablet7").save();
			}else{
				devPref.setString("tablet", "tablet10").save();
			}
		}else{
			if (configuration.smallestScreenWidthDp < 600){
				devPref.setString("tablet", "phone").save();
			}else if (configuration.smallestScreenWidthDp <  720){
				devPref.setString("tablet", "tablet7").save();
			}else{
				devPref.setString("tablet", "tablet10").save();
			}
		}

		// レビュー
		PreferenceManager.PreferenceObject rev = PreferenceManager.instance.pref("review.dat");
		// On the first run, seeds the review counters: initComplete is false and countView is 0.
		if(rev.getBoolean("initReview", true)) {
			rev.setBoolean("initReview", false).save();
			rev.setBoolean("initComplete", false).save();
			rev.setInt("countView", 0).save();
		}

		ApiUtil.getIns().getConfig(new Api.IResponseListener() {

			@Override
			public void onError(ConnectState state, String url, String response, Object data) {
			}

			@Override
			public void onComplete(String url, Object data) {
				// The first callback argument is parsed as the config JSON body. The reward video
				// and ad SDKs are initialised only after the config arrives, and an error leaves
				// them uninitialised.
				GlobalConfig.getIns().parserJson(url);
				VideoRewardUtil.INSTANCE.init(SplashActivity.this);

				AppLovinSdk.initializeSdk(SplashActivity.this);
			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
		// ネットワークのチェックを実施
		if(!NetworkState.getIns().isNetworkConnected()){
			splashProccess();
		}else{
			ApiUtil.getIns().getMainteInfo(new Api.IResponseListener() {
				@Override
				public void onComplete(String url, Object data) {
					splashProccess();
				}
				@Override
				public void onError(ConnectState state, String url, String response, Object data) {
					splashProccess();
				}
			});
		}
	}

	/**
	 * The delete runs on an AsyncTask background thread so the database work stays off the UI
	 * thread.
	 */
	public void splashProccess(){
		// 期限付きのダウンロード記事を削除
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				DownloadDAO.getInstance().deleteLimitedAllArticle();
				return null;
			}
		}.execute("");
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Disposing the subscription and removing pending messages keeps a late ad-ID result or
		// the delayed START_MAIN_ACTIVITY from touching a destroyed activity.
		compositeDisposable.dispose();
		mSequenceHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * When checkPermission returns false, a request is pending, and startup resumes in
	 * onRequestPermissionsResult instead.
	 */
	private void checkPermissionProcess(){
		// パーミッションが揃っている場合は広告IDを取得する
		if(checkPermission()){
			loadAdId();
		}
	}

	private void loadAdId() {
		// getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on the io
		// scheduler. initView runs on the main thread after success or failure, so a missing ad ID
		// never stops startup.
		compositeDisposable.add(
				Observable.just(getApplicationContext())
						.subscribeOn(Schedulers.io())
						.map(it -> {
							AdvertisingIdClient.Info advertInfo = AdvertisingIdClient.getAdvertisingIdInfo(it);
							DrasaviaState.advertiginID = advertInfo.getId();
							return it;
						})
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
								it -> initView(),
								throwable -> {
									throwable.printStackTrace();
									initView();
								}
						)
		);
	}

	/**
	 * Restores the stored bcookie from setting.dat. When it is empty, the value comes from
	 * NewItemDAO instead.
	 */
	private void initView() {
        PreferenceManager.PreferenceObject perfobj = PreferenceManager.instance.pref("setting.dat");
        NClickUtil.bcookie = perfobj.getString("bcookie", "");
        if(NClickUtil.bcookie.equals("") || NClickUtil.bcookie == null) {
            NClickUtil.bcookie = NewItemDAO.getIns(getApplicationContext()).getBcookei();
        }
		// Posting the message instead of calling directly lets applicationInitSetting run on a
		// later loop turn of the main thread.
		mSequenceHandler.sendEmptyMessage(START_APPLICATION_SETTING);
	}

	/**
	 * UUID creation and login initialisation run first. The isGuestRegist branch then chooses
	 * between a normal start and guest registration.
	 */
	private void applicationInitSetting() {

		GlobalInfoUser.createUUID();
		LoginManager.instance.initLogin();

		try {
			// Not a pending guest registration: the info requests go out only when online, but the
			// 1.5-second START_MAIN_ACTIVITY is posted either way, so an offline start still
			// reaches MainActivity.
			if (!DrasaviaState.isGuestRegist) {
				if (NetworkState.getIns().isNetworkConnected()) {
					startApplicationInfo();
					startReviewInfo();
				}
				// UUIDが登録されていた場合は1.5秒後に次画面へ遷移
				mSequenceHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 1500);
			} else {
				// A pending guest registration that is offline never posts START_MAIN_ACTIVITY.
				// The snackbar's retry is then the only way forward.
				if (NetworkState.getIns().isNetworkConnected()) {
					// ネットワークエラーがない場合は
					registGuestLogin();
					// ゲストログイン時でもアプリ情報を取得する
					ApiUtil.getIns().getApplicationInfo();
				} else {
					showSnackbar(R.string.network_connect_err_msg);
				}
			}

			// 注意喚起ポップアップの時刻が未登録なら登録する
			if(!LoginManager.instance.isExistsRegistRemainderPopupTime()){
				// Stores the reminder popup time only once, when none exists yet.
				LoginManager.instance.registRemainderPopupTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ゲストログイン
	 */
	public void registGuestLogin() {
		// On success, clearing isGuestRegist means later starts take the normal branch of
		// applicationInitSetting. The same review fetch, 1.5-second timer and info requests then
		// start.
		LoginManager.instance.registGuestLogin(new LoginManager.RegistCallBackListener() {
			@Override
			public void onComplete() {
				DrasaviaState.isGuestRegist = false;
				startReviewInfo();
				mSequenceHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 1500);
				startApplicationInfo();
			}

			@Override
			public void onError(String errorMessage) {
				// On failure nothing is scheduled, so the splash waits on the indefinite snackbar.
				showSnackbar(R.string.login_guest_regist_error_first_exe);
			}
		});
	}

	private void showSnackbar(int content) {
		// Anchors the snackbar to the first child of the content root. LENGTH_INDEFINITE keeps it
		// visible until the retry is tapped.
		Snackbar snackbar = Snackbar.make((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), content, BaseTransientBottomBar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.login_guest_regist_error_retry, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry always resets the UUID and retries guest registration, even when the
				// snackbar was shown for a network error.
				GlobalInfoUser.resetUUID();
				registGuestLogin();
				snackbar.dismiss();
			}
		});
		snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.orange));
		snackbar.show();
	}

	/**
	 * Fires metadata, recommend-popup and application-info requests with no callbacks. The
	 * combined info-and-login request decides navigation in its callback.
	 */
	private void startApplicationInfo() {
		ApiUtil.getIns().getMetaData();
		ApiUtil.getIns().getRecommendPopup();
		ApiUtil.getIns().getApplicationInfo();
		ApiUtil.getIns().getApplicationInfoAndLoginInfo(new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String url, String response, Object data) {
				DebugUtil.v("getApplicationInfo Error!!! ", url);
			}

			@Override
			public void onComplete(String url, Object data) {
				DebugUtil.v("getApplicationInfo successful ", url);
				try {
					// ダミーチェック
					JSONObject json = new JSONObject(url);
					// The first callback argument is parsed as the JSON body. An empty neoIdNo
					// flags a token error and returns before isNetworkComplete is set, so the
					// 1.5-second timer path opens MainActivity.
					JSONObject Jdata = json.getJSONObject("data");
					String idno =  Jdata.optString("neoIdNo");
					boolean dummy = TextUtils.isEmpty(idno);
					// neoIdNoが空の場合はトークンエラーとして通知する
					if (dummy) {
						DrasaviaState.isLoginTokenError = true;
						EventManager.instance.dispatcher("logintokenerror");
						return;
					}
				} catch (Exception e0) {
					e0.printStackTrace();
					// A parse failure is reported as a token error, but unlike the empty-ID case
					// it falls through and navigation continues below.
					DrasaviaState.isLoginTokenError = true;
					EventManager.instance.dispatcher("logintokenerror");
				}
				// The timer already navigated, so this late response is ignored.
				if (isNetworkTimeover) return;
				isNetworkComplete = true;

				// On this platform branch, MainActivity opens directly, and the version, account
				// and analytics steps below are skipped.
				if(DrasaviaState.isAmazon || Build.BRAND.equals("Amazon")){
					startCategoryListActivity();
				}else {
					// For example, with appVersionCode 10, a minimum of 12 forces an update. A
					// minimum of 8 and a maximum of 11 offers an optional update. A maximum of 10
					// or lower goes straight to MainActivity.
					int appMinVersionCode = Integer.parseInt(DrasaviaState.appMinVersionCode);
					int appMaxVersionCode = Integer.parseInt(DrasaviaState.appMaxVersionCode);
					if (DrasaviaState.appVersionCode < appMinVersionCode) {
						mSequenceHandler.sendEmptyMessage(START_FORCE_UPDATE_MARKET);
					} else if (DrasaviaState.appVersionCode < appMaxVersionCode) {
						mSequenceHandler.sendEmptyMessage(START_UPDATE_MARKET);
					} else {
						startCategoryListActivity();
					}
					// ログイン済みかつゲストでなければアカウントを追加
					if (DrasaviaState.isLogin && !GlobalInfoUser.isGuest) {
						// The system account is added only for logged-in, non-guest users.
						DrasaviaAccountManager manager = DrasaviaAccountManager.getInstance(getApplicationContext());
						manager.addAccountIfNothing();
					}

					GlobalInfoUser.userAttribute = PreferenceManager.instance.pref("login.dat").getString("userattribute");
					Singular.setCustomUserId(String.valueOf(GlobalInfoUser.userNo));
					NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.Splash);
					try {
						// Logs the daily active user event. When checkContinuousAttendance reports
						// true, the level-achieved app event is sent, and otherwise
						// continuousAttendance is called. A failure here is only printed.
						SingularEventUtillsKt.makeDAUEvent(SplashActivity.this,String.valueOf(GlobalInfoUser.userNo));
						if(SingularEventUtillsKt.checkContinuousAttendance(SplashActivity.this)){
							sendFacebook();
						}else{
							SingularEventUtillsKt.continuousAttendance(SplashActivity.this);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		/* Firstインストールを送る */
		try {
			PackageManager pm = getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				// Equal install and update times mean the app has never been updated since
				// install. This value is what onCreate reads on a later start.
				DrasaviaState.isFirstStart = (packageInfo.firstInstallTime == packageInfo.lastUpdateTime);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if(DrasaviaState.isFirstStart) {
				// The "sentlog" flag in login.dat makes FIRST_OPEN go out at most once. It is set
				// only after sendEventLog returns.
				final String logKey = "sentlog";
				PreferenceManager.PreferenceObject preObj = PreferenceManager.instance.pref(this, "login.dat");
				boolean isSend = preObj.getBoolean(logKey, false);
				// 送信済みかチェック
				if(isSend == false){
					JSONObject params = new JSONObject();
					SingularEventUtillsKt.makeJsonObject(params,SingularEventLogKeyEnum.USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));
					SingularEventUtillsKt.sendEventLog(SingularEventLogEventNameEnum.FIRST_OPEN.getEventName(),params);
					preObj.setBoolean(logKey, true).save();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the standard achieved-level app event with fb_level "1". Any exception is printed and
	 * not rethrown.
	 */
	private void sendFacebook() {
		try {
			Bundle param = new Bundle();
			param.putString("fb_level", "1");
			com.facebook.appevents.AppEventsLogger eventLogger = com.facebook.appevents.AppEventsLogger.newLogger(this);
			eventLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, param);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Review title and URL are stored only when the response has a non-null "data" object. Errors
	 * leave the previous values unchanged.
	 */
	private void startReviewInfo() {
		ApiUtil.getIns().getReviewInfo(new Api.IResponseListener() {
			@Override
			public void onError(ConnectState state, String url, String response, Object data) {
			}

			@Override
			public void onComplete(String url, Object data) {
				try {
					JSONObject jdata = new JSONObject(url);
					if (!jdata.isNull("data")) {
						jdata = jdata.getJSONObject("data");
						DrasaviaState.reviewTitle = jdata.optString("reviewtitle");
						DrasaviaState.reviewUrl = jdata.optString("reviewurl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});


	}

	private void startUpdatePopup(boolean isForce) {
		String message;
		if(isForce){
			message = getString(R.string.popup_update_required);
		}else{
			message = getString(R.string.popup_updates_available);
		}

		// Skips the dialog while the activity is finishing, because showing a window on it would
		// fail.
		if(!isFinishing()) {
			PopupDialog.create(this)
					.setTitle(getString(R.string.popup_updates_title))
					.setContent(message)
					.setEnableCancel(false, false, false)
					.setButton(getString(R.string.yes), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startGoogleMarketLaunch();
						}
					}, getString(R.string.no), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Declining a forced update closes the app from this screen, while
							// declining an optional one continues to MainActivity.
							if (isForce) {
								finish();
							} else {
								startCategoryListActivity();
							}
						}
					})
					.show();
		}
	}

	/**
	 * Opens appDownloadURL in whichever app handles ACTION_VIEW and finishes the splash.
	 */
	private void startGoogleMarketLaunch() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse(DrasaviaState.appDownloadURL));
		startActivity(intent);
		finish();
	}

	/**
	 * Runs when the 1.5-second timer fires. Setting isNetworkTimeover makes a later info response
	 * return early.
	 */
	private void startCategoryListHandler() {
		if (isNetworkComplete) return;
		isNetworkTimeover = true;
		startCategoryListActivity();
	}

	private void startCategoryListActivity() {
		// Both the timer path and the response or popup path can reach here. After the first call
		// finishes the activity, this guard stops a second launch.
		if (isFinishing()) return;
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Extras from the launching intent are copied first, then deep-link extras, so deep-link
		// values win on equal keys. Action and data are also forwarded, so MainActivity sees the
		// original link.
		Bundle extra = SplashActivity.this.getIntent().getExtras();
		if(extra != null){
			intent.putExtras(extra);
		}
		// A deferred app link found on first start travels as "fromdeeplink" / "deeplinkurl".
		if(deepLinkIntent != null){
			intent.putExtras(deepLinkIntent);
		}
		intent.setAction(getIntent().getAction());
		intent.setData(getIntent().getData());
		startActivity(intent);
		finish();
	}

	/**
	 * The main-thread state machine of the splash: each case starts one stage, and unknown codes
	 * are ignored.
	 */
	public class SequenceHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case START_APPLICATION_SETTING:
					applicationInitSetting();
					break;
				case START_MAIN_ACTIVITY:
					startCategoryListHandler();
					break;
				case START_FORCE_UPDATE_MARKET:
					// アマゾンマーケットだとアップデートポップアップを表示させない
					if(DrasaviaState.isAmazon||Build.BRAND.equals("Amazon")){
						break;
					}
					startUpdatePopup(true);
					break;
				case START_UPDATE_MARKET:
					// アマゾンマーケットだとアップデートポップアップを表示させない
					if(DrasaviaState.isAmazon||Build.BRAND.equals("Amazon")){
						break;
					}
					startUpdatePopup(false);
					break;
				case REMOVE_ACTIVITY:
					finish();
					break;
			}
		}
	}

// ==============================================
// パーミッションチェック(マーシュマロ対応)
// ==============================================

	Intent deepLinkIntent = null;

	private boolean isPermission(String Permissionid){
		DebugUtil.v("isPermission checkSelfPermission", Permissionid, ContextCompat.checkSelfPermission(this,Permissionid));
		// パーミッションが未許諾ならtrue
		// PERMISSION_GRANTED : 0 , PERMISSION_DENIED : -1
		return  ContextCompat.checkSelfPermission(this,Permissionid) != 0;
	}


	/**
	 * Lists only the permissions still denied. For example, with GET_ACCOUNTS granted and both
	 * storage permissions denied, it returns a two-element array.
	 */
	private String[] getMustCheckPermission(){
		String[] permissionid = null;
		ArrayList<String> permissionList = new ArrayList<>();
		// ユーザーアカウント表示
		if(isPermission(Manifest.permission.GET_ACCOUNTS)){
			permissionList.add(Manifest.permission.GET_ACCOUNTS);
		}
		// ストレージ読み込み
		if(isPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
			permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		// ストレージ書き込み
		if(isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		permissionid = new String[permissionList.size()];
		for(int i = 0; i < permissionList.size(); i++){
			permissionid[i] = permissionList.get(i);
		}
		return permissionid;
	}

	public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	/**
	 * Below API 23, or when all three permissions are held, this returns true. Otherwise it starts
	 * a request, possibly after a rationale dialog, and returns false.
	 */
	public boolean checkPermission(){
		DebugUtil.v("isPermission GET_ACCOUNTS", isPermission(Manifest.permission.GET_ACCOUNTS));
		DebugUtil.v("isPermission READ_EXTERNAL_STORAGE", isPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
		DebugUtil.v("isPermission WRITE_EXTERNAL_STORAGE", isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(isPermission(Manifest.permission.GET_ACCOUNTS) || isPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				// パーミッションが必要一つでも存在しない場合取得処理を行う
				boolean shouldShowRequestPermissionRationale = false;
				// The explanation text grows one section for each permission group that should
				// show a rationale.
				String dialogstr = getString(R.string.permission_dialog_explain)+"\n";

				// ストレージ
				if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					shouldShowRequestPermissionRationale  = true;
					dialogstr = dialogstr + "\n"+ getString(R.string.permission_dialog_storage_title)+"\n";
					dialogstr = dialogstr + getString(R.string.permission_dialog_storage_ment)+"\n";
				}

				if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.GET_ACCOUNTS)){
					shouldShowRequestPermissionRationale  = true;
					dialogstr = dialogstr + "\n"+ getString(R.string.permission_dialog_contact_title) +"\n";
					dialogstr = dialogstr + getString(R.string.permission_dialog_contact_ment)+"\n";
				}

				if(shouldShowRequestPermissionRationale){
					AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(SplashActivity.this);
					dlgbuilder.setTitle(getString(R.string.permission_dialog_title));
					dlgbuilder.setMessage(dialogstr);
					dlgbuilder.setCancelable(false);
					dlgbuilder.setIcon( getResources().getDrawable(R.drawable.ic_launcher) );
					dlgbuilder.setPositiveButton( "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions( SplashActivity.this, getMustCheckPermission(), MY_PERMISSIONS_REQUEST_READ_CONTACTS );
								}
							});

					final AlertDialog.Builder dialog = dlgbuilder;
					// The dialog is non-cancelable and only its OK button requests the
					// permissions. The finishing check avoids showing it on a closing activity.
					SplashActivity.this.runOnUiThread(() -> {
								try {
									if (this.isFinishing() == false) dialog.create().show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
					);
				}else{
					// With no rationale to show, the system permission prompt appears directly.
					ActivityCompat.requestPermissions(this, getMustCheckPermission(),MY_PERMISSIONS_REQUEST_READ_CONTACTS);
				}
			}else{
				// 全て許諾済み
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * REQUIRE 権限要求の結果取得
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// リクエストコードで判別
		if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
			// パーミッション要求の結果、要求したパーミッションが取得されていたか判断
			boolean isFail = false;
			// dialog records whether any denied permission can still show a rationale. A denial
			// with no rationale means the user chose not to be asked again.
			boolean dialog  = false;
			for(int i = 0; i < permissions.length; i++){
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
					isFail = true;
					if(ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[i])){
						dialog = true;
					}
				}
			}
			// The first result only clears the "isFrest" flag. From the second result on, a denial
			// that cannot be asked again opens PermissionActivity and ends the splash.
			if(PreferenceManager.instance.getBoolean("permission", "isFrest", true)){
				PreferenceManager.instance.setBoolean("permission", "isFrest", false);
			}else{
				if(isFail && !dialog){
					// アプリ設定画面へ
					Intent dialogintent = new Intent(SplashActivity.this,PermissionActivity.class);
					startActivity(dialogintent);
					finish();
					return;
				}
			}

			final boolean flg = isFail;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A failure re-enters checkPermission and prompts again. Full grant goes
					// straight to initView without going through loadAdId.
					if(flg){
						// パーミッション再確認
						checkPermission();
					}else{
						// 許諾済みなので初期化へ
						initView();
					}
				}
			});
		}
	}
}
