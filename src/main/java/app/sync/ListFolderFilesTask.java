/*
 * Runs one Drive files.list query on the SyncPayload executor and turns each returned file into a
 * CalendarEvent used as a plain record. The id goes in summary, the name in description, the
 * modified time in start, the size in updatedMillis and the trashed flag in allDay. Callers such
 * as queryFiles read the ids back from summary.
 */
package app.sync;

import com.google.api.services.drive.model.FileList;

import app.model.CalendarEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Lists the files that are not trashed inside the folder with the given id, only those called
 * fileName when it is set.
 */
public final class ListFolderFilesTask implements Callable<List<CalendarEvent>> {

  public final SyncPayload client;
  public final String folderId;
  public final String fileName;

  public ListFolderFilesTask(SyncPayload client, String folderId, String fileName) {
    this.client = client;
    this.folderId = folderId;
    this.fileName = fileName;
  }

  @Override
  public List<CalendarEvent> call() throws IOException {
    List<CalendarEvent> files = new ArrayList<>();
    // Single quotes are backslash-escaped because Drive query strings are quoted with them. For
    // example, folder id abc gives 'abc' in parents and trashed = false.
    String query = "'" + folderId.replace("'", "\\'") + "' in parents and trashed = false";
    if (fileName != null) {
      query += " and name = '" + fileName.replace("'", "\\'") + "'";
    }
    // Only the listed fields are requested, so getters for any other File field return null here.
    FileList result = client.drive.files().list()
        .setQ(query)
        .setSpaces("drive")
        .setFields("files(id, name,size,createdTime,modifiedTime,starred,trashed)")
        .execute();
    for (int i = 0; i < result.getFiles().size(); i++) {
      CalendarEvent event = new CalendarEvent();
      event.summary = result.getFiles().get(i).getId();
      event.description = result.getFiles().get(i).getName();
      event.start = result.getFiles().get(i).getModifiedTime();
      // Drive can return no size, and 0 is stored then.
      event.updatedMillis = result.getFiles().get(i).getSize() != null ? result.getFiles().get(i).getSize() : 0L;
      event.allDay = result.getFiles().get(i).getTrashed();
      files.add(event);
    }
    // An empty folder gives an empty list, not null.
    return files;
  }
}
