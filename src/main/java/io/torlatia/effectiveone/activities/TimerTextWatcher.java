/*
 * Debounces search typing in AddNewTimeblockSettingsFragment. Each change toggles the clear icon
 * and cancels the pending timer. A new 800 ms timer then runs the filter through DelayedTextTask,
 * so filtering happens only after typing pauses.
 */
package io.torlatia.effectiveone.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Timer;

/**
 * Text watcher used to update clear icon on user input
 */
public final class TimerTextWatcher implements TextWatcher {
    public final AddNewTimeblockSettingsFragment fragment;

    public TimerTextWatcher(AddNewTimeblockSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The icon follows searchInput's current content: visible when it has any characters, gone
        // when it is empty.
        if (fragment.clearIcon != null) {
            if (fragment.searchInput.getText() != null &&
                    fragment.searchInput.getText().toString().length() > 0) {
                fragment.clearIcon.setVisibility(View.VISIBLE);
            } else {
                fragment.clearIcon.setVisibility(View.GONE);
            }
        }

        // user is typing: reset already started time
        if (fragment.searchTimer != null) {
            // onTextChanged runs before afterTextChanged, so the old timer is cancelled before the
            // next one is created. Example: keys typed at 0 ms and 300 ms give a single filter
            // call, at about 1100 ms.
            fragment.searchTimer.cancel();
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // - check if user stopped typing
        if (editable.length() > 0 && fragment.getActivity() != null) {
            fragment.searchTimer = new Timer();
            fragment.searchTimer.schedule(new DelayedTextTask(this, editable), 800);

        } else {
            // Empty text, or a fragment no longer attached to an activity, filters with an empty
            // string at once, with no delay.
            AddNewTimeblockSettingsFragment.filterTimeblocks(fragment, "");

        }
    }

}
