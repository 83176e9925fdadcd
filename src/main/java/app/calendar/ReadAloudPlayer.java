/*
 * Speaks text through the TextToSpeech engine held by NotificationsReadAloudService instead of
 * creating its own. When no engine is cached yet, speak picks up the service's engine, sets US
 * English and attaches a listener. That listener saves the notification volume and lowers it to 1
 * while an utterance plays, then restores it when the utterance finishes or fails. Exceptions are
 * caught inside speak.
 */
package app.calendar;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;


import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.listeners.NotificationsReadAloudService;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReadAloudPlayer {

	public final Context context;

	public final AtomicInteger savedVolume = new AtomicInteger();

	public TextToSpeech tts = null;

	public ReadAloudPlayer(Context context) {
		this.context = context;
		// -1 until onStart saves the volume, so an error before the start leaves the stream as it is.
		savedVolume.set(-1);
	}

	public void speak(String text) {
		try {
			if (tts == null) {
				// If the service holds no engine, nothing is spoken and tts stays null, so a later
				// call tries again.
				tts = NotificationsReadAloudService.textToSpeech;
				if (tts == null) {
					return;
				}
				int result = tts.setLanguage(Locale.US);
				// Missing language data or an unsupported locale leaves the text unspoken.
				if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) {
							// Saves the current notification volume before lowering it to 1; flag
							// 0 shows no volume UI.
							savedVolume.set(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
							audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
						}

						@Override
						public void onDone(String utteranceId) {
							// Restores only a volume that onStart actually saved.
							if (savedVolume.get() >= 0) {
								audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume.get(), 0);
							}
						}

						@Override
						public void onError(String utteranceId) {
							if (savedVolume.get() >= 0) {
								audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume.get(), 0);
							}
						}
					});
					// QUEUE_ADD places the text behind any speech already pending on the shared
					// engine.
					tts.speak(context.getString(R.string.noti_read_aloud_init_text) + text, TextToSpeech.QUEUE_ADD, null, "");
				}
			}
		} catch (Exception e) {
			// Failures are printed and recorded, and are not rethrown.
			e.printStackTrace();
			com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

}
