/*
 * Shows the preference screen from XML inside MainActivity. For its custom preference types it
 * opens the app's own dialog fragments instead of the default preference dialogs.
 */
package com.velbenia.contaponto.view.preference

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.velbenia.contaponto.R
import com.velbenia.contaponto.view.activity.MainActivity

/**
 * Settings screen: the lunch alarm and widget preferences, edited with the app's own dialogs.
 */
class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onResume() {
        // The toolbar belongs to the activity, so the title is set again on each resume.
        super.onResume()
        (activity as MainActivity).setToolbarTitle(getString(R.string.nav_configuracoes))
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        val dialog = when (preference) {
            is BetterNumberPreference -> BetterNumberPreferenceFragment.newInstance(preference.key)
            is BetterTimePreference -> BetterTimePreferenceFragment.newInstance(preference.key)
            is VolumePreference -> VolumePreferenceFragment.newInstance(preference.key)
            else -> null
        }
        // Types without a custom dialog keep the library's default handling.
        if (dialog == null) {
            super.onDisplayPreferenceDialog(preference)
            return
        }
        // Links the dialog back to this fragment so it can find the fragment that opened it.
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, DIALOG_TAG)
    }

    companion object {
        const val DIALOG_TAG = "settings_dialog"
    }
}
