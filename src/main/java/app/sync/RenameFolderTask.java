/*
 * Renames a Drive folder found by exact name. It lists the matching folders, drops trashed ones,
 * and sends an update for the first one left. When no non-trashed folder matches, the call returns
 * without sending an update.
 */
package app.sync;

import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.model.CalendarEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Renames the first non-trashed folder with the given name.
 */
public final class RenameFolderTask implements Callable<Void> {

  public final SyncPayload client;
  public final String folderName;
  public final String newName;

  public RenameFolderTask(SyncPayload client, String folderName, String newName) {
    this.client = client;
    this.folderName = folderName;
    this.newName = newName;
  }

  /** Escapes a value for use inside a quoted Drive query term. */
  private static String escapeQueryValue(String value) {
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
  }

  @Override
  public Void call() throws IOException {
    FileList result = client.drive.files().list()
        .setQ("mimeType = 'application/vnd.google-apps.folder' " +
            "and name = " + "'" + escapeQueryValue(folderName) + "' ")
        .setFields("files(id, name,size,createdTime,modifiedTime,starred,trashed)")
        .setSpaces("drive")
        .execute();
    // The filtered list is built the same way as FindFolderTask's result, and only the id of its
    // first element is used below.
    List<CalendarEvent> files = new ArrayList<>();
    if (result.getFiles().size() > 0) {
      for (int i = 0; i < result.getFiles().size(); i++) {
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
    // The first match follows the order of Drive's list response, so with several same-named
    // folders that order decides which one is renamed.
    String folderId = null;
    if (files.size() > 0) {
      folderId = files.get(0).summary;
    }
    if (folderId != null) {
      // The update body sets only the name, so the request changes no other metadata.
      File file = new File();
      file.setName(newName);
      client.drive.files().update(folderId, file).execute();
    }
    return null;
  }
}
