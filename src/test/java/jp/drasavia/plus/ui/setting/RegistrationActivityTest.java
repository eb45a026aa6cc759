/*
 * Registers accounts through the sign-up form and checks both the guest-to-member switch and the
 * form's refusals. The static register helper is also used by the password test. It leaves the
 * outcome to the caller, who waits on the global user state or reads the popup.
 */
package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;

public class RegistrationActivityTest extends AccountCase {

	/** Fills the form as typed, picks the first gender and the picker's default birthday, and taps register. */
	public static RegistrationActivity register(String mail, String password, String nickname) {
		RegistrationActivity a = open(RegistrationActivity.class);
		((EditText) a.findViewById(R.id.email_input_box)).setText(mail);
		((EditText) a.findViewById(R.id.password_input_box)).setText(password);
		((EditText) a.findViewById(R.id.nickname_input_box)).setText(nickname);
		a.findViewById(R.id.sex_input_box).performClick();
		// Clicks list item 0 in the gender dialog; the first test expects that choice to be stored
		// as 男.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		a.findViewById(R.id.birth_input_box).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work, so the picker's confirm is handled before the register
		// tap.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.reg_button).performClick();
		return a;
	}

	@Test
	public void theGuestBecomesTheMemberItRegisters() throws Exception {
		long guestNo = GlobalInfoUser.userNo;
		register("hana@example.com", "secret123", "Hana");
		waitFor(() -> !GlobalInfoUser.isGuest);
		assertEquals("Hana", GlobalInfoUser.userNickname);
		assertEquals("hana@example.com", GlobalInfoUser.userID);
		// The user number seen while still a guest is kept after registering.
		assertEquals(guestNo, GlobalInfoUser.userNo);
		assertEquals("男", GlobalInfoUser.userSex);
	}

	@Test
	public void refusesATakenMailAPasswordTheValidatorsDropAndAnEmptyNickname() throws Exception {
		register("ken@example.com", "secret123", "Ken");
		waitFor(() -> !GlobalInfoUser.isGuest);
		// Differs from the first address only in letter case, yet is refused as already
		// registered, so the check ignores case.
		register("KEN@example.com", "another12", "Ken2");
		waitFor(() -> popup().equals("This mail address is already registered."));

		RegistrationActivity a = register("mika@example.com", "パス ワード", "Mika");
		// The password with a space and non-ASCII letters never reaches the field. The field is
		// left empty, and the popup reports an empty password rather than an invalid one.
		assertEquals("", ((TextView) a.findViewById(R.id.password_input_box)).getText().toString());
		assertEquals(a.getString(R.string.temp_empty_password), popup());

		register("mika@example.com", "secret123", "");
		assertEquals(a.getString(R.string.temp_empty_nickname), popup());
	}
}
