/*
 * Creates a fresh RankingListDataSource for the same menu entry each time the paging library asks,
 * and publishes it through sourceLiveData so observers can reach the current source's
 * refreshState.
 */
package jp.drasavia.plus.ui.main.fragment.ranking

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO

class RankingListDataSourceFactory(private val vo: MenuVo) : DataSource.Factory<Int, RankingTitleVO>() {

    val sourceLiveData = MutableLiveData<RankingListDataSource>()

    override fun create(): DataSource<Int, RankingTitleVO> {
        val source = RankingListDataSource(vo)
        sourceLiveData.postValue(source)
        return source
    }
}
