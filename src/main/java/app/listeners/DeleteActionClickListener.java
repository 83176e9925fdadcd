/*
 * Dialog button handler that confirms deleting an action. It queues a DeleteActionTask with a
 * DELETE_ACTION_BY_ID request that carries the action id and the title currently typed in the
 * fragment.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.AsyncTask;

import io.torlatia.effectiveone.activities.AddActionFragment;

import java.util.concurrent.Executor;

import app.model.Task2;
import app.tasks.DeleteActionTask;

public final class DeleteActionClickListener implements DialogInterface.OnClickListener
{
    public final long actionId;
    public final AddActionFragment fragment;

    public DeleteActionClickListener(final AddActionFragment fragment, final long actionId) {
        this.fragment = fragment;
        this.actionId = actionId;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Nothing happens when the id is 0, or when the fragment has no activity or its activity
        // is destroyed. This keeps the task from being given a dead context.
        if (this.actionId != 0L && this.fragment.getActivity() != null && !this.fragment.getActivity().isDestroyed()) {
            AsyncTask<Task2, String, Task2> asyncTask = new DeleteActionTask(this.fragment.getActivity(), this.fragment);
            final Task2 taskAction = new Task2();
            taskAction.key = "DELETE_ACTION_BY_ID";
            taskAction.elapsedMillis = this.actionId;
            // The title is read here on the main thread, because the task itself runs on a pool
            // thread.
            taskAction.description = this.fragment.titleInput.getText().toString();
            final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            asyncTask = (AsyncTask<Task2, String, Task2>)asyncTask.executeOnExecutor(executor, new Task2[] { taskAction });
        }
    }
}
