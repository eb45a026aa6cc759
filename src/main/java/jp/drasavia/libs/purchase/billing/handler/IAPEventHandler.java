/*
 * Turns purchase-flow messages posted from background callbacks into listener calls on the
 * handler's thread. The what code picks the call: 1 passes arg1 and arg2 to updateItemStatus, 2
 * calls successPurchase, -1 passes obj as an Integer error code, and 3 passes obj as a string map
 * for tracking. Each call is wrapped so that any exception, such as a null listener or an obj of
 * another type, is only printed.
 */
package jp.drasavia.libs.purchase.billing.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import jp.drasavia.libs.purchase.billing.MainEventListener;

public class IAPEventHandler extends Handler
{
	public static final int IAP_HANDLE_PURCHASE_SUCCESS_ACTION = 1;
	public static final int IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION = 2;
	public static final int IAP_ERROR_ACTION = -1;
	public static final int IAP_HANDLE_PURCHASE_SUCCESS_TRACE_ANALYTICS = 3;
	private MainEventListener listener;

	public IAPEventHandler(MainEventListener listener)
	{
		this.listener = listener;
	}

	public void handleMessage(Message msg)
	{
		Log.d("【IAPEventHandlerMSG】", (msg.what + ""));
		switch (msg.what) {
			case IAP_HANDLE_PURCHASE_SUCCESS_ACTION:
				try {
					listener.updateItemStatus(msg.arg1, msg.arg2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION:
				try {
					listener.successPurchase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IAP_ERROR_ACTION:
				try {
					listener.onInAppPurchaseException((Integer)msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IAP_HANDLE_PURCHASE_SUCCESS_TRACE_ANALYTICS:
				Log.d("【IAPEventHandlerTRACE】", msg.obj + "");
				try {
					listener.tracePurchase((HashMap<String, String>)msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
		}
	}
}
