/*
 * Merges a backup of the app's Room database with the live one, in the direction useLocal picks,
 * and leaves the result in the cache directory. performMerge reads the backup's schema version and
 * opens it through the matching versioned Room class. That class's open callback builds a
 * current-schema handle over the same file, which runs the migrations. mergeDatabases runs the
 * per-table steps on a worker thread, settings first and schedules last. The calling thread blocks
 * on the lock's monitor between stages, each signalled by an AtomicBoolean, and then the merged
 * file and its version file move to the cache.
 */
package app.merge;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;
import android.os.Build;
import android.os.FileUtils;

import app.action.TemplateDao;

import app.model2.Action;
import app.model2.ActionRepeat;
import app.model2.DetailedJourney;
import app.model2.Event;
import app.model2.ExtendedRecord;
import app.model2.FullJourney;
import app.model2.Journey;
import app.model2.Leg;
import app.model2.Period;
import app.model2.Plan;
import app.model2.Query;
import app.model2.Record;
import app.model2.Reservation;
import app.model2.Summary;
import app.model2.TimeSlot;

import app.bootstrap.AppDataSeeder;
import app.bootstrap.AppUtils;
import app.bootstrap.DateTimeUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.R;
import io.torlatia.effectiveone.repository.DatabaseManager;
import io.torlatia.effectiveone.repository.DatabaseManager_1;
import io.torlatia.effectiveone.repository.DatabaseManager_2;
import io.torlatia.effectiveone.repository.DatabaseManager_3;
import io.torlatia.effectiveone.repository.DatabaseManager_4;
import io.torlatia.effectiveone.repository.DatabaseManager_5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An instance serves one merge. This class never sets its AtomicBoolean flags back to false, so a
 * second performMerge on the same object would find every wait already satisfied.
 */
public final class DatabaseMerger {
    /**
     * Supplies the databases directory and is used to delete the temporary database; the cache
     * moves use EffectiveOne.getContext() instead.
     */
    public final Context context;
    /**
     * The app's open database: the merge target when useLocal is true and the source otherwise.
     */
    public final DatabaseManager localDatabase;
    /**
     * Current-schema Room handle over EffectiveOne.db_REMOTE, built inside the open callback of
     * remoteHelper; performMerge closes it and sets it to null in its finally block.
     */
    public DatabaseManager remoteDatabase;
    /**
     * Handle built from the backup file with the Room class chosen by remoteVersion; it performs
     * the file copy, and its open starts the chain that sets remoteDatabase.
     */
    public RoomDatabase remoteHelper;
    /**
     * Set by the merge worker thread when it is done; mergeDatabases waits on it before returning.
     */
    public final AtomicBoolean mergeFinished = new AtomicBoolean(false);
    /**
     * Set when the merge steps' changes count as applied: by mergeActions when no task raised its
     * flag, or by the worker on failure or interrupt.
     */
    public final AtomicBoolean mergeCompleted = new AtomicBoolean(false);
    /**
     * performMerge waits for this after starting RemoteFlushTask; it is also set when that wait is
     * interrupted, so the loop can end.
     */
    public final AtomicBoolean remoteFlushed = new AtomicBoolean(false);
    /**
     * The backup database file; when it is null or missing, nothing is opened.
     */
    public final File remoteFile;
    /**
     * Schema version of the backup; 0 means unknown, and performMerge then reads it from the file
     * header.
     */
    public int remoteVersion;
    /**
     * This lock will be used to ensure caller thread will be waiting for merge tasks
     * completion from background thread that does it. This same lock instance will be used
     * for few other purpose as well.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * When true, changes from the backup are written into localDatabase; when false, changes from
     * localDatabase are written into the backup copy. Each merge step swaps its local and remote
     * variables by this flag.
     */
    public boolean useLocal = false;
    /**
     * Used only as a crash-report custom key.
     */
    public final String backupType;
    /**
     * Version of the merge target, taken after flushing and written into the version file by
     * moveMergedToCache.
     */
    public int mergedVersion;

    /**
     * Maps a schema version to the Room class that opens a file of that version;
     * openRemoteDatabase falls back to DatabaseManager_1 for unmapped keys.
     */
    public static final HashMap<Integer,Class> versionClasses = new HashMap<>();

    static {
        versionClasses.put(1, DatabaseManager_1.class);
        versionClasses.put(2, DatabaseManager_2.class);
        versionClasses.put(3, DatabaseManager_3.class);
        versionClasses.put(4, DatabaseManager_4.class);
        versionClasses.put(5, DatabaseManager_5.class);
        // Version 6 maps to the current DatabaseManager class, the same type that remoteDatabase
        // and localDatabase use.
        versionClasses.put(6, DatabaseManager.class);
    }

    /**
     * Only stores the arguments; nothing is opened until performMerge. Passing 0 as
     * remoteDbVersion makes performMerge read the version from remoteDbFile.
     */
    public DatabaseMerger(Context context, DatabaseManager localDatabase, int remoteDbVersion, File remoteDbFile, final String backupType) {
        this.context = context;
        this.localDatabase = localDatabase;
        remoteFile = remoteDbFile;
        this.remoteVersion = remoteDbVersion;
        this.backupType = backupType;
    }

