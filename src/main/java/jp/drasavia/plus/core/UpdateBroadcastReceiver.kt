package jp.drasavia.plus.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jp.drasavia.plus.singular.SingularEventLogEventNameEnum
import jp.drasavia.plus.singular.SingularEventLogKeyEnum
import jp.drasavia.plus.singular.makeJsonObject
import jp.drasavia.plus.singular.sendEventLog

import org.json.JSONObject

class UpdateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Exceptions are printed and swallowed rather than thrown out of onReceive.
        try {
            val action = intent?.action
            val data = intent?.dataString
            // Only a replace of this app's own package counts (the system sends it with no data),
            // logged as an update event with the current user number.
            if (Intent.ACTION_MY_PACKAGE_REPLACED == action && (data == null || data == "package:" + (context?.packageName ?: null))) {
                val item = JSONObject()
                makeJsonObject(item, SingularEventLogKeyEnum.USER.keyName, GlobalInfoUser.userNo.toString())
                sendEventLog(SingularEventLogEventNameEnum.UPDATE.eventName, item)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
}
