package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.UserOnboardingActivity;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.Map;

/**
 * Onboarding: restores the Drive backup whose part ids BackupFileListLoadedListener keeps under
 * R.id.ID on the backup time text.
 */
public final class RestoreClickListener implements View.OnClickListener {
    public final UserOnboardingActivity activity;

    public RestoreClickListener(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Map restoreFileMap = (Map) activity.driveDatabaseTimeText.getTag(R.id.ID);
        DatabaseManager.getDatabase(activity, true, activity.signedInAccount, restoreFileMap, activity);
    }
}
