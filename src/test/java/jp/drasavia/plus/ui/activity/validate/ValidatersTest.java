/*
 * Installs each validator's input filters and text watcher on a plain EditText, the way the
 * account screens do, sets mixed text and checks what is left. The email and password fields use
 * both filters and a watcher; the nickname field uses its watcher alone.
 */
package jp.drasavia.plus.ui.activity.validate;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubdevice.DeviceRunner;

/** The input rules of the account screens' fields, as the screens set them on their EditTexts. */
@RunWith(DeviceRunner.class)
public class ValidatersTest {

	@Test
	public void fieldsKeepOnlyWhatTheirRulesAllow() {
		EditText mail = new EditText(RuntimeEnvironment.getApplication());
		mail.setFilters(EmailValidater.inputfilters);
		mail.addTextChangedListener(new EmailValidater.EmailTextWatcher());
		// The space and the non-ASCII characters are dropped, leaving "taro@.example.com".
		mail.setText("ta ro@例え.example.com");
		assertEquals("taro@.example.com", mail.getText().toString());

		EditText password = new EditText(RuntimeEnvironment.getApplication());
		password.setFilters(PasswordValidater.inputfilters);
		password.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
		// Space, full-width "！" and tab are dropped, and the rest is cut to 20 characters:
		// "passwordok" (10) plus "1234567890" (10).
		password.setText("pass word！ok\t12345678901234567890");
		assertEquals("passwordok1234567890", password.getText().toString());

		EditText nickname = new EditText(RuntimeEnvironment.getApplication());
		nickname.addTextChangedListener(new NickNameValidater.NickNameTextWatcher());
		// The newline is dropped but the space stays, and the text is cut to 20 characters: 3
		// kana, a space and 16 letters.
		nickname.setText("ゆき\nこ ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		assertEquals("ゆきこ ABCDEFGHIJKLMNOP", nickname.getText().toString());
	}
}
