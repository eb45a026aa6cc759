/*
 * Sends Singular SDK events and revenue, with most wrappers printing rather than throwing SDK
 * errors, and keeps a visit streak in a private SharedPreferences file. The streak is two stored
 * ints, the last visit date as a yyyyMMdd number and a count of consecutive days, reached through
 * the shared prefs field. continuousAttendance moves the count forward or back per calendar day
 * and, like checkContinuousAttendance, sends the level-1 ACHIEVED event once the count reaches 3.
 */
@file:JvmName("SingularEventUtillsKt")

package jp.drasavia.plus.singular

import android.content.Context
import android.content.SharedPreferences

import com.singular.sdk.Singular

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * Returns the same object it was given so the call can be nested inside another, as in
 * makeDAUEvent; if put throws, the error is printed and item comes back without the key.
 */
fun makeJsonObject(item: JSONObject, key: String, value: String) :JSONObject{
    try { item.put(key, value) } catch (e: Exception) { e.printStackTrace() }
    return item
}
/**
 * A null items sends the bare event name with no attributes; SDK errors are printed, not thrown.
 */
fun sendEventLog(eventName: String, items: JSONObject?) {
    try {
        if(items != null) Singular.eventJSON(eventName, items)
        else Singular.event(eventName)
    } catch (e: Exception) { e.printStackTrace() }
}
fun customRevenueLog(eventName: String, currency:String, price: Double) {
    try {
        Singular.customRevenue(eventName, currency, price)
    } catch (e: Exception) { e.printStackTrace() }
}
fun revenueLog(currency:String, price: Double) {
    try {
        Singular.revenue(currency, price)
    } catch (e: Exception) { e.printStackTrace() }
}
/**
 * Unlike the functions above, this passes items, even null, straight to eventJSON with no
 * try/catch.
 */
fun sendCM(items: JSONObject?) { Singular.eventJSON(SingularEventLogEventNameEnum.REWARD_CM.eventName, items) }

/**
 * Shared by the streak functions, which each reload it from their Context, so callers need not run
 * init first.
 */
private var prefs: SharedPreferences? = null
private var eventNameDAU = "kSingularDAUEvent"
private var eventContinuousDate = "eventContinuousDate"
private var eventContinuousAttendance = "eventContinuousAttendance"
private var eventParamLevelValue = "1"
fun init(context: Context) { prefs = getPreferences(context) }
fun getPreferences(context: Context) :SharedPreferences {
    return context.getSharedPreferences(eventNameDAU, Context.MODE_PRIVATE)
}
fun checkContinuousAttendance(context: Context) :Boolean {
    prefs = getPreferences(context)
    val countContinuousAttendance = prefs?.getInt(eventContinuousAttendance, 0)
    // 3日連続でログイン
    if (countContinuousAttendance!! >= 3) {
        val params = JSONObject()
        makeJsonObject(params, "level", eventParamLevelValue)
        sendEventLog(SingularEventLogEventNameEnum.ACHIEVED.eventName, params)
        return true
    }
    return false
}
//連続ログイン数
fun continuousAttendance(context: Context) {
    prefs = getPreferences(context)
    val countContinuousAttendance = prefs?.getInt(eventContinuousAttendance, 0)
    // 3日連続でログイン
    if (countContinuousAttendance!! >= 3) {
        val params = JSONObject()
        makeJsonObject(params, "level", eventParamLevelValue)
        sendEventLog(SingularEventLogEventNameEnum.ACHIEVED.eventName, params)
        // Once the goal is met the date and count are left as they are, so each later call sends
        // the event again.
        return
    }
    //現在日時
    val currentDate = makeSimpleDateFormat(0)
    //前回のログイン日時
    val lastDate =  prefs?.getInt(eventContinuousDate, 0)
    // 0 is the default when no date is stored, so the first call only saves today. Any other date
    // but yesterday or today (a skipped day) restarts the streak from today, as on a first day.
    if (lastDate != 0) {
        //昨日
        val yesterday = makeSimpleDateFormat(-1)
        if (lastDate == yesterday) {
            // 連続している場合は連続日数と日時を更新
            prefs?.edit()?.putInt(eventContinuousDate, currentDate)?.commit()
            prefs?.edit()?.putInt(eventContinuousAttendance, countContinuousAttendance + 1)?.commit()
        } else if (lastDate != currentDate) {
            prefs?.edit()?.putInt(eventContinuousDate, currentDate)?.commit()
            prefs?.edit()?.putInt(eventContinuousAttendance, 0)?.commit()
        }
    } else {
        // 初回は現在日時を保存
        prefs?.edit()?.putInt(eventContinuousDate, currentDate)?.commit()
    }
}
fun makeDAUEvent(context: Context, userNo: String) {
    prefs = getPreferences(context)
    //現在日時
    val currentDate = makeSimpleDateFormat(0)
    val lastDate = prefs?.getInt(eventContinuousDate, 0)
    // Compared as yyyyMMdd numbers, so a call on the same calendar day as the stored date sends
    // nothing.
    if (lastDate != currentDate ){
        prefs?.edit()?.putInt(eventContinuousDate, lastDate!!)?.commit()
        //DAUイベントを送信
        sendEventLog(SingularEventLogEventNameEnum.DAU.eventName, makeJsonObject(JSONObject(), SingularEventLogKeyEnum.USER.keyName, userNo))
        prefs?.edit()?.putInt(eventContinuousAttendance, 1)
    }
}
/**
 * Returns today shifted by value days as an 8-digit yyyyMMdd int in the default time zone; value
 * -1 gives yesterday, and Calendar.add carries across month and year ends.
 */
fun makeSimpleDateFormat(value: Int) :Int {
    val calender = Calendar.getInstance()
    calender.time = Date()
    if(value != 0) { calender.add(Calendar.DATE, value) }
    val simpleDateFormat = SimpleDateFormat("yyyyMMdd").format(calender.time)
    return simpleDateFormat.toInt()
}
