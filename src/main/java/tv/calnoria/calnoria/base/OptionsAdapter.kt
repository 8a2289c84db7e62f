/*
 * Fills a list view with Option rows built from a given layout, showing each title and its
 * checkbox state. getView reuses recycled rows and keeps a ViewHolder in each row's tag, so view
 * lookups happen once per inflated row.
 */
package tv.calnoria.calnoria.base

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import tv.calnoria.calnoria.R

/**
 * Generic adapter for option items in a list view.
 */
class OptionsAdapter(
  context: Context,
  val resource: Int,
  options: List<Option>)
  : ArrayAdapter<Option>(context, resource, options) {

  /**
   * Only rows inflated here carry a ViewHolder tag, so convertView must come from this adapter.
   */
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val view: View
    val holder: ViewHolder

    if (convertView != null) {
      view = convertView
      holder = view.tag as ViewHolder
    } else {
      view = LayoutInflater.from(context).inflate(resource, parent, false)
      holder = ViewHolder(view)
      view.tag = holder
    }

    holder.bind(getItem(position))
    return view
  }

  /**
   * The row layout must contain option_title and option_checkbox views.
   */
  inner class ViewHolder(val view: View) {
    private val titleView: TextView = view.findViewById(R.id.option_title)
    private val checkBox: CheckBox = view.findViewById<AppCompatCheckBox>(R.id.option_checkbox)

    fun bind(option: Option) {
      titleView.text = option.title
      checkBox.isChecked = option.isChecked
    }

    fun setChecked(isChecked: Boolean) {
      checkBox.isChecked = isChecked
    }
  }
}
