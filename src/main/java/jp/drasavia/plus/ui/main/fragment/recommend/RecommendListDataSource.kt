/*
 * Loads the recommended title list for one MenuVo page by page from the general title list API and
 * feeds it to the Paging library. loadInitial asks for rows starting at position 1, posts a
 * HeaderInfo built from the response and moves refreshState from LOADING to LOADED. loadAfter
 * continues from the key, which counts the rows loaded so far. Both loads parse the response with
 * jsonPaser, and a null result means no rows reach the callback.
 */
package jp.drasavia.plus.ui.main.fragment.recommend

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import java.util.ArrayList

import jp.drasavia.network.Api
import jp.drasavia.network.ConnectState
import jp.drasavia.plus.data.BannerVO
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.TitleVO
import jp.drasavia.plus.network.ApiUtil
import jp.drasavia.plus.ui.adaptor.HeaderInfo
import jp.drasavia.plus.utils.RefreshState
import jp.drasavia.utils.JSONUtil
import jp.drasavia.utils.DebugLog

import org.json.JSONObject

class RecommendListDataSource(val vo: MenuVo) : PageKeyedDataSource<Int, TitleVO>() {
	/**
	 * Both values are set with postValue from network callbacks, so observers receive them on the
	 * main thread.
	 */
	val headerInfo = MutableLiveData<HeaderInfo>()
	val refreshState = MutableLiveData<RefreshState>()

	override fun loadInitial(
		params: LoadInitialParams<Int>,
		callback: LoadInitialCallback<Int, TitleVO>
	) {
		refreshState.postValue(RefreshState.LOADING)
		ApiUtil.getIns().getGeneralTitleList(
			vo.listId,
			vo.type,
			vo.kw,
			1,
			params.requestedLoadSize,
			object : Api.IResponseListener {
				override fun onComplete(ret: String, delivery: Any?) {
					val data = jsonPaser(ret)
					if(data is RecommendTitleListData) {
						headerInfo.postValue(HeaderInfo(data))
						// A null previous key stops backward paging, and the next key is the row
						// count, e.g. 20 rows give key 20 and loadAfter then asks from 21.
						callback.onResult(
							data.titleList,
							null,
							data.titleList.size
						)
					}
					// LOADED is posted even when parsing failed and the callback got no rows.
					refreshState.postValue(RefreshState.LOADED)
				}

				override fun onError(
					state: ConnectState,
					errorMessage: String,
					ret: String?,
					delivery: Any?
				) {
					DebugLog.v("getGeneralTitleList loadInitial errorMessage", errorMessage)
					refreshState.postValue(RefreshState.LOADED)
				}
			}, true
		)


	}

	override fun loadBefore(
		params: LoadParams<Int>,
		callback: LoadCallback<Int, TitleVO>
	) {

	}

	override fun loadAfter(
		params: LoadParams<Int>,
		callback: LoadCallback<Int, TitleVO>
	) {
		// The key is the count loaded: with key 20 this requests 21, and the following key is 20 plus the count returned.
		val position = params.key + 1
		ApiUtil.getIns().getGeneralTitleList(
			vo.listId,
			vo.type,
			vo.kw,
			position,
			params.requestedLoadSize,
			object : Api.IResponseListener {
				override fun onComplete(ret: String, delivery: Any?) {
					val data = jsonPaser(ret)
					// If parsing fails, onResult is not called here and no state is posted.
					if(data is RecommendTitleListData) {

						callback.onResult(data.titleList, params.key + data.titleList.size)
					}
				}

				override fun onError(
					state: ConnectState,
					errorMessage: String,
					ret: String?,
					delivery: Any?
				) {
					DebugLog.v("getGeneralTitleList loadAfter errorMessage", errorMessage)
					// loadAfter never posts LOADING, yet an error in it still posts LOADED.
					refreshState.postValue(RefreshState.LOADED)
				}
			}, true
		)

	}

	/**
	 * Reads data.titleList.its into TitleVOs, each built with the shared td value, plus a banner
	 * and the list's color, name and content; any exception while parsing is printed and null is
	 * returned.
	 */
	private fun jsonPaser(ret: String): RecommendTitleListData? {
		try {
			val ja = JSONUtil.getJSONObject(JSONObject(ret), "data")
			val bgColor = JSONUtil.getString(ja, "bgColor")
			val listName = JSONUtil.getString(ja, "listName")
			val listContent = JSONUtil.getString(ja, "listContent")
			val titleListObj = JSONUtil.getJSONObject(ja, "titleList")
			val td = JSONUtil.getString(titleListObj, "td")
			val titleListArray = JSONUtil.getJSONArray(titleListObj, "its")
			var title: TitleVO
			var titleArray: ArrayList<TitleVO> = ArrayList()
			for (i in 0 until titleListArray.length()) {
				title = TitleVO(titleListArray.getJSONObject(i), td)
				titleArray.add(title)
			}
			val bannerObj = JSONUtil.getJSONObject(ja, "banner")
			val banner = BannerVO(bannerObj, td)
			// hasBanner is false when the banner's imageUrl is null or empty.
			val hasBanner = !TextUtils.isEmpty(banner.imageUrl)
			return RecommendTitleListData(titleArray, banner, bgColor, listName, listContent, false, hasBanner)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}
}
