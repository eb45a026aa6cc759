/*
 * Keeps the logged-in member number in static state and, through one shared handler, tells the
 * listener when a login is made with an activity. initialize must come before login(Activity,
 * String), which dereferences the handler. destroy detaches the listener and drops the handler but
 * keeps the stored member number.
 */
package jp.drasavia.libs.purchase.billing.provider;

import android.app.Activity;
import android.os.Message;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.handler.AuthEventHandler;

public class AuthServiceProvider
{
	public static final String TAG = "[AuthServiceProvider]";
	private static AuthEventHandler authEventHandler;
	private static String mUserIdentifier;


	public static final void initialize(MainEventListener listener)
	{
		registListener(listener);
	}

	private static final void registListener(MainEventListener listener)
	{
		// Only the first initialize creates the handler, so later calls keep the first listener
		// until destroy clears it.
		if (authEventHandler == null) {
			authEventHandler = new AuthEventHandler(listener);
		}
	}

	public static final void login(Activity activity, String memberNo)
	{
		mUserIdentifier = memberNo;
		authEventHandler.sendMessage(Message.obtain(authEventHandler, 1, mUserIdentifier));
	}

	public static final void login(String memberNo)
	{
		mUserIdentifier = memberNo;
	}

	public static final boolean isLogin()
	{
		if ((mUserIdentifier == null) || (mUserIdentifier.equals(""))) {
			return false;
		}
		return true;
	}

	public static final String getMemberNo()
	{
		return mUserIdentifier;
	}

	public static void destroy()
	{
		if (authEventHandler != null) {
			authEventHandler.setListener(null);
			authEventHandler = null;
		}
	}
}
