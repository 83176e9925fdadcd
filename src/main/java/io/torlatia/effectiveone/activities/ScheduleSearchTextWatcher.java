/*
 * Debounces the search field of ScheduleFragment's role/goal dialog. Each text change shows or
 * hides the clear button and cancels the pending timer; afterTextChanged then schedules a fresh
 * 800 ms timer, or filters with an empty query at once when the field is empty.
 */
package io.torlatia.effectiveone.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Timer;

public final class ScheduleSearchTextWatcher implements TextWatcher {

    public final ScheduleFragment fragment;

    @Override
    public final void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        if (fragment.searchClearButton != null && (fragment.roleGoalSearchEdit.getText() != null) && (fragment.roleGoalSearchEdit.getText().toString().length() > 0)) {
            fragment.searchClearButton.setVisibility(View.VISIBLE);
        } else  {
            fragment.searchClearButton.setVisibility(View.GONE);
        }

        if (fragment.searchTimer != null) {
            // The cancel is needed because afterTextChanged replaces the timer; without it earlier
            // keystrokes would also filter.
            fragment.searchTimer.cancel();
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Filter only after typing pauses
        if(s.length() > 0) {
            // A new Timer is required since a cancelled Timer accepts no further tasks.
            fragment.searchTimer = new Timer();
            fragment.searchTimer.schedule(new ScheduleSearchTimerTask(this, s),
                    800L);
        } else {
            ScheduleFragment.filterRoleGoalList(fragment, "");
        }
    }

    public ScheduleSearchTextWatcher(ScheduleFragment fragment) {
        this.fragment = fragment;
    }
}
