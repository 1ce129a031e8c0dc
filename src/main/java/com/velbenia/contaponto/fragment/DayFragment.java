package com.velbenia.contaponto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.timepicker.TimePickerBuilder;
import com.codetroopers.betterpickers.timepicker.TimePickerDialogFragment;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.velbenia.contaponto.R;
import com.velbenia.contaponto.view.activity.MainActivity;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Uma {@link Fragment} que contém as {@link RegistrosFragment}s utilizadas para
 * mostrar e registrar as marcações de ponto de um dia e navegar para o registro
 * de outras datas.
 */
public class DayFragment extends Fragment
        implements CalendarDatePickerDialogFragment.OnDateSetListener,
        TimePickerDialogFragment.TimePickerDialogHandler {

    /*
     * O {@link FloatingActionMenu} que fica na tela para expandir a fim de
     * mostrar os {@link FloatingActionButton}s utilizados para marcar os
     * registros do dia;
     */
    FloatingActionMenu fabMenu;

    // Dia que está sendo visualizado.
    private LocalDate date;

    // Listener do container da data.
    private final View.OnClickListener pickDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CalendarDatePickerDialogFragment dialog = new CalendarDatePickerDialogFragment();
            dialog.setOnDateSetListener(DayFragment.this);
            // The picker takes months from zero while LocalDate counts from 1, so March (3) is
            // passed as 2; onDateSet adds the 1 back.
            dialog.setPreselectedDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
            dialog.setThemeCustom(R.style.AppBetterPickersRadial);
            // The tag "data" is what onDateSet checks before acting, so both must stay the same.
            dialog.show(getParentFragmentManager(), "data");
        }
    };

    // Listener do botão de navegação para o dia anterior.
    private final View.OnClickListener previousDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalDate newDate = date.minusDays(1);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            // The tag "registros" is how addRecordListener and onDialogTimeSet find this list
            // again; every place that installs the list must use the same tag.
            transaction.replace(R.id.registros, RegistrosFragment.Companion.newInstance(newDate), "registros");
            transaction.commit();

            // The date is updated after the list for the new day is installed, so the titles and
            // the list show the same day.
            setDate(newDate);
        }
    };

    // Listener do botão de navegação para o próximo dia.
    private final View.OnClickListener nextDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalDate newDate = date.plusDays(1);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.registros, RegistrosFragment.Companion.newInstance(newDate), "registros");
            transaction.commit();

            setDate(newDate);
        }
    };

    // Listener do FAB que leva para a marcação de um registro.
    private final View.OnClickListener pickTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Minimizar o FAB
            fabMenu.close(true);

            TimePickerBuilder dialog = new TimePickerBuilder();
            dialog.setFragmentManager(getParentFragmentManager());
            dialog.setStyleResId(R.style.AppBetterPickersFragment);
            dialog.setTargetFragment(DayFragment.this);
            // The value 1 is the reference id that onDialogTimeSet requires before it adds the
            // chosen time.
            dialog.setReference(1);
            dialog.show();
        }
    };

    // Listener do FAB que leva à marcação de um registro na data atual.
    private final View.OnClickListener addRecordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Minimizar o FAB
            fabMenu.close(true);

            // Adicionar um novo registro na lista de registros.
            RegistrosFragment registros = (RegistrosFragment) getChildFragmentManager().findFragmentByTag("registros");
            // There is no list under the tag until onCreate has installed one, so a missing list
            // is skipped.
            if (registros != null) {
                registros.registrarHorario();
            }
        }
    };

    /**
     * Atualiza o dia da semana e a data atualmente sendo exibida na
     * {@link DayFragment}.
     */
    private void updateTitles() {
        TextView titulo = (TextView) requireView().findViewById(R.id.ma_data_titulo);
        TextView subtitulo = (TextView) requireView().findViewById(R.id.ma_data_subtitulo);

        // Day names and month names follow the device locale, and upper-casing uses the default
        // locale.
        DateTimeFormatter titleFormatter = DateTimeFormat.forPattern("EEEE, dd");
        DateTimeFormatter subtitleFormatter = DateTimeFormat.forPattern("MMMM, yyyy");

        titulo.setText(titleFormatter.print(date).toUpperCase());
        subtitulo.setText(subtitleFormatter.print(date).toUpperCase());
    }

    /**
     * Define o dia que está sendo exibido atualmente na tela.
     */
    private void setDate(LocalDate date) {
        this.date = date;
        updateTitles();
    }

    /**
     * Construir uma nova instância de {@link DayFragment} com a data
     * inicialmente exibida na tela.
     */
    public static DayFragment newInstance(LocalDate date) {
        Bundle args = new Bundle();
        // The date is stored in its ISO text form, the form LocalDate.parse reads back in
        // onCreate.
        args.putString("data", date.toString());
        DayFragment fragment = new DayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fab_menu);

        View dataContainer = view.findViewById(R.id.ma_data_container);
        View previousDay = view.findViewById(R.id.ma_dia_anterior);
        View nextDay = view.findViewById(R.id.ma_proximo_dia);

        FloatingActionButton fabMainAction = (FloatingActionButton) view.findViewById(R.id.fab_marcar);
        FloatingActionButton fabPickTime = (FloatingActionButton) view.findViewById(R.id.fab_escolher);

        dataContainer.setOnClickListener(pickDateListener);
        previousDay.setOnClickListener(previousDayListener);
        nextDay.setOnClickListener(nextDayListener);

        fabMainAction.setOnClickListener(addRecordListener);
        fabPickTime.setOnClickListener(pickTimeListener);

        return view;
    }

    /**
     * Registra uma nova marcação na lista de registros do dia exibido.
     */
    @Override
    public void onDialogTimeSet(int referenceMatchId, int hourOfDay, int minuteOfHour) {
        LocalTime time = new LocalTime(hourOfDay, minuteOfHour);

        // Only answers to the time picker opened by pickTimeListener (id 1) add a record.
        if (referenceMatchId == 1) {
            // Encontrar o fragmento com a lista de registros do dia exibido.
            RegistrosFragment registros = (RegistrosFragment) getChildFragmentManager().findFragmentByTag("registros");
            if (registros != null) {
                registros.registrarHorario(time);
            }
        }
    }

    /**
     * Muda o dia sendo exibido atualmente na tela e atualiza o
     * {@link RegistrosFragment} com a lista de registros do dia selecionado.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // Months come back from the picker zero-based, so +1 turns 2 back into March (3).
        LocalDate newDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        if ("data".equals(dialog.getTag())) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.registros, RegistrosFragment.Companion.newInstance(newDate), "registros");
            transaction.commit();

            setDate(newDate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment reads the day it showed; a new one its argument.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        // A fragment created without this argument opens on today.
        if ((args != null) && args.containsKey("data")) {
            date = LocalDate.parse(args.getString("data"));
        } else {
            date = LocalDate.now();
        }

        // Apenas na criação original do fragmento.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.registros, RegistrosFragment.Companion.newInstance(date), "registros");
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
        // The toolbar and titles are refreshed every time the screen comes back, because another
        // screen may have changed the toolbar.
        super.onResume();
        // Configurar o nome da tela na Toolbar.
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.action_registros_dia));

        // Atualiza o título na tela.
        updateTitles();
    }

}
