/*
 * Checks that the account setting screen first shows the guest number. After a registration turns
 * the guest into a member, a pause and resume show the member's mail, user number and registered
 * mail button label.
 */
package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;

public class AccountSettingActivityTest extends AccountCase {

	/**
	 * Reads the current text of a view that must be a TextView.
	 */
	static String text(AccountSettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheGuestThenTheMemberItBecomes() throws Exception {
		ActivityController<AccountSettingActivity> screen = Robolectric.buildActivity(AccountSettingActivity.class).setup();
		// GlobalInfoUser.userNo holds the guest number that AccountCase's setUp registered.
		assertEquals(String.valueOf(GlobalInfoUser.userNo), text(screen.get(), R.id.account_setting_guest_no));

		// Registration completes asynchronously, so the guest flag is polled until it clears.
		RegistrationActivityTest.register("rin@example.com", "secret123", "Rin");
		waitFor(() -> !GlobalInfoUser.isGuest);
		// The same activity is paused and resumed so that it refreshes for the new member state,
		// which is then awaited.
		screen.pause().resume();
		// The member's email view exists only after that refresh.
		waitFor(() -> screen.get().findViewById(R.id.email_text) != null);
		assertEquals("rin@example.com", text(screen.get(), R.id.email_text));
		assertEquals(String.valueOf(GlobalInfoUser.userNo), text(screen.get(), R.id.textview_usernumber));
		assertEquals(screen.get().getString(R.string.setting_regist_ng), text(screen.get(), R.id.mail_oauth_button));
	}
}
