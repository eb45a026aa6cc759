/*
 * Delivers login results to a listener on the handler's thread: an AUTH_COMPLETED message carries
 * the member number as obj and is passed to onAuth, and other codes are ignored.
 */
package jp.drasavia.libs.purchase.billing.handler;

import android.os.Handler;
import android.os.Message;

import jp.drasavia.libs.purchase.billing.MainEventListener;

public class AuthEventHandler extends Handler
{
	public static final int AUTH_COMPLETED = 1;
	private MainEventListener listener;

	public AuthEventHandler(MainEventListener listener)
	{
		this.listener = listener;
	}

	public void handleMessage(Message msg)
	{
		switch (msg.what) {
			case AUTH_COMPLETED:
				if(listener != null) {
					listener.onAuth((String)msg.obj);
				}
			break;
			default:
		}
	}

	public void setListener(MainEventListener listener)
	{
		this.listener = listener;
	}
}
