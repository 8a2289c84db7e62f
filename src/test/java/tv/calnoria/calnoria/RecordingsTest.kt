/*
 * Robolectric tests cover recordings, from the show detail through RecordingSettingActivity to the
 * recordings list and back to removal. They also unit-check SubmissionResult texts,
 * RecordingStorageImpl's update order and RecordingFactory's null case. setUp deletes every stored
 * recording, so each test starts with none. The flow test sets airDate from the detail's first
 * airing before submit() compares it with the setting screen.
 */
package tv.calnoria.calnoria

import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.getField
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.base.Option
import tv.calnoria.calnoria.base.SubmissionResult
import tv.calnoria.calnoria.extensions.toAirDateText
import tv.calnoria.calnoria.media.MediaDetailFragment
import tv.calnoria.calnoria.media.MediaDetailViewModel
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.recordings.*
import tv.calnoria.calnoria.utils.AppModuleProvider
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RecordingsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.baseUrl
        skipFirstLaunch()
        // toList copies the stored recordings before deleting, so deletion cannot change the
        // collection forEach walks.
        RecordingManager().run { getRecordings().blockingGet().toList().forEach { delete(it) } }
    }

    /**
     * This must be set before submit() runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var airDate: String

    /** Opens the setting screen the app started, checks what it shows, taps "Series" and submits; returns the toast. */
    private fun submit(main: MainActivity, checked: List<Boolean>): String {
        // Idling lets the click's posted work record the started activity before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = Robolectric.buildActivity(RecordingSettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The root's children are used by index: 1 is the title, 2 is the air date and 4 is the
        // submit button.
        val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(listOf("Harbour Lights", airDate), (1..2).map { (root.getChildAt(it) as TextView).text.toString() })
        val list = screen.findViewById<ListView>(R.id.recording_frequency_list)
        val options = (0 until list.adapter.count).map { list.adapter.getItem(it) as Option }
        assertEquals(listOf("This Episode", "Series"), options.map { it.title })
        assertEquals(checked, options.map { it.isChecked })
        // Row 1 is always the one tapped; on a new recording it selects Series, and on an existing
        // Series recording it clears it.
        shadowOf(list).performItemClick(1)
        root.getChildAt(4).performClick()
        idleUntil { screen.isFinishing }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun recordingFromTheDetailIsStoredListedAndDeletedWithNoFrequencyChecked() {
        // The activity is started with the same extras a notification uses, so it opens straight
        // to the detail.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
                .putExtra("media_id", "show-4172").putExtra("media_title", "Harbour Lights").putExtra("media_type", "shows")).setup().get()
        // This reads the detail view model's show by reflection, and stays null until the fragment
        // exists and the show has loaded.
        val show = { (main.supportFragmentManager.findFragmentById(R.id.main_content) as? MediaDetailFragment)
                ?.let { getField<MediaDetailViewModel>(it, "viewModel").show.value } }
        idleUntil { show() != null }
        // The expected air date is formatted from the first airing's start and end through
        // toAirDateText.
        airDate = show()!!.epgs!![0].let { it.start to it.end }.toAirDateText()
        main.findViewById<View>(R.id.media_recording_button).performClick()
        // A new recording opens with This Episode checked. Tapping Series then stores the Series
        // frequency.
        assertEquals("Recording is created successfully", submit(main, listOf(true, false)))
        assertEquals(RecordingFrequency.Series, RecordingManager().getRecording("show-4172")!!.frequency)

        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.nav_recordings, 0)
        val list = { main.findViewById<RecyclerView>(R.id.recording_list) }
        // The list is loaded asynchronously, so this waits for its single row.
        idleUntil { list()?.childCount == 1 }
        assertEquals("Harbour Lights", list().getChildAt(0).findViewById<TextView>(R.id.recording_title).text.toString())
        // Tapping the row opens the setting screen for the stored recording.
        list().getChildAt(0).performClick()
        // Series is now the checked option. Tapping it again leaves nothing checked, and
        // submitting removes the recording.
        assertEquals("Recording is removed successfully", submit(main, listOf(false, true)))
        assertNull(RecordingManager().getRecording("show-4172"))

        // The recordings screen is reopened so it reloads and shows its empty view.
        menu.performIdentifierAction(R.id.nav_recordings, 0)
        val empty = { main.findViewById<TextView>(R.id.empty_view) }
        idleUntil { empty()?.visibility == View.VISIBLE }
        assertEquals("No Recording", empty().text.toString())
    }

    @Test
    fun submissionResultsSayWhatWasDoneAndWhetherItWorked() {
        assertEquals("created successfully", SubmissionResult.Create().actionResult())
        assertEquals("updated successfully", SubmissionResult.Update().actionResult())
        assertEquals("removed unsuccessfully", SubmissionResult.Delete(Exception()).actionResult())
    }

    @Test
    fun storageUpdateReplacesByMediaIdAndMovesTheRecordingToTheEnd() {
        val storage = RecordingStorageImpl()
        // The first and replaced recordings share the media id m1; other uses m3, which has not
        // been stored.
        val (first, second, replaced, other) = listOf("m1", "m2", "m1", "m3").map { Recording("T", Date(0), Date(1), it) }
        listOf(first, second).forEach { storage.add(it) }
        listOf(replaced, other).forEach { storage.update(it) }
        // update removes the old m1 entry and appends its replacement after m2. An id not yet
        // stored is appended too.
        assertEquals(listOf(second, replaced, other), storage.findAll().blockingGet())
    }

    @Test
    fun factoryMakesNoRecordingWithoutANextAiring() {
        val json = """{"entity_type":"shows","id":"show-1234","title":"T","draft":false,"on_demand":false,"on_air":true,"show_id":"S"}"""
        // The show has no related airings, so the factory has no next airing to record and returns
        // null.
        assertNull(RecordingFactory.create(AppModuleProvider.objectMapper.readValue(json, Media::class.java)))
    }
}
