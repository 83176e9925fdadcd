package backup;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import app.model.CalendarEvent;

/**
 * Success side of the automatic backup upload (ActionList is its failure side): the upload is
 * logged; the next alarm backs up again.
 */
public final class UploadSuccessListener implements OnSuccessListener<CalendarEvent> {

    @Override
    public void onSuccess(CalendarEvent uploaded) {
        Log.i("AutoBackup", "Uploaded " + (uploaded != null ? uploaded.summary : null));
    }
}
