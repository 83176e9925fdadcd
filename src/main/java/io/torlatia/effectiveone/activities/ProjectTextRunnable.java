/*
 * Runs on the UI thread after the purchase query and applies its result to the fragment. A
 * non-subscriber gets the subscription popup and the task type reset to single task, while a
 * subscriber gets the chosen actionTypeId applied.
 */
package io.torlatia.effectiveone.activities;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.R;

public final class ProjectTextRunnable implements Runnable {

  public final PurchaseQueryListener queryListener;

  public ProjectTextRunnable(PurchaseQueryListener queryListener) {
    this.queryListener = queryListener;
  }

  @Override
  public void run() {
    BillingSetupListener setupListener = queryListener.setupListener;
    // The flag is read here only after PurchaseQueryListener has finished its loop, because it
    // posts this runnable last.
    if (!setupListener.subscribed[0]) {
      // Without a Plus subscription, show the subscription popup and
      // fall back to a single task.
      AppUtils.showSubscriptionPopup(
          setupListener.taskTypeListener.outer.getString(
              R.string.multilevel_project_text),
          setupListener.taskTypeListener.outer.getActivity(),
          false);

      setupListener.taskTypeListener.outer
          .selectTaskType("TASK_TYPE_SINGLE_TASK");
    } else {
      AddActionFragment.applyTaskType(setupListener.taskTypeListener.outer,
          setupListener.taskTypeListener.outer.actionTypeId);
    }
  }
}
