/*
 * Supplies the home screen's menu entries as LiveData, asking the repository only on the first
 * read of menuList, so each view model instance reuses that one LiveData.
 */
package jp.drasavia.plus.ui.main.fragment.home

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import jp.drasavia.plus.data.MenuVo

class MainHomeViewModel(context: Application, private val repository: HomeInfoRepository) : AndroidViewModel(context) {
    private val context: Context = context.applicationContext
    val menuList: LiveData<List<MenuVo>> by lazy {
        repository.getMenu()
    }
    fun startLoading() {}
}
