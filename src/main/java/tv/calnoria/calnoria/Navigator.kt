/*
 * Declares the navigation contract an activity drives: lifecycle hooks with empty defaults,
 * launching, drawer and option handling, syncing after back navigation, and fragment replacement.
 * By default, navigateTo adds to the back stack and sets no transition.
 */
package tv.calnoria.calnoria

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.Menu
import android.view.MenuItem

interface Navigator {
    fun onStop() {}
    fun onStart(){}
    fun onResume(){}
    fun onDestroy(){}

    fun launch()
    fun closeDrawerIfNeeded() : Boolean // Bool tells caller that no more processing is required
    fun syncNavigation()
    fun onOptionItemSelected(item: MenuItem?): Boolean
    fun backNavigationToFragment(fragment: Fragment)
    fun navigateTo(fragment: Fragment, allowAddToBackStack: Boolean = true, transition: Int = FragmentTransaction.TRANSIT_UNSET)
    fun updateTitleView(title: CharSequence) {}
    var optionMenu: Menu?
}
