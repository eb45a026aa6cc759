/*
 * Inflates a ranking row from the item_drasavia_rank layout and fills it through data binding with
 * a title, its rank and a click listener. Each holder is built once by create and then refilled by
 * bind whenever RecyclerView reuses it for another position.
 */
package jp.drasavia.plus.ui.common.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import jp.drasavia.plus.BR
import jp.drasavia.plus.R
import jp.drasavia.plus.data.OfficialRankingListVO
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment

/**
 * Holds one ranking row from item_drasavia_rank and fills it through data binding.
 */
class ComicRankViewHolder(private val binding: ViewDataBinding) :
    RecyclerView.ViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup?): ComicRankViewHolder {
            val binding: ViewDataBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent?.context),
                R.layout.item_drasavia_rank, parent, false
            )
            return ComicRankViewHolder(binding)
        }
    }

    /**
     * The rank label is one-based: adapter position 0 is shown as "1", position 9 as "10".
     */
    fun bind(position: Int, data: OfficialRankingListVO.RankingTitleVO, listener: RankingListFragment.ClickListener) {
        // Binding variable ids: 3 = rank label, 1 = title data, 2 = click listener
        binding.setVariable(BR.position, (position + 1).toString())
        binding.setVariable(BR.data, data)
        binding.setVariable(BR.listener, listener)
        // Applying the bindings now means a reused row shows the new title straight away rather
        // than on a later frame.
        binding.executePendingBindings()
    }

}
