package com.velbenia.contaponto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.codetroopers.betterpickers.expirationpicker.ExpirationPickerBuilder;
import com.codetroopers.betterpickers.expirationpicker.ExpirationPickerDialogFragment;
import com.velbenia.contaponto.R;
import com.velbenia.contaponto.view.activity.MainActivity;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Uma {@link Fragment} que contém a informação de resumo de um determinado mês.
 */
public class MonthSummaryFragment extends Fragment
        implements ExpirationPickerDialogFragment.ExpirationPickerDialogHandler {

    // Data do mês para o qual está sendo exibido o resumo.
    private LocalDate date;

    // Listener do container da data.
    private final View.OnClickListener pickMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ExpirationPickerBuilder dialog = new ExpirationPickerBuilder();
            dialog.setFragmentManager(getParentFragmentManager());
            dialog.setStyleResId(R.style.AppBetterPickersFragment);
            dialog.setTargetFragment(MonthSummaryFragment.this);
            // The value 1 is the reference id that onDialogExpirationSet requires.
            dialog.setReference(1);
            // Years before 2000 are not meant to be chosen.
            dialog.setMinYear(2000);
            // LocalDate months already run from 1 to 12 here, so no offset is applied, unlike the
            // calendar picker.
            dialog.setMonthOfYear(date.getMonthOfYear());
            dialog.setYear(date.getYear());
            dialog.show();
        }
    };

    // Listener do botão de navegação para o mês anterior.
    private final View.OnClickListener previousMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The date is always the first of a month, so stepping by whole months keeps it on day
            // 1.
            LocalDate newDate = date.minusMonths(1);
            loadSummary(newDate);
            setDate(newDate);
        }
    };

    // Listener do botão de navegação para o mês seguinte.
    private final View.OnClickListener nextMonthListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalDate newDate = date.plusMonths(1);
            loadSummary(newDate);
            setDate(newDate);
        }
    };

    /**
     * Atualiza o título (mês) e subtítulo (ano) da tela.
     */
    private void updateTitles() {
        TextView titulo = (TextView) requireView().findViewById(R.id.rm_mesano_titulo);
        TextView subtitulo = (TextView) requireView().findViewById(R.id.rm_mesano_subtitulo);

        DateTimeFormatter titleFormatter = DateTimeFormat.forPattern("MMMM");
        DateTimeFormatter subtitleFormatter = DateTimeFormat.forPattern("yyyy");

        titulo.setText(titleFormatter.print(date).toUpperCase());
        subtitulo.setText(subtitleFormatter.print(date).toUpperCase());
    }

    /**
     * Define o mês que está sendo exibido atualmente na tela.
     */
    private void setDate(LocalDate date) {
        this.date = date;
        // A partir da data definida, atualiza o texto da tela.
        updateTitles();
    }

    /**
     * Atualiza o {@link ResumoFragment} com o resumo informado.
     *
     * @param date Primeira data do mês de referência.
     */
    private void loadSummary(LocalDate date) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The range runs from the given first day to the last day of that month, for example the
        // 1st to the 29th for a February in a leap year.
        transaction.replace(R.id.resumo, ResumoFragment.Companion.newInstance(date, date.withDayOfMonth(date.dayOfMonth().getMaximumValue())));
        transaction.commit();
    }

    /**
     * Constrói uma nova instância de {@link MonthSummaryFragment} com
     * o ano e mês informado.
     */
    public static MonthSummaryFragment newInstance(int year, int month) {
        Bundle args = new Bundle();
        args.putInt("ano", year);
        args.putInt("mes", month);
        MonthSummaryFragment fragment = new MonthSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resumo_mes, container, false);

        View dataContainer = view.findViewById(R.id.rm_mesano_container);
        View previousMonth = view.findViewById(R.id.rm_mes_anterior);
        View nextMonth = view.findViewById(R.id.rm_proximo_mes);

        dataContainer.setOnClickListener(pickMonthListener);
        previousMonth.setOnClickListener(previousMonthListener);
        nextMonth.setOnClickListener(nextMonthListener);

        return view;
    }

    /**
     * Atualiza o mês e ano sendo exibido na tela e atualiza o
     * {@link ResumoFragment} com o novo resumo.
     */
    @Override
    public void onDialogExpirationSet(int referenceMatchId, int year, int monthOfYear) {
        if (referenceMatchId == 1) {
            // Day 1 keeps the rule that the date is always the first of the month.
            LocalDate newDate = new LocalDate(year, monthOfYear, 1);
            loadSummary(newDate);
            setDate(newDate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment reads the month it showed; a new one its arguments.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            // The date is built from the year and month arguments and pinned to day 1.
            date = new LocalDate(args.getInt("ano"), args.getInt("mes"), 1);
        } else {
            // Without arguments the screen opens on the current month, pinned to day 1.
            date = LocalDate.now().withDayOfMonth(1);
        }

        // Apenas na criação original do fragmento.
        if (savedInstanceState == null) {
            loadSummary(date);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ano", date.getYear());
        outState.putInt("mes", date.getMonthOfYear());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Configurar o nome da tela na Toolbar.
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_resumo_mes));

        // Atualiza o título na tela.
        updateTitles();
    }

}
