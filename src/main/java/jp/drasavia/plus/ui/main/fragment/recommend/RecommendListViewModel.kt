/*
 * Turns a MenuVo into a recommendation Listing from HomeInfoRepository and exposes that listing's
 * paged titles and refresh state as LiveData. Each MenuVo passed to start yields a new Listing,
 * and both outputs switch to it.
 */
package jp.drasavia.plus.ui.main.fragment.recommend

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.TitleVO
import jp.drasavia.plus.ui.main.fragment.home.HomeInfoRepository
import jp.drasavia.plus.utils.Listing
import jp.drasavia.plus.utils.RefreshState

class RecommendListViewModel(
        context: Application,
        private val repository: HomeInfoRepository
        ) : AndroidViewModel(context) {

    private val menuVo = MutableLiveData<MenuVo>()

    /**
     * Mapped lazily, only while itemList or refreshState is observed.
     */
    private val repoResult: LiveData<Listing<TitleVO>> = Transformations.map(menuVo) {
        repository.postsRecommendInfo(it)
    }

    val itemList: LiveData<PagedList<TitleVO>> = Transformations.switchMap(repoResult) { it.pagedList }
    val refreshState: LiveData<RefreshState> = Transformations.switchMap(repoResult) { it.refreshState }

    fun start(vo : MenuVo?) {
        this.menuVo.postValue(vo)
    }

    /**
     * Does nothing until a Listing exists, and returns true either way.
     */
    fun onRefresh(): Boolean {
        repoResult.value?.refresh?.invoke()
        return true
    }
}
