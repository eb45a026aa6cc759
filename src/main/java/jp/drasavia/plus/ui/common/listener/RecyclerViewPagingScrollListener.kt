package jp.drasavia.plus.ui.common.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Requests the next page through callback once the list scrolls near its end, at most one request
 * per load.
 */
class RecyclerViewPagingScrollListener(val callback: PagingCallBack) : RecyclerView.OnScrollListener() {

    // The current offset index of data you have loaded
    var page: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    // Stores the last scroll position
    var firstVisibleItem: Int = 0
    // The total number of items in the dataset after the last load
    var previousTotal = 0
    // True if we are still waiting for the last set of data to load
    var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        super.onScrolled(recyclerView, dx, dy)

        visibleItemCount = recyclerView.childCount
        totalItemCount = recyclerView.layoutManager?.itemCount!!
        // Requires a LinearLayoutManager; any other layout manager makes this cast throw.
        firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        // Stays blocked until the item count grows past the count seen at the last load, so a page
        // cannot be requested twice.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }

        // End has been reached
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleItemCount) {
            // Pre-incremented, so the first request asks for page 1.
            callback.onLoadMore(++page)

            loading = true
        }
    }

    interface PagingCallBack {
        fun onLoadMore(page: Int)
    }
}
