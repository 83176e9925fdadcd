/*
 * Callback methods that receive a list of schedule items or a single, possibly null, item, and
 * that report changes to a repeat or to the schedule dates.
 */
package app.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.model.BackupArchive;

public interface ScheduleListener {

    void onSchedulesLoaded(@NonNull List<BackupArchive> settingsList);

    void onScheduleLoaded(@Nullable BackupArchive settingsList);

    void onRepeatChanged(long repeatsOnDay, int invertedRowIndex);

    void onScheduleChanged(long editedDate, long repeatUntil, String lastScheduled);

}
