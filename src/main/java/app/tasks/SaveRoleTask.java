/*
 * Runs role writes as an AsyncTask. The DAO is fetched in the constructor, and onPreExecute may
 * show a progress dialog. doInBackground dispatches on the first item's action and returns a
 * RoleItem whose position holds the outcome. onPostExecute routes that result to the RoleView
 * method for its action. UPDATE_DRAG_POSITIONS and unknown actions produce a result but no
 * listener call. After a successful write, the save, complete and incomplete actions also record a
 * config entry through AppUtils.addNewConfig with the role id.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.action.RoleDao;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;
import app.model.RoleItem;
import app.model2.ExtendedSummary;
import app.model2.Summary;
import app.schedule.RoleView;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Saves roles. items[0].action picks the operation: SAVE_ROLE (id 0 inserts, otherwise the name,
 * description and image are updated), MARK_ROLE_COMPLETED / MARK_ROLE_INCOMPLETED,
 * UPDATE_DRAG_POSITIONS (swaps the drag positions of id and fromId) and
 * CLEAR_AND_SAVE_ALL_FOR_REPORT (the spreadsheet import: every stored role is replaced by the
 * items; an EMPTY_FRWD item carries none).
 */
public final class SaveRoleTask extends AsyncTask<RoleItem, String, RoleItem> {
    public final WeakReference<Context> contextRef;
    public final boolean showProgress;
    public final RoleView listener;
    public final RoleDao roleDao;
    public AlertDialog progressDialog;

    public SaveRoleTask(Context context, boolean showProgress, RoleView listener) {
        this.contextRef = new WeakReference<>(context);
        this.showProgress = showProgress;
        this.listener = listener;
        // The DAO comes from the database DatabaseManager returns for the application context,
        // fetched on the thread that creates the task.
        this.roleDao = DatabaseManager.getDatabase(EffectiveOne.getAppContext(), false, null, null, null).getRoleAssignmentDao();
    }

    @Override
    public final void onPreExecute() {
        if (showProgress && contextRef.get() != null) {
            progressDialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
            progressDialog.show();
        }
    }

    /**
     * The result's position carries the outcome: the new role id or the updated row count, -1 when
     * a role with pending goals is to be completed or an import insert failed.
     */
    @Override
    public final RoleItem doInBackground(RoleItem... items) {
        RoleItem result = null;
        if (items != null && items.length > 0) {
            final RoleItem item = items[0];
            final Calendar now = DateTimeUtils.getUtcNow();
            result = new RoleItem();
            // action, operation and id are copied so onPostExecute can route the result and name
            // the role it concerns.
            result.action = item.action;
            result.operation = item.operation;
            result.id = item.id;
            if ("SAVE_ROLE".equals(item.action)) {
                // An id above zero updates that role; 0 inserts a new one.
                final boolean existing = item.id > 0;
                final Summary role = new Summary();
                role.id = item.id;
                role.name = item.name;
                // The Summary's code holds the description and its region holds the kind.
                role.code = item.description;
                role.region = item.kind;
                role.end = now;
                if (!existing) {
                    // count carries the role's position, as in the import below. For example, 4
                    // stored roles give the new role position 5, after them. An update leaves
                    // count and start unset.
                    role.count = roleDao.countAll() + 1;
                    role.start = now;
                }
                final long saved = roleDao.insertOrUpdate(existing, role);
                // The long id or row count is narrowed to int for position; on insert, result.id
                // keeps the full long value.
                result.position = (int) saved;
                if (!existing) {
                    result.id = saved;
                } else if (saved > 0) {
                    // Config code 16 is recorded only when an update changed at least one row.
                    AppUtils.addNewConfig(contextRef.get(), 16, String.valueOf(item.id));
                }
            } else if ("MARK_ROLE_COMPLETED".equals(item.action)) {
                // A role with pending goals stays active.
                final ExtendedSummary role = roleDao.getSummaryById(item.id);
                // A rank above 0 marks pending goals. Then position becomes -1 and updateEndTime
                // is not called.
                if (role != null && role.rank > 0) {
                    result.position = -1;
                } else {
                    result.position = roleDao.updateEndTime(item.id, now);
                }
                // Code 13 is recorded only when updateEndTime changed a row; -1 and 0 skip it.
                if (result.position > 0) {
                    AppUtils.addNewConfig(contextRef.get(), 13, String.valueOf(item.id));
                }
            } else if ("MARK_ROLE_INCOMPLETED".equals(item.action)) {
                // Code 14 is recorded under the same rule, when updateStartTime changed a row.
                result.position = roleDao.updateStartTime(item.id, now);
                if (result.position > 0) {
                    AppUtils.addNewConfig(contextRef.get(), 14, String.valueOf(item.id));
                }
            } else if ("UPDATE_DRAG_POSITIONS".equals(item.action)) {
                // Both ids go to updateTimes in one call with the same time. This action has no
                // branch in onPostExecute, so the listener is not told.
                result.position = roleDao.updateTimes(new long[]{item.id, item.fromId}, now);
            } else if ("CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(item.action)) {
                final List<Summary> roles = new ArrayList<>();
                for (RoleItem each : items) {
                    // Each imported role keeps the item's position in count and its completed
                    // value in level, and all imported roles share one timestamp.
                    if (!"EMPTY_FRWD".equals(each.requestType)) {
                        final Summary role = new Summary();
                        role.name = each.name;
                        role.code = each.description;
                        role.region = each.kind;
                        role.count = each.position;
                        role.level = each.completed;
                        role.start = now;
                        role.end = now;
                        roles.add(role);
                    }
                }
                // countIfValid receives the list even when it is empty.
                result.position = roleDao.countIfValid(roles);
            }
        }
        // A cancelled run returns null.
        return isCancelled() ? null : result;
    }

    @Override
    public final void onPostExecute(RoleItem result) {
        if (result != null && listener != null) {
            // SAVE_ROLE passes the caller's operation and the import passes its action string,
            // both to showAddPRolesResults.
            if ("SAVE_ROLE".equals(result.action)) {
                listener.showAddPRolesResults(result.operation, result.position, result.id);
            } else if ("CLEAR_AND_SAVE_ALL_FOR_REPORT".equals(result.action)) {
                listener.showAddPRolesResults(result.action, result.position, result.id);
            } else if ("MARK_ROLE_COMPLETED".equals(result.action)) {
                listener.showRoleCompleted(result.position, result.id);
            } else if ("MARK_ROLE_INCOMPLETED".equals(result.action)) {
                listener.showRoleIncomplete(result.position, result.id);
            }
        }
        // The dialog is closed even when result or listener is null.
        if (showProgress) {
            AppUtils.dismissDialogSafely(progressDialog);
        }
    }
}
