package app.sync;

import app.model.CalendarEvent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The signed-in Drive client and the single thread the Drive calls (the Callables in this package)
 * run on. Each method starts one of them and hands back its Task.
 */
public final class SyncPayload {
  public final Drive drive;
  public final Executor executor = Executors.newSingleThreadExecutor();

  public SyncPayload(Drive drive) {
    this.drive = drive;
  }

  public Task<Void> deleteFile(String fileId) {
    return Tasks.call(executor, new DeleteFileTask(this, fileId));
  }

  public Task<Void> downloadFile(File destination, String fileId) {
    return Tasks.call(executor, new DownloadFileTask(this, destination, fileId));
  }

  /**
   * The file called fileName, looked up once a folder called parentName is known to exist (any
   * folder when parentName is null).
   */
  public Task<CalendarEvent> findFile(String parentName, String fileName) {
    return Tasks.call(executor, new FindFileTask(this, parentName, fileName));
  }

  /**
   * The files in the first folder called folderName that is not trashed (parentName is not used);
   * an empty list when there is no such folder.
   */
  public Task<List<CalendarEvent>> queryFiles(String parentName, String folderName) {
    return Tasks.call(executor, new FindFolderTask(this, folderName)).onSuccessTask(executor, folders ->
        folders == null || folders.isEmpty() ? Tasks.forResult(new ArrayList<>()) : fetchFile(folders.get(0).summary, null));
  }

  public Task<CalendarEvent> createFolder(String folderName) {
    return Tasks.call(executor, new CreateFolderTask(this, folderName));
  }

  /** Takes the app data folder with this id out of the trash under its regular name. */
  public Task<Void> renameFolderById(String fileId) {
    return Tasks.call(executor, new RestoreAppDataTask(this, fileId));
  }

  /**
   * The folder called folderName that is not trashed, created when there is none (the first
   * backup); its id is the summary.
   */
  public Task<CalendarEvent> fetchFolder(String folderName) {
    return Tasks.call(executor, new FindFolderTask(this, folderName)).onSuccessTask(executor, folders ->
        folders == null || folders.isEmpty() ? createFolder(folderName) : Tasks.forResult(folders.get(0)));
  }

  /** The files in the folder with this id, only those called fileName when it is set. */
  public Task<List<CalendarEvent>> fetchFile(String folderId, String fileName) {
    return Tasks.call(executor, new ListFolderFilesTask(this, folderId, fileName));
  }

  /** Deletes the folder called folderName with what it holds; nothing when none is found. */
  public Task<Void> deleteFolder(String folderName) {
    return findFile(null, folderName).onSuccessTask(executor,
        folder -> deleteFile(folder == null ? null : folder.summary));
  }
}
