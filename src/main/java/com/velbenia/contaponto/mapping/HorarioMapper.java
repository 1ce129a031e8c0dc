/*
 * Converts a stored Horario into a HorarioDTO. Its entry and exit dates become LocalDateTime
 * values, and the worked minutes are derived only when an exit exists. The entry is never null in
 * the result, while the exit and minutes stay null for an open entry.
 */
package com.velbenia.contaponto.mapping;

import common.base.mapping.core.Mapper;

import com.velbenia.contaponto.dto.HorarioDTO;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.util.DateUtilsKt;

import java.util.Date;

import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;

public final class HorarioMapper implements Mapper<Horario, HorarioDTO> {

    @Override
    public HorarioDTO map(Horario horario) {
        // Converter Horario para HorarioDTO.
        int id = horario.readHorarioId();
        // If the entry date is missing, or the conversion returns null, it falls back to the
        // current local time, so the DTO always has a start.
        LocalDateTime entrada;
        Date entradaDate = horario.readEntrada();
        if (entradaDate != null) {
            entrada = DateUtilsKt.utcToLocalDateTime(entradaDate);
            if (entrada == null) {
                entrada = LocalDateTime.now();
            }
        } else {
            entrada = LocalDateTime.now();
        }

        LocalDateTime saida;
        Date saidaDate = horario.readSaida();
        if (saidaDate != null) {
            saida = DateUtilsKt.utcToLocalDateTime(saidaDate);
        } else {
            saida = null;
        }
        String nota = horario.readNota();
        boolean ignorado = horario.readIgnorado();
        HorarioDTO horarioDTO = new HorarioDTO(id, entrada, saida, nota, ignorado);

        // calcular o tempo apenas quando a saída estiver setada.
        if (saida != null) {
            Minutes minutos = Minutes.minutesBetween(horarioDTO.getEntrada(), saida);
            horarioDTO.setMinutos(minutos);
        } else {
            horarioDTO.setMinutos(null);
        }
        return horarioDTO;
    }
}
