package jp.drasavia.plus.utils

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import jp.drasavia.plus.ui.adaptor.HeaderInfo

/**
 * Everything a paged screen observes, bundled together: pages, refresh state, a refresh trigger
 * and header data.
 */
data class Listing<T>(
        // the LiveData of paged lists for the UI to observe
        val pagedList: LiveData<PagedList<T>>,
        // represents the refresh state to show to the user
        val refreshState: LiveData<RefreshState>,
        // refreshes the whole data
        val refresh: () -> Unit,
        // 特集ヘッダのデータ
        val headerData: LiveData<HeaderInfo>
)
