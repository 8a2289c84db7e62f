/*
 * Robolectric tests of the TV guide screen, run against the local stub server that setUp starts,
 * with the app's store emptied before each test. Most tests open MainActivity with an antenna
 * choice saved in default preferences and wait until the EPG view holds data. They then read
 * private fields of the view, fragment and view model by reflection to check channel order, airing
 * counts, logo loading, taps, resizing and day switching. The last two tests call the view model's
 * fetch and the EPGUtil helpers without an activity. Some steps sleep on the test thread and then
 * idle the main looper again, so that results of requests still in flight land before the
 * assertions.
 */
package tv.calnoria.calnoria

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.media.MediaDetailFragment
import tv.calnoria.calnoria.model.EPG as Airing
import tv.calnoria.calnoria.tvguide.TVGuideDaySelector
import tv.calnoria.calnoria.tvguide.TVGuideViewModel
import tv.calnoria.calnoria.base.ActionStatus
import tv.privatix.switchepg.EPG
import tv.privatix.switchepg.EPGClickListener
import tv.privatix.switchepg.EPGData
import tv.privatix.switchepg.misc.EPGUtil
import tv.privatix.switchepg.model.EPGChannel
import tv.privatix.switchepg.model.EPGEvent

@RunWith(RobolectricTestRunner::class)
class TvGuideTest {

    @Before
    fun setUp() {
        // Reading baseUrl starts the stub server on first use in this sandbox and sets its system
        // property before any activity is built.
        TestServer.baseUrl
        // Airings saved by an earlier test would otherwise still be in the store, so each test
        // fetches afresh.
        clearAppStore()
    }

