/*
 * Turns a reminder intent into a tap-to-open system notification for an upcoming show.
 * onHandleIntent first registers the notification channel, then reads the show extras forwarded by
 * AlarmReceiver. It then builds a MainActivity intent carrying the media ID, title, type and
 * message, and posts the notification. The notification ID and PendingIntent request code both
 * come from uniqueMediaID, so each media/time pair keeps its own slot.
 */
package tv.calnoria.calnoria.reminders

import android.annotation.SuppressLint
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import java.util.concurrent.TimeUnit
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity

class NotificationService : IntentService("NotificationService") {

    /**
     * Assigned in both SDK branches of onHandleIntent before it is passed to notify.
     */
    private lateinit var mNotification : Notification

    /**
     * Runs on every handled intent; registering a channel ID that already exists does not reset
     * the user's channel settings.
     */
    @SuppressLint("NewApi")
    private fun createChannel() {
        // create and register the channel with the system; can't change the importance or other notification behaviours after this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.parseColor("#e8334a")
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Keeps only the digits 1 to 9, dropping zeros and letters. It joins the last four from the
     * media ID with the last five from the timestamp into a nine-digit Int. For example,
     * "a1b2-30c45" gives "2345", and 1700000123456 gives "17123456", whose last five are "23456",
     * so the result is 234523456. The input needs at least four such digits in the ID and five in
     * the timestamp.
     */
    private fun uniqueMediaID(mediaID: String, timestamp: Long): Int {
        val uuid = Regex("""[^1-9]""").replace(mediaID, "")
        var prefix = uuid.substring(uuid.count() - 4)

        val ts = timestamp.toString()
        val time = Regex("""[^1-9]""").replace(ts, "")
        val suffix = time.substring(time.count() - 5)

        prefix += suffix
        // Nine digits always fit in an Int, whose maximum is 2147483647.
        return prefix.toInt()
    }

    override fun onHandleIntent(intent: Intent?) {
        createChannel()

        val timestamp: Long
        var showTitle = ""
        var showStartTime: Long = 0
        var mediaID = ""
        var mediaType = ""
        var channelName = ""

        // With no intent or no extras, timestamp stays 0 and the check below skips posting.
        if (intent != null && intent.extras != null) {
            timestamp = intent.extras!!.getLong("timestamp")
            showTitle = intent.extras!!.getString("showTitle")
            showStartTime = intent.extras!!.getLong("showStartTime")
            mediaID = intent.extras!!.getString("mediaID")
            if (intent.extras!!.containsKey("mediaType")) {
                mediaType = intent.extras!!.getString("mediaType")
            }
            channelName = intent.extras!!.getString("channelName")
        } else {
            timestamp = 0L
        }

        if (timestamp > 0) {
            val mainIntent = Intent(this@NotificationService, MainActivity::class.java)
            mainIntent.putExtra("media_id", mediaID)
            mainIntent.putExtra("media_title", showTitle)
            mainIntent.putExtra("media_type", mediaType)
            // toMinutes truncates: 900000 ms gives 15, while 899999 ms gives 14.
            val minutesUntilStart = TimeUnit.MILLISECONDS.toMinutes(showStartTime - timestamp )
            var message = "'$showTitle' is due to start in $minutesUntilStart minutes."
            // When the alarm fires exactly at the show's start time, the countdown wording is
            // replaced by a start message naming the channel.
            if (showStartTime == timestamp) {
                message = "'$showTitle' is about to start on $channelName."
            }
            val title = "FREEVIEW NZ"
            mainIntent.putExtra("title", title)
            mainIntent.putExtra("message", message)
            mainIntent.putExtra("notification", true)
            // A service has no activity task, so the activity must be launched in a new task.
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            val mId = uniqueMediaID(mediaID, timestamp)
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so the tap opens with the latest message.
            val pendingIntent = PendingIntent.getActivity(applicationContext, mId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // From Android O the channel decides importance, sound and lights. Older versions set
            // priority and sound on the builder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotification = Notification.Builder(this, CHANNEL_ID)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setStyle(Notification.BigTextStyle().bigText(message))
                        .setContentText(message).build()
            } else {
                mNotification = Notification.Builder(this)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(title)
                        .setStyle(Notification.BigTextStyle().bigText(message))
                        .setSound(soundUri)
                        .setContentText(message).build()
            }

            val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Reusing mId replaces any notification already posted for the same media and time.
            mNotificationManager.notify(mId, mNotification)
        }
    }

    companion object {
        const val CHANNEL_NAME = "TVNZ Notification"
        const val CHANNEL_ID = "tv.calnoria.calnoria.reminders.CHANNEL_ID"
    }
}
