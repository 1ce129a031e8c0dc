/*
 * Dialog that edits a BetterNumberPreference with a number picker limited to 0–60 and with no sign
 * or decimal input. The host creates it through newInstance with the preference key, which the
 * base dialog class uses to find the preference. On confirm the picked number is saved and the row
 * text is refreshed. On cancel nothing changes.
 */
package com.velbenia.contaponto.view.preference

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.codetroopers.betterpickers.numberpicker.NumberPicker
import com.velbenia.contaponto.R
import java.math.BigDecimal

class BetterNumberPreferenceFragment: PreferenceDialogFragmentCompat() {
    private lateinit var betterNumberPicker: NumberPicker

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        betterNumberPicker = view.findViewById(R.id.number_picker)
        betterNumberPicker.setTheme(R.style.AppBetterPickersFragment)
        // Limits input to 0–60, and the label names the unit as minutes.
        betterNumberPicker.setMin(BigDecimal.ZERO)
        betterNumberPicker.setMax(BigDecimal.valueOf(60L))
        betterNumberPicker.setPlusMinusVisibility(View.INVISIBLE)
        betterNumberPicker.setDecimalVisibility(View.INVISIBLE)
        betterNumberPicker.setLabelText(context?.getString(R.string.minutes_label_description))
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val preference = preference as BetterNumberPreference
            // number is a BigDecimal, and toInt drops any fraction. Decimal input is hidden above,
            // so whole numbers are expected.
            preference.setNumber(betterNumberPicker.number.toInt())
            preference.updateNumberView()
        }
    }

    companion object {
        /**
         * ARG_KEY is the argument name the base class reads to locate the preference being edited.
         */
        fun newInstance(key: String): BetterNumberPreferenceFragment {
            val fragment = BetterNumberPreferenceFragment()
            val args = Bundle()
            args.putString(ARG_KEY, key)
            fragment.arguments = args
            return fragment
        }
    }
}
