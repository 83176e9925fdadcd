/*
 * Handles one ReadAloudInitializer utterance. It lowers the notification volume to 1 when speech
 * starts, restores the saved volume when speech ends or fails, and then stops, shuts down and
 * clears the owner's engine. The done and error paths behave the same way.
 */
package app.calendar;

import android.media.AudioManager;
import android.speech.tts.UtteranceProgressListener;

import java.util.concurrent.atomic.AtomicInteger;

public final class VolumeRestoringListener extends UtteranceProgressListener {

	public final ReadAloudInitializer owner;
	public final AudioManager audioManager;
	public final AtomicInteger savedVolume = new AtomicInteger(-1);

	public VolumeRestoringListener(ReadAloudInitializer owner, AudioManager audioManager) {
		this.owner = owner;
		this.audioManager = audioManager;
	}

	@Override
	public void onDone(String utteranceId) {
		if (savedVolume.get() >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume.get(), 0);
		}
		// Clearing the owner's field makes ReadAloudInitializer's null checks skip the engine
		// afterwards.
		if (owner.tts != null) {
			owner.tts.stop();
			owner.tts.shutdown();
			owner.tts = null;
		}
	}

	@Override
	public void onError(String utteranceId) {
		if (savedVolume.get() >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume.get(), 0);
		}
		if (owner.tts != null) {
			owner.tts.stop();
			owner.tts.shutdown();
			owner.tts = null;
		}
	}

	@Override
	public void onStart(String utteranceId) {
		// If onStart never ran, savedVolume keeps its initial -1 and onDone or onError
		// leave the stream as it is.
		savedVolume.set(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
	}

}
