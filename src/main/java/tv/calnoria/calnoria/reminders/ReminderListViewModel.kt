/*
 * Adapts ReminderManager to the reminder list screen over a Realm that the caller owns. The
 * reminder collection is loaded once at construction, and that load first purges expired
 * reminders. Parsed media is cached on each Reminder, and row selections are forwarded as events
 * to whoever subscribes.
 */
package tv.calnoria.calnoria.reminders

import android.app.Activity
import io.reactivex.subjects.PublishSubject
import io.realm.OrderedRealmCollection
import io.realm.Realm
import tv.calnoria.calnoria.extensions.getNextAiringEPG
import tv.calnoria.calnoria.model.EPG
import tv.calnoria.calnoria.model.Media

class ReminderListViewModel(
        val realm: Realm,
        val activity: Activity
) {

    private val reminderManager = ReminderManager(realm)

    /**
     * Evaluated at construction, so building this view model deletes expired reminders and cancels
     * their alarms before the list is read.
     */
    val remindersCollection: OrderedRealmCollection<Reminder> = reminderManager.getRemindersCollection(activity)

    /**
     * Only subscribers present at emission time receive a selection; earlier events are not
     * replayed.
     */
    val onReminderSelection = PublishSubject.create<Reminder>()

    fun getReminderMedia(reminder: Reminder): Media? {
        if (reminder.media != null) {
            return reminder.media
        }
        // The parsed media is cached on the reminder. If parsing fails, null is stored, and the
        // next call parses again.
        reminder.media = reminderManager.getReminderMedia(reminder)
        return reminder.media
    }

    fun getNextAiringEPG(reminder: Reminder): EPG? {
        // Reads only the cached reminder.media, so it returns null until getReminderMedia has run
        // for this reminder.
        return reminder.media?.getNextAiringEPG(reminder.epgId)
    }

    fun onSelectReminder(reminder: Reminder) {
        onReminderSelection.onNext(reminder)
    }

    fun removeReminder(mediaID: String) {
        reminderManager.removeReminder(mediaID, this.activity)
    }
}
