/*
 * Shows one row per weekday work-schedule setting (ConfigJornada): the day name, a switch for
 * whether the day has working hours, a break checkbox, and three durations stored as minutes and
 * printed as HH:mm. The adapter changes no data itself. Each tap is passed to
 * JornadaConfigListener together with the ConfigJornada currently bound to that row. When the day
 * has no working hours, the break checkbox and the three duration labels are disabled.
 */
package com.velbenia.contaponto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.util2.DateFormats;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JornadaConfigAdapter extends ItemListAdapter<ConfigJornada, JornadaConfigAdapter.JornadaConfigViewHolder> {

    private JornadaConfigListener listener;

    public JornadaConfigAdapter(JornadaConfigListener jornadaConfigListener) {
        this.listener = jornadaConfigListener;
    }

    @Override
    public JornadaConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_config_jornada, parent, false);
        return new JornadaConfigViewHolder(v);
    }

    @Override
    public void bind(JornadaConfigViewHolder vh, ConfigJornada config) {
        // Stored on the holder because the click lambdas read this field at tap time; rebinding a
        // recycled holder redirects its taps to the new item.
        vh.jornada = config;

        // Moves today's date to the configured weekday only to obtain a name for it. In Joda
        // numbering 1 is Monday and 7 is Sunday, and a value outside 1..7 throws.
        LocalDate date = LocalDate.now().withDayOfWeek(config.readDiaDaSemana());
        // EEEE prints the full day name in the default locale.
        DateTimeFormatter dayFormat = DateTimeFormat.forPattern("EEEE");

        // Minutes become hours and minutes: 480 prints as 08:00, 60 as 01:00 and 0 as 00:00.
        Period cargaHoraria = Period.minutes(config.readCargaHoraria())
                .normalizedStandard(PeriodType.time());
        Period tempoIntervalo = Period.minutes(config.readTempoIntervalo())
                .normalizedStandard(PeriodType.time());
        Period tempoAlmoco = Period.minutes(config.readHoraIntervalo())
                .normalizedStandard(PeriodType.time());

        vh.workdaySwitch.setChecked(config.hasCargaHoraria());
        vh.breakCheckBox.setChecked(config.hasTempoIntervalo());

        vh.dayLabel.setText(dayFormat.print(date));
        vh.scheduleLabel.setText(DateFormats.INSTANCE.getDurationFormat().print(cargaHoraria));
        vh.durationLabel.setText(DateFormats.INSTANCE.getDurationFormat().print(tempoIntervalo));
        vh.breakLabel.setText(DateFormats.INSTANCE.getDurationFormat().print(tempoAlmoco));

        // Only the enabled state follows hasCargaHoraria, and the values are printed either way.
        // The workday switch stays enabled so the day can be turned back on.
        vh.breakCheckBox.setEnabled(config.hasCargaHoraria());
        vh.scheduleLabel.setEnabled(config.hasCargaHoraria());
        vh.durationLabel.setEnabled(config.hasCargaHoraria());
        vh.breakLabel.setEnabled(config.hasCargaHoraria());
    }

    /**
     * An inner class rather than a static one, because the lambdas below reach the adapter's
     * listener field.
     */
    class JornadaConfigViewHolder extends RecyclerView.ViewHolder {

        ConfigJornada jornada;
        TextView dayLabel;
        Switch workdaySwitch;
        TextView scheduleLabel;
        CheckBox breakCheckBox;
        TextView durationLabel;
        TextView breakLabel;
        View scheduleRow;
        View durationRow;
        View breakRow;


        JornadaConfigViewHolder(View v) {
            super(v);

            this.dayLabel = v.findViewById(R.id.ch_dia_semana);
            this.workdaySwitch = v.findViewById(R.id.ch_tem_expediente);
            this.scheduleLabel = v.findViewById(R.id.ch_horario_value);
            this.breakCheckBox = v.findViewById(R.id.ch_tem_intervalo);
            this.durationLabel = v.findViewById(R.id.ch_tempo_value);
            this.breakLabel = v.findViewById(R.id.ch_intervalo_value);
            this.scheduleRow = v.findViewById(R.id.ch_horario);
            this.durationRow = v.findViewById(R.id.ch_tempo);
            this.breakRow = v.findViewById(R.id.ch_intervalo);

            // These listeners only report the tap. The switch and checkbox flip their own checked
            // state, and bind resets both from the model on the next rebind.
            this.workdaySwitch.setOnClickListener(v1 -> listener.onWorkdayToggled(jornada));
            this.breakCheckBox.setOnClickListener(v1 -> listener.onBreakToggled(jornada));
            this.scheduleRow.setOnClickListener(v1 -> listener.onScheduleClicked(jornada));
            this.durationRow.setOnClickListener(v1 -> listener.onDurationClicked(jornada));
            this.breakRow.setOnClickListener(v1 -> listener.onBreakClicked(jornada));
        }
    }

    public interface JornadaConfigListener {

        void onWorkdayToggled(ConfigJornada config);

        void onBreakToggled(ConfigJornada config);

        void onScheduleClicked(ConfigJornada config);

        void onDurationClicked(ConfigJornada config);

        void onBreakClicked(ConfigJornada config);

    }

}
