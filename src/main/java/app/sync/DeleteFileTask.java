/*
 * Deletes one Drive file by id through the shared client and returns null as the Void result.
 */
package app.sync;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Deletes a Drive file.
 */
public final class DeleteFileTask implements Callable<Void> {

  public final SyncPayload client;
  public final String fileId;

  public DeleteFileTask(SyncPayload client, String fileId) {
    this.client = client;
    this.fileId = fileId;
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public Void call() throws IOException {
    // A null id makes the task a no-op, with no request sent.
    if (fileId != null) {
      client.drive.files().delete(fileId).execute();
    }
    return null;
  }
}
