/*
 * Records the chosen task type on the fragment and decides whether it needs a Plus check. Project
 * and checklist types whose date field carries a non-zero tag open a fresh billing connection, and
 * BillingSetupListener, PurchaseQueryListener and ProjectTextRunnable apply the outcome later.
 * Every other choice is applied at once through applyTaskType.
 */
package io.torlatia.effectiveone.activities;

import android.view.View;
import android.widget.AdapterView;

import com.android.billingclient.api.BillingClient;

public final class TaskTypeSpinnerListener
    implements AdapterView.OnItemSelectedListener {

  public final AddActionFragment outer;
  public final String[] taskTypes;

  public TaskTypeSpinnerListener(AddActionFragment outer,
      String[] taskTypes) {
    this.outer = outer;
    this.taskTypes = taskTypes;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view,
      int position, long id) {
    final int pos = parent.getSelectedItemPosition();
    outer.actionTypeId = taskTypes[pos];

    // Projects and checklists may require a Plus subscription.
    if ("TASK_TYPE_PROJECT".equals(outer.actionTypeId)
        || "TASK_TYPE_CHECKLIST".equals(
          outer.actionTypeId)) {
      if (outer.dateText != null) {
        Object dateText = outer.dateText.getTag();
        // The tag must be a Long; a null or zero tag skips the billing check.
        if (dateText != null && ((Long) dateText) != 0) {
          final boolean[] subscribed = new boolean[] {
            false
          };

          // Verify whether this is paying customer by querying purchases
          // through BillingClient.
          outer.billingClient = BillingClient.newBuilder(
              outer.getActivity())
              .enablePendingPurchases()
              .setListener(new EmptyPurchasesUpdatedListener())
              .build();

          outer.billingClient.startConnection(
              new BillingSetupListener(this, subscribed));
          // Returning leaves applyTaskType to ProjectTextRunnable, so the type is not applied
          // before the check finishes.
          return;
        }
      }
    }

    // No subscription check needed.
    AddActionFragment.applyTaskType(outer, outer.actionTypeId);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Nothing to do.
  }
}
