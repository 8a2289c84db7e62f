/*
 * Keeps one Reminder per media ID in Realm and schedules or cancels notifications for it. The
 * times come from the media's EPG start times minus each alarm's offset. Media is stored as JSON
 * through objectMapper and parsed back when alarms are cancelled or expiry is checked. If a Realm
 * is injected, it is used and left open. Otherwise a default instance is opened on each access and
 * closed by the public read and write methods.
 */
package tv.calnoria.calnoria.reminders

import android.app.Activity
import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.Sort
import java.util.Calendar
import java.util.Date
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.utils.AppModuleProvider

/**
 * the interface uses this class to manage reminder objects
 */
class ReminderManager(private val _realm: Realm? = null) {

    private val objectMapper = AppModuleProvider.objectMapper
    /**
     * Decides ownership: only Realm instances this class opened itself are closed by it.
     */
    private val isInjectedRealm = _realm != null
    /**
     * Without an injected Realm, every read of this property opens a new instance. Methods
     * therefore copy it into a local val once, so that the instance they use is the one they
     * close.
     */
    private val realm: Realm
        get() = _realm ?: Realm.getDefaultInstance()

    private fun closeRealmIfNeeded(realm: Realm) {
        if (!isInjectedRealm && !realm.isClosed) {
            realm.close()
        }
    }

