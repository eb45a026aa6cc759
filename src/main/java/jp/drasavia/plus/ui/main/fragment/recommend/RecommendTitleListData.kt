/*
 * Holds one recommendation list: its titles, banner, background colour, name, content text, and
 * default and banner flags.
 */
package jp.drasavia.plus.ui.main.fragment.recommend

import java.util.ArrayList
import jp.drasavia.plus.data.BannerVO
import jp.drasavia.plus.data.TitleVO

data class RecommendTitleListData(val titleList: ArrayList<TitleVO>, val bannerVO: BannerVO, val bgcolor: String, val listName: String, val listContent: String, val isDefault: Boolean, val isExistsBanner: Boolean)
