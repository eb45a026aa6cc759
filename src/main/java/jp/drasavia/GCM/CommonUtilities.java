package jp.drasavia.GCM;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

	public static final String DISPLAY_MESSAGE_ACTION = "jp.drasavia.android.gcm.app.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	public static final String IS_BADGE = "isbadge";

	/**
	 * Sends a broadcast limited to this app's package. A receiver filtering on DISPLAY_MESSAGE_ACTION reads the text
	 * from EXTRA_MESSAGE and the badge flag from IS_BADGE.
	 */
	public static void displayMessage(Context context, String message, boolean isBadge) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(IS_BADGE,isBadge);
		context.sendBroadcast(intent);
	}
}
