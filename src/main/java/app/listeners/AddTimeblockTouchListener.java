/*
 * Reacts to every touch on its view by clearing a flag on the timeblock fragment's dialog window.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;

public final class AddTimeblockTouchListener implements View.OnTouchListener {
    public final AddNewTimeblockSettingsFragment fragment;

    public AddTimeblockTouchListener(AddNewTimeblockSettingsFragment addNewTimeblockSettingsFragment) {
        fragment = addNewTimeblockSettingsFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // clears FLAG_ALT_FOCUSABLE_IM so the soft keyboard can show
        fragment.dialog.getWindow().clearFlags(131072);
        // Returning false leaves the touch unconsumed, so the view's own handling, such as
        // focusing and clicking, still runs.
        return false;
    }
}
