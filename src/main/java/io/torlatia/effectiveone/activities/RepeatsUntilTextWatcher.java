/*
 * Debounces edits in the "repeats until" field and turns the latest text into a single chip in the
 * given chip group. Each text change cancels the fragment's pending timer. After the change, a new
 * timer fires 100 ms later and, on the UI thread, removes any chips tagged REPEATS_UNTIL_EVENT and
 * adds a fresh one built from the prefix string, the typed text and the suffix string. The timer
 * is stored on the fragment so that the next edit can cancel the one scheduled by the previous
 * edit.
 */
package io.torlatia.effectiveone.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

import io.torlatia.effectiveone.R;

import java.util.Timer;
import java.util.TimerTask;

public final class RepeatsUntilTextWatcher implements TextWatcher {
    public final RepeatsUntilPickerDialogFragment fragment;
    public final ChipGroup chipGroup;
    public final TextInputEditText textInput;

    public RepeatsUntilTextWatcher(RepeatsUntilPickerDialogFragment fragment, ChipGroup chipGroup, TextInputEditText textInput) {
        this.fragment = fragment;
        this.chipGroup = chipGroup;
        this.textInput = textInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // onTextChanged runs before afterTextChanged for the same edit, so the previous timer is
        // cancelled before a new one is scheduled; cancel stops future runs but doesn't interrupt
        // a task already running.
        if(fragment.timer != null)
            fragment.timer.cancel();
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // A length is never negative, so a timer is scheduled after every change, including
        // clearing the field.
        if(s.length()>=0) {
            // Rebuild the chip shortly after typing stops; each change cancels the pending timer.
            fragment.timer = new Timer();
            // Timer tasks run on the timer's own background thread, so the chip work is posted
            // back to the UI thread below; 100L is the delay in milliseconds.
            fragment.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The text is read from the field when the timer fires, not from
                                // the Editable captured at scheduling time; an empty field leaves
                                // any existing chip in place.
                                if (chipGroup != null && textInput.getText() != null && !textInput.getText().toString().isEmpty()) {
                                    // The activity can go away between posting the runnable and
                                    // its run, so it is checked again here.
                                    if (fragment.getActivity() == null) {
                                        return;
                                    }
                                    if (!fragment.getActivity().isDestroyed()) {
                                        String text = fragment.getString(R.string.REPEATS_UNTIL_EVENT_PREFIX).concat(" ").concat(textInput.getText().toString()).concat(" ")
                                                .concat(fragment.getString(R.string.REPEATS_UNTIL_EVENT_SUFFIX));
                                        int chipGroupCount = chipGroup.getChildCount();
                                        // Walks from the last index down so removing a child
                                        // doesn't shift the children not yet visited; with 3
                                        // children it visits 2, 1, then 0.
                                        while (--chipGroupCount >= 0) {
                                            View child = chipGroup.getChildAt(chipGroupCount);
                                            if (child instanceof Chip && child.getTag(R.id.ID).equals("REPEATS_UNTIL_EVENT")) {
                                                chipGroup.removeView(child);
                                            }
                                        }
                                        // Passes the same key string that the removal loop matches
                                        // on, so each firing replaces the earlier chip rather than
                                        // adding another.
                                        fragment.sheet.addChip(chipGroup, "REPEATS_UNTIL_EVENT", "REPEAT_UNTIL", text, true, false, null, false, -1);
                                    }
                                }
                            }
                        });
                    }
                }
            }, 100L);
        }
    }
}
