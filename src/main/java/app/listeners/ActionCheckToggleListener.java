/*
 * Dialog button handler that marks an action done or undone, according to the checked flag fixed
 * at construction. Either branch sets the fragment's active state, builds a Task2 request carrying
 * the timestamp and calendar, and runs an ActionSaveTask on the shared thread pool. Checking also
 * plays the given sound.
 */
package app.listeners;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import io.torlatia.effectiveone.activities.AddActionFragment;

import app.model.Task2;
import app.tasks.ActionSaveTask;

import java.util.Calendar;

public final class ActionCheckToggleListener implements DialogInterface.OnClickListener {
   public final AddActionFragment fragment;
   /**
    * Taken from the constructor, not from the dialog: true sends MARK_ACTION_DONE and false sends
    * MARK_ACTION_UNDONE.
    */
   public final boolean checked;
   public final MediaPlayer player;
   public final long timestamp;
   public final Calendar calendar;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (checked) {
         // A null player means no sound, and a player that is already playing is not restarted.
         if (player != null && !player.isPlaying()) {
            player.start();
         }

         fragment.setActionActive(true);
         AsyncTask<Task2, String, Task2> task = new ActionSaveTask(fragment.getActivity(), true, fragment);
         Task2 request = new Task2();
         request.elapsedMillis = timestamp;
         request.key = "MARK_ACTION_DONE";
         request.label = "ACTION_CHECKBOX";
         // done is false in both branches, so only the key tells the two requests apart.
         request.done = false;
         request.dueDate = calendar;
         // THREAD_POOL_EXECUTOR lets this save run alongside other AsyncTasks instead of waiting
         // in the default serial queue.
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
      } else {
         fragment.setActionActive(false);
         AsyncTask<Task2, String, Task2> task = new ActionSaveTask(fragment.getActivity(), true, fragment);
         Task2 request = new Task2();
         request.elapsedMillis = timestamp;
         request.key = "MARK_ACTION_UNDONE";
         request.label = "ACTION_CHECKBOX";
         request.done = false;
         request.dueDate = calendar;
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Task2[]{request});
      }
   }

   public ActionCheckToggleListener(AddActionFragment fragment, boolean checked, MediaPlayer player, long timestamp, Calendar calendar) {
      this.fragment = fragment;
      this.checked = checked;
      this.player = player;
      this.timestamp = timestamp;
      this.calendar = calendar;
   }
}
