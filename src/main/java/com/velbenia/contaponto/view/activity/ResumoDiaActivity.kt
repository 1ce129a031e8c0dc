/*
 * Shows one day's registros. The date comes from a "data" string extra, or today if it is absent,
 * is formatted into the screen title and is passed to a RegistrosFragment added once under the tag
 * "registros". The floating button opens a time picker with reference 1. When a time is set,
 * onDialogTimeSet finds the fragment by that tag and hands it the chosen time.
 */
package com.velbenia.contaponto.view.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.codetroopers.betterpickers.timepicker.TimePickerBuilder
import com.codetroopers.betterpickers.timepicker.TimePickerDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velbenia.contaponto.R
import com.velbenia.contaponto.fragment.RegistrosFragment
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

class ResumoDiaActivity : AppCompatActivity(), TimePickerDialogFragment.TimePickerDialogHandler {

    private lateinit var mData: LocalDate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_resumo_dia)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)

        this.supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }

        val i = intent
        val extras = i.extras
        // The extra is parsed by LocalDate's string constructor, so it must be in a form Joda
        // accepts, such as year-month-day with dashes.
        mData = if (extras != null && extras.containsKey("data")) {
            LocalDate(extras.getString("data"))
        } else {
            LocalDate.now()
        }

        mData.apply {
            // The title is the full weekday name followed by dd/MM/yyyy, upper-cased; the weekday
            // name follows the device locale.
            val titleFormat = DateTimeFormat.forPattern("EEEE, dd/MM/yyyy")
            val dia = titleFormat.print(mData).toUpperCase()
            setTitle(dia)
        }

        findViewById<FloatingActionButton>(R.id.marcar)
                .setOnClickListener {
                    showTimePicker()
                }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it under the same tag, and adding it again would duplicate it.
        if (null == savedInstanceState) {
            supportFragmentManager.beginTransaction().apply {
                val f = RegistrosFragment.newInstance(mData)
                replace(R.id.registros, f, "registros")
                commit()
            }
        }
    }

    private fun showTimePicker() {
        TimePickerBuilder().apply {
            setFragmentManager(supportFragmentManager)
            setStyleResId(R.style.AppBetterPickersFragment)
            // Reference 1 is what onDialogTimeSet checks to recognise this picker's result.
            setReference(1)
            show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onDialogTimeSet(ref: Int, hour: Int, minute: Int) {

        // The time is built from hour and minute only, so seconds are zero.
        val horario = LocalTime(hour, minute)

        if (1 == ref) {
            // The tag matches the one used in onCreate; if no fragment is found, the chosen time
            // is dropped silently.
            val fragment = supportFragmentManager.findFragmentByTag("registros") as RegistrosFragment?

            if (null != fragment) {
                fragment.registrarHorario(horario)
            }

        }

    }

    companion object

}
