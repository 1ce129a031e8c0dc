package com.velbenia.contaponto.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.velbenia.contaponto.R;
import com.velbenia.contaponto.util2.DateFormats;
import com.velbenia.contaponto.view.activity.MainActivity;

import org.joda.time.LocalDate;

/**
 * Uma {@link Fragment} com o resumo de um período de tempo entre duas datas
 * definidas pelo usuário.
 */
public class PeriodSummaryFragment extends Fragment
        implements CalendarDatePickerDialogFragment.OnDateSetListener {

    // Data inicial do período a ser visualizado.
    private LocalDate startDate;
    // Data final do período a ser visualizado.
    private LocalDate endDate;

    // Listener da data inicial.
    private final View.OnClickListener pickStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CalendarDatePickerDialogFragment dialog = new CalendarDatePickerDialogFragment();
            dialog.setOnDateSetListener(PeriodSummaryFragment.this);
            // The month is passed minus 1 because the picker counts months from zero; onDateSet
            // adds the 1 back.
            dialog.setPreselectedDate(startDate.getYear(), startDate.getMonthOfYear() - 1, startDate.getDayOfMonth());
            dialog.setThemeCustom(R.style.AppBetterPickersRadial);
            // The tags "inicio" and "fim" tell onDateSet which end of the period was picked.
            dialog.show(getParentFragmentManager(), "inicio");
        }
    };

    // Listener da data final.
    private final View.OnClickListener pickEndListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CalendarDatePickerDialogFragment dialog = new CalendarDatePickerDialogFragment();
            dialog.setOnDateSetListener(PeriodSummaryFragment.this);
            dialog.setPreselectedDate(endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth());
            dialog.setThemeCustom(R.style.AppBetterPickersRadial);
            dialog.show(getParentFragmentManager(), "fim");
        }
    };

    /**
     * Atualiza as informações das duas datas informadas para o período
     * sendo exibido.
     */
    private void updateTitles() {
        TextView datePickerStart = (TextView) requireView().findViewById(R.id.rp_inicio);
        TextView datePickerEnd = (TextView) requireView().findViewById(R.id.rp_fim);

        datePickerStart.setText(DateFormats.INSTANCE.getDateFormat().print(startDate));
        datePickerEnd.setText(DateFormats.INSTANCE.getDateFormat().print(endDate));
    }

    /**
     * Reconfigura o período do {@link PeriodSummaryFragment} para o
     * período definido pelas duas datas informadas.
     */
    private void setPeriod(LocalDate startDate, LocalDate endDate) {
        this.startDate = startDate;
        this.endDate = endDate;

        // Atualiza as configurações do texto exibido para o período informado.
        updateTitles();
    }

    /**
     * Constrói uma nova instância de {@link PeriodSummaryFragment} a partir
     * das duas datas informadas para o período a ser utilizado.
     */
    public static PeriodSummaryFragment newInstance(LocalDate startDate, LocalDate endDate) {
        Bundle args = new Bundle();
        args.putString("inicio", startDate.toString());
        args.putString("fim", endDate.toString());
        PeriodSummaryFragment fragment = new PeriodSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resumo_periodo, container, false);

        View datePickerStart = view.findViewById(R.id.rp_inicio);
        View datePickerEnd = view.findViewById(R.id.rp_fim);

        datePickerStart.setOnClickListener(pickStartListener);
        datePickerEnd.setOnClickListener(pickEndListener);

        return view;
    }

    /**
     * Atualiza a informação da data inicial ou final após a mudança do
     * valor de uma delas e obrigatoriamente atualiza o resumo com o novo
     * período definido pelas datas.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // The picker's zero-based month becomes a 1-based LocalDate month.
        LocalDate newDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        if ("inicio".equals(dialog.getTag())) {
            // The choice is stored as milliseconds at the start of that day in the default time
            // zone, and only the changed end is written.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putLong(getString(R.string.pref_dtini_periodo), newDate.toDate().getTime()).apply();
            setPeriod(newDate, endDate);
        } else if ("fim".equals(dialog.getTag())) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putLong(getString(R.string.pref_dtfim_periodo), newDate.toDate().getTime()).apply();
            setPeriod(startDate, newDate);
        } else {
            // An answer from a dialog with any other tag changes nothing and does not reload the
            // summary.
            return;
        }

        // Atualizar o resumo com o novo período.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // This runs after setPeriod, so the summary uses the period that now includes the new
        // date.
        transaction.replace(R.id.resumo, ResumoFragment.Companion.newInstance(startDate, endDate));
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment reads the period it showed; a new one its arguments.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        // Both "inicio" and "fim" must be present and in ISO form whenever arguments are given.
        if (args != null) {
            startDate = LocalDate.parse(args.getString("inicio"));
            endDate = LocalDate.parse(args.getString("fim"));
        } else {
            // The default period runs from 1 January of the current year to today.
            endDate = LocalDate.now();
            startDate = endDate.withDayOfYear(1);
        }

        // Apenas na criação original do fragmento.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.resumo, ResumoFragment.Companion.newInstance(startDate, endDate));
            transaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("inicio", startDate.toString());
        outState.putString("fim", endDate.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Configurar o nome da tela na Toolbar.
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_resumo_periodo));

        // Atualiza o título na tela.
        updateTitles();
    }

}
