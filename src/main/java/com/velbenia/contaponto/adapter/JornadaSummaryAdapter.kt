/*
 * Fills list rows from WorkDay items, showing the two-digit day, the uppercased short weekday
 * name, the worked time, and the balance colored by its sign, along with holiday and note icons in
 * their active or inactive form. Each row is inflated once, and its JornadaViewHolder looks up the
 * child views a single time. The holder forwards row clicks to the ItemClickListener given to the
 * adapter, passing the holder's adapter position.
 */
package com.velbenia.contaponto.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velbenia.contaponto.R
import com.velbenia.contaponto.model2.WorkDay
import com.velbenia.contaponto.view.custom.TimeLabelPair
import java.util.Locale
import org.joda.time.format.DateTimeFormat

class JornadaSummaryAdapter(private val clickHandlers : ItemClickListener) : ItemListAdapter<WorkDay, JornadaSummaryAdapter.JornadaViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JornadaViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_resumo, parent, false)
        return JornadaViewHolder(view, clickHandlers)
    }

    override fun bind(viewHolder: JornadaViewHolder, resumoJornada: WorkDay) {
        // The pattern "dd" pads the day to two digits, so a date on the 5th shows "05".
        viewHolder.dayLabel.text = dayFormatter.print(resumoJornada.date)
        viewHolder.weekdayLabel.text = weekdayFormatter.print(resumoJornada.date).toUpperCase(Locale.getDefault())
        viewHolder.workedTimeLabel.setText(resumoJornada.formatWorkedTime())

        viewHolder.balanceLabel.setText(resumoJornada.formatBalance())
        // Any balance that isPositiveBalance rejects gets the negative color.
        val colorRes = if (resumoJornada.isPositiveBalance()) R.color.saldo_valor else R.color.saldo_negativo
        viewHolder.balanceLabel.setTextColor(ContextCompat.getColor(viewHolder.balanceLabel.context, colorRes))

        // Both icons get an image on every bind, so a recycled row never keeps the previous item's
        // state.
        viewHolder.holidayIcon.setImageResource(if (resumoJornada.isHoliday()) R.drawable.ic_holiday_active else R.drawable.ic_holiday_inactive)
        viewHolder.noteIcon.setImageResource(if (resumoJornada.hasNote()) R.drawable.ic_note_active else R.drawable.ic_note_inactive)
    }

    /**
     * Joda formatters are immutable, so one instance of each is shared by every bind call.
     */
    private val dayFormatter = DateTimeFormat.forPattern("dd")
    private val weekdayFormatter = DateTimeFormat.forPattern("EEE")

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    class JornadaViewHolder(v: View, private val clickHandlers : JornadaSummaryAdapter.ItemClickListener) : RecyclerView.ViewHolder(v) {
        val dayLabel: TextView = v.findViewById(R.id.li_per_diames)
        val weekdayLabel: TextView = v.findViewById(R.id.li_per_diasem)
        val workedTimeLabel: TimeLabelPair = v.findViewById(R.id.li_per_tempo_dia)
        val balanceLabel: TimeLabelPair = v.findViewById(R.id.li_per_saldo_dia)
        val noteIcon: ImageView = v.findViewById(R.id.li_per_tem_nota)
        val holidayIcon: ImageView = v.findViewById(R.id.li_per_is_feriado)

        init {
            // adapterPosition is read at click time and passed through unchanged; RecyclerView
            // gives NO_POSITION (-1) if the row has already been removed.
            v.setOnClickListener { clickHandlers.onItemClick(adapterPosition) }
        }
    }
}
