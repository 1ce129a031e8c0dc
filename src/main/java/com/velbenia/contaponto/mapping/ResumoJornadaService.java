/*
 * Builds a PeriodSummary by walking each date from dataInicio to dataFim inclusive. Each day's
 * stored Jornada is mapped to a JornadaDTO and then to a WorkDay, with an empty WorkDay for days
 * that have none. The days kept by the display preferences are collected while their worked time
 * and balance are summed. A start date after the end date yields an empty summary with zero
 * totals.
 */
package com.velbenia.contaponto.mapping;

import android.content.Context;
import android.preference.PreferenceManager;

import common.base.mapping.core.Mapper;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.dao.JornadaDAO;
import com.velbenia.contaponto.repository.realm.RealmWeekdayRepository;
import com.velbenia.contaponto.repository.realm.RealmWorkdayRepository;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.dto.JornadaDTO;
import com.velbenia.contaponto.model2.PeriodSummary;
import com.velbenia.contaponto.model2.WorkDay;

import io.realm.Realm;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.Minutes;

public final class ResumoJornadaService {

    private final JornadaDAO jornadaDAO;
    private final JornadaMapper jornadaDTOMapper;
    private final Mapper<JornadaDTO, WorkDay> resumoJornadaMapper;

    public ResumoJornadaService() {
        this(new RealmWorkdayRepository(), new JornadaMapper(), new ResumoJornadaMapper(new RealmWeekdayRepository()));
    }

    /**
     * Lets the repository and both mappers be supplied; the no-argument constructor wires the
     * Realm repositories and the default mappers.
     */
    public ResumoJornadaService(JornadaDAO jornadaDAO, JornadaMapper jornadaDTOMapper, Mapper<JornadaDTO, WorkDay> resumoJornadaMapper) {
        this.jornadaDAO = jornadaDAO;
        this.jornadaDTOMapper = jornadaDTOMapper;
        this.resumoJornadaMapper = resumoJornadaMapper;
    }

    public final PeriodSummary buildPeriodSummary(Context context, LocalDate dataInicio, LocalDate dataFim) {
        // a instância do Realm fica aberta durante todo o cálculo e é fechada ao final
        try (Realm realm = Realm.getDefaultInstance()) {
            Minutes tempoTotal = Minutes.ZERO;
            Minutes saldoTotal = Minutes.ZERO;
            ArrayList<WorkDay> workDays = new ArrayList<>();

            // ler as preferências de exibição

            boolean apenasMarcados = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_apenas_marcados), false);
            // With esconderHoje set, today and every later date are skipped, so they neither
            // appear nor count toward the totals. Today is read once before the loop.
            boolean esconderHoje = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_esconder_hoje), false);
            LocalDate today = LocalDate.now();

            for (LocalDate dataJornada = dataInicio; !dataJornada.isAfter(dataFim); dataJornada = dataJornada.plusDays(1)) {
                if (esconderHoje && (dataJornada.isEqual(today) || dataJornada.isAfter(today))) {
                    continue;
                }
                // A null Jornada leaves both the DTO and the WorkDay null, and the fallback below
                // replaces them.
                Jornada jornada = jornadaDAO.findJornada(dataJornada);
                JornadaDTO jornadaDto = null;
                if (jornada != null) {
                    jornadaDto = jornadaDTOMapper.map(jornada);
                }

                WorkDay workDay = null;
                if (jornadaDto != null) {
                    workDay = resumoJornadaMapper.map(jornadaDto);
                }
                // A day with no stored Jornada still gets a WorkDay, built through the overload that
                // leaves every argument after the date at its default.
                if (workDay == null) {
                    workDay = new WorkDay(dataJornada);
                }

                // With apenasMarcados set, only days with positive worked time are kept, and the
                // totals cover just those days, so the balance of a day with no worked time is
                // left out. Without it, every visited day is kept and summed.
                if (!apenasMarcados || workDay.getWorkedTime().isGreaterThan(Minutes.ZERO)) {
                    tempoTotal = tempoTotal.plus(workDay.getWorkedTime());
                    saldoTotal = saldoTotal.plus(workDay.getBalance());
                    workDays.add(workDay);
                }
            }

            return new PeriodSummary(tempoTotal, saldoTotal, workDays);
        }
    }
}
