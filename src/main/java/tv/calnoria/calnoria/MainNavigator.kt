/*
 * Runs navigation within one activity. A drawer tap goes through onNavigationItemSelected to
 * presentFragment, which builds the matching fragment, swaps it into main_content with navigateTo,
 * and calls didNavigateTo to check the item and set the toolbar. updateTitleView and
 * updateTVGuideTitle share the toolbar views and the cached search action, and each one leaves the
 * other's views hidden. launch shows the first screen, possibly after a one-time antenna prompt.
 * Between onStart and onDestroy, authentication events from the bus refresh the login/logout
 * drawer item.
 */
package tv.calnoria.calnoria

import android.content.DialogInterface
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.authentication.LoginFragment
import tv.calnoria.calnoria.authentication.UserManager
import tv.calnoria.calnoria.browse.CategoryListFragment
import tv.calnoria.calnoria.event.Event
import tv.calnoria.calnoria.event.EventBus
import tv.calnoria.calnoria.recordings.RecordingListFragment
import tv.calnoria.calnoria.reminders.ReminderListFragment
import tv.calnoria.calnoria.search.SearchFragment
import tv.calnoria.calnoria.settings.SettingsDualFragment
import tv.calnoria.calnoria.settings.SettingsFragment
import tv.calnoria.calnoria.tvguide.TVGuideDaySelector
import tv.calnoria.calnoria.tvguide.TVGuideFragment

/*
    MainNavigator implements a Navigator using a NavigationView to perform navigation on
    a single activity
 */
