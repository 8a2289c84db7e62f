/*
 * Describes a reminder offset and its unit, and value gives it in seconds, so ReminderTime(1,
 * HOURS) gives 3600.
 */
package tv.calnoria.calnoria.reminders

import java.util.concurrent.TimeUnit

data class ReminderTime (val timeOffset: Long, val timeUnit: TimeUnit = TimeUnit.MINUTES) {
    val value = timeUnit.toSeconds(timeOffset)
    override fun toString(): String {
        return "$timeOffset $timeUnit before"
    }
}
