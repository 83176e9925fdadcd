/*
 * Dialog button handler for an action's done checkbox. It records the new state on the fragment
 * and queues an ActionSaveTask that saves it off the main thread. Both branches build a Task2
 * request the same way: the action id goes in elapsedMillis, the label is ACTION_CHECKBOX, and the
 * due date is attached. They differ in the key, MARK_ACTION_DONE or MARK_ACTION_UNDONE, and only
 * the first branch may play a sound.
 */
package app.listeners;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import io.torlatia.effectiveone.activities.AddActionFragment;

import java.util.Calendar;
import java.util.concurrent.Executor;

import app.model.Task2;
import app.tasks.ActionSaveTask;

public final class ActionCheckboxClickListener implements DialogInterface.OnClickListener
{
    public final long actionId;
    /**
     * True selects the MARK_ACTION_DONE branch; false selects MARK_ACTION_UNDONE.
     */
    public final boolean checked;
    public final Calendar calendar;
    public final AddActionFragment fragment;
    public final MediaPlayer player;

    public ActionCheckboxClickListener(final AddActionFragment fragment, final boolean checked, final MediaPlayer player, final long actionId, final Calendar calendar) {
        this.fragment = fragment;
        this.checked = checked;
        this.player = player;
        this.actionId = actionId;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.checked) {
            final MediaPlayer player = this.player;
            // The player is optional. It is started only when it is not already playing, so a
            // repeated tick does not restart the sound midway.
            if (player != null && !player.isPlaying()) {
                this.player.start();
            }
            final AddActionFragment fragment = this.fragment;
            final int requestCode = AddActionFragment.ACTIVITY_REQUEST_CODE;
            fragment.setActionActive(true);
            AsyncTask<Task2, String, Task2> asyncTask = new ActionSaveTask(this.fragment.getActivity(), true, this.fragment);
            final Task2 taskAction = new Task2();
            // The action id travels in the elapsedMillis field, not in a field of its own.
            taskAction.elapsedMillis = this.actionId;
            taskAction.key = "MARK_ACTION_DONE";
            taskAction.label = "ACTION_CHECKBOX";
            taskAction.done = true;
            taskAction.dueDate = this.calendar;
            // THREAD_POOL_EXECUTOR lets this save run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            asyncTask = (AsyncTask<Task2, String, Task2>)asyncTask.executeOnExecutor(executor, new Task2[] { taskAction });
        }
        else {
            final AddActionFragment fragment2 = this.fragment;
            final int requestCode2 = AddActionFragment.ACTIVITY_REQUEST_CODE;
            // The fragment is marked inactive before the undo save is queued, mirroring the done
            // branch.
            fragment2.setActionActive(false);
            AsyncTask<Task2, String, Task2> asyncTask2 = new ActionSaveTask(this.fragment.getActivity(), true, this.fragment);
            final Task2 taskAction2 = new Task2();
            taskAction2.elapsedMillis = this.actionId;
            taskAction2.key = "MARK_ACTION_UNDONE";
            taskAction2.label = "ACTION_CHECKBOX";
            taskAction2.done = true;
            taskAction2.dueDate = this.calendar;
            final Executor executor2 = AsyncTask.THREAD_POOL_EXECUTOR;
            asyncTask2 = (AsyncTask<Task2, String, Task2>)asyncTask2.executeOnExecutor(executor2, new Task2[] { taskAction2 });
        }
    }
}
