/*
 * Keeps the user's login state (user ID, access and refresh tokens, guest flag) in three places
 * that must stay in step: static fields of GlobalInfoUser, the login.dat and uuid.dat preferences,
 * and a JSON file encrypted with DrasaviaUtil. initLogin restores a session at startup by trying,
 * in order, the current preferences, this app's private login file, and a login file kept on
 * external storage for the package in PACKAGE_NAME_DRASAVIA. When none of these yields a session,
 * it sets DrasaviaState.isGuestRegist so the caller can register a guest through registGuestLogin.
 * Writes go from preferences to LoginFileInfo to JSON to the encrypted file, and reads run the
 * reverse way. convertLoginJsonObject and convertLoginInfo must therefore agree on key names and
 * on the nested userinfo object.
 */
package jp.drasavia.plus.manager;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.DebugLog;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONObject;

public class LoginManager {

	/**
	 * Plain holder for one login record. cuuid and guestNo are neither written to nor read from
	 * the file by the converters below, and getLoginFileInfoFromPreference simply sets cuuid equal
	 * to uuid.
	 */
	public static class LoginFileInfo {
		public String uuid;
		public String cuuid;
		public String refreshToken;
		public Integer guestNo;
		public boolean isGuest;
		public String nickName;
		public String neoId;
		public String accessToken;

		public LoginFileInfo() {

		}

		public LoginFileInfo(String uuid, String cuuid, String refreshToken, Integer guestNo, boolean isGuest, String nickName, String neoId, String token) {
			this.uuid = uuid;
			this.cuuid = cuuid;
			this.refreshToken = refreshToken;
			this.guestNo = guestNo;
			this.isGuest = isGuest;
			this.nickName = nickName;
			this.neoId = neoId;
			this.accessToken = token;
		}
	}

	/**
	 * Eager singleton; the private constructor keeps other code from creating more, and several
	 * methods below reach it through instance rather than this.
	 */
	public static LoginManager instance = new LoginManager();
	/**
	 * Resolved from a string resource when the class loads, so DrasaviaApplication.getIns() must
	 * already return the application by the first use of LoginManager.
	 */
	public static String PACKAGE_NAME_DRASAVIA = DrasaviaApplication.getIns().getString(R.string.app_package_name);

	private LoginManager() {
	}

	public void initLogin() {
		GlobalInfoUser.getLoginInfoFromPreference();
		// A session already present in preferences wins, and the file is rewritten from
		// preferences so it matches the session in use.
		if(DrasaviaState.isLogin && !TextUtils.isEmpty(GlobalInfoUser.accessToken)) {
			//既にログイン済みの場合はファイルのみ作成しておく
			makeEncryptLoginFile();
			return;
		} else if(hasLoginFile()) {
			// A file that cannot be read, decrypted or parsed gives null here. It is then deleted
			// so later starts do not retry it, and control falls through to the external file.
			JSONObject json = getDecryptLoginJson();
			if(json != null) {
				//ログインファイルから取得できた場合はそちらの値を設定
				LoginFileInfo info = convertLoginInfo(json);
				// All four session fields come from the file and are also copied into preferences
				// before the session is marked logged in.
				GlobalInfoUser.userNeoID = info.neoId;
				GlobalInfoUser.isGuest = info.isGuest;
				GlobalInfoUser.accessToken = info.accessToken;
				GlobalInfoUser.refreshToken = info.refreshToken;
				setLoginFileInfoToPreference(info);
				DrasaviaState.isLogin = true;
				return;

			} else {
				//取得失敗時は強制的にファイルを削除する
				deleteLoginFile();
			}
		}

		// Falls back to the file kept under external storage for PACKAGE_NAME_DRASAVIA; only a
		// guest record found there is adopted as this app's session.
		if(hasLoginFile(PACKAGE_NAME_DRASAVIA)) {
			//drasavia+ファイルから取得する
			JSONObject json = getDecryptLoginJson(PACKAGE_NAME_DRASAVIA);

			if(json != null) {
				LoginFileInfo info = convertLoginInfo(json);
				// A non-guest record is not taken over: the caller is only told to register a
				// guest, and the file is left in place.
				if(!info.isGuest) {
					//ゲスト以外の場合は登録処理のみ行う
					DrasaviaState.isGuestRegist = true;
					return;
				}

				GlobalInfoUser.userNeoID = info.neoId;
				GlobalInfoUser.isGuest = info.isGuest;
				GlobalInfoUser.accessToken = info.accessToken;
				GlobalInfoUser.refreshToken = info.refreshToken;
				setLoginFileInfoToPreference(info);
				DrasaviaState.isLogin = true;
				return;

			} else {
				//取得失敗時はcomico+ファイルを削除し、登録処理のみ行う
				DrasaviaState.isGuestRegist = true;
				// An unreadable external file is removed so it is not tried again.
				deleteLoginFile(PACKAGE_NAME_DRASAVIA);
				return;
			}
		} else {
			//drasavia+ファイルが存在しない場合は登録処理のみ行う
			DrasaviaState.isGuestRegist = true;
			return;
		}

	}

