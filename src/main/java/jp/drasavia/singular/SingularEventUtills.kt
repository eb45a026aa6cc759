/*
 * Wraps Singular SDK event and revenue calls so SDK exceptions are printed rather than thrown, and
 * tracks a daily attendance streak. The streak lives in a private SharedPreferences file holding
 * the last counted day as a yyyyMMdd integer and a count. prefs is shared top-level state that
 * each streak function reloads from its Context, so init need not run first. Calling
 * continuousAttendance on a new day stores today, so a later makeDAUEvent that day sends nothing.
 */
package jp.drasavia.singular

import android.content.Context
import android.content.SharedPreferences

import com.singular.sdk.Singular

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * Name of the SharedPreferences file; the next two strings are keys inside it for the streak count
 * and the last counted day.
 */
private var eventNameDAU = "kSingularDAUEvent"
private var eventContinuousAttendance = "eventContinuousAttendance"
private var eventContinuousDate = "eventContinuousDate"
private var eventParamLevelValue = "1"

private var prefs: SharedPreferences? = null

/**
 * Puts the value into the given object and returns that same object, so a fresh JSONObject can be
 * filled inline; on failure the object comes back without the entry.
 */
fun makeJsonObject(item: JSONObject, key:String, value:String):JSONObject {
    try {
        item.put(key, value)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return item
}

/**
 * A null items sends the bare event name with no attributes.
 */
fun sendEventLog(eventName:String, items:JSONObject?) {
    try {
        if(items != null) {
            Singular.eventJSON(eventName, items)
        } else {
            Singular.event(eventName)
        }
    } catch(e:Exception) {
        e.printStackTrace()
    }
}

fun customRevenueLog(eventName:String, currency:String, amount: Double) {
    try {
        Singular.customRevenue(eventName, currency, amount)
    } catch(e:Exception) {
        e.printStackTrace()
    }
}

fun revenueLog(currency:String, amount: Double) {
    try {
        Singular.revenue(currency, amount)
    } catch(e:Exception) {
        e.printStackTrace()
    }
}

/**
 * Unlike the wrappers above, exceptions from the SDK here reach the caller.
 */
fun sendCM(items:JSONObject?) {
    Singular.eventJSON(SingularEventLogEventNameEnum.REWARD_CM.eventName, items)
}

fun init(context: Context) {
    prefs = getPreferences(context)
}

fun getPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(eventNameDAU, Context.MODE_PRIVATE)
}

/**
 * Only reads state: with a stored count of 3 or more it sends ACHIEVED and returns true; a missing
 * count reads as 0.
 */
fun checkContinuousAttendance(context: Context):Boolean {

    prefs = getPreferences(context)

    val attendance = prefs?.getInt(eventContinuousAttendance, 0)

    if (attendance != null) {
        if (attendance >= 3) {
            sendEventLog(SingularEventLogEventNameEnum.ACHIEVED.eventName, makeJsonObject(JSONObject(), "level", eventParamLevelValue))
            return true
        }
    } else {
        throw NullPointerException()
    }

    return false
}


fun continuousAttendance(context:Context) {

    prefs = getPreferences(context)

    val attendance = prefs?.getInt(eventContinuousAttendance, 0)
    if (attendance != null) {
        // Check If DAU events were sent more than twice in a row.

        if (attendance >= 3) {
            sendEventLog(SingularEventLogEventNameEnum.ACHIEVED.eventName, makeJsonObject(JSONObject(), "level", eventParamLevelValue))
            return
        }
    } else {
        throw NullPointerException()
    }

    // A stored date of 0 means nothing is recorded yet, since no yyyyMMdd value is 0; a stored
    // date equal to today changes nothing below.
    val date = prefs?.getInt(eventContinuousDate, 0)
    val today = makeSimpleDateFormat(0)

    if (date == 0) {
        // First user
        prefs?.edit()?.putInt(eventContinuousDate, today)?.commit() ?: throw NullPointerException()
        return
    }

    // Check If users sent DAU events at the day before
    // Compare saved date and current date, ask today as date and subtract 1 from this, compare to saved date
    val yesterday = makeSimpleDateFormat(-1)

    if (date != null) {
        // Only a stored date of exactly yesterday extends the streak; any other date but today (a
        // skipped day) restarts it from today, as on a first day.
        if (date == yesterday) {
            // Example: count 1 with yesterday stored becomes count 2 with today; one more
            // consecutive day makes 3, after which every call sends ACHIEVED and returns before
            // the date checks.
            prefs?.edit()?.putInt(eventContinuousDate, today)?.commit() ?: throw NullPointerException()

            prefs?.edit()?.putInt(eventContinuousAttendance, attendance + 1)?.commit() ?: throw NullPointerException()
            return
        } else if (date != today) {
            prefs?.edit()?.putInt(eventContinuousDate, today)?.commit() ?: throw NullPointerException()

            prefs?.edit()?.putInt(eventContinuousAttendance, 0)?.commit() ?: throw NullPointerException()
        }
    }
}

/**
 * Sends the DAU event with the user number unless the stored day already equals today.
 */
fun makeDAUEvent(context: Context, userNo:String) {

    prefs = getPreferences(context)

    val date = prefs?.getInt(eventContinuousDate, 0)
    val today = makeSimpleDateFormat(0)

    if (date != null) {
        if (date == today) {
            return
        }
    }
    // Send new DAU as dau was not the same as today
    val editor = if (date != null) prefs?.edit()?.putInt(eventContinuousDate, date) else null
    editor?.commit() ?: throw NullPointerException()

    sendEventLog(SingularEventLogEventNameEnum.DAU.eventName, makeJsonObject(JSONObject(), SingularEventLogKeyEnum.USER.keyName, userNo))
    prefs?.edit()?.putInt(eventContinuousAttendance, 1)
    return
}

/**
 * Returns the device-local date shifted by value days as a yyyyMMdd integer; Calendar.add rolls
 * over month and year ends, so -1 on a month's first day yields the previous month's last day.
 */
fun makeSimpleDateFormat(value: Int):Int {

    val date = Date()
    val cal = Calendar.getInstance()
    cal.time = date
    if(value != 0) {
        cal.add(Calendar.DATE, value)
    }
    val currentDateTime = SimpleDateFormat("yyyyMMdd").format(cal.time)

    return currentDateTime.toInt()
}
