/*
 * Records a time punch when the widget opens this activity, either at the current time or at a
 * time picked in a dialog, and reports the result in a centered custom toast. onCreate reads a
 * preference to choose the path. Both paths end in registrarHorario, which calls RegistrarPonto
 * off the main thread and then finishes the activity. Success and failure each build a message
 * view through createMessageView and hand it to showToast on the main dispatcher, because views
 * and toasts must be touched there.
 */
package com.velbenia.contaponto.view.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.velbenia.contaponto.R
import com.velbenia.contaponto.horario.usecase.RegistrarPonto
import com.velbenia.contaponto.util2.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import org.joda.time.LocalTime

class WidgetActivity : AppCompatActivity() {

    /**
     * Inflates widget_msg with no parent and tints the icon wrapper, sets the icon and sets the
     * text. A null message leaves the text empty.
     */
    private fun createMessageView(color: Int, icon: Drawable?, message: String?): View {
        val msgView = layoutInflater.inflate(R.layout.widget_msg, null)

        val wrapper = msgView.findViewById<View>(R.id.img_wrapper)
        wrapper.setBackgroundColor(color)

        val img = msgView.findViewById<View>(R.id.img) as ImageView
        img.setImageDrawable(icon)

        val txt = msgView.findViewById<View>(R.id.text) as TextView
        txt.text = message
        return msgView
    }

    /**
     * Failure path: uses the error color and the exclamation icon with the exception's message,
     * which may be null.
     */
    private fun showError(ex: Exception) = lifecycleScope.launch(Dispatchers.Main) {
        val color = ContextCompat.getColor(this@WidgetActivity, R.color.wi_img_bg_error)
        val icon = ContextCompat.getDrawable(this@WidgetActivity, R.drawable.ic_exclamation_white_36dp)
        val view = createMessageView(color, icon, ex.message)
        showToast(view)
    }

    /**
     * Success path: same layout as showError, but with the ok color and the check icon.
     */
    private fun showMessage(message: String) = lifecycleScope.launch(Dispatchers.Main) {
        val color = ContextCompat.getColor(this@WidgetActivity, R.color.wi_img_bg_ok)
        val icon = ContextCompat.getDrawable(this@WidgetActivity, R.drawable.ic_check_white_36dp)
        val view = createMessageView(color, icon, message)
        showToast(view)
    }

    /**
     * Runs on IO on lifecycleScope and finishes the activity only when the punch is done, so
     * destroying it cancels neither the punch nor its message.
     */
    private fun registrarHorario(timePunch: LocalTime) = lifecycleScope.launch(Dispatchers.IO) {
        try {
            val h = RegistrarPonto()
            val message = h.registrarPonto(this@WidgetActivity, LocalDate.now(), timePunch)
            // A null result means there is nothing to announce, so no toast is shown, but the
            // activity still finishes below.
            if (message != null) {
                showMessage(message)
            }
        } catch (ex: Exception) {
            // Every exception from the use case ends up here, so the finish below is reached on
            // both success and failure.
            showError(ex)
        }
        // finish must run on the main thread. It is reached after a message, an error or no result
        // at all.
        withContext(Dispatchers.Main) { finish() }
    }

    private fun showToast(view: View) {
        val toast = Toast(this)
        // Shows the toast in the middle of the screen with no offset, instead of the default
        // position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.view = view
        toast.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the preference is off, the punch is taken at the current time with no UI and the
        // activity closes once it is done.
        if (Preferences.isWidgetPickTime(this)) {
            setContentView(R.layout.widget_dialog)
            // Touching outside the dialog closes the activity without registering a punch.
            setFinishOnTouchOutside(true)

            val now = LocalTime.now()
            val timePicker = findViewById<TimePicker>(R.id.time_picker)
            timePicker.setIs24HourView(true)
            // Presets the picker to the current hour and minute in 24-hour form.
            timePicker.currentHour = now.hourOfDay
            timePicker.currentMinute = now.minuteOfHour

            val btnMarcar = findViewById<ImageButton>(R.id.marcar)
            btnMarcar.setOnClickListener {
                // Starts from the tap time, so seconds and milliseconds come from the clock while
                // hour and minute come from the picker. For example, a picker set to 08:30 and a
                // tap at 09:12:45.300 give 08:30:45.300.
                val selectedTime = LocalTime.now().let {
                    it.withHourOfDay(timePicker.currentHour).withMinuteOfHour(timePicker.currentMinute)
                }
                registrarHorario(selectedTime)
            }
        } else {
            val now = LocalTime.now()
            registrarHorario(now)
        }
    }
}
