/*
 * On confirmation, starts a background TemplateSaveTask to delete a saved, non-default template,
 * passing the template id, the current name and a DELETE_TEMPLATE marker in a BackupArchive
 * carrier.
 */
package app.listeners;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.model.BackupArchive;
import io.torlatia.effectiveone.activities.AddTemplateActivity;
import app.tasks.TemplateSaveTask;

public final class DeleteTemplateClickListener
        implements DialogInterface.OnClickListener {

    public final AddTemplateActivity activity;
    public final long templateId;
    public final boolean isDefault;

    public DeleteTemplateClickListener(AddTemplateActivity activity, long templateId, boolean isDefault) {
        this.activity = activity;
        this.templateId = templateId;
        this.isDefault = isDefault;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A zero id or a default template returns without starting any task.
        if (templateId == 0L || isDefault) {
            return;
        }
        TemplateSaveTask templateSaveTask = new TemplateSaveTask(activity, true, activity);
        BackupArchive param = new BackupArchive();
        // The carrier's fields are reused: sizeBytes holds the template id, checksum the name
        // (empty when there is no input view), fileName the operation marker.
        param.sizeBytes = templateId;
        if (activity.nameInput != null) {
            param.checksum = activity.nameInput.getText().toString();
        } else {
            param.checksum = "";
        }
        param.fileName = "DELETE_TEMPLATE";
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the serial default executor.
        templateSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }
}
