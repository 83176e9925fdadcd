package app.sync;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.model.CalendarEvent;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Uploads a local file into a Drive folder (the root when no folder id is given). A file of the
 * same name already in that folder gets the new content, so repeated backups keep one copy.
 */
public final class UploadFileTask implements Callable<CalendarEvent> {

  public final SyncPayload client;
  public final String folderId;
  public final java.io.File file;

  public UploadFileTask(SyncPayload client, String folderId, java.io.File file) {
    this.client = client;
    this.folderId = folderId;
    this.file = file;
  }

  /**
   * Background task to call Drive API. Only summary is set, to the uploaded file's id.
   */
  @Override
  public CalendarEvent call() throws IOException {
    String parent = (folderId == null || folderId.isEmpty()) ? "root" : folderId;
    FileContent content = new FileContent("application/octet-stream", file);
    FileList existing = client.drive.files().list()
        .setQ("name = '" + file.getName().replace("\\", "\\\\").replace("'", "\\'") + "' and '" + parent
            + "' in parents and trashed = false")
        .setSpaces("drive")
        .setFields("files(id)")
        .execute();
    List<File> matches = existing.getFiles();
    File uploaded;
    if (matches != null && !matches.isEmpty()) {
      uploaded = client.drive.files().update(matches.get(0).getId(), new File(), content).setFields("id").execute();
    } else {
      File metadata = new File().setName(file.getName()).setParents(Collections.singletonList(parent));
      uploaded = client.drive.files().create(metadata, content).setFields("id").execute();
    }
    CalendarEvent event = new CalendarEvent();
    event.summary = uploaded.getId();
    return event;
  }
}
