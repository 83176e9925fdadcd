/*
 * Deletes one role by id on a background thread and reports the deleted row count and role id to
 * RoleView on the main thread. When the DAO removes at least one row, the role's sessions are
 * deleted by the role id in string form and a deleted-item label with the role name is recorded.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import app.reminders.ReminderHelper;
import app.model.ListItem;
import app.model2.ExtendedSummary;
import app.schedule.TimeblockPresenter;
import app.schedule.RoleView;

import io.torlatia.effectiveone.EffectiveOne;

import java.lang.ref.WeakReference;

//删除角色
public final class DeleteRoleTask extends AsyncTask {
    public final RoleView listener;
    public final WeakReference<Context> contextRef;

    public final boolean showProgress;
    public AlertDialog dialog;
    //-------------------------------------------
    public final ReminderHelper repository;

    public DeleteRoleTask(Context context, RoleView listener) {
        contextRef = new WeakReference<>(context);
        showProgress = true;
        this.listener = listener;
        repository = new ReminderHelper(listener);
        new TimeblockPresenter();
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
        ListItem[] items = (ListItem[]) params;
        ListItem result = null;
        // Only the first item is used; an empty array returns null.
        if (items.length > 0) {
            result = new ListItem();
            //-----------------------------------------------------
            String name = null;
            // Stays -1 when the role is kept, which the listener receives as the not-deleted
            // status.
            int count = -1;
            long roleId = items[0].roleId;
            //-----------------------------------------------------
            ExtendedSummary exRole = repository.dao.getSummaryById(roleId);
            // 只有 rank 为 0 的角色（或找不到的角色）才会被删除
            boolean isDefaultRole = exRole == null ? true : (exRole.rank == 0);
            if (exRole != null) {
                // The name is captured before deletion; for a missing role it stays null and the
                // label is passed as null.
                name = exRole.name;
            }
            //--------------------------------------------------------------------------------
            if (isDefaultRole) { //删除之
                count = repository.dao.deleteById(roleId);
            }
            if (count > 0) {
                // deleteByRoleId takes the id as a String, so id 42 is passed as "42".
                repository.sessionDao.deleteByRoleId(String.valueOf(roleId));
                AppUtils.addDeletedItem(
                        EffectiveOne.getAppContext(),
                        name,
                        "ROLE"
                );
            }
            // count is the DAO's deleted row count, or -1 when deletion was skipped.
            result.count = count;
            result.roleId = items[0].roleId;

            // Code 15 is recorded after every attempt, whether or not the role was deleted.
            AppUtils.addNewConfig(
                    contextRef.get(), //上下文环境
                    15, //操作类型
                    String.valueOf(result.roleId), //操作的ID
                    items[0].args
            );
        }

        // A cancelled task returns null; work already done stays.
        if (isCancelled()) {
            result = null;
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        if (result != null) {
            listener.showRoleDeleted(((ListItem) result).count, ((ListItem) result).roleId);
        }

        if (showProgress) {
            AppUtils.dismissDialogSafely(dialog);
        }
    }

}
