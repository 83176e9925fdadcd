/*
 * Dialog button handler for an existing role. It runs DeleteRoleTask on the thread pool with a
 * ListItem that holds the role id and the name currently typed in the fragment.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.model.ListItem;
import io.torlatia.effectiveone.activities.AddRoleFragment;
import app.tasks.DeleteRoleTask;

public final class SaveRoleDialogListener implements DialogInterface.OnClickListener {

    public final AddRoleFragment fragment;
    public final long roleId;

    public SaveRoleDialogListener(AddRoleFragment fragment, long roleId) {
        this.fragment = fragment;
        this.roleId = roleId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A roleId of 0 makes the click do nothing; OpenAddRoleClickListener opens the fragment
        // with that value.
        if (roleId != 0L) {
            DeleteRoleTask task = new DeleteRoleTask(fragment.getActivity(), fragment);
            ListItem listItem = new ListItem();
            listItem.roleId = roleId;
            // The name is read at click time, not at construction.
            listItem.name = fragment.nameInput.getText().toString();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ListItem[]{listItem});
        }
    }
}
