/*
 * Keeps a registry of reward video ads and passes Activity lifecycle events to the ads tied to
 * each Activity class name. init must run first: it registers the lifecycle callback and reads a
 * comma-separated priority order of site ids from preferences. addAD binds an ad to one or more
 * Activity class names and indexes it by id. isPrepared, show and setOnReadyListener walk a
 * priority list of ids, then fall back to a default id unless it is the NONE value. Two per-id
 * counters track created and started Activities, so an ad is stopped or destroyed only when its
 * last joined Activity stops or is destroyed.
 */
package jp.drasavia.plus.ad.reward

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import jp.drasavia.manager.EventManager
import jp.drasavia.manager.PreferenceManager
import jp.drasavia.utils.DebugLog

object VideoRewardManage {

  var isInit = false
  /**
   * Maps an Activity class name to the ads attached to it; one ad can appear under several names.
   */
  private val HASH_ACT_JOIN: MutableMap<String, ArrayList<VideoReward>> = HashMap()
  /**
   * Ads by id; a second addAD with the same id replaces the earlier entry and resets both of its
   * counters to zero.
   */
  private val HASH_LIST = HashMap<Int, VideoReward>()

  /**
   * Per ad id, the number of joined Activities created but not yet destroyed; when it drops to
   * zero the ad is destroyed.
   */
  private val referCDCntAD = HashMap<Int, Int>()
  /**
   * Per ad id, the number of joined Activities started but not yet stopped; when it drops to zero
   * the ad is stopped.
   */
  private val referSSCntAD = HashMap<Int, Int>()

