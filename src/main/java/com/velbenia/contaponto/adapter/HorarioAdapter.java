/*
 * Renders time-clock entries (HorarioDTO) as list rows showing entry time, exit time and elapsed
 * duration, plus a note icon and a striped background for ignored entries. An entry with no exit
 * is treated as open: its exit time and duration are measured against the current time and drawn
 * with the open colors and captions. Taps on a row are forwarded through HorarioClickListener as
 * adapter positions, and the caller looks the item up. Rows are recycled, so bind sets every
 * visual property on both branches of each choice.
 */
package com.velbenia.contaponto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.dto.HorarioDTO;
import com.velbenia.contaponto.util2.DateFormats;
import com.velbenia.contaponto.view.custom.TimeLabelPair;

import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.base.AbstractPartial;

/**
 * bind is called from ItemListAdapter.onBindViewHolder with the item at that position, after the
 * list was supplied through setItems.
 */
public final class HorarioAdapter extends ItemListAdapter<HorarioDTO, HorarioAdapter.HorarioViewHolder> {

    /**
     * Used only to resolve colors and strings while binding.
     */
    private final Context context;
    private final HorarioClickListener clickHandlers;


    public HorarioAdapter(Context context, HorarioClickListener clickHandlers) {
        this.context = context;
        this.clickHandlers = clickHandlers;
    }

