/*
 * Dialog that edits a VolumePreference with a seek bar of eleven positions, 0 to 10. It presets
 * the bar from the current value. On confirm it saves the bar's position and refreshes the row; on
 * cancel the old value stays.
 */
package com.velbenia.contaponto.view.preference

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.preference.PreferenceDialogFragmentCompat
import com.velbenia.contaponto.R

class VolumePreferenceFragment: PreferenceDialogFragmentCompat() {
    private lateinit var seekBar: SeekBar

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        val preference = preference as VolumePreference

        seekBar = view.findViewById<View>(R.id.seekbar) as SeekBar
        // Progress is set before the max, and the bar's default max of 100 already covers 0–10, so
        // the preset value is not clipped.
        seekBar.progress = preference.getVolume()
        seekBar.max = 10
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val preference = preference as VolumePreference
            // The bar's range keeps the saved value within the 0–10 steps that formatVolume
            // expects.
            preference.setVolume(seekBar.progress)
            preference.updateValueView()
        }
    }

    companion object {
        fun newInstance(key: String): VolumePreferenceFragment {
            val fragment = VolumePreferenceFragment()
            val args = Bundle()
            args.putString(ARG_KEY, key)
            fragment.arguments = args
            return fragment
        }
    }
}
