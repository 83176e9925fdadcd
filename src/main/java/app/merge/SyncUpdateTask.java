/*
 * Builds a SyncRecord carrying the event's start time, formatted in UTC, and runs a
 * ConfigUpdateTask on the shared thread pool to apply it. SyncSuccessListener posts it to the UI
 * thread, and it only launches the background work.
 */
package app.merge;

import android.os.AsyncTask;

import app.bootstrap.DateTimeUtils;
import app.model.CalendarEvent;
import app.model.SyncRecord;
import app.tasks.ConfigUpdateTask;
import io.torlatia.effectiveone.activities.AccountSyncActivity;

import java.util.Calendar;

public final class SyncUpdateTask implements Runnable {

    public final CalendarEvent fileInfo;

    public final SyncSuccessListener listener;

    public SyncUpdateTask(SyncSuccessListener listener, CalendarEvent fileInfo) {
        this.listener = listener;
        this.fileInfo = fileInfo;
    }

    @Override
    public void run() {
        ConfigUpdateTask configUpdateTask = new ConfigUpdateTask(listener.context, false, null);
        // An AccountSyncActivity is passed through to the task; for any other activity the task
        // gets null.
        if (listener.activity instanceof AccountSyncActivity) {
            configUpdateTask = new ConfigUpdateTask(listener.context, false, (AccountSyncActivity)listener.activity);
        }
        SyncRecord syncRecord = new SyncRecord();
        syncRecord.token = "GDRIVE_LAST_MODIFIED_TIME";
        syncRecord.cursor = "GDRIVE_LAST_MODIFIED_TIME";
        // getStartOfToday only supplies a Calendar instance; its time is overwritten with the
        // event's start milliseconds before formatting.
        Calendar calendar = DateTimeUtils.getStartOfToday();
        calendar.setTimeInMillis(fileInfo.start.getValue());
        syncRecord.etag = DateTimeUtils.formatUtcDateTime(calendar);
        syncRecord.resourceId = "GDRIVE";
        syncRecord.accountName = "UPDATE_CONFIG_BY_ID";
        configUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, syncRecord);
    }
}