    fun getReminder(mediaId: String): Reminder? {
        val realm = realm
        var reminder: Reminder? = null
        try {
            val storedReminder = realm.where(Reminder::class.java).equalTo("mediaId", mediaId).findFirst()
            if (storedReminder != null) {
                // copyFromRealm gives an unmanaged copy, which stays readable after
                // closeRealmIfNeeded closes the Realm.
                reminder = realm.copyFromRealm(storedReminder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeRealmIfNeeded(realm)
        }
        return reminder
    }

    /**
     * remove the existed reminders with media ID
     * @param mediaId
     * @param activity
     */
    fun removeReminder(mediaId: String, activity: Activity) {
        val realm = realm
        try {
            // executeTransaction commits the cancellation and deletion together; on an exception
            // it cancels the transaction and rethrows into the catch below.
            realm.executeTransaction {
                val reminders = realm.where(Reminder::class.java).equalTo("mediaId", mediaId).findAll()
                // Alarms are cancelled before deletion because cancelAlarms reads the reminder's
                // fields, which are invalid once deleted.
                reminders.forEach { reminder ->
                    // delete existed notification
                    cancelAlarms(reminder, activity)
                }
                reminders.deleteAllFromRealm()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeRealmIfNeeded(realm)
        }
    }

    private fun cancelAlarms(reminder: Reminder, activity: Activity) {
        val media = getReminderMedia(reminder)
        val currentTime = Calendar.getInstance().timeInMillis
        // timeInterval is in seconds and is multiplied by 1000 to get milliseconds. An EPG at
        // 10:00 with a 900-second interval gives 09:45. Only future alarm times are cancelled,
        // using the same arguments as setNotification.
        reminder.alarms.forEach { alarm ->
            media?.epgs?.filter { epg ->
                epg.start.time - (alarm.timeInterval * 1000) > currentTime
            }?.forEach { epg ->
                val alarmTime = epg.start.time - (alarm.timeInterval * 1000)
                NotificationUtils().removeNotification(
                        alarmTime,
                        activity,
                        epg.start.time,
                        media.title,
                        media.id,
                        media.entityType.value,
                        epg.channelName
                )
            }
        }
    }

    /**
     * Add the reminder setting. If the setting is overwrite the previous one
     *
     * @param media
     * @param times time that decided to be set previously
     * @param epgId EPG ID, or null
     * @param channelImage EPG Channel Image, or null
     * @param activity Cotext
     */
    fun createOrUpdateReminder(media: Media, times: List<ReminderTime>, epgId: String? = null, channelImage: String? = null, activity: Activity) {
        val realm = realm
        try {
            realm.executeTransaction {
                // findFirst assumes at most one reminder per mediaId, which this method keeps by
                // updating instead of inserting.
                var storedReminder = realm.where(Reminder::class.java).equalTo("mediaId", media.id).findFirst()
                // Its old alarms are cancelled while the record still holds the media they were
                // set with.
                storedReminder?.let { cancelAlarms(it, activity) }

                if (storedReminder == null) {
                    storedReminder = realm.createObject(Reminder::class.java)
                }
                storedReminder.mediaId = media.id
                storedReminder.mediaJsonValue = objectMapper.writeValueAsString(media)
                storedReminder.epgId = epgId
                // A null channelImage keeps the value already stored.
                channelImage?.let { storedReminder.channelImage = it }
                storedReminder.createAt = Date()
                // The previous alarm list is deleted and rebuilt from times, so a repeat call does
                // not accumulate alarms.
                storedReminder.alarms.deleteAllFromRealm()
                val currentTime = Calendar.getInstance().timeInMillis
                times.forEach { time ->
                    val alarm = realm.createObject(ReminderAlarm::class.java)
                    alarm.timeInterval = time.value
                    storedReminder.alarms.add(alarm)
                    // set alarm
                    media.epgs?.filter { epg ->
                        epg.start.time - (alarm.timeInterval * 1000) > currentTime
                    }?.forEach { epg ->
                        val alarmTime = epg.start.time - (alarm.timeInterval * 1000)
                        NotificationUtils().setNotification(
                                alarmTime,
                                activity,
                                epg.start.time,
                                media.title,
                                media.id,
                                media.entityType.value,
                                epg.channelName
                        )
                    }
                }
                // an extra alarm at the start time itself
                val alarm = realm.createObject(ReminderAlarm::class.java)
                alarm.timeInterval = 0L
                storedReminder.alarms.add(alarm)
                // set alarm
                media.epgs?.filter { epg ->
                    epg.start.time > currentTime
                }?.forEach { epg ->
                    val alarmTime = epg.start.time
                    NotificationUtils().setNotification(
                            alarmTime,
                            activity,
                            epg.start.time,
                            media.title,
                            media.id,
                            media.entityType.value,
                            epg.channelName
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeRealmIfNeeded(realm)
        }
    }

    /**
     * every time load the latest reminder, remove the expired reminder
     */
    private fun removeExpiredReminders(activity: Activity) {
        // A reminder survives only if its media has an EPG starting after now; missing media, null
        // epgs or only past EPGs all lead to removal.
        val currentTime = Date().time
        val realm = realm
        realm.where(Reminder::class.java)
                .sort("createAt", Sort.DESCENDING)
                .findAll().forEach { reminder ->
                    val media = reminder?.let { getReminderMedia(it) }
                    // if no epgs, or all epgs are expired
                    if (!(media?.epgs?.any { epg ->
                                epg.start.time > currentTime
                            } == true)) {
                        // Each removal runs its own transaction through removeReminder and cancels
                        // that reminder's remaining alarms.
                        removeReminder(reminder.mediaId, activity)
                    }


                }
    }

    fun getRemindersCollection(activity: Activity): OrderedRealmCollection<Reminder> {
        // Expired reminders are purged before the query, so the returned list holds only reminders
        // with an upcoming EPG.
        removeExpiredReminders(activity)
        val realm = realm
        // RealmResults are live, so later inserts and deletes through this Realm show up in the
        // returned collection, newest createAt first.
        return realm.where(Reminder::class.java)
                .sort("createAt", Sort.DESCENDING)
                .findAll()
    }

    fun getReminderMedia(reminder: Reminder): Media? {
        return try {
            // Invalid or unparseable JSON is logged and yields null, which callers treat as having
            // no EPGs.
            objectMapper.readValue(reminder.mediaJsonValue, Media::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

}
