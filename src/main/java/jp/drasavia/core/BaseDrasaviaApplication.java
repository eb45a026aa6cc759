package jp.drasavia.core;

import android.app.Application;

/**
 * Base of the app's Application: holds the running instance and the hooks that the debug tools
 * call (account clear, user info text, token breaking, reminder time).
 */
public class BaseDrasaviaApplication extends Application {

	/** 起動中のアプリケーション */
	public static Application instance = null;

	public static Application getIns() {
		return instance;
	}

	/**
	 * ログファイルの保存先フォルダ (末尾は "/")
	 */
	public static String getPathLogFile() {
		return instance.getExternalCacheDir() + "/log/";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** アカウント情報を削除する */
	public void clearAccount() {
	}

	/** ログに書くユーザー情報 */
	public String getStringUserInfo() {
		return "";
	}

	public void saveClashToken() {
	}

	public void saveClashRefreshToken() {
	}

	public void saveReminderPopupTime7Days() {
	}
}
