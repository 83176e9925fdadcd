/*
 * Dialog button handler that, for an existing goal, runs a DeleteGoalTask on the thread pool. The
 * task gets a GoalItem built from the fragment's roleId, the given goal id and the current goal
 * name text.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.AsyncTask;

import io.torlatia.effectiveone.activities.AddGoalFragment;

import app.model.GoalItem;
import app.tasks.DeleteGoalTask;

public final class GoalSaveListener implements DialogInterface.OnClickListener {
   public final AddGoalFragment fragment;
   public final long goalId;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // A goalId of 0 starts no task, so the click does nothing.
      if (goalId != 0) {
         AsyncTask<GoalItem, String, GoalItem> task = new DeleteGoalTask(fragment.getActivity(), fragment);
         GoalItem goal = new GoalItem();
         goal.position = fragment.roleId;
         goal.goalId = goalId;
         // The name text is carried in the item's timestamp field.
         goal.timestamp = fragment.goalNameEdit.getText().toString();
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GoalItem[]{goal});
      }
   }

   public GoalSaveListener(AddGoalFragment fragment, long goalId) {
      this.fragment = fragment;
      this.goalId = goalId;
   }
}
