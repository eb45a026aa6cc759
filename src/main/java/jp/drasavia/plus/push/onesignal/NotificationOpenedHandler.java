/*
 * Runs when the user taps a OneSignal notification. It reads "openoption", "pushno" and "openurl"
 * from the payload's additional data and starts SplashActivity with the matching extras. Every
 * path starts the activity and always passes the push number. Option 1 adds the bookmark flag, and
 * options 2 and 99 add the notice flag and URL. Any exception is caught and printed, so a failure
 * simply leaves the app unopened.
 */
package jp.drasavia.plus.push.onesignal;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.ui.activity.SplashActivity;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(final OSNotificationOpenResult openResult) {
        try{

            // The handler has only the application context, not an Activity.
            Context context =  DrasaviaApplication.getIns().getApplicationContext();

            // Get custom datas from notification
            OSNotificationAction.ActionType type = openResult.action.type;
            JSONObject data = openResult.notification.payload.additionalData;
            String launchUrl = openResult.notification.payload.launchURL;
            String openOption = JSONUtil.get(data,"openoption","");
            String pushNo = JSONUtil.get(data,"pushno","");
            String pushUrl = JSONUtil.get(data,"openurl","");


            // Open SplashActivity
            Intent intent = new Intent(context,SplashActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from the
            // application context. Without it the call throws and the catch swallows it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("gcm", true);
            intent.putExtra("NOTIFICATION_PUSH_NO", pushNo);

            // A non-integer openOption, including an empty one, takes the plain-launch default.
            switch (parseOpenOption(openOption)){
                case 1: // bookmark
                    intent.putExtra("NOTIFICATION_BOOKMARK", true);
                    context.startActivity(intent);
                    break;
                case 2:
                case 99: // notice
                    intent.putExtra("NOTIFICATION_NOTICE", true);
                    intent.putExtra("NOTIFICATION_NOTICE_URL",pushUrl);
                    intent.putExtra("Notification", true);
                    context.startActivity(intent);
                    break;
                default:
                    // open splash
                    context.startActivity(intent);
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the raw option to a switch value: "99" gives 99, while "", "abc" or null give -1.
     * Integer.parseInt reports null as a NumberFormatException too, so every bad value ends up in
     * the default branch.
     */
    private static int parseOpenOption(String openOption) {
        try {
            return Integer.parseInt(openOption);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
