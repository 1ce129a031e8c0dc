package com.velbenia.contaponto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.util2.DateFormats;
import com.velbenia.contaponto.view.activity.MainActivity;

import org.joda.time.LocalDate;

/**
 * Uma {@link Fragment} que contém um {@link ResumoFragment} com a informação
 * da semana definida pela data inicialmente informada.
 */
public class WeekSummaryFragment extends Fragment {

    // Data da semana para o qual está sendo exibido o resumo.
    private LocalDate date;

    // Listener do botão de navegação para a semana anterior.
    private final View.OnClickListener previousWeekListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any day of a week maps to the same week, so stepping seven days moves exactly one
            // week.
            LocalDate newDate = date.minusWeeks(1);
            loadSummary(newDate);
            setDate(newDate);
        }
    };

    // Listener do botão de navegação para a próxima semana.
    private final View.OnClickListener nextWeekListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalDate newDate = date.plusWeeks(1);
            loadSummary(newDate);
            setDate(newDate);
        }
    };

    /**
     * Atualiza os títulos da tela.
     */
    private void updateTitle() {
        TextView titleSemana = (TextView) requireView().findViewById(R.id.rs_semana);

        String period = getString(R.string.rs_periodo);

        // Weeks run Monday (1) to Sunday (7), so a Wednesday shows the Monday before it and the
        // Sunday after it.
        Object[] args = { DateFormats.INSTANCE.getDateFormat().print(date.withDayOfWeek(1)),
                DateFormats.INSTANCE.getDateFormat().print(date.withDayOfWeek(date.dayOfWeek().getMaximumValue())) };

        // The period string must hold two format slots, one for the first day and one for the
        // last.
        titleSemana.setText(String.format(period, args));
    }

    /**
     * Define a semana que está sendo exibida atualmente na tela.
     */
    private void setDate(LocalDate date) {
        this.date = date;
        // A partir da data definida, atualiza o texto da tela.
        updateTitle();
    }

    /**
     * Atualiza o {@link ResumoFragment} com o resumo informado.
     *
     * @param date Data contida na semana de referência.
     */
    private void loadSummary(LocalDate date) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The summary covers the whole Monday-to-Sunday week that contains the date, not a week
        // starting on the date itself.
        transaction.replace(R.id.resumo, ResumoFragment.Companion.newInstance(date.withDayOfWeek(1), date.withDayOfWeek(date.dayOfWeek().getMaximumValue())));
        transaction.commit();
    }

    /**
     * Constrói uma nova instância de {@link WeekSummaryFragment} para
     * a semana que contém a data definida.
     */
    public static WeekSummaryFragment newInstance(LocalDate date) {
        Bundle args = new Bundle();
        args.putString("data", date.toString());
        WeekSummaryFragment fragment = new WeekSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resumo_semana, container, false);

        View previousWeek = view.findViewById(R.id.rs_sem_anterior);
        View nextWeek = view.findViewById(R.id.rs_proxima_sem);

        previousWeek.setOnClickListener(previousWeekListener);
        nextWeek.setOnClickListener(nextWeekListener);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment reads the week it showed; a new one its argument.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        // A fragment created without the "data" argument shows the current week.
        if ((args != null) && args.containsKey("data")) {
            date = LocalDate.parse(args.getString("data"));
        } else {
            date = LocalDate.now();
        }

        // Apenas na criação original do fragmento.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.resumo, ResumoFragment.Companion.newInstance(date.withDayOfWeek(1), date.withDayOfWeek(date.dayOfWeek().getMaximumValue())));
            transaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data", date.toString());
    }

    @Override
    public void onResume() {
        // The toolbar title and week label are refreshed every time the screen comes back.
        super.onResume();
        // Configurar o nome da tela na Toolbar.
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_resumo_semana));

        // Atualiza o título na tela.
        updateTitle();
    }

}
