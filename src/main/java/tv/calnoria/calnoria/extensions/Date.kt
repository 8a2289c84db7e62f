/*
 * Date helpers that format a date with a pattern and time zone (UTC by default), and find the
 * first and last moments of a day in the device's default time zone.
 */
package tv.calnoria.calnoria.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

fun Date.formattedString(format: String = "yyyy-MM-dd'T'HH:mm:ss", timeZone: TimeZone = SimpleTimeZone(0, "UTC")): String {
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    formatter.timeZone = timeZone
    return formatter.format(this)
}

fun <T: Date>Pair<T, T>.toAirDateText(): String {
    // Both times use the local zone, giving text like "Monday 8.30 PM - 9.30 PM".
    return "${this.first.formattedString("EEEE h.mm a", TimeZone.getDefault())} - ${this.second.formattedString("h.mm a", TimeZone.getDefault())}"
}

fun Date.firstMomentOfDay(): Date {
    return Calendar.getInstance().apply {
        this.time = this@firstMomentOfDay
        this.set(Calendar.HOUR_OF_DAY, 0)
        this.set(Calendar.MINUTE, 0)
        this.set(Calendar.SECOND, 0)
        this.set(Calendar.MILLISECOND, 0)
    }.time
}

fun Date.lastMomentOfDay(): Date {
    return firstMomentOfDay().let {
        Calendar.getInstance().apply {
            this.time = it
            // Moving to the next midnight and then back one millisecond gives 23:59:59.999 of the
            // same day.
            this.add(Calendar.DATE, 1)
            this.add(Calendar.MILLISECOND, -1)
        }.time
    }
}
