/*
 * Connects the reward ad setup to the app and offers static entry points for three reward uses:
 * inbox, rental and login. init starts VideoRewardManage and registers one AppLovin MAX ad for the
 * main, detail and inbox Activities. Each prepare/show pair builds a Bundle whose "site_no" comes
 * from RewardType, plus any extra keys. Each pair passes NONE as the default id, so only the
 * stored priority list is tried.
 */
package jp.drasavia.plus.ad.reward

import android.app.Activity
import android.app.Application
import android.os.Bundle
import jp.drasavia.plus.ui.detail.DetailMainActivity
import jp.drasavia.plus.ui.inbox.InboxActivity
import jp.drasavia.plus.ui.main.MainActivity
import kotlin.jvm.JvmStatic

object VideoRewardUtil {

  fun init(act: Activity) {
    try {
      // Must come before addAD so the lifecycle callback is registered and the priority list is
      // loaded; any error is caught so the caller continues.
      VideoRewardManage.init(act.application)

      var item : VideoReward?

      item  = AppLovinMaxVideoReward ( ServerRewardType.REWARD_SITE_TYPE_APPLOVIN.siteValue)
      VideoRewardManage.addAD(
        item,
        MainActivity::class.java.name,
        DetailMainActivity::class.java.name,
        InboxActivity::class.java.name
      )
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Reads VideoRewardManage.isInit; a value assigned here goes into the backing field, which the
   * getter does not use.
   */
  var isInit: Boolean = false
    get(){
      return VideoRewardManage.isInit
    }
    set(value) {
      field = value
    }

  @JvmStatic
  fun isPreparedInbox(listener: VideoReward.OnEndListener?): Boolean {
    val data = Bundle()
    // "site_no" tells the ad which reward use this request is for.
    data.putInt("site_no", RewardType.REWARD_INBOX_TYPE.value)
    return VideoRewardManage.isPrepared(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,data, VideoRewardManage.priorityArrValue,listener)
  }

  @JvmStatic
  fun showInbox(listener: VideoReward.OnEndListener) {
    val data = Bundle()
    data.putInt("site_no", RewardType.REWARD_INBOX_TYPE.value)
    VideoRewardManage.show(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,listener, data, VideoRewardManage.priorityArrValue)
  }

  @JvmStatic
  fun isPreparedRental(titleNo: Long, articleNo: Long, listener: VideoReward.OnEndListener?): Boolean {
    val data = Bundle()
    data.putInt("site_no", RewardType.REWARD_RENTAL_TYPE.value)
    // Title and article numbers are passed as strings.
    data.putString("key_bundle_title", titleNo.toString())
    data.putString("key_bundle_article", articleNo.toString())

    if(listener != null) {
      return VideoRewardManage.isPrepared(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,data,VideoRewardManage.priorityArrValue, listener)
    }
    else {
      return VideoRewardManage.isPrepared(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,data,VideoRewardManage.priorityArrValue,null)
    }
  }

  @JvmStatic
  fun showRental(titleNo: Long, articleNo: Long, listener: VideoReward.OnEndListener) {
    val data = Bundle()
    data.putInt("site_no", RewardType.REWARD_RENTAL_TYPE.value)
    data.putString("key_bundle_title", titleNo.toString())
    data.putString("key_bundle_article", articleNo.toString())
    VideoRewardManage.show(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,listener, data, VideoRewardManage.priorityArrValue)
  }

  @JvmStatic
  fun isPreparedLogin(isCheckRequest: Boolean?): Boolean {
    val data = Bundle()
    data.putInt("site_no", RewardType.REWARD_LOGIN_TYPE.value)
    // The key is added only when a value is given, so an absent key marks the null case.
    if (isCheckRequest!= null)
      data.putBoolean("checkRequest", isCheckRequest)
    // No end listener is passed for the login check.
    return VideoRewardManage.isPrepared(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,data, VideoRewardManage.priorityArrValue, null)
  }

  @JvmStatic
  fun showLogin(listener: VideoReward.OnEndListener) {
    val data = Bundle()
    data.putInt("site_no", RewardType.REWARD_LOGIN_TYPE.value)
    VideoRewardManage.show(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,listener, data, VideoRewardManage.priorityArrValue)
  }

  @JvmStatic
  fun setOnReadyListener( listener: VideoReward.OnReadyListener) {
    // NONE as default means only ads in the priority list receive the listener.
    VideoRewardManage.setOnReadyListener(ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue,listener)
  }

  @JvmStatic
  fun destory(app: Application) {
    VideoRewardManage.destroy(app)
  }

  @JvmStatic
  fun removeLogin() {
  }

  /*リワード上位壳类型*/
  enum class ServerRewardType (val siteValue:Int){
    /**
     * -1 is the value VideoRewardManage compares against to skip the default-id fallback.
     */
    REWARD_SITE_TYPE_NONE(-1),
    REWARD_SITE_TYPE_DRASAVIA(0),
    REWARD_SITE_TYPE_ADG(1),
    REWARD_SITE_TYPE_APPLOVIN(2),
    REWARD_SITE_TYPE_VUNGLE(3),
    REWARD_SITE_TYPE_MAIO(4),
    REWARD_SITE_TYPE_NEND(5),
    /**
     * setOnReadyListener dispatches an extra event for this id.
     */
    REWARD_SITE_TYPE_ADCORSA(6),
    REWARD_SITE_TYPE_FIVE(7),
    REWARD_SITE_TYPE_ADCOLONY(8),
    REWARD_SITE_TYPE_TAPJOY(9),
    REWARD_SITE_TYPE_FACEBOOK(10),
    REWARD_SITE_TYPE_NEND2(11),
    REWARD_SITE_TYPE_APPLOVIN_Z2(91),
    REWARD_SITE_TYPE_APPLOVIN_Z3(92),
    REWARD_SITE_TYPE_APPLOVIN_Z4(93),
  }

  /*リワードタイプ*/
  enum class RewardType (val value:Int){
    /**
     * These values are what the helpers above store under "site_no".
     */
    REWARD_LOGIN_TYPE(1),
    REWARD_INBOX_TYPE(2),
    REWARD_RENTAL_TYPE(3),
  }
}
