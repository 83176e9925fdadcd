/*
 * Serves as the timeblock picker listener for the settings fragment but declares no methods, so it
 * only carries that fragment reference.
 */
package app.listeners;

import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;

public final class AddTimeblockFragmentCallback implements TimeblockPickerListener {

    public final AddNewTimeblockSettingsFragment fragment;

    public AddTimeblockFragmentCallback(AddNewTimeblockSettingsFragment addNewTimeblockSettingsFragment) {
        fragment = addNewTimeblockSettingsFragment;
    }
}
