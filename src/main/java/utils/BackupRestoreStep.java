package utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import io.torlatia.effectiveone.activities.ScheduleFragment;

/**
 * Touch helper of the week's day cards: a touch on the cards hides the keyboard and closes the
 * goal drawer, and lets the list scroll on.
 */
public class BackupRestoreStep implements View.OnTouchListener {

    /**
     * Callbacks of the schedule screen that its drag helpers hold.
     */
    public interface ScheduleCallbacks {
        void onAddGoalClicked(long roleId, String roleName);

        void onDismissed();

        void onItemMoved(int position);

        void onItemRestored(int position);
    }

    public final FragmentActivity activity;
    public final ScheduleFragment fragment;

    public BackupRestoreStep(FragmentActivity activity, ScheduleFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = activity == null ? null : activity.getCurrentFocus();
            if (focus != null) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            fragment.onItemLongClick(null, -1, -1);
        }
        return false;
    }
}
