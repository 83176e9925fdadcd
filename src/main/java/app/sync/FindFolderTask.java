/*
 * Lists every non-trashed folder whose name matches exactly. It returns one CalendarEvent per
 * folder, with the id in summary, the name in description, the trashed flag in allDay and the
 * modified time in start. The list is empty when no folder qualifies.
 */
package app.sync;

import com.google.api.services.drive.model.FileList;

import app.model.CalendarEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Finds the folders with the given name that are not trashed.
 */
public final class FindFolderTask implements
    Callable<List<CalendarEvent>> {

  public final SyncPayload client;
  public final String folderName;

  public FindFolderTask(SyncPayload client, String fileName) {
    this.client = client;
    this.folderName = fileName;
  }

  /** Escapes a value for use inside a quoted Drive query term. */
  private static String escapeQueryValue(String value) {
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
  }

  @Override
  public List<CalendarEvent> call() throws IOException {
    // The mimeType term limits matches to folders, and the fields mask sets which file attributes
    // Drive returns.
    FileList result = client.drive.files().list()
        .setQ("mimeType = 'application/vnd.google-apps.folder' " +
            "and name = " + "'" + escapeQueryValue(folderName) + "' ")
        .setFields("files(id, name,size,createdTime,modifiedTime,starred,trashed)")
        .setSpaces("drive")
        .execute();
    List<CalendarEvent> files = new ArrayList<>();
    if (result.getFiles().size() > 0) {
      for (int i = 0; i < result.getFiles().size(); i++) {
        // A null trashed flag counts as not trashed, so such a folder is kept and its allDay stays
        // null.
        if (!(result.getFiles().get(i).getTrashed() != null
            && result.getFiles().get(i).getTrashed())) {
          CalendarEvent event = new CalendarEvent();
          event.summary = result.getFiles().get(i).getId();
          event.description = result.getFiles().get(i).getName();
          event.allDay = result.getFiles().get(i).getTrashed();
          event.start = result.getFiles().get(i).getModifiedTime();
          files.add(event);
        }
      }
    }
    return files;
  }
}