  /**
   * Each callback looks up the Activity's class name and forwards the event to every attached ad;
   * an exception ends the loop for that event but is caught and printed, never thrown to the
   * framework.
   */
  private val lifecycleCallback: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(
      activity: Activity?,
      savedInstanceState: Bundle?
    ) {
      try {
        if (activity == null) return
        HASH_ACT_JOIN[activity.javaClass.name]?.let {
          for (item in it) {
            DebugLog.v("##VideoRewardManageAD##", "lifecycleCallback onActivityCreated")
            item.onCreate(activity, savedInstanceState)
            // Counted after onCreate so that removeCDRefer in onActivityDestroyed balances it.
            addCDRefer(item.id)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    override fun onActivityStarted(activity: Activity?) {
      try {
        if (activity == null) return
        HASH_ACT_JOIN[activity.javaClass.name]?.let {
          for (item in it) {
            item.onStart(activity)
            addSSRefer(item.id)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    override fun onActivityResumed(activity: Activity?) {
      try {
        if (activity == null) return
        HASH_ACT_JOIN[activity.javaClass.name]?.let {
          for (item in it) {
            item.onResume(activity)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    override fun onActivityPaused(activity: Activity?) {
      try {
        if (activity == null) return
        HASH_ACT_JOIN[activity.javaClass.name]?.let {
          for (item in it) {
            DebugLog.v("##VideoRewardManageAD##", "lifecycleCallback onActivityPaused")
            item.onPause(activity)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    override fun onActivityStopped(activity: Activity?) {
      try {
        if (activity == null) return
        HASH_ACT_JOIN[activity.javaClass.name]?.let {
          for (item in it) {
            DebugLog.v("##VideoRewardManageAD##", "lifecycleCallback onActivityStopped")
            item.onStop(activity)
            // Example: two joined Activities started gives a count of 2; the first stop leaves 1
            // and the ad keeps playing, and the second reaches 0 and calls stop.
            removeSSRefer(item)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    override fun onActivityDestroyed(activity: Activity?) {
      try {
        if (activity == null) return
        HASH_ACT_JOIN[activity.javaClass.name]?.let {
          for (item in it) {
            // No destroy event is forwarded per Activity; only the counter calls destroy, and only
            // when it reaches zero.
            removeCDRefer(item)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle) {
      try {
        if (activity == null) return
        HASH_ACT_JOIN[activity.javaClass.name]?.let {
          for (item in it) {
            item.onSaveInstanceState(activity, outState)
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Site ids kept as strings in the order they are tried; each is parsed with toInt at use, so a
   * non-numeric entry throws and ends that loop.
   */
  var priorityArrValue:MutableList<String> = ArrayList()

  fun init(app: Application) {
    isInit = true

    app.registerActivityLifecycleCallbacks(lifecycleCallback)

    priorityArrValue = ArrayList<String>()

    // When the key is absent, the list is just the AppLovin site value.
    val priorityValue = PreferenceManager.instance.pref(app, "ad.dat").getString("keyadvaluerewardorder", "${VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_APPLOVIN.siteValue}")
    if (!TextUtils.isEmpty(priorityValue)) {
      // trailing empty entries are dropped
      val priorityValueArr = priorityValue.split(",".toRegex()).dropLastWhile { it.isEmpty() }
      for (s in priorityValueArr) {
        priorityArrValue.add(s)
      }
    }
    DebugLog.v("priorityArrValue", priorityArrValue.toString())
  }

  fun addAD(
    ad: VideoReward,
    vararg joinActName: String
  ) {
    for (actName in joinActName) {
      var list = HASH_ACT_JOIN[actName]
      if (list == null) {
        // The first ad for an Activity name creates its list.
        list = ArrayList()
      }
      list.add(ad)
      HASH_ACT_JOIN[actName] = list
    }
    HASH_LIST[ad.id] = ad
    referCDCntAD[ad.id] = 0
    referSSCntAD[ad.id] = 0
  }

  /**
   * Gives the listener to each registered ad in priorityArrValue order, then to the default id's
   * ad unless the default is NONE. The ADCORSA id dispatches its event even when no ad is
   * registered under it. A parse failure ends the loop, but the default still gets the listener.
   */
  fun setOnReadyListener(defaultId:Int, listener: VideoReward.OnReadyListener) {
    try {
      for (rv in priorityArrValue) {
        val videoReward = this.HASH_LIST[rv.toInt()]
        if (videoReward != null) {
          videoReward.onReadyListener = listener
        }

        if (rv.toInt() == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_ADCORSA.siteValue) {
          EventManager.instance.dispatcher("rewardcompleteforlistenerisadcorsa")
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    if (VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue != defaultId) {
      val videoReward = this.HASH_LIST[defaultId]
      if (videoReward != null) {
        videoReward.onReadyListener = listener
      }
    }
  }

  /**
   * Returns true at the first ad in arrValue whose isPrepared succeeds, so later ads are not
   * asked; ids with no registered ad are skipped. Example: ["2","6"] with id 2 prepared returns
   * true without checking 6. The default id is tried only after the whole list fails.
   */
  fun isPrepared(defaultId: Int,data: Bundle?, arrValue: List<String>, listener: VideoReward.OnEndListener?): Boolean {
    try {
      for (rv in arrValue) {
        DebugLog.v("##VideoRewardALLDEBUG##", "init VideoRewardManage isPrepared = "+rv)
        val item = this.HASH_LIST[rv.toInt()]
        if (item != null && item.isPrepared(listener, data)) {
          return true
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    if (VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue != defaultId) {
      val item = this.HASH_LIST[defaultId]
      if (item != null && item.isPrepared(listener, data)) {
        return true
      }
    }
    return false
  }

  fun isPrepared(defaultId: Int,arrValue: List<String>, listener: VideoReward.OnEndListener?): Boolean {
    return this.isPrepared(defaultId,null,arrValue, listener)
  }

  /**
   * Same order as isPrepared: the first ad whose show returns true ends the search, and a parse
   * failure goes straight to the default fallback.
   */
  fun show(defaultId: Int,listener: VideoReward.OnEndListener, data: Bundle? = null, arrValue: List<String>): Boolean {
    try {
      for (rv in arrValue) {
        val item = this.HASH_LIST[rv.toInt()]
        if (item != null && item.show(listener, data)) {
          return true
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    if (VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_NONE.siteValue != defaultId) {
      val item = this.HASH_LIST[defaultId]
      if (item != null && item.show(listener, data)) {
        return true
      }
    }

    return false
  }

  fun remove(id: Int) {
  }

  /**
   * Only the Activity map and the callback are removed; HASH_LIST, the counters and
   * priorityArrValue remain, so registered ads can still be reached through show and isPrepared.
   */
  fun destroy(app: Application) {
    HASH_ACT_JOIN.clear()
    app.unregisterActivityLifecycleCallbacks(lifecycleCallback)
    isInit = false
  }

  /**
   * An id with no entry starts at 1, so counting also works for ids never passed to addAD.
   */
  fun addCDRefer(id: Int) {
    var value = referCDCntAD[id]
    value = if (value != null) {
      value + 1
    } else {
      1
    }
    referCDCntAD[id] = value
  }

  /**
   * An id with no entry is ignored. A count already at zero or below calls destroy again and goes
   * negative.
   */
  fun removeCDRefer(ad: VideoReward) {
    val value = referCDCntAD[ad.id]
    if (value != null) {
      if (value - 1 <= 0) {
        ad.destroy()
      }
      referCDCntAD[ad.id] = value - 1
    }
  }

  fun addSSRefer(id: Int) {
    var value = referSSCntAD[id]
    value = if (value != null) {
      value + 1
    } else {
      1
    }
    referSSCntAD[id] = value
  }

  /**
   * Same rule as removeCDRefer, calling stop instead of destroy.
   */
  fun removeSSRefer(ad: VideoReward) {
    val value = referSSCntAD[ad.id]
    if (value != null) {
      if (value - 1 <= 0) {
        ad.stop()
      }
      referSSCntAD[ad.id] = value - 1
    }
  }
}
