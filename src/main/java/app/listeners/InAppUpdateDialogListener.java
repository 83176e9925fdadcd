/*
 * On a dialog click, creates an AppUpdateManager for the activity and passes it to
 * AppUtils.checkForAppUpdate, which receives the activity as both its first and third argument.
 */
package app.listeners;

import android.content.DialogInterface;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import io.torlatia.effectiveone.activities.AccountSyncActivity;

import app.bootstrap.AppUtils;

public final class InAppUpdateDialogListener implements DialogInterface.OnClickListener {
    public final AccountSyncActivity activity;

    public InAppUpdateDialogListener(AccountSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A new manager is created on every click rather than kept between clicks.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        AppUtils.checkForAppUpdate(activity, appUpdateManager, activity);
    }
}
