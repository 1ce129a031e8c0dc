/*
 * Lets the user choose a date range, exports the Jornada records in that range to a spreadsheet
 * file, and offers the file through a share chooser. The week, month and year buttons set
 * startDate and endDate directly, while the start and end buttons open date pickers whose results
 * come back through onDateSet, keyed by the dialog tag; every change refreshes the period label.
 * The generate button runs GenerateExportTask, which disables the button while it works, writes
 * the query results through the JornadaExporter built in onCreate, and shares the file through a
 * FileProvider URI. onStart checks write permission each time the screen becomes visible.
 */
package com.velbenia.contaponto.view.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.velbenia.contaponto.R;
import com.velbenia.contaponto.export.JornadaExporter;
import com.velbenia.contaponto.export.SpreadsheetExporter;
import com.velbenia.contaponto.mapping.JornadaMapper;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.storage.local.ExternalStorageService;
import com.velbenia.contaponto.util.DateUtilsKt;
import com.velbenia.contaponto.util2.DateFormats;
import com.velbenia.contaponto.util2.NullSink;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ExportActivity extends AppCompatActivity
        implements CalendarDatePickerDialogFragment.OnDateSetListener {

    private static final String TAG = BackupActivity.class.getSimpleName();

    /**
     * Created in onCreate and used from the background task, so it must exist before the generate
     * button can be clicked.
     */
    private JornadaExporter reportWriter;

    private TextView periodText;
    private Button weekButton;
    private Button monthButton;
    private Button yearButton;
    private Button startButton;
    private Button endButton;
    private Button generateButton;
    private ProgressBar progressBar;

    /**
     * Both ends of the range are inclusive in the export query; onCreate starts them at the first
     * of the current month and today.
     */
    private LocalDate startDate;
    private LocalDate endDate;

    private final View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CalendarDatePickerDialogFragment datePicker = new CalendarDatePickerDialogFragment();
            datePicker.setOnDateSetListener(ExportActivity.this);
            // Joda months run 1 to 12 but the picker takes a 0-based month, so March (3) is passed
            // as 2; onDateSet adds the 1 back.
            datePicker.setPreselectedDate(startDate.getYear(),
                    startDate.getMonthOfYear() - 1,
                    startDate.getDayOfMonth());
            datePicker.setThemeCustom(R.style.AppBetterPickersRadial);
            // This tag is what onDateSet checks to decide that the picked date replaces startDate.
            datePicker.show(getSupportFragmentManager(), "inicio");
        }
    };

    private final View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CalendarDatePickerDialogFragment datePicker = new CalendarDatePickerDialogFragment();
            datePicker.setOnDateSetListener(ExportActivity.this);
            datePicker.setPreselectedDate(endDate.getYear(),
                    endDate.getMonthOfYear() - 1,
                    endDate.getDayOfMonth());
            datePicker.setThemeCustom(R.style.AppBetterPickersRadial);
            // The "fim" tag routes the picked date to endDate in onDateSet.
            datePicker.show(getSupportFragmentManager(), "fim");
        }
    };

    private final View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalDate today = LocalDate.now();
            // Joda weeks are ISO weeks, so from any weekday the range runs from that week's Monday
            // to its Sunday.
            startDate = today.dayOfWeek().withMinimumValue();
            endDate = today.dayOfWeek().withMaximumValue();

            updatePeriodText();
        }
    };

    private final View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalDate today = LocalDate.now();
            // Covers the whole current month, whatever today is, e.g. day 1 to 29 in a leap-year
            // February.
            startDate = today.dayOfMonth().withMinimumValue();
            endDate = today.dayOfMonth().withMaximumValue();

            updatePeriodText();
        }
    };

    private final View.OnClickListener yearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LocalDate today = LocalDate.now();
            // Spans the whole current year, January 1 to December 31, even when today is early in
            // the year.
            startDate = today.dayOfYear().withMinimumValue();
            endDate = today.dayOfYear().withMaximumValue();

            updatePeriodText();
        }
    };

    private final View.OnClickListener generateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An AsyncTask instance can run only once, so each click builds a new one;
            // onPreExecute disables the button to prevent a second run while this one works.
            new GenerateExportTask().execute();
        }
    };

    private class GenerateExportTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // The name follows the pattern appName_startyyyyMMdd_endyyyyMMdd.xls, so each range
            // gets its own name, which is also reused as the share subject and chooser title.
            DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyyMMdd");
            String appName = getApplicationContext().getString(R.string.app_name_no_space);
            String filename = String.format("%s_%s_%s.%s",
                    appName,
                    dtfOut.print(startDate),
                    dtfOut.print(endDate),
                    "xls");

            try {
                // Apaga todos os arquivos temporários primeiro
                ExternalStorageService ess = new ExternalStorageService();
                // Runs before the new file is created, so whatever it removes by the xls extension
                // cannot include this export.
                ess.deleteTempFiles(ExportActivity.this, "xls");

                // Obtém o arquivo a ser salvo
                File file = new File(getExternalFilesDir("temp"),
                        filename);

                // Abre o banco de dados do realm
                try (Realm realm = Realm.getDefaultInstance();
                     // Cria o arquivo a ser exportado
                     FileOutputStream fos = new FileOutputStream(file)) {

                    // Obtém as jornadas a serem exportadas
                    RealmQuery<Jornada> query = realm.where(Jornada.class);
                    // between() includes both ends; the days are stored as midnight UTC.
                    query.between("data", DateUtilsKt.localDateToUtc(startDate), DateUtilsKt.localDateToUtc(endDate));
                    // The query runs synchronously on this worker thread with a Realm opened here,
                    // because Realm instances are confined to the thread that opened them; the
                    // try-with-resources closes the Realm and the stream before the file is
                    // shared.
                    RealmResults<Jornada> jornadas = query.findAll();

                    // Exporta as jornadas para o arquivo
                    reportWriter.export(jornadas, fos);
                }

                // Obtém o arquivo a ser baixado
                Uri contentUri = FileProvider.getUriForFile(
                        ExportActivity.this,
                        "com.velbenia.contaponto.fileprovider",
                        file);

                // Ajusta o tipo e o valor do intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Lets the app that receives the share read the content URI without any storage
                // permission of its own.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("application/vnd.ms-excel");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                // Inicializa a activity padrão para envio do relatório
                try {
                    // If no app can take the share, the failure is only logged and the task still
                    // returns true.
                    startActivity(Intent.createChooser(shareIntent, filename));
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, e.getMessage());
                }

                // Retorna sucesso
                return true;
            } catch (IOException e) {
                // Falha
                runOnUiThread(() -> showError(getString(R.string.ex_error)));
                // Showing the Snackbar needs the UI thread, hence runOnUiThread; the task then
                // returns false, though onPostExecute ignores the value.
                Log.d(TAG, e.getMessage());
            }

            // Se chegou até aqui... é porque falhou
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Runs on success and failure alike, re-enabling the button and stopping the
            // indeterminate progress set in onPreExecute.
            generateButton.setEnabled(true);
            progressBar.setIndeterminate(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            generateButton.setEnabled(false);
            progressBar.setIndeterminate(true);
        }
    }

    private void requestStoragePermission() {
        // The request code 1 passed below is the case matched in onRequestPermissionsResult.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Solicita a permissão de escrita no armazenamento externo
        ActivityCompat.requestPermissions(this, perms, 1);
    }

    private void checkStoragePermission() {
        // Does nothing when permission is already granted, leaving the generate button as it is.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            // True when the user denied the permission before without choosing not to be asked
            // again, so an explanation is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Cria e exibe um diálogo explicativo
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.perm_write_ext_permission);
                builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> requestStoragePermission());
                builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                    // Cancelling the explanation disables export until a later check grants
                    // permission.
                    generateButton.setEnabled(false);
                    dialog.dismiss();
                });

                builder.show();
            } else {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // A tag other than the two set in the click listeners returns early, leaving both dates
        // and the label unchanged.
        if ("inicio".equals(dialog.getTag())) {
            startDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        } else if ("fim".equals(dialog.getTag())) {
            endDate = new LocalDate(year, monthOfYear + 1, dayOfMonth);
        } else {
            return;
        }

        updatePeriodText();
    }

    public void showError(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG);
        // The action serves as a red "error" label; its click is passed to
        // NullSink.INSTANCE::consume.
        snackbar.setAction(R.string.error, NullSink.INSTANCE::consume);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    public void updatePeriodText() {
        // Both dates are printed with the shared DateFormats date format and put into the
        // ex_periodo string resource.
        periodText.setText(String.format(getString(R.string.ex_periodo),
                DateFormats.INSTANCE.getDateFormat().print(startDate),
                DateFormats.INSTANCE.getDateFormat().print(endDate)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_export);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar was just called, so the action bar is used without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        periodText = findViewById(R.id.ex_periodo);
        weekButton = findViewById(R.id.ex_semana);
        monthButton = findViewById(R.id.ex_mes);
        yearButton = findViewById(R.id.ex_ano);
        startButton = findViewById(R.id.ex_inicio);
        endButton = findViewById(R.id.ex_fim);
        generateButton = findViewById(R.id.ex_gerar);
        progressBar = findViewById(R.id.progressBar);

        weekButton.setOnClickListener(weekClickListener);
        monthButton.setOnClickListener(monthClickListener);
        yearButton.setOnClickListener(yearClickListener);

        startButton.setOnClickListener(startDateClickListener);
        endButton.setOnClickListener(endDateClickListener);
        generateButton.setOnClickListener(generateClickListener);

        startDate = LocalDate.now().dayOfMonth().withMinimumValue();
        endDate = LocalDate.now();

        // Wires the spreadsheet exporter with a JornadaMapper; the background task writes through
        // the JornadaExporter interface.
        reportWriter = new SpreadsheetExporter(this, new JornadaMapper());

        // Atualiza o período selecionado
        updatePeriodText();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults, as when the request is interrupted, also disables the
                // button, so export stays off unless the grant is confirmed.
                generateButton.setEnabled((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            }
        }
    }

    /**
     * onStart also runs when the user returns from the permission dialog or system settings, so
     * the permission is checked again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Verifica se possui permissão de escrita no armazenamento externo
        checkStoragePermission();
    }
}
