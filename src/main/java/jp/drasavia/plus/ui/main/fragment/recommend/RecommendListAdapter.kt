/*
 * Shows a paged list of TitleVO rows in a RecyclerView, picking each row's layout from the
 * adapter's KWTypes and the item's challengeFlg. getItemViewType turns an item into a view type
 * code, and onCreateViewHolder inflates the matching layout into a CellListTitleViewHolder.
 * onBindViewHolder decodes the same code into isToon and isOfficial flags for bind, which fills
 * the holder and attaches a click handler. The view type code is the only link between creating
 * and binding, so the two when blocks must stay in step.
 */
package jp.drasavia.plus.ui.main.fragment.recommend

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import jp.drasavia.plus.R
import jp.drasavia.plus.data.TitleVO
import jp.drasavia.plus.ui.adaptor.HeaderInfo
import jp.drasavia.plus.ui.adaptor.MyPagedListAdapter
import jp.drasavia.plus.ui.common.view.BannerImageView
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder

/**
 * The type is fixed for the adapter's lifetime, so every row in one list takes the same comic,
 * novel or store branch, and only challengeFlg varies per item.
 */
class RecommendListAdapter(val type: KWTypes) : MyPagedListAdapter<TitleVO>(POST_COMPARATOR) {
	companion object {
		const val VIEW_TYPE_HEADER = 10
		const val VIEW_TYPE_IMAGE_HEADER = 11
		const val VIEW_TYPE_COMIC = 12
		const val VIEW_TYPE_COMIC_CHALLENGE = 13
		const val VIEW_TYPE_NOVEL = 14
		const val VIEW_TYPE_NOVEL_CHALLENGE = 15
		const val VIEW_TYPE_STORE = 16

		/**
		 * DiffUtil treats rows with equal titleID as the same item and redraws one only when the
		 * old and new TitleVO differ by equals.
		 */
		val POST_COMPARATOR = object : DiffUtil.ItemCallback<TitleVO>() {
			override fun areItemsTheSame(oldItem: TitleVO, newItem: TitleVO): Boolean =
				oldItem.titleID == newItem.titleID

			override fun areContentsTheSame(oldItem: TitleVO, newItem: TitleVO): Boolean =
				oldItem == newItem
		}
	}

	/**
	 * Does nothing, so header info handed to this adapter is not shown.
	 */
	override fun setHeader(headerInfo: HeaderInfo) {

	}

	override fun getItemViewType(position: Int): Int {
		// getItem gives null for a position not yet loaded, which yields -1 and falls to the
		// default branch; for example, a novel item with challengeFlg true gives 15.
		return getItem(position)?.let {
			when (type) {
				KWTypes.comic -> {
					if (!it.challengeFlg) VIEW_TYPE_COMIC else VIEW_TYPE_COMIC_CHALLENGE
				}
				KWTypes.novel -> {
					if (!it.challengeFlg) VIEW_TYPE_NOVEL else VIEW_TYPE_NOVEL_CHALLENGE
				}
				// Store rows have no case of their own in onCreateViewHolder or onBindViewHolder,
				// so they get cell_list_title with flags false, true and are bound as official
				// comics.
				KWTypes.store -> {
					VIEW_TYPE_STORE
				}
			}
		} ?: -1
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		when (viewType) {
			VIEW_TYPE_HEADER -> {
				return object : RecyclerView.ViewHolder(
					LayoutInflater.from(parent.context).inflate(
						R.layout.general_title_list_header,
						parent,
						false
					)
				) {
					val parentView = parent
				}
			}
			VIEW_TYPE_IMAGE_HEADER -> {
				return object : RecyclerView.ViewHolder(BannerImageView(parent.context)) {
					val parentView = parent
				}
			}
			// Across the four cases, the first Boolean is true only for novel rows and the second
			// only for non-challenge rows; challenge rows also use the cell_list_title_challenge
			// layout.
			VIEW_TYPE_COMIC -> {
				return CellListTitleViewHolder(
					parent.context, LayoutInflater.from(parent.context).inflate(
						R.layout.cell_list_title,
						parent,
						false
					), false, true
				)
			}
			VIEW_TYPE_COMIC_CHALLENGE -> {
				return CellListTitleViewHolder(
					parent.context, LayoutInflater.from(parent.context).inflate(
						R.layout.cell_list_title_challenge,
						parent,
						false
					), false, false
				)
			}
			VIEW_TYPE_NOVEL -> {
				return CellListTitleViewHolder(
					parent.context, LayoutInflater.from(parent.context).inflate(
						R.layout.cell_list_title,
						parent,
						false
					), true, true
				)
			}
			VIEW_TYPE_NOVEL_CHALLENGE -> {
				return CellListTitleViewHolder(
					parent.context, LayoutInflater.from(parent.context).inflate(
						R.layout.cell_list_title_challenge,
						parent,
						false
					), true, false
				)
			}
			else -> return CellListTitleViewHolder(
				parent.context, LayoutInflater.from(parent.context).inflate(
					R.layout.cell_list_title,
					parent,
					false
				), false, true
			)
		}
	}

