/*
 * Finds the launcher activity the way a home screen would, by resolving a MAIN/LAUNCHER intent
 * inside the app's package. It then starts that activity and checks the first screen and the
 * schedule stored in the database it created, which is the one ContaPontoApp seeds into a new
 * database. After the checks it prints the visible texts and draws the decor view into a PNG file.
 */
package com.velbenia.contaponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.velbenia.contaponto.fragment.DayFragment;
import com.velbenia.contaponto.model.ConfigJornada;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does; the README's start command runs this test, which prints the
 * screen and saves it as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensTodayAndNewDatabaseHoldsDefaultSchedule() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one launcher entry is allowed, and its class is loaded by name so the test does
        // not hard-code which activity that is.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Gives the intent the explicit component that resolved above.
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        try (ActivityController<? extends Activity> controller =
                     Robolectric.buildActivity(launcher, launch).setup()) {
            AppCompatActivity activity = (AppCompatActivity) controller.get();
            View root = activity.getWindow().getDecorView();
            // Waits until the rg_saida_prev view shows text before asserting on the screen.
            Screens.waitUntil(() -> !Screens.text(root, R.id.rg_saida_prev).isEmpty());

            assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof DayFragment);
            assertEquals(activity.getString(R.string.action_registros_dia),
                    activity.getSupportActionBar().getTitle().toString());
            // The date title is the full weekday name and the day of month in upper case,
            // formatted in the default locale.
            assertEquals(DateTimeFormat.forPattern("EEEE, dd").print(LocalDate.now()).toUpperCase(),
                    Screens.text(root, R.id.ma_data_titulo));

            try (Realm realm = Realm.getDefaultInstance()) {
                // Days 1 to 5 must hold 480, 60 and 720 in carga horária, tempo de intervalo and
                // hora de intervalo, and days 6 and 7 must be zero in all three. With
                // ConfigJornadaDAO's numbering, 6 and 7 are Saturday and Sunday.
                List<ConfigJornada> schedule = realm.where(ConfigJornada.class).sort("diaDaSemana").findAll();
                assertEquals(7, schedule.size());
                for (ConfigJornada day : schedule) {
                    boolean weekday = day.readDiaDaSemana() <= 5;
                    assertEquals(weekday ? 480 : 0, day.readCargaHoraria());
                    assertEquals(weekday ? 60 : 0, day.readTempoIntervalo());
                    assertEquals(weekday ? 720 : 0, day.readHoraIntervalo());
                }
            }

            System.out.println("Screen of " + launcher.getSimpleName() + ":");
            for (String text : Screens.texts(root)) {
                System.out.println("  " + text);
            }
            // The bitmap matches the laid-out decor view, and NATIVE graphics mode makes drawing
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/start.png");
            // Creates target/screenshots first, since FileOutputStream does not create missing
            // folders.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            assertNotNull(png);
            System.out.println("Saved " + png.getPath());
        }
    }
}
