/*
 * Sends a Facebook SDK add-to-cart app event. The title number goes in as the content ID, platform
 * and content type come from SingularEventLogKeyEnum, and the price is attached. Any exception is
 * caught and printed, so the caller continues even when logging fails.
 */
package jp.drasavia.plus.utils

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import jp.drasavia.plus.singular.SingularEventLogKeyEnum

/**
 * facebookSDKのアプリイベントを[カートに追加したイベント]で送信する
 * レシーバー: コンテキスト
 * @param [titleNo] タイトルNo
 * @param [price] 価格
 */
fun Context.faceBookAddedToCartEventLog(titleNo: Int, price: Int) {
    try {
        val newLogger = AppEventsLogger.newLogger(this)
        val parameter = Bundle().apply {
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, titleNo.toString())
            putString("platform", SingularEventLogKeyEnum.PLATFORM.keyName)
            // The price is sent as a string under the custom key "price", so 300 becomes "300". It
            // is not passed as the event's numeric value.
            putString("price", price.toString())
            putString(
                AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
                SingularEventLogKeyEnum.PRODUCT.keyName
            )
        }
        newLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameter)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
