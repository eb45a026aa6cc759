/*
 * Drives the older registration's second step as its first step hands it over. It enters a
 * nickname, picks a birthday in the date picker, chooses the woman button, then presses register.
 * One test checks the profile the server keeps and the member fields the app holds. The other
 * checks that an already registered mail shows the server's message, hides the progress bar and
 * leaves the app a guest.
 */
package jp.drasavia.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.setting.AccountCase;
import stubserver.Accounts;
import tw.drasavia.R;

public class RegistrationPhaseTwoActivityTest extends AccountCase {

	/** The older registration's second step, as its first step opens it, filled in and sent. */
	static RegistrationPhaseTwoActivity register(String mail) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationPhaseTwoActivity.class)
				.putExtra("NEXTREG_EMAIL", mail).putExtra("NEXTREG_PWD", "secret123");
		RegistrationPhaseTwoActivity a = Robolectric.buildActivity(RegistrationPhaseTwoActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.nickname_input_box)).setText("Oldie");
		a.findViewById(R.id.birth_input_box).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is May and the server is expected to keep
		// 1990.05.03.
		picker.updateDate(1990, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the OK click posted, so the birthday is set before the
		// form is sent.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.woman_button).performClick();
		a.findViewById(R.id.reg_button).performClick();
		return a;
	}

	/** The server keeps the gender and birthday picked, and the app holds the member it registered. */
	@Test
	public void theServerKeepsTheGenderAndBirthdayPickedAndTheAppTheMember() throws Exception {
		register("old@example.com");
		// The woman button is kept as F, next to the picked date.
		waitFor(() -> "F 1990.05.03".equals(Accounts.profile("old@example.com")));
		waitFor(() -> !GlobalInfoUser.isGuest);
		assertEquals("Oldie", GlobalInfoUser.userNickname);
		assertEquals("old@example.com", GlobalInfoUser.userID);
	}

	@Test
	public void aTakenMailShowsTheServersMessageAndStopsTheProgressBar() throws Exception {
		RegistrationPhaseTwoActivity a = register("yuki@example.com");
		waitFor(() -> popup().equals("This mail address is already registered."));
		waitFor(() -> a.findViewById(R.id.login_ProgressBar).getVisibility() == View.GONE);
		assertTrue(GlobalInfoUser.isGuest);
	}
}
