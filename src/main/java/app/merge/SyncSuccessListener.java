/*
 * Success callback for a task that yields a CalendarEvent. When the result and its start value are
 * both present, it hands them to a SyncUpdateTask on the activity's UI thread.
 */
package app.merge;

import android.app.Activity;
import android.content.Context;

import app.model.CalendarEvent;
import com.google.android.gms.tasks.OnSuccessListener;

public final class SyncSuccessListener implements OnSuccessListener {
    public final Activity activity;
    public final Context context;

    public SyncSuccessListener(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess(Object o) {
        CalendarEvent fileInfo = (CalendarEvent) o;
        if (fileInfo != null && fileInfo.start != null) {
            activity.runOnUiThread(new SyncUpdateTask(this, fileInfo));
        }
    }
}
