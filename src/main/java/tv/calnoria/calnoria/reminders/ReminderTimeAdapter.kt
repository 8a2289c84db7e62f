/*
 * Renders each reminder option as a row with a title and a checkbox. Rows are reused through a
 * ViewHolder stored in the view's tag. The view model's click handler reads that same tag to
 * update the checkbox, so the tag must hold a ViewHolder.
 */
package tv.calnoria.calnoria.reminders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import tv.calnoria.calnoria.R

class ReminderTimeAdapter (context: Context,
                           val resource: Int,
                           val list: List<ReminderTimeOption>)
    : ArrayAdapter<ReminderTimeOption>(context, resource, list) {

    /**
     * Both lookups tolerate null, so a row lacking either view just skips that part when binding.
     */
    class ViewHolder(view: View?) {
        private val titleView: TextView? = view?.findViewById(R.id.reminder_time_title)
        private val checkbox: CheckBox? = view?.findViewById(R.id.reminder_time_checkbox)

        fun bind(timeOption: ReminderTimeOption) {
            titleView?.text = timeOption.title
            checkbox?.isChecked = timeOption.selected
        }

        fun setChecked(checked: Boolean) {
            checkbox?.isChecked = checked
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView != null) {
            view = convertView
            // A recycled view carries the holder that was attached when it was inflated below.
            holder = view.tag as ViewHolder
        } else {
            view = LayoutInflater.from(context).inflate(resource, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        }
        // Rebinding on every call stops a recycled row from showing the previous item's check
        // state.
        holder.bind(getItem(position)!!)
        return view
    }
}
