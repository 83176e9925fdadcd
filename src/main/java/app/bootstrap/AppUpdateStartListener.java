/*
 * Starts an immediate in-app update when a dialog button is clicked, and ignores the dialog and
 * which arguments. It then fetches the update info again and hands it to UpdateSuccessListener
 * with the stored context, activity and manager. A failure to send the intent is printed and
 * reported to Crashlytics.
 */
package app.bootstrap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class AppUpdateStartListener implements DialogInterface.OnClickListener {
    public final AppUpdateManager manager;
    public final AppUpdateInfo info;
    public final Activity activity;
    public final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // 17326 is the request code under which the activity receives the update flow's
            // result.
            this.manager.startUpdateFlowForResult
                    (this.info, AppUpdateType.IMMEDIATE, this.activity, 17326);
            Context currentContext = this.context;
            Activity currentActivity = this.activity;
            final AppUpdateManager updateManager = manager;
            updateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateSuccessListener(currentContext, currentActivity, updateManager));
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public AppUpdateStartListener(AppUpdateManager manager, AppUpdateInfo info, Activity activity, Context context) {
        super();
        this.manager = manager;
        this.info = info;
        this.activity = activity;
        this.context = context;
    }
}
