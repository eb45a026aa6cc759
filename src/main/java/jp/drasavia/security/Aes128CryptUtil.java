package jp.drasavia.security;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES the server and the app share (cheader request header, one-time image URLs, epubinfo
 * fields, the login backup file, encrypted epub images):
 * <ul>
 * <li>algorithm AES/CBC/PKCS5Padding (PKCS#7 padding to 16-byte blocks);</li>
 * <li>key: the UTF-8 bytes of the key string, which has 16 characters (AES-128), e.g.
 * R.string.aes_key through Constant.AES_KEY;</li>
 * <li>IV: the same 16 key bytes;</li>
 * <li>text: UTF-8 plain text, cipher text in standard Base64 (with '+', '/' and '=' padding, no
 * line breaks); bytes (decryptByteAes): raw cipher bytes in, raw plain bytes out.</li>
 * </ul>
 */
public class Aes128CryptUtil {

	public static String encryptAes(String key, String text) throws GeneralSecurityException {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decryptAes(String key, String base64) throws GeneralSecurityException {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(base64, Base64.DEFAULT));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	/** A wrong key or broken data fails with an IOException, as the file reads around it. */
	public static byte[] decryptByteAes(String key, byte[] encrypted) throws IOException {
		try {
			return cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
