/*
 * Sets up process-wide state when the application starts. It publishes itself in a static field
 * and fills AppConfig with the device level, package details and a cache divisor. Next it runs the
 * init methods of the storage, data, analytics, header and download helpers, then configures seven
 * image-loader singletons from one reused builder object. Devices below HONEYCOMB (API 11) get
 * RGB_565 bitmaps, a 2 MiB size value and no memory or disk caching flags. On low memory, four of
 * the loaders have a() called and a garbage collection is requested.
 */
package jp.drasavia.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import com.b.a.b.c_2;

import java.io.File;

import jp.drasavia.analytics.DrasaviaInitializer;
import jp.drasavia.analytics.FileNameUtil;
import jp.drasavia.analytics.LogHelper;
import jp.drasavia.common.AppInfo;
import jp.drasavia.common.data.DataManager;
import jp.drasavia.common.network.HeaderBuilder;
import jp.drasavia.common.preferences.DeviceStorage;
import jp.drasavia.ui.detailview.imageloader.DetailImageLoader;
import jp.drasavia.ui.detailview.imageloader.ImageLoader;
import jp.drasavia.ui.detailview.imageloader.ThumbnailImageLoader;
import jp.drasavia.ui.detailview.imageloader.TooltipImageLoader;
import jp.drasavia.ui.download.activity.ArticleDownloader;
import jp.drasavia.ui.download.imageloader.DownloadImageLoader;
import jp.drasavia.ui.wishevent.imageloader.ProfileImageLoader;
import jp.drasavia.ui.wishevent.imageloader.WishEventImageLoader;

import tw.drasavia.R;

public class DrasaviaApplication extends Application {

	/**
	 * Null until onCreate runs; assigned before any helper init call below.
	 */
	public static DrasaviaApplication instance;

	/**
	 * Created while the application object is built, so it is bound to that thread's Looper, the
	 * main thread during normal startup.
	 */
	public Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();

		LogHelper.log("DrasaviaApplication onCreate");

		instance = this;

		// modernDevice is always the negation of legacyDevice.
		AppConfig.legacyDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
		AppConfig.modernDevice = !AppConfig.legacyDevice;
		AppConfig.sdkVersion = Build.VERSION.SDK_INT;
		
		// If the package lookup fails, the three package fields keep whatever values they had
		// before.
		try{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			AppConfig.packageName = packageInfo.packageName;
			AppConfig.versionName = packageInfo.versionName;
			AppConfig.versionCode = packageInfo.versionCode;
		}catch(NameNotFoundException e){
			e.printStackTrace();
		}

		// Example: a 96 MiB heap limit is 100663296 bytes, giving 98304.0 KiB and then 96.0 MiB,
		// which is below 128, so cacheDivisor becomes 2. At 256 MiB the divisor is left unchanged.
		long vmMaxMem = Runtime.getRuntime().maxMemory();
		double vmMaxMBtmp = vmMaxMem / 1024.0;
		double vmMaxMB = vmMaxMBtmp / 1024.0;
		if( vmMaxMB < 128.0 ) AppConfig.cacheDivisor = 2;

		DeviceStorage.init(this);

		DataManager.init(this);
		DrasaviaInitializer.init(this);

		AppInfo.init(this);
		// AppConfig.init runs only after the device, package and cacheDivisor fields above are
		// assigned.
		AppConfig.init(this);
		HeaderBuilder.init(this);

		ArticleDownloader.init(this, 0);
		
