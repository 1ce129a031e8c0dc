package com.velbenia.contaponto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for the app's background work, and read what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Idles the main looper until the condition holds; the app's coroutines run on real threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds of 25 ms, about 5 s, before the test fails.
        for (int i = 0; i < 200; i++) {
            // Idling runs what background threads posted back to the main thread; the condition is
            // checked after it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than letting it continue unsynchronised.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets background work started by a click finish. */
    public static void settle() {
        // A fixed pause of about 200 ms with no condition. Slower work needs waitUntil.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped with all its children. Empty TextViews are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The list, laid out so that its rows exist. */
    public static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // A RecyclerView only creates rows when laid out. 1080 × 4000 px holds every row these
        // tests read; rows below it are never created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** FileProvider caches the folders of the first test that used it; each test has its own. */
    public static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static String text(View root, int id) {
        // The id must name a TextView; an id not found gives a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
