/*
 * Intercepts each incoming OneSignal notification before the SDK shows it. If the "publicpush"
 * setting in "setting.dat" is true, it displays the notification itself with the app's icons and
 * maximum priority. Otherwise it shows nothing. The notification appears only through the
 * displayNotification call here, never through OneSignal's own display.
 */
package jp.drasavia.plus.push.onesignal;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.DebugUtil;

public class  OSNotificationExtender  extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult receivedResult) {

        PreferenceManager.PreferenceObject prefAccessor = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat");
        // When the setting is absent, the default of true makes notifications appear.
        boolean isPublicPush = prefAccessor.getBoolean("publicpush", true);
        if(isPublicPush){
            DebugUtil.v("##Push## ","[OneSignal] onNotificationProcessing");
            NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
            // The extender receives OneSignal's builder and must return it. The icon bitmap is
            // decoded afresh for each notification.
            overrideSettings.extender = notif -> {
                Bitmap icon = BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.ic_launcher);

                notif.setLargeIcon(icon);
                notif.setSmallIcon(R.drawable.notification_icon);
                // Priority affects display only before Android O. On later versions the channel's
                // importance decides it.
                notif.setPriority(Notification.PRIORITY_MAX);
                return notif;
            };
            // The returned result carries the Android notification id, which is logged for
            // debugging.
            OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
            DebugUtil.v("##Push## ","[OneSignal] androidNotificationId",displayedResult.androidNotificationId);
        }
        // Return true to stop the notification from displaying.
        return true;
    }


}
