/*
 * Forwards each click to the static AddNewTimeblockSettingsFragment.onSettingsClicked with the
 * fragment fixed at construction; the clicked view is not used.
 */
package app.listeners;

import android.view.View;

import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;

public final class TimeblockSettingsClickListener implements View.OnClickListener {

    public final AddNewTimeblockSettingsFragment fragment;

    public TimeblockSettingsClickListener(AddNewTimeblockSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AddNewTimeblockSettingsFragment.onSettingsClicked(fragment);
    }
}
