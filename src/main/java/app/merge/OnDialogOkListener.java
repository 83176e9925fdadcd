package app.merge;

import android.content.DialogInterface;

/**
 * OK on the restore-success dialog: closes the dialog.
 */
public final class OnDialogOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
