/*
 * Clears the timeblock search box and filters the list again with an empty query.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;

public final class AddTimeblockClearClickListener implements View.OnClickListener {
    public final AddNewTimeblockSettingsFragment fragment;

    public AddTimeblockClearClickListener(AddNewTimeblockSettingsFragment addNewTimeblockSettingsFragment) {
        fragment = addNewTimeblockSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.searchInput.setText("");
        // Focus goes back to the box so typing can resume, and the filter gets the same empty
        // string the box now holds, so the list matches the cleared text.
        fragment.searchInput.requestFocus();
        AddNewTimeblockSettingsFragment.filterTimeblocks(fragment, "");
    }
}
