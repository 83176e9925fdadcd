package app.sync;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Copies a Drive file and moves the copy from one parent folder to another.
 */
public final class CopyFileTask implements Callable<String> {

  public final SyncPayload client;
  public final String fileId;
  public final String addParentId;
  public final String removeParentId;

  public CopyFileTask(SyncPayload client, String fileId, String destinationID, String originID) {
    this.client = client;
    this.fileId = fileId;
    addParentId = destinationID;
    removeParentId = originID;
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public String call() throws IOException {
    // The copy is made first and its id returned. The parent change touches only the copy; the
    // source keeps its parents. If the update throws, the copy still exists under its first
    // parents.
    File copiedFile = client.drive.files().copy(fileId, null).execute();
    client.drive.files().update(copiedFile.getId(), null)
        .setAddParents(addParentId)
        .setRemoveParents(removeParentId)
        .setFields("id, parents")
        .execute();
    return copiedFile.getId();
  }

}
