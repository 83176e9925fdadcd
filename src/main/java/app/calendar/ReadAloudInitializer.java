/*
 * Posts a reminder or timeblock notification, or reads pending text aloud, once its TextToSpeech
 * engine has initialized. The constructor creates the engine with this object as its init
 * listener. The engine later calls onInit, which picks its branch from whichever of notifications
 * or items is set and falls back to pendingText. Speech happens only when the resulting
 * NotificationData is marked dismissed; otherwise the engine is shut down. When speech starts, a
 * VolumeRestoringListener takes over the engine's cleanup.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import app.actions.list.ListItem;
import app.calendar.ui.NotificationData;
import app.calendar.ui.NotificationHelper;
import app.model.SyncRecord;
import io.torlatia.effectiveone.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReadAloudInitializer implements TextToSpeech.OnInitListener {

	private final AtomicInteger savedVolume = new AtomicInteger();
	public String pendingText;
	public final Context context;
	public final Intent intent;
	public List<ListItem> items;
	public List<SyncRecord> notifications;

	public TextToSpeech tts;

	public ReadAloudInitializer(Context context, Intent intent) {
		// The engine reports its status through onInit later, so notifications, items or
		// pendingText must be set before initialization completes.
		this.tts = new TextToSpeech(context, this);
		this.context = context;
		this.intent = intent;
		this.notifications = notifications;
	}

	@Override
	public void onInit(int status) {
		NotificationData notificationData;
		if (notifications != null) {
			notificationData = NotificationHelper.buildReminderNotification(context, notifications, intent);
			// The notification id comes from the intent's notificationId extra and is 31 when the
			// extra is absent.
			NotificationHelper.safeNotify(context, notificationData.notification, intent.getIntExtra("notificationId", 31));
		} else if (items != null) {
			notificationData = NotificationHelper.buildTimeblockNotification(context, intent, items);
			NotificationHelper.safeNotify(context, notificationData.notification, intent.getIntExtra("notificationId", 31));
		} else {
			// With neither list set, a dismissed entry carrying pendingText is built, which leads
			// straight to speech.
			notificationData = new NotificationData();
			notificationData.dismissed = true;
			notificationData.title = "";
			notificationData.message = pendingText;
		}
		// Only dismissed data is spoken; any other result just releases the engine.
		if (notificationData.dismissed) {
			if (status == TextToSpeech.SUCCESS) {
				if (tts != null) {
					int result = tts.setLanguage(Locale.US);
					if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
						// Joins the title's first word to the message with no space between them;
						// the fallback title is empty, so only pendingText is read.
						String text = notificationData.title.split(" ")[0] + notificationData.message;
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
						// The listener lowers the notification volume while speaking and shuts
						// this engine down afterwards.
						tts.setOnUtteranceProgressListener(new VolumeRestoringListener(this, audioManager));
						// QUEUE_ADD places the prefixed text behind any speech already queued.
						tts.speak(context.getString(R.string.noti_read_aloud_init_text) + text, TextToSpeech.QUEUE_ADD, null, "");
					} else {
						Toast.makeText(context, "TTS language is not supported", Toast.LENGTH_LONG).show();
						tts.shutdown();
					}
				}
			} else {
				Toast.makeText(context, "TTS initialization failed", Toast.LENGTH_LONG).show();
				if (tts != null) {
					tts.shutdown();
				}
			}
		} else if (tts != null) {
			tts.shutdown();
		}
	}

}
