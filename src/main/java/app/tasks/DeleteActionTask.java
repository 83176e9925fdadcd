/*
 * Deletes one action by id on a background thread behind a progress dialog and reports the outcome
 * to ActionCallbacks on the main thread. doInBackground first fills in missing request fields. If
 * the action may be removed, it copies the action's details, runs ActionCleanupTask in a database
 * transaction and, on success, records a deleted-item label. The status ends up in createdAt of
 * the returned Task2, which onPostExecute hands to the listener along with the id.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.schedule.ActionCallbacks;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.Task2;
import app.model2.DetailedJourney;
import app.model2.Journey;
import app.schedule.ActionCleanupTask;
import app.schedule.ScheduleBuilder;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.lang.ref.WeakReference;

public final class DeleteActionTask extends AsyncTask {
    public final ActionCallbacks listener;
    /**
     * Held weakly so a pending task does not keep a finished screen's Context alive; get() can
     * return null by the time doInBackground runs.
     */
    public final WeakReference<Context> contextRef;

    public final boolean showProgress;
    public AlertDialog dialog;
    //-----------------------------------------
    public final ScheduleBuilder dataManager;

    public DeleteActionTask(Context context, ActionCallbacks listener) {
        contextRef = new WeakReference<>(context);
        showProgress = true;
        this.listener = listener;
        // The ScheduleBuilder supplies taskDao for the lookups and is handed to the cleanup task.
        dataManager = new ScheduleBuilder(listener);
    }

    @Override
    public final void onPreExecute() {
        // No dialog is shown if the Context has already been collected.
        if (showProgress && contextRef.get() != null) {
            dialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
            dialog.show();
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Task2[] allImportantTasks = (Task2[]) params;
        Task2 result = null;
        // The day and time-block views send the request as requestType or operation, actionId and
        // reference or referenceId; the other callers as key, elapsedMillis and description.
        if (allImportantTasks != null && allImportantTasks.length > 0 && allImportantTasks[0].key == null) {
            Task2 request = allImportantTasks[0];
            request.key = request.requestType != null ? request.requestType : request.operation;
            request.elapsedMillis = request.actionId;
            request.description = request.reference != null ? request.reference : request.referenceId;
        }
        // Any other key, or no params, leaves result null, so onPostExecute only dismisses the
        // dialog.
        if (allImportantTasks != null && allImportantTasks.length > 0
                && "DELETE_ACTION_BY_ID".equals(allImportantTasks[0].key)) {
            result = new Task2();
            long actionId = allImportantTasks[0].elapsedMillis;
            // 由清理任务写入结果：-1 未删除，-2 不允许删除
            int[] deleted = {-1};
            if (dataManager.hasNoChildren(actionId, false)) {
                DetailedJourney action = dataManager.taskDao.getActionViewById(actionId);
                // An action with a negative priority (training tasks carry -1) is reported as -2
                // without cleanup.
                if (action != null && action.rating < 0) {
                    deleted[0] = -2;
                } else {
                    String name = null;
                    String note = null;
                    String detail = null;
                    String group = null;
                    String journeyName = "";
                    String date = null;
                    // The details are copied before the cleanup runs so the deleted-item label can
                    // still be built from them afterwards.
                    if (action != null) {
                        name = action.name;
                        note = action.description;
                        detail = action.subheadline;
                        group = action.roleName;
                        date = DateTimeUtils.formatDate(action.arrivalDate);
                        // A positive distance is looked up as a parent journey; when one is found,
                        // its name is used and its arrival date replaces the action's date in the
                        // label.
                        if (action.distance > 0L) {
                            Journey journey = dataManager.taskDao.getActionViewById(action.distance);
                            if (journey != null) {
                                journeyName = journey.name;
                                date = DateTimeUtils.formatDate(journey.arrivalDate);
                            }
                        }
                    }
                    DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null)
                            .runInTransaction(new ActionCleanupTask(dataManager, deleted, actionId));
                    // Only a positive count records a deleted item; for example, name Run, group
                    // Health, no journey, note Daily and detail null give
                    // Run-Health--<date>-Daily-null.
                    if (deleted[0] > 0) {
                        if (name != null && note != null) {
                            Context context = EffectiveOne.getAppContext();
                            StringBuilder builder = new StringBuilder();
                            builder.append(name);
                            builder.append("-");
                            builder.append(group);
                            builder.append("-");
                            builder.append(journeyName);
                            builder.append("-").append(date).append("-").append(note);
                            AppUtils.addDeletedItem(context,
                                    builder.append("-").append(detail).toString(), "ALL_ACTIONS");
                        } else if (name != null && journeyName != null && !"".equals(journeyName)) {
                            // Without a note but with a journey name, the label is
                            // name-group-journey followed by -null, since a null String
                            // concatenates as null.
                            AppUtils.addDeletedItem(EffectiveOne.getAppContext(),
                                    name + "-" + group + "-" + journeyName + "-" + (String) null, "ALL_ACTIONS");
                        } else {
                            AppUtils.addDeletedItem(EffectiveOne.getAppContext(),
                                    name + "-" + group + "-" + date, "ALL_ACTIONS");
                        }
                    }
                }
            }
            // createdAt carries the status from deleted[0] and elapsedMillis the action id, as
            // onPostExecute reads them.
            result.createdAt = deleted[0];
            result.key = allImportantTasks[0].key;
            result.elapsedMillis = allImportantTasks[0].elapsedMillis;
            // Logged under code 3 with the id and description after every attempt, whatever its
            // outcome.
            AppUtils.addNewConfig(
                    contextRef.get(),
                    3,
                    String.valueOf(result.elapsedMillis),
                    allImportantTasks[0].description
            );
        }

        // A cancelled task returns null, but any deletion already done stays in place.
        if (isCancelled()) {
            result = null;
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        if (result != null) {
            // Only delete results reach the listener, and only when one was given.
            if ("DELETE_ACTION_BY_ID".equals(
                    ((Task2) result).key) && listener != null) {
                listener.showActionDeleted(
                        ((Task2) result).createdAt, ((Task2) result).elapsedMillis);
            }
        }

        if (showProgress) {
            AppUtils.dismissDialogSafely(dialog);
        }

    }

}
