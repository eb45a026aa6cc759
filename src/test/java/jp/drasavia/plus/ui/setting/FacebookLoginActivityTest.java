/*
 * Checks that a cancel inside the Facebook SDK's login activity returns RESULT_CANCELED to the
 * login screen. The login screen stays open and no access token is set.
 */
package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.R;

public class FacebookLoginActivityTest extends AccountCase {

	@Test
	public void theSdksCancelLeavesTheScreenAsItWas() throws Exception {
		FacebookLoginActivity login = open(FacebookLoginActivity.class);
		login.findViewById(R.id.facebook_login_button).performClick();
		// The button click starts the SDK's FacebookActivity, and that intent is taken to run it
		// by hand.
		Intent sdk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), sdk.getComponent().getClassName());

		// The SDK activity is built with the same intent and finishes without a login, which the
		// test waits for.
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, sdk).setup().get();
		waitFor(facebook::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());
		// Delivers the SDK's result code and intent back to the login screen, as the return from a
		// started activity would.
		shadowOf(login).receiveResult(sdk, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		assertFalse(login.isFinishing());
		// A cancel must leave the SDK with no current access token.
		assertTrue(AccessToken.getCurrentAccessToken() == null);
	}
}
