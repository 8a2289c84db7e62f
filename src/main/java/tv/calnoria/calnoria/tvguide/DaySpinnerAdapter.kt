/*
 * Feeds a fixed list of dates to a spinner and shows each as a weekday name plus a day-and-month
 * label in the device's default time zone. When getView gets a recycled row, it reads that row's
 * holder from the view tag. Otherwise it inflates a new row and stores a fresh holder on it.
 */
package tv.calnoria.calnoria.tvguide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.Date
import java.util.TimeZone
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.extensions.formattedString

class DaySpinnerAdapter(val dates: List<Date>, val context: Context) : BaseAdapter() {

    override fun getItem(position: Int): Date = dates[position]

    /**
     * The date's epoch milliseconds serve as the row id.
     */
    override fun getItemId(position: Int): Long = dates[position].time

    override fun getCount(): Int = dates.count()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: DayViewHolder
        // A recycled row already carries the DayViewHolder that was stored in its tag below, so it
        // needs no inflation or view lookups.
        if (convertView != null) {
            view = convertView
            holder = view.tag as DayViewHolder
        } else {
            view = LayoutInflater.from(context).inflate(
                R.layout.row_day_spinner_item,
                parent,
                false
            )
            holder = DayViewHolder(view)
            view.tag = holder
        }

        holder.bind(getItem(position))
        return view
    }

    private class DayViewHolder(rowView: View?) {
        private val titleView = rowView?.findViewById<TextView>(R.id.day_title)
        private val dateView = rowView?.findViewById<TextView>(R.id.day_date)

        fun bind(date: Date) {
            // Either view may be absent from the layout, and binding then skips it.
            titleView?.let {
                it.text = date.formattedString("EEEE", TimeZone.getDefault())
            }
            dateView?.let {
                it.text = date.formattedString("dd MMMM", TimeZone.getDefault())
            }
        }
    }
}
