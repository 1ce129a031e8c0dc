/*
 * Volume preference kept as an integer step from 0 to 10 and shown in its row as a percentage.
 * VolumePreferenceFragment reads getVolume to preset its seek bar, then calls setVolume and
 * updateValueView on confirm. onSetInitialValue loads the stored value.
 */
package com.velbenia.contaponto.view.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.PreferenceViewHolder
import com.velbenia.contaponto.R

class VolumePreference: DialogPreference {
    /**
     * Set only in onBindViewHolder, so updateValueView needs the row to be bound first.
     */
    private lateinit var valueView: TextView
    private var volume = 0

    constructor(context: Context?) : super(context) {
        initLayouts()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initLayouts()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayouts()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initLayouts()
    }

    // Volume goes from 0 to 10, shown as a percentage
    private fun formatVolume(volume: Int): String {
        // Integer arithmetic makes each step worth 10 percent; for example, 7 gives 700/10, shown
        // as "70%". The range is not checked here.
        return ((volume * 100)/10).toString() + "%"
    }

    private fun initLayouts() {
        dialogLayoutResource = R.layout.volume_pref_dialog
        widgetLayoutResource = R.layout.volume_pref_widget
    }

    fun getVolume(): Int {
        return volume
    }

    fun updateValueView() {
        valueView.text = formatVolume(volume)
    }

    override fun onGetDefaultValue(typedArray: TypedArray, index:Int): Any? {
        // Full volume, 10, is the default when the XML gives none.
        return typedArray.getInteger(index, 10)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        valueView = holder.findViewById(R.id.text) as TextView
        updateValueView()
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Ignores defaultValue, so an unset key always loads as 10, whatever the XML default says.
        setVolume(getPersistedInt(10))
    }

    fun setVolume(volume: Int) {
        this.volume = volume
        persistInt(volume)
    }
}
