/*
 * Creates a Drive folder with the given name and returns its new id in the summary field of a
 * CalendarEvent. The call builds the folder metadata and asks the Drive client in the shared
 * SyncPayload to create it. An empty create result is turned into an IOException.
 */
package app.sync;

import com.google.api.services.drive.model.File;

import app.model.CalendarEvent;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Creates a folder on Drive.
 */
public final class CreateFolderTask implements Callable<CalendarEvent> {

  public final SyncPayload client;
  public final String parentId;
  public final String folderName;

  public CreateFolderTask(SyncPayload client, String folderName) {
    this.client = client;
    this.parentId = null;
    this.folderName = folderName;
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public CalendarEvent call() throws IOException {
    CalendarEvent event = new CalendarEvent();
    List<String> root;
    // A null parentId puts the folder under Drive's "root" alias; otherwise the folder goes under
    // that id.
    if (parentId == null) {
      root = Collections.singletonList("root");
    } else {
      root = Collections.singletonList(parentId);
    }
    File body = new File()
        .setParents(root)
        .setMimeType("application/vnd.google-apps.folder")
        .setName(folderName);

    File fileMetadata = client.drive.files().create(body).execute();
    if (fileMetadata == null) {
      throw new IOException("Null result when requesting file creation.");
    }

    event.summary = fileMetadata.getId();
    return event;
  }
}
