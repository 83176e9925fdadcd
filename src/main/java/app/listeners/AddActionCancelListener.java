/*
 * Cancel handler for the add-action dialog. When the dialog is cancelled, for example by a back
 * press or an outside tap, it clears the fragment's active flag with setActionActive(false) and
 * does nothing else.
 */
package app.listeners;

import android.content.DialogInterface;

import io.torlatia.effectiveone.activities.AddActionFragment;

public final class AddActionCancelListener implements DialogInterface.OnCancelListener
{
    public final AddActionFragment fragment;

    public AddActionCancelListener(final AddActionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        final AddActionFragment fragment = this.fragment;
        final int requestCode = AddActionFragment.ACTIVITY_REQUEST_CODE;
        fragment.setActionActive(false);
    }
}
