/*
 * Duration preference that is stored as a total number of minutes and shown in its row through the
 * app's duration formatter. onSetInitialValue rebuilds the in-memory Period from the stored
 * minutes. setPeriod replaces it, and BetterTimePreferenceFragment calls setPeriod on confirm,
 * followed by updateTimeView.
 */
package com.velbenia.contaponto.view.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.PreferenceViewHolder
import com.velbenia.contaponto.R
import com.velbenia.contaponto.util2.DateFormats
import org.joda.time.Period

class BetterTimePreference(context: Context, attrs: AttributeSet):
    DialogPreference(context, attrs) {
    /**
     * Set only in onBindViewHolder, so updateTimeView needs the row to be bound first.
     */
    private lateinit var timeView: TextView
    private var period: Period = Period.ZERO

    init {
        initLayouts()
    }

    private fun initLayouts() {
        dialogLayoutResource = R.layout.bettertime_pref_dialog
        widgetLayoutResource = R.layout.bettertime_pref_widget
    }

    // Total minutes of the period, as persisted
    private fun toMinutes(period: Period): Int {
        // Normalizing first folds hours into the minute count, so 1 hour 30 minutes becomes 90.
        return period.normalizedStandard().toStandardMinutes().minutes
    }

    fun updateTimeView() {
        // A minutes-only Period such as 90 minutes normalizes to 1 hour 30 minutes before
        // printing, so stored minutes are displayed as hours and minutes.
        timeView.text = DateFormats.INSTANCE.durationFormat.print(period.normalizedStandard())
    }

    override fun onGetDefaultValue(typedArray: TypedArray, index:Int): Any? {
        // Reads the XML default as a minute count, or 0 when none is given.
        return typedArray.getInteger(index, 0)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        timeView = holder.findViewById(R.id.time_view) as TextView
        updateTimeView()
    }

    fun setPeriod(period: Period) {
        this.period = period
        persistInt(toMinutes(this.period))
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Turns the stored minutes into a minutes-only Period. An unset key falls back to the XML
        // default, or to 0.
        setPeriod(Period.minutes(getPersistedInt(defaultValue as? Int ?: 0)))
    }

}
