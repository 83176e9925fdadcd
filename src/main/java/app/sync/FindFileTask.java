/*
 * Looks up a Drive file by exact name and copies the first match into a CalendarEvent: id in
 * summary, name in description, modified time in start, size in updatedMillis and the trashed flag
 * in allDay. With a parent name given, the file search runs only if a folder with that name
 * exists. An event with empty fields means no match, and a null return means the host could not be
 * resolved.
 */
package app.sync;

import com.google.api.services.drive.model.FileList;

import app.model.CalendarEvent;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/**
 * Looks up a file by name on Drive; returns null when the host cannot be reached.
 */
public final class FindFileTask implements
    Callable<CalendarEvent> {

  public final SyncPayload client;
  public final String fileName;
  public final String parentName;

  public FindFileTask(SyncPayload client, String parentName, String fileName) {
    this.client = client;
    this.parentName = parentName;
    this.fileName = fileName;
  }

  /** Escapes a value for use inside a quoted Drive query term. */
  private static String escapeQueryValue(String value) {
    // Backslashes are doubled first, so the backslash added before each quote is not doubled
    // again; for example O'Brien becomes O\'Brien. A null value becomes the text null.
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
  }

  @Override
  public CalendarEvent call() throws IOException {
    CalendarEvent event = null;
    try {
      event = new CalendarEvent();
      FileList result;
      if (parentName != null) {
        result = client.drive.files().list()
            .setQ("name = " + "'" + escapeQueryValue(parentName) + "'" + " and " + "mimeType = " + "'application/vnd.google-apps.folder'")
            .setSpaces("drive")
            .execute();
        // The folder query acts only as a gate; once such a folder exists, the file is searched by
        // name alone across the drive.
        if (result.getFiles().size() > 0) {
          result = client.drive.files().list()
              .setQ("name = '" + escapeQueryValue(fileName) + "'")
              .setSpaces("drive")
              .setFields("files(id, name,size,createdTime,modifiedTime,starred,trashed)")
              .execute();
          if (result.getFiles().size() > 0) {
            // A null trashed flag counts as not trashed.
            if (!(result.getFiles().get(0).getTrashed() != null
                && result.getFiles().get(0).getTrashed())) {
              event.summary = result.getFiles().get(0).getId();
              event.description = result.getFiles().get(0).getName();
              event.start = result.getFiles().get(0).getModifiedTime();
              // A missing size is stored as 0.
              event.updatedMillis = result.getFiles().get(0).getSize() != null ? result.getFiles().get(0).getSize() : 0L;
              event.allDay = result.getFiles().get(0).getTrashed();
            }
          }
        }
      } else {
        result = client.drive.files().list()
            .setQ("name = '" + escapeQueryValue(fileName) + "'")
            .setSpaces("drive")
            .setFields("files(id, name,size,createdTime,modifiedTime,starred,trashed)")
            .execute();
        // Unlike the parent branch, this one keeps the first match even when it is trashed, and
        // allDay then holds true.
        if (result.getFiles().size() > 0) {
          event.summary = result.getFiles().get(0).getId();
          event.description = result.getFiles().get(0).getName();
          event.start = result.getFiles().get(0).getModifiedTime();
          event.updatedMillis = result.getFiles().get(0).getSize() != null ? result.getFiles().get(0).getSize() : 0L;
          event.allDay = result.getFiles().get(0).getTrashed();
        }
      }
    } catch (UnknownHostException e) {
      // Only an unresolvable host maps to null; other IOExceptions still reach the caller.
      event = null;
    }
    return event;
  }
}
