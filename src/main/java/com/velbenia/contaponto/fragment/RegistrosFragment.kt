/*
 * Shows and edits the time entries of a single day. onCreate fixes the day from the "data"
 * argument. onStart opens a Realm and an async query for Jornada rows on that day, and its change
 * listener drives atualizaLista. atualizaLista fills the adapter and computes the day summary on
 * Dispatchers.Default, and atualizaView then writes it to the three TextViews on the main thread.
 * Adapter callbacks and menus only launch use cases in the background, so the list changes only
 * when atualizaLista runs again. onStop detaches the listeners and closes the Realm, so mRealm and
 * mJornadaResults are usable only between onStart and onStop.
 */
package com.velbenia.contaponto.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.arch.core.util.Function
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.codetroopers.betterpickers.timepicker.TimePickerBuilder
import com.velbenia.contaponto.R
import com.velbenia.contaponto.dto.JornadaDTO
import com.velbenia.contaponto.mapping.HorarioMapper
import com.velbenia.contaponto.mapping.JornadaMapper
import com.velbenia.contaponto.mapping.ResumoJornadaMapper
import com.velbenia.contaponto.model.Jornada
import com.velbenia.contaponto.model2.WorkDay
import com.velbenia.contaponto.horario.usecase.AlterarStatus
import com.velbenia.contaponto.horario.usecase.ApagarHorario
import com.velbenia.contaponto.horario.usecase.EditarNota
import com.velbenia.contaponto.horario.usecase.LimparSaida
import com.velbenia.contaponto.horario.usecase.RegistrarPonto
import com.velbenia.contaponto.horario.usecase.SaidaComVirada
import com.velbenia.contaponto.horario.usecase.SaidaManual
import com.velbenia.contaponto.persistence.jornada.JornadaEditor
import com.velbenia.contaponto.adapter.HorarioAdapter
import com.velbenia.contaponto.util.DateUtilsKt
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import org.joda.time.LocalTime

class RegistrosFragment : Fragment(), HorarioAdapter.HorarioClickListener {

    /**
     * Last day mapped by atualizaLista; it is null until the first query result arrives, and
     * onPrepareOptionsMenu reads it for the holiday check state.
     */
    private var dayRecord: JornadaDTO? = null
    private lateinit var mData: LocalDate
    /**
     * Opened in onStart and closed in onStop; atualizaLista needs it open because it calls
     * copyFromRealm.
     */
    private lateinit var mRealm: Realm
    private lateinit var mAdapter: HorarioAdapter
    private lateinit var mJornadaResults: RealmResults<Jornada>
    /**
     * Assigned in onCreateOptionsMenu; onPrepareOptionsMenu assumes that has already run.
     */
    private lateinit var mFeriadoMenuItem: MenuItem

    private lateinit var mTempoView: TextView
    private lateinit var mSaldoView: TextView
    private lateinit var mSaidaView: TextView

    private val jornadaDTOMapper by lazy { JornadaMapper() }
    private val horarioDTOMapper by lazy { HorarioMapper() }
    /**
     * Declared as the androidx Function type, so the mapping is invoked through apply.
     */
    private val resumoJornadaMapper: Function<JornadaDTO, WorkDay> by lazy { ResumoJornadaMapper() }

    /**
     * Runs the summary mapping off the main thread; atualizaView switches back to Main before
     * touching views.
     */
    private fun updateSaldos(jornada: JornadaDTO) = lifecycleScope.launch(Dispatchers.Default) {
        val resumoJornada = resumoJornadaMapper.apply(jornada)
        atualizaView(resumoJornada)
    }

    suspend fun atualizaView(workDay: WorkDay) {
        withContext(Dispatchers.Main) {
            // The fragment may have been detached while the mapping ran; without this check
            // context!! below would throw.
            if (!isAdded) return@withContext
            val context = context!!
            // Picks the colour from the sign of the balance; a negative balance gets
            // saldo_negativo.
            val balanceColor = ContextCompat.getColor(
                context,
                if (workDay.isPositiveBalance()) R.color.saldo_valor else R.color.saldo_negativo
            )

            mTempoView.text = workDay.formatWorkedTime()
            mSaldoView.text = workDay.formatBalance()
            mSaidaView.text = workDay.formatExpectedExit()
            mSaldoView.setTextColor(balanceColor)
        }
    }

