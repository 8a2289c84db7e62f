/*
 * Runs the app as a user would see it at start and prints what it shows. The splash activity is
 * run until it finishes, and whichever activity it started is built with the same intent. The
 * visible texts, the drawer item titles and any dialog's texts are printed, and the dialog's first
 * item is chosen to get past it. Finally the run waits for the TV guide to have data and prints
 * each channel with its events as start time and title.
 */
package tv.calnoria.calnoria

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import tv.calnoria.calnoria.activity.SplashActivity
import tv.privatix.switchepg.EPG
import tv.privatix.switchepg.EPGData
import java.text.SimpleDateFormat

/**
 * The start command (mvn -B -Pstart test): launches the app from its launcher activity against the
 * replacement servers and prints the visible texts of the screens it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        println("Replacement servers at ${TestServer.baseUrl}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { splash.isFinishing }
        // The class is taken from the intent the splash started and loaded by name, so the start
        // follows the splash's own choice.
        val main = Robolectric.buildActivity(Activity::class.java.classLoader!!
                .loadClass(shadowOf(splash).nextStartedActivity.component!!.className) as Class<Activity>,
                shadowOf(splash).nextStartedActivity).setup().get()
        println("== ${main.javaClass.simpleName}")
        printTexts(main.window.decorView)
        val drawer = main.findViewById<NavigationView>(R.id.nav_view).menu
        println("drawer: " + (0 until drawer.size()).joinToString(" | ") { drawer.getItem(it).title })
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { dialog ->
            println("== dialog")
            printTexts(dialog.window!!.decorView)
            // Choosing the first item dismisses the dialog so the guide can load.
            shadowOf(dialog.listView as ListView).performItemClick(0)
        }
        // The guide's data sits in a private field and reads as null until the EPG view exists and
        // has been given data.
        val guideData = {
            (main.findViewById<View>(R.id.epg_view) as? EPG)?.let { ReflectionHelpers.getField<EPGData?>(it, "epgData") }
        }
        idleUntil(30_000) { guideData()?.hasData() == true }
        println("== TV guide")
        val data = guideData()!!
        // The times are formatted in the JVM's default time zone.
        val time = SimpleDateFormat("HH:mm")
        for (i in 0 until data.channelCount) {
            println(data.getChannel(i).name + ": " + data.getEvents(i).joinToString(", ") {
                time.format(it.start) + " " + it.title
            })
        }
    }

    /**
     * This is a depth-first walk: a view that is not VISIBLE is skipped together with its whole
     * subtree, and blank texts are not printed.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
