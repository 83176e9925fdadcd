/*
 * Creates a plain-text file named ".effectiveone_lock" in the Drive root from metadata alone, with
 * no content, and returns the new file's id.
 */
package app.sync;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Creates the lock file in the Drive root folder.
 */
public final class CreateLockFileTask implements Callable<String> {

  public final SyncPayload client;
  public final String lockFileName;

  public CreateLockFileTask(SyncPayload client) {
    this.client = client;
    this.lockFileName = ".effectiveone_lock";
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public String call() throws IOException {
    File body = new File()
        .setParents(Collections.singletonList("root"))
        .setMimeType("text/plain")
        .setName(lockFileName);

    // Drive allows several files with one name, so each call adds another lock file, and
    // ListLockFilesTask returns every one of them.
    File fileMetadata = client.drive.files().create(body).execute();
    if (fileMetadata == null) {
      throw new IOException("Null result when requesting file creation.");
    }

    return fileMetadata.getId();
  }
}