    /**
     * Blocks the calling thread until merge and flush finish. Returns the cache path of the merged
     * copy or null on failure; local selects the direction, see useLocal.
     * A backup newer than the local schema gives the APP_UPGRADE_REQUIRED marker.
     */
    public final String performMerge(boolean local) {

        //return value
        String remoteDatabaseFilePath = null;
        String mergedDbPath;
        this.useLocal = local;

        try {
            // A version of 0 is read from the backup's SQLite header; for example, a header
            // holding 4 opens the backup through DatabaseManager_4.
            if (remoteVersion == 0){
                remoteVersion = readDbVersion(remoteFile);
            }

            // Only a strictly greater backup version gives the marker, for example remote 6
            // against local 5. Equal or older versions go on to be opened, and older ones are
            // later upgraded by the current-schema handle's migrations.
            if (remoteVersion > localDatabase.getOpenHelper().getWritableDatabase().getVersion()){
                FirebaseCrashlytics.getInstance().log("Local app might need upgrade : remoteDbVersion = "+remoteVersion + ". local DB version : " +localDatabase.getOpenHelper().getWritableDatabase().getVersion());
                remoteDatabaseFilePath = "APP_UPGRADE_REQUIRED";
            } else {
                //initialize connection to remote database file
                openRemoteDatabase();

                // When true, the merge is skipped. It is set when no backup was opened or when the
                // wait below is interrupted, and in both cases the path stays null.
                boolean interrupted = false;
                // Nothing is opened when the backup file is null or missing, so there is nothing
                // to wait for.
                if (remoteHelper == null) {
                    databaseCreated.set(true);
                    interrupted = true;
                }
                //wait for remoteDatabase to be ready
                while (!databaseCreated.get()) {
                    // lock is used as a plain object monitor through synchronized, wait and
                    // notify; its Lock methods play no part in these handoffs. A wait that times
                    // out after 300000 ms, five minutes, only goes round the loop again, so only
                    // the flag ends it.
                    synchronized (lock) {
                        try {
                            lock.wait(300000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log("Database merge utility thread interrupted while waiting for database creation completion. Wait time defined in ms is :300000");
                            FirebaseCrashlytics.getInstance().recordException(e);
                            // Setting the flag ends the loop, and interrupted makes the merge be
                            // skipped with a null path.
                            databaseCreated.set(true);
                            interrupted = true;
                        }
                    }

                }

                if (!interrupted) {
                    // Reached only after the current-schema handle's onOpen has run. This path of
                    // EffectiveOne.db_REMOTE is what the merge returns and what moveMergedToCache
                    // later moves.
                    remoteDatabaseFilePath = remoteDatabase.getOpenHelper().getWritableDatabase().getPath();

                    //wait for remoteDatabase to be open
                    while (!remoteDatabase.isOpen()) {
                        try {
                            // Polls every 4 seconds. An interrupt clears the path, but the loop
                            // keeps polling until the database reports open.
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log("Interupted while sleeping for DB to be open :4000");
                            FirebaseCrashlytics.getInstance().recordException(e);
                            remoteDatabaseFilePath = null;
                        }
                    }


                    //merge databases
                    remoteDatabaseFilePath = mergeDatabases(remoteDatabaseFilePath);

                    //flush the remote database in the background and wait for it
                    new Thread(new RemoteFlushTask(this)).start();
                    // RemoteFlushTask runs on its own thread and this loop waits for
                    // remoteFlushed; the merged file is moved only after this wait ends.
                    while (!remoteFlushed.get()) {
                        synchronized (lock) {
                            try {
                                lock.wait(300000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().log("Database merge utility thread interrupted while waiting for remote db flushing. Wait time defined in ms is :300000");
                                FirebaseCrashlytics.getInstance().recordException(e);
                                // An interrupt ends the wait and nulls the path, so
                                // moveMergedToCache returns null.
                                remoteFlushed.set(true);
                                remoteDatabaseFilePath = null;
                            }
                        }

                    }

                    // Records the version of the database that received the changes; for useLocal
                    // false that is the backup copy as opened by the current-schema handle.
                    if (useLocal){
                        mergedVersion = localDatabase.getOpenHelper().getWritableDatabase().getVersion();
                    }else {
                        mergedVersion = remoteDatabase.getOpenHelper().getWritableDatabase().getVersion();
                    }
                }
            }

        } catch (Exception error) {
            // Any failure, from reading the header to merging, ends here. The crash key and backup
            // type are recorded and the path is nulled, so the caller gets null.
            error.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("MERGED_FAILED", "");
            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);
            FirebaseCrashlytics.getInstance().recordException(error);
            remoteDatabaseFilePath = null;
        } finally {
            // Both handles point at EffectiveOne.db_REMOTE and are closed before the file is
            // renamed; each is then nulled.
            if (remoteDatabase != null){
                remoteDatabase.close();
                remoteDatabase = null;
            }
            // Every branch does the same close and clear, so the class remoteHelper was built with
            // makes no difference to the result.
            if (remoteHelper instanceof DatabaseManager_1 && remoteHelper != null) {
                remoteHelper.close();
                remoteHelper = null;
            } else  if (remoteHelper instanceof DatabaseManager_2 && remoteHelper != null) {
                remoteHelper.close();
                remoteHelper = null;
            } else if (remoteHelper instanceof DatabaseManager_3 && remoteHelper != null) {
                remoteHelper.close();
                remoteHelper = null;
            } else if (remoteHelper instanceof DatabaseManager_4 && remoteHelper != null) {
                remoteHelper.close();
                remoteHelper = null;
            } else if (remoteHelper instanceof DatabaseManager_5){
                DatabaseManager_5 db = (DatabaseManager_5) remoteHelper;
                db.close();
                remoteHelper = null;
            } else if (remoteHelper != null){
                ((DatabaseManager) remoteHelper).close();
                remoteHelper = null;
            }
        }
        // Runs after the finally block, so the handles are closed before the file moves. A null
        // path gives null, and the marker passes through unchanged.
        mergedDbPath = moveMergedToCache(remoteDatabaseFilePath);
        // Deletes the temporary database by name from the databases directory, once its file has
        // been moved or the merge has failed.
        context.deleteDatabase("EffectiveOne.db_REMOTE");
        return mergedDbPath;
    }

    /**
     * Moves the merged database into the cache directory as EffectiveOne.db and writes the version
     * file, then moves it there too. The -wal and -shm files from the merged file's folder are
     * copied, not moved. Returns the cache path, or null when the input is null or a companion
     * copy fails, e.g. on Android Q and later when no -wal file exists.
     * The APP_UPGRADE_REQUIRED marker names no file and is returned as it is.
     */
    public final String moveMergedToCache(final String remoteDatabaseFilePath){
        if ("APP_UPGRADE_REQUIRED".equals(remoteDatabaseFilePath)) {
            return remoteDatabaseFilePath;
        }
        String result;
        //move merged datbase
        if (remoteDatabaseFilePath!=null) {
            // mergedPath is the folder that held the merged database, the databases directory for
            // EffectiveOne.db_REMOTE; the version file and the companions are taken from it.
            File mergedFile = new File(remoteDatabaseFilePath);
            String mergedPath = mergedFile.getParent();
            // The returned path is computed up front and does not depend on the outcome of the
            // rename below.
            result = new File(EffectiveOne.getContext().getCacheDir(), "EffectiveOne.db").getPath();
            mergedFile.renameTo(new File(EffectiveOne.getContext().getCacheDir(), "EffectiveOne.db"));
            File mergedWAL = new File(mergedPath, "EffectiveOne.db-wal");
            File mergedSHM = new File(mergedPath, "EffectiveOne.db-shm");
            File cacheWal = new File(EffectiveOne.getContext().getCacheDir(), "EffectiveOne.db-wal");
            File cacheSHM = new File(EffectiveOne.getContext().getCacheDir(), "EffectiveOne.db-shm");
            // The version file is written beside the merged database with mergedVersion, then
            // moved under the same name into the cache.
            File version = AppUtils.writeBackupVersionFile(mergedPath, mergedVersion);
            version.renameTo(new File(EffectiveOne.getContext().getCacheDir(), version.getName()));
            try {
                // android.os.FileUtils.copy(InputStream, OutputStream) exists only from API 29
                // (Q), so older releases copy with AppUtils.copyFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileUtils.copy(new FileInputStream(mergedWAL), new FileOutputStream(cacheWal));
                    FileUtils.copy(new FileInputStream(mergedSHM), new FileOutputStream(cacheSHM));
                } else {
                    AppUtils.copyFile(mergedWAL, cacheWal.getPath());
                    AppUtils.copyFile(mergedSHM, cacheSHM.getPath());
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().setCustomKey("MERGED_DB_COPY_TO_CACHE_FOLDER", "Merged db wal and shm database copy failed");
                FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // A failed companion copy discards the whole result, even though the main file has
                // already been moved.
                result = null;
            }
        }else {
            result = null;
        }

        return result;
    }

    /**
     * Reads the 4-byte big-endian integer at offset 60 of the SQLite header, the user_version that
     * Room sets to the schema version; for example, bytes 00 00 00 05 give 5. A file shorter than
     * 64 bytes throws IOException.
     */
    public final int readDbVersion(File dbFile) throws IOException {
        FileChannel channel;
        ByteBuffer buffer = ByteBuffer.allocate(4);
        channel = new FileInputStream(dbFile).getChannel();
        try {
            // A shared lock, because the channel comes from a FileInputStream and an exclusive
            // lock on a read-only channel throws NonWritableChannelException. Closing the channel
            // in finally releases it.
            channel.tryLock(60, 4, true);
            channel.position(60);
            // For a short file, read can return fewer than 4 bytes, or -1 at end of file; both
            // count as a bad header.
            if (channel.read(buffer) != 4) {
                throw new IOException("Bad database header, unable to read 4 bytes at offset 60");
            }
            // rewind moves the position back to 0, so getInt reads the 4 bytes just filled.
            buffer.rewind();
            return buffer.getInt();
        } finally {
            if (channel != null){
                channel.close();
            }

        }
    }

    /**
     * Opens the backup in two stages. remoteHelper copies remoteFile to EffectiveOne.db_REMOTE and
     * opens it with the class for its own version. Its onOpen then builds remoteDatabase, the
     * current-schema class on the same file name, whose onOpen sets databaseCreated and notifies
     * lock for performMerge.
     */
    public final void openRemoteDatabase() {
        // The app's databases directory, the folder that also holds EffectiveOne.db_REMOTE.
        String tempDbPath = context.getDatabasePath("EffectiveOne.db").getParent();
        String dbFileName = "EffectiveOne.db_REMOTE";
        if (remoteFile != null) {
            if (remoteFile.exists()) {
                final File walFile = new File(remoteFile.getParent(), "EffectiveOne.db-wal");
                final File shmFile = new File(remoteFile.getParent(), "EffectiveOne.db-shm");

                //First clean up all already existing temp database files.
                deleteRemoteFiles(context);
                // An unmapped version, for example 0 from an empty header, opens with
                // DatabaseManager_1; versions above the local one never reach this point.
                Class c = versionClasses.get(remoteVersion);
                if (c==null){
                    c = DatabaseManager_1.class;
                }
                // Room copies a prepackaged file only when the named database does not yet exist.
                // That is why deleteRemoteFiles runs first: otherwise a leftover
                // EffectiveOne.db_REMOTE from an earlier merge would be opened instead of the new
                // backup.
                RoomDatabase.Builder builder = Room.databaseBuilder(EffectiveOne.getAppContext(), c, dbFileName);
                final String finalTempDbPath = tempDbPath;
                // copies the wal and shm files of the remote backup next to the copied database
                builder.createFromFile(remoteFile, new RoomDatabase.PrepackagedDatabaseCallback() {
                    @Override
                    public void onOpenPrepackagedDatabase(final SupportSQLiteDatabase db) {
                        // Failures while copying the companions are logged with the backup type
                        // and not rethrown, so the open goes on without them.
                        try {
                            new HashMap<>();
                            //Process database files.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (walFile.exists()) {
                                    FileUtils.copy(new FileInputStream(walFile), new FileOutputStream(finalTempDbPath + "-wal_REMOTE"));
                                }
                                if (shmFile.exists()) {
                                    FileUtils.copy(new FileInputStream(shmFile), new FileOutputStream(finalTempDbPath + "-shm_REMOTE"));
                                }
                            } else {
                                if (walFile.exists()) {
                                    AppUtils.copyFile(walFile, finalTempDbPath + "-wal_REMOTE");
                                }
                                if (shmFile.exists()) {
                                    AppUtils.copyFile(shmFile, finalTempDbPath + "-shm_REMOTE");
                                }
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().setCustomKey("DRIVE_TEMP_DB_CREATION", "DRIVE temp database creation failed");
                            FirebaseCrashlytics.getInstance().setCustomKey("BACK_UP_TYPE", backupType);
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });

                // These callbacks run on the thread that opens remoteHelper, which is the forced
                // open at the end of this method.
                builder.addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // Double-checked under the DatabaseManager class monitor, so a repeated
                        // onOpen does not build a second current-schema handle.
                        if (remoteDatabase == null) {
                            synchronized (DatabaseManager.class) {
                                if (remoteDatabase == null) {
                                    // Uses the same file name as remoteHelper, so this handle
                                    // reopens the copied backup with the current class and
                                    // upgrades it through the migrations.
                                    RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(),
                                            DatabaseManager.class, "EffectiveOne.db_REMOTE");
                                    // Room keys migrations by their start and end versions, so
                                    // adding MIGRATION_5 before MIGRATION_4 does not change the
                                    // order in which they are applied.
                                    builder.addMigrations(DatabaseCallback.MIGRATION_1);
                                    builder.addMigrations(DatabaseCallback.MIGRATION_2);
                                    builder.addMigrations(DatabaseCallback.MIGRATION_3);
                                    builder.addMigrations(DatabaseCallback.MIGRATION_5);
                                    builder.addMigrations(DatabaseCallback.MIGRATION_4);
                                    builder.addCallback(new RoomDatabase.Callback() {
                                        @Override
                                        public void onOpen(SupportSQLiteDatabase db) {
                                            // The flag is set before notify, and performMerge's
                                            // wait loop re-checks it after every wake-up or
                                            // timeout.
                                            databaseCreated.set(true);
                                            synchronized (lock) {
                                                lock.notify();
                                            }
                                        }
                                    });
                                    // build() only configures the handle; the file is opened on
                                    // the first getWritableDatabase call, made on the thread
                                    // below.
                                    remoteDatabase = (DatabaseManager) builder.build();

                                    //Initialisation of database.
                                    // On its own thread: the file is still being opened on this
                                    // one, and its open lock is taken again only once that ends.
                                    final DatabaseManager opening = remoteDatabase;
                                    new Thread(() -> opening.getOpenHelper().getWritableDatabase().getPath()).start();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {

                    }
                });
                // Building does not open the file; the getWritableDatabase call below does, and
                // that open runs the copy, the prepackaged callback and onOpen in turn.
                remoteHelper = builder.build();

                // Each branch casts to the class remoteHelper was built with and forces the open;
                // only the side effect matters, and the path is discarded.
                if (remoteHelper instanceof DatabaseManager_1){
                    DatabaseManager_1 db = (DatabaseManager_1) remoteHelper;
                    db.getOpenHelper().getWritableDatabase().getPath();
                } else  if (remoteHelper instanceof DatabaseManager_2){
                    DatabaseManager_2 db = (DatabaseManager_2) remoteHelper;
                    db.getOpenHelper().getWritableDatabase().getPath();
                } else if (remoteHelper instanceof DatabaseManager_3){
                    DatabaseManager_3 db = (DatabaseManager_3) remoteHelper;
                    db.getOpenHelper().getWritableDatabase().getPath();
                } else if (remoteHelper instanceof DatabaseManager_4){
                    DatabaseManager_4 db = (DatabaseManager_4) remoteHelper;
                    db.getOpenHelper().getWritableDatabase().getPath();
                } else if (remoteHelper instanceof DatabaseManager_5){
                    DatabaseManager_5 db = (DatabaseManager_5) remoteHelper;
                    db.getOpenHelper().getWritableDatabase().getPath();
                } else {
                    DatabaseManager db = (DatabaseManager) remoteHelper;
                    db.getOpenHelper().getWritableDatabase().getPath();
                }
            }
        }
    }

    /**
     * Set once the current-schema handle over the backup is open, or at once when there is no
     * backup to open; performMerge waits on it.
     */
    public final AtomicBoolean databaseCreated = new AtomicBoolean(false);

    /**
     * Deletes the files moveMergedToCache produces in the cache directory, the REMOTE-named files
     * there, and the Room copy-helper temp files in both the databases and cache directories.
     * Missing files are skipped.
     */
    public static void clearCacheFiles(Context context){
        File file = new File(context.getCacheDir(),"EffectiveOne.db_REMOTE");
        File walFile = new File(file.getParent(),"EffectiveOne.db-wal_REMOTE");
        File shmFile = new File(file.getParent(),"EffectiveOne.db-shm_REMOTE");

        File cFile = new File(context.getCacheDir(),"EffectiveOne.db");
        File cWALFile = new File(cFile.getParent(),"EffectiveOne.db-wal");
        File cSHMFile = new File(cFile.getParent(),"EffectiveOne.db-shm");
        File bKVrFile = new File(context.getCacheDir(),"backup_version");

        if (file.exists()){
            file.delete();
        }
        if (walFile.exists()){
            walFile.delete();
        }

        if (shmFile.exists()){
            shmFile.delete();
        }

        if (cFile.exists()){
            cFile.delete();
        }

        if (cWALFile.exists()){
            cWALFile.delete();
        }

        if (cSHMFile.exists()){
            cSHMFile.delete();
        }

        if (bKVrFile.exists()){
            bKVrFile.delete();
        }

        //clearing room copy helper database leftovers
        deleteRoomCopyHelpers(context.getDatabasePath("EffectiveOne.db").getParentFile());
        deleteRoomCopyHelpers(context.getCacheDir());
    }

    /**
     * Removes the temporary backup copy and its _REMOTE companion names from the databases
     * directory, so the next createFromFile starts from a fresh copy.
     */
    public static void deleteRemoteFiles(Context context) {
        File file = new File(context.getDatabasePath("EffectiveOne.db").getParent(),"EffectiveOne.db_REMOTE");
        File walFile = new File(file.getParent(),"EffectiveOne.db-wal_REMOTE");
        File shmFile = new File(file.getParent(),"EffectiveOne.db-shm_REMOTE");

        if (file.exists()){
            file.delete();
        }
        if (walFile.exists()){
            walFile.delete();
        }

        if (shmFile.exists()){
            shmFile.delete();
        }
    }

    /**
     * Deletes only files whose names start with room-copy-helper and end in .tmp or .tmp-journal;
     * all other files are left. A null or missing directory does nothing.
     */
    public static void deleteRoomCopyHelpers(File directory){
        File[] files;
        if (null!=directory && directory.exists()){
            files = directory.listFiles();
            for (File child : files){
                if (child!=null && child.getName().startsWith("room-copy-helper") && (child.getName().endsWith(".tmp") || child.getName().endsWith(".tmp-journal"))){
                    child.delete();
                }
            }
        }
    }

    /**
     * Runs the merge steps on a new thread and blocks the caller until that thread sets
     * mergeFinished. Returns the given path, or null when a step throws, when mergeActions reports
     * actionsMerged, or when a wait is interrupted.
     */
    public final String mergeDatabases(final String remoteDatabaseFilePath) {
        // A one-element array, so the anonymous Runnable can replace the result; the caller reads
        // it after mergeFinished has been set under lock.
        final String[] mergedDbPath = {remoteDatabaseFilePath};
        new Thread(new Runnable() {
            @Override
            public void run() {
                AtomicBoolean actionsMerged = new AtomicBoolean(false);
                try {
                    // Order matters for lookups: roles come before goals and actions, because
                    // mergeGoals and the action deletion pass look up role assignments by name in
                    // the target.
                    mergeSettings(DatabaseMerger.this);
                    mergeTimeBlocks(DatabaseMerger.this);
                    mergeTemplates(DatabaseMerger.this);
                    mergeProfile(DatabaseMerger.this);
                    mergeRoles(DatabaseMerger.this);
                    mergeGoals(DatabaseMerger.this);
                    // The only step whose result is kept; the others report failure only by
                    // throwing.
                    actionsMerged = mergeActions(DatabaseMerger.this);
                    mergeSchedules(DatabaseMerger.this);
                } catch (Exception error) {
                    FirebaseCrashlytics.getInstance().log("Database corruption occurred.");
                    FirebaseCrashlytics.getInstance().recordException(error);
                    // A throwing step leaves the later steps unrun and nulls the result;
                    // mergeCompleted is set so the wait below does not block.
                    mergedDbPath[0] = null;
                    mergeCompleted.set(true);
                }
                // When a merge task has raised actionsMerged, the result is dropped and the caller
                // is released at once, without the mergeCompleted wait.
                if (actionsMerged.get()) {
                    mergedDbPath[0] = null;
                    mergeCompleted.set(true);
                    synchronized (lock) {
                        mergeFinished.set(true);
                        lock.notify();
                    }
                }else{
                    //waiting time to get change events applied in localDatabase
                    while (!mergeCompleted.get()) {
                        // On the paths shown, mergeActions or the catch above has already set
                        // mergeCompleted, so the loop ends at once; a timed-out wait only
                        // re-checks.
                        synchronized (lock) {
                            try {
                                lock.wait(300000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().log("Database merge utility thread interrupted while waiting for database changes applied. Wait time defined in ms is :300000");
                                FirebaseCrashlytics.getInstance().recordException(e);
                                mergedDbPath[0] = null;
                                mergeCompleted.set(true);
                            }
                        }

                    }

                    // mergeFinished is set and notify is sent under the same monitor the caller
                    // waits on.
                    synchronized (lock) {
                        mergeFinished.set(true);
                        lock.notify();
                    }
                }
            }


        }).start();

        //wait until the merge thread reports that it is finished
        while (!mergeFinished.get()) {
            // The same five-minute, re-checking wait as in performMerge; an interrupt nulls the
            // result and ends the loop.
            synchronized (lock){
                try{
                    lock.wait(300000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("Database merge utility thread interrupted while waiting for database changes applied. Wait time defined in ms is :300000");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mergedDbPath[0] = null;
                    mergeFinished.set(true);
                }
            }

        }
        return mergedDbPath[0];

    }

    /**
     * Maps the given journeys by their name.
     */
    public static Map toMapByName(DatabaseMerger merger, List list) {
        // Each element is cast to FullJourney, so an element of any other type throws
        // ClassCastException; of two journeys with the same name, the later one stays.
        HashMap map = new HashMap();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Journey journey = (FullJourney) iterator.next();
            map.put(journey.name, journey);
        }
        return map;
    }

    /**
     * Merge action records.
     *
     * @param connection merger holding both databases.
     */
    public static AtomicBoolean mergeActions(DatabaseMerger connection) {

        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        List<FullJourney> dbGoals;
        AtomicBoolean actionsMerged;

        // Here localDatabase names the target and remoteDatabase the source; with useLocal false,
        // the app database is the source and the backup copy the target.
        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }


        //process the deleted actions set
        Set<String> deletedGoalItems = AppUtils.getDeletedItemIds(EffectiveOne.getContext(), "ALL_ACTIONS");
        // Each stored key describes one deleted action, with its fields joined by '-'. Each key is
        // resolved to at most one action in the target and deleted there, and then the whole set
        // is cleared.
        if (deletedGoalItems != null && !deletedGoalItems.isEmpty()) {
            for (String goalString : deletedGoalItems) {
                boolean containsGoalId = false;
                String goalTitle = goalString;
                String prescribedEventName = null;
                String brandName = null;
                String barcode = null;
                String prescriptionId = null;
                String alias = null;
                long roleId = 0;
                long targetId = 0;
                long prescribedEventId = 0;
                if(goalTitle.contains("-")) {
                    // split drops trailing empty fields and keeps inner ones: 'a-b-' gives 2 parts
                    // and 'a--b' gives 3. A title containing '-' therefore changes the part count.
                    String[] goalDetails = goalTitle.split("-");
                    // Six parts are read as title, event name, brand name, barcode, prescriptionId
                    // and alias, and are used to narrow the match to one action.
                    if (goalDetails != null && goalDetails.length == 6) {
                        containsGoalId = true;
                        goalTitle = goalDetails[0];
                        prescribedEventName = goalDetails[1];
                        brandName = goalDetails[2];
                        barcode = goalDetails[3];
                        prescriptionId = goalDetails[4];
                        alias = goalDetails[5];

                        // alias names a role assignment; the first match's id scopes the role
                        // lookup below, and it stays 0 when there is no match.
                        List<Summary> nicknames = localDatabase.getRoleAssignmentDao().getByName(alias);
                        if (nicknames != null && nicknames.size() > 0) {
                            targetId = nicknames.get(0).id;
                        }
                        List<Record> recordObjects = null;
                        // prescriptionId names a role; its first match gives roleId, which must be
                        // non-zero for the narrowest query below.
                        if (targetId != 0 && prescriptionId != null) {
                            recordObjects = localDatabase.getRoleDao().getByNameSince(prescriptionId, targetId);
                        } else {
                            recordObjects = localDatabase.getRoleDao().getByName(prescriptionId);
                        }

                        if (recordObjects != null && !recordObjects.isEmpty()) {
                            roleId = recordObjects.get(0).id;
                        }

                        // brandName names other actions. With several, the one whose formatted
                        // arrivalDate equals barcode, ignoring case, is taken; with exactly one,
                        // that one is taken. Several with no date match leave prescribedEventId at
                        // 0.
                        if (brandName != null && !"".equals(brandName)) {
                            List<DetailedJourney> relatedGoals = localDatabase.getGoalDao().getActionViewsByName(brandName);
                            if (relatedGoals != null && relatedGoals.size() > 1) {
                                for (DetailedJourney relatedGoal : relatedGoals) {
                                    if (relatedGoal != null && barcode != null
                                            && barcode.equalsIgnoreCase(DateTimeUtils.formatDate(relatedGoal.arrivalDate))) {
                                        prescribedEventId = relatedGoal.id;
                                        break;
                                    }
                                }
                            }
                            if (prescribedEventId == 0 && relatedGoals != null && relatedGoals.size() == 1) {
                                prescribedEventId = relatedGoals.get(0).id;
                            }
                        }
                    } else if (goalDetails != null && goalDetails.length == 3) {
                        // Three parts are title, event name and brand name; only a single
                        // brand-name match sets prescribedEventId.
                        containsGoalId = true;
                        goalTitle = goalDetails[0];
                        prescribedEventName = goalDetails[1];
                        brandName = goalDetails[2];
                        if (brandName != null && !"".equals(brandName)) {
                            List<DetailedJourney> relatedGoals = localDatabase.getGoalDao().getActionViewsByName(brandName);
                            if (relatedGoals != null && relatedGoals.size() > 1) {
                                for (DetailedJourney relatedGoal : relatedGoals) {
                                }
                            }
                            if (relatedGoals != null && relatedGoals.size() == 1) {
                                prescribedEventId = relatedGoals.get(0).id;
                            }
                        }
                    } else if (goalDetails != null && goalDetails.length == 2) {
                        // Two parts are title and event name, with no event id.
                        containsGoalId = true;
                        goalTitle = goalDetails[0];
                        prescribedEventName = goalDetails[1];
                    } else {
                        // Other part counts, for example 4 or 5, leave no title.
                        goalTitle = null;
                    }
                }

                List<DetailedJourney> goalsByTitle = null;
                // Query choice: title, event name, roleId and prescribedEventId together give the
                // narrowest query. An event id without a roleId gives no candidates, so nothing is
                // deleted. Title and event name alone query with event id 0; anything else matches
                // by title.
                if (containsGoalId) {
                    if (goalTitle != null && prescribedEventName != null && roleId != 0 && prescribedEventId != 0){
                        goalsByTitle = localDatabase.getGoalDao().getActionViewsByNameAndGoal(goalTitle, prescribedEventId, prescribedEventName);

                    }
                    else if(goalTitle != null && prescribedEventName != null && prescribedEventId != 0){
                        goalsByTitle = null;
                    }
                    else if(goalTitle != null && prescribedEventName != null){
                        goalsByTitle = localDatabase.getGoalDao().getActionViewsByNameAndGoal(goalTitle, 0, prescribedEventName);
                    }else {
                        goalsByTitle = localDatabase.getGoalDao().getActionViewsByName(goalTitle);
                    }
                } else {
                    goalsByTitle = localDatabase.getGoalDao().getActionViewsByName(goalTitle);
                }

                if (goalsByTitle != null && goalsByTitle.size() > 1) {
                    for (Journey goal : goalsByTitle) {
                    }
                }

                Journey deletedGoal = null;
                // Deletion happens only when there is exactly one candidate; zero or several
                // matches leave the action in place.
                if (goalsByTitle != null && goalsByTitle.size() == 1) {
                    deletedGoal = goalsByTitle.get(0);
                }

                if (deletedGoal != null) {
                    int deletedReminders = localDatabase.getGoalDao().deleteAction(deletedGoal.id);
                    // Dependent rows are removed only when deleteAction reported deleted rows, so
                    // a stale key does not touch other tables.
                    if (deletedReminders > 0) {
                        localDatabase.getNoteDao().deleteByActionId(deletedGoal.id);
                        localDatabase.getActionDao().deleteActionRepeatEvent(deletedGoal.id);
                        localDatabase.getGoalDao().deleteRemindersByAction(deletedGoal.id);
                        localDatabase.getGoalDao().clearActionDones(deletedGoal.id);
                    }
                }

            }

            // The set is cleared after every key has been tried, matched or not, so unmatched keys
            // are not retried on a later merge.
            AppUtils.removeDeletedItem(EffectiveOne.getContext(), "ALL_ACTIONS");
        }


        // Each source action is merged in its own transaction on the target, and the shared
        // actionsMerged flag is passed to each task.
        dbGoals = remoteDatabase.getGoalDao().getAllFullActions();
        actionsMerged= new AtomicBoolean(false);
        if (dbGoals != null && dbGoals.size() > 0) {
            for (FullJourney fullJourney: dbGoals) {
                localDatabase.runInTransaction(new DatabaseMergeTask(connection, fullJourney, localDatabase, remoteDatabase, actionsMerged));

            }
        }
        // Without a raised flag, the steps count as applied here and the worker's wait is
        // released.
        if (!actionsMerged.get()) {
            synchronized (connection.lock) {
                connection.mergeCompleted.set(true);
                connection.lock.notify();
            }
        }
        return actionsMerged;
    }

    /**
     * Copies schedule history entries that are missing in the target database.
     * @param connection merger holding both databases.
     */
    public static void mergeSchedules(DatabaseMerger connection) {
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        List<Action> attachmentHistories;

        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }
        // Copies source history rows that have no target row with the same type, value, value1 and
        // value2; existing rows are never updated.
        attachmentHistories = remoteDatabase.getAttachmentDao().getAll();
        if (attachmentHistories != null && attachmentHistories.size() > 0) {
            for (Action attachmentHistory: attachmentHistories) {
                List<Action> localAttachmentHistory = localDatabase.getAttachmentDao().search(attachmentHistory.type,
                        attachmentHistory.value, attachmentHistory.value1, attachmentHistory.value2);

                if (localAttachmentHistory == null || localAttachmentHistory.size() == 0) {
                    // Resetting the id to 0 lets the insert assign a fresh key instead of reusing
                    // the source's.
                    attachmentHistory.id = 0;
                    localDatabase.getAttachmentDao().insertAndReturnId(attachmentHistory);
                }
            }
        }
    }

    /**
     * Merge goal records.
     *
     * @param connection merger holding both databases.
     */

    public static void mergeGoals(DatabaseMerger connection) {
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        List<ExtendedRecord> dbRecords;

        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }

        //process the deleted goals set
        Set<String> deletedGoalItems = AppUtils.getDeletedItemIds(EffectiveOne.getContext(), "GOAL");
        // Deleted-goal keys are strings of the form 'title' or 'title-nickname'.
        if (deletedGoalItems != null && !deletedGoalItems.isEmpty()) {
            for (String goalString : deletedGoalItems) {
                String nickname = null;
                long nicknameId = 0;
                String goalTitle = goalString;
                if(goalTitle.contains("-")) {
                    String[] goalDetails = goalTitle.split("-");
                    // With a nickname that resolves to an assignment, deletion is scoped to that
                    // assignment id; otherwise deleteRoleByName is used. Both calls receive the
                    // title.
                    if (goalDetails != null && goalDetails.length == 2) {
                        goalTitle = goalDetails[0];
                        nickname = goalDetails[1];
                        List<Summary> nicknames = localDatabase.getRoleAssignmentDao().getByName(nickname);
                        if (nicknames != null && nicknames.size() > 0) {
                            nicknameId = nicknames.get(0).id;
                        }
                    } else if (goalDetails != null && goalDetails.length == 1) {
                        // One part comes from a key like 'Title-', whose trailing empty field is
                        // dropped by split; 'Title-a-b' has 3 parts and is skipped.
                        goalTitle = goalDetails[0];
                    } else {
                        goalTitle = null;
                    }
                }

                if (nicknameId != 0 && goalTitle != null) {
                    localDatabase.getRoleDao().deleteRoleByNameAndAssignment(goalTitle, nicknameId);
                } else if(goalTitle != null){
                    localDatabase.getRoleDao().deleteByName(goalTitle);
                }

            }
            AppUtils.removeDeletedItem(EffectiveOne.getContext(), "GOAL");
        }

        // Source records are matched by name in the target, scoped to the nickname's role
        // assignment when it resolves.
        dbRecords = remoteDatabase.getRoleDao().getAllRecords();
        if (dbRecords != null && dbRecords.size() > 0) {
            for (ExtendedRecord dbRecord : dbRecords) {
                boolean update = true;
                boolean compare = true;
                List<Summary> matchedNicknames = null;
                // A blank nickname skips the lookup, so targetID stays 0 and the name match is
                // unscoped.
                if (dbRecord.nickname != null && !dbRecord.nickname.trim().isEmpty()) {
                    matchedNicknames = localDatabase.getRoleAssignmentDao().getByName(dbRecord.nickname);
                }
                long targetID = 0;
                if (matchedNicknames != null && !matchedNicknames.isEmpty()) {
                    targetID = matchedNicknames.get(0).id;
                }

                List<Record> recordObjects = null;
                if (dbRecord.name != null && targetID != 0) {
                    recordObjects = localDatabase.getRoleDao().getByNameSince(dbRecord.name, targetID);
                } else {
                    recordObjects = localDatabase.getRoleDao().getByName(dbRecord.name);
                }

                // Every match whose endDate is not later than the source's gives its id to the
                // source record; with several, the last such match's id is used. If no match
                // qualifies, nothing is written.
                if (recordObjects != null && recordObjects.size() > 0) {
                    boolean advance = false;
                    for (Record recordObject : recordObjects) {

                        if (dbRecord.endDate != null && dbRecord.endDate.compareTo(recordObject.endDate) >= 0) {
                            dbRecord.id = recordObject.id;
                            advance = true;
                        }

                    }
                    compare = advance;
                } else {
                    // With no match at all, the record is inserted; compare stays true from its
                    // default.
                    update = false;
                }
                if(compare){
                    List<Summary> summaries = null;
                    if (dbRecord.nickname != null && !dbRecord.nickname.isEmpty()) {
                        summaries = localDatabase.getRoleAssignmentDao().getByName(dbRecord.nickname);
                    }else {
                        // Without a nickname, the record's size gets the id of the first role
                        // assignment from getAllKeys, or 0 when there are none.
                        summaries = localDatabase.getRoleAssignmentDao().getAllKeys();
                    }

                    if (summaries != null && summaries.size() > 0) {
                        dbRecord.size = summaries.get(0).id;

                    } else {
                        dbRecord.size = 0;
                    }

                    // rank is reset to one past the target's count, even on update; for example, 3
                    // target records give rank 4.
                    dbRecord.rank = localDatabase.getRoleDao().countAll() + 1;
                    localDatabase.getRoleDao().upsertEntryWithId(update, dbRecord);
                }
            }
        }

    }

