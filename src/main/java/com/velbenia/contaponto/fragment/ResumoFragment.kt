/*
 * Shows a work-day summary for a date range: a list of days plus totals for day count, worked time
 * and balance, with the balance coloured by its sign. The range comes from the arguments set by
 * newInstance, or defaults to the current month. Two switch options flip boolean fields, store
 * them in the default shared preferences and reload. Each reload, including the one on every
 * onResume, builds a PeriodSummary on a background dispatcher and hands it to the main thread to
 * fill the adapter and text views. Tapping a row opens ResumoDiaActivity for that day.
 */
package com.velbenia.contaponto.fragment

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbenia.contaponto.R
import com.velbenia.contaponto.mapping.ResumoJornadaService
import com.velbenia.contaponto.model2.PeriodSummary
import com.velbenia.contaponto.model2.WorkDay
import com.velbenia.contaponto.view.activity.ResumoDiaActivity
import com.velbenia.contaponto.adapter.JornadaSummaryAdapter
import com.velbenia.contaponto.view.custom.SwitchOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate

class ResumoFragment : Fragment(), JornadaSummaryAdapter.ItemClickListener {
    private val resumoPeriodoMapper by lazy { ResumoJornadaService() }
    private lateinit var adapter: JornadaSummaryAdapter
    private lateinit var esconderHojeOption: SwitchOption
    private lateinit var apenasMarcadosOption: SwitchOption
    private lateinit var diasView: TextView
    private lateinit var tempoView: TextView
    private lateinit var saldoView: TextView

    private var esconderHoje = false
    private var apenasMarcados = false
    private lateinit var dataInicio: LocalDate
    private lateinit var dataFim: LocalDate

    companion object {
        /**
         * The dates are stored as ISO strings under "inicio" and "fim", which onCreate turns back
         * into dates with LocalDate.parse, so the keys in both places must match.
         */
        fun newInstance(dataInicio: LocalDate, dataFim: LocalDate) = ResumoFragment().apply {
            arguments = Bundle().apply {
                putString("inicio", dataInicio.toString())
                putString("fim", dataFim.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Both flags are read here, before onCreateView, so the switches can be set to the stored
        // state when the view is built.
        apenasMarcados = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(getString(R.string.pref_apenas_marcados), false)
        esconderHoje = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(getString(R.string.pref_esconder_hoje), false)

        arguments?.let {
            dataInicio = LocalDate.parse(it.getString("inicio"))
            dataFim = LocalDate.parse(it.getString("fim"))
        } ?: run {
            // Without arguments, show the current month
            dataInicio = LocalDate.now().withDayOfMonth(1)
            // dayOfMonth().maximumValue is the length of the month, so a 30-day month gives the
            // range day 1 to day 30.
            dataFim = dataInicio.withDayOfMonth(dataInicio.dayOfMonth().maximumValue)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_resumo, container, false)
        val list: RecyclerView = v.findViewById(R.id.re_lista)
        list.layoutManager = LinearLayoutManager(context)
        list.setHasFixedSize(false)
        list.isNestedScrollingEnabled = false
        adapter = JornadaSummaryAdapter(this)
        list.adapter = adapter

        diasView = v.findViewById(R.id.re_dias)
        tempoView = v.findViewById(R.id.re_tempo)
        saldoView = v.findViewById(R.id.re_saldo)

        apenasMarcadosOption = v.findViewById(R.id.re_apenas_marcados)
        // This runs before the listener below is attached, so restoring the stored state cannot
        // call toggleApenasMarcados.
        apenasMarcadosOption.setChecked(apenasMarcados)
        apenasMarcadosOption.setOnCheckedChangeListener { _, _ -> toggleApenasMarcados() }

        esconderHojeOption = v.findViewById(R.id.re_esconder_hoje)
        esconderHojeOption.setChecked(esconderHoje)
        esconderHojeOption.setOnCheckedChangeListener { _, _ -> toggleEsconderHoje() }

        return v
    }

    private fun toggleApenasMarcados() {
        // The field is flipped instead of being read from the switch, so it stays correct only
        // while each check change produces exactly one call here.
        apenasMarcados = !apenasMarcados
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(getString(R.string.pref_apenas_marcados), apenasMarcados)
            .apply()
        atualizaRegistros()
    }

    private fun toggleEsconderHoje() {
        esconderHoje = !esconderHoje
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(getString(R.string.pref_esconder_hoje), esconderHoje)
            .apply()
        atualizaRegistros()
    }

    /**
     * Launched in lifecycleScope on Dispatchers.Default, so building the summary stays off the
     * main thread and is cancelled with the fragment's lifecycle; context!! throws if the fragment
     * is detached when the coroutine starts.
     */
    private fun atualizaRegistros() = lifecycleScope.launch(Dispatchers.Default) {
        val periodo = resumoPeriodoMapper.buildPeriodSummary(
            context!!,
            dataInicio,
            dataFim,
        )
        atualizaView(periodo)
    }

    private suspend fun atualizaView(periodo: PeriodSummary) {
        withContext(Dispatchers.Main) {
            // The fragment may have been detached while the summary was built; this check guards
            // the context!! calls and view updates below.
            if (!isAdded) return@withContext
            adapter.setItems(periodo.days)
            val cor = if (periodo.isPositiveBalance()) {
                ContextCompat.getColor(context!!, R.color.saldo_valor)
            } else {
                ContextCompat.getColor(context!!, R.color.saldo_negativo)
            }
            // The day count is the size of the same list given to the adapter, so the two always
            // agree.
            diasView.text = periodo.days.size.toString()
            tempoView.text = periodo.formatWorkedTime()
            saldoView.text = periodo.formatBalance()
            saldoView.setTextColor(cor)
        }
    }

    override fun onItemClick(position: Int) {
        // The cast requires every adapter item to be a WorkDay; position is the clicked row's
        // index in the adapter.
        val dia = adapter.getItem(position) as WorkDay
        val i = Intent(context, ResumoDiaActivity::class.java)
        // ResumoDiaActivity receives the day as an ISO date string under the "data" key.
        i.putExtra("data", dia.date.toString())
        startActivity(i)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list and totals after returning from
        // ResumoDiaActivity or another screen.
        atualizaRegistros()
    }
}
