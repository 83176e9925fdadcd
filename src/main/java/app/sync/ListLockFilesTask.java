/*
 * Lists every Drive file named ".effectiveone_lock", trashed ones included. Each file becomes one
 * CalendarEvent, with its id, name, modified time, size and trashed flag copied into summary,
 * description, start, updatedMillis and allDay.
 */
package app.sync;

import com.google.api.services.drive.model.FileList;

import app.model.CalendarEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Lists the lock files found on Drive.
 */
public final class ListLockFilesTask implements Callable<List<CalendarEvent>> {

  public final SyncPayload client;
  public final String lockFileName;

  public ListLockFilesTask(SyncPayload client) {
    this.client = client;
    this.lockFileName = ".effectiveone_lock";
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public List<CalendarEvent> call() throws IOException {
    List<CalendarEvent> files = new ArrayList<>();
    // The name is a fixed constant that contains no quotes or backslashes, so it goes into the
    // query without escaping.
    FileList result = client.drive.files().list()
        .setQ("name = '" + lockFileName + "'")
        .setSpaces("drive")
        .setFields("files(id, name,size,createdTime,modifiedTime,starred,trashed)")
        .execute();
    // With no match the method returns an empty list, never null.
    if (result.getFiles().size() > 0) {
      for (int i = 0; i < result.getFiles().size(); i++) {
        CalendarEvent event = new CalendarEvent();
        event.summary = result.getFiles().get(i).getId();
        event.description = result.getFiles().get(i).getName();
        event.start = result.getFiles().get(i).getModifiedTime();
        event.updatedMillis = result.getFiles().get(i).getSize();
        event.allDay = result.getFiles().get(i).getTrashed();
        files.add(event);
      }
    }
    return files;
  }
}
