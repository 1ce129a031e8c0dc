/*
 * Drives the home-screen widget that shows today's last punch and expected exit time, opening
 * WidgetActivity from the mark area and MainActivity from the info area. Both the system's
 * onUpdate and the custom force-update broadcast end in updateWidgets, which loads today's WorkDay
 * once and pushes the same content to every widget id. The summary comes from Realm through a
 * lazily built repository and two lazily built mappers, Jornada to JornadaDTO to WorkDay, falling
 * back to a WorkDay built from the date alone. Other code asks for a refresh through
 * Companion.forceUpdate.
 */
package com.velbenia.contaponto.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.arch.core.util.Function;

import com.velbenia.contaponto.R;
import com.velbenia.contaponto.dao.JornadaDAO;
import com.velbenia.contaponto.dto.JornadaDTO;
import com.velbenia.contaponto.model.Jornada;
import com.velbenia.contaponto.model2.WorkDay;
import com.velbenia.contaponto.util2.DateFormats;
import com.velbenia.contaponto.view.activity.MainActivity;
import com.velbenia.contaponto.view.activity.WidgetActivity;

import io.realm.Realm;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.joda.time.LocalDate;

/**
 * Implementation of App Widget functionality.
 */
public final class MainWidgetProvider extends AppWidgetProvider {
    // Property references of the lazily initialised fields below
    static final KProperty[] delegates;
    /**
     * Created at the end of the static block, after the property references.
     */
    public static final MainWidgetProvider.Companion Companion;
    /**
     * Each lazy runs its factory on the first getValue and then keeps that object for this
     * provider instance.
     */
    private final Lazy jornadaDAO$delegate = LazyKt.lazy(JornadaDaoFactory.INSTANCE);
    private final Lazy jornadaDTOMapper$delegate = LazyKt.lazy(JornadaDtoMapperFactory.INSTANCE);
    private final Lazy resumoJornadaMapper$delegate = LazyKt.lazy(JornadaSummaryMapperFactory.INSTANCE);
    /**
     * forceUpdate puts this action on its broadcast and onReceive compares against it exactly, so
     * both must use this constant.
     */
    private static final String ACTION_FORCE_UPDATE = "com.velbenia.contaponto.WIDGET_FORCE_UPDATE";

