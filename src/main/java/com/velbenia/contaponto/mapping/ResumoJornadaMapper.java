/*
 * Summarises a JornadaDTO as a WorkDay. It looks up the weekday's required hours and break, then
 * walks the non-ignored entries in list order to total the worked time, find the latest timestamp
 * and project the expected exit. From these it derives the balance and flags open entries and
 * notes. The worked total is computed here rather than read from the DTO, and an entry without an
 * exit counts up to the current time. Both flag checks look at every entry, ignored ones included.
 */
package com.velbenia.contaponto.mapping;

import common.base.mapping.core.Mapper;

import com.velbenia.contaponto.dao.ConfigJornadaDAO;
import com.velbenia.contaponto.dto.HorarioDTO;
import com.velbenia.contaponto.dto.JornadaDTO;
import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.model2.WorkDay;
import com.velbenia.contaponto.repository.realm.RealmWeekdayRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.base.AbstractPartial;

/**
 * Converte {@link JornadaDTO} em {@link WorkDay}
 */
public final class ResumoJornadaMapper implements Mapper<JornadaDTO, WorkDay> {

    private final ConfigJornadaDAO configJornadaDAO;

    public ResumoJornadaMapper(ConfigJornadaDAO configJornadaDAO) {
        this.configJornadaDAO = configJornadaDAO;
    }

    public ResumoJornadaMapper() {
        this(new RealmWeekdayRepository());
    }

    /**
     * Returns true at the first entry whose saida is null; a null or empty list gives false.
     */
    private boolean hasOpenEntry(List<HorarioDTO> horarios) {
        boolean result;
        found: {
            if (horarios != null) {
                if ((horarios instanceof Collection) && horarios.isEmpty()) {
                    result = false;
                    break found;
                }

                Iterator<HorarioDTO> iterator = horarios.iterator();

                while (iterator.hasNext()) {
                    HorarioDTO horario = iterator.next();
                    if (horario.getSaida() == null) {
                        result = true;
                        break found;
                    }
                }
            }

            result = false;
        }

        return result;
    }

    /**
     * Returns true at the first entry with a non-empty nota; a null or empty list gives false.
     */
    private boolean hasNote(List<HorarioDTO> horarios) {
        boolean result;
        found: {
            if (horarios != null) {
                if ((horarios instanceof Collection) && horarios.isEmpty()) {
                    result = false;
                    break found;
                }

                Iterator<HorarioDTO> iterator = horarios.iterator();

                while (iterator.hasNext()) {
                    HorarioDTO horario = iterator.next();
                    CharSequence nota = horario.getNota();
                    if (nota != null && nota.length() > 0) {
                        result = true;
                        break found;
                    }
                }
            }

            result = false;
        }

        return result;
    }

    @Override
    public WorkDay map(JornadaDTO jornadaDTO) {
        // converter a jornada de trabalho em um resumo, exibindo informações da jornada de trabalho.
        ConfigJornada weekday = configJornadaDAO.getWeekdayMap().get(jornadaDTO.getData().getDayOfWeek());
        // se este dia da semana não tem uma jornada de trabalho configurada, a carga horária e o intervalo são zero.
        Minutes cargaHoraria;
        if (weekday != null) {
            cargaHoraria = Minutes.minutes(weekday.readCargaHoraria());
            if (cargaHoraria == null) {
                cargaHoraria = Minutes.ZERO;
            }
        } else {
            cargaHoraria = Minutes.ZERO;
        }

        Minutes tempoIntervalo;
        if (weekday != null) {
            tempoIntervalo = Minutes.minutes(weekday.readTempoIntervalo());
            if (tempoIntervalo == null) {
                tempoIntervalo = Minutes.ZERO;
            }
        } else {
            tempoIntervalo = Minutes.ZERO;
        }

        // Both start at midnight of the day, and a day with no counted entries keeps that value as
        // its exit and last update.
        LocalDateTime saida = jornadaDTO.getData().toLocalDateTime(LocalTime.MIDNIGHT);
        LocalDateTime ultimaAtualizacao = jornadaDTO.getData().toLocalDateTime(LocalTime.MIDNIGHT);
        Minutes totalMinutos = Minutes.ZERO;
        List<HorarioDTO> hs = jornadaDTO.getHorarios();
        int quantidadeMarcacoes = 0;
        if (hs != null) {
            List<HorarioDTO> horariosValidos = new ArrayList<>();
            for (HorarioDTO dto : hs) {
                if (!dto.isIgnorado()) {
                    horariosValidos.add(dto);
                }
            }

            for (HorarioDTO horario : horariosValidos) {
                quantidadeMarcacoes++;
                LocalDateTime horaFim = horario.getSaida();
                // Tracks the latest moment seen: the exit when it is later than the current value,
                // otherwise the entry when that is later.
                if (horaFim != null && horaFim.compareTo(ultimaAtualizacao) > 0) {
                    ultimaAtualizacao = horaFim;
                } else if (horario.getEntrada().compareTo(ultimaAtualizacao) > 0) {
                    ultimaAtualizacao = horario.getEntrada();
                }
                LocalDateTime horaIni = horario.getEntrada();
                AbstractPartial fim = horario.getSaida();
                if (fim == null) {
                    fim = LocalDateTime.now();
                }
                // Before this entry is added, the exit is projected as its start plus the required
                // minutes still missing. Example: with 480 required, 08:00 to 12:00 projects 16:00
                // and leaves a total of 240; a next entry at 13:00 then projects 13:00 + 480 − 240
                // = 17:00. Once the total reaches the requirement, later entries leave the
                // projection alone.
                if (!jornadaDTO.isFeriado() && totalMinutos.isLessThan(cargaHoraria)) {
                    saida = horaIni.plus(cargaHoraria).minus(totalMinutos);
                }

                // An entry whose end is not after its start adds nothing, so the total never
                // decreases.
                if (fim.isAfter(horaIni)) {
                    totalMinutos = totalMinutos.plus(Minutes.minutesBetween(horaIni, fim));
                }
            }
        }

        // Only a working day with exactly one counted entry gets tempoIntervalo added to the
        // projection. Example: one entry at 08:00, with 480 required and a 60 minute break, gives
        // 17:00.
        LocalDateTime saidaBd = (!jornadaDTO.isFeriado() && quantidadeMarcacoes == 1) ?
                saida.plus(tempoIntervalo) :
                saida;
        boolean pendencia = hasOpenEntry(jornadaDTO.getHorarios());
        boolean comNota = hasNote(jornadaDTO.getHorarios());
        // On a holiday the whole total is the balance. Otherwise 500 worked against 480 required
        // gives 20, and a day with no entries gives −480.
        Minutes saldo = jornadaDTO.isFeriado() ?
                totalMinutos :
                totalMinutos.minus(cargaHoraria);
        LocalDate dia = jornadaDTO.getData();
        boolean feriado = jornadaDTO.isFeriado();
        return new WorkDay(dia, totalMinutos, saldo, comNota, feriado, saidaBd, ultimaAtualizacao, pendencia);
    }
}