	/**
	 * Needs a readable private login file, because the decrypted JSON and the converted info are
	 * used as they come; hasLoginFile() is the check to make before calling. After restoring the
	 * session, it asks the server through ApiUtil for application and login info.
	 */
	public void recoverGuestLoginFromFile() {
		JSONObject json = getDecryptLoginJson();
		LoginFileInfo info = convertLoginInfo(json);

		//既存のユーザー情報を書き込み
		GlobalInfoUser.userNeoID = info.neoId;
		GlobalInfoUser.isGuest = info.isGuest;
		GlobalInfoUser.accessToken = info.accessToken;

		//PreferenceにもユーザーIDを保存
		setLoginFileInfoToPreference(info);
		DrasaviaState.isLogin = true;
		ApiUtil.getIns().getApplicationInfoAndLoginInfo(null);
	}

	/**
	 * ゲストユーザーからログインユーザーに昇格させる
	 */
	public void upGradeAccount() {
		// The guest flag and refresh token are reset in memory and in login.dat before
		// makeEncryptLoginFile runs. This order matters because that method rebuilds the file from
		// preferences, not from GlobalInfoUser.
		GlobalInfoUser.isGuest = false;
		GlobalInfoUser.refreshToken = "";
		PreferenceManager.instance.pref("login.dat").setBoolean("isguest", GlobalInfoUser.isGuest).save();
		PreferenceManager.instance.pref("login.dat").setString("refreshtoken", GlobalInfoUser.refreshToken).save();

		PreferenceManager.instance.pref("setting.dat").setBoolean("isnovice", true).save();

		//端末保持のアラーム／プッシュ通知をすべて削除する
		LocalPushReceive.removeAll();
		//GCM登録を行う
		ApiUtil.getIns().setGCMDeviceToken();
		//ファイルの書き込みも行う
		makeEncryptLoginFile();
	}

	/** ゲストユーザーにログインサービスで保存したデータを削除 */
	public void destroyGuest() {
		// Does the same preference reset as upGradeAccount, but deletes the private file instead
		// of rewriting it, so a later initLogin cannot restore a session from it.
		GlobalInfoUser.isGuest = false;
		GlobalInfoUser.refreshToken = "";
		PreferenceManager.instance.pref("login.dat").setBoolean("isguest", GlobalInfoUser.isGuest).save();
		PreferenceManager.instance.pref("login.dat").setString("refreshtoken", GlobalInfoUser.refreshToken).save();

		//端末保持のアラーム／プッシュ通知をすべて削除する
		LocalPushReceive.removeAll();
		instance.deleteLoginFile();
	}

	/**
	 * ゲストログインリマインダーの表示時間を設定
	 */
	public void registRemainderPopupTime() {
		// Stores the current time in milliseconds; isShowRemainderPopupTime measures its one-week
		// wait from this value.
		PreferenceManager.instance.pref("login.dat").setLong("remainderpopuptime", System.currentTimeMillis()).save();
	}

	/** リマインダーのポップアップが設定されているか */
	public boolean isExistsRegistRemainderPopupTime() {
		// Lets callers find out whether a reminder time was ever stored before they rely on
		// isShowRemainderPopupTime.
		return PreferenceManager.instance.pref("login.dat").contains("remainderpopuptime");
	}

