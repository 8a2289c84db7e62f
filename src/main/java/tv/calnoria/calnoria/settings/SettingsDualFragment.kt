/*
 * Inflates a layout with a settings slot and, on first creation only, fills that slot with a new
 * SettingsFragment through the child fragment manager.
 */
package tv.calnoria.calnoria.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.calnoria.calnoria.R

/**
 * The tablet settings screen: SettingsFragment beside the detail pane R.id.detail_fragment, where
 * SettingsFragment opens the antenna list.
 */
class SettingsDualFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_settings_dual, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager restores the earlier SettingsFragment, and
        // replacing it would swap in a fresh one.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.settings_fragment, SettingsFragment())
                .commit()
        }
    }
}
