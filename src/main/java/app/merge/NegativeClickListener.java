package app.merge;

import android.content.DialogInterface;

/**
 * "Later" on the dialog that asks for an app update before a restore: closes the dialog.
 */
public final class NegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
