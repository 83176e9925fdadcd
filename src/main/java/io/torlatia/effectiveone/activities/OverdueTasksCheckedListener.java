/*
 * Reacts to user toggles of the overdue-tasks switch by building a fresh BillingClient, storing it
 * on the activity, and connecting it with an OverdueTasksBillingStateListener that carries the new
 * checked state.
 */
package io.torlatia.effectiveone.activities;

import android.widget.CompoundButton;

import com.android.billingclient.api.BillingClient;

import io.torlatia.effectiveone.R;

public final class OverdueTasksCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferenceSettingsActivity settingsActivity;

    public OverdueTasksCheckedListener(PreferenceSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made while the switch is tagged "ignorecheck" are programmatic and skipped
        if (!"ignorecheck".equals(settingsActivity.overdueTasksSwitch.getTag()) && settingsActivity.overdueTasksSwitch.getTag(R.id.ID) != null && settingsActivity
                .overdueTasksSwitch.getTag(R.id.TYPE) != null) {
            // The client is stored on the activity before connecting because the state listener
            // reads it from there. Both ID and TYPE tags must be present, since the final config
            // write calls toString on them.
            settingsActivity.billingClient = BillingClient.newBuilder(settingsActivity).enablePendingPurchases()
                                              .setListener(new PurchaseUpdateListener())
                                              .build();
            settingsActivity.billingClient.startConnection(new OverdueTasksBillingStateListener(this, isChecked));
        }
    }
}
