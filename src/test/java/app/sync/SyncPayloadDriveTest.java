/*
 * Runs SyncPayload against a Drive client pointed at the server LocalDriveServer starts. The test
 * creates and looks up a folder and uploads one file twice. It then checks the folder listing, the
 * download and the folder delete. Every call returns a Play services Task, which await blocks on.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.model.CalendarEvent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import localhost.drive.LocalDriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Backs a database file up into the app data folder on the stand-in Drive and brings it back. */
@RunWith(RobolectricTestRunner.class)
public class SyncPayloadDriveTest {

  /**
   * Polls every 10 ms for about ten seconds, then rethrows the task's failure. A task still
   * running at that point makes getResult throw.
   */
  private static <T> T await(Task<T> task) throws Exception {
    for (int i = 0; i < 1000 && !task.isComplete(); i++) {
      Thread.sleep(10);
    }
    if (task.getException() != null) {
      throw task.getException();
    }
    return task.getResult();
  }

  @Test
  public void backupAndRestoreRoundTrip() throws Exception {
    String url = LocalDriveServer.start();
    // Builds the Drive client on the local server's root URL, with a fixed bearer header on every
    // request.
    SyncPayload client = new SyncPayload(new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
        request -> request.getHeaders().setAuthorization("Bearer local"))
        .setRootUrl(url).setApplicationName("test").build());
    String folderName = "RoundTrip_APP_DATA";
    File dir = Files.createTempDirectory("backup").toFile();
    File db = new File(dir, "EffectiveOne.db");
    Files.write(db.toPath(), "first".getBytes(StandardCharsets.UTF_8));

    // The result's summary holds the new folder id, and fetchFolder by name must return the same
    // id.
    String folderId = await(client.createFolder(folderName)).summary;
    assertEquals(folderId, await(client.fetchFolder(folderName)).summary);
    // UploadFileTask runs as a Callable on the client's executor through Tasks.call.
    await(Tasks.call(client.executor, new UploadFileTask(client, folderId, db)));
    // A second backup replaces the content and keeps one copy.
    Files.write(db.toPath(), "second".getBytes(StandardCharsets.UTF_8));
    String fileId = await(Tasks.call(client.executor, new UploadFileTask(client, folderId, db))).summary;

    // The onboarding lookup: the parts in the app data folder found by name.
    List<CalendarEvent> files = await(client.queryFiles(null, folderName));
    assertEquals(1, files.size());
    assertEquals(fileId, files.get(0).summary);
    assertEquals("EffectiveOne.db", files.get(0).description);
    // No file named backup_version was uploaded, so this lookup in the folder comes back empty.
    assertEquals(0, await(client.fetchFile(folderId, "backup_version")).size());

    File restored = new File(dir, "EffectiveOne.db_REMOTE");
    await(client.downloadFile(restored, fileId));
    assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(restored.toPath()));

    await(client.deleteFolder(folderName));
    // After the delete, a lookup still returns a result, but its summary is null.
    assertNull(await(client.findFile(null, folderName)).summary);
    assertEquals(0, await(client.queryFiles(null, folderName)).size());
    // Nothing to delete is not an error.
    assertNotNull(client.deleteFolder(folderName));
    await(client.deleteFolder(folderName));
  }
}
