/*
 * Handles the end of billing setup for the task-type spinner's Plus check, which
 * TaskTypeSpinnerListener starts. On success it queries subscription purchases through the
 * fragment's billing client and hands itself to PurchaseQueryListener, which fills the shared
 * subscribed flag. When billing is unavailable it skips the query, shows the subscription popup
 * and forces the single-task type; other failures and disconnects do nothing.
 */
package io.torlatia.effectiveone.activities;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.R;

public final class BillingSetupListener implements BillingClientStateListener {

  public final TaskTypeSpinnerListener taskTypeListener;
  /**
   * One-element array shared with PurchaseQueryListener and ProjectTextRunnable, so the chained
   * callbacks read and write one flag.
   */
  public final boolean[] subscribed;

  public BillingSetupListener(
      TaskTypeSpinnerListener taskTypeListener, boolean[] subscribed) {
    this.taskTypeListener = taskTypeListener;
    this.subscribed = subscribed;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    if (billingResult.getResponseCode() == 0) {
      if (taskTypeListener.outer.billingClient.isReady()) {
        taskTypeListener.outer.billingClient.queryPurchasesAsync("subs",
            new PurchaseQueryListener(this));
      }
    }
    else if (billingResult.getResponseCode() != 0) {
      if (billingResult.getResponseCode() == 3) {
        // Billing is unavailable: show the subscription popup and
        // fall back to a single task.
        AppUtils.showSubscriptionPopup(
            taskTypeListener.outer.getString(
                R.string.multilevel_project_text),
            taskTypeListener.outer.getActivity(),
            false);

        taskTypeListener.outer
            .selectTaskType("TASK_TYPE_SINGLE_TASK");
      }
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
  }
}
