/*
 * Turns a MenuVo into a paged ranking listing. start posts the menu, repoResult maps it through
 * repository.postsRankingInfo into a Listing, and itemList and refreshState switch to that
 * listing's streams, so a new menu replaces both.
 */
package jp.drasavia.plus.ui.main.fragment.ranking

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.OfficialRankingListVO
import jp.drasavia.plus.ui.main.fragment.home.HomeInfoRepository
import jp.drasavia.plus.utils.Listing
import jp.drasavia.plus.utils.RefreshState

class RankingListViewModel(
    context: Application,
    private val repository: HomeInfoRepository
) : AndroidViewModel(context) {

    private val menuVo = MutableLiveData<MenuVo>()
    private val repoResult: LiveData<Listing<OfficialRankingListVO.RankingTitleVO>> =
        Transformations.map(menuVo) { vo -> repository.postsRankingInfo(vo) }
    val itemList: LiveData<PagedList<OfficialRankingListVO.RankingTitleVO>> = Transformations.switchMap(repoResult) { it.pagedList }
    val refreshState: LiveData<RefreshState> = Transformations.switchMap(repoResult) { it.refreshState }

    fun start(vo: MenuVo?) {
        // postValue delivers on the main thread later, so the listing appears asynchronously.
        menuVo.postValue(vo)
    }

    fun onRefresh(): Boolean {
        // Does nothing until a listing exists, yet still returns true.
        repoResult.value?.refresh?.invoke()
        return true
    }

}