    @Override
    public HorarioViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the root's layout params are applied.
        View v = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.list_item_main, parentView, false);

        return new HorarioViewHolder(v, clickHandlers);
    }

    @Override
    public void bind(final HorarioViewHolder viewHolder, HorarioDTO horarioDTO) {
        AbstractPartial horarioEntrada = horarioDTO.getEntrada();

        // An open entry is measured up to now, but never before its start
        AbstractPartial horarioSaida = horarioDTO.getSaida();
        if (horarioDTO.getSaida() == null) {
            AbstractPartial agora = LocalDateTime.now();
            horarioSaida = agora.isBefore(horarioEntrada) ? horarioEntrada : agora;
        }

        // Counts whole minutes between the two times and splits them into hours and minutes with
        // no days field. For example, 135 minutes becomes 2h15m and prints as 02:15, and 1500
        // minutes becomes 25h and prints as 25:00. Because horarioSaida was clamped above, an open
        // entry never yields a negative duration.
        Period tempo = Minutes.minutesBetween(horarioEntrada, horarioSaida).toPeriod()
                .normalizedStandard(PeriodType.time());

        TimeLabelPair entryLabel = viewHolder.getEntryLabel();
        String entryLabelText = DateFormats.INSTANCE.getTimeFormat().withZoneUTC().print(horarioEntrada);
        entryLabel.setText(entryLabelText);

        TimeLabelPair exitLabel = viewHolder.getExitLabel();
        // For an open entry this prints the current time, since horarioSaida was replaced above.
        String exitLabelText = DateFormats.INSTANCE.getTimeFormat().withZoneUTC().print(horarioSaida);
        exitLabel.setText(exitLabelText);

        String exitLabelValue;
        // Open and closed entries differ here only in color and caption, because the time text was
        // already set from horarioSaida.
        if (horarioDTO.getSaida() == null) {
            exitLabel.setTextColor(getColor(R.color.horario_aberto));
            exitLabelValue = getString(R.string.ma_saida_aberta_label);
        } else {
            exitLabel.setTextColor(getColor(R.color.horario_fechado));
            exitLabelValue = getString(R.string.ma_saida_label);
        }
        exitLabel.setLabel(exitLabelValue);

        TimeLabelPair duractionLabel = viewHolder.getDurationLabel();
        String durationLabelText = DateFormats.INSTANCE.getDurationFormat().print(tempo);
        duractionLabel.setText(durationLabelText);

        String duractionLabelValue;
        if (horarioDTO.getSaida() == null) {
            duractionLabel.setTextColor(getColor(R.color.tempo_aberto));
            duractionLabelValue = getString(R.string.ma_tempo_aberto_label);
        } else {
            duractionLabel.setTextColor(getColor(R.color.tempo_fechado));
            duractionLabelValue = getString(R.string.ma_tempo_label);
        }
        duractionLabel.setLabel(duractionLabelValue);

        ImageView noteIcon = viewHolder.getNoteIcon();
        // An empty note counts as no note, so "" shows the inactive icon just as null does.
        noteIcon.setImageResource(horarioDTO.getNota() == null || horarioDTO.getNota().isEmpty() ?
                R.drawable.ic_note_inactive : R.drawable.ic_note_active);

        View container = viewHolder.getContainer();
        // Both branches must run because a recycled row may still carry the stripes of an ignored
        // entry it showed earlier. Color 0 is fully transparent.
        if (horarioDTO.isIgnorado()) {
            container.setBackgroundResource(R.drawable.stripes_bg);
        } else {
            container.setBackgroundColor(0);
        }
    }

    private int getColor(int id) {
        return ContextCompat.getColor(this.context, id);
    }

    private String getString(int id) { return this.context.getResources().getString(id); }


    /**
     * Looks up the row's child views once and wires their click listeners, so bind only updates
     * content.
     */
    public static final class HorarioViewHolder extends RecyclerView.ViewHolder {

        private final HorarioClickListener clickHandlers;
        private final TimeLabelPair entryLabel;
        private final TimeLabelPair exitLabel;
        private final TimeLabelPair durationLabel;
        private final ImageView noteIcon;
        private final View container;
        private final View noteContainer;
        private final View optionsContainer;


        public HorarioViewHolder(View v, HorarioClickListener clickHandlers) {
            super(v);

            this.clickHandlers = clickHandlers;

            this.entryLabel = v.findViewById(R.id.ma_entrada);

            this.exitLabel = v.findViewById(R.id.ma_saida);

            this.durationLabel = v.findViewById(R.id.ma_tempo);

            this.noteIcon = v.findViewById(R.id.ma_nota);

            this.container = v.findViewById(R.id.ma_container);

            this.noteContainer = v.findViewById(R.id.ma_nota_container);

            this.optionsContainer = v.findViewById(R.id.ma_opcoes_container);

            // getAdapterPosition is read at tap time rather than captured here, so a recycled
            // holder reports the item it currently shows. It can be RecyclerView.NO_POSITION while
            // an update is pending.
            this.entryLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Listeners receive the adapter position, not the item; the callback resolves
                    // the item itself.
                    clickHandlers.onEntryClicked(HorarioViewHolder.this.getAdapterPosition());
                }

            });

            this.exitLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    clickHandlers.onExitClicked(HorarioViewHolder.this.getAdapterPosition());
                }

            });

            this.noteContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    clickHandlers.onNoteClicked(HorarioViewHolder.this.getAdapterPosition());
                }

            });

            // Unlike the other callbacks, this one also receives the tapped options view.
            this.optionsContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    clickHandlers.onOptionsClicked(view, HorarioViewHolder.this.getAdapterPosition());
                }

            });
        }

        public final View getContainer() {
            return this.container;
        }

        public final TimeLabelPair getEntryLabel() {
            return this.entryLabel;
        }

        public final TimeLabelPair getExitLabel() {
            return this.exitLabel;
        }

        public final ImageView getNoteIcon() {
            return this.noteIcon;
        }

        public final TimeLabelPair getDurationLabel() {
            return this.durationLabel;
        }

    }


    /**
     * Receives row taps as adapter positions, which can be mapped back to items through
     * ItemListAdapter.getItem.
     */
    public interface HorarioClickListener {

        void onEntryClicked(int adapterPosition);

        void onExitClicked(int adapterPosition);

        void onNoteClicked(int adapterPosition);

        void onOptionsClicked(View view, int adapterPosition);

    }

}
