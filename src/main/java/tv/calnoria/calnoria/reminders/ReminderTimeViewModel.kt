/*
 * Holds the state of the reminder picker. It parses the media from JSON, builds seven fixed
 * offsets and marks those that match existing alarms. List clicks toggle options and enable save.
 * onSubmit removes the reminder when nothing is selected and otherwise creates or updates it. It
 * then emits REMOVED, ADDED or EDITED on submission for the activity to act on. setActivity must
 * run before onSubmit, which passes the activity to the manager.
 */
package tv.calnoria.calnoria.reminders

import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import io.reactivex.subjects.PublishSubject
import kotlinx.android.parcel.Parcelize
import tv.calnoria.calnoria.dialogs.ReminderDialog
import tv.calnoria.calnoria.extensions.toAirDateText
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.utils.AppModuleProvider
import java.util.Date
import java.util.concurrent.TimeUnit

@Parcelize
class ReminderTimeViewModel(
        private val mediaRawValue: String,
        private val epgId: String? = null,
        private val channelImage: String? = null,
        private val start: Date? = null,
        private val end: Date? = null
) : Parcelable, AdapterView.OnItemClickListener {

    /**
     * Only constructor properties are parceled, so media, options and the manager are rebuilt from
     * them whenever this object is unparceled.
     */
    private val media = AppModuleProvider.objectMapper.readValue<Media>(mediaRawValue, Media::class.java)
    val id = media.id
    val title = media.title
    val reminderTimes: List<ReminderTimeOption>
    private val reminderManager: ReminderManager
    private var mActivity: ReminderTimeActivity? = null
    val submission: PublishSubject<ReminderDialog.AlertType>

    init {
        val timeOptions = listOf(
                ReminderTime(5),
                ReminderTime(10),
                ReminderTime(15),
                ReminderTime(30),
                ReminderTime(1, TimeUnit.HOURS),
                ReminderTime(2, TimeUnit.HOURS),
                ReminderTime(3, TimeUnit.HOURS))
        reminderTimes = timeOptions.map { ReminderTimeOption(time = it, selected = false)}
        reminderManager = ReminderManager()
        // Matching compares seconds: an alarm whose timeInterval is 3600 selects the one-hour
        // option. An interval that matches no option is ignored.
        getReminderAlarms()?.forEach { a ->
            reminderTimes.firstOrNull { t -> t.time.value == a.timeInterval }?.let { o ->
                o.selected = true
            }
        }
        submission = PublishSubject.create()
    }

    private fun getReminderAlarms(): List<ReminderAlarm>? {
        return this.reminderManager.getReminder(media.id)?.alarms?.toList()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val opt = reminderTimes[position]
        opt.selected = !opt.selected
        (view?.tag as? ReminderTimeAdapter.ViewHolder)?.setChecked(opt.selected)
        mActivity?.saveButton?.isEnabled = true
        println("RM: Set reminder for time $opt")
    }

    fun onSubmit() {
        val times = reminderTimes.filter { it.selected }.map { it.time }
        if (times.isEmpty()) {
            this.reminderManager.removeReminder(media.id, mActivity!!)
            submission.onNext(ReminderDialog.AlertType.REMOVED)
        } else {
            // This is read before createOrUpdateReminder so that the emitted type reflects whether
            // a reminder already existed.
            var reminder = this.reminderManager.getReminder(media.id)
            mActivity?.let {
                this.reminderManager.createOrUpdateReminder(media, times, epgId, channelImage, it)
            }

            if (reminder == null) {
                submission.onNext(ReminderDialog.AlertType.ADDED)
            } else {
                submission.onNext(ReminderDialog.AlertType.EDITED)
            }
        }
    }

    fun setActivity(activity: ReminderTimeActivity) {
        mActivity = activity
    }

    /**
     * Returns empty text unless both start and end are set.
     */
    fun getAirDateText(): String {
        if (start != null && end != null) {
            return Pair(start, end).toAirDateText()
        } else {
            return ""
        }
    }
}
