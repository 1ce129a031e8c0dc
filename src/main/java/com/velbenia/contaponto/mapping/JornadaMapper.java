/*
 * Builds a JornadaDTO from a stored Jornada. Each Horario first goes through horarioMapper, then
 * the worked minutes are summed and stored, and only after that is the balance derived from that
 * total and the required hours found in the weekday map from settingsService. calculateBalance
 * reads getTotalMinutos, so setTotalMinutos must run first. A null list of entries leaves both the
 * total and the balance null.
 */
package com.velbenia.contaponto.mapping;

import common.base.mapping.core.Mapper;

import com.velbenia.contaponto.dao.ConfigJornadaDAO;
import com.velbenia.contaponto.repository.realm.RealmWeekdayRepository;
import com.velbenia.contaponto.dto.HorarioDTO;
import com.velbenia.contaponto.dto.JornadaDTO;
import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.util.DateUtilsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.Minutes;

public final class JornadaMapper implements Mapper<Jornada, JornadaDTO> {

    // SETTINGS SERVICE POR CAUSA DOS VALORES REFERENTES À CARGA HORÁRIA DE CADA
    // DIA DA SEMANA
    private final ConfigJornadaDAO settingsService;
    private final Mapper<Horario, HorarioDTO> horarioMapper;

    /**
     * The default wiring reads weekday settings from RealmWeekdayRepository and maps entries with
     * HorarioMapper; the second constructor lets both be supplied.
     */
    public JornadaMapper() {
        this(new RealmWeekdayRepository(), new HorarioMapper());
    }

    public JornadaMapper(ConfigJornadaDAO settingsService, Mapper<Horario, HorarioDTO> horarioMapper) {
        this.settingsService = settingsService;
        this.horarioMapper = horarioMapper;
    }

    /**
     * Sums getMinutos over the entries not marked ignorado. Joda's plus treats a null Minutes as
     * zero, so open entries add nothing. Example: entries of 120, null and an ignored 60 give 120.
     * A null list yields null rather than ZERO, while an empty list yields ZERO.
     */
    private Minutes calculateWorkedMinutes(JornadaDTO jornadaDTO) {
        List<HorarioDTO> horarios = jornadaDTO.getHorarios();
        Minutes minutosTrabalhados;
        if (horarios != null) {
            List<HorarioDTO> filteredHorarios = new ArrayList<>();
            for (HorarioDTO dto : horarios) {
                if (!dto.isIgnorado()) {
                    filteredHorarios.add(dto);
                }
            }
            minutosTrabalhados = Minutes.ZERO;
            for (HorarioDTO h : filteredHorarios) {
                minutosTrabalhados = minutosTrabalhados.plus(h.getMinutos());
            }
        } else {
            minutosTrabalhados = null;
        }

        return minutosTrabalhados;
    }

    /**
     * On a holiday the balance equals the worked total. Otherwise the day's cargaHoraria, looked
     * up by ISO day of week (1 is Monday), is subtracted, or nothing is subtracted when that
     * weekday has no config. Example: 500 worked minutes against 480 required gives 20.
     */
    private Minutes calculateBalance(final JornadaDTO jornadaDTO, Map<Integer, ? extends ConfigJornada> weekdayMap) {
        Minutes saldo = null;
        // se for feriado não precisamos aplicar a carga horária exigida
        if (jornadaDTO.isFeriado()) {
            Minutes totalMinutos = jornadaDTO.getTotalMinutos();
            if (totalMinutos != null) {
                saldo = totalMinutos.minus(0);
            }
        } else {
            // a carga horária é aplicada de acordo com o dia da semana
            Minutes totalMinutos = jornadaDTO.getTotalMinutos();
            if (totalMinutos != null) {
                ConfigJornada configJornada = weekdayMap.get(jornadaDTO.getData().getDayOfWeek());
                saldo = totalMinutos.minus(configJornada != null ? configJornada.readCargaHoraria() : 0);
            }
        }
        return saldo;
    }

    @Override
    public JornadaDTO map(Jornada jornada) {
        // converter banco de dados para o modelo utilizado no aplicativo
        Map<Integer, ConfigJornada> weekdayMap = settingsService.getWeekdayMap();
        LocalDate data = DateUtilsKt.utcToLocalDate(jornada.readData());
        boolean feriado = jornada.readFeriado();
        Iterable<Horario> horarios = jornada.readHorarios();
        List<HorarioDTO> horarioDTOs;
        if (horarios != null) {
            // Presizes the list to the source size when the source is a Collection, otherwise to
            // 10.
            horarioDTOs = new ArrayList<>(horarios instanceof Collection ? ((Collection<?>) horarios).size() : 10);
            for (Horario it : horarios) {
                horarioDTOs.add(horarioMapper.map(it));
            }
        } else {
            horarioDTOs = null;
        }
        JornadaDTO jornadaDTO = new JornadaDTO(data, feriado, horarioDTOs);
        Minutes totalMinutos = calculateWorkedMinutes(jornadaDTO);
        jornadaDTO.setTotalMinutos(totalMinutos);
        Minutes saldo = calculateBalance(jornadaDTO, weekdayMap);
        jornadaDTO.setSaldo(saldo);
        return jornadaDTO;
    }
}
