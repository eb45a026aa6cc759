package jp.drasavia.security;

import android.content.Context;
import android.provider.Settings;

import java.security.GeneralSecurityException;

/**
 * Encrypts values the app keeps on the device (WebViewActivity's saved cookies) with a key made
 * for this install: the first 16 hex digits of the MD5 of the package name and ANDROID_ID.
 */
public class CryptoUtils {

	public static String getAppSeed(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return MD5.getHash(context.getPackageName() + ":" + id).substring(0, 16);
	}

	public static String encrypt(String seed, String text) throws GeneralSecurityException {
		return Aes128CryptUtil.encryptAes(seed, text);
	}

	public static String decrypt(String seed, String base64) throws GeneralSecurityException {
		return Aes128CryptUtil.decryptAes(seed, base64);
	}
}
