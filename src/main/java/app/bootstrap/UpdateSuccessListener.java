/*
 * Success listener for a Play in-app update info request. When the reported install status is 11,
 * it passes the stored context, activity and manager to AppUtils.promptCompleteUpdate; any other
 * status is ignored.
 */
package app.bootstrap;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.tasks.OnSuccessListener;

public final class UpdateSuccessListener implements OnSuccessListener {
  public final Context context;
  public final Activity activity;
  public final AppUpdateManager appUpdateManager;

  /**
   * The result arrives as Object and is cast to AppUpdateInfo, so a result of another type would
   * throw ClassCastException.
   */
  @Override
  public final void onSuccess(final Object appUpdateInfo) {
    // 11: the update has been downloaded and is ready to install
    if (((AppUpdateInfo) appUpdateInfo).installStatus() == 11) {
      AppUtils.promptCompleteUpdate(context, activity, appUpdateManager);
    }
  }

  public UpdateSuccessListener(Context context, Activity activity, AppUpdateManager appUpdateManager) {
    this.context = context;
    this.activity = activity;
    this.appUpdateManager = appUpdateManager;
  }
}
