/*
 * Schedules and cancels the alarms that later trigger reminder notifications. Both setNotification
 * and removeNotification build their PendingIntent through getPendingIntent. That broadcast
 * targets AlarmReceiver, carries the show details as extras, and uses a request code derived from
 * the media ID and alarm time. Because cancellation rebuilds the same request code and intent,
 * callers must pass the same mediaID and time they scheduled with.
 */
package tv.calnoria.calnoria.reminders

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

class NotificationUtils {

    /**
     * Uses the same digit formula as NotificationService.uniqueMediaID, so an alarm's request code
     * equals the ID of the notification it eventually posts.
     */
    private fun uniqueAlarmID(mediaID: String, timestamp: Long): Int {
        val uuid = mediaID.replace(("""[^1-9]""").toRegex(), "")
        var prefix = uuid.substring(uuid.count() - 4)

        val ts = timestamp.toString()
        val time = ts.replace(("""[^1-9]""").toRegex(), "")
        val suffix = time.substring(time.count() - 5)

        prefix += suffix
        return prefix.toInt()
    }

    fun setNotification(timeInMilliSeconds: Long, activity: Activity, showStartTimeMilliSeconds: Long, showTitle: String, mediaID: String, mediaType: String?, channelName: String) {
        // A time of zero or less schedules nothing.
        if (timeInMilliSeconds > 0) {
            val alarmManager = activity.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmIntent = getPendingIntent(timeInMilliSeconds, activity, showStartTimeMilliSeconds,
                    showTitle, mediaID, mediaType, channelName)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // This alarm still fires while the device is in Doze, and wakes it.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilliSeconds, alarmIntent)
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // setExact fires at the given wall-clock time and wakes the device, but it may be
                // delayed while the device is in Doze.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliSeconds, alarmIntent)
            } else {
                // Plain set may be batched and delivered later than requested on versions that
                // group alarms.
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliSeconds, alarmIntent)
            }
        }
    }

    /**
     * AlarmManager.cancel matches on the PendingIntent's intent and request code, not its extras.
     * Only mediaID and timeInMilliSeconds must match the scheduled call, and the other arguments
     * just fill extras.
     */
    fun removeNotification(timeInMilliSeconds: Long, activity: Activity, showStartTimeMilliSeconds: Long,
                           showTitle: String, mediaID: String, mediaType: String?, channelName: String) {
        val alarmManager = activity.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getPendingIntent(timeInMilliSeconds, activity,
                showStartTimeMilliSeconds, showTitle, mediaID, mediaType, channelName))
    }

    private fun getPendingIntent(timeInMilliSeconds: Long, activity: Activity, showStartTimeMilliSeconds: Long,
                                 showTitle: String, mediaID: String, mediaType: String?, channelName: String): PendingIntent {
        val context = activity.applicationContext
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        alarmIntent.putExtra("reason", "notification")
        alarmIntent.putExtra("timestamp", timeInMilliSeconds)
        alarmIntent.putExtra("showTitle", showTitle)
        alarmIntent.putExtra("showStartTime", showStartTimeMilliSeconds)
        alarmIntent.putExtra("mediaID", mediaID)
        // A null mediaType leaves the key absent, which AlarmReceiver checks with containsKey.
        if (mediaType != null) {
            alarmIntent.putExtra("mediaType", mediaType)
        }
        alarmIntent.putExtra("channelName", channelName)
        // FLAG_UPDATE_CURRENT refreshes the extras if an alarm with this request code already
        // exists.
        return PendingIntent.getBroadcast(context, uniqueAlarmID(mediaID, timeInMilliSeconds), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
