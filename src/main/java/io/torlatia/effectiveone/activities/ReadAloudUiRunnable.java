/*
 * Finishes a read-aloud toggle on the UI thread once subscriptions have been queried. It blocks
 * turning read aloud on without an active plan, then starts or stops the read-aloud service and
 * checks text-to-speech data to match the switch, and finally saves the setting.
 * ReadAloudBillingStateListener repeats the same steps on disconnect.
 */
package io.torlatia.effectiveone.activities;

import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.listeners.NotificationsReadAloudService;
import app.bootstrap.AppUtils;

public final class ReadAloudUiRunnable implements Runnable {
    public final ReadAloudPurchaseQueryListener queryListener;

    public ReadAloudUiRunnable(ReadAloudPurchaseQueryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void run() {
        // Example: with no active plan and the user switching it on, the popup shows and the
        // switch goes back to off, with the ignorecheck tag keeping ReadAloudCheckedListener from
        // reacting.
        if (!queryListener.billingStateListener.activePlanFlag.get() && queryListener.billingStateListener.checked) {
            AppUtils.showSubscriptionPopup(
                    queryListener.billingStateListener.checkedListener.settingsActivity.getString(R.string.read_aloud_label),
                    queryListener.billingStateListener.checkedListener.settingsActivity,
                    false);
            queryListener.billingStateListener.checkedListener.settingsActivity.readAloudSwitch.setTag("ignorecheck");
            queryListener.billingStateListener.checkedListener.settingsActivity.readAloudSwitch.setChecked(false);
            queryListener.billingStateListener.checkedListener.settingsActivity.readAloudSwitch.setTag("");
        }
        if (queryListener.billingStateListener.checkedListener.settingsActivity.readAloudSwitch.isChecked()) {
            Intent readOnIntent = new Intent(EffectiveOne.getAppContext(), NotificationsReadAloudService.class);
            // On API 26 and above no service is started here; on older levels a failed start is
            // logged and reported, and the method goes on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try { //If disabled in background execution, this can raise an exception
                    queryListener.billingStateListener.checkedListener.settingsActivity.startService(readOnIntent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            Intent installTtsIntent = new Intent();
            // Requests a text-to-speech data check; the engine's answer returns to the activity's
            // onActivityResult under request code 1.
            installTtsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            queryListener.billingStateListener.checkedListener.settingsActivity.startActivityForResult(installTtsIntent, 1);
        } else {
            //Stop service when disabling Read Aloud
            Intent stopReadOnIntent = new Intent(EffectiveOne.getAppContext(), NotificationsReadAloudService.class);
            // The stop also runs only below API 26, with the same exceptions caught so the config
            // write still happens.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    queryListener.billingStateListener.checkedListener.settingsActivity.stopService(stopReadOnIntent);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // NOTIFICATION_READ_ALOUD gets YES or NO from the switch after any revert, for example NO
        // for the blocked case above.
        queryListener.billingStateListener.checkedListener.settingsActivity.updateConfig(
                queryListener.billingStateListener.checkedListener.settingsActivity.readAloudSwitch.getTag(R.id.ID).toString(),
                "NOTIFICATION_READ_ALOUD",
                queryListener.billingStateListener.checkedListener.settingsActivity.readAloudSwitch.isChecked() ?
                "YES" :
                "NO",
                queryListener.billingStateListener.checkedListener.settingsActivity.readAloudSwitch.getTag(R.id.TYPE).toString(),
                null);
    }
}
