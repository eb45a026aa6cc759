/*
 * Data binding adapters that let layout XML attributes feed values into a ViewPager, a
 * SwipeRefreshLayout, a paged RecyclerView and a ThumbnailImageView. @JvmStatic lets the generated
 * binding code call each one as a static method. A null view or value generally leaves the view
 * untouched.
 */
package jp.drasavia.plus.utils

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import jp.drasavia.plus.ui.adaptor.MyPagedListAdapter
import jp.drasavia.plus.ui.adaptor.SmartFragmentStatePagerAdapter
import jp.drasavia.plus.ui.common.view.ThumbnailImageView
import kotlin.jvm.JvmStatic

@Suppress("UNCHECKED_CAST")
object Bindings {

    @BindingAdapter("app:pagers")
    @JvmStatic
    fun setPagers(viewPager: ViewPager?, list: List<Any>?) {
        val viewPagerAdaptor = viewPager?.adapter
        // Acts only when the pager's adapter is a SmartFragmentStatePagerAdapter and the list is
        // non-null; otherwise the value is dropped silently.
        if (viewPagerAdaptor is SmartFragmentStatePagerAdapter && list != null) {
            viewPagerAdaptor.setPagerList(list)
        }
    }

    @BindingAdapter("app:onRefresh")
    @JvmStatic
    fun setOnRefresh(swipeRefreshLayout: SwipeRefreshLayout, listener: () -> Boolean) {
        // The Boolean returned by the listener is discarded.
        swipeRefreshLayout.setOnRefreshListener {
            listener()
        }
    }

    @BindingAdapter("app:pagingItems")
    @JvmStatic
    fun <T> setPagingAdapterItems(recyclerView: RecyclerView?, list: PagedList<T>?) {
        // A null RecyclerView or an adapter of another type makes the cast throw. The catch then
        // logs the stack trace, and the list is not submitted.
        try {
            var pagedListAdaptor = recyclerView?.adapter as MyPagedListAdapter<T>
            pagedListAdaptor.submitList(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @BindingAdapter("app:thumbnail")
    @JvmStatic
    fun setThumbnail(imageView: ThumbnailImageView?, url: String?) {
        if (url != null && imageView != null) {
            // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
            imageView.setThumbnail(url, ImageView.ScaleType.FIT_XY)
        }
    }
}