    /**
     * Merge the profile record.
     *
     * @param connection merger holding both databases.
     */
    public static void mergeProfile(DatabaseMerger connection) {
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        Period dbProfile;
        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }

        // Only the source's first profile row is considered, and only if its label is not blank.
        dbProfile = remoteDatabase.getPlannerDao().findFirst();

        if (dbProfile != null && dbProfile.label != null && !dbProfile.label.trim().isEmpty()) {

            boolean update = true;
            boolean compare = false;

            final Period matchedProfile = localDatabase.getPlannerDao().findFirst();


            if (matchedProfile != null) {
                // An existing target profile is replaced only when the source end is the same or
                // later, keeping the target's index as key; equal ends still overwrite.
                if (dbProfile.end != null && dbProfile.end.compareTo(matchedProfile.end) >= 0) {
                    dbProfile.index = matchedProfile.index;
                    compare = true;
                }
            } else {
                // With no target profile, the source profile is inserted.
                update = false;
                compare = true;
            }

            if (compare) {
                localDatabase.getPlannerDao().writeAndReturnId(update, dbProfile);

            }

        }

    }

    /**
     * Merge role records.
     *
     * @param connection merger holding both databases.
     */

    public static void mergeRoles(DatabaseMerger connection) {
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        List<Summary> dbNicknames;

        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }

        //process the deleted roles set
        Set<String> deletedNickNames = AppUtils.getDeletedItemIds(EffectiveOne.getContext(), "ROLE");
        if(deletedNickNames != null && !deletedNickNames.isEmpty()) {
            for (String deletedNickName : deletedNickNames) {
                // Deleted roles are removed by key, and then the stored deletion set is cleared.
                localDatabase.getRoleAssignmentDao().deleteByKey(deletedNickName);

            }
            AppUtils.removeDeletedItem(EffectiveOne.getContext(), "ROLE");
        }

        dbNicknames = remoteDatabase.getRoleAssignmentDao().getAllRecords();

        if (dbNicknames != null && dbNicknames.size() > 0) {
            for (Summary dbSummary : dbNicknames) {
                // Source assignments are matched by name. Each match whose end is not later than
                // the source's is overwritten with the source row under that match's id, so two
                // such matches give two writes.
                List<Summary> matchedNicknames = localDatabase.getRoleAssignmentDao().getByName(dbSummary.name);
                if (matchedNicknames != null && matchedNicknames.size() > 0) {
                    for (Summary nn : matchedNicknames){

                        if (dbSummary.end != null && dbSummary.end.compareTo(nn.end) >= 0) {
                            dbSummary.id = nn.id;
                            localDatabase.getRoleAssignmentDao().insertOrReplace(true, dbSummary);
                        }
                    }
                } else {
                    // New assignments get a count one past the target's current total; for
                    // example, 2 existing give 3.
                    dbSummary.count = localDatabase.getRoleAssignmentDao().countAll() + 1;
                    localDatabase.getRoleAssignmentDao().insertOrReplace(false, dbSummary);
                }

            }
        }
    }

    /**
     * Re-points a source action's time slots and events at mappedGoalId and replaces the target's
     * existing ones; only the target, chosen by useLocal, is written.
     */
    public static void remapActionIds(DatabaseMerger connection, FullJourney fullJourney, long mappedGoalId) {
        List<TimeSlot> tagList = fullJourney.tagList;
        DatabaseManager localDatabase;
        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
        }
        // A null or empty slot list leaves the target's existing dones untouched.
        if (tagList != null && tagList.size() > 0) {
            for (TimeSlot slot : tagList) {
                // endMillis is set to the action id and startMillis to 0. A non-zero gapMillis is
                // replaced by the first action repeat's id when the action has repeats.
                slot.endMillis = mappedGoalId;
                slot.startMillis = 0;
                if (slot.gapMillis != 0){
                    if (fullJourney.actionRepeats!=null && fullJourney.actionRepeats.size() > 0){
                        slot.gapMillis = fullJourney.actionRepeats.get(0).id;
                    }
                }
            }
            // Existing dones are cleared before the insert, so repeated merges do not duplicate
            // them.
            localDatabase.getGoalDao().clearActionDones(mappedGoalId);
            localDatabase.getGoalDao().insertActionDones(tagList);
        }

        List<Event> checkableList = fullJourney.eventList;
        if (checkableList != null && checkableList.size() > 0) {
            for (Event checkable: checkableList) {
                checkable.timestamp = mappedGoalId;
                // id 0 makes each event insert as a new row. timestamp carries the action id, and
                // a non-zero duration becomes the first repeat's id.
                checkable.id = 0;
                if (checkable.duration != 0){
                    if (fullJourney.actionRepeats!=null && fullJourney.actionRepeats.size() > 0){
                        checkable.duration = fullJourney.actionRepeats.get(0).id;
                    }
                }
            }
            // Reminders for the action are deleted before the list is inserted, replacing the
            // whole set.
            localDatabase.getGoalDao().deleteRemindersByAction(mappedGoalId);
            localDatabase.getGoalDao().insertActionReminders(checkableList);
        }
    }

    /**
     * Rewrites a source action's repeats and segments for the target action mappedGoalId and
     * replaces the target's existing rows; the goal must be a DetailedJourney, or the cast throws.
     */
    public static void mergeActionRecords(DatabaseMerger connection, Journey goal, Long mappedGoalId) {
        List<ActionRepeat> repeatList = ((DetailedJourney)goal).actionRepeats;
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }

        // Stays empty when there are no repeats; otherwise it becomes the first repeat's id, which
        // is joined into the reminder ids below.
        String actionIds = "";
        if (repeatList != null && repeatList.size() > 0) {
            for (ActionRepeat repeat: repeatList) {
                repeat.actionId = mappedGoalId;
                repeat.id = 0;
                // A time block id is translated through its code: the source id gives the source
                // block and its code, and that code gives the target block. For example, source
                // block 7 with code X becomes the id of X in the target.
                if (repeat.timeBlockId != null && !repeat.timeBlockId.isEmpty()){

                    Plan db = remoteDatabase.getTimeBlockDao().getById(repeat.timeBlockId);
                    String tmpBlockCode = null;
                    if (db != null){
                        tmpBlockCode = db.code;
                    }

                    Plan timeBlock = localDatabase.getTimeBlockDao().getByName(tmpBlockCode);
                    if (timeBlock != null) {
                        repeat.timeBlockId = String.valueOf(timeBlock.id);
                    } else {
                        // When the target has no block with that code, its current block is used.
                        timeBlock = localDatabase.getTimeBlockDao().getCurrent();

                        repeat.timeBlockId = String.valueOf(timeBlock.id);

                    }
                }
            }
            // Existing notes for the action are deleted first, so the repeats replace them rather
            // than add to them.
            localDatabase.getNoteDao().deleteByActionId(mappedGoalId);
            localDatabase.getNoteDao().insertAndSetIds(repeatList);
            // Read after insertAndSetIds, so it is whatever id that call left on the first repeat.
            actionIds = String.valueOf(repeatList.get(0).id);
        }
        else{
            localDatabase.getNoteDao().deleteByActionId(mappedGoalId);
        }

        List<Leg> notificationList = ((DetailedJourney)goal).detailedSegments;
        if (notificationList != null && notificationList.size() > 0) {
            for (Leg notification: notificationList) {
                notification.distance = mappedGoalId;
                notification.id = 0;
                String notificationNotifierIds = "";
                // For scheduled-date reminders with an arrival date, toCode is goal.id, followed
                // by the fixed marker and actionIds when there are repeats; for example, goal.id
                // 12 and actionIds 40 give 12#@70809012340. Without an arrival date, it is
                // actionIds alone.
                if ("REMINDER_TYPE_ON_SCHEDULED_DATE".equals(notification.fromCode)){
                    if (goal.arrivalDate != null) {
                        notificationNotifierIds = String.valueOf(goal.id);
                        if (actionIds!=null && !actionIds.isEmpty()){
                            notificationNotifierIds = notificationNotifierIds.concat("#@708090123").concat(actionIds);
                        }
                    }else if (actionIds!=null && !actionIds.isEmpty()){
                        notificationNotifierIds = actionIds;
                    }
                    notification.toCode = notificationNotifierIds;
                } else if ("REMINDER_TYPE_ON_REPEATS_DATE".equals(notification.fromCode)){
                    // Repeat-date reminders get actionIds alone, which is empty when there were no
                    // repeats. The combined type below is built like the scheduled-date type, and
                    // any other fromCode keeps its toCode.
                    notificationNotifierIds = actionIds;
                    notification.toCode = notificationNotifierIds;
                } else if ("REMINDER_TYPE_ON_SCHED_AND_REPEATS_DATE".equals(notification.fromCode)){
                    if (goal.arrivalDate != null) {
                        notificationNotifierIds = String.valueOf(goal.id);
                        if (actionIds!= null && !actionIds.isEmpty()){
                            notificationNotifierIds = notificationNotifierIds.concat("#@708090123").concat(actionIds);
                        }
                    }else if (actionIds!=null && !actionIds.isEmpty()){
                        notificationNotifierIds = actionIds;
                    }
                    notification.toCode = notificationNotifierIds;
                }

            }
            // Repeat events for the action are deleted in both branches, so an empty source list
            // clears the target's.
            localDatabase.getActionDao().deleteActionRepeatEvent(mappedGoalId);
            localDatabase.getActionDao().insertAndAssignIds(notificationList);
        }
        else{
            localDatabase.getActionDao().deleteActionRepeatEvent(mappedGoalId);
        }
    }

    /**
     * Copies settings keyed by origin. An existing target setting is overwritten only by a
     * later-or-equal toDate that is not the getFarFuture value; a missing one is inserted.
     */
    public static void mergeSettings(DatabaseMerger connection) {
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        List<Query> dbSettings;

        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }

        dbSettings = remoteDatabase.getConfigDao().getAllLogs();
        if (dbSettings != null && dbSettings.size() > 0) {
            for (Query config : dbSettings) {
                boolean update = true;
                boolean compare = false;
                final Query matchedSettings = localDatabase.getConfigDao().getLogById(config.origin);
                if (matchedSettings != null) {
                    // A source toDate equal to getFarFuture never overwrites, and a null toDate
                    // also leaves the target as it is.
                    if (config.toDate != null && DateTimeUtils.getFarFuture().compareTo(config.toDate) != 0 &&
                            config.toDate.compareTo(matchedSettings.toDate) >= 0) {
                        config.origin = matchedSettings.origin;
                        compare = true;
                    }
                } else {
                    // With no target row for that origin, the setting is inserted.
                    update = false;
                    compare = true;
                }
                if (compare) {
                    localDatabase.getConfigDao().upsert(update, config);

                }
            }
        }

    }

    /**
     * Applies stored template deletions by name, then matches source templates to target ones by
     * name.
     */
    public static void mergeTemplates(DatabaseMerger connection) {
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        List<Reservation> dbTemplates;

        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }

        //process the deleted templates set
        Set<String> deletedTemplateSet = AppUtils.getDeletedItemIds(EffectiveOne.getContext(), "TEMPLATE");
        if (deletedTemplateSet!=null && !deletedTemplateSet.isEmpty()) {
            for (String templateId : deletedTemplateSet) {
                localDatabase.getThemeDao().deleteByName(templateId);
            }
            AppUtils.removeDeletedItem(EffectiveOne.getContext(), "TEMPLATE");
        }
        dbTemplates = remoteDatabase.getThemeDao().getAll();
        if (dbTemplates != null && dbTemplates.size() > 0) {
            for (Reservation template : dbTemplates) {
                final List<Reservation> matchedTemplates = localDatabase.getThemeDao().getByName(template.name);
                if (matchedTemplates != null && matchedTemplates.size() > 0) {
                    for (Reservation temp: matchedTemplates) {
                        // Each same-name target template whose updateTime is not later than the
                        // source's is overwritten under its own id; a null updateTime or the
                        // getFarFuture value never overwrites.
                        if (template.updateTime != null && DateTimeUtils.getFarFuture().compareTo(template.updateTime) != 0 && template.updateTime.compareTo(temp.updateTime) >= 0) {
                            template.id = temp.id;
                            localDatabase.getThemeDao().insertOrReplace(true, template);
                        }
                    }
                } else {
                    // New templates are appended: order becomes the target count plus one.
                    template.order = localDatabase.getThemeDao().count() + 1;
                    localDatabase.getThemeDao().insertOrReplace(false, template);
                }
            }
        }


    }

    /**
     * Merges time blocks by code, then makes sure the target has a default template and attaches
     * it to pending blocks; that second part runs only when the source has time blocks.
     */
    public static void mergeTimeBlocks(DatabaseMerger connection) {
        DatabaseManager localDatabase;
        DatabaseManager remoteDatabase;
        List<Plan> dbTimeBlocks;

        if (connection.useLocal) {
            localDatabase = connection.localDatabase;
            remoteDatabase = connection.remoteDatabase;
        } else {
            localDatabase = connection.remoteDatabase;
            remoteDatabase = connection.localDatabase;
        }

        //TimeBlock deletion
        Set<String> deletedBlocks = AppUtils.getDeletedItemIds(EffectiveOne.getContext(), "TIME_BLOCK");
        // Stored deletions hold time block ids, passed as strings to deleteTimeBlock; the set is
        // cleared afterwards.
        if (deletedBlocks!=null && !deletedBlocks.isEmpty()) {
            for (String timeBlockId : deletedBlocks) {
                localDatabase.getTimeBlockDao().deleteTimeBlock(timeBlockId);
            }
            AppUtils.removeDeletedItem(EffectiveOne.getContext(), "TIME_BLOCK");
        }

        dbTimeBlocks = remoteDatabase.getTimeBlockDao().getAll();
        if (dbTimeBlocks != null && dbTimeBlocks.size() > 0) {
            for (Plan block : dbTimeBlocks) {
                final List<Plan> matchedBlocks = localDatabase.getTimeBlockDao().getAllByName(block.code);
                if (matchedBlocks != null && matchedBlocks.size() > 0) {
                    for (Plan tmpBlock : matchedBlocks){
                        // Same rule as for templates: a same or later endDate that is not null and
                        // not the getFarFuture value overwrites each matching block under its id.
                        if (block.endDate != null && DateTimeUtils.getFarFuture().compareTo(block.endDate) != 0 && block.endDate.compareTo(tmpBlock.endDate) >= 0) {
                            block.id = tmpBlock.id;
                            localDatabase.getTimeBlockDao().upsertReturningId(true, block);
                        }
                    }
                } else {
                    // New blocks get a count one past the target's total.
                    block.count = localDatabase.getTimeBlockDao().count() + 1;
                    localDatabase.getTimeBlockDao().upsertReturningId(false, block);
                }
            }

            //update history flow for templates and timeblock matches
            TemplateDao templateDao = localDatabase.getThemeDao();
            if (templateDao != null){
                long templateID = 0; //default template id
                // The first template is taken as the default. When the target has none, one is
                // created that repeats every day forever, with the current UTC time for creation,
                // update and start.
                Reservation defaultTemplate = templateDao.getFirst();
                if (defaultTemplate != null){
                    templateID = defaultTemplate.id;
                } else {
                    //new template
                    Reservation template = new Reservation();

                    // The name comes from a string resource looked up by name through
                    // AppDataSeeder.
                    template.name = AppDataSeeder.getStringByName(EffectiveOne.instance.getApplicationContext(), "default_template_name");
                    template.creationTime = DateTimeUtils.getUtcNow();
                    template.updateTime = DateTimeUtils.getUtcNow();
                    template.repeatsStartTime = DateTimeUtils.getUtcNow();
                    template.order = 0;
                    template.repeatTypeId = "REPEATS_EVERYDAY";
                    template.repeatUntilTypeId = "REPEATS_FOREVER";
                    template.repeatUntilTypeData = EffectiveOne.getAppContext().getString(R.string.REPEATS_FOREVER);
                    template.isDefault = 1;
                    templateID = templateDao.insertOrUpdate(false, template);
                }
                // A non-positive id from getFirst or insertOrUpdate skips attaching; otherwise
                // every pending block gets this template id with the current UTC time.
                if (templateID > 0){
                    List<Plan> blocks = localDatabase.getTimeBlockDao().getAllPending();
                    for (Plan block: blocks) {
                        localDatabase.getTimeBlockDao().setTemplate(templateID, block.id, DateTimeUtils.getUtcNow());
                    }
                }
            }
        }



    }

    /**
     * Static accessors for the merger's state. isUseLocal and isLocal both return useLocal, and
     * getLock hands out the same object used as the monitor above.
     */
    public static AtomicBoolean getMergeCompleted(DatabaseMerger merger) {
        return merger.mergeCompleted;
    }

    public static boolean isUseLocal(DatabaseMerger merger) {
        return merger.useLocal;
    }

    public static Lock getLock(DatabaseMerger merger) {
        return merger.lock;
    }

    public static String getBackupType(DatabaseMerger merger) {
        return merger.backupType;
    }

    public static boolean isLocal(DatabaseMerger merger) {
        return merger.useLocal;
    }

    /** The actions keyed by name; of two with one name the later is kept. */
    public static Map<String, FullJourney> indexById(DatabaseMerger merger, List<FullJourney> actions) {
        // Keyed by getName(); a null list throws NullPointerException, and an empty one gives an
        // empty map.
        Map<String, FullJourney> index = new HashMap<>();
        for (FullJourney action : actions) {
            index.put(action.getName(), action);
        }
        return index;
    }
}
