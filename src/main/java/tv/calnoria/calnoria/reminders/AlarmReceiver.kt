/*
 * Relays a fired reminder alarm to NotificationService, but only when the push-notification
 * preference is on. The show details are copied from the alarm broadcast onto the service intent.
 */
package tv.calnoria.calnoria.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // The preference defaults to true, so reminders are shown when the user has never changed
        // the setting.
        val pushOn = sharedPref.getBoolean("pref_key_push_notification", true)

        if (pushOn) {
            val serviceIntent = Intent(context, NotificationService::class.java)
            serviceIntent.putExtra("reason", intent.getStringExtra("reason"))
            // Missing long extras become 0, and NotificationService posts nothing when timestamp
            // is 0.
            serviceIntent.putExtra("timestamp", intent.getLongExtra("timestamp", 0))
            serviceIntent.putExtra("showStartTime", intent.getLongExtra("showStartTime", 0))
            serviceIntent.putExtra("showTitle", intent.getStringExtra("showTitle"))
            serviceIntent.putExtra("mediaID", intent.getStringExtra("mediaID"))
            // mediaType is forwarded only when present, so NotificationService keeps its empty
            // default otherwise.
            if (intent.extras.containsKey("mediaType")) {
                serviceIntent.putExtra("mediaType", intent.getStringExtra("mediaType"))
            }
            serviceIntent.putExtra("channelName", intent.getStringExtra("channelName"))
            context.startService(serviceIntent)
        }
    }
}
