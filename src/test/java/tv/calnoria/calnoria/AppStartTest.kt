/*
 * Runs app start end to end under Robolectric. The splash screen must finish and start
 * MainActivity, whose toolbar and navigation menu are checked. The antenna dialog shown on first
 * launch is then answered, and the choice must be saved and lead to the TV guide. A second
 * MainActivity launch must then show no further list dialog.
 */
package tv.calnoria.calnoria

import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.preference.PreferenceManager
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.activity.SplashActivity
import tv.calnoria.calnoria.tvguide.TVGuideFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() {
        // The value is discarded; the line only touches TestServer before any activity starts.
        TestServer.baseUrl
        clearAppStore()
    }

    @Test
    fun firstLaunchAsksForTheAntennaOnceThenOpensTheGuide() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { splash.isFinishing }
        // The next started activity is read only after the splash activity reports it is
        // finishing.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main.findViewById<Toolbar>(R.id.toolbar))
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals(listOf("TV Guide", "Browse by Genre", "Recordings", "Reminders", "Settings", "Login"),
                (0 until menu.size()).map { menu.getItem(it).title.toString() })

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val antennas = dialog.listView
        // Position 1 is the list's second entry; the stored value must then be "Satellite".
        shadowOf(antennas as ListView).performItemClick(1)
        idleUntil { main.supportFragmentManager.findFragmentById(R.id.main_content) is TVGuideFragment }
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        assertEquals("Satellite", prefs.getString(main.getString(R.string.antenna_selection_storage_key), null))
        assertFalse(dialog.isShowing)
        // job 17: crash reporting registered on resume with the manifest's identifier
        assertEquals("0123456789abcdef0123456789abcdef",
                ReflectionHelpers.getStaticField<String>(net.hockeyapp.android.CrashManager::class.java, "identifier"))

        // Counts shown AlertDialogs that have a list view. Equal counts before and after a second
        // MainActivity launch mean no new list dialog appeared.
        val antennaDialogs = { ShadowDialog.getShownDialogs().count { it is AlertDialog && it.listView != null } }
        val dialogsShown = antennaDialogs()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { again.supportFragmentManager.findFragmentById(R.id.main_content) is TVGuideFragment }
        assertEquals(dialogsShown, antennaDialogs())
    }
}
