/*
 * Reacts to user toggles of the read-aloud switch by building a fresh BillingClient on the
 * activity and connecting it with a ReadAloudBillingStateListener that carries the new state and a
 * new plan flag.
 */
package io.torlatia.effectiveone.activities;

import android.widget.CompoundButton;

import com.android.billingclient.api.BillingClient;

import io.torlatia.effectiveone.R;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ReadAloudCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferenceSettingsActivity settingsActivity;

    public ReadAloudCheckedListener(PreferenceSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Changes made while the switch is tagged "ignorecheck" are programmatic and skipped
        if (!"ignorecheck".equals(settingsActivity.readAloudSwitch.getTag()) && settingsActivity.readAloudSwitch.getTag(R.id.ID) != null && settingsActivity
                .readAloudSwitch.getTag(R.id.TYPE) != null) {
            // The ID and TYPE tags must both be set because the later config write calls toString
            // on each.
            settingsActivity.billingClient = BillingClient.newBuilder(settingsActivity).enablePendingPurchases()
                                              .setListener(new ReadAloudPurchaseUpdateListener())
                                              .build();
            // One flag per toggle, starting false, so a result from an earlier toggle cannot mark
            // this one as paid.
            final AtomicBoolean activePlanFlag = new AtomicBoolean(false);
            settingsActivity.billingClient.startConnection(new ReadAloudBillingStateListener(this, activePlanFlag, isChecked));
        }
    }
}
