/*
 * Exercises the backup screen as a user reaches it from MainActivity's menu. It covers the storage
 * permission prompt, a backup shared through a chooser, and restores picked through a content
 * chooser and a confirmation dialog. Records are added and removed through the app's own use
 * cases, and the stored entrada-saida pairs are compared before and after. The error test checks
 * that an empty database file and a file that is not a database both leave the records untouched.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velbenia.contaponto.horario.usecase.ApagarHorario;
import com.velbenia.contaponto.horario.usecase.RegistrarPonto;
import com.velbenia.contaponto.model.Horario;
import com.velbenia.contaponto.view.activity.BackupActivity;
import com.velbenia.contaponto.view.activity.MainActivity;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Backup and restore, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTestsFolders() throws Exception {
        Screens.forgetFileProviderFolders();
    }

    /** The stored records, "entrada-saida". */
    static List<String> records() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Sorting by entrada makes the list comparable across a backup and restore whatever
            // the storage order.
            return realm.where(Horario.class).sort("entrada").findAll().stream()
                    .map(h -> h.readEntrada() + "-" + h.readSaida()).collect(Collectors.toList());
        }
    }

    void punch(int hour) {
        // Every punch lands on the same date. Punches at 8 and 12 form one record and 13 opens a
        // second, as the count of one after deleting the first shows.
        new RegistrarPonto().registrarPonto(app, new LocalDate(2024, 3, 12), new LocalTime(hour, 0));
    }

    /** Waits for the activity to start one for a result with the action, skipping earlier starts. */
    static IntentForResult started(Activity activity, String action) {
        IntentForResult[] found = new IntentForResult[1];
        Screens.waitUntil(() -> {
            // Each poll drains the queue of started-for-result intents and discards those with
            // another action, so the next call sees only later starts.
            while ((found[0] = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (action.equals(found[0].intent.getAction())) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the backup screen from the menu; it asks for the storage permission. */
    static ActivityController<BackupActivity> open(ActivityController<MainActivity> main) {
        // The menu click runs MainActivity's handler, which starts BackupActivity. That intent is
        // then used to build the activity by hand, with the main screen paused and stopped as if
        // the user had left it.
        shadowOf(main.get()).clickMenuItem(R.id.nav_backup);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(BackupActivity.class, intent).setup();
    }

    /** Answers the device's permission dialog. */
    void answer(BackupActivity activity, boolean grant) {
        // Only the first requested permission is checked, and it must be write access to external
        // storage.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        if (grant) {
            // Granting in the shadow application makes later permission checks pass, matching the
            // result sent next.
            shadowOf(app).grantPermissions(asked);
        }
        // Delivers the result by calling the activity's callback directly, as the platform would
        // after its dialog.
        activity.onRequestPermissionsResult(1, asked,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Taps "restaurar", picks the file in the chooser and accepts the confirmation. */
    static void restore(BackupActivity activity, Uri file) {
        activity.findViewById(R.id.ba_restaurar_backup).performClick();
        IntentForResult chooser = started(activity, Intent.ACTION_CHOOSER);
        // The chooser wraps an ACTION_GET_CONTENT intent. The picked file comes back as the
        // result's data uri, and then the confirmation dialog is accepted.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void waitForSnackbar(BackupActivity activity, int message) {
        Screens.waitUntil(() -> {
            // The Material snackbar text view is looked up on each poll, since it exists only
            // while a snackbar is shown.
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return text != null && text.getText().toString().equals(activity.getString(message));
        });
    }

    @Test
    public void userBacksUpThenRestoresAfterRecordsChange() throws Exception {
        punch(8);
        punch(12);
        List<String> before = records();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            BackupActivity activity = open(main).get();
            answer(activity, true);

            activity.findViewById(R.id.ba_efetuar_backup).performClick();
            IntentForResult share = started(activity, Intent.ACTION_CHOOSER);
            // The backup file name carries today's date as yyyyMMdd and lives in the app's
            // external temp folder.
            File file = new File(activity.getExternalFilesDir("temp"),
                    "ContaPonto_" + DateTimeFormat.forPattern("yyyyMMdd").print(LocalDate.now()) + ".bkp");
            assertTrue(file.exists());
            Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The file is shared through the app's FileProvider under its temp path, not as a file
            // uri.
            assertEquals("content://com.velbenia.contaponto.fileprovider/temp/" + file.getName(), shared.toString());
            // Reporting the share as finished lets the activity show its done snackbar.
            shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
            waitForSnackbar(activity, R.string.bkp_efetuado);

            punch(13);
            try (Realm realm = Realm.getDefaultInstance()) {
                // Deletes the first stored record so the data differs from the backup before
                // restoring.
                new ApagarHorario().apagarHorario(app, realm.where(Horario.class).findFirst().readHorarioId());
            }
            assertEquals(1, records().size());

            restore(activity, shared);
            waitForSnackbar(activity, R.string.bkp_restaurado);
            assertEquals(before, records());
        }
    }

    @Test
    public void errorPathsKeepTheDataAndSaySo() throws Exception {
        punch(8);
        List<String> before = records();
        File empty = new File(app.getExternalFilesDir("temp"), "empty.bkp");
        // A fresh Realm under another name, with the app's schema version but no initial data,
        // gives a valid but empty database to restore.
        try (Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("other.realm")
                .schemaVersion(ContaPontoApp.SCHEMA_VERSION).build())) {
            realm.writeCopyTo(empty);
        }
        File foreign = new File(app.getExternalFilesDir("temp"), "notes.txt");
        Files.writeString(foreign.toPath(), "no backup");

        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            ActivityController<BackupActivity> screen = open(main);
            BackupActivity activity = screen.get();
            answer(activity, false);
            assertFalse(activity.findViewById(R.id.ba_efetuar_backup).isEnabled());
            assertFalse(activity.findViewById(R.id.ba_restaurar_backup).isEnabled());

            // After a denial the device has the app explain itself before asking again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            // Restarting the screen makes it ask again. With the rationale flag set, it first
            // shows its explanation dialog, whose positive button leads to the permission request
            // answered below.
            screen.stop().restart().resume();
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.perm_write_ext_permission),
                    ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            answer(activity, true);
            assertTrue(activity.findViewById(R.id.ba_restaurar_backup).isEnabled());

            restore(activity, Uri.fromFile(empty));
            waitForSnackbar(activity, R.string.bkp_empty);
            assertEquals(before, records());
            restore(activity, Uri.fromFile(foreign));
            waitForSnackbar(activity, R.string.bkp_falha_restauracao);
            assertEquals(before, records());
        }
    }
}
