/*
 * Confirms deletion of a saved timeblock from a dialog. It builds a TimeblockItem with the stored
 * id, a summary composed from the name, start and end fields, and the DELETE_TIMEBLOCK action. It
 * then runs TimeblockSaveTask, which is given the fragment, on the thread pool executor.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.model.TimeblockItem;
import app.bootstrap.AppUtils;
import app.tasks.TimeblockSaveTask;

import io.torlatia.effectiveone.activities.AddNewTimeblockSettingsFragment;

import java.util.List;

public final class AddTimeblockDeleteClickListener implements DialogInterface.OnClickListener {
    public final AddNewTimeblockSettingsFragment fragment;

    public final String timeblockId;

    public AddTimeblockDeleteClickListener(AddNewTimeblockSettingsFragment addNewTimeblockSettingsFragment, String timeblockId) {
        fragment = addNewTimeblockSettingsFragment;
        this.timeblockId = timeblockId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // A null, empty or "0" id makes the click do nothing, whichever dialog button was pressed,
        // since the button index is not read.
        if (timeblockId != null && !timeblockId.isEmpty() && !"0".equals(timeblockId)) {
            AsyncTask<TimeblockItem, String, List<TimeblockItem>> task = new TimeblockSaveTask(fragment.getActivity(), true, fragment);
            TimeblockItem item = new TimeblockItem();
            item.id = timeblockId;
            // Missing start or end text becomes an empty string before appendTimeBlock combines it
            // with the name.
            item.summary = AppUtils.appendTimeBlock(fragment.nameInput.getText().toString(),
                    fragment.startTimeInput.getText() != null ? fragment.startTimeInput.getText().toString() : "",
                    fragment.endTimeInput.getText() != null ? fragment.endTimeInput.getText().toString() : "", false);
            item.action = "DELETE_TIMEBLOCK";
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TimeblockItem[]{item});
        }
    }
}
