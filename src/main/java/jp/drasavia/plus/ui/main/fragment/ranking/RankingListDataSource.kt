/*
 * Loads ranking titles for one menu entry page by page for the paging library, keyed by the number
 * of titles loaded so far. The entry's type chooses between the store ranking and comic ranking
 * requests, and each response string is parsed by OfficialRankingListVO into that page's titles.
 * refreshState reports loading and loaded around the first page only.
 */
package jp.drasavia.plus.ui.main.fragment.ranking

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import jp.drasavia.network.Api
import jp.drasavia.network.ConnectState
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.OfficialRankingListVO
import jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO
import jp.drasavia.plus.network.ApiUtil
import jp.drasavia.plus.ui.adaptor.HeaderInfo
import jp.drasavia.plus.utils.RefreshState
import jp.drasavia.utils.DebugUtil

class RankingListDataSource(val vo: MenuVo) : PageKeyedDataSource<Int, RankingTitleVO>() {

    val headerInfo = MutableLiveData<HeaderInfo>()
    val refreshState = MutableLiveData<RefreshState>()

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, RankingTitleVO>) {
        refreshState.postValue(RefreshState.LOADING)

        val listener = object : Api.IResponseListener {

            override fun onComplete(ret: String, delivery: Any?) {
                val titleList = OfficialRankingListVO(ret).titleList
                // The previous key is null, so the paging library never asks for earlier pages;
                // the next key is the count received, for example 20 after a first page of 20
                // titles.
                callback.onResult(titleList, null, titleList.size)
                refreshState.postValue(RefreshState.LOADED)
            }

            override fun onError(state: ConnectState, errorMessage: String, ret: String?, delivery: Any?) {
                DebugUtil.v("getRankingList errorMessage", errorMessage)
                // Posted on failure as well, so a loading indicator driven by refreshState is
                // cleared either way.
                refreshState.postValue(RefreshState.LOADED)
            }
        }
        when (vo.type) {
            "store" -> {
                // kw must hold at least two parts joined by an underscore; only the first two are
                // sent.
                val list = vo.kw.split("_")
                ApiUtil.getIns().getStoreRankingList(list[0], list[1], 1, params.requestedLoadSize, listener, true)
            }
            "comic" -> {
                ApiUtil.getIns().getHomeRanking(vo.kw, 0, params.requestedLoadSize, listener, true)
            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, RankingTitleVO>) {
        val key = params.key

        val listener = object : Api.IResponseListener {

            override fun onComplete(ret: String, delivery: Any?) {
                val titleList = OfficialRankingListVO(ret).titleList
                callback.onResult(titleList, key + titleList.size)
            }

            override fun onError(state: ConnectState, errorMessage: String, ret: String?, delivery: Any?) {
                DebugUtil.v("getRankingList errorMessage", errorMessage)
            }
        }
        when (vo.type) {
            "store" -> {
                val list = vo.kw.split("_")
                // The store request counts from 1, so with key 20 it starts at 21, while the comic
                // request below takes the key 20 unchanged, matching its first offset of 0.
                ApiUtil.getIns().getStoreRankingList(list[0], list[1], key + 1, params.requestedLoadSize, listener, true)
            }
            "comic" -> {
                ApiUtil.getIns().getHomeRanking(vo.kw, key, params.requestedLoadSize, listener, true)
            }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, RankingTitleVO>) {}

}
