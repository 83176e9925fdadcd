package io.torlatia.effectiveone.listeners;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

/**
 * Keeps one TextToSpeech engine alive while read-aloud is on (started below Android O by the
 * settings switch, the alarm receiver and the reminder screen). ReadAloudPlayer speaks on it.
 */
public class NotificationsReadAloudService extends Service implements TextToSpeech.OnInitListener {

    public static NotificationsReadAloudService instance;
    public static TextToSpeech textToSpeech;
    public TextToSpeech engine;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The engine is published only once it reports ready, so ReadAloudPlayer retries until then.
        engine = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech = engine;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        engine.stop();
        engine.shutdown();
        textToSpeech = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
