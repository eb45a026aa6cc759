/*
 * Gathers static helpers shared by the app's screens: building share intents and dialogs, a
 * double-press back-to-exit check, a global click throttle, bookmark and favorite toggling against
 * the server, capturing, cropping and saving images, and px/dp conversion. The Twitter path runs
 * makeTwitterIntent through makeIntentForTwitter and isIntentRecieve, and falls back to
 * makeTwitterLocalIntent when no app can open the share URL. Three static fields carry state
 * between calls: the click timer, the last back-press time and mImageCaptureUri. shareImageCut
 * must run before any code that reads mImageCaptureUri for the crop result with request code 10.
 */
package jp.drasavia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.veldetix.sdk.VeldeTix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.RequestManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.ui.activity.popup.WebViewDialogFragment;
import jp.drasavia.ui.activity.share.ShareActivity;
import jp.drasavia.ui.activity.share.ShareDialogFragment;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.ui.main.MainActivity;
import jp.drasavia.ui.setting.LoginActivity;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class DrasaviaUtil {

	/**
	 * Set by shareImageCut, first to the raw capture file and then to the cropped output file.
	 * After that call it holds the cropped file's URI, which the crop activity is asked to write
	 * to.
	 */
	public static Uri mImageCaptureUri;

	/**
	 * 共有タイプ
	 *
	 */
	public enum ShareType
	{
		/**
		 * Each constant carries a numeric code as a string, "0" to "6". toString returns that
		 * code, so concatenating COMMENT into a string gives "3", not "COMMENT".
		 */
		ARTICLE("0"),
		TITLE("1"),
		ALL("2"),
		COMMENT("3"),
		BARTICLE("4"), //ボタン押下時も含めた表示時ログ用
		BTITLE("5"),   //ボタン押下時も含めた表示時ログ用
		WEBVIEW("6");  //ボタン押下時も含めた表示時ログ

		private String name;
		public String getName() {
		    return name;
		}
		ShareType(String name)
		{
			this.name = name;
		}
		public String toString()
		{
			return name;
		}
		/**
		 * Parses each constant's code as an integer and returns the first match. For example,
		 * getEnum(3) returns COMMENT. Any number outside 0 to 6 falls through the loop.
		 */
		public static ShareType getEnum(int num)
		{
			//名前の配列を取得
			ShareType[] enumArray = ShareType.values();

			//名前配列の分だけループ
			for (ShareType enumInt : enumArray) {
				//指定された名前と一緒の場合
				if(num == new Integer(enumInt.name.toString())){
					//その名前の定数を返す
					return enumInt;
				}
			}
			// Callers must handle null, which is returned for unknown numbers such as 9.
			return null;
		}
	}

	/**
	 * One timer shared by every caller in the process, so a click on one screen also blocks a
	 * click on another within the delay. It is created lazily on the first check and then reused.
	 */
	private static TimerManager.TimerObject timerClickCheck = null;
	public static boolean enableClickFastCheck(){
		// The default minimum gap is 300 ms. Two taps 100 ms apart give true and then false.
		return enableClickFastCheck(300);
	}
	/**
	 * ダブルクリック探知
	 * 連続してイベントが走るのを避けるクライアント側での抑制
	 * サーバーでの不具合が確認された場合、サーバーで解決すべし
	 * @param delay 最短クリック時間
	 * @return 親のイベントを実行してよい
	 */
	public static boolean enableClickFastCheck(long delay){
		boolean enableClick = true;

		// The timer counts once and its completion callback does nothing. Its only use is its
		// isRunning flag.
		if(timerClickCheck == null){
			timerClickCheck = TimerManager.instance.create().setCount(1).setListener(
				new TimerManager.TimerListener() {
					@Override
					public void onComplete(int count) {
					}
				}
			);
		}

		// While the timer is still running from an earlier accepted click, the click is refused
		// and the timer is not restarted. The window therefore starts from the last accepted
		// click, not the last attempt.
		if( timerClickCheck.isRunning ){
			enableClick = false;
		} else {
			timerClickCheck.start(delay);
		}

		return enableClick;
	}


	/** 処理実費されたbackキーの時間 */
	private static long backKeyPressedTime = 0;

	/** KeyDown関連 */
	public static void closeBackbuttonInit() {
		// Resetting to 0 makes the next back press count as a first press, because the current
		// time is always more than 0 + 2000.
		backKeyPressedTime = 0;
	}

	/**
	 * Backボタンで、終了確認ダイアログの前の処理を定義する<br>
	 *  ２秒以内のさらに次ｒ起動で、ダイアログの表示が不要のアクティビティは<br>
	 *  EventManager.instance
     * .removeEventListenerAll();<br>
	 *  activity.finish();<br>
	 * が必要
	 *
	 * @param activity
	 *            対象のアクティビティ
	 * @param keyCode
	 *            KeyDownのKeyCode
	 * @param event
	 *            KeyDownのイベント
	 * @return 次の処理へ進む場合はtrueを、処理終了の場合はfalseを返す
	 */
	public static boolean closeBackbutton(Activity activity, int keyCode,
			KeyEvent event) {
		boolean result = true;

		// These keys are only logged and return true, so the caller's normal key handling goes on.
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			DebugUtil.v("onKeyDown() !!");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 多重クリック対策
			if (System.currentTimeMillis() > backKeyPressedTime + 2000) {

				// Starts the 2000 ms window. For example, a press at 10000 ms records 10000, a
				// second press at 11500 ms finishes the activity, and a press at 12500 ms would
				// instead show the toast again.
				backKeyPressedTime = System.currentTimeMillis();
				int msgid = R.string.back_close_toast;
				ToastUtil.show(msgid, 0);
				int currentPosition = MainActivity.currentPosition;
				// On the first press, besides the toast, an "actionbarclick" event with 0.0f goes
				// to the registered EventManager listeners.
				EventManager.instance.dispatcher(
						"actionbarclick", 0.0f);

			} else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
				// バックボタンの2重押し（２秒以内）の場合は、イベントを削除して終了
				EventManager.instance.removeEventListenerAll();
				// Listeners are removed before finish so no remaining handler receives events for
				// the closing screen.
				activity.finish();
			}
			// A back press is always consumed: false tells the caller not to run its default back
			// handling.
			result = false;
		}
		return result;
	}

	/**
	 * TwitterIntent文字列作成
	 * @param shareMessage シェアメッセージ
	 * @param context コンテキスト
	 * @param shareUrl シェアURL
	 * @param shareWord シェアワード(タイトル名＋作品名)
	 * @param shareType シェアタイプ
	 * @return
	 */
	public static Intent makeTwitterIntent(String shareMessage, Context context, String shareUrl, String shareWord, ShareType shareType) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority("twitter.com");
		builder.path("/share");
		builder.appendQueryParameter("text", shareMessage);
		Intent tmpShareTwitterIntent = new Intent(
			Intent.ACTION_VIEW,
			builder.build()
		);

		// shareMessage is passed in the shareWord slot, so the fallback intent's shareText comes
		// from the message, not from this method's shareWord.
		tmpShareTwitterIntent = makeIntentForTwitter(tmpShareTwitterIntent,context, shareUrl, shareMessage,shareType);

		// Applied after the fallback choice, so both the view intent and the local ShareActivity
		// intent carry NEW_TASK. This lets a non-activity context start them.
		tmpShareTwitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return tmpShareTwitterIntent;
	}

	/**
	 * ツイッターアプリが無い場合、指定されたテキストを埋め込むためのアクティビティを起動させるインテントを作成する。
	 * @param context					コンテキスト
	 * @param sharedUrl					シェアURL
	 * @param shareWord					シェアワード(タイトル名＋作品名)
	 * @param shareType					シェアタイプ
	 * @return localShareIntent			テキスト埋め込み用アクティビティを起動させるインテント
	 */
	public static Intent makeTwitterLocalIntent(Context context, String sharedUrl, String shareWord, ShareType shareType) {
		Intent localShareIntent = new Intent();
		//シェア用アクティビティをインテントに設定。
		localShareIntent.setClass(context, ShareActivity.class);
		//シェア中か判定させるためTwitterとかを格納
		localShareIntent.putExtra("shareType", "TWITTER");
		//シェアするURLを設定
		localShareIntent.putExtra("shareUrl", sharedUrl);

		// For COMMENT no case assigns a value, so the extra is sent as an empty string.
		String shareText = "";
		switch( shareType ){
			case BARTICLE:
			case BTITLE:
			case ARTICLE:
			case TITLE:
			case WEBVIEW:
				//Intentに渡すシェア文字列を設定
				shareText = shareWord;
				break;
			// For ALL the text is built from a string resource, the URL and a fixed hashtag with a
			// trailing space. The URL also stays in the separate shareUrl extra.
			case ALL:
				//Intentに渡すシェア文字列を設定
				shareText = String.format(
					"%s %s #drasavia "	//シェアワード
					, context.getResources().getString(R.string.share_all_str)
					, sharedUrl	//シェアURL
					);
				break;
			// COMMENT leaves shareText empty.
			case COMMENT:
				break;
		}
		localShareIntent.putExtra("shareText", shareText);
		return localShareIntent;
	}

	/**
	 * TwitterIntent 文字列作成
	 * @param context コンテキスト
	 * @param titleName 作品名
	 * @param articleName 一話
	 * @param sharedUrl シェアURL
	 * @param shareWord シェアワード
	 * @param shareType シェアタイプ
	 * @return
	 */
	public static String makeTwitterShareString(Context context, String titleName, String articleName, String sharedUrl, String shareWord, ShareType shareType){
		String shareText = "";
		switch( shareType ){
			case BARTICLE:
			case BTITLE:
			case ARTICLE:
			case TITLE:
			case WEBVIEW:
				shareText = shareWord+" "+ sharedUrl;
				break;
			case ALL:
				shareText = String.format(
					"%s %s #drasavia "	//シェアワード
					, context.getResources().getString(R.string.share_all_str)
					, sharedUrl	//シェアURL
					);
				break;
			case COMMENT:
				break;
		}
		return shareText;
	}

	/**
	 * このクラス内でのみで呼び出しを行う！
	 * Twitter用の文字列をinputIntentに設定するメソッド
	 * @param tmpShareTwitterIntent one class only!!!!!!! Intent(android.intent.action.VIEW, URL_share_twitter + shareMessage);
	 * @param context このクラス内でのみで呼び出しを行った場合、activity
	 * @param shareUrl //シェアURL
	 * @param shareWord ヘッダーワード
	 * @param shareType シェアタイプ
	 * @return
	 */
	private static Intent makeIntentForTwitter(Intent tmpShareTwitterIntent, Context context, String shareUrl, String shareWord, ShareType shareType){
		Intent  returnIntent = null;

		// If no installed activity can handle the share URL, the caller gets the in-app
		// ShareActivity intent. Otherwise it gets the original intent unchanged.
		if(!isIntentRecieve(tmpShareTwitterIntent)){
			//ツイッタークライアントが無い場合のIntent格納
			returnIntent = makeTwitterLocalIntent(context, shareUrl, shareWord,shareType);
		} else {
			returnIntent = tmpShareTwitterIntent;
		}
		return returnIntent;
	}
	/**
	 * ThisActivityに指定のintentを受信するactivityがあるか
	 * @param tmpShareIntent1 呼び出したい文字列
	 * @return
	 */
	public  static boolean isIntentRecieve(Intent tmpShareIntent1){
		// tmpShareIntentを受け取れるアクションの洗い出し
		PackageManager pm = DrasaviaApplication.instance.getPackageManager();
		// Uses the application-wide PackageManager. MATCH_DEFAULT_ONLY counts only activities that
		// accept the intent without an explicit component.
		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(
			tmpShareIntent1
			, PackageManager.MATCH_DEFAULT_ONLY //受け取る対象の制限。ACTION_VIEWを受け取れるアプリを選択
		);
		if (resolveInfo == null || resolveInfo.size() == 0) {// tmpShareIntentを受け取れるアクションが無い
			return false;
		}
		return true;
	}

	/**
	 * LINEシェア用Intent
	 */
	public static Intent makeLineShareIntent(Context context ,String shareMessage, String sharedUrl, ShareType shareType)
	{
		// The analytics event is logged every time the intent is built, whether or not it is
		// launched.
		FlurryEvent.setFlurryEventLogs("share.line.button");

		String shareContent = "";
		switch( shareType ){
			case BARTICLE:
			case BTITLE:
			case ARTICLE:
			case TITLE:
			case WEBVIEW:
				shareContent = shareMessage + " " + sharedUrl;
				break;
			case ALL:
				shareContent = String.format("%s %s"
					, context.getResources().getString(R.string.share_all_str)
					, sharedUrl	//シェアURL
					);
				break;
			case COMMENT:
				break;
		}

		// The share text is appended as a URL-encoded path segment.
		String line = "http://line.quatenex.jp/msg/text/";
		try {
			// URLEncoder turns spaces into "+", so "a b" becomes "a+b". UTF-8 is a charset every
			// Java platform must support, so the empty catch is not reached in practice.
			line += URLEncoder.encode(shareContent, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		Intent intent = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse(line)
		);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final PackageManager packageManager = context.getPackageManager();
		// Flags 0 here, unlike isIntentRecieve, so activities without the default category are
		// listed too.
		List<ResolveInfo> apps  = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo ri : apps) {
			if( ri == null || ri.activityInfo.applicationInfo == null){
				continue;
			}
			// Only an activity from the one matching package is taken. The first one found is
			// pinned as the explicit component.
			if (!"jp.quatenex.line.android".equals(ri.activityInfo.applicationInfo.packageName)) {
				continue;
			}

			String packageName = ri.activityInfo.packageName; //パッケージ名
			String className = ri.activityInfo.name; //クラス名
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			break;
		}
		// If no matching package is installed, the intent stays implicit and the system picks any
		// handler for the http URL.
		return intent;
	}

	/**
	 * ShareDialogFragmentの表示
	 * @param context
	 * @param pathThumbnail
	 * @param titleNo
	 * @param titleName
	 * @param articleName
	 * @param shareUrl
	 * @param shareWord
	 * @param shareType
	 * @param nClickTagPrefix NClickログのキーのプレフィックス(SHARE_TAG_PREFIX_EXTENSIONSTORAGE等)
	 */
	public static void showShareDialogFragment(Context context, String pathThumbnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, ShareType shareType, String nClickTagPrefix){
		DialogFragment dialog = ShareDialogFragment.newInstance(pathThumbnail,titleNo,titleName,articleName,shareUrl, shareWord, shareType,nClickTagPrefix);
		dialog.setCancelable(true); //メニュー外をクリックして画面が閉じることを許可する。詳細はフラグメント参照。
		// The context must be a FragmentActivity, or the cast throws ClassCastException. The
		// fragment is added with an empty tag.
		dialog.show(((FragmentActivity)context) .getSupportFragmentManager(),"");
	}
	/**
	 * ShareDialogFragmentの表示(リワード向けのパラメータ付き)
	 * @param context
	 * @param pathThumbnail
	 * @param titleNo
	 * @param titleName
	 * @param articleName
	 * @param shareUrl
	 * @param shareWord
	 * @param shareType
	 * @param nClickTagPrefix  NClickログのキーのプレフィックス(SHARE_TAG_PREFIX_EXTENSIONSTORAGE等)
	 * @param shareLogTitleNo リワード関連のログ追加分(対象gltitleno）
	 * @param shareLogArticleNo リワード関連のログ追加分(対象のarticlenp)
	 */
	public static void showShareDialogFragment(Context context, String pathThumbnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, ShareType shareType, String nClickTagPrefix ,int shareLogTitleNo, int shareLogArticleNo){
		DialogFragment dialog = ShareDialogFragment.newInstance(pathThumbnail,titleNo,titleName,articleName,shareUrl, shareWord, shareType,nClickTagPrefix,shareLogTitleNo,shareLogArticleNo);
		dialog.setCancelable(true); //メニュー外をクリックして画面が閉じることを許可する。詳細はフラグメント参照。
		dialog.show(((FragmentActivity)context) .getSupportFragmentManager(),"");
	}

	/**
	 * WebViewDialogFragmentの表示
	 * @param context
	 * @param urlPaht
	 */
	public static void showShareDialogFragment(Context context, String urlPaht){
		// This overload shows a WebViewDialogFragment for the given URL, not the share dialog.
		DialogFragment dialog = WebViewDialogFragment.newInstance(urlPaht);
		dialog.setCancelable(true); //メニュー外をクリックして画面が閉じることを許可する。詳細はフラグメント参照。
		dialog.show(((FragmentActivity)context) .getSupportFragmentManager(),"");
	}

	public static android.graphics.Bitmap getImageCapture(View view) {

		// The drawing cache must be on to read the view's rendered pixels.
		view.setDrawingCacheEnabled(true);
		// The cache bitmap is copied because turning the cache off on the next line can recycle
		// it. The returned copy stays valid.
		final Bitmap img = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);

		return img;
	}

	public static void shareImageCut(final Activity mActivity, View view) {
		final android.graphics.Bitmap img = getImageCapture(view);
		final String mSdPath = String.format(
			"%s/Android/data/%s/cache/image/share/"
			, Environment.getExternalStorageDirectory().getAbsolutePath()
			, mActivity.getPackageName()
		);

		DebugUtil.v("mSdPath: "+mSdPath);
		File file = new File(mSdPath);
		// Plain files left from earlier shares are deleted before the new capture is written.
		// Subdirectories are left alone.
		if(file.exists()){
			File[] childFileList = file.listFiles();
			for(File childFile : childFileList)
			{
				if(!childFile.isDirectory())
				{
					DebugUtil.v("shareImageCut childFile :: ",childFile.getName());
					childFile.delete();
				}
			}
		}
		if(!file.exists()){
			file.mkdirs();
		}
		// A millisecond timestamp keeps each raw capture's name distinct.
		String name = "tmp_share_" + System.currentTimeMillis() +".jpg";
		//画像保存用のファイル生成
		File tempFile = new File(mSdPath, name);
		// Points at the raw capture first. This URI becomes the crop input before it is replaced
		// below.
		mImageCaptureUri = Uri.fromFile(tempFile);

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(tempFile);
			// JPEG quality 80. A write failure is only printed, and the crop intent is still
			// launched.
			img.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Uses the crop action string with the raw file as input and asks for the result in
		// croppedShareimage.jpg. That fixed name is overwritten on each share.
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageCaptureUri, "image/*");
		name = "croppedShareimage.jpg";
		//画像保存用のファイル生成
		File croppedFile = new File(mSdPath, name);
		// From here on the shared field holds the cropped output location.
		mImageCaptureUri = Uri.fromFile(croppedFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("noFaceDetection", true);

		try{
			// The result comes back to the activity's onActivityResult with request code 10. If no
			// app handles the crop action, only a toast is shown.
			mActivity.startActivityForResult(intent, 10);
		} catch(ActivityNotFoundException e){
			ToastUtil.show(R.string.application_notfound);
		}

	}

	/**
	 * 共有するURLをクリップボードにコピー
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void setClipBoardURL(Context context, String mSharedUrl)
	{
		// クリップボードにコピー
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the text-only clipboard API. The toast is shown whatever the text is.
		cm.setText(mSharedUrl);
		ToastUtil.show(R.string.copy_url_success);
	}

	/**
	 * ログインアクティビティに遷移
	 * @param activity
	 * @param index
	 */
	public static void startLoginActivity(Activity activity, int index) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task, and clears
		// activities above it, instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ACTIVATE_MODE", 1);
		// The caller's index comes back as the request code in the caller's onActivityResult.
		activity.startActivityForResult(intent, index);
	}

	/**
	 * Activity クラスを指定して、起動しているかを調べる
	 * @param ActivityClass アクティビティクラス名
	 * @return true: 起動中 : false:起動していない
	 */
	public static Boolean isActivityRunning(Class ActivityClass) {
		Boolean isRunning = false;

		ActivityManager am = (ActivityManager) DrasaviaApplication.instance.getSystemService( Context.ACTIVITY_SERVICE );

		// Only each task's base activity is compared, so an activity running above another in its
		// task is not found. On API 21 and later the platform limits this list to the caller's own
		// tasks.
		List<ActivityManager.RunningTaskInfo> task_list = am.getRunningTasks(Integer.MAX_VALUE);

		for(ActivityManager.RunningTaskInfo task : task_list)
		{
			DebugUtil.v("!!! ", ActivityClass.getName() ,task.baseActivity.getClassName());
			DebugUtil.v("### ",ActivityClass.getName().equals(task.baseActivity.getClassName()));
        	// The comparison ignores case. The two log lines above print the names and the
        	// case-sensitive result.
        	if( ActivityClass.getName().equalsIgnoreCase(task.baseActivity.getClassName())){
        		isRunning = true;
        		break;
        	}
        }

		return isRunning;
	}

	/**
	 * Receives the resulting state after a bookmark or favorite change, a cancel, an error or a
	 * login redirect.
	 */
	public interface ReturnBooleanListener{
		public void returnValue(boolean isBookmark);
	}


	/**
	 * ブックマークの登録解除
	 * @param isBookmark 現在のブックマーク状態
	 * @param activity ブックマークをonClickした画面
	 * @param activityIndex そのアクティビティのインデックス
	 * @param titleIndex 作品インデックス
	 * @param articleIndex 話インデックス
	 * @param position コマNo
	 * @param listener コールバック
	 */
	public static void setStateBookmark(
		final boolean isBookmark
		,final Activity activity
		,final int activityIndex
		,final int titleIndex
		,final int articleIndex
		,final float position
		,final ReturnBooleanListener listener
	){
		// The negation of the requested value. It is reported on errors and cancels, so the
		// caller's toggle reverts.
		final boolean currentState = isBookmark?false : true;
		if(DrasaviaState.isLogin)
		{
			if(isBookmark)
			{
				// A true isBookmark means add. The add needs no confirmation; removal below first
				// asks through a popup.
				NetworkUtil.addBookmark(titleIndex, articleIndex, position, new EventListener.EventCommonListener() {

			    	@Override
			    	public void onError(String errorMessage) {
	    				// The error result is posted to the UI thread. The success callback below
	    				// calls the listener directly on whatever thread the network layer uses.
	    				activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.returnValue(currentState);
							}
						});
			    	}

			    	@Override
			    	public void onComplete() {
			    		listener.returnValue(true);
					}
			    });
			}
			else
			{
				final boolean state = currentState;
				// Removal goes to the server only after the user taps OK. On success the bookshelf
				// is reloaded with the "responsebookmark" key.
				PopupDialog.create(activity)
				.setContentText(R.string.popup_remove_bookmark)
				.setButton01(R.string.ok, new View.OnClickListener() {
					public void onClick(View v) {
						int titleNoList[] = {titleIndex};
						int articleNoList[] = { articleIndex};
						NetworkUtil.removeBookmark(titleNoList,articleNoList,new EventListener.EventCommonListener(){
							@Override
							public void onComplete() {
								listener.returnValue(false);
								ToastUtil.show(R.string.toast_remove_bookmark);
								RequestManager.instance.requestBookShelf(true,"responsebookmark");
							}
							@Override
							public void onError(String errorMessage) {
								listener.returnValue(currentState);
							}
						});
					}
				})
				.setButtonCancle(new View.OnClickListener() {
					public void onClick(View v) {
						// Cancel reports the negated value. With isBookmark false, that is true,
						// so the bookmark is still shown as set.
						listener.returnValue(state);
					}
				})
				.show();

			}
		}
		else
		{
			startLoginActivity(activity, activityIndex);
			// When logged out, the login screen opens and the listener gets false at once, without
			// waiting for the login result.
			listener.returnValue(false);
		}
	}

	/**
	 * 作品ブックマークの登録解除
	 *
	 * @param isFavorite
	 * @param activity
	 * @param activityIndex
	 * @param titleIndex
	 * @param listener
	 */
	public static void setStateFavorite(
		final boolean isFavorite
		,final Activity activity
		,final int activityIndex
		,final int titleIndex
		,final ReturnBooleanListener listener
	){
		final boolean currentState = isFavorite?false : true;
		if(DrasaviaState.isLogin)
		{
			if(isFavorite)
			{
				final boolean state = currentState;
				// Mirrors setStateBookmark for a whole title. On success the bookshelf is
				// refreshed with the "responsefavirite" key.
				NetworkUtil.addFavorite(titleIndex, new EventListener.EventCommonListener() {
					public void onError(String errorMessage) {
						listener.returnValue(state);
					}
					public void onComplete() {
						listener.returnValue(true);
						RequestManager.instance.requestBookShelf(true,"responsefavirite");
						// Adding raises the VeldeTix custom parameter by 1, and removal lowers it
						// by 1.
						VeldeTix.getInstance(BaseActivity.getTopActivity()).incrCustomParameterValue(3, 1L);

					}
				});
			}
			else
			{
				final boolean state = currentState;
				PopupDialog.create(activity)
				.setContentText(R.string.popup_remove_favorite)
				.setButton01(R.string.ok, new View.OnClickListener() {
					public void onClick(View btn) {
						int titleNoList[] = { titleIndex };
						NetworkUtil.removeFavorite(titleNoList,new EventListener.EventCommonListener() {

							@Override
							public void onComplete() {
								listener.returnValue(false);
								VeldeTix.getInstance(BaseActivity.getTopActivity()).incrCustomParameterValue(3, -1L);
								ToastUtil.show(R.string.toast_remove_favorite);
								RequestManager.instance.requestBookShelf(true,"responsefavirite");
							}

							@Override
							public void onError(String errorMessage) {
								listener.returnValue(currentState);
							}
						});
					}
				})
				.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.returnValue(state);
					}
				})
				.show();

			}
		}
		else
		{
			startLoginActivity(activity, activityIndex);
			// Same logged-out path as for bookmarks: open login with activityIndex as the request
			// code and report false.
			listener.returnValue(false);
		}
	}

	/**
	 * Converts katakana to hiragana and leaves other characters unchanged. For example, "カタカナ"
	 * becomes "かたかな".
	 */
	public static String changeHiraganaToKatakana(String s) {
		StringBuffer sb = new StringBuffer(s);

		for( int i = 0 ; i < sb.length() ; i++ )
		{
			char c = sb.charAt(i);
			// Katakana and hiragana sit a fixed distance apart in Unicode, so shifting by 'ァ' −
			// 'ぁ' maps the range. 'カ' (U+30AB) becomes U+304B 'か'.
			if( ( c >= 'ァ' ) && ( c <= 'ン' ) )
			{
				sb.setCharAt( i, (char)( c - 'ァ' + 'ぁ' ) );
			}
			else if( c == 'ヵ' )
			{
				sb.setCharAt( i, 'か' );
			}
			else if( c == 'ヶ' )
			{
				sb.setCharAt( i, 'け' );
			}
			else if( c == 'ヴ' )
			{
				// 'ヴ' has no single-character counterpart in this mapping, so it becomes 'う'
				// followed by '゛'. i is advanced past the inserted mark so the mark is not
				// examined.
				sb.setCharAt( i, 'う' );
				sb.insert( i+1, '゛' );
				i++;
			}
		}

		return sb.toString();
	}

	public static void saveBitmapToExternalDir(android.graphics.Bitmap bitmap, Context context) throws IOException
	{
		// パスを指定
		String path = Environment.getExternalStorageDirectory().getPath() + "/drasavia/";
		// Creates only the last directory level, with mkdir. A SecurityException is passed back to
		// the caller.
		File file = new File(path);
		try
		{
			// ファイルがなければ作成
			if(!file.exists()) file.mkdir();
		}
		catch(SecurityException e)
		{
			throw e;
		}
		// 現在日時の取得
		Date mDate = new Date();
		// 保存するファイル形式を指定
		SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// 現在日時とファイル形式を指定
		String fileName = fileNameDate.format(mDate) + ".jpg";
		// ファイルを作成
		String AttachName = file.getAbsolutePath() + "/" + fileName;
		FileOutputStream out = null;
		try
		{
			// ファイルを保存
			out = new FileOutputStream(AttachName);
			// Saved at full JPEG quality 100. Names have one-second resolution, so two saves in
			// the same second write the same file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			// After the stream is closed, the IOException is rethrown, so no media entry is
			// inserted for a failed write.
			throw e;
		}
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = context.getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media._DATA, AttachName);
		// Registers the file path with MediaStore so gallery apps can list the image without
		// waiting for a media scan.
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

    /**
     * accessTokenを除いたインタフェースパラメータ文字列を返す
     * @param paramString インタフェースパラメータ文字列
     * @return アクセストークンを除いたインタフェースパラメータ文字列
     */
	public static String makeAccessTokenIgnoreParamString(String paramString){

        // Null and empty input both give an empty string.
        if(paramString == null || paramString.equals("")){
            return "";
        }

        String[] params = paramString.split("&");

        // インタフェースパラメータ文字列を再構築
        StringBuilder sb = new StringBuilder();
        for(String param : params){
            // Drops any segment containing "accessToken" anywhere, in its key or its value.
            if(!param.contains("accessToken"))
            {
                sb.append(param).append("&");
            }
        }

        // Each kept segment ends with "&". For example, "a=1&accessToken=x&b=2" becomes
        // "a=1&b=2&".
        return sb.toString();
    }

	/**
	 * 画面サイズX座標取得
	 * @param context
	 * */
	public static int getDiscplayWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display disp =  wm.getDefaultDisplay();
    	// Width in pixels of the default display, read through the older Display.getWidth call.
    	int w = disp.getWidth();
    	return w;
	}

    /**
     * px->dp変換
     * @param px
     * @param context
     * @return
     */
    public static int pxToDp(int px, Context context)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest integer. At density
        // 2.0, 45 px gives 22.5 + 0.5, which is 23.
        return (int)((px/scale)+0.5f);
    }

    /**
     * dp->px変換
     * @param dp
     * @param context
     * @return
     */
    public static int dpToPx(int dp, Context context)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way. At density 1.5, 10 dp gives 15 + 0.5, which truncates to
        // 15.
        return (int)((dp * scale) + 0.5f);
    }
}
