/*
 * Fetches the home menu into LiveData and builds paged Listings for the ranking and recommend
 * screens. Both listing methods follow the same shape: a data source factory feeds
 * LivePagedListBuilder with pages of 20, loaded on a shared five-thread pool. Refresh state and
 * header data are switchMapped from the factory's current source. Calling refresh invalidates that
 * source, so paging creates a new one and the switchMaps follow it.
 */
package jp.drasavia.plus.ui.main.fragment.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import jp.drasavia.network.Api
import jp.drasavia.network.ConnectState
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.OfficialRankingListVO
import jp.drasavia.plus.data.TitleVO
import jp.drasavia.plus.data.convertMenuVoList
import jp.drasavia.plus.network.ApiUtil
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListDataSourceFactory
import jp.drasavia.plus.ui.main.fragment.recommend.RecommendListDataSourceFactory
import jp.drasavia.plus.utils.Listing
import jp.drasavia.utils.DebugUtil

class HomeInfoRepository(context: Context) {

    /**
     * Holds the application context rather than the context passed in.
     */
    val context = context.applicationContext

    companion object {
        const val PAGE_COUNT = 20
        private const val NETWORK_EXECUTORS_THREAD_COUNT = 5
        /**
         * The pool lives in the companion, so every repository instance and every paged list
         * shares the same five fetch threads.
         */
        val NETWORK_EXECUTORS: ExecutorService = Executors.newFixedThreadPool(NETWORK_EXECUTORS_THREAD_COUNT)!!
    }

    /**
     * 메뉴정보를 가져오는 처리이다.
     */
    fun getMenu(): LiveData<List<MenuVo>> {
        // The LiveData is returned at once and filled later; because it uses value rather than
        // postValue, onComplete must run on the main thread.
        return MutableLiveData<List<MenuVo>>().also { liveData ->
            ApiUtil.getIns().getHomeMenu(object : Api.IResponseListener {
                override fun onComplete(ret: String, delivery: Any?) {
                    liveData.value = convertMenuVoList(ret)
                }

                // On error the LiveData never receives a value; the failure is only logged.
                override fun onError(state: ConnectState, errorMessage: String, ret: String?, delivery: Any?) {
                    DebugUtil.v("getHomeMenu errorMessage", errorMessage)
                }
            })
        }
    }

    /**
     * Ranking 정보를 가져오기 위한 처리
     */
    fun postsRankingInfo(vo: MenuVo): Listing<OfficialRankingListVO.RankingTitleVO> {
        // 데이타를 가지고있는 Factory
        val sourceFactory = RankingListDataSourceFactory(vo)

        // LiveData 설정 - Paging 처리를 하기위해서
        val livePagedList = LivePagedListBuilder(sourceFactory, PAGE_COUNT)
            .setFetchExecutor(NETWORK_EXECUTORS)
            .build()

        // 새로고침(loading) 상태 체크
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            // switchMap moves to each new source's refreshState whenever the factory publishes a
            // replacement after invalidate.
            it.refreshState
        }

        // 새로고침 처리
        val refresh: () -> Unit = {
            sourceFactory.sourceLiveData.value?.invalidate()
        }

        // The header follows the current source in the same way, so after a refresh it reflects
        // the new source.
        val headerInfo = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.headerInfo
        }

        return Listing(
            pagedList = livePagedList,
            refreshState = refreshState,
            refresh = refresh,
            headerData = headerInfo
        )
    }

    /**
     * Recommend 정보를 가져오기 위한 처리
     */
    fun postsRecommendInfo(vo: MenuVo): Listing<TitleVO> {
        // 데이타를 가지고있는 Factory
        val sourceFactory = RecommendListDataSourceFactory(vo)

        // LiveData 설정 - Paging 처리를 하기위해서
        val livePagedList = LivePagedListBuilder(sourceFactory, PAGE_COUNT)
            .setFetchExecutor(NETWORK_EXECUTORS)
            .build()

        // 새로고침(loading) 상태 체크
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            // Same wiring as the ranking listing: it tracks whichever recommend source is current.
            it.refreshState
        }

        // 새로고침 처리
        val refresh: () -> Unit = {
            sourceFactory.sourceLiveData.value?.invalidate()
        }

        // The header is re-bound to each new source after a refresh.
        val headerInfo = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.headerInfo
        }

        return Listing(
            pagedList = livePagedList,
            refreshState = refreshState,
            refresh = refresh,
            headerData = headerInfo
        )
    }
}
