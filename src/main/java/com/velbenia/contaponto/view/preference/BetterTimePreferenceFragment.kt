/*
 * Dialog that edits a BetterTimePreference with an hours-and-minutes picker. The host creates it
 * through newInstance with the preference key. On confirm the picked hours and minutes become a
 * Period, the preference saves it as total minutes, and the row text is refreshed. On cancel
 * nothing changes.
 */
package com.velbenia.contaponto.view.preference

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.codetroopers.betterpickers.timepicker.TimePicker
import com.velbenia.contaponto.R
import org.joda.time.Period

class BetterTimePreferenceFragment: PreferenceDialogFragmentCompat() {
    private lateinit var betterTimePicker: TimePicker

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        betterTimePicker = view.findViewById<View>(R.id.time_picker) as TimePicker
        // The picker is themed here but not preset to the stored duration.
        betterTimePicker.setTheme(R.style.AppBetterPickersFragment)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val period =
                Period().withHours(betterTimePicker.hours).withMinutes(betterTimePicker.minutes)

            val preference = preference as BetterTimePreference
            preference.setPeriod(period)
            preference.updateTimeView()
        }
    }

    companion object {
        fun newInstance(key: String): BetterTimePreferenceFragment {
            val fragment = BetterTimePreferenceFragment()
            val args = Bundle()
            args.putString(ARG_KEY, key)
            fragment.arguments = args
            return fragment
        }
    }
}
