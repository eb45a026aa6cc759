/*
 * Drives the password-change and password-reminder screens by their widgets, after registering an
 * account and waiting until the user is no longer a guest. A wrong current password is tried
 * first, then the right one. Afterwards a reminder is asked for an unregistered address and then
 * for the registered one.
 */
package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;

public class PasswordSettingActivityTest extends AccountCase {

	/**
	 * Both the new and the check field get the same value, so the two never disagree here. The
	 * caller reads the outcome from the popup or from the activity finishing.
	 */
	static PasswordSettingActivity change(String old, String changed) {
		PasswordSettingActivity a = open(PasswordSettingActivity.class);
		((EditText) a.findViewById(R.id.privious_pass_edit)).setText(old);
		((EditText) a.findViewById(R.id.new_pass_edit)).setText(changed);
		((EditText) a.findViewById(R.id.check_pass_edit)).setText(changed);
		// The submit control carries the id logout_button; tapping it is what sends the change.
		a.findViewById(R.id.logout_button).performClick();
		return a;
	}

	@Test
	public void changesThePasswordOnlyWithTheCurrentOneAndSendsTheReminderToAKnownAddress() throws Exception {
		RegistrationActivityTest.register("aoi@example.com", "secret123", "Aoi");
		waitFor(() -> !GlobalInfoUser.isGuest);

		change("wrongpass", "newpass123");
		waitFor(() -> popup().equals("The current password is wrong."));
		PasswordSettingActivity a = change("secret123", "newpass123");
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.password_change_ok_message), ShadowToast.getTextOfLatestToast());

		// Advances the main looper by 1.1 seconds, so main-thread work queued within that span
		// runs before the reminder screen opens.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		PasswordConfirmActivity reminder = open(PasswordConfirmActivity.class);
		((EditText) reminder.findViewById(R.id.register_email_edit)).setText("nobody@example.com");
		reminder.findViewById(R.id.register_button).performClick();
		waitFor(() -> popup().equals("No account is registered with this mail address."));
		((EditText) reminder.findViewById(R.id.register_email_edit)).setText("aoi@example.com");
		reminder.findViewById(R.id.register_button).performClick();
		waitFor(reminder::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().equals(reminder.getString(R.string.toast_password_remind_complete)));
	}
}
