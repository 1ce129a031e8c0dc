package com.velbenia.contaponto.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbenia.contaponto.R;
import com.velbenia.contaponto.model.Periodo;
import com.velbenia.contaponto.util2.DateFormats;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.IOException;

import org.joda.time.LocalTime;

/**
 * Full-screen activity shown when an alarm fires: it removes the period tied to the alarm id, then
 * plays the alarm sound until the stop button is pressed.
 */
public class AlarmActivity extends Activity {

    private static final String TAG = AlarmActivity.class.getSimpleName();

    private MediaPlayer mediaPlayer;

    /**
     * Falls back from the alarm sound to the notification sound, then to the ringtone; it may
     * still return null if none of the three is set.
     */
    private Uri getDefaultAlarmUri() {

        // Tenta obter o alarme padrão
        Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // Se o alarme padrão não estiver disponível
        if (alarmUri == null) {
            // Tenta obter a próxima melhor opção, a notificação
            alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Se não estiver disponível
            if (alarmUri == null) {
                // Obtém a campainha
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }

        // Retorna o endereço do som do alarme
        return alarmUri;
    }

    /**
     * Deletes the first period whose horaInicio (the alarm id) matches; when nothing matches, no
     * transaction is opened and the realm is still closed.
     */
    private void deleteAlarm(int alarmeId) {
        // Obtém uma nova instância da base de dados do realm
        Realm realm = Realm.getDefaultInstance();

        // Obtém o período de acordo com a ID
        RealmQuery<Periodo> query = realm.where(Periodo.class);
        // The intent extra defaults to 0, so a missing extra looks up alarm id 0.
        query.equalTo("horaInicio", alarmeId);
        Periodo periodo = query.findFirst();

        // Se o período foi encontrado
        if (periodo != null) {
            // Remove o período da base de dados
            realm.beginTransaction();
            periodo.deleteFromRealm();
            realm.commitTransaction();
        }

        // Fecha a base de dados do realm
        realm.close();
    }

    /**
     * Maps the stored setting onto a logarithmic gain between 0 and 1, which MediaPlayer.setVolume
     * expects.
     */
    private float getAlarmVolume() {

        // Obtém a preferência do usuário para o volume do alarme
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The formula needs volume below 10: at 10 the log of 0 is negative infinity, and above 10
        // the result is NaN.
        int volume = sharedPreferences.getInt(getString(R.string.pref_almoco_volume), 0);

        // Converte o volume para uma escala logarítmica e retorna o valor
        return (float) (1 - (Math.log(10 - volume) / Math.log(10)));
    }

    /**
     * Sound plays only when the system alarm stream is not muted; the user gain scales it further
     * within that stream.
     */
    private void playAlarm() {

        // Prepara o tocador de mídia
        mediaPlayer = new MediaPlayer();

        // Obtém o alarme padrão
        Uri alarmUri = getDefaultAlarmUri();
        try {
            // The data source is set before the stream check, so a bad URI throws even when the
            // alarm stream is muted.
            mediaPlayer.setDataSource(this, alarmUri);

            // Obtém o gerenciador de áudio
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Se o volume do alarme não estiver zerado
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                // Obtém o volume configurado pelo usuário
                float alarmVolume = getAlarmVolume();

                // Ajusta o volume do alarme
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                // The stream type must be set before prepare(), because MediaPlayer ignores it
                // after preparation.
                mediaPlayer.setVolume(alarmVolume, alarmVolume);

                // Prepara o alarme e o inicializa
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException e) {
            // On IOException the player stays unprepared; the button skips stop() and onDestroy
            // still releases it.
            Log.d(TAG, "Erro ao iniciar o alarme sonoro: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Define a orientação do app
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Esconde a barra de notificação, faz o aplicativo ser exibido mesmo com a tela bloqueada e
        // ligar o visor
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These window flags must be added before setContentView so the alarm appears over the
        // lock screen and turns on the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm);

        // Obtém um objeto TextView com o horário do alarme
        TextView alarmTime = findViewById(R.id.al_time);
        // Atualiza o objeto com o horário formatado
        alarmTime.setText(DateFormats.INSTANCE.getTimeFormat().print(LocalTime.now()));

        // Seta um listener para o botão de parar o alarme
        FloatingActionButton alarmStop = findViewById(R.id.al_stop);
        // stop() is called on mediaPlayer, which playAlarm assigns later in onCreate; it is
        // non-null by the time a click can happen.
        alarmStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pára o tocador de mídia e fecha a activity
                // stop() is only valid on a prepared player, so a muted or failed alarm skips it.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                finish();
            }
        });

        // Obtém o extra com a ID do alarme
        int alarmeId = getIntent().getIntExtra("alarm_id", 0);
        // Remove o período com esse alarme da base de dados
        deleteAlarm(alarmeId);

        // Dispara o alarme sonoro do aplicativo
        playAlarm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Libera a memória alocada para o tocador de mídia
        if (mediaPlayer != null) {
            // Nulling the field after release keeps a second onDestroy pass from releasing the
            // player twice.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
