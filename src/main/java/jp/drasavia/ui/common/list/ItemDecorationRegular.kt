/*
 * Adds grid spacing to RecyclerView items per span column, using left and right offsets
 * precomputed once; it needs a GridLayoutManager, since layout params are cast to its type.
 */
package jp.drasavia.ui.common.list

import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View

class ItemDecorationRegular (private val space:Int,private val cntSpan:Int,private val firstSpaceIndx:Int=0) : RecyclerView.ItemDecoration() {

    private val arrLeft = Array<Int>(cntSpan,{0})
    private val arrRight = Array<Int>(cntSpan,{0})

    init
    {
        // Splits the spacing so every column gets the same total horizontal offset
        val space2 = (cntSpan+1) * space / cntSpan
        var sum2 = 0
        for(i in 0 until cntSpan)
        {
            arrLeft[i] = space -sum2
            val right = space2 - arrLeft[i]
            sum2 = right
            arrRight[i] = right
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent?.getChildAdapterPosition(view)
        val lp = view?.layoutParams as GridLayoutManager.LayoutParams
        val indx = lp.spanIndex
        // Items spanning the full row keep the default offsets.
        if(lp.spanSize>=cntSpan) return
        outRect?.apply {
            left = arrLeft[indx]
            right = arrRight[indx]
            // Every adapter position below firstSpaceIndx plus cntSpan gets top space, so the
            // leading row is padded from above.
            if(itemPosition!=null && itemPosition<(firstSpaceIndx+cntSpan)) top = space
            bottom = space
        }
    }
}
