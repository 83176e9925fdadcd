/*
 * Runnable that hides the sheet's error message view and empties its text. It only acts when the
 * view is found under rootView3 and is currently visible, and otherwise does nothing.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;

import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.ReminderTimeIntervalModelBottomSheet;

public final class ErrorMessageClearTask implements Runnable {

    public final ReminderTimeIntervalModelBottomSheet sheet;

    public ErrorMessageClearTask(ReminderTimeIntervalModelBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void run() {
        MaterialTextView errorView = (MaterialTextView) sheet.rootView3.findViewById(R.id.errorMessage);
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a later show starts blank.
            errorView.setText("");
        }
    }
}
