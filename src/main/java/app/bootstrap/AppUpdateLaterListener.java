/*
 * Handles a dialog button by starting an immediate in-app update flow for the stored update info
 * and activity. It then fetches fresh update info and passes it to UpdateSuccessListener. A
 * SendIntentException is printed and reported to Crashlytics.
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

public final class AppUpdateLaterListener implements DialogInterface.OnClickListener {
    public final AppUpdateManager manager;
    public final AppUpdateInfo info;
    public final Activity activity;
    public final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        try {
            // 17326 is the request code that comes back with the activity's result for this flow.
            this.manager.startUpdateFlowForResult(this.info, AppUpdateType.IMMEDIATE, this.activity, 17326);
            Context currentContext = this.context;
            Activity currentActivity = this.activity;
            final AppUpdateManager updateManager = manager;
            // The new listener runs only if fetching the update info succeeds.
            updateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateSuccessListener(currentContext, currentActivity, updateManager));
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The stored manager, info, activity and context are used unchanged on every click.
     */
    public AppUpdateLaterListener(AppUpdateManager manager, AppUpdateInfo info, Activity activity, Context context) {
        super();
        this.manager = manager;
        this.info = info;
        this.activity = activity;
        this.context = context;
    }
}
