/*
 * Click listener that asks the Play in-app update manager to complete an already downloaded
 * update, which restarts the app to install it.
 */
package app.bootstrap;

import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateManager;

public final class UpdateCompleteClickListener implements View.OnClickListener {
  public final AppUpdateManager appUpdateManager;

  @Override
  public final void onClick(View view) {
    appUpdateManager.completeUpdate();
  }

  public UpdateCompleteClickListener(AppUpdateManager appUpdateManager) {
    this.appUpdateManager = appUpdateManager;
  }
}
