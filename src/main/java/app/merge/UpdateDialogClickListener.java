/*
 * Dialog click handler: whichever button is pressed, it creates a Play Core AppUpdateManager for
 * the activity and passes it, with the activity, to AppUtils.checkForAppUpdate.
 */
package app.merge;

import android.app.Activity;
import android.content.DialogInterface;

import app.bootstrap.AppUtils;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public UpdateDialogClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        AppUtils.checkForAppUpdate(activity, appUpdateManager, activity);
    }
}
