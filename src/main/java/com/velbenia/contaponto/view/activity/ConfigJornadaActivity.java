package com.velbenia.contaponto.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.timepicker.TimePickerBuilder;
import com.velbenia.contaponto.R;
import com.velbenia.contaponto.model.ConfigJornada;
import com.velbenia.contaponto.adapter.JornadaConfigAdapter;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

/**
 * Edits the per-weekday work schedule. Every time value is stored in minutes, and each edit is
 * written in its own realm transaction.
 */
public class ConfigJornadaActivity extends AppCompatActivity
        implements JornadaConfigAdapter.JornadaConfigListener {

    private JornadaConfigAdapter adapter;
    private RecyclerView recyclerView;

    private Realm realm;
    private RealmResults<ConfigJornada> workDays;

    /**
     * Broadcasts a custom action so the home widget recomputes after a schedule change.
     */
    private void sendWidgetUpdate() {
        // Alguma alteração foi feita então o widget deverá ser atualizado assim que possível
        Intent intentWidget = new Intent("com.velbenia.contaponto.WIDGET_FORCE_UPDATE");
        intentWidget.setPackage(getPackageName());
        sendBroadcast(intentWidget);
    }

    /**
     * Switches the break on or off for one weekday. The row is queried again inside the
     * transaction because the adapter's object belongs to the async results.
     */
    @Override
    public void onBreakToggled(final ConfigJornada workDay) {

        // Obtém o dia da semana que deve ser editado
        final int diaDaSemana = workDay.readDiaDaSemana();

        // Salva/remove o período de intervalo na base de dados
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Obtém uma instância do dia atual
                RealmQuery<ConfigJornada> query = realm.where(ConfigJornada.class);
                query.equalTo("diaDaSemana", diaDaSemana);
                ConfigJornada configJornada = query.findFirst();

                // findFirst may return null if no row exists for that weekday; every handler here
                // dereferences the result directly.
                if (configJornada.hasTempoIntervalo()) {
                    configJornada.applyTempoIntervalo(0);
                    configJornada.applyHoraIntervalo(0);
                } else {
                    // Default break: 60 minutes starting at 720, which is 12:00.
                    configJornada.applyTempoIntervalo(60);
                    configJornada.applyHoraIntervalo(720);
                }

                sendWidgetUpdate();
            }
        });
    }

    @Override
    public void onBreakClicked(final ConfigJornada workDay) {

        // Obtém o dia da semana que deve ser editado
        final int diaDaSemana = workDay.readDiaDaSemana();

        // Abre um dialog do tipo time picker
        TimePickerBuilder tmBuilder = new TimePickerBuilder();
        tmBuilder.setFragmentManager(getSupportFragmentManager());
        tmBuilder.setStyleResId(R.style.AppBetterPickersFragment);
        // The dialog callback runs later on the UI thread, so the activity's realm must still be
        // open by then.
        tmBuilder.addTimePickerDialogHandler((reference, hourOfDay, minutes) -> {
            // Armazena o horário escolhido na base de dados
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Obtém uma instância do dia atual
                    RealmQuery<ConfigJornada> query = realm.where(ConfigJornada.class);
                    query.equalTo("diaDaSemana", diaDaSemana);
                    ConfigJornada configJornada = query.findFirst();

                    // Stored as minutes since midnight, for example 13:30 gives 13*60+30 = 810.
                    configJornada.applyHoraIntervalo((hourOfDay * 60) + minutes);

                    sendWidgetUpdate();
                }
            });
        });
        tmBuilder.show();
    }

    @Override
    public void onScheduleClicked(final ConfigJornada workDay) {

        // Obtém o dia da semana que deve ser editado
        final int diaDaSemana = workDay.readDiaDaSemana();

        // Abre um dialog do tipo time picker
        TimePickerBuilder tmBuilder = new TimePickerBuilder();
        tmBuilder.setFragmentManager(getSupportFragmentManager());
        tmBuilder.setStyleResId(R.style.AppBetterPickersFragment);
        tmBuilder.addTimePickerDialogHandler((reference, hourOfDay, minutes) -> {
            // Armazena o horário escolhido na base de dados
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Obtém uma instância do dia atual
                    RealmQuery<ConfigJornada> query = realm.where(ConfigJornada.class);
                    query.equalTo("diaDaSemana", diaDaSemana);
                    ConfigJornada configJornada = query.findFirst();

                    // The picked hours and minutes are used as a length of time, for example 8:00
                    // gives 480 minutes.
                    configJornada.applyCargaHoraria((hourOfDay * 60) + minutes);

                    sendWidgetUpdate();
                }
            });
        });
        tmBuilder.show();
    }

    @Override
    public void onDurationClicked(final ConfigJornada workDay) {

        // Obtém o dia da semana que deve ser editado
        final int diaDaSemana = workDay.readDiaDaSemana();

        // Abre um dialog do tipo time picker
        TimePickerBuilder tmBuilder = new TimePickerBuilder();
        tmBuilder.setFragmentManager(getSupportFragmentManager());
        tmBuilder.setStyleResId(R.style.AppBetterPickersFragment);
        tmBuilder.addTimePickerDialogHandler((reference, hourOfDay, minutes) -> {
            // Armazena o horário escolhido na base de dados
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Obtém uma instância do dia atual
                    RealmQuery<ConfigJornada> query = realm.where(ConfigJornada.class);
                    query.equalTo("diaDaSemana", diaDaSemana);
                    ConfigJornada configJornada = query.findFirst();

                    // This handler stores the break length, not the workday length.
                    configJornada.applyTempoIntervalo((hourOfDay * 60) + minutes);

                    sendWidgetUpdate();
                }
            });
        });
        tmBuilder.show();
    }

    /**
     * Disabling a workday zeroes all three fields; enabling it restores 8 hours of work with a
     * 1-hour break at noon.
     */
    @Override
    public void onWorkdayToggled(final ConfigJornada workDay) {

        // Obtém o dia da semana que deve ser editado
        final int diaDaSemana = workDay.readDiaDaSemana();

        // Salva/remove o tempo de escala na base de dados
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Obtém uma instância do dia atual
                RealmQuery<ConfigJornada> query = realm.where(ConfigJornada.class);
                query.equalTo("diaDaSemana", diaDaSemana);
                ConfigJornada configJornada = query.findFirst();

                // Whether a day is a workday comes from the model's hasCargaHoraria check; setting
                // the length to 0 is how this handler turns a day off.
                if (configJornada.hasCargaHoraria()) {
                    configJornada.applyCargaHoraria(0);
                    configJornada.applyTempoIntervalo(0);
                    configJornada.applyHoraIntervalo(0);
                } else {
                    configJornada.applyCargaHoraria(480);
                    configJornada.applyTempoIntervalo(60);
                    configJornada.applyHoraIntervalo(720);
                }

                sendWidgetUpdate();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Define a orientação do app
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Define a view padrão
        setContentView(R.layout.activity_config_jornada);

        // Obtém a barra de ferramentas
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Define a barra de ferramentas como action bar da activity
        setSupportActionBar(toolbar);

        // Obtém o objeto da barra de ferramentas
        ActionBar actionBar = getSupportActionBar();
        // Se ele foi encontrado
        if (actionBar != null) {
            // Habilita o botão de retornar
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Define um título para ele
            actionBar.setTitle("Jornada de Trabalho");
        }

        // Obtém uma nova instância da base de dados do realm
        realm = Realm.getDefaultInstance();
        // Obtém uma instância do RecyclerView
        recyclerView = findViewById(R.id.recycler_view);
        // Define um LinearLayoutManager para o RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Habilita a medição automática do Layout Manager
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        // Define que o RecyclerView pode ter seu tamanho alterado ao longo do tempo
        recyclerView.setHasFixedSize(false);
        // Desabilita a rolagem aninhada do RecyclerView
        recyclerView.setNestedScrollingEnabled(false);

        // Inicializa o adaptador
        adapter = new JornadaConfigAdapter(this);
        recyclerView.setAdapter(adapter);

        // Obtém as jornadas de forma assíncrona
        workDays = realm.where(ConfigJornada.class).findAllAsync();
        // The listener fires once the async query loads and again on every change, including the
        // edits made in this activity.
        workDays.addChangeListener(items -> {
            // Atualiza a lista de dias
            adapter.setItems(items);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancela as notificações pela base de dados e fecha a instância do realm
        workDays.removeAllChangeListeners();
        realm.close();
    }
}
