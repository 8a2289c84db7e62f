/*
 * Shows the settings screen from R.xml.preferences and keeps two entries current: the account row,
 * rebuilt whenever an authentication Update event arrives, and the antenna row, whose summary
 * follows the stored antenna value. On tablets, opening a dialog preference instead loads
 * SettingsTransmissionTypeFragment into the detail pane and shows its title; on other devices the
 * default dialog opens. Both the preference listener and the event subscription are set up in
 * onCreatePreferences.
 */
package tv.calnoria.calnoria.settings

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.authentication.LoginFragment
import tv.calnoria.calnoria.authentication.UserManager
import tv.calnoria.calnoria.event.Event
import tv.calnoria.calnoria.event.EventBus

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)

        // Registering here lets onSharedPreferenceChanged react when
        // SettingsTransmissionTypeFragment writes the antenna key.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        updateUI()
        // Only Update actions refresh the account row; any other Authentication action is ignored.
        EventBus.default.subscribe(Event.Authentication::class.java, this) {
            when (it.action) {
                Event.Authentication.Action.Update -> updateUI()
                else -> {
                }
            }
        }

        findPreference("pref_key_version")!!.apply { title = "Version 2.0.9 (9)" }
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Open Preference in DetailFragment when in a tablet
        if (activity?.resources?.getBoolean(R.bool.isTablet)!!) {
            // Highlights the row at adapter position 3 while the detail pane is shown; the
            // position is fixed whichever preference was tapped.
            listView.findViewHolderForAdapterPosition(3)?.itemView?.isSelected = true

            // replace drops whatever fragment currently sits in detail_fragment.
            fragmentManager!!.beginTransaction()
                    .replace(R.id.detail_fragment, SettingsTransmissionTypeFragment())
                    .commit()

            activity?.findViewById<TextView>(R.id.dual_detail_title_view)?.apply {
                text = "TV Antenna"
                visibility = View.VISIBLE
            }
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the antenna key is handled; the summary falls back to the default value when
        // nothing is stored.
        if (key == resources.getString(R.string.antenna_selection_storage_key)) {
            val preference = findPreference(key)!!
            preference.summary = sharedPreferences!!.getString(key,
                    resources.getString(R.string.antenna_selection_default_value))
        }
    }

    private fun updateAccountUI(account: Preference) {
        // Each property asks a fresh UserManager for currentUser, so title and summary are
        // computed separately.
        account.title = if (UserManager().currentUser != null) "Logout" else "Login"
        account.summary = if (UserManager().currentUser != null)
            "${UserManager().currentUser?.profile?.givenName} ${UserManager().currentUser?.profile?.familyName}"
        else
            null

        // The branch is decided at click time by checking currentUser again, not by the title set
        // above; returning true marks the click handled.
        account.setOnPreferenceClickListener {
            if (UserManager().currentUser != null) {
                (this.activity as MainActivity).displayLogoutConfirmation()
            } else {
                (activity as? MainActivity)?.navigator?.navigateTo(LoginFragment.newInstance(),
                        transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            }
            true
        }
    }

    private fun updateUI() {
        // If the fragment has no activity, nothing is updated.
        activity?.runOnUiThread {
            findPreference("pref_key_account")?.also {
                updateAccountUI(it)
            }
        }
    }
}