	/**
	 * リマインダーポップアップタイム・前回設定時間+7日後
	 * @return
	 */
	public boolean isShowRemainderPopupTime() {
		//前回設定時刻
		long preTime = PreferenceManager.instance.pref("login.dat").getLong("remainderpopuptime");
		//次回表示時間
		long showTime = preTime + 604800000L;
		DebugLog.d("-----ShowRemainderPopupTime time : term : time + term", preTime, 604800000L, showTime);
		DebugLog.d("-----ShowRemainderPopupTime currentTimeMillis", System.currentTimeMillis());
		// 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week. For example, a stored time of
		// 1,000,000,000,000 gives a showTime of 1,000,604,800,000, and the result turns true only
		// once the clock passes that value; at exactly that value it is still false.
		return showTime < System.currentTimeMillis();
	}

	/**
	 * ゲスト登録を行う
	 * @param listener
	 */
	public void registGuestLogin(final RegistCallBackListener listener) {
		// The data object in the reply decides guest status: guest must be exactly "Y" to count as
		// a guest, and rtoken becomes the refresh token, with optString giving an empty string
		// when it is missing.
		ApiUtil.getIns().registGuest(new Api.IResponseListener() {
			//完了時
			@Override
			public void onComplete(final String result, Object tag) {
				try {
					JSONObject json = new JSONObject(result);
					//ゲストかどうか・リフレッシュトークンをpreferenceに設定する
					JSONObject dataJson = JSONUtil.getJSONObject(json, "data");
					// If data is absent, the earlier preference values stay, but the file is still
					// rewritten and onComplete still fires.
					if(dataJson != null) {
						//ゲストです　と情報を保存
						GlobalInfoUser.isGuest = TextUtils.equals(dataJson.optString("guest"), "Y");
						GlobalInfoUser.refreshToken = dataJson.optString("rtoken");
						//ゲストか
						PreferenceManager.instance.pref("login.dat").setBoolean("isguest", GlobalInfoUser.isGuest).save();
						PreferenceManager.instance.pref("login.dat").setString("refreshtoken", GlobalInfoUser.refreshToken).save();
					}
					//暗号化したファイルを生成する
					makeEncryptLoginFile();
					//リスナー側へ通知
					listener.onComplete();

				} catch (Exception e) {
					// A reply that is not valid JSON, or any other failure in this block, reaches
					// the listener as onError with the exception message.
					e.printStackTrace();
					listener.onError(e.getMessage());
				}
			}

			//エラー時
			@Override
			public void onError(ConnectState state, String message, String aplicationMessage, Object aTag) {
				// Only the plain message is passed on; the connect state and the application
				// message are dropped.
				listener.onError(message);
			}
		});
	}

