/*
 * Handles the install referrer broadcast. A "referrer" extra that starts with "LINE" is stored in
 * ReferrerStore unchanged. Any other value, or a missing one, is stored as "no_referrer", so the
 * store gets a value on every broadcast.
 */
package jp.quatenex.line.freecoins.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * 無料コインつきアプリからの流入(referrer)を受け取るBroadcast Receiver
 */
public class LineFreeCoinsReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String referrer = intent.getStringExtra("referrer");
    // startsWith is case-sensitive, so a value such as "line_x" goes to the else branch and is
    // stored as "no_referrer".
    if (referrer != null && referrer.startsWith("LINE")) {
      // Valid referrer
      SdkLog.info("Referrer received. Valid value:" + referrer);

      SdkLog.debug("ReferrerReceiver.onReceive: setReferrer");
      ReferrerStore.getInstance().setReferrer(referrer, context);
    } else {
      // Invalid or missing referrer, reported as "no_referrer"
      SdkLog.info("Referrer received. Invalid value:" + referrer);
      SdkLog.debug("ReferrerReceiver.onReceive: NO_REFERRER");
      ReferrerStore.getInstance().setReferrer("no_referrer", context);
    }
  }
}
