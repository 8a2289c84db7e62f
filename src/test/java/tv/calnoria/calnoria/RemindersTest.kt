/*
 * Robolectric tests cover reminders, from setting, editing and removing one on the detail through
 * ReminderTimeActivity, checked against the alarms ShadowAlarmManager holds. They also cover the
 * reminders list (order, purging, swipe delete, empty hint), an alarm firing into
 * NotificationService, and a notification tap opening the detail. Further tests check Realm schema
 * migration, notification texts and which alarm times get scheduled. alarmId and expectedAlarms
 * rebuild request codes and trigger times from a media's airings, so scheduled alarms can be
 * compared as a map. Each test starts from a cleared store with first launch skipped.
 */
package tv.calnoria.calnoria

import android.app.*
import android.content.Intent
import android.os.*
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.*
import android.widget.*
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers.getField
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.extensions.toAirDateText
import tv.calnoria.calnoria.media.MediaDetailFragment
import tv.calnoria.calnoria.media.MediaDetailViewModel
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.network.ContentApiService
import tv.calnoria.calnoria.reminders.*
import tv.calnoria.calnoria.utils.AppModuleProvider
import tv.calnoria.calnoria.utils.DatabaseMigration
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RemindersTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * This is a getter, so each read lists the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        TestServer.baseUrl
        clearAppStore()
        skipFirstLaunch()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A null intent gives Robolectric's default launch intent, which opens the app without a
     * detail.
     */
    private fun main(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * The show is fetched from the test server with its related images and EPGs requested,
     * blocking until it arrives.
     */
    private fun media(id: String): Media = ContentApiService.create(mapOf("include_related" to 1, "expand_related" to "full",
            "related_level" to 1, "related_entity_types" to "images,epgs")).show(id).blockingGet().data

    /** A show airing at the given epoch seconds, read by the app's mapper. */
    private fun show(vararg starts: Long): Media {
        // Epoch seconds are turned into milliseconds and formatted with seconds and a zone offset.
        val time = { s: Long -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Date(s * 1000)) }
        // Each airing lasts 60 seconds and takes the id e followed by its start.
        val epgs = starts.joinToString(",") { """{"id":"e$it","channel_id":"c","channel_name":"C","duration":"1","dvb_triplet":"t",""" +
                """"start":"${time(it)}","end":"${time(it + 60)}","episode_id":"e"}""" }
        return AppModuleProvider.objectMapper.readValue("""{"entity_type":"shows","id":"show-1234","title":"T","draft":false,""" +
                """"on_demand":false,"on_air":true,"show_id":"S","related":{"epgs":[$epgs]}}""", Media::class.java)
    }

    /** NotificationUtils' id: the last 4 non-zero digits of the media id, then the last 5 of the time. */
    private fun alarmId(mediaId: String, time: Long) =
            (mediaId.filter { it in '1'..'9' }.takeLast(4) + time.toString().filter { it in '1'..'9' }.takeLast(5)).toInt()

    /** Alarm times by id: each interval before each airing still ahead; a later alarm takes over an id. */
    private fun expectedAlarms(media: Media, intervals: List<Long>) = System.currentTimeMillis().let { now ->
        intervals.flatMap { s -> media.epgs!!.map { it.start.time - s * 1000 }.filter { it > now } }.associateBy { alarmId(media.id, it) }
    }

    /**
     * The action text of the most recent dialog is what the reminder screens report after a
     * change.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewAction).text.toString()

    /**
     * The service is built and handleIntent is called directly, so the notification is posted
     * synchronously with exactly these extras.
     */
    private fun notify(time: Long, start: Long) = Robolectric.buildIntentService(NotificationService::class.java,
            Intent(app, NotificationService::class.java).putExtra("timestamp", time).putExtra("showStartTime", start)
                    .putExtra("showTitle", "Harbour Lights").putExtra("mediaID", "show-4172").putExtra("channelName", "Calnoria One"))
            .create().handleIntent()

    /**
     * This returns null when there is no notification or it has no text.
     */
    private fun text(notification: Notification?) = notification?.extras?.getString(Notification.EXTRA_TEXT)

    @Test
    fun reminderSetFromTheDetailIsStoredWithItsAlarmsThenEditedThenRemoved() {
        val main = main(Intent(app, MainActivity::class.java).putExtra("media_id", "show-4172")
                .putExtra("media_title", "Harbour Lights").putExtra("media_type", "shows")).get()
        val button = { main.findViewById<View>(R.id.media_reminder_button) }
        val detail = { main.supportFragmentManager.findFragmentById(R.id.main_content) as? MediaDetailFragment }
        // The wait also covers the channel image URL, so the saved reminder carries the logo
        // checked below.
        idleUntil { button()?.isEnabled == true && detail()?.let { getField<MediaDetailViewModel>(it, "viewModel").channelImageUrl.value } != null }
        val show = getField<MediaDetailViewModel>(detail(), "viewModel").show.value!!
        // The helper opens the time screen and checks its title, air date and preselected rows. It
        // confirms submit stays disabled until a tap changes the selection, then taps, submits and
        // returns the dialog text.
        val save = { preselected: List<Int>, taps: List<Int> ->
            button().performClick()
            idle()
            val screen = Robolectric.buildActivity(ReminderTimeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            assertEquals("Harbour Lights", (root.getChildAt(1) as TextView).text.toString())
            assertEquals((show.epgs!![0].start to show.epgs!![0].end).toAirDateText(), (root.getChildAt(2) as TextView).text.toString())
            val list = screen.findViewById<ListView>(R.id.reminder_time_list)
            assertEquals(preselected, (0 until list.adapter.count).filter { (list.adapter.getItem(it) as ReminderTimeOption).selected })
            val submit = screen.findViewById<View>(R.id.reminder_time_submit_button)
            assertFalse(submit.isEnabled)
            taps.forEach { shadowOf(list).performItemClick(it) }
            submit.performClick()
            idleUntil { screen.isFinishing }
            dialogText()
        }
        // Request codes are used as keys, so a later alarm that reuses an id replaces the earlier
        // one, matching expectedAlarms.
        val scheduled = { alarms.associate { shadowOf(it.operation).requestCode to it.triggerAtTime } }

        // Tapping rows 0 and 4 stores intervals of 300 and 3600 seconds, plus a 0-second alarm at
        // the start itself.
        assertEquals("Reminder added", save(listOf(), listOf(0, 4)))
        val reminder = ReminderManager().getReminder("show-4172")!!
        assertEquals(listOf(300L, 3600L, 0L), reminder.alarms.map { it.timeInterval })
        // The reminder records the id of the show's first airing.
        assertEquals(show.epgs!![0].id, reminder.epgId)
        assertTrue(reminder.channelImage!!.endsWith("calnoria-one-dark.png"))
        assertEquals(expectedAlarms(show, listOf(300, 3600, 0)), scheduled())
        // After 2.5 seconds the confirmation dialog must have closed by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Tapping row 2 adds 900 seconds, and the stored list comes back ordered by interval.
        assertEquals("Reminder updated", save(listOf(0, 4), listOf(2)))
        assertEquals(listOf(300L, 900L, 3600L, 0L), ReminderManager().getReminder("show-4172")!!.alarms.map { it.timeInterval })
        assertEquals(expectedAlarms(show, listOf(300, 900, 3600, 0)), scheduled())

        // Tapping row 0 again drops the 300-second alarm, and its scheduled alarms are cancelled.
        assertEquals("Reminder updated", save(listOf(0, 2, 4), listOf(0)))
        assertEquals(expectedAlarms(show, listOf(900, 3600, 0)), scheduled())

        // Clearing the last two rows leaves no chosen time, so the reminder and all its alarms are
        // removed.
        assertEquals("Reminder removed", save(listOf(2, 4), listOf(2, 4)))
        assertNull(ReminderManager().getReminder("show-4172"))
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun remindersListShowsNewestFirstPurgesExpiredOnesAndDeletesBySwipe() {
        val main = main().get()
        // With its airings cleared, this reminder has nothing upcoming, so opening the list purges
        // it.
        ReminderManager().createOrUpdateReminder(media("show-2748").apply { epgs!!.clear() }, listOf(ReminderTime(5)), activity = main)
        val logo = TestServer.baseUrl + "/images/calnoria-one-dark.png"
        listOf("show-4172", "show-5283").forEach {
            // The 5 ms sleeps give each reminder a distinct creation time, so newest-first order
            // is fixed, with show-5283 on top.
            Thread.sleep(5)
            // Only show-4172 gets the channel logo.
            ReminderManager().createOrUpdateReminder(media(it), listOf(ReminderTime(5)), channelImage = logo.takeIf { _ -> it == "show-4172" }, activity = main)
        }
        // a stored media that can no longer be read goes with the expired ones
        Realm.getDefaultInstance().executeTransaction { it.createObject(Reminder::class.java).mediaJsonValue = "{" }
        // Opening the list is what triggers the purge of the expired and unreadable reminders.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_reminders, 0)
        val list = { main.findViewById<RecyclerView>(R.id.reminder_list) }
        val titles = { (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(R.id.reminder_title).text.toString() } }
        idleUntil { list()?.childCount == 2 }
        assertEquals(listOf("Kitchen Stakes", "Harbour Lights"), titles())
        assertNull(ReminderManager().getReminder("show-2748"))
        assertNull(ReminderManager().getReminder(""))

        // a row bound again to a reminder without a channel logo shows none
        val logoView = { list().getChildAt(1).findViewById<ImageView>(R.id.channel_image_view) }
        // The wait is for Harbour Lights' logo to load in row 1 before that row is rebound.
        idleUntil { logoView().drawable != null }
        (list().adapter as RemindersRecyclerViewAdapter).onBindViewHolder(
                list().getChildViewHolder(list().getChildAt(1)) as RemindersRecyclerViewAdapter.ViewHolder, 0)
        assertNull(logoView().drawable)
        // A full rebind restores each row to its own reminder.
        list().adapter!!.notifyDataSetChanged()
        idleUntil { list().getChildAt(1)?.findViewById<TextView>(R.id.reminder_title)?.text == "Harbour Lights" }

        val row = list().getChildAt(0)
        val time = SystemClock.uptimeMillis()
        // A horizontal drag from x 10 to 300 at y 40, all stamped with one event time, swipes the
        // row open.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)
                .forEach { (action, x) -> row.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 40f, 0)) }
        // The swipe must reveal the bottom wrapper that holds the delete button.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.bottom_wrapper).visibility)
        row.findViewById<View>(R.id.btn_delete).performClick()
        idleUntil { list().childCount == 1 }
        assertEquals(listOf("Harbour Lights"), titles())
        assertNull(ReminderManager().getReminder("show-5283"))
        assertEquals("Reminder removed", dialogText())

        // Tapping the image starts ReminderTimeActivity with a parcelled view model for that
        // reminder.
        list().getChildAt(0).findViewById<View>(R.id.reminder_image).performClick()
        idle()
        assertEquals("Harbour Lights", shadowOf(main).nextStartedActivity.getParcelableExtra<ReminderTimeViewModel>("view_model")!!.title)

        // Deleting the last reminder leaves the list empty.
        list().getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        val empty = main.findViewById<TextView>(R.id.empty_view)
        idleUntil { empty.visibility == View.VISIBLE }
        val hint = empty.text as Spanned
        // The hint holds exactly one ImageSpan, and it starts where the [ICON] text sits.
        assertEquals(hint.indexOf("[ICON]"), hint.getSpanStart(hint.getSpans(0, hint.length, ImageSpan::class.java).single()))
    }

    @Test
    fun firedAlarmPostsTheNotificationWhoseTapOpensTheDetailUnlessPushIsOff() {
        val controller = main()
        ReminderManager().createOrUpdateReminder(media("show-4172"), listOf(ReminderTime(15)), activity = controller.get())
        // This picks the alarm that fires 900000 ms, or 15 minutes, before the airing.
        val alarm = alarms.first { shadowOf(it.operation).savedIntent.getLongExtra("showStartTime", 0) - it.triggerAtTime == 900_000L }

        // commit writes the preference synchronously, so the alarm's handler sees push turned off.
        prefs.edit().putBoolean("pref_key_push_notification", false).commit()
        alarm.operation!!.send()
        idle()
        // With push off, firing the alarm starts no service.
        assertNull(shadowOf(app).nextStartedService)

        prefs.edit().putBoolean("pref_key_push_notification", true).commit()
        alarm.operation!!.send()
        idle()
        // The service the alarm started is run here, because Robolectric only records the start.
        Robolectric.buildIntentService(NotificationService::class.java, shadowOf(app).nextStartedService).create().handleIntent()
        // The notification is posted under the alarm's request code.
        val notification = notifications.getNotification(shadowOf(alarm.operation).requestCode)
        assertEquals("'Harbour Lights' is due to start in 15 minutes.", text(notification))

        // The notification's content intent is delivered to the running activity, which must then
        // show the show's detail.
        controller.newIntent(shadowOf(notification.contentIntent).savedIntent)
        idleUntil { controller.get().findViewById<TextView>(R.id.media_title)?.text?.toString() == "Harbour Lights" }
    }

    @Test
    fun openingAVersion2StoreWithTheAppConfigurationAddsChannelImage() {
        // A version-2 store is created under the app's store name and closed. The app's onCreate
        // then reopens it with its own configuration.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("tv.calnoria.realm").schemaVersion(2).build())
        Realm.getDefaultInstance().close()
        (app as MainApplication).onCreate()
        assertTrue(Realm.getDefaultInstance().schema.get("Reminder").hasField("channelImage"))
    }

    @Test
    fun migrationPlansRunForVersionsAboveTheStoredOneUpToTheNewOne() {
        // The helper opens a store at version `from`, then reopens it at `to` with
        // DatabaseMigration, and reports whether Reminder gained channelImage.
        val added = { from: Long, to: Long ->
            val name = "plans-$from-$to"
            Realm.setDefaultConfiguration(RealmConfiguration.Builder().name(name).schemaVersion(from).build())
            Realm.getDefaultInstance()
            Realm.setDefaultConfiguration(RealmConfiguration.Builder().name(name).schemaVersion(to).migration(DatabaseMigration()).build())
            Realm.getDefaultInstance().schema.get("Reminder").hasField("channelImage")
        }
        // Only 1 to 3 adds the field: 1 to 2 stops short of version 3, and 3 to 4 starts above it,
        // so the step to version 3 adds it.
        assertTrue(added(1, 3))
        assertFalse(added(1, 2))
        assertFalse(added(3, 4))
    }

    @Test
    fun minutesToStartAreTruncatedAtStartTheChannelIsNamedAndAZeroTimePostsNothing() {
        // A timestamp of 0 posts nothing.
        notify(0, 900_000)
        assertEquals(0, notifications.size())
        // A start equal to the time reads as about to start and names the channel.
        notify(1234567890000, 1234567890000)
        assertEquals("'Harbour Lights' is about to start on Calnoria One.", text(notifications.allNotifications.single()))
        // 900000 ms ahead is exactly 15 minutes.
        notify(1234567890000, 1234567890000 + 900_000)
        assertEquals("'Harbour Lights' is due to start in 15 minutes.", text(notifications.allNotifications.single()))
        // 899999 ms truncates to 14 minutes rather than rounding up.
        notify(1234567890000, 1234567890000 + 899_999)
        assertEquals("'Harbour Lights' is due to start in 14 minutes.", text(notifications.allNotifications.single()))
    }

    @Test
    fun alarmsAreSetOnlyForTimesStillAheadOfEachAiring() {
        val now = System.currentTimeMillis() / 1000
        // starts within the hour; its own id digits end in 111, the others in 933 and 533
        val near = (now / 1000 + 1) * 1000 + 111
        // near rounds now up to the next multiple of 1000 seconds and adds 111, so it lies 111 to
        // 1111 seconds ahead. For example, now 5000500 gives near 5001111, and its one-hour alarm
        // is already past. The airing two hours ago gets no alarms.
        ReminderManager().createOrUpdateReminder(show(now - 7200, near, near + 7422), listOf(ReminderTime(1, TimeUnit.HOURS)), activity = main().get())
        // The expected triggers are near's at-start alarm, the last airing's one-hour alarm at
        // near + 3822, and its at-start alarm at near + 7422, all in milliseconds.
        assertEquals(listOf(near, near + 3822, near + 7422).map { it * 1000 }, alarms.map { it.triggerAtTime }.sorted())
        // each wakes the device
        assertEquals(setOf(AlarmManager.RTC_WAKEUP), alarms.map { it.type }.toSet())
    }
}
