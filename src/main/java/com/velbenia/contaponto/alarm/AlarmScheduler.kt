/*
 * Manages a single lunch-return alarm for today. scheduleForDate first cancels and deletes any
 * stored alarm. If the lunch alert preference is on, it then looks up today's weekday config and
 * schedule entries. When the last entry's check-out falls near the configured lunch start, it
 * books an exact AlarmManager alarm that opens AlarmActivity. The alarm id is stored in a Periodo
 * record and reused as the PendingIntent request code, which lets a later cancel build a matching
 * intent. The method returns a message for the user, or null.
 */
package com.velbenia.contaponto.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.velbenia.contaponto.R
import com.velbenia.contaponto.dao.AlarmDao
import com.velbenia.contaponto.dao.ConfigJornadaDAO
import com.velbenia.contaponto.dao.HorarioDao
import com.velbenia.contaponto.repository.realm.RealmAlarmRepository
import com.velbenia.contaponto.repository.realm.RealmScheduleRepository
import com.velbenia.contaponto.repository.realm.RealmWeekdayRepository
import com.velbenia.contaponto.util2.DateFormats
import com.velbenia.contaponto.util2.Preferences
import com.velbenia.contaponto.model.ConfigJornada
import com.velbenia.contaponto.model.Horario
import com.velbenia.contaponto.model.Periodo
import com.velbenia.contaponto.util.DateUtilsKt
import com.velbenia.contaponto.view.activity.AlarmActivity
import com.velbenia.contaponto.view.activity.MainActivity
import io.realm.Realm
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Period

class AlarmScheduler @JvmOverloads constructor(private val alarmeDAO: AlarmDao = RealmAlarmRepository(),
                     private val configJornadaDAO: ConfigJornadaDAO = RealmWeekdayRepository(),
                     private val horarioDAO: HorarioDao = RealmScheduleRepository()
) {
    private val tag = MainActivity::class.java.simpleName

    /**
     * Dates other than today return null and leave any existing alarm untouched. If a new alarm is
     * created, its message replaces the cancellation message.
     */
    fun scheduleForDate(context: Context, alarmDate: LocalDate) = Realm.getDefaultInstance().use {
        if (!alarmDate.isEqual(LocalDate.now())) {
            return@use null
        }
        var message: String? = null
        // Removal runs before the preference check, so turning the alert off still cancels a
        // pending alarm.
        val removedAlarm = removeAlarm(context)
        if (removedAlarm != null) {
            val rawTime = DateUtilsKt.utcToLocalDateTime(removedAlarm.readDataFim()!!).toLocalTime()
            message = String.format(context.getString(R.string.reg_alarme_cancelado), DateFormats.INSTANCE.timeFormat.print(rawTime))
        }
        if (!Preferences.isLunchAlertEnabled(context)) {
            return@use message
        }
        val config = configJornadaDAO.getByWeekday(alarmDate.dayOfWeek)
        val schedule = horarioDAO.getHorariosByDate(alarmDate)
        val firstCheckOut = findCheckOut(context, config, schedule)
        if (firstCheckOut != null) {
            val alarmTime = computeAlarmTime(context, config, firstCheckOut.readSaida()!!)
            // Now is truncated to the minute. At 12:30:45 the cutoff is 12:30:00, so a 12:30 alarm
            // is skipped and a 12:31 alarm is set.
            if (alarmTime.isAfter(DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0))) {
                createAlarm(context, firstCheckOut, alarmTime)
                message = String.format(context.getString(R.string.reg_alarme), DateFormats.INSTANCE.timeFormat.print(alarmTime))
            }
        }
        return@use message
    }

    /**
     * The predicate also requires the entry to be the list's final element, so only the last entry
     * can qualify. The function last throws NoSuchElementException when the list is empty or
     * nothing matches, and that case becomes null.
     */
    private fun findCheckOut(context: Context, config: ConfigJornada, schedule: List<Horario>): Horario? = try {
        schedule.last {
            val checkOut = it.readSaida()?.let { DateUtilsKt.utcToLocalTime(it) }
            (checkOut != null
                    && !it.readIgnorado()
                    && schedule.last() == it
                    && isWithinTolerance(context, config, checkOut))
        }
    } catch (e: NoSuchElementException) {
        Log.i(tag, "No suitable check-out found for setting up an alarm.")
        null
    }

    /**
     * Example: a check-out at 12:00 local, a 60-minute interval and 10 minutes of early notice
     * give 12:50 today in the default zone, with seconds zeroed.
     */
    private fun computeAlarmTime(context: Context, config: ConfigJornada, checkOutUtc: Date): DateTime =
            DateUtilsKt.utcToLocalDateTime(checkOutUtc)
                    .toLocalTime()
                    .plus(Period.minutes(config.readTempoIntervalo())
                            .minus(Preferences.getLunchTimeBefore(context)))  // subtract the minutes the user asks to be notified early
                    .withSecondOfMinute(0)
                    .toDateTimeToday()

    /**
     * The Periodo fields hold alarm data: horaInicio is the alarm id, horaFim the schedule id,
     * dataInicio the check-out, and dataFim the alarm time in UTC. removeAlarm reads horaInicio,
     * and scheduleForDate reads dataFim.
     */
    private fun createAlarm(context: Context, atTime: Horario, alarmTime: DateTime) {
        val id = alarmeDAO.nextAlarmId()
        val alarm = Periodo().apply {
            updateHoraInicio(id)
            updateHoraFim(atTime.readHorarioId())
            updateDataInicio(atTime.readSaida())
            updateDataFim(DateUtilsKt.toUtcDate(alarmTime))
        }
        alarmeDAO.saveAlarm(alarm)
        setAlarm(context, id, alarmTime.millis)
    }

    private fun removeAlarm(context: Context): Periodo? =
            alarmeDAO.getAlarm()?.let {
                cancelPendingAlarm(context, it.readHoraInicio())
                alarmeDAO.deleteAlarm(it.readHoraInicio())
                it
            }

    /**
     * readHoraIntervalo is treated as minutes after midnight, and the window is inclusive at both
     * ends. Example: 720 gives 12:00, and a 15-minute tolerance accepts check-outs from 11:45 to
     * 12:15.
     */
    private fun isWithinTolerance(context: Context, configJornada: ConfigJornada, checkOutTime: LocalTime): Boolean {
        val lunchTimeMinutes = configJornada.readHoraIntervalo()
        val lunchTimeBegin = LocalTime.MIDNIGHT.plusMinutes(lunchTimeMinutes)
        val timeTolerance = Preferences.getLunchTolerance(context)
        val lowerBound = lunchTimeBegin.minus(timeTolerance)
        val upperBound = lunchTimeBegin.plus(timeTolerance)
        return checkOutTime.run { isEqual(lowerBound) || isEqual(upperBound) || isAfter(lowerBound) && isBefore(upperBound) }
    }

    private fun cancelPendingAlarm(context: Context, id: Int) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmMgr.cancel(buildPendingIntent(context, id))
    }


    private fun setAlarm(context: Context, id: Int, millis: Long) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val api = Build.VERSION.SDK_INT
        val pendingIntent = buildPendingIntent(context, id)
        // From API 23 the alarm uses the allow-while-idle variant, so it still fires during Doze.
        if (api >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
        }
    }

    private fun buildPendingIntent(context: Context, id: Int): PendingIntent {
        val intent = Intent(context, AlarmActivity::class.java)
        intent.putExtra("alarm_id", id)
        // The request code equals the alarm id. Matching uses the request code and intent
        // identity, not extras, so cancelPendingAlarm finds what setAlarm registered.
        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same id.
        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }
}
