/*
 * Tests login from the guest account. The login helper fills the form, taps login, then confirms
 * the account switch alert shown in a DialogActivity. A wrong password shows a popup and leaves
 * the guest account in place. The right password makes the user a member, and the saved login file
 * holds an AES-encrypted JSON with the token and guest flag. No copy of that file is written to
 * external storage.
 */
package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.security.MD5;

public class LoginActivityTest extends AccountCase {

	/** From the guest account: the login screen, then the switch alert's login button. */
	static void login(String mail, String password) throws Exception {
		// Starts the screen with ACTIVATE_MODE set to 1, as it is opened from the guest account.
		Intent forResult = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("ACTIVATE_MODE", 1);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, forResult).setup().get();
		((EditText) a.findViewById(R.id.login_email_edit)).setText(mail);
		((EditText) a.findViewById(R.id.login_password_edit)).setText(password);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // a tap blocks the next ones for a moment
		a.findViewById(R.id.login_button).performClick();
		// The login tap does not sign in directly; it starts a DialogActivity alert, whose intent
		// is taken here and run.
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, alert).setup().get();
		// The alert's button appears asynchronously, so it is waited for before the tap.
		waitFor(() -> d.findViewById(R.id.login_alert_btn1) != null);
		// Waits out the same tap block again so the alert's click is not ignored.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		// This click sends the login request; the caller waits for its outcome.
		d.findViewById(R.id.login_alert_btn1).performClick();
	}

	@Test
	public void refusesAWrongPasswordThenLogsInAndKeepsTheLoginEncrypted() throws Exception {
		login("yuki@example.com", "wrongpass1");
		// popup() gives the showing dialog's text or "", so the wait ends only when the error
		// dialog is shown.
		waitFor(() -> popup().equals("The mail address or the password is wrong."));
		assertTrue(GlobalInfoUser.isGuest);

		login("yuki@example.com", "yukiyuki");
		waitFor(() -> "Yuki".equals(GlobalInfoUser.userNickname));
		assertFalse(GlobalInfoUser.isGuest);

		// Reads the raw file at the path the login manager itself uses.
		String file = Files.readString(Paths.get(LoginManager.instance.getLoginFilePath()));
		// The token must not appear in the file as plain text.
		assertFalse(file.contains(GlobalInfoUser.accessToken));
		// Decrypting with Constant.AES_KEY must yield JSON whose userinfo holds the token and a
		// false isguest.
		JSONObject backup = new JSONObject(Aes128CryptUtil.decryptAes(Constant.AES_KEY, file));
		assertEquals(GlobalInfoUser.accessToken, backup.getJSONObject("userinfo").getString("token"));
		assertFalse(backup.getJSONObject("userinfo").getBoolean("isguest"));
		// The manager's own decrypt and convert path must return the same token.
		assertEquals(GlobalInfoUser.accessToken, LoginManager.instance.convertLoginInfo(LoginManager.instance.getDecryptLoginJson()).accessToken);
		// The backup is the app's own: none is written to the shared storage, where other apps read and write.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The checked path is external storage, then the package name, then a dot followed by the
		// MD5 hash of the package name.
		assertFalse(Files.exists(Paths.get(Environment.getExternalStorageDirectory().getPath(), pkg, "." + MD5.getHash(pkg))));
	}
}