	/**
	 * ユーザーアカウントファイルから文字列を取得
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Returns null when the file is missing, cannot be decrypted, or lacks the key, since
		// getString throws on a missing key and the catch swallows it. Only top-level keys such as
		// KEY_ANDROID_UUID and refreshtoken are reachable this way; fields inside userinfo are
		// not.
		String result = null;
		try {
			JSONObject json = getDecryptLoginJson();
			if(json != null) {
				result = json.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 指定のパッケージ名からloginファイルを確認し、指定のkeyで値を取得する
	 * @param packageName
	 * @return
	 */
	public String getString(String packageName, String key) {
		// Same lookup as getString(key), but reads the external file for packageName.
		String result = null;

		try {
			JSONObject json = getDecryptLoginJson(packageName);
			if(json != null) {
				result = json.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * loginファイルから値を取得する・boolean型
	 * @param packageName
	 * @param key
	 * @return
	 */
	public boolean getLoginInfoBoolean(String packageName, String key) {
		// Looks inside the nested userinfo object, for example with key isguest. Any failure gives
		// false, so a false result cannot be told apart from a missing file.
		boolean result = false;
		try {
			JSONObject json = getDecryptLoginJson(packageName);
			if(json != null) {
				result = json.getJSONObject("userinfo").getBoolean(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 存在しているループインファイルをすべて削除
	 */
	public void deleteAllLoginFile() {
		deleteLoginFile();
		deleteLoginFile(PACKAGE_NAME_DRASAVIA);
	}

	/**
	 * loginファイルをSharedPreferenceから取得する
	 * @return
	 */
	public LoginFileInfo getLoginFileInfoFromPreference() {
		// uuid comes from uuid.dat and the other fields from login.dat; cuuid just mirrors uuid.
		LoginFileInfo info = new LoginFileInfo();
		info.uuid = PreferenceManager.instance.pref("uuid.dat").getString("KEY_ANDROID_UUID");
		info.cuuid = info.uuid;

		PreferenceManager.PreferenceObject login = PreferenceManager.instance.pref("login.dat");
		info.refreshToken = login.getString("refreshtoken");
		info.isGuest = login.getBoolean("isguest");
		info.nickName = login.getString("nickname");
		info.neoId = login.getString("neoid");
		info.accessToken = login.getString("token");
		return info;
	}

	/**
	 * LoginFileInfoからPreferenceに書き込みを行う
	 * @param info
	 */
	public void setLoginFileInfoToPreference(LoginFileInfo info) {
		// Only uuid, neoId, accessToken and refreshToken are written; the guest flag and nickname
		// in preferences keep their earlier values.
		PreferenceManager.instance.pref("uuid.dat").setString("KEY_ANDROID_UUID", info.uuid).save();
		PreferenceManager.instance.pref("login.dat").setString("neoid", info.neoId).save();
		PreferenceManager.instance.pref("login.dat").setString("token", info.accessToken).save();
		PreferenceManager.instance.pref("login.dat").setString("refreshtoken", info.refreshToken).save();
	}

	//ループインファイルのパスを取得
	public String getLoginDirPath() {
		// Private path under the app's files directory, which is the same directory
		// makeEncryptLoginFile creates.
		return DrasaviaApplication.getIns().getFilesDir() + "/" + DrasaviaApplication.getIns().getPackageName();
	}

	public String getLoginDirPath(String packageName) {
		// Variant for another package's file, placed on shared external storage rather than in
		// private files.
		return Environment.getExternalStorageDirectory() + "/" + packageName;
	}

	public String getLoginFilePath() {
		// The file name is a dot followed by MD5.getHash of the package name, which makes it a
		// hidden file inside the directory.
		return getLoginDirPath() + "/." + MD5.getHash(DrasaviaApplication.getIns().getPackageName());
	}

	public String getLoginFilePath(String packageName) {
		return getLoginDirPath(packageName) + "/." + MD5.getHash(packageName);
	}

	//端末にloginファイルが存在するかどうか
	public boolean hasLoginFile() {
		return new File(getLoginFilePath()).exists();
	}

	//端末にloginファイルが存在するかどうか、パッケージ名カスタム版
	public boolean hasLoginFile(String packageName) {
		return new File(getLoginFilePath(packageName)).exists();
	}

	/**
	 * 端末情報・ログイン情報を元にファイルの暗号化を行う
	 */
	public void makeEncryptLoginFile() {
		makeEncryptLoginFile(getLoginFileInfoFromPreference());
	}

	/**
	 * 引数のloginInfoを元にファイルの暗号化を行う
	 * @param loginInfo
	 */
	public void makeEncryptLoginFile(LoginFileInfo loginInfo) {
		makeEncryptLoginFile(convertLoginJsonObject(loginInfo));
	}

	/**
	 * 引数のjsonを暗号化して書き込みを行う
	 * @param json
	 */
	public void makeEncryptLoginFile(JSONObject json) {
		FileOutputStream outputStream = null;
		try {
			// Builds the same directory as getLoginDirPath(). mkdir creates only the last level,
			// so the files directory must already exist.
			File loginDir = new File(DrasaviaApplication.getIns().getFilesDir() + "/" + DrasaviaApplication.getIns().getPackageName());
			if(!loginDir.exists()) {
				loginDir.mkdir();
			}
			File loginFile = new File(LoginManager.instance.getLoginFilePath());
			//ファイルの書き込みを行う
			outputStream = new FileOutputStream(loginFile);
			OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
			// The whole JSON is encrypted as one string and overwrites any earlier file. On
			// failure the exception is only printed, and the file may be missing or only partly
			// written.
			outputWriter.write(DrasaviaUtil.encrypt(json.toString()));
			outputWriter.flush();
			outputWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the raw stream as well, which covers the case where the write threw before
			// the writer was closed.
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * ファイルを削除する
	 */
	public void deleteLoginFile() {
		// A missing file makes this a no-op.
		File loginFile = new File(LoginManager.instance.getLoginFilePath());
		if(loginFile.exists()) {
			loginFile.delete();
		}
	}

	/**
	 * カスタムパッケージ名からloginファイルの削除を行う
	 * @param packageName
	 */
	public void deleteLoginFile(String packageName) {
		File loginFile = new File(LoginManager.instance.getLoginFilePath(packageName));
		if(loginFile.exists()) {
			loginFile.delete();
		}
	}



	/**
	 * ループインファイルをJSONObjectの形で取得
	 * @return
	 */
	public JSONObject getDecryptLoginJson() {
		try {
			DebugLog.v("getLoginFilePath()", LoginManager.instance.getLoginFilePath());

			//fileをフルで読み出す
			InputStream inputStream = new FileInputStream(LoginManager.instance.getLoginFilePath());
			// Reads the whole file into one buffer sized by available(), then decrypts the text
			// before parsing it. A failure in reading, decrypting or parsing returns null, which
			// initLogin treats as a corrupt file.
			byte[] loginBytes = new byte[inputStream.available()];
			inputStream.read(loginBytes);
			inputStream.close();

			String loginStr = new String(loginBytes);
			return new JSONObject(DrasaviaUtil.decrypt(loginStr));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * カスタムパッケージ名からjson取得
	 * @param packageName
	 * @return
	 */
	public JSONObject getDecryptLoginJson(String packageName) {
		try {
			// Same steps as the no-argument version, but reads from the external path for
			// packageName.
			InputStream inputStream = new FileInputStream(LoginManager.instance.getLoginFilePath(packageName));
			byte[] loginBytes = new byte[inputStream.available()];
			inputStream.read(loginBytes);
			inputStream.close();

			String loginStr = new String(loginBytes);
			return new JSONObject(DrasaviaUtil.decrypt(loginStr));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * JSONObjectからLoginFileInfoに変換する
	 * @param json
	 * @return
	 */
	public LoginFileInfo convertLoginInfo(JSONObject json) {
		// Reverses convertLoginJsonObject. getString and getBoolean throw on any missing key, so a
		// record lacking even one field returns null as a whole rather than a partly filled info.
		try {
			LoginFileInfo info = new LoginFileInfo();
			info.uuid = json.getString("KEY_ANDROID_UUID");
			info.refreshToken = json.getString("refreshtoken");
			info.isGuest = json.getJSONObject("userinfo").getBoolean("isguest");
			info.nickName = json.getJSONObject("userinfo").getString("nickname");
			info.neoId = json.getJSONObject("userinfo").getString("neoid");
			info.accessToken = json.getJSONObject("userinfo").getString("token");
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * loginInfoの情報を元にjsonを作成する
	 * @param loginInfo
	 * @return
	 */
	private JSONObject convertLoginJsonObject(LoginFileInfo loginInfo) {
		// Writes two top-level keys and four keys under userinfo. JSONObject.put drops a key whose
		// value is null, so a null token is simply absent from the file, and convertLoginInfo
		// would then return null for it.
		try {
			JSONObject json = new JSONObject();
			json.put("KEY_ANDROID_UUID", loginInfo.uuid);
			json.put("refreshtoken", loginInfo.refreshToken);
			//userInfo
			JSONObject userinfo = new JSONObject();
			userinfo.put("isguest", loginInfo.isGuest);
			userinfo.put("nickname", loginInfo.nickName);
			userinfo.put("neoid", loginInfo.neoId);
			userinfo.put("token", loginInfo.accessToken);

			json.put("userinfo", userinfo);

			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Callback for registGuestLogin. onComplete runs after the preferences and the file are
	 * updated; onError receives either the network message or an exception message.
	 */
	public interface RegistCallBackListener {
		public void onError(String errorMessage);
		public void onComplete();
	}
}