class MainNavigator(private val activity: AppCompatActivity,
                    private val navigationView: NavigationView,
                    private val drawer: DrawerLayout) : Navigator, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Setting the menu caches the search item and hides it. It stays hidden until updateTitleView
     * shows it for a non-guide screen.
     */
    override var optionMenu: Menu? = null
        set(value) {
            field = value
            searchMenuItem = value?.findItem(R.id.action_search)?.apply {
                isVisible = false
            }
        }

    private var searchMenuItem: MenuItem? = null
    /**
     * Holds the last item passed to didNavigateTo, which syncNavigation reapplies. It is null
     * until the first navigation.
     */
    private var selectedMenuItem: MenuItem? = null
    private val initialMenuItemId: Int = R.id.nav_tv_guide

    val REQUEST_SEARCH = 1
    private val eventBus: EventBus = EventBus.default

    /**
     * Registers this object as the drawer listener, so drawer taps reach onNavigationItemSelected.
     */
    init {
        navigationView.setNavigationItemSelectedListener(this)
    }

    // Public Navigator API
    override fun onStop() {
    }

    /**
     * Sets the auth item's title before the first screen appears. It then shows the antenna prompt
     * on first launch, or goes straight to the initial screen.
     */
    override fun launch() {
        updateUI()
        maybeDisplayAntennaDialogAndThenLaunchInitialFragment()
    }

    /**
     * Returns true only when the drawer was open and has now been closed, so a back press that
     * just closes the drawer goes no further.
     */
    override fun closeDrawerIfNeeded() : Boolean {
        return drawer.run {
            if (isDrawerOpen(Gravity.START)) {
                closeDrawer(Gravity.START)
                return true
            } else {
                return false
            }
        }
    }

    override fun syncNavigation() {
        selectedMenuItem?.run { didNavigateTo(this) }

    }

    /**
     * Reports every item as handled, including unknown ids and null. Only the search action does
     * anything.
     */
    override fun onOptionItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_search -> {
                displaySearch(); true
            }
            else -> true
        }
    }

    /**
     * Maps the fragment now showing to its drawer item, so the checked item and toolbar match the
     * screen. Both settings variants map to one item, and unknown types leave the UI unchanged.
     */
    override fun backNavigationToFragment(fragment: Fragment) {

        val navItemId = when (fragment) {
             is TVGuideFragment -> R.id.nav_tv_guide
             is CategoryListFragment -> R.id.nav_browse_by_genre
             is RecordingListFragment -> R.id.nav_recordings
             is ReminderListFragment -> R.id.nav_reminders
             is SettingsFragment, is SettingsDualFragment -> R.id.nav_settings
             is LoginFragment -> R.id.nav_auth
             else -> { println("Unknown Fragment Type"); null }
        }

        navItemId?.run {
            menuItemFor(this)?.run { didNavigateTo(this) }
        }
    }

    // Private API
    private fun displaySearch() {
        // Search goes on the back stack with an open transition. It leaves the checked drawer item
        // and the title as they were.
        navigateTo(SearchFragment(), true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    }

    /**
     * Returning true lets the drawer show the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        navigateTo(item)
        drawer.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Returns null when the id is not in the drawer menu, which makes every caller skip its work.
     */
    private fun menuItemFor(itemId: Int) : MenuItem? {
        return navigationView?.run {
            menu.findItem(itemId)
        }
    }

    private fun navigateTo(item: MenuItem) {
        presentFragment(item)

    }

    /**
     * Replaces whatever is in main_content. When allowAddToBackStack is true, a back press
     * restores the previous fragment.
     */
    override fun navigateTo(fragment: Fragment, allowAddToBackStack: Boolean, transition: Int) {
        activity.supportFragmentManager.beginTransaction().apply {
            replace(R.id.main_content, fragment)
            if (allowAddToBackStack) {
                addToBackStack(null)
            } else {
                disallowAddToBackStack()
            }
            setTransition(transition)
            commit()
        }
    }

    private fun didNavigateTo(item: MenuItem) {

        navigationView.setCheckedItem(item.itemId)
        selectedMenuItem = item
        // Clearing the activity title leaves the custom toolbar title view as the only title
        // shown.
        activity.title = null
        when (item.itemId) {
            R.id.nav_settings -> {
                // updateTitleView makes search visible, so the next line must run after it to keep
                // search hidden on settings.
                updateTitleView(item.title)
                searchMenuItem?.run { isVisible = false }
            }
            R.id.nav_tv_guide -> updateTVGuideTitle()
            else -> {
                updateTitleView(item.title)
            }
        }
    }

    /**
     * Switches the toolbar to plain-title mode and shows search. Views missing from the current
     * layout are skipped by the safe calls.
     */
    override fun updateTitleView(title: CharSequence) {
        activity.findViewById<TextView>(R.id.toolbar_title_view)?.run {
            text = title
            visibility = View.VISIBLE
        }
        activity.findViewById<TVGuideDaySelector>(R.id.toolbar_tvguide_day_selector)?.run {
            visibility = View.GONE
        }
        activity.findViewById<TextView>(R.id.dual_detail_title_view)?.run {
            visibility = View.GONE
        }
        activity.findViewById<Button>(R.id.on_now_button)?.run {
            visibility = View.GONE
        }
        searchMenuItem?.run { isVisible = true }
    }

    /**
     * Reverses updateTitleView for the guide: it hides the text title and search, and shows the
     * day selector and the On Now button.
     */
    private fun updateTVGuideTitle() {
        activity.findViewById<TextView>(R.id.toolbar_title_view)?.run {
            visibility = View.GONE
        }
        activity.findViewById<TVGuideDaySelector>(R.id.toolbar_tvguide_day_selector)?.run {
            visibility = View.VISIBLE
        }
        activity.findViewById<Button>(R.id.on_now_button)?.run {
            visibility = View.VISIBLE
        }
        activity.findViewById<TextView>(R.id.dual_detail_title_view)?.run {
            visibility = View.GONE
        }
        searchMenuItem?.run { isVisible = false }
    }

    private fun presentFragment(item: MenuItem) {

        var fragment: Fragment? = null

        try {
            when (item.itemId) {
                R.id.nav_tv_guide -> {
                    fragment = TVGuideFragment.newInstance()
                }
                R.id.nav_browse_by_genre -> {
                    fragment = CategoryListFragment.newInstance(1)
                }
                R.id.nav_recordings -> {
                    fragment = RecordingListFragment.newInstance()
                }
                R.id.nav_reminders -> {
                    fragment = ReminderListFragment.newInstance()
                }
                R.id.nav_settings -> {
                    // The isTablet resource picks the two-pane settings screen on tablets and the
                    // single-pane one elsewhere.
                    fragment = if (activity.resources.getBoolean(R.bool.isTablet)) {
                        SettingsDualFragment()
                    } else {
                        SettingsFragment()
                    }
                }
                R.id.nav_auth -> {
                    // When a user is signed in, the auth item shows a logout confirmation. It
                    // returns before any navigation or change to the checked item.
                    if (UserManager().currentUser != null) {
                        (activity as MainActivity).displayLogoutConfirmation()
                        return
                    } else {
                        fragment = LoginFragment.newInstance()
                    }
                }
                else -> {
                    // Ids not listed above fall back to a generic fragment labelled Other.
                    fragment = BaseFragment.newInstance("Other")
                }
            }

        } catch (e: Exception) {
        }

        // If creating the fragment threw, fragment stays null, and neither navigation nor the
        // update of the checked item happens. Otherwise the defaults of navigateTo add the screen
        // to the back stack.
        fragment?.run {
            navigateTo(this)
            didNavigateTo(item)
        }
    }

    // Lifecycle
    override fun onStart() {
        // Subscribes on every start. onResume subscribes only when the bus reports no
        // subscription.
        subscribeToAuthEvents()
    }

    override fun onResume() {
        // This check keeps a resume from adding a second subscription.
        if (!eventBus.isSubscribed(this)) {
            subscribeToAuthEvents()
        }
    }

    /**
     * onStop is empty, so the subscription lasts until destroy.
     */
    override fun onDestroy() {
        eventBus.unsubscribe(this)
    }

    private fun subscribeToAuthEvents() {
        // Only Update actions refresh the auth item. Other authentication actions are ignored.
        eventBus.subscribe(Event.Authentication::class.java, this, {
            when (it.action) {
                Event.Authentication.Action.Update -> updateUI()
                else -> {}
            }
        })
    }

    private fun updateUI() {
        val authItemTitleId = if (UserManager().currentUser == null) {
            R.string.nav_item_login
        } else {
            R.string.nav_item_logout
        }
        // The menu change is posted through runOnUiThread, so it runs on the main thread whichever
        // thread calls updateUI.
        activity.runOnUiThread {
            menuItemFor(R.id.nav_auth)?.run {
                // Joins the given and family names with a space and passes them as the format
                // argument of the chosen title string.
                title = activity.resources.getString(authItemTitleId,
                        "${UserManager().currentUser?.profile?.givenName} ${UserManager().currentUser?.profile?.familyName}")
                // The item is checkable only when signed out. When signed in, tapping it opens a
                // confirmation rather than a screen.
                isCheckable = if (UserManager().currentUser != null) {
                    false
                } else {
                    true
                }
            }
        }
    }

    private fun maybeDisplayAntennaDialogAndThenLaunchInitialFragment() {

        val sharedPrefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(activity)
        // The first-launch key is absent until a choice is saved in the dialog below, so the
        // prompt appears only once.
        if (!(sharedPrefs?.contains(activity.resources.getString(R.string.first_launch_storage_key))!!)) {
            val antennaLabels = activity.resources.getStringArray(R.array.settings_tv_antenna_keys)

            var selectedAntennaIndex = 0

            val antennaValues = activity.resources.getStringArray(R.array.settings_tv_antenna_values)
            // Finds the position of the stored antenna value, or of the default when none is
            // stored, so the dialog preselects it. With values x, y, z and y stored, the index is
            // 1. With no match it stays 0.
            antennaValues.forEachIndexed { index, s ->
                val currentSelectedAntenna = sharedPrefs?.getString(
                        activity.resources.getString(R.string.antenna_selection_storage_key),
                        activity.resources.getString(R.string.antenna_selection_default_value))
                if (s == currentSelectedAntenna) {
                    selectedAntennaIndex = index
                }
            }

            // The dialog cannot be cancelled, so the initial screen appears only after a choice.
            // Choosing saves the value and the first-launch flag, then dismisses the dialog.
            AlertDialog.Builder(activity)
                    .setTitle(activity.resources.getString(R.string.settings_tv_antenna_message))
                    .setSingleChoiceItems(antennaLabels, selectedAntennaIndex,
                            DialogInterface.OnClickListener { dialog, item ->
                                sharedPrefs!!.edit()
                                        .putString(activity.resources.getString(R.string.antenna_selection_storage_key),
                                                antennaValues[item])
                                        .putBoolean(activity.resources.getString(R.string.first_launch_storage_key),
                                                false)
                                        .apply()
                                dialog.dismiss()
                                launchInitialFragment()
                            })
                    .setCancelable(false)
                    .show()
        } else {
            launchInitialFragment()
        }
    }

    private fun launchInitialFragment() {
        // Opens the TV guide by the same path as a drawer tap, so it is checked and titled the
        // same way.
        menuItemFor(initialMenuItemId)?.run { navigateTo(this) }
    }
}
