package app.sync;

import com.google.api.services.drive.model.File;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Takes the app data file out of the trash under its regular name.
 */
public final class RestoreAppDataTask implements Callable<Void> {

  public final SyncPayload client;
  public final String fileId;

  public RestoreAppDataTask(SyncPayload client, String fileId) {
    this.client = client;
    this.fileId = fileId;
  }

  /**
   * Background task to call Drive API.
   */
  @Override
  public Void call() throws IOException {
    // The body sets only trashed and name. The name is app_name plus "_APP_DATA", the
    // TrashAppDataTask name without "-backup".
    File file = new File();
    file.setTrashed(false);
    file.setName(EffectiveOne.getAppContext().getString(R.string.app_name) + "_APP_DATA");
    client.drive.files().update(fileId, file).execute();
    return null;
  }
}