    /** MainActivity after the antenna was chosen, once its guide holds data. */
    private fun openGuide(antenna: String): MainActivity {
        // Both preferences are written with commit() before the activity is built, so they are
        // already in place when setup() runs onCreate through onResume.
        skipFirstLaunch()
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.antenna_selection_storage_key), antenna).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fails with the default 15-second timeout if the guide never gets data.
        idleUntil { data(main)?.hasData() == true }
        return main
    }

    /**
     * Reads the EPG view's private epgData field by reflection; the result is null while the field
     * is unset.
     */
    private fun data(main: MainActivity) = ReflectionHelpers.getField<EPGData?>(main.findViewById<EPG>(R.id.epg_view), "epgData")

    private fun channels(data: EPGData) = (0 until data.channelCount).map { data.getChannel(it) }

    /**
     * Local midnight of today plus the given number of days, as epoch millis; day(d) to day(d + 1)
     * bounds one local day even across a daylight-saving change.
     */
    private fun day(days: Long) = LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * True when every event of every channel overlaps local day days (it starts before the next
     * midnight and ends after this one); an airing crossing midnight still counts, and a channel
     * with no events passes.
     */
    private fun onDay(data: EPGData, days: Long) =
            (0 until data.channelCount).all { c -> data.getEvents(c).all { it.start < day(days + 1) && it.end > day(days) } }

    /**
     * A down and an up at the same point with the same timestamps, so the view sees a tap with no
     * movement and no elapsed time.
     */
    private fun tap(epg: EPG, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            epg.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
    }

    @Test
    fun guideShowsTodaysChannelsInNumberOrderAndATapOpensTheDetail() {
        val main = openGuide("UHF")
        val data = data(main)!!
        assertEquals(listOf("Calnoria One", "Calnoria Two", "Calnoria Kids", "Calnoria One +1"), channels(data).map { it.name })
        // The LCN of each row's first event (1, 2, 6, 11) shows that the rows are in
        // channel-number order, which is why the +1 channel comes last.
        assertEquals(listOf(1, 2, 6, 11), (0 until data.channelCount).map { data.getEvent(it, 0).lcn })
        assertEquals(listOf(7, 6, 5, 3), (0 until data.channelCount).map { data.getEvents(it).size })
        // Together with the per-row counts above, this checks that only airings overlapping today
        // were kept.
        assertTrue(onDay(data, 0))
        assertTrue(channels(data).all { it.imageURL.contains("${it.channelID}-dark.png") })

        // Once the grid is drawn, each channel's logo arrives from the image proxy
        val epg = main.findViewById<EPG>(R.id.epg_view)
        // Each pass draws the grid onto an unbacked Canvas and advances the main looper's clock by
        // 250 ms, until the cache's keys are exactly the set of channel logo URLs.
        val logos = ReflectionHelpers.getField<Map<String, Bitmap>>(epg, "mChannelImageCache")
        idleUntil {
            epg.draw(Canvas())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            logos.keys == channels(data).map { it.imageURL }.toSet()
        }

        // Tap the middle of the first row where the grid draws its airing
        val x = (epg.width + main.resources.getDimensionPixelSize(R.dimen.epg_channel_layout_width)) / 2
        // Just below the time bar, halfway down the first channel row.
        val y = main.resources.getDimensionPixelSize(R.dimen.epg_time_bar_height) +
                main.resources.getDimensionPixelSize(R.dimen.epg_channel_layout_height) / 2
        // The view's private getXFrom gives a time's x in content coordinates; subtracting scrollX
        // turns it into an on-screen x that can be compared with the tap.
        val xOf = { time: Long ->
            ReflectionHelpers.callInstanceMethod<Int>(epg, "getXFrom", ClassParameter.from(Long::class.javaPrimitiveType, time)) - epg.scrollX
        }
        // single() fails the test unless exactly one airing of row 0 spans x.
        val airing = data.getEvents(0).single { xOf(it.start) <= x && xOf(it.end) > x }
        tap(epg, x.toFloat(), y.toFloat())
        idleUntil { main.supportFragmentManager.findFragmentById(R.id.main_content) is MediaDetailFragment }
        val detail = main.supportFragmentManager.findFragmentById(R.id.main_content)!!
        // The detail fragment's arguments carry an Intent under "view-model" whose extras hold the
        // media ID, the airing ID and the parcelled airing itself.
        val intent = detail.arguments!!.getParcelable<Intent>("view-model")!!
        assertEquals(airing.relatedMediaId, intent.getStringExtra("media_id"))
        assertEquals(airing.id, intent.getStringExtra("epg_id"))
        assertEquals(airing.id, intent.getParcelableExtra<Airing>("epg").id)
    }

    @Test
    fun anUntypedAiringOpensNothingACornerTapAtNowIsNoResetAndAResizeKeepsTheTimeInView() {
        val main = openGuide("UHF")
        val guide = main.supportFragmentManager.findFragmentById(R.id.main_content)!!
        val first = data(main)!!.getEvent(0, 0)
        // The event is rebuilt from the first airing, with the two arguments after the title set
        // to null, and pushed into the view model's eventSelected subject; main_content must still
        // hold the guide afterwards, so nothing opened.
        ReflectionHelpers.getField<TVGuideViewModel>(guide, "viewModel").eventSelected.onNext(EPGEvent(first.id, first.start,
                first.end, first.title, null, null, first.channel, first.relatedMediaId, first.lcn, first.epg))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(guide, main.supportFragmentManager.findFragmentById(R.id.main_content))

        val epg = main.findViewById<EPG>(R.id.epg_view)
        val resets = mutableListOf<Unit>()
        // This listener replaces the guide's own for the rest of the test, and resets gains one
        // entry per reset click.
        epg.setEPGClickListener(object : EPGClickListener {
            override fun onChannelClicked(channel: Int, epgChannel: EPGChannel?) {}
            override fun onEventClicked(channel: Int, event: Int, epgEvent: EPGEvent?) {}
            override fun onResetButtonClicked() { resets += Unit }
        })
        val size = { id: Int -> main.resources.getDimensionPixelSize(id) }
        // The view is laid out to the time bar plus two rows, so the reset button's centre sits
        // its margin plus half its size in from the bottom-right corner.
        val height = size(R.dimen.epg_time_bar_height) + 2 * size(R.dimen.epg_channel_layout_height)
        epg.layout(0, 0, epg.width, height)
        epg.draw(Canvas())
        val corner = (size(R.dimen.epg_reset_button_margin) + size(R.dimen.epg_reset_button_size) / 2).toFloat()
        tap(epg, epg.width - corner, height - corner)
        // The guide still shows the present time, so a tap on that spot is expected to call
        // nothing.
        assertEquals(0, resets.size)

        // The view is scrolled 300 px, then laid out 10 px taller and redrawn; the scroll position
        // must survive the relayout.
        val scrolled = epg.scrollX + 300
        epg.scrollTo(scrolled, 0)
        epg.layout(0, 0, epg.width, height + 10)
        epg.draw(Canvas())
        assertEquals(scrolled, epg.scrollX)
    }

    @Test
    fun aDayChosenWhileAnotherLoadsIsTheOneShown() {
        val main = openGuide("UHF")
        val model = ReflectionHelpers.getField<TVGuideViewModel>(main.supportFragmentManager.findFragmentById(R.id.main_content), "viewModel")
        // Records every status emitted from this point on.
        val statuses = model.mStatus.test()
        // A request for the day a week ahead is followed at once by a plain fetch(), before the
        // first result can arrive; the guide must end up on today.
        model.fetch(Date(day(7)))
        model.fetch()
        idleUntil { statuses.values().any { it is ActionStatus.Completed } }
        // The sleep and the second idle give a late result of the first request time to land
        // before the check.
        Thread.sleep(1500)
        idleUntil { true }
        assertTrue(onDay(data(main)!!, 0))
    }

    @Test
    fun satelliteTakesTheFirstDthTripletAndOrdersBySatelliteNumber() {
        val data = data(openGuide("Satellite"))!!
        assertEquals(listOf("169.3.1310", "169.1.1281", "169.1.1282", "169.1.1291"), channels(data).map { it.dvbTriplet })
        assertEquals(listOf(500, 501, 502, 511), (0 until data.channelCount).map { data.getEvent(it, 0).lcn })
    }

    @Test
    fun daySelectorFetchesTheChosenDayAndKeepsEachDayFetched() {
        val main = openGuide("UHF")
        val today = data(main)!!
        val selector = main.findViewById<TVGuideDaySelector>(R.id.toolbar_tvguide_day_selector)
        // The selector offers eight days, today through seven days ahead; each item is a Date,
        // converted back to a local date for the comparison.
        assertEquals((0L..7L).map { LocalDate.now().plusDays(it) },
                (0 until selector.count).map { (selector.getItemAtPosition(it) as Date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate() })

        selector.setSelection(7)
        // The wait ends once row 0's first event starts at or after that day's midnight; all four
        // channels must still be present.
        idleUntil { data(main)!!.getEvent(0, 0).start >= day(7) }
        assertTrue(onDay(data(main)!!, 7))
        assertEquals(4, data(main)!!.channelCount)
        // A selection can start a second fetch of the same day; let it land before going back.
        Thread.sleep(1500)
        idleUntil { true }

        selector.setSelection(0)
        idleUntil { data(main)!!.getEvent(0, 0).start < day(1) }
        // assertSame requires the very event object from the first load, so returning to today
        // reuses what was fetched rather than fetching an equal copy.
        assertSame(today.getEvent(0, 0), data(main)!!.getEvent(0, 0))
    }

    @Test
    fun channelsWithoutAiringsAreLeftOut() {
        val one = EPGChannel(null, "Calnoria One", "calnoria-one", 1, 1, 1, "8746.1025.1281")
        val offAir = EPGChannel(null, "Off Air", "off-air", 1, 1, 1, "8746.1099.1999")
        // blockingFirst() waits on the test thread for the first emitted map, so no looper needs
        // pumping; the channel without airings is passed first and must not appear among the keys.
        val day = TVGuideViewModel(null, "UHF").viewModel(Date()).fetch(listOf(offAir, one)).blockingFirst()
        assertEquals(listOf(one), day.keys.toList())
    }

    @Test
    fun epgUtilGivesLocalDayBoundsAndTimeLabels() {
        // An evening time of day with seconds; its day bounds are local midnight and one
        // millisecond before the next midnight, and the labels use a 12-hour clock with a dot
        // separator.
        val evening = GregorianCalendar(2024, Calendar.MARCH, 5, 20, 30, 15)
        assertEquals(GregorianCalendar(2024, Calendar.MARCH, 5).time, EPGUtil.getStartOfDate(evening.time))
        assertEquals(GregorianCalendar(2024, Calendar.MARCH, 6).timeInMillis - 1, EPGUtil.getEndOfDate(evening.time).time)
        assertEquals("8.30 PM", EPGUtil.getShortTime(evening.timeInMillis))
        assertEquals("Tuesday", EPGUtil.getWeekdayName(evening.timeInMillis))
    }
}
