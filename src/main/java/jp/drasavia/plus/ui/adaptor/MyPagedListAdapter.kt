/*
 * Base for paged RecyclerView adapters whose item changes are detected by the supplied DiffUtil
 * callback.
 */
package jp.drasavia.plus.ui.adaptor

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class MyPagedListAdapter<T:Any>(diffCallback: DiffUtil.ItemCallback<T>) : PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * Each subclass decides what to do with the header value.
     */
    abstract fun setHeader(headerInfo: HeaderInfo)
}
