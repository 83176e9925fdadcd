package app.sync;

import com.google.api.services.drive.Drive;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The signed-in Drive client and the single thread the Drive calls (the Callables in this package)
 * run on.
 */
public final class SyncPayload {
  public final Drive drive;
  public final Executor executor = Executors.newSingleThreadExecutor();

  public SyncPayload(Drive drive) {
    this.drive = drive;
  }
}
