/*
 * Robolectric tests of the settings screen, reached through the navigation drawer of MainActivity.
 * On a phone it is a single SettingsFragment where the antenna is picked in a dialog. At sw600dp
 * it is a SettingsDualFragment whose detail pane lists the antennas. The tests also check that the
 * title and the hidden search item come back after another screen, and that the account row
 * follows sign-in and sign-out. Each test starts from a cleared store with the antenna stored as
 * "UHF" in the default shared preferences. The extension helpers read the current screen, the
 * toolbar title, the search item's visibility and preference rows by adapter position.
 */
package tv.calnoria.calnoria

import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.TwoStatePreference
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.authentication.Auth
import tv.calnoria.calnoria.authentication.AuthService
import tv.calnoria.calnoria.authentication.LoginFragment
import tv.calnoria.calnoria.authentication.UserManager
import tv.calnoria.calnoria.authentication.UserModelFactory
import tv.calnoria.calnoria.settings.SettingsDualFragment
import tv.calnoria.calnoria.settings.SettingsFragment
import tv.calnoria.calnoria.settings.SettingsTransmissionTypeFragment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The antenna choice is read and written under this string resource key, in the default shared
     * preferences.
     */
    private val antennaKey = app.getString(R.string.antenna_selection_storage_key)

    @Before
    fun setUp() {
        TestServer.baseUrl
        clearAppStore()
        skipFirstLaunch()
        // commit() writes synchronously, so the value is stored before the activity reads it and
        // the row's summary starts as "UHF".
        prefs.edit().putString(antennaKey, "UHF").commit()
    }

    /**
     * Runs every task already queued on the main looper, which is how clicks and fragment
     * transactions settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a drawer item of a MainActivity that has opened its first screen. */
    private fun MainActivity.drawer(item: Int) {
        // The item is triggered as if the user selected it, and the queued navigation is then run.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
    }

    /**
     * setup() drives the activity through create, start and resume before the drawer item is used.
     */
    private fun openSettings() = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { drawer(R.id.nav_settings) }

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.main_content)

    private fun MainActivity.title() = findViewById<TextView>(R.id.toolbar_title_view).text.toString()

    /**
     * This relies on the navigator having built its options menu already.
     */
    private fun MainActivity.searchShown() = navigator.optionMenu!!.findItem(R.id.action_search).isVisible

    /** The row at an adapter position: 1 is the account, 3 the antenna. */
    private fun PreferenceFragmentCompat.row(position: Int) = listView.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * The standard summary view of a preference row.
     */
    private fun View.summary() = findViewById<TextView>(android.R.id.summary).text.toString()

    @Test
    fun phoneAntennaChosenThroughThePreferenceIsStoredAndShownAsItsSummary() {
        val main = openSettings()
        val settings = main.screen() as SettingsFragment
        assertEquals("Settings", main.title())
        assertFalse(main.searchShown())
        // After the store is cleared, push notifications show as switched on.
        assertTrue((settings.findPreference("pref_key_push_notification") as TwoStatePreference).isChecked)
        assertEquals("UHF", settings.row(3).summary())

        settings.row(3).performClick()
        idle()
        // In the dialog's list, item 1 is "Satellite"; the tablet test shows that item 0 is the
        // stored "UHF".
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView as ListView).performItemClick(1)
        idle()
        // The tap must both store the new value and refresh the row's summary.
        assertEquals("Satellite", prefs.getString(antennaKey, null))
        assertEquals("Satellite", settings.row(3).summary())
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletAntennaListInTheDetailPaneStoresTheTappedAntenna() {
        val main = openSettings()
        val dual = main.screen() as SettingsDualFragment
        // On a tablet, the preference list is a child fragment of the dual screen.
        val settings = dual.childFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        settings.row(3).performClick()
        idle()
        // On a tablet, tapping the antenna row fills the detail pane instead of opening a dialog.
        val pane = dual.childFragmentManager.findFragmentById(R.id.detail_fragment) as SettingsTransmissionTypeFragment
        val paneTitle = main.findViewById<TextView>(R.id.dual_detail_title_view)
        assertEquals("TV Antenna", paneTitle.text.toString())
        assertEquals(View.VISIBLE, paneTitle.visibility)
        // Position 0 is checked because "UHF" was stored in setUp.
        assertEquals(0, pane.listView.checkedItemPosition)

        shadowOf(pane.listView).performItemClick(1)
        idle()
        assertEquals("Satellite", prefs.getString(antennaKey, null))
        assertEquals("Satellite", settings.row(3).summary())
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletSettingsGetItsTitleBackAfterAnotherScreen() {
        val main = openSettings()
        // After moving to genre browsing and going back, the dual screen must restore its own
        // title and keep search hidden.
        main.drawer(R.id.nav_browse_by_genre)
        main.onBackPressed()
        idle()
        assertTrue(main.screen() is SettingsDualFragment)
        assertEquals("Settings", main.title())
        assertFalse(main.searchShown())
    }

    @Test
    fun accountRowFollowsSignInAndOpensLogoutOrLogin() {
        val main = openSettings()
        val settings = main.screen() as SettingsFragment
        // The store was cleared, so the row starts as "Login".
        val account = settings.findPreference("pref_key_account")!!
        assertEquals("Login", account.title)

        // A real login call is made with blockingGet, and the token it returns becomes the
        // signed-in user. The already shown row must update to "Logout" with the account's name as
        // its summary.
        val token = AuthService.create().login(Auth.Request("viewer@example.com", "letmein1")).blockingGet().data
        UserManager().login(UserModelFactory.user(token)!!)
        idle()
        assertEquals("Logout", account.title)
        assertEquals("Mere Tamati", account.summary)

        // While signed in, tapping the account row asks for confirmation, and the positive button
        // signs out.
        settings.row(1).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure you want to log out?", confirm.findViewById<TextView>(android.R.id.message).text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Login", account.title)

        // While signed out, the same row opens the LoginFragment.
        settings.row(1).performClick()
        idle()
        assertTrue(main.screen() is LoginFragment)
    }
}
