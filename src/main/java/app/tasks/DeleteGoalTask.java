/*
 * Runs a goal deletion on a background thread. The first GoalItem in the params names the goal,
 * and the stored record decides whether deleteById is called at all. The outcome travels back in a
 * fresh GoalItem whose count, goalId and timeblockId onPostExecute passes to GoalView. A
 * successful delete is followed by a deleted-item label and a timeblock flag update through
 * TimeblockPresenter.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.model.GoalItem;
import app.model2.ExtendedRecord;
import app.schedule.RoleGoalPresenter;
import app.schedule.TimeblockPresenter;
import app.schedule.GoalView;

import io.torlatia.effectiveone.EffectiveOne;

import java.lang.ref.WeakReference;

public final class DeleteGoalTask extends AsyncTask {
    public final GoalView listener;
    public final WeakReference<Context> contextRef;
    public final boolean showProgress;
    public AlertDialog dialog;
    //-------------------------------------------
    public final RoleGoalPresenter dataManager;
    public final TimeblockPresenter helper;

    public DeleteGoalTask(Context context, GoalView listener) {
        contextRef = new WeakReference<>(context);
        showProgress = true;
        this.listener = listener;
        dataManager = new RoleGoalPresenter(listener);
        helper = new TimeblockPresenter();
    }

    @Override
    public final void onPreExecute() {
        if (showProgress && contextRef.get() != null) {
            dialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
            dialog.show();
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        GoalItem[] items = (GoalItem[]) params;
        GoalItem result = null;
        // Only the first item is used; an empty array returns null and nothing reaches the
        // listener.
        if (items.length > 0) {
            result = new GoalItem();
            long goalId = items[0].goalId;
            ExtendedRecord goal = dataManager.goalDao.getRecordById(goalId);
            long status;
            // A training goal (MARK_FAVOURITE below 0) is not deleted and is reported as -2.
            if (goal != null && goal.weight < 0) {
                status = -2L;
            } else {
                // Name and nickname are read before deletion so the label can be built afterwards.
                String name = null;
                String description = null;
                if (goal != null) {
                    name = goal.name;
                    description = goal.nickname;
                }
                // 只有没有关联记录的目标才会被删除: width is the goal's action count.
                if (goal == null || goal.width == 0) {
                    // A goal that cannot be found still goes to deleteById, so its status is
                    // whatever the DAO returns for that id.
                    status = dataManager.goalDao.deleteById(goalId);
                } else {
                    status = -1L;
                }
                if (status > 0L && name != null) {
                    // A blank nickname is dropped: name Read with a nickname of three spaces gives
                    // the label Read, while nickname Daily gives Read-Daily.
                    if (description != null && !description.trim().isEmpty()) {
                        AppUtils.addDeletedItem(EffectiveOne.getAppContext(), name + "-" + description, "GOAL");
                    } else {
                        AppUtils.addDeletedItem(EffectiveOne.getAppContext(), name, "GOAL");
                    }
                }
            }
            // The timeblock id comes from the request, not from the stored goal, and its flag is
            // set to false.
            if (status > 0L) {
                helper.updateTimeblockFlag(items[0].timeblockId, false);
            }
            // count is deleteById's return value, -1 or -2. onPostExecute passes it to the
            // listener unchanged.
            result.count = status;
            result.goalId = items[0].goalId;
            result.timeblockId = items[0].timeblockId;

            // Recorded under code 19 with the goal id and args after every attempt; if the Context
            // has been collected, null is passed.
            AppUtils.addNewConfig(
                    contextRef.get(),
                    19,
                    String.valueOf(result.goalId),
                    items[0].args
            );
        }

        // Cancellation nulls the result but does not undo a delete.
        if (isCancelled()) {
            result = null;
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        if (result != null && listener != null) {
            listener.showGoalDeleted(((GoalItem) result).count,
                    ((GoalItem) result).goalId, ((GoalItem) result).timeblockId);
        }

        if (showProgress) {
            AppUtils.dismissDialogSafely(dialog);
        }
    }

}
