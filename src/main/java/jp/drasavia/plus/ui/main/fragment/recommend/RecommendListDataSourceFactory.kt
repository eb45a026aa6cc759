/*
 * Makes a new RecommendListDataSource for the same MenuVo each time paging asks for one, and posts
 * it so observers can reach that source's headerInfo and refreshState.
 */
package jp.drasavia.plus.ui.main.fragment.recommend

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import jp.drasavia.plus.data.MenuVo
import jp.drasavia.plus.data.TitleVO

class RecommendListDataSourceFactory(private val vo: MenuVo) : DataSource.Factory<Int, TitleVO>() {
	val sourceLiveData = MutableLiveData<RecommendListDataSource>()

	override fun create(): DataSource<Int, TitleVO> {
		val source = RecommendListDataSource(vo)

		// Each newly created source replaces the previous one in sourceLiveData.
		sourceLiveData.postValue(source)
		return source
	}
}