	/**
	 * Comic types give isToon true and challenge types give isOfficial false; store and -1 types
	 * bind as official comics.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (holder.itemViewType) {
			VIEW_TYPE_COMIC -> bind(holder, position, isToon = true, isOfficial = true)
			VIEW_TYPE_COMIC_CHALLENGE -> bind(holder, position, isToon = true, isOfficial = false)
			VIEW_TYPE_NOVEL -> bind(holder, position, isToon = false, isOfficial = true)
			VIEW_TYPE_NOVEL_CHALLENGE -> bind(holder, position, isToon = false, isOfficial = false)
			else -> bind(holder, position, isToon = true, isOfficial = true)
		}
	}

	private fun bind(
		viewHolder: RecyclerView.ViewHolder,
		position: Int,
		isToon: Boolean,
		isOfficial: Boolean
	) {
		// The cast holds for every code getItemViewType produces, since each of those codes
		// creates a CellListTitleViewHolder.
		val holder = viewHolder as CellListTitleViewHolder
		holder.setRankTitleVisible(false)
		val post = getItem(position)
		post?.let {
			holder.setTitle(it.title)
			holder.setSynopsis(it.subTitle)
			holder.setSynopsisVisible(true)
			holder.setAuther(it.artistName)
			// Official titles use the square thumbnail stretched with FIT_XY, while challenge
			// titles use pathThumbnail with the holder's default scaling.
			if (isOfficial)
				holder.setThumbnail(it.pathThumbnailSq, ImageView.ScaleType.FIT_XY)
			else
				holder.setThumbnail(it.pathThumbnail)
			// These indicators are switched off on every bind because holders are recycled and may
			// still show state from an earlier row.
			holder.setIconRest(false)
			holder.setIconUp(false)
			holder.setThumbnailIconNew(false)
			holder.setThumbnailIconComplete(false)
			holder.setGoodCountVisible(false)
			holder.setTitleTextRankView(holder.itemView.context, 0, false)
			holder.setGoodCountView(holder.itemView.context, isToon, isOfficial)
			// The string is chosen from the two flags, e.g. isToon true with isOfficial false
			// gives the Ucc comic value, and is passed to setOnClick with the item.
			val slc = if (isToon && isOfficial) {
				"tw.CollectedTitleList.slcOfficialComic"
			} else if (!isToon && isOfficial) {
				"twCollectedTitleList.slcOfficialNovel"
			} else if (isToon && !isOfficial) {
				"twCollectedTitleList.slcUccComic"
			} else if (!isToon && !isOfficial) {
				"twCollectedTitleList.slcUccNovel"
			} else {
				""
			}
			holder.setOnClick(holder.itemView.context, it, slc, false)
		}
	}
}