    private fun atualizaLista(jornadas: List<Jornada>) {
        // Only the last Jornada of the results is used; with no results jornada is null and the
        // code falls through to the empty-day defaults.
        val jornada = if (jornadas.isEmpty()) null else jornadas.last()
        // Orders by entrada, then by saida for ties, so two entries starting at the same time are
        // listed by their exit time.
        val horarios = jornada?.readHorarios()?.sort("entrada", Sort.ASCENDING, "saida", Sort.ASCENDING)
        // copyFromRealm gives unmanaged copies, so the mapped DTOs held by the adapter do not
        // depend on the live Realm objects.
        val horariosDTO = horarios?.let { mRealm.copyFromRealm(it) }?.map(horarioDTOMapper::map)
        // With no stored day the summary is built from a DTO for LocalDate.now(), not mData, with
        // the holiday flag false and a null third argument.
        val mapped = jornada?.let(jornadaDTOMapper::map) ?: JornadaDTO(LocalDate.now(), false, null)
        dayRecord = mapped

        // Receives null when there is no Jornada for the day.
        mAdapter.setItems(horariosDTO)
        updateSaldos(dayRecord!!)
    }

    /**
     * The toast shows the exception message, which may be null.
     */
    suspend fun showError(e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    suspend fun showMessage(message: String) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Records an entry at the current time for mData; a non-null result string from the use case
     * is shown as a toast, and any exception is reported the same way.
     */
    fun registrarHorario() = lifecycleScope.launch(Dispatchers.Default) {
        try {
            val context = context!!
            val result = RegistrarPonto().registrarPonto(context, mData, LocalTime.now())
            result?.let { showMessage(it) }
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * Same as the overload above, but with a caller-chosen time.
     */
    fun registrarHorario(time: LocalTime) = lifecycleScope.launch(Dispatchers.Default) {
        try {
            val context = context!!
            val result = RegistrarPonto().registrarPonto(context, mData, time)
            result?.let { showMessage(it) }
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * No result or error handling here; it only passes the id and the new text to EditarNota.
     */
    private fun updateNota(id: Int, nota: String) = lifecycleScope.launch(Dispatchers.Default) {
        EditarNota().alterarNota(id, nota)
    }

    /**
     * desconsiderar is the requested new ignored state, computed by the caller from the menu
     * check.
     */
    private fun ignorarHorario(id: Int, desconsiderar: Boolean) = lifecycleScope.launch(Dispatchers.Default) {
        try {
            val context = context!!
            val result = AlterarStatus().alterarStatus(context, id, desconsiderar)
            result?.let { showMessage(it) }
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * Builds a LocalTime from the picked hour and minute and passes it with mData to
     * SaidaManual.definirSaida.
     */
    private fun updateEntrada(id: Int, newHour: Int, newMinute: Int) = lifecycleScope.launch(Dispatchers.Default) {
        try {
            val context = context!!
            val result = SaidaManual().definirSaida(context, id, mData, LocalTime(newHour, newMinute))
            result?.let { showMessage(it) }
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * Like updateEntrada, but the picked time goes through SaidaComVirada.definirSaidaVirada.
     */
    private fun updateSaida(id: Int, newHour: Int, newMinute: Int) = lifecycleScope.launch(Dispatchers.Default) {
        try {
            val context = context!!
            val result = SaidaComVirada().definirSaidaVirada(context, id, mData, LocalTime(newHour, newMinute))
            result?.let { showMessage(it) }
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * Persists the holiday flag for mData; the menu check was already flipped by
     * onOptionsItemSelected.
     */
    private fun marcarFeriado(checked: Boolean) = lifecycleScope.launch(Dispatchers.Default) {
        JornadaEditor().updateDay(mData, checked)
    }

    private fun desmarcarSaida(id: Int) = lifecycleScope.launch(Dispatchers.Default) {
        try {
            val context = context!!
            val result = LimparSaida().limparSaida(context, id)
            result?.let { showMessage(it) }
        } catch (e: Exception) {
            showError(e)
        }
    }

    private fun removerHorario(id: Int) = lifecycleScope.launch(Dispatchers.Default) {
        try {
            val context = context!!
            val result = ApagarHorario().apagarHorario(context, id)
            result?.let { showMessage(it) }
        } catch (e: Exception) {
            showError(e)
        }
    }

    /**
     * The list is wrapped in other scrolling content, so nested scrolling is disabled and the size
     * is not fixed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_registros, container, false)
        val lista = view.findViewById<RecyclerView>(R.id.rg_lista)
        lista.layoutManager = LinearLayoutManager(context)
        lista.setHasFixedSize(false)
        lista.isNestedScrollingEnabled = false

        mAdapter = HorarioAdapter(context!!, this)
        lista.adapter = mAdapter
        mTempoView = view.findViewById(R.id.rg_tempo_dia)
        mSaldoView = view.findViewById(R.id.rg_saldo)
        mSaidaView = view.findViewById(R.id.rg_saida_prev)

        return view
    }

    /**
     * The row is looked up only when the picker returns, so position indexes whatever list the
     * adapter holds at that moment.
     */
    override fun onExitClicked(position: Int) {
        val timePickerDialog = TimePickerBuilder()
        timePickerDialog.setFragmentManager(childFragmentManager)
        timePickerDialog.setStyleResId(R.style.AppBetterPickersFragment)
        timePickerDialog.addTimePickerDialogHandler { _, newHour, newMinute ->
            val horario = mAdapter.getItem(position)
            updateSaida(horario.horarioId, newHour, newMinute)
        }
        timePickerDialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
        mFeriadoMenuItem = menu.findItem(R.id.rg_marcar_feriado)
    }

    override fun onOptionsClicked(v: View, position: Int) {
        val horarioRow by lazy { mAdapter.getItem(position) }
        val popupMenu = PopupMenu(context!!, v)
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.ho_desconsiderar -> {
                    // The check was set from isIgnorado, so its negation is the new state: an
                    // ignored entry shows as checked, and tapping it sends false.
                    ignorarHorario(horarioRow.horarioId, !it.isChecked)
                    true
                }

                R.id.ho_limpar_saida -> {
                    desmarcarSaida(horarioRow.horarioId)
                    true
                }

                // Deletion runs only after the user confirms in the dialog; cancel just dismisses
                // it.
                R.id.ho_deletar -> {
                    AlertDialog.Builder(context!!)
                        .setTitle(getString(R.string.ho_excluir_confirm_title))
                        .setMessage(getString(R.string.ho_excluir_confirm_message))
                        .setPositiveButton(getString(R.string.ho_excluir_confirm_button)) { dialog, _ ->
                            removerHorario(horarioRow.horarioId)
                            dialog.dismiss()
                        }
                        .setNegativeButton(getString(android.R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                        .show()
                    true
                }

                else -> false
            }
        }
        popupMenu.inflate(R.menu.menu_horario)
        // Reflects the row's current ignored state before the menu is shown.
        popupMenu.menu.findItem(R.id.ho_desconsiderar).isChecked = horarioRow.isIgnorado
        popupMenu.show()
    }

    /**
     * Mirrors onExitClicked, but sends the picked time to updateEntrada.
     */
    override fun onEntryClicked(position: Int) {
        val timePickerDialog = TimePickerBuilder()
        timePickerDialog.setFragmentManager(childFragmentManager)
        timePickerDialog.setStyleResId(R.style.AppBetterPickersFragment)
        timePickerDialog.addTimePickerDialogHandler { _, newHour, newMinute ->
            val horario = mAdapter.getItem(position)
            updateEntrada(horario.horarioId, newHour, newMinute)
        }
        timePickerDialog.show()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Unchecked until dayRecord has been loaded.
        mFeriadoMenuItem.isChecked = dayRecord?.isFeriado ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.rg_marcar_feriado -> {
                // Flips the check immediately, then stores it in the background; the next
                // onPrepareOptionsMenu resets it from dayRecord.
                item.isChecked = !item.isChecked
                marcarFeriado(item.isChecked)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onNoteClicked(position: Int) {
        val horario = mAdapter.getItem(position)
        val view = LayoutInflater.from(context).inflate(R.layout.input_dialog, null)
        val noteInput = view.findViewById<View>(R.id.text) as EditText
        noteInput.setText(horario.nota)
        // Places the cursor at the end of the existing note.
        noteInput.setSelection(noteInput.text.length)

        val context = context!!

        AlertDialog.Builder(context)
            .setTitle(getString(R.string.ho_nota))
            .setView(view)
            .setPositiveButton(getString(android.R.string.ok)) { _, _ ->
                updateNota(horario.horarioId, noteInput.text.toString())
            }
            .setNegativeButton(getString(android.R.string.cancel)) { dialog, _ -> dialog.cancel() }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Parses the ISO date string written by newInstance, for example "2020-03-05"; with no
        // argument the fragment shows today.
        mData = if (arguments != null && arguments!!.containsKey("data")) {
            LocalDate.parse(arguments!!.getString("data"))
        } else {
            LocalDate.now()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        mRealm = Realm.getDefaultInstance()
        // Matches the stored date against mData converted by localDateToUtc; findAllAsync returns
        // at once, and the listener fires when results are loaded and on later changes.
        mJornadaResults = mRealm.where(Jornada::class.java)
            .equalTo("data", DateUtilsKt.localDateToUtc(mData))
            .findAllAsync()

        mJornadaResults.addChangeListener { jornadaList, _ ->
            atualizaLista(jornadaList)
        }
    }

    override fun onStop() {
        super.onStop()
        // Listeners are removed before close so no callback reaches atualizaLista with a closed
        // Realm.
        mJornadaResults.removeAllChangeListeners()
        mRealm.removeAllChangeListeners()
        mRealm.close()
    }

    companion object {
        /**
         * Stores the date with toString so that onCreate can read it back with LocalDate.parse.
         */
        fun newInstance(localDate: LocalDate): RegistrosFragment {
            val args = Bundle()
            args.putString("data", localDate.toString())
            val fragment = RegistrosFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
