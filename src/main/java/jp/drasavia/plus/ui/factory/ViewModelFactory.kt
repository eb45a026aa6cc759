/*
 * Provides one process-wide factory that builds the three home-screen view models. Each view model
 * gets the Application and the single HomeInfoRepository created with the factory, so they share
 * that repository's data sources. getInstance lazily creates the factory under a class lock.
 */
package jp.drasavia.plus.ui.factory

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.drasavia.plus.ui.main.fragment.home.HomeInfoRepository
import jp.drasavia.plus.ui.main.fragment.home.MainHomeViewModel
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListViewModel
import jp.drasavia.plus.ui.main.fragment.recommend.RecommendListViewModel

class ViewModelFactory private constructor(private val application: Application) : ViewModelProvider.NewInstanceFactory() {

      companion object {
            /**
             * Volatile makes the instance written inside the lock visible to threads that read it
             * outside the lock.
             */
            @Volatile
            private var INSTANCE: ViewModelFactory? = null

            /**
             * Only the first call's application is used; once the instance exists, later arguments
             * are ignored.
             */
            fun getInstance(application: Application): ViewModelFactory {
                  return INSTANCE ?: synchronized(ViewModelFactory::class.java) {
                        INSTANCE ?: ViewModelFactory(application).also { INSTANCE = it }
                  }
            }
      }

      // homeinfo데이타 Repository
      val context: Context = application.applicationContext!!
      /**
       * A single repository is passed to every view model this factory creates.
       */
      private val homeInfoRepository = HomeInfoRepository(context)

      @Suppress("UNCHECKED_CAST")
      override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The classes are checked in order, and a class not listed here throws
            // IllegalArgumentException.
            return when {
                  modelClass.isAssignableFrom(MainHomeViewModel::class.java) -> MainHomeViewModel(application, homeInfoRepository)
                  modelClass.isAssignableFrom(RankingListViewModel::class.java) -> RankingListViewModel(application, homeInfoRepository)
                  modelClass.isAssignableFrom(RecommendListViewModel::class.java) -> RecommendListViewModel(application, homeInfoRepository)

                  else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            } as T
      }
}
