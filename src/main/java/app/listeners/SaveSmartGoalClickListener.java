/*
 * Saves the five SMART goal texts from the fragment when clicked. It first updates a preview: a
 * non-blank edit field shows its text and hides the placeholder icon, and otherwise the icon shows
 * and the text is cleared. It then runs GoalSaveTask on the thread pool with a GoalItem built from
 * the fragment's static goalId and the five fields. Next it updates the matching Booking in the
 * main fragment's goals list so the adapter redraws that row. Last, it hides the keyboard and
 * dismisses the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import app.model.GoalItem;
import io.torlatia.effectiveone.activities.ActionViewByGoalFragment;
import io.torlatia.effectiveone.activities.ActionViewByGoalMainFragment;
import app.model2.Booking;
import app.bootstrap.AppUtils;
import app.tasks.GoalSaveTask;

public final class SaveSmartGoalClickListener implements View.OnClickListener {
    public final ActionViewByGoalFragment fragment;
    public final TextInputEditText textField;
    public final AppCompatImageView placeholderIcon;
    public final MaterialTextView displayText;
    public final InputMethodManager inputMethodManager;
    public final Dialog dialog;

    public SaveSmartGoalClickListener(ActionViewByGoalFragment fragment, TextInputEditText editText, AppCompatImageView imageView, MaterialTextView textView, InputMethodManager inputMethodManager, Dialog dialog) {
        this.fragment = fragment;
        this.textField = editText;
        this.placeholderIcon = imageView;
        this.displayText = textView;
        this.inputMethodManager = inputMethodManager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Whitespace-only input counts as empty; for example, "   " shows the placeholder.
        if (textField != null && textField.getText() != null && !textField.getText().toString().trim().isEmpty()) {
            placeholderIcon.setVisibility(View.GONE);
            displayText.setVisibility(View.VISIBLE);
            // The raw text is shown untrimmed.
            displayText.setText(textField.getText());
        } else {
            placeholderIcon.setVisibility(View.VISIBLE);
            displayText.setVisibility(View.GONE);
            displayText.setText("");
        }
        final GoalSaveTask task = new GoalSaveTask(fragment.getActivity(), false, null);
        GoalItem goalItem = new GoalItem();
        // goalId is a static String on ActionViewByGoalFragment. parseLong throws
        // NumberFormatException if it is null, empty or not numeric, and this happens before the
        // task runs and outside the try below.
        goalItem.goalId = Long.parseLong(ActionViewByGoalFragment.goalId);
        goalItem.specific = fragment.specificGoalText.getText().toString();
        //S-SPECIFIC
        goalItem.measurable = fragment.measurableGoalText.getText().toString();
        //M-MEASURABLE
        goalItem.attainable = fragment.attainableGoalText.getText().toString();
        //A-ATTAINABLE
        goalItem.relevant = fragment.relevantGoalText.getText().toString();
        //R-RELEVANT
        goalItem.timebound = fragment.timeboundGoalText.getText().toString();
        //T-TIMEBOUND
        goalItem.action = "SAVE_SMART_GOAL_CRITERIAN";
        // The save runs in the background, and the list update below does not wait for it.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, goalItem);

        //Update the matching goal in the main fragment's list
        ActionViewByGoalMainFragment mainFragment = fragment.mainFragment;
        String goalId = ActionViewByGoalFragment.goalId;
        // The texts are read again from the fragment's fields rather than taken from goalItem.
        String specific = fragment.specificGoalText.getText().toString();
        String measurable = fragment.measurableGoalText.getText().toString();
        String attainable = fragment.attainableGoalText.getText().toString();
        String relevant = fragment.relevantGoalText.getText().toString();
        String timebound = fragment.timeboundGoalText.getText().toString();
        if (goalId != null && !goalId.isEmpty()) {
            try {
                // Each goal in the main list is scanned until one matches.
                for (int i = 0; i < mainFragment.goals.size(); i++) {
                    // Only Booking entries are compared by id. The first match is updated and the
                    // loop stops, so any later entry with the same id stays as it was.
                    if (mainFragment.goals.get(i) instanceof Booking && mainFragment.goals.get(i).id == Long.parseLong(goalId)) {
                        mainFragment.goals.get(i).specificGoal = specific;
                        mainFragment.goals.get(i).measurableGoal = measurable;
                        // The attainable text is stored as achievableGoal in the list model.
                        mainFragment.goals.get(i).achievableGoal = attainable;
                        mainFragment.goals.get(i).relevantGoal = relevant;
                        mainFragment.goals.get(i).timeboundGoal = timebound;
                        // Only the changed row is redrawn.
                        mainFragment.goalAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception from the list update is printed and reported to Crashlytics, and
                // the keyboard and dialog steps still run.
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // The keyboard is hidden using the edit field's window token before the dialog is
        // dismissed.
        inputMethodManager.hideSoftInputFromWindow(textField.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        AppUtils.dismissDialogSafely(dialog);
    }
}
