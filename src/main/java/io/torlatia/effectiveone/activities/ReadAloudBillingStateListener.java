/*
 * Handles the billing connection started when the read-aloud switch is toggled. A successful setup
 * with a ready client queries subscriptions through ReadAloudPurchaseQueryListener, which records
 * an active plan in the shared flag and finishes in ReadAloudUiRunnable. If the client is not
 * ready or billing is unavailable, only a toast and the subscription popup appear, and other codes
 * do nothing. When the service connection drops, this listener runs the same gate, service start
 * or stop, and config write that ReadAloudUiRunnable does, using whatever the flag holds at that
 * moment.
 */
package io.torlatia.effectiveone.activities;

import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.listeners.NotificationsReadAloudService;
import app.bootstrap.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ReadAloudBillingStateListener implements BillingClientStateListener {
    public final ReadAloudCheckedListener checkedListener;
    /**
     * Shared with ReadAloudPurchaseQueryListener and true only after a matching plan was found, so
     * a disconnect before the query answers reads false.
     */
    public final AtomicBoolean activePlanFlag;
    /**
     * The state the user chose; true means the user turned read aloud on, which is the only
     * direction that is gated.
     */
    public final boolean checked;

    public ReadAloudBillingStateListener(ReadAloudCheckedListener checkedListener, AtomicBoolean activePlanFlag, boolean checked) {
        this.checkedListener = checkedListener;
        this.activePlanFlag = activePlanFlag;
        this.checked = checked;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (checkedListener.settingsActivity.billingClient.isReady()) {
                checkedListener.settingsActivity
                        .billingClient
                        .queryPurchasesAsync(BillingClient.SkuType.SUBS, new ReadAloudPurchaseQueryListener(this));
            } else {
                AppUtils.showShortToast(
                        checkedListener.settingsActivity,
                        checkedListener.settingsActivity.getString(R.string.billing_client_not_ready_error_msg));
                AppUtils.showSubscriptionPopup(
                        checkedListener.settingsActivity.getString(R.string.read_aloud_label),
                        checkedListener.settingsActivity,
                        false);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            AppUtils.showShortToast(
                    checkedListener.settingsActivity,
                    checkedListener.settingsActivity.getString(R.string.billing_client_not_ready_error_msg));
            AppUtils.showSubscriptionPopup(
                    checkedListener.settingsActivity.getString(R.string.read_aloud_label),
                    checkedListener.settingsActivity,
                    false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Turning read aloud on without an active plan shows the popup and flips the switch back
        // off. The ignorecheck tag stops ReadAloudCheckedListener from starting another billing
        // round for that change.
        if (!activePlanFlag.get() && checked) {
            AppUtils.showSubscriptionPopup(
                    checkedListener.settingsActivity.getString(R.string.read_aloud_label),
                    checkedListener.settingsActivity,
                    false);
            checkedListener.settingsActivity.readAloudSwitch.setTag("ignorecheck");
            checkedListener.settingsActivity.readAloudSwitch.setChecked(false);
            checkedListener.settingsActivity.readAloudSwitch.setTag("");
        }
        if (checkedListener.settingsActivity.readAloudSwitch.isChecked()) {
            Intent readOnIntent = new Intent(EffectiveOne.getAppContext(), NotificationsReadAloudService.class);
            // The service is only started below API 26. The exceptions are logged and reported to
            // Crashlytics so the TTS check and config write below still run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try { //If disabled in background execution, this can raise an exception
                    checkedListener.settingsActivity.startService(readOnIntent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            Intent installTtsIntent = new Intent();
            // Asks the installed text-to-speech engine whether its voice data is present; the
            // answer reaches the activity's onActivityResult with request code 1.
            installTtsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            checkedListener.settingsActivity.startActivityForResult(installTtsIntent, 1);
        } else {
            //Stop service when disabling Read Aloud
            Intent stopReadOnIntent = new Intent(EffectiveOne.getAppContext(), NotificationsReadAloudService.class);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    checkedListener.settingsActivity.stopService(stopReadOnIntent);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Saves the final switch state, so a blocked attempt to turn it on stores NO; both tags
        // are read here with toString.
        checkedListener.settingsActivity.updateConfig(
                checkedListener.settingsActivity.readAloudSwitch.getTag(R.id.ID).toString(),
                "NOTIFICATION_READ_ALOUD",
                checkedListener.settingsActivity.readAloudSwitch.isChecked() ? "YES" : "NO",
                checkedListener.settingsActivity.readAloudSwitch.getTag(R.id.TYPE).toString(),
                null);
    }
}
