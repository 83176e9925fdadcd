/*
 * Handles a successful Drive file listing by deleting each old enough entry through the Drive
 * wrapper it was built with; it keeps no other state.
 */
package io.torlatia.effectiveone.activities;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import app.bootstrap.DateTimeUtils;
import app.model.CalendarEvent;
import app.sync.SyncPayload;

/**
 * Deletes lock files that are at least 15 minutes old.
 */
public final class StaleLockListener implements OnSuccessListener<List<CalendarEvent>> {
    public final SyncPayload syncPayLoad;

    public StaleLockListener(SyncPayload syncPayLoad) {
        this.syncPayLoad = syncPayLoad;
    }

    @Override
    public final void onSuccess(List<CalendarEvent> files) {
        if (files != null && files.size() > 0) {
            for (CalendarEvent file : files) {
                // Entries without a summary or start time are skipped.
                if (file != null && file.summary != null && file.start != null) {
                    // Age is now minus the start value in milliseconds; the limit 15 * 1000 * 60
                    // is 900000, so an entry 14 minutes old stays and one 15 minutes old is
                    // deleted.
                    if (DateTimeUtils.getNow().getTimeInMillis() - file.start.getValue() >= 15 * 1000 * 60)
                        syncPayLoad.deleteFile(file.summary);
                }
            }
        }
    }
}
