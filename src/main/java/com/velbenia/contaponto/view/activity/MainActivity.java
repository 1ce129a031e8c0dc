/*
 * Hosts the day screen and the summaries in one container and swaps fragments from the options
 * menu, while the schedule, export and backup screens open as separate activities. Hosted
 * fragments set the toolbar title through setToolbarTitle. Nothing is added to the back stack, so
 * each menu choice replaces the shown fragment outright.
 */
package com.velbenia.contaponto.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.fragment.DayFragment;
import com.velbenia.contaponto.fragment.MonthSummaryFragment;
import com.velbenia.contaponto.fragment.PeriodSummaryFragment;
import com.velbenia.contaponto.fragment.WeekSummaryFragment;
import com.velbenia.contaponto.view.preference.SettingsFragment;

import org.joda.time.LocalDate;

/**
 * Tela principal: mostra os registros de hoje e leva, pelo menu, aos resumos e às demais telas.
 */
public class MainActivity extends AppCompatActivity {

    public void setToolbarTitle(String title) {
        // Relies on the toolbar installed in onCreate as the support action bar.
        getSupportActionBar().setTitle(title);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
    }

    /**
     * O período salvo pela tela de resumo do período; sem ele, o padrão da própria tela.
     */
    private Fragment createPeriodSummary() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String inicio = getString(R.string.pref_dtini_periodo);
        String fim = getString(R.string.pref_dtfim_periodo);
        // The screen picks its own default period only when neither bound was saved.
        if (!prefs.contains(inicio) && !prefs.contains(fim)) {
            return new PeriodSummaryFragment();
        }
        // Bounds are stored as epoch millis and read back as local dates. A missing end means
        // today, and a missing start becomes the first day of the end's year, so with only an end
        // saved the period runs from that year's start to the end.
        LocalDate endDate = prefs.contains(fim) ? new LocalDate(prefs.getLong(fim, 0)) : LocalDate.now();
        LocalDate startDate = prefs.contains(inicio) ? new LocalDate(prefs.getLong(inicio, 0)) : endDate.withDayOfYear(1);
        return PeriodSummaryFragment.newInstance(startDate, endDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // On recreation the fragment manager restores whatever fragment was showing, so replacing
        // it here would throw the user back to today.
        if (savedInstanceState == null) {
            showFragment(DayFragment.newInstance(LocalDate.now()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true; unknown ids fall through to the superclass.
        if (id == R.id.nav_registros) {
            showFragment(DayFragment.newInstance(LocalDate.now()));
        } else if (id == R.id.nav_resumo_semana) {
            showFragment(WeekSummaryFragment.newInstance(LocalDate.now()));
        } else if (id == R.id.nav_resumo_mes) {
            showFragment(new MonthSummaryFragment());
        } else if (id == R.id.nav_resumo_periodo) {
            showFragment(createPeriodSummary());
        } else if (id == R.id.nav_config_jornada) {
            startActivity(new Intent(this, ConfigJornadaActivity.class));
        } else if (id == R.id.nav_exportar) {
            startActivity(new Intent(this, ExportActivity.class));
        } else if (id == R.id.nav_backup) {
            startActivity(new Intent(this, BackupActivity.class));
        } else if (id == R.id.nav_configuracoes) {
            showFragment(new SettingsFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
