/*
 * Schedules, cancels and delivers local reminder notifications for a title, keyed by title number
 * and content type. registerPush sets an RTC_WAKEUP alarm whose broadcast returns to onReceive.
 * onReceive posts a notification that opens SplashActivity with a link for that title. removePush
 * and removeAll cancel those alarms. All state lives in the "localpush.dat" preferences: one
 * comma-separated title list per type, plus a shared "localpushignore" list of opted-out title and
 * type values. removePush adds a value to that ignore list, and registerPush skips any title and
 * type found there.
 */
package jp.drasavia.plus.core;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.type.EnumContentType;
import jp.drasavia.ui.activity.SplashActivity;

public class LocalPushReceive extends BroadcastReceiver {

    /**
     * Cancels every alarm recorded in the manga and store lists, then empties each list. The two
     * blocks are separate so that a failure in one still lets the other run. Each cancelled title
     * is also added to the ignore list by removePush, so later registerPush calls for it return
     * early.
     */
    public static void removeAll() {
        PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
        try {
            removePushList(pref.getString("localpushc"), EnumContentType.MANGA);
            pref.setString("localpushc", "").save();
        } catch (Exception e) {
        }
        try {
            removePushList(pref.getString("localpushs"), EnumContentType.STORE);
            pref.setString("localpushs", "").save();
        } catch (Exception e) {
        }
    }

