package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;

import app.model.CalendarEvent;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.activities.UserOnboardingActivity;
import app.bootstrap.AppUtils;

/**
 * Success listener for the find existing backup on google drive task.
 * Restarts the activity with the found backup, or continues offline when none is found.
 */
public final class GoogleDriveBackupFoundListener implements OnSuccessListener {

    public final UserOnboardingActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public GoogleDriveBackupFoundListener(UserOnboardingActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(Object val) {
        CalendarEvent lookupFile = (CalendarEvent) val;
        // A null result or a file without a name counts as no backup found.
        if (lookupFile != null && lookupFile.summary != null) {
            //Update the navigation type
            Context context = EffectiveOne.getAppContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("START_UP_NAVIGATION_TYPE", "GDRIVE_BACKUP_FOUND");
            // apply writes in the background, but the new value is visible in memory before the
            // activity restarts.
            editor.apply();
            AppUtils.dismissDialogSafely(dialog);

            GoogleSignInAccount account = activity.signedInAccount;

            //Restart this activity with the backup details
            Intent intent = activity.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // CalendarEvent must be Serializable or Parcelable to be stored as an extra.
            intent.putExtra("GOOGLE_DRIVE_FILE_FOLDER", lookupFile);
            //pass on the account
            intent.putExtra("GOOGLE_ACCOUNT_OBJ", account);
            // Zero transitions around finish and start suppress both animations, so the restart
            // does not show.
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            //No backup found. Proceed as offline user
            AppUtils.dismissDialogSafely(dialog);
            AppUtils.resetAppFirstTime(activity);
        }
    }
}
