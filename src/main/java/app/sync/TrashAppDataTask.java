package app.sync;

import com.google.api.services.drive.model.File;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Moves the app data file to the trash and renames it as a backup.
 */
public final class TrashAppDataTask implements Callable<Void> {

  public final SyncPayload client;
  public final String fileId;

  public TrashAppDataTask(SyncPayload client, String fileId) {
    this.client = client;
    this.fileId = fileId;
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public Void call() throws IOException {
    // The body sets only trashed and name, so other metadata stays as it is. The "-backup" suffix
    // keeps this name apart from the one RestoreAppDataTask sets.
    File file = new File();
    file.setTrashed(true);
    file.setName(EffectiveOne.getAppContext().getString(R.string.app_name) + "_APP_DATA-backup");
    client.drive.files().update(fileId, file).execute();
    return null;
  }
}
