/*
 * Streams the content of a Drive file into a local file and closes the output stream when the call
 * ends.
 */
package app.sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Downloads a Drive file into a local file.
 */
public final class DownloadFileTask implements Callable<Void> {

  public final SyncPayload client;
  public final File destination;
  public final String fileId;

  public DownloadFileTask(SyncPayload client, File destination, String fileId) {
    this.client = client;
    this.destination = destination;
    this.fileId = fileId;
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public Void call() throws IOException {
    // FileOutputStream creates the destination or truncates an existing one before any bytes
    // arrive; try-with-resources closes it whether the download succeeds or throws.
    try (OutputStream out = new FileOutputStream(destination)) {
      client.drive.files().get(fileId)
          .executeMediaAndDownloadTo(out);
    }
    return null;
  }
}
