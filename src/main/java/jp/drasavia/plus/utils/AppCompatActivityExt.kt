package jp.drasavia.plus.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import jp.drasavia.plus.ui.factory.ViewModelFactory

/**
 * Obtains a [ViewModel] from the given factory or a new instance,
 * if none exists. This function scopes the ViewModel to the
 * [AppCompatActivity].
 */
inline fun <reified T : ViewModel> AppCompatActivity.obtainViewModel(viewModelClass: Class<T>) : T =
    ViewModelProviders.of(this, ViewModelFactory.getInstance(application)).get(viewModelClass)

/**
 * Obtains a [ViewModel] from the given factory or a new instance,
 * if none exists. This function scopes the ViewModel to the
 * [androidx.fragment.app.Fragment].
 */
inline fun <reified T : ViewModel> Fragment.obtainViewModel(viewModelClass: Class<T>) : T {
    // activity!! throws if the fragment is not attached. The ViewModel is scoped to the fragment,
    // but the factory uses the application.
    return ViewModelProviders.of(this, ViewModelFactory.getInstance(activity!!.application)).get(viewModelClass)
}

/**
 * Runs [action] inside a new fragment transaction and commits it.
 */
private fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    // commit() runs the transaction later, not immediately, and throws IllegalStateException once
    // the host's state has been saved.
    beginTransaction().apply {
        action()
    }.commit()
}
