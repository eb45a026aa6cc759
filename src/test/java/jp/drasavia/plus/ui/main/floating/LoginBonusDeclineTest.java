package jp.drasavia.plus.ui.main.floating;

import android.content.Intent;

import org.junit.Test;

import jp.drasavia.plus.R;

/** The login bonus popup's close declines the day's bonus (ad/loginbonus/cancel.nhn with its key): not offered again that day. */
public class LoginBonusDeclineTest extends LoginBonusCase {

	@Test
	public void closingThePopupDeclinesTheDaysBonus() throws Exception {
		Intent launch = openBonusPopup();
		tap(R.id.login_event_info_close);
		until(() -> shown(R.id.main_card_home_recyclerview));
		restartOffersNoBonus(launch);
	}
}
