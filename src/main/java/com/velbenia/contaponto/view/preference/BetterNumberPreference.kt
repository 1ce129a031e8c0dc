/*
 * Integer preference that is stored as an Int and shown in its preference row through a formatted
 * label. BetterNumberPreferenceFragment edits it: on confirm it calls setNumber and then
 * updateNumberView. onSetInitialValue loads the stored value. The row's text view is looked up
 * again each time the row is bound.
 */
package com.velbenia.contaponto.view.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.PreferenceViewHolder
import com.velbenia.contaponto.R

class BetterNumberPreference: DialogPreference {
    /**
     * Set only in onBindViewHolder, so updateNumberView must not run before the row has been
     * bound.
     */
    private lateinit var numberView: TextView
    private var numberValue: Int = 0

    constructor(context: Context) : super(context) {
        initLayouts()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayouts()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayouts()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initLayouts()
    }

    private fun initLayouts() {
        dialogLayoutResource = R.layout.betternumber_pref_dialog
        widgetLayoutResource = R.layout.betternumber_pref_widget
    }

    fun updateNumberView() {
        val label = context.getString(R.string.betternumber_value_label)
        // The label resource serves as a format string, with numberValue as its only argument.
        numberView.text = String.format(label, numberValue)
    }

    override fun onGetDefaultValue(typedArray: TypedArray, index:Int): Any? {
        // Reads the XML default as an integer, or 0 when none is given.
        return typedArray.getInteger(index, 0)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        numberView = holder.findViewById(R.id.time_view) as TextView
        updateNumberView()
    }

    /**
     * An unset key reads as the XML default, or 0 without one.
     */
    override fun onSetInitialValue(defaultValue: Any?) {
        setNumber(getPersistedInt(defaultValue as? Int ?: 0))
    }

    /**
     * Keeps the value in memory and writes it to storage, but does not redraw the row. Callers
     * follow this with updateNumberView.
     */
    fun setNumber(newNumber: Int) {
        numberValue = newNumber
        persistInt(newNumber)
    }

}