		initImageLoader();
	}

	private void initImageLoader(){
		// These BitmapFactory options are tuned only on legacy devices; on other devices the
		// untouched default object is still passed to every list and detail options builder.
		BitmapFactory.Options options = new BitmapFactory.Options();
		if( AppConfig.legacyDevice ){
			options.inSampleSize = 20;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inDensity = getResources().getDisplayMetrics().densityDpi;
		}

		com.b.a.b.e_2.a_2 imageLoaderBuilder = new com.b.a.b.e_2.a_2(this);
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. memCacheSize is 2097152 bytes on
		// legacy devices and 10485760 otherwise.
		Bitmap.Config imageQuality = AppConfig.legacyDevice ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		com.b.a.b.a.d preferedScaleType = AppConfig.legacyDevice ? com.b.a.b.a.d.IN_SAMPLE_INT : com.b.a.b.a.d.EXACTLY;
		boolean cacheInMemory = AppConfig.legacyDevice == true ? false : true;
		boolean cacheOnDisk = AppConfig.legacyDevice == true ? false : true;
		int memCacheSize = AppConfig.legacyDevice == true ? 2 * 1024 * 1024 : 10 * 1024 * 1024;

		c_2 options_listLoader =  new c_2.a_2()
		.a(R.drawable.noimg_thum)
		.b(R.drawable.noimg_thum)
		.c(R.drawable.noimg_thum)
		.a(imageQuality)
		.a(preferedScaleType)
		.a(true)
		.c(cacheInMemory)
		.d(0)
		.a(options)
		.a(new com.b.a.b.c.b(300))
		.a();

		// Both list loaders point at the same "viewer/list" directory under getExternalCacheDir().
		imageLoaderBuilder
		.a(new com.b.a.a.a.a.b(new File(getExternalCacheDir(), "viewer/list"), 60 * 60 * 24));

		// Given only on legacy devices, and only in the two list-loader sections.
		if(AppConfig.legacyDevice){
			imageLoaderBuilder.a(new com.b.a.a.b.a.c(2 * 1024 * 1024));
		}

		imageLoaderBuilder.a(options_listLoader);
		// One builder object is reused for every loader; each section passes it new values before
		// its a() result goes to a singleton.
		ThumbnailImageLoader.getInstance().a(imageLoaderBuilder.a());

		//list image
		options_listLoader =  new c_2.a_2() // list image
		.a(R.drawable.noimg_thum)
		.b(R.drawable.noimg_thum)
		.c(R.drawable.noimg_thum)
		.a(imageQuality)
		.a(preferedScaleType)
		.a(true)
		.c(cacheInMemory)
		.d(0)
		.a(options)
		.a(new com.b.a.b.c.b(300))
		.a();

		// Same inputs as the thumbnail section, but ImageLoader receives a separate a() result.
		imageLoaderBuilder
		.a(new com.b.a.a.a.a.b(new File(getExternalCacheDir(), "viewer/list"), 60 * 60 * 24));

		if(AppConfig.legacyDevice){
			imageLoaderBuilder.a(new com.b.a.a.b.a.c(2 * 1024 * 1024));
		}

		imageLoaderBuilder.a(options_listLoader);
		ImageLoader.getInstance().a(imageLoaderBuilder.a());

		// Unlike the list options, no placeholder drawables are set, and false is passed to both
		// a() and b().
		c_2 options_detailLoader = new com.b.a.b.c_2.a_2()
		.a(imageQuality)
		.a(preferedScaleType)
		.a(false)
		.c(cacheInMemory)
		.b(false)
		.d(0)
		.a(options)
		.a();

		// The tooltip section maps each uri to a cache file name through FileNameUtil.toFileName
		// inside "viewer/detail".
		imageLoaderBuilder.a(new com.b.a.a.b.a.b(memCacheSize))
		.a(new com.b.a.a.a.a.b(new File(this.getApplicationContext().getExternalCacheDir(), "viewer/detail"), null, new com.b.a.a.a.b.a_2() {
			@Override
			public String a(String uri) {
				return FileNameUtil.toFileName(uri);
			}
		}, 60 * 60 * 24))
		.a(options_detailLoader)
		.a(new com.b.a.b.d.a_2(this))
		.a(new com.b.a.b.b.a_2(false));

		TooltipImageLoader.getInstance().a(imageLoaderBuilder.a());

		//ImageLoader
		options_detailLoader = new c_2.a_2()
		.a(imageQuality)
		.a(preferedScaleType)
		.a(false)
		.c(cacheInMemory)
		.b(cacheOnDisk)
		.d(0)
		.a(options)
		.a();

		// Shares the "viewer/detail" directory with the tooltip loader but has no name mapper. It
		// passes cacheOnDisk to b() instead of false.
		imageLoaderBuilder.a(new com.b.a.a.b.a.b(memCacheSize))
		.a(new com.b.a.a.a.a.b(new File(this.getApplicationContext().getExternalCacheDir(), "viewer/detail"), 60 * 60 * 24))
		.a(options_detailLoader)
		.a(new com.b.a.b.d.a_2(this))
		.a(new com.b.a.b.b.a_2(false));

		DetailImageLoader.getInstance().a(imageLoaderBuilder.a());

		// mydownload, list download
		c_2 options_downloader =  new c_2.a_2()
		.a(Bitmap.Config.ARGB_8888)
		.a(com.b.a.b.a.d.EXACTLY)
		.a(true)
		.c(true)
		.b(false)
		.d(0)
		.a();

		// Fixed ARGB_8888 and EXACTLY here, whatever the device level, with the "viewer/image"
		// directory and 24L.
		imageLoaderBuilder.a(new com.b.a.a.b.a.b(memCacheSize))
		.a(new com.b.a.a.a.a.b(new File(this.getApplicationContext().getExternalCacheDir(), "viewer/image"), 24L))
		.a(options_downloader)
		.a(new com.b.a.b.d.a_2(this))
		.a(new com.b.a.b.b.a_2(false));

		// Download and wish-event loaders get separate a() results built from identical settings.
		DownloadImageLoader.getInstance().a(imageLoaderBuilder.a());
		WishEventImageLoader.getInstance().a(imageLoaderBuilder.a());


		//WishEvent
		c_2 options_imageLoader =  new c_2.a_2()
		.a(R.drawable.profile_icon)
		.b(R.drawable.profile_icon)
		.c(R.drawable.profile_icon)
		.a(Bitmap.Config.ARGB_8888)
		.a(com.b.a.b.a.d.EXACTLY)
		.a(false)
		.c(true)
		.b(false)
		.d(0)
		.a();

		// Profile images use profile_icon as all three drawables and pass false to a().
		imageLoaderBuilder.a(new com.b.a.a.b.a.b(memCacheSize))
		.a(new com.b.a.a.a.a.b(new File(this.getApplicationContext().getExternalCacheDir(), "viewer/image"), 24L))
		.a(options_imageLoader)
		.a(new com.b.a.b.d.a_2(this))
		.a(new com.b.a.b.b.a_2(false));

		ProfileImageLoader.getInstance().a(imageLoaderBuilder.a());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Only these four loaders are touched; the download, wish-event and profile loaders are
		// left as they are.
		ImageLoader.getInstance().a();
		ThumbnailImageLoader.getInstance().a();
		DetailImageLoader.getInstance().a();
		TooltipImageLoader.getInstance().a();

		// Runtime.gc() is only a request; the VM may defer or skip it.
		Runtime.getRuntime().gc();
	}

}
