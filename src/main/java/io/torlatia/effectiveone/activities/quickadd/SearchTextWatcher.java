package io.torlatia.effectiveone.activities.quickadd;

import io.torlatia.effectiveone.activities.QuickAddTaskActivity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Timer;

/**
 * Monitors the search input, toggles the clear button and filters the list
 * after a short delay once typing pauses.
 */
public final class SearchTextWatcher implements TextWatcher {
	public final QuickAddTaskActivity activity;

	public SearchTextWatcher(QuickAddTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// unused
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is visible only while the search field holds text.
		if (this.activity.searchClearButton != null && this.activity.roleGoalEdit.getText() != null
				&& this.activity.roleGoalEdit.getText().toString().length() > 0) {
			this.activity.searchClearButton.setVisibility(View.VISIBLE);

		} else {
			this.activity.searchClearButton.setVisibility(View.GONE);
		}

		// Cancelling the pending timer on every keystroke restarts the wait, so only a pause in
		// typing triggers filtering.
		if (this.activity.timer != null) {
			this.activity.timer.cancel();
		}
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Empty text filters immediately with "" and schedules nothing.
		if (s.length() > 0) {
			this.activity.timer = new Timer();
			// Each keystroke gets a new Timer, and the filter runs 800 ms after the last change.
			this.activity.timer.schedule(new DebouncedSearchTask(this, s), 800);

		} else {
			QuickAddTaskActivity.filterRoleGoals(this.activity, "");
		}
	}
}
