/*
 * Sets up the process-wide state at start. onCreate records package and device info, then
 * initializes preferences, caches, downloads, the database, the progress UI, image loaders, push
 * and analytics, in that order. Other code reaches the instance through getIns or getInsCus and
 * gets analytics objects that are built lazily. The base class's hooks are filled in for clearing
 * the account, writing crash logs with user info, and changing stored login values in the
 * login.dat preferences.
 */
package jp.drasavia.plus.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.singular.sdk.SingularConfig;

import java.io.File;

import jp.drasavia.cache.CacheManager;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.core.State;
import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.manager.EpubManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.orm.DatabaseInfo;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.push.onesignal.OneSignalManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.imageloader.BannerImageLoader;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.ui.download.activity.ContentDownLoadManager;
import jp.drasavia.security.MD5;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.DetailImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DebugUtil;

/**
 * [説明]<br/>
 * コミコアプリのメインアプリケーションクラス
 */
public class DrasaviaApplication extends BaseDrasaviaApplication{

	private SingularConfig config = null;
	private Tracker mTracker;

	/**
	 * コミコアプリケーションを取得
	 */
	public static DrasaviaApplication getInsCus(){
		return (DrasaviaApplication)getIns();
	}

	/**
	 * Falls back to the top activity's application while the shared instance is null. If that
	 * lookup throws, the trace is printed and null is returned.
	 */
	public static Application getIns(){
        if(instance == null) {
            try {
                instance = BaseActivity.getTopActivity().getApplication();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
		return instance;
	}

	/**
	 * Built once from the key and secret string resources; synchronized so concurrent callers
	 * share one config.
	 */
	public synchronized SingularConfig getSingularConfig() {
		if( config == null){
			config  = new SingularConfig(getResources().getString(R.string.singular_sdk_key), getResources().getString(R.string.singular_sdk_secret
			));
		}
		return config;
	}

	/**
	 * Created once from the R.xml.analytics configuration with advertising ID collection on;
	 * synchronized so two threads cannot create two trackers.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.analytics);
			mTracker.enableAdvertisingIdCollection(true);
		}

		return mTracker;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex is installed right after the base context is attached. A failure is swallowed
		// only when the VM name starts with "Java", as on a desktop JVM, and is rethrown on
		// Android's runtime.
		try{
			super.attachBaseContext(base);
			MultiDex.install(this);
		}
		catch( Exception e){
			String vmName = System.getProperty("java.vm.name");
			if( !vmName.startsWith("Java")){
				throw e;
			}
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		DebugUtil.isDebugMode = false;
		//デバック時の処理
		if(DebugUtil.isDebugMode){
			StrictMode.enableDefaults();

			SharedPreferences state = this.getSharedPreferences("debugMode", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = state.edit();
			GlobalInfoPath.serverState = state.getInt("serverState", GlobalInfoPath.serverState);

			final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			// Writes the crash log first, then passes the error to the previous default handler so
			// normal crash handling still runs.
			Thread.setDefaultUncaughtExceptionHandler((Thread thread,Throwable error)-> {
				handleUncaughtException(thread,error);
				defaultUncaughtExceptionHandler.uncaughtException(thread,error);
			});

		}
		State.isSmartphone = getResources().getBoolean(R.bool.is_smart_phone);
		State.isPLUS = true;

		// パッケージ情報の取得
		try {
			DrasaviaState.sdkVersion = Build.VERSION.SDK_INT;

			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// isFirstStart is true only when the install and last update times match, that is,
			// when the app has not been updated since install.
			DrasaviaState.isFirstStart =  (packageInfo.firstInstallTime != packageInfo.lastUpdateTime)?false:true;
			DrasaviaState.appName = packageInfo.packageName;
			DrasaviaState.appVersion = packageInfo.versionName;
			DrasaviaState.appVersionCode = packageInfo.versionCode;
			DrasaviaState.androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// メモリ情報
		try {
			// maxMemory is in bytes, so a 96 MB heap limit gives 96.0 and sets the bitmap sample
			// size to 2. A limit of 128 MB or more leaves the sample size unchanged.
			double ram = Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0;
			if (ram < 128) {
				DrasaviaState.mBitmapSampleSize = 2;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Initialized before the managers below; the save* helpers at the end of this class also
		// read login.dat through it.
		PreferenceManager.instance.init(this);

		// The UUID is created only when isFirstStart is false, i.e. after an update.
		if (!DrasaviaState.isFirstStart)
			GlobalInfoUser.createUUID();
		CacheManager.initialize(this);
		DrasaviaState.initialize(this);
		ContentDownLoadManager.initialize(this, 0);

		// Opens comicodb.db at schema version 12, with DatabaseInfo's create, upgrade and alter
		// queries.
		DatabaseManager.init(this, "comicodb.db",
				12, DatabaseInfo.getCreateTables(),
				DatabaseInfo.getUpgradeTables(), DatabaseInfo.getAlterTableQuery());
		ProgressManager.getIns().init(R.drawable.loding_logo, R.drawable.progress_ani, DrawerLayout.class);

		initImageLoader();

		//ここはとりあえずExceptionいちいち投げなくさせる
		try {
			// Saved-file records are cleared and the DAO released on every start. A failure is
			// only printed, so startup continues.
			SavedFilesInfoDAO.getIns().clearFiles();
			SavedFilesInfoDAO.destory();
		} catch(Exception e) {
			e.printStackTrace();
		}

		OneSignalManager.init(this,DebugUtil.isDebugMode);

		AppEventsLogger.activateApp(this);

        // 暗号鍵初期化
        try {
            // The key comes from a string resource. If reading it fails, the trace is printed and
            // Constant.AES_KEY keeps its previous value.
            Constant.AES_KEY = getString(R.string.aes_key);
        } catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * ハンドリングされない例外を受ける。
	 */
	public void handleUncaughtException(Thread thread, Throwable error) {
		// Prints the stack trace between markers, then saves a CRASH log file holding
		// getStringUserInfo()'s text at getPathLogFile().
		DebugUtil.e("##################### CRASH ERROR ##################### Start");
		error.printStackTrace();
		DebugUtil.e("##################### CRASH ERROR ##################### End");
		DebugUtil.saveLogFile(getIns().getApplicationContext(), "CRASH", getStringUserInfo(), getPathLogFile());
	}

	/**
	 * [説明]<br/>
	 * 端末のメモリが一杯になった際に呼び出す
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only the Default and Empty loaders' memory caches are cleared before asking the runtime
		// to collect garbage.
		DefaultImageLoader.getInstance().clearMemoryCache();
		EmptyImageLoader.getInstance().clearMemoryCache();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * [説明]<br/>
	 * 画像ローダーの初期化
	 */
	private void initImageLoader() {
		// Builds four loader configurations by chaining setters on one builder, whose methods
		// return that same builder. Each later loader therefore starts from the previous settings
		// and replaces the memory cache, disk cache, default options, downloader and decoder.
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
		Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		// Below KitKat, bitmaps decode as RGB_565 with IN_SAMPLE_INT scaling; KitKat and later use
		// ARGB_8888 with EXACTLY.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			bitmapConfig = Bitmap.Config.RGB_565;
		} else {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_INT;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
			imageScaleType = ImageScaleType.IN_SAMPLE_INT;
		}else {
			imageScaleType = ImageScaleType.EXACTLY;
		}

		File cacheDir = new File(getExternalCacheDir(), "drasavia/list");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimg_thum)
				.showImageForEmptyUri(R.drawable.noimg_thum)
				.showImageOnFail(R.drawable.noimg_thum)
				.bitmapConfig(bitmapConfig)
				.imageScaleType(imageScaleType)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.decodingOptions(decodingOptions)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		// The list loader caches files under drasavia/list for 86,400 seconds (60*60*24, one day).
		// It is built before any memory cache is set, so it uses the library's default one.
		ImageLoaderConfiguration.Builder _config1 = config
				.diskCache(new LimitedAgeDiskCache(cacheDir, 60*60*24))
				.defaultDisplayImageOptions(options);
		DefaultImageLoader.getInstance().init(_config1.build());

		cacheDir = new File(getApplicationContext().getExternalCacheDir(), "drasavia/detail");
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(bitmapConfig)
				.imageScaleType(imageScaleType)
				.resetViewBeforeLoading(false)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.delayBeforeLoading(0)
				.decodingOptions(decodingOptions)
				.build();
		// The Empty and Detail loaders both get this configuration: a 10 MB (10,485,760 byte) LRU
		// memory cache and a one-day disk cache in drasavia/detail, whose file names are the MD5
		// hash of the image URI.
		ImageLoaderConfiguration.Builder _config2 = _config1
				.memoryCache(new LruMemoryCache(1024*1024*10))
				.diskCache(new LimitedAgeDiskCache(cacheDir, null, new FileNameGenerator() {
					@Override
					public String generate(String imageUri) {
						return MD5.getHash(imageUri);
					}
				}, 60*60*24))
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(options);
		EmptyImageLoader.getInstance().init(_config2.build());
		DetailImageLoader.getInstance().init(_config2.build());

		cacheDir = new File(getApplicationContext().getExternalCacheDir(), "drasavia/image");
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(bitmapConfig)
				.imageScaleType(imageScaleType)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.delayBeforeLoading(0)
				.build();
		// Banner images use drasavia/image with a one-day age limit and their own 10 MB memory
		// cache, and each view is reset before loading.
		ImageLoaderConfiguration.Builder _config3 = _config2
				.memoryCache(new LruMemoryCache(1024*1024*10))
				.diskCache(new LimitedAgeDiskCache(cacheDir, 60*60*24))
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false));
		BannerImageLoader.getInstance().init(_config3.build());

		cacheDir = new File(getApplicationContext().getExternalCacheDir(), "drasavia/image");
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.profile_icon)
				.showImageOnFail(R.drawable.profile_icon)
				.bitmapConfig(bitmapConfig)
				.imageScaleType(imageScaleType)
				.resetViewBeforeLoading(false)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.delayBeforeLoading(0)
				.build();
		// User icons share the drasavia/image directory with the banners. Empty or failed URIs
		// show profile_icon, and the view keeps its old image while loading.
		ImageLoaderConfiguration.Builder _config4 = _config3
				.memoryCache(new LruMemoryCache(1024*1024*10))
				.diskCache(new LimitedAgeDiskCache(cacheDir, 60*60*24))
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false));
		UserIconImageLoader.getInstance().init(_config4.build());
	}

	/**
	 * アプリA固有アカウントの削除処理を行う
	 */
	@Override
	public void clearAccount() {
		// Removes the login files and stored account data, then deletes all content files through
		// EpubManager.
		LoginManager.instance.deleteAllLoginFile();
		DrasaviaAccountManager.getInstance(getApplicationContext()).allremove();

		// コンテンツファイル削除
		EpubManager.getIns().deleteFileAll();
	}

	@Override
	public String getStringUserInfo() {
		// Builds one "name = value" line per user and state field; handleUncaughtException writes
		// this text into the crash log.
		StringBuilder content = new StringBuilder();
		content.append("[[[[Drasavia PLUS]]]]\n");
		content.append("userID = " + GlobalInfoUser.userID + "\n");
		content.append("userNickname = " + GlobalInfoUser.userNickname + "\n");
		content.append("userBirth = " + GlobalInfoUser.userBirth + "\n");
		content.append("userProfileImageURL = " + GlobalInfoUser.userProfileImageURL + "\n");
		content.append("userNeoID = " + GlobalInfoUser.userNeoID + "\n");
		content.append("userNo = " + GlobalInfoUser.userNo + "\n");
		content.append("registMail = " + GlobalInfoUser.registMail + "\n");
		content.append("mailSend = " + GlobalInfoUser.mailSend + "\n");
		content.append("server state = " + GlobalInfoPath.serverState + "\n");
		content.append("isPolicyAgree = " + DrasaviaState.isPolicyAgree + "\n");
		return content.toString();
	}

	@Override
	public void saveClashToken() {
		// Reads the stored token from login.dat and writes it back with "XXXXX" appended, so the
		// saved value differs from the one read.
		String Token = PreferenceManager.instance
				.pref(getIns().getApplicationContext(), "login.dat")
				.getString("token");
		PreferenceManager.instance
				.pref(getIns().getApplicationContext(), "login.dat")
				.setString("token", Token + "XXXXX")
				.save();
	}

	@Override
	public void saveClashRefreshToken() {
		// Same as saveClashToken, but for the refresh token.
		String Token = PreferenceManager.instance
				.pref(getIns().getApplicationContext(), "login.dat")
				.getString("refreshtoken");
		PreferenceManager.instance
				.pref(getIns().getApplicationContext(), "login.dat")
				.setString("refreshtoken", Token + "XXXXX")
				.save();
	}

	@Override
	public void saveReminderPopupTime7Days() {
		// Moves the stored reminder popup time back seven days: 1000*60*60*24*7 = 604,800,000 ms,
		// which still fits in an int before it is subtracted from the long.
		long Time = PreferenceManager.instance
				.pref(getIns().getApplicationContext(), "login.dat")
				.getLong("remainderpopuptime");
		PreferenceManager.instance
				.pref(getIns().getApplicationContext(), "login.dat")
				.setLong("remainderpopuptime", Time - (1000 * 60 * 60 * 24 * 7))
				.save();
	}

}
