/*
 * Pairs a reminder time with its selection state; title is fixed at construction.
 */
package tv.calnoria.calnoria.reminders

data class ReminderTimeOption (val time: ReminderTime,
                               var selected: Boolean = false
                               ){
    val title:String = time.toString()
}
