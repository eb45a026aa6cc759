/*
 * Lets an implementer hand out its RecyclerView scroll listener, or null.
 */
package jp.drasavia.plus.ui.main

import androidx.recyclerview.widget.RecyclerView

interface GetScrollInfo {

    fun getListener(): RecyclerView.OnScrollListener?

}
