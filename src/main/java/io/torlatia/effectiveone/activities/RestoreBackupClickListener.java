/*
 * Starts a restore when its button is clicked: the map kept as the button's tag goes, with the
 * activity's signed-in account, to DatabaseManager.getDatabase, and then the restore dialog is
 * closed.
 */
package io.torlatia.effectiveone.activities;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.util.Map;

import app.bootstrap.AppUtils;

public final class RestoreBackupClickListener implements View.OnClickListener {
    private final AccountSyncActivity.ButtonHandler parent;
    private final MaterialTextView button;

    public RestoreBackupClickListener(final AccountSyncActivity.ButtonHandler bh, final MaterialTextView btn) {
        this.parent = bh;
        this.button = btn;

    }

    @Override
    public final void onClick(View view) {
        // The tag under R.id.ID must be set before the click; an unset tag gives null here, and a
        // value of another type throws ClassCastException.
        final Map restoreFileMap = (Map) button.getTag(R.id.ID);
        DatabaseManager.getDatabase(parent.activity, true, parent.activity.signedInAccount, restoreFileMap, parent.activity);
        AppUtils.dismissDialogSafely(parent.activity.restoreDialog);
    }
}
