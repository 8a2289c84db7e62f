/*
 * Lists the antenna labels from settings_tv_antenna_keys and, on a tap, stores the entry at the
 * same index in settings_tv_antenna_values under the antenna storage key in default shared
 * preferences. The two arrays are paired by index, so they must match in length and order. Each
 * row marks itself checked in the list when its value equals the stored one, or the default if
 * none is stored.
 */
package tv.calnoria.calnoria.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.ListFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import tv.calnoria.calnoria.R

class SettingsTransmissionTypeFragment : ListFragment() {

    lateinit var sharedPreferences: SharedPreferences
    lateinit var antennaKeys: Array<String>
    lateinit var antennaValues: Array<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_transmission_type, container, false)
    }

    /**
     * The lateinit fields are filled before the adapter is attached, because the adapter reads
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        antennaKeys = resources.getStringArray(R.array.settings_tv_antenna_keys)
        antennaValues = resources.getStringArray(R.array.settings_tv_antenna_values)
        listAdapter = AntennaAdapter()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // apply commits in memory at once and writes to disk in the background.
        sharedPreferences.edit()
                .putString(activity!!.resources.getString(R.string.antenna_selection_storage_key), antennaValues[position])
                .apply()
    }

    private inner class AntennaAdapter : BaseAdapter() {

        /**
         * The count comes from the labels; antennaValues is indexed by the same position.
         */
        override fun getCount() = antennaKeys.size
        override fun getItem(position: Int) = antennaKeys[position]
        /**
         * The id is the label's hash, so two equal labels would share an id.
         */
        override fun getItemId(position: Int) = antennaKeys[position].hashCode().toLong()

        override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
            // A recycled row is reused; otherwise a new one is inflated.
            return (convertView ?: layoutInflater.inflate(R.layout.selectable_list_item, container, false))!!.apply {
                this.findViewById<TextView>(R.id.text_view)?.apply {
                    text = getItem(position)
                }

                // Read on every bind; if antennaValues[1] equals the stored value, binding
                // position 1 calls setItemChecked(1, true).
                val antenna = sharedPreferences.getString(activity!!.resources.getString(R.string.antenna_selection_storage_key), activity!!.resources.getString(R.string.antenna_selection_default_value))
                if (antennaValues[position] == antenna) {
                    // Non-matching rows are never unchecked here.
                    view!!.findViewById<ListView>(android.R.id.list).setItemChecked(position, true)
                }
            }
        }
    }
}