    private static void removePushList(String strList, EnumContentType type) {
        try {
            // Keeps only digits, '|' and commas, then drops one leading comma. For example, a
            // stored "[123, 456]" becomes "123,456" and ",7" becomes "7".
            strList = strList.replaceAll("[^\\d|,]", "").replaceAll("^,", "");

            if (!strList.isEmpty()) {
                String[] str = strList.split(",");
                if (str != null) {
                    ArrayList<String> list = new ArrayList(Arrays.asList(str));

                    // Each entry goes through Integer.parseInt. An entry that is not a number,
                    // such as an empty one from ",,", throws, and the catch below ends the loop at
                    // that entry.
                    for (int i = 0; i < list.size(); i++) {
                        LocalPushReceive.removePush(list.get(i), type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removePush(String titleNo, EnumContentType type) {
        LocalPushReceive.removePush(Integer.parseInt(titleNo), type);
    }

    public static void removePush(int titleNo, EnumContentType type) {
        // Only the component and request code have to match the intent used in registerPush.
        // PendingIntent matching ignores extras, so the missing title and type extras do not stop
        // the lookup.
        Intent receiver = new Intent(DrasaviaApplication.getIns(), LocalPushReceive.class);
        receiver.putExtra("titleno", titleNo);

        // Same formula as in registerPush and onReceive, giving one alarm per title and type. For
        // example, title 123 with a push index of 2 gives request code 1232.
        int pushId = (titleNo * 10) + type.getPushRequestIndex();
        PendingIntent pending = PendingIntent.getBroadcast(DrasaviaApplication.getIns(), pushId, receiver, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pending != null) {
            try {
                AlarmManager am = (AlarmManager) DrasaviaApplication.getIns().getSystemService(DrasaviaApplication.getIns().ALARM_SERVICE);

                am.cancel(pending);
                // Cancels both the scheduled alarm and the PendingIntent itself.
                pending.cancel();
            } catch (Exception e) {
            }
        }

        try {
            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
            String type_key = type.getPreferenceValue();

            String strList = pref.getString(type_key);
            strList = strList.replaceAll("[^\\d|,]", "").replaceAll("^,", "");

            if (!strList.isEmpty()) {
                String[] str = strList.split(",");
                if (str != null) {
                    ArrayList<String> list = new ArrayList(Arrays.asList(str));

                    if (list.contains("" + titleNo)) {
                        list.remove("" + titleNo);
                        // Written back with List.toString, e.g. "[456]", which the regex above
                        // reduces again on the next read.
                        pref.setString(type_key, list.toString()).save();
                    }
                }
            }

            // Runs even when the title was not in the list. It records an opt-out in
            // "localpushignore", so registerPush skips this title and type from then on.
            setEnablePush(false, titleNo, type);
        } catch (Exception e) {
        }
    }

    public static void registerPush(int titleNo, String title, long alaimTimeSec, EnumContentType type) {
        // Nothing is scheduled or recorded while rental push is disabled, or while this title and
        // type are in the ignore list.
        if (!DrasaviaState.isEnableRentalPush) {
            return;
        }

        if (enableRegistered(titleNo, type) == false) {
            return;
        }

        // Converts the delay from seconds to milliseconds. For example, 3600 becomes 3,600,000, so
        // the alarm fires one hour after now.
        alaimTimeSec = alaimTimeSec * 1000;
        try {
            long openTime = System.currentTimeMillis() + alaimTimeSec;

            Calendar openHour = Calendar.getInstance();
            openHour.setTimeInMillis(openTime);

            {
                // The Calendar round trip returns the same millisecond value, so the variable now
                // holds the absolute trigger time rather than a delay.
                alaimTimeSec = openHour.getTimeInMillis();
                AlarmManager am = (AlarmManager) DrasaviaApplication.getIns().getSystemService(DrasaviaApplication.getIns().ALARM_SERVICE);
                Intent receiver = new Intent(DrasaviaApplication.getIns(), LocalPushReceive.class);
                receiver.putExtra("titleno", titleNo);
                receiver.putExtra("title", title);
                // The push index travels with the alarm so that onReceive can choose the link and
                // rebuild the same request code.
                receiver.putExtra("type", type.getPushRequestIndex());

                int pushId = (titleNo * 10) + type.getPushRequestIndex();

                PendingIntent pending = PendingIntent.getBroadcast(DrasaviaApplication.getIns(), pushId, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                if (pending != null) {
                    // Clears any alarm already set for this title and type before the new trigger
                    // time is set.
                    am.cancel(pending);
                }
                // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
                am.set(android.app.AlarmManager.RTC_WAKEUP, alaimTimeSec, pending);
            }
        } catch (Exception e) {
        }

        try {
            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
            String type_key = type.getPreferenceValue();

            String strList = pref.getString(type_key);
            strList = strList.replaceAll("[^\\d|,]", "").replaceAll("^,", "");

            // The first entry is saved as a bare number and later ones as a bracketed list. Both
            // forms read back the same through the regex.
            if (strList.isEmpty()) {
                pref.setString(type_key, "" + titleNo).save();
            } else {
                String[] str = strList.split(",");
                if (str != null) {
                    ArrayList<String> list = new ArrayList(Arrays.asList(str));

                    // A title already in the list is not added twice.
                    if (list.contains("" + titleNo) == false) {
                        list.add("" + titleNo);
                        pref.setString(type_key, list.toString()).save();
                    }
                }
            }

            // Clears any ignore entry for this title and type.
            setEnablePush(true, titleNo, type);
        } catch (Exception e) {
        }
    }

    public static void setEnablePush(boolean push, int articleNo, EnumContentType type) {
        try {
            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");

            String valueStr = pref.getString("localpushignore");
            // Title number and push index joined as text. For example, 123 and 2 give "1232",
            // which equals the request code whenever the index is a single digit.
            String value = "" + articleNo + "" + type.getPushRequestIndex();

            // true removes the value from the ignore list; false adds it if it is absent.
            if (push) {
                valueStr = valueStr.replaceAll("[^\\d|,]", "").replaceAll("^,", "");
                if (!valueStr.isEmpty()) {
                    String[] str = valueStr.split(",");
                    if (str != null) {
                        ArrayList<String> list = new ArrayList(Arrays.asList(str));

                        if (list.contains(value)) {
                            list.remove(value);
                            pref.setString("localpushignore", list.toString()).save();
                        }
                    }
                }
            } else {
                valueStr = valueStr.replaceAll("[^\\d|,]", "").replaceAll("^,", "");

                if (valueStr.isEmpty()) {
                    pref.setString("localpushignore", value).save();
                } else {
                    String[] str = valueStr.split(",");
                    if (str != null) {
                        ArrayList<String> list = new ArrayList(Arrays.asList(str));

                        if (list.contains(value) == false) {
                            list.add(value);
                            pref.setString("localpushignore", list.toString()).save();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the title and type value is found in the ignore list. A missing list
     * or any exception counts as enabled.
     */
    public static boolean enableRegistered(int articleNo, EnumContentType type) {
        try {
            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "localpush.dat");
            String valueStr = pref.getString("localpushignore");

            String value = "" + articleNo + "" + type.getPushRequestIndex();

            // The leading comma is not stripped here. The extra empty element it leaves does not
            // affect contains.
            if (valueStr != null && Arrays.asList(valueStr.replaceAll("[^\\d|,]", "").split(",")).contains(value)) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String str = intent.getStringExtra("title");
            // Both numbers default to 0 when the extra is absent.
            int titleno = intent.getIntExtra("titleno", 0);
            int pushtype = intent.getIntExtra("type", 0);

            String contentTitle = context.getString(R.string.rental_local_push_title);
            String contentText = context.getString(R.string.rental_local_push_message, str);

            Intent intentUrl = new Intent(context, SplashActivity.class);
            intentUrl.putExtra("local_gcm", true);
            intentUrl.putExtra("NOTIFICATION_PUSH_NO", "" + ((titleno * 10) + pushtype));

            // A manga push opens that title's article list. Any other type opens the store article
            // list.
            if (EnumContentType.MANGA.getPushRequestIndex() == pushtype) {
                intentUrl.putExtra("NOTIFICATION_PUSH_URL", "comicotw://articlelist?titleno=" + titleno);
            } else {
                intentUrl.putExtra("NOTIFICATION_PUSH_URL", "comicotw://storearticlelist?titleno=" + titleno);
            }

            // Reuses a SplashActivity already at the top and clears any activities above an
            // existing instance, instead of stacking a new one.
            intentUrl.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code matches the alarm's, one per title and type; FLAG_CANCEL_CURRENT drops the
            // previous content intent so the extras set here are the ones delivered.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (titleno * 10) + pushtype, intentUrl, PendingIntent.FLAG_CANCEL_CURRENT);

            Bitmap largeIconInfo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel is required from Android O on. Creating one that already exists does
                // not reset the user's settings for it.
                notificationManager.createNotificationChannel(new NotificationChannel("local_push", contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "local_push");
            builder.setTicker(contentText);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            builder.setLargeIcon(largeIconInfo);

            // The notification id is the title number alone. A manga and a store notification for
            // the same title therefore replace each other.
            notificationManager.notify(titleno, builder.build());
        } catch (Exception e) {
        }

    }
}
