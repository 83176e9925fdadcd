/*
 * On a successful listing of backup entries, builds a map from part suffix (-wal, -shm, .db,
 * backup_version) to each entry's summary, matched on the entry description. The map is stored as
 * the R.id.ID tag on the activity's drive time text for later lookup. The "-" placeholders in the
 * time and size texts are then filled from driveFileFolder's start and updatedMillis. A null or
 * empty list leaves the tag and both texts untouched.
 */
package app.listeners;

import android.text.format.Formatter;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textview.MaterialTextView;

import app.model.CalendarEvent;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.activities.UserOnboardingActivity;
import app.bootstrap.DateTimeUtils;

import java.util.HashMap;
import java.util.List;

public final class BackupFileListLoadedListener
        implements OnSuccessListener<List<CalendarEvent>> {

    public final UserOnboardingActivity activity;

    public BackupFileListLoadedListener(UserOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(List<CalendarEvent> calendarEvents) {
        HashMap<String, String> idMap = new HashMap<>();
        if (calendarEvents != null && calendarEvents.size() > 0) {
            for (CalendarEvent calEvent : calendarEvents) {
                // Key each backup part by its name suffix; anything else goes under the null key
                if (calEvent.description != null && calEvent.description.endsWith("-wal")) {
                    // If two entries share a suffix, the later one in list order overwrites the
                    // earlier summary.
                    idMap.put("-wal", calEvent.summary);
                } else if (calEvent.description != null && calEvent.description.endsWith("-shm")) {
                    idMap.put("-shm", calEvent.summary);
                } else if (calEvent.description != null
                        && calEvent.description.endsWith(".db")) {
                    idMap.put(".db", calEvent.summary);
                } else if (calEvent.description != null &&
                        calEvent.description.equalsIgnoreCase("backup_version")) {
                    idMap.put("backup_version", calEvent.summary);
                } else {
                    // HashMap permits one null key, so all unmatched entries collapse into one
                    // slot holding the last such summary.
                    idMap.put(null, calEvent.summary);
                }
            }
            activity.driveDatabaseTimeText.setTag(R.id.ID, idMap);
            // Each placeholder is only filled when its source value is present; otherwise the "-"
            // stays visible.
            if (activity.driveFileFolder.start != null) {
                // String.replace swaps every "-" in the current text for the formatted start time.
                activity.driveDatabaseTimeText.setText
                        (activity.driveDatabaseTimeText.getText().toString()
                                .replace("-",
                                        DateTimeUtils.formatDateTime(
                                                activity.driveFileFolder.start.getValue())));
            }
            if (activity.driveFileFolder.updatedMillis != 0L) {
                MaterialTextView driveDatabaseSizeText = activity.driveDatabaseSizeText;
                String sizeString = driveDatabaseSizeText.getText().toString();
                // replaceAll reads "-" as a regex that matches a literal hyphen; updatedMillis is
                // formatted as a short byte size, so 1536000 renders as roughly 1.5 MB.
                CharSequence replacedString = sizeString
                        .replaceAll("-",
                                Formatter.formatShortFileSize(activity,
                                        activity.driveFileFolder.updatedMillis));
                driveDatabaseSizeText.setText(replacedString);
            }
        }
    }
}