    static {
        // Slots follow field order: 0 is jornadaDAO, 1 jornadaDTOMapper, 2 resumoJornadaMapper,
        // each with its getter's name and return type.
        KProperty[] properties = new KProperty[3];
        PropertyReference1Impl daoProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainWidgetProvider.class), "jornadaDAO",
                "getJornadaDAO()Lcom/velbenia/contaponto/dao/JornadaDAO;");
        Reflection.property1(daoProperty);
        properties[0] = daoProperty;
        PropertyReference1Impl dtoMapperProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainWidgetProvider.class), "jornadaDTOMapper",
                "getJornadaDTOMapper()Landroidx/arch/core/util/Function;");
        Reflection.property1(dtoMapperProperty);
        properties[1] = dtoMapperProperty;
        PropertyReference1Impl summaryMapperProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MainWidgetProvider.class), "resumoJornadaMapper",
                "getResumoJornadaMapper()Landroidx/arch/core/util/Function;");
        Reflection.property1(summaryMapperProperty);
        properties[2] = summaryMapperProperty;
        delegates = properties;
        Companion = new MainWidgetProvider.Companion(null);
    }

    private final JornadaDAO getJornadaDAO() {
        // The first call builds a RealmWorkdayRepository and casts it to JornadaDAO; later calls
        // return that same object.
        return (JornadaDAO)this.jornadaDAO$delegate.getValue();
    }

    private final Function<Jornada, JornadaDTO> getJornadaDTOMapper() {
        return (Function)this.jornadaDTOMapper$delegate.getValue();
    }

    private final Function<JornadaDTO, WorkDay> getResumoJornadaMapper() {
        return (Function)this.resumoJornadaMapper$delegate.getValue();
    }

    private final WorkDay loadTodaySummary() {
        // The default Realm stays open for the whole lookup and is closed by closeFinally on both
        // the normal and the failing path.
        Realm realm = Realm.getDefaultInstance();

        WorkDay resumoJornada;
        try {
            LocalDate currentDate = LocalDate.now();
            Jornada jornada = this.getJornadaDAO().findJornada(currentDate);
            JornadaDTO jornadaDTO;
            // The assignments run left to right and stop at the first null: if findJornada returns
            // a Jornada but the DTO mapper returns null, the summary mapper never runs and the
            // date-only WorkDay is used.
            if (jornada == null || (jornadaDTO = this.getJornadaDTOMapper().apply(jornada)) == null
                    || (resumoJornada = this.getResumoJornadaMapper().apply(jornadaDTO)) == null) {
                // Every argument after the date takes its default.
                resumoJornada = new WorkDay(currentDate);
            }
        } catch (Throwable error) {
            CloseableKt.closeFinally(realm, error);
            // Rethrown after closing, so a failed read aborts updateWidgets before any widget is
            // changed.
            throw error;
        }
        CloseableKt.closeFinally(realm, null);
        return resumoJornada;
    }

    private final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Loaded once outside the loop, so all widget ids show the same snapshot and the database
        // is read once per update, even when the id array is empty.
        WorkDay resumo = this.loadTodaySummary();

        for (int id : appWidgetIds) {
            // Flags 0 means an existing matching PendingIntent is reused as it stands.
            PendingIntent pendInfo = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
            Intent i = new Intent(context, WidgetActivity.class);
            // A new task, needed to start an activity from outside one.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The same request code reuses and refreshes one PendingIntent.
            PendingIntent pendMarcar = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            int img;
            // Red icon while an entry is open, blue otherwise.
            if (resumo.isPending()) {
                img = R.drawable.ic_check_red_36dp;
            } else {
                img = R.drawable.ic_check_blue_36dp;
            }

            RemoteViews mainView = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            mainView.setOnClickPendingIntent(R.id.wi_marcar_container, pendMarcar);
            mainView.setOnClickPendingIntent(R.id.wi_info_container, pendInfo);
            // The last punch goes through the shared time format, while WorkDay formats the
            // expected exit itself.
            mainView.setTextViewText(R.id.wi_info1, DateFormats.INSTANCE.getTimeFormat().print(resumo.getLastPunch()));
            mainView.setTextViewText(R.id.wi_info2, resumo.formatExpectedExit());
            mainView.setImageViewResource(R.id.wi_marcar_img, img);
            // Replaces this id's whole view set, so each call must set every field again.
            appWidgetManager.updateAppWidget(id, mainView);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(widgetManager, "widgetManager");
        Intrinsics.checkParameterIsNotNull(widgetIds, "widgetIds");
        this.updateWidgets(context, widgetManager, widgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        if (Intrinsics.areEqual(ACTION_FORCE_UPDATE, intent.getAction())) {
            ComponentName thisWidget = new ComponentName(context, MainWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance of this provider is refreshed, not just one id.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            Intrinsics.checkExpressionValueIsNotNull(appWidgetManager, "widgetManager");
            Intrinsics.checkExpressionValueIsNotNull(appWidgetIds, "widgetIds");
            this.updateWidgets(context, appWidgetManager, appWidgetIds);
        } else {
            // Standard widget broadcasts go to super, which dispatches onUpdate and the other
            // callbacks.
            super.onReceive(context, intent);
        }

    }

    public static final class Companion {
        public final void forceUpdate(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(MainWidgetProvider.ACTION_FORCE_UPDATE);
            // setClass makes the broadcast explicit, so it is addressed to this provider alone.
            intent.setClass(context, MainWidgetProvider.class);
            context.sendBroadcast(intent);
        }

        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the static block calls it with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
